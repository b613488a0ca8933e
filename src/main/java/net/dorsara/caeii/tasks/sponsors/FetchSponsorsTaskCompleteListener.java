/*
 * Adapts FetchSponsorsTask's Boolean result to a FetchSponsorsHandler: true calls
 * sponsorsSuccessful, false calls sponsorsFailed with a fixed message.
 */
package net.dorsara.caeii.tasks.sponsors;

import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;

public class FetchSponsorsTaskCompleteListener implements AsyncTaskCompleteListener<Boolean> {

    private FetchSponsorsHandler _handler;

    public FetchSponsorsTaskCompleteListener(FetchSponsorsHandler sponsorsHandler) {
        _handler = sponsorsHandler;
    }

    @Override
    public void onTaskCompleted(Boolean result) {
        if (result) {
            _handler.sponsorsSuccessful();
        } else {
            _handler.sponsorsFailed("Failed loading sponsors");
        }
    }
}
