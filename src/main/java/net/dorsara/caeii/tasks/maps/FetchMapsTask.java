/*
 * Downloads an event's maps-module JSON in the background, builds a list of Map objects from it,
 * stores that list in the AttenderConfig application object, and saves the raw text to the
 * database the first time. doInBackground passes the first Event to fetchMaps off the UI thread,
 * and onPostExecute reports the Boolean outcome to the listener on the UI thread. The context must
 * be an Activity whose Application is an AttenderConfig.
 */
package net.dorsara.caeii.tasks.maps;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.db.DataBaseAdapter;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Map;
import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;
import net.dorsara.caeii.utils.FileUtils;
import net.dorsara.caeii.utils.MapsJsonAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchMapsTask extends AsyncTask<Event, Integer, Boolean> {

    private Context context;
    private AsyncTaskCompleteListener<Boolean> listener;

    public static final String TAG = "FetchMapsTask";

    public FetchMapsTask(Context context, AsyncTaskCompleteListener<Boolean> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Event... event) {
        // Only the first Event is read; executing with none throws ArrayIndexOutOfBoundsException.
        return fetchMaps(event[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        listener.onTaskCompleted(result);
    }

    private Boolean fetchMaps(Event event) {

        // Remains false when the download is null or parsing throws JSONException; both reach the
        // listener as failure.
        boolean response = false;

        // Get maps files from attender server
        String resultMaps = FileUtils.fetchFile(
                context,
                "https://app.eventservice.example/api/v3/%s/getMapsModule.json",
                context.getString(R.string.maps_filename),
                event.getId(),
                event.getApiKey()
        );

        // If there is a JSON file process it
        if (resultMaps != null) {
            try {
                JSONObject jsonMaps = new JSONObject(resultMaps);

                // Create maps list from JSON
                MapsJsonAdapter mapsAdapter = new MapsJsonAdapter();
                ArrayList<Map> maps = mapsAdapter.createListFromJSON(jsonMaps);

                // Add maps to AttenderConfig
                AttenderConfig config = (AttenderConfig)((Activity) context).getApplication();
                config.set_maps(maps);
                // Success is set before the database step, and the raw text is stored only when no
                // entry exists yet, so an earlier stored copy is kept.
                response = true; // JSON file exists so it can be parsed

                // Add file to database if it is not inserted yet
                if (!DataBaseAdapter.hasFile(context, context.getString(R.string.maps_filename)))
                    DataBaseAdapter.addFile(context, context.getString(R.string.maps_filename), resultMaps);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

}
