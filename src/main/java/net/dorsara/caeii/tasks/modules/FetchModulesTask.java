package net.dorsara.caeii.tasks.modules;

import android.content.Context;
import android.os.AsyncTask;

import net.dorsara.caeii.R;
import net.dorsara.caeii.common.AttenderSharedPreferences;
import net.dorsara.caeii.db.DataBaseAdapter;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.navigation.AttenderNavigator;
import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;
import net.dorsara.caeii.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the navigation modules for one event, saves the built navigation to shared
 * preferences, and caches the raw JSON.
 */
public class FetchModulesTask extends AsyncTask<Event, Integer, Boolean> {

    private Context context;
    private AsyncTaskCompleteListener<Boolean> listener;

    public static final String TAG = "FetchModulesTask";

    public FetchModulesTask(Context context, AsyncTaskCompleteListener<Boolean> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        listener.onTaskCompleted(result);
    }

    @Override
    protected Boolean doInBackground(Event... event) {
        // Only the first event is used, so execute must receive at least one.
        return fetchModules(event[0]);
    }

    /**
     * Returns false when the download yields null, is not JSON, or gives no navigation; a
     * JSONException is logged.
     */
    private Boolean fetchModules(Event event) {

        boolean result = false;

        // Download modules file from Attender web service
        String resultModules = FileUtils.fetchFile(
                context,
                "https://app.eventservice.example/api/v3/%s/getModules.json",
                context.getString(R.string.modules_filename),
                event.getId(),
                event.getApiKey()
        );

        // If there is a JSON file process it
        if (resultModules != null) {

            // Transform JSON string into JSONObject used to parse
            JSONObject jsonModules = null;
            try {
                jsonModules = new JSONObject(resultModules);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            // Create navigation object from JSON
            AttenderNavigator nav =
                    AttenderNavigator.createNavigationFromJSON(context, jsonModules);
            if (nav == null) return false;
            // Navigation goes to shared preferences, not to the application object as in the about
            // and maps tasks.
            AttenderSharedPreferences.setNavigationItemsInSharedPreferences(context, nav);
            result = true;

            // Add file to database if is not inserted yet
            if (!DataBaseAdapter.hasFile(context, context.getString(R.string.modules_filename))) {
                // Stored only on the first download; an existing copy is never replaced.
                DataBaseAdapter.addFile(context, context.getString(R.string.modules_filename), resultModules);
            }
        }

        return result;
    }

}
