/*
 * Maps a FetchAboutTask Boolean result onto FetchAboutHandler: true calls aboutSuccessful, and
 * false calls aboutFailed with a fixed message. It is invoked from onPostExecute, so the handler
 * runs on the UI thread.
 */
package net.dorsara.caeii.tasks.about;

import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;

public class FetchAboutTaskCompleteListener implements AsyncTaskCompleteListener<Boolean> {

    private FetchAboutHandler aboutHandler;

    public FetchAboutTaskCompleteListener(FetchAboutHandler handler) {
        this.aboutHandler = handler;
    }

    @Override
    public void onTaskCompleted(Boolean result) {

        if (result) {
            aboutHandler.aboutSuccessful();
        } else {
            aboutHandler.aboutFailed("Failed loading about section");
        }
    }
}
