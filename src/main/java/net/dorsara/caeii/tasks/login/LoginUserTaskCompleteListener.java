/*
 * Maps a LoginUserTask Boolean result onto LoginAuthHandler: true calls loginSuccessful, and false
 * calls loginFailed.
 */
package net.dorsara.caeii.tasks.login;

import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;

public class LoginUserTaskCompleteListener implements AsyncTaskCompleteListener<Boolean> {

    private LoginAuthHandler loginHandler;

    public LoginUserTaskCompleteListener(LoginAuthHandler handler) {
        this.loginHandler = handler;
    }

    @Override
    public void onTaskCompleted(Boolean result) {

        // The failure message is fixed, so the server text kept in LoginUserTask.authError is not
        // passed on here.
        if (result) {
            loginHandler.loginSuccessful();
        } else {
            // Login unsuccessful
            loginHandler.loginFailed("Authentication Failed.");
        }
    }
}
