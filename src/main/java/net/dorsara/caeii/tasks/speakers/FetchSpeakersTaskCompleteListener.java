/*
 * Adapts FetchSpeakersTask's Boolean result to a FetchSpeakersHandler: true calls
 * speakersSuccessful, false calls speakersFailed with a fixed message.
 */
package net.dorsara.caeii.tasks.speakers;

import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;

public class FetchSpeakersTaskCompleteListener implements AsyncTaskCompleteListener<Boolean> {

    private FetchSpeakersHandler speakersHandler;

    public FetchSpeakersTaskCompleteListener(FetchSpeakersHandler speakersHandler) {
        this.speakersHandler = speakersHandler;
    }

    @Override
    public void onTaskCompleted(Boolean result) {
        if (result) {
            speakersHandler.speakersSuccessful();
        } else {
            speakersHandler.speakersFailed("Failed to load speakers");
        }
    }

}
