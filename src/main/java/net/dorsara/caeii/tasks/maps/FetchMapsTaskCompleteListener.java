/*
 * Maps a FetchMapsTask Boolean result onto FetchMapsHandler: true calls mapsSuccessful, and false
 * calls mapsFailed with a fixed message, on the UI thread via onPostExecute.
 */
package net.dorsara.caeii.tasks.maps;

import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;

public class FetchMapsTaskCompleteListener implements AsyncTaskCompleteListener<Boolean> {

    private FetchMapsHandler handler;

    public FetchMapsTaskCompleteListener(FetchMapsHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onTaskCompleted(Boolean result) {
        if (result) {
            handler.mapsSuccessful();
        } else {
            handler.mapsFailed("Failed fetching maps from server");
        }
    }
}
