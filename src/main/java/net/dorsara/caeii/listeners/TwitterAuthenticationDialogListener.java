package net.dorsara.caeii.listeners;

/**
 * Receives the user's choice after a failed Twitter authentication.
 */
public interface TwitterAuthenticationDialogListener {
    /**
     * called when the authentication fails and the user wants to
     * retry it
     */
    void retryAuthentication();

    /**
     * called when the authentication fails and the user wants to
     * cancel it
     */
    void cancelAuthentication();
}
