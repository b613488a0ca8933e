package net.dorsara.caeii.tasks.modules;

/**
 * Receives the modules download outcome through FetchModulesTaskCompleteListener.
 */
public interface FetchModulesHandler {

    /**
     * Handles successful modules download
     */
    void modulesSuccessful();

    /**
     * Handles failed modules download
     *
     * @param msg Explanation of modules download failure
     */
    void modulesFailed(String msg);

}
