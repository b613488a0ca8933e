/*
 * Adapts FetchSocialTask's Boolean result to a FetchSocialHandler: true calls socialSuccessful,
 * false calls socialFailed with a fixed message.
 */
package net.dorsara.caeii.tasks.social;

import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;

public class FetchSocialTaskCompleteListener implements AsyncTaskCompleteListener<Boolean> {

    private FetchSocialHandler _socialHandler;

    public FetchSocialTaskCompleteListener(FetchSocialHandler socialHandler) {
        _socialHandler = socialHandler;
    }

    @Override
    public void onTaskCompleted(Boolean result) {
        if (result) {
            _socialHandler.socialSuccessful();
        } else {
            _socialHandler.socialFailed("Failed fetching social module");
        }
    }
}
