/*
 * Downloads an event's social module on a background thread, parses it into a Social, publishes it
 * on the application object and stores the raw text once. doInBackground hands the first Event to
 * fetchSocial, and onPostExecute passes its true or false result to the listener on the UI thread.
 * The context must be an Activity whose application is an AttenderConfig, because fetchSocial
 * casts it to reach that object.
 */
package net.dorsara.caeii.tasks.social;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import net.dorsara.caeii.R;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.db.DataBaseAdapter;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Social;
import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;
import net.dorsara.caeii.utils.FileUtils;
import net.dorsara.caeii.utils.SocialJsonAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchSocialTask extends AsyncTask<Event, Integer, Boolean> {
    private Context context;
    private AsyncTaskCompleteListener<Boolean> listener;
    public static final String TAG = "FetchSocialTask";

    public FetchSocialTask(Context context, AsyncTaskCompleteListener<Boolean> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Event... events) {
        // Only the first Event is used, so execute must be given at least one.
        return fetchSocial(events[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Runs on the UI thread, so the listener may touch views; it gets false for a null
        // download or a JSON parse error.
        listener.onTaskCompleted(result);
    }

    public Boolean fetchSocial(Event event) {
        // Starts true and is cleared by either failure branch below.
        boolean response = true;
        Social social;
        // A null return is treated as failure; the URL pattern, file name, event id and API key
        // all go to FileUtils.
        final String resultSocial = FileUtils.fetchFile(this.context, "https://api.events-portal.example/api/v3/%s/getSocialModule.json", this.context.getString(R.string.social_filename), event.getId(), event.getApiKey());
        if (resultSocial != null) {
            JSONObject jsonSocial;
            try {
                jsonSocial = new JSONObject(resultSocial);
                SocialJsonAdapter socialAdapter = new SocialJsonAdapter();
                social = socialAdapter.createSocialFromJSON(jsonSocial);

                AttenderConfig config = (AttenderConfig) ((Activity) this.context).getApplication();
                config.set_social(social);

                // The raw response is written only when no copy exists yet, so an already stored
                // copy is left unchanged.
                if (!DataBaseAdapter.hasFile(this.context, context.getString(R.string.social_filename))) {
                    DataBaseAdapter.addFile(this.context, context.getString(R.string.social_filename), resultSocial);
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
