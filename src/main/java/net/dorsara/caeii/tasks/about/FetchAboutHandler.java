package net.dorsara.caeii.tasks.about;

/**
 * Receives the about download outcome through FetchAboutTaskCompleteListener.
 */
public interface FetchAboutHandler {

    /**
     * Handles successful about download
     */
    void aboutSuccessful();

    /**
     * Handles failed about download
     *
     * @param msg Explanation of failure download
     */
    void aboutFailed(String msg);

}
