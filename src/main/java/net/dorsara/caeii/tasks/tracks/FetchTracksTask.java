/*
 * Downloads an event's tracks on a background thread and returns the "tracks" array from the
 * response, or null on failure. Unlike the other fetch tasks it sets nothing on the application
 * object; the array itself goes through onPostExecute to the listener on the UI thread. The raw
 * response is stored only once.
 */
package net.dorsara.caeii.tasks.tracks;

import android.content.Context;
import android.os.AsyncTask;

import net.dorsara.caeii.R;
import net.dorsara.caeii.db.DataBaseAdapter;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;
import net.dorsara.caeii.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchTracksTask extends AsyncTask<Event, Integer, JSONArray> {
    private Context context;
    private AsyncTaskCompleteListener<JSONArray> listener;
    public final static String TAG = "FetchTracksTask";

    public FetchTracksTask(Context context, AsyncTaskCompleteListener<JSONArray> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONArray doInBackground(Event... event) {
        // Only the first Event is fetched, so execute needs at least one.
        return fetchTracks(event[0]);
    }

    @Override
    protected void onPostExecute(JSONArray result) {
        super.onPostExecute(result);

        // Runs on the UI thread; a null result is how failure reaches the listener.
        listener.onTaskCompleted(result);
    }

    private JSONArray fetchTracks(Event event) {
        JSONObject json;
        // Stays null when the download returns null, the text is not a JSON object, or it has no
        // "tracks" array.
        JSONArray jsonArray = null;
        final String wsResponse = FileUtils.fetchFile(this.context, "https://api.events-portal.example/api/v3/%s/getTracks.json", this.context.getString(R.string.tracks_filename), event.getId(), event.getApiKey());
        if (wsResponse != null) {
            try {
                json = new JSONObject(wsResponse);
                // getJSONArray throws JSONException when the key is missing or not an array,
                // leaving jsonArray null.
                jsonArray = json.getJSONArray("tracks");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The response is stored only when it parsed and none is stored yet.
            if (jsonArray != null && !DataBaseAdapter.hasFile(this.context, context.getString(R.string.tracks_filename))) {
                DataBaseAdapter.addFile(this.context, this.context.getString(R.string.tracks_filename), wsResponse);
            }
        }
        return jsonArray;
    }
}
