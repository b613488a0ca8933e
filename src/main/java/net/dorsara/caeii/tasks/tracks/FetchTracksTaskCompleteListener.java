/*
 * Adapts FetchTracksTask's result to a FetchTracksHandler: a non-null array is passed on to
 * tracksSuccessful, while null calls tracksFailed with a fixed message.
 */
package net.dorsara.caeii.tasks.tracks;

import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;

import org.json.JSONArray;

public class FetchTracksTaskCompleteListener implements AsyncTaskCompleteListener<JSONArray> {

    private FetchTracksHandler _trackHandler;

    public FetchTracksTaskCompleteListener(FetchTracksHandler trackHandler) {
        _trackHandler = trackHandler;
    }

    @Override
    public void onTaskCompleted(JSONArray result) {
        // Null is the task's only failure signal; any non-null array, even an empty one, counts as
        // success.
        if (result != null) {
            _trackHandler.tracksSuccessful(result);
        } else {
            _trackHandler.tracksFailed("There has been an error consuming available tracks.");
        }
    }
}
