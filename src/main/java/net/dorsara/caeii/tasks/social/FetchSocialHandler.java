/*
 * Callbacks told whether loading the social module succeeded, with a failure message otherwise.
 */
package net.dorsara.caeii.tasks.social;

public interface FetchSocialHandler {
    public void socialSuccessful();

    public void socialFailed(String message);
}
