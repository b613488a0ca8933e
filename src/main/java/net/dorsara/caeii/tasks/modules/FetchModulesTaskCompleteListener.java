/*
 * Maps a FetchModulesTask Boolean result onto FetchModulesHandler: true calls modulesSuccessful,
 * and false calls modulesFailed with a fixed message.
 */
package net.dorsara.caeii.tasks.modules;

import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;

public class FetchModulesTaskCompleteListener implements AsyncTaskCompleteListener<Boolean> {

    /**
     * Package-private, unlike the handler fields of the other listeners.
     */
    FetchModulesHandler modulesHandler;

    public FetchModulesTaskCompleteListener(FetchModulesHandler modulesHandler) {
        this.modulesHandler = modulesHandler;
    }

    @Override
    public void onTaskCompleted(Boolean result) {

        if (result) {
            modulesHandler.modulesSuccessful();
        } else {
            modulesHandler.modulesFailed("Failed to retrieve modules");
        }
    }
}
