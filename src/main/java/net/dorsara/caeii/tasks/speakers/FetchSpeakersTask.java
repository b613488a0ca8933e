/*
 * Downloads an event's speakers on a background thread, parses them into Speaker objects, adds
 * each one to the application object and stores the raw response once. doInBackground passes the
 * first Event to fetchSpeakers, and onPostExecute hands its true or false outcome to the listener
 * on the UI thread. The context has to be an Activity whose application is an AttenderConfig,
 * since the parsed speakers reach it through that cast.
 */
package net.dorsara.caeii.tasks.speakers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.db.DataBaseAdapter;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Speaker;
import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;
import net.dorsara.caeii.utils.FileUtils;
import net.dorsara.caeii.utils.SpeakersJsonAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetch speakers consuming the webservice and storing them if necessary.
 */
public class FetchSpeakersTask extends AsyncTask<Event, Integer, Boolean> {
    private Context context;
    private AsyncTaskCompleteListener<Boolean> listener;
    public final static String TAG = "FetchSpeakersTask";

    public FetchSpeakersTask(Context context, AsyncTaskCompleteListener<Boolean> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Event... events) {
        // Only the first Event is read, so execute needs at least one argument.
        return fetchSpeakers(events[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Called on the UI thread after doInBackground finishes; false means the download returned
        // null or parsing threw a JSONException.
        listener.onTaskCompleted(result);
    }

    /**
     * Fetch speakers consuming the webservice.
     *
     * @return true if the speakers were fetched and parsed
     */
    private Boolean fetchSpeakers(Event event) {
        // Stays true unless the download is null or parsing fails.
        boolean response = true;
        ArrayList<Speaker> speakers;
        // FileUtils receives the URL pattern, the speakers file name, the event id and its API
        // key; a null result ends in false.
        final String resultSpeakers = FileUtils.fetchFile(this.context, "https://api.events-portal.example/api/v3/%s/getSpeakers.json", this.context.getString(R.string.speakers_filename), event.getId(), event.getApiKey());
        if (resultSpeakers != null) {
            JSONObject jsonSpeakers;
            try {
                jsonSpeakers = new JSONObject(resultSpeakers);
                SpeakersJsonAdapter speakerAdapter = new SpeakersJsonAdapter();
                speakers = speakerAdapter.createListFromJSON(jsonSpeakers);

                AttenderConfig config = (AttenderConfig) ((Activity) this.context).getApplication();
                // Speakers are handed to addSpeaker one at a time, unlike the sponsor and social
                // tasks, which pass the whole result in one setter call.
                for (Speaker speaker : speakers) {
                    config.addSpeaker(speaker);
                }

                // Writes the raw JSON only if no file under this name exists, so a previously
                // stored copy is kept.
                if (!DataBaseAdapter.hasFile(this.context, context.getString(R.string.speakers_filename))) {
                    DataBaseAdapter.addFile(this.context, context.getString(R.string.speakers_filename), resultSpeakers);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                response = false;
            }

        } else {
            response = false;
        }
        return response;
    }
}
