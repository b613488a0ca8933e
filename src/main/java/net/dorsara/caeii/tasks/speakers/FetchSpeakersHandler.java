/*
 * Callbacks told whether loading speakers succeeded, with a failure message otherwise.
 */
package net.dorsara.caeii.tasks.speakers;

public interface FetchSpeakersHandler {
    public void speakersSuccessful();

    public void speakersFailed(String message);
}
