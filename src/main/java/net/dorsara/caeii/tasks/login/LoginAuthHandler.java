package net.dorsara.caeii.tasks.login;

/**
 * Receives the login outcome from LoginUserTaskCompleteListener; msg is a fixed text.
 */
public interface LoginAuthHandler {

    /**
     * Handles successful login
     */
    void loginSuccessful();

    /**
     * Handles failed login
     *
     * @param msg Explanation of failed login
     */
    void loginFailed(String msg);

}
