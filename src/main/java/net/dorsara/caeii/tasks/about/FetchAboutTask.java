/*
 * Downloads an event's about-module JSON in the background, turns it into the about data held by
 * the AttenderConfig application object, and saves the raw text to the database the first time it
 * is fetched. doInBackground passes the first Event to fetchAbout off the UI thread, and
 * onPostExecute hands the Boolean outcome to the listener on the UI thread. The context must be an
 * Activity whose Application is an AttenderConfig.
 */
package net.dorsara.caeii.tasks.about;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import net.dorsara.caeii.R;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.db.DataBaseAdapter;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;
import net.dorsara.caeii.utils.AboutJsonAdapter;
import net.dorsara.caeii.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchAboutTask extends AsyncTask<Event, Integer, Boolean> {

    private Context context;
    private AsyncTaskCompleteListener<Boolean> listener;

    public static final String TAG = "FetchAboutTask";

    public FetchAboutTask(Context context, AsyncTaskCompleteListener<Boolean> listener) {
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
        return fetchAbout(event[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        listener.onTaskCompleted(result);
    }

    public Boolean fetchAbout(Event event) {

        // Stays false on a null download or a JSONException, so both reach the listener as
        // failure.
        boolean response = false;

        // Fetch JSON File
        String resultAbout = FileUtils.fetchFile(
                context,
                "https://app.eventservice.example/api/v3/%s/getAboutModule.json",
                context.getString(R.string.about_filename),
                event.getId(),
                event.getApiKey()
        );

        // If there is a JSON file process it
        if (resultAbout != null) {
            try {
                JSONObject jsonAbout = new JSONObject(resultAbout);

                AboutJsonAdapter aboutAdapter = new AboutJsonAdapter();

                // The cast throws ClassCastException for a context that is not an Activity.
                AttenderConfig config = (AttenderConfig)((Activity) context).getApplication();
                config.set_about(
                        aboutAdapter.createAboutFromJSON(jsonAbout)
                );
                response = true; // JSON file exists so it can be parsed.

                // Add file to database if is not inserted yet
                if (!DataBaseAdapter.hasFile(context, context.getString(R.string.about_filename))) {
                    DataBaseAdapter.addFile(context, context.getString(R.string.about_filename), resultAbout);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return response;
    }
}
