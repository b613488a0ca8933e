/*
 * Downloads an event's sponsors module on a background thread, parses it into a list of Sponsor
 * objects, sets that list on the application object and stores the raw text once. doInBackground
 * forwards the first Event to fetchSponsors, and onPostExecute delivers its true or false result
 * to the listener on the UI thread. The context must be an Activity whose application is an
 * AttenderConfig for the cast in fetchSponsors to work.
 */
package net.dorsara.caeii.tasks.sponsors;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.db.DataBaseAdapter;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Sponsor;
import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;
import net.dorsara.caeii.utils.FileUtils;
import net.dorsara.caeii.utils.SponsorsJsonAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchSponsorsTask extends AsyncTask<Event, Integer, Boolean> {

    private Context context;
    private AsyncTaskCompleteListener<Boolean> listener;

    public FetchSponsorsTask(Context context, AsyncTaskCompleteListener<Boolean> listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Event... events) {
        // Uses just the first Event; execute must receive at least one.
        return fetchSponsors(events[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // Runs on the UI thread; the listener sees false for a null download or a JSON parse
        // error.
        listener.onTaskCompleted(result);
    }

    public Boolean fetchSponsors(Event event) {
        // Cleared by either failure branch, otherwise returned as true.
        boolean response = true;
        ArrayList<Sponsor> sponsors;
        // A null return from FileUtils, given the URL pattern, file name, event id and API key, is
        // treated as failure.
        final String resultSponsors = FileUtils.fetchFile(this.context, "https://api.events-portal.example/api/v3/%s/getSponsorsModule.json", this.context.getString(R.string.sponsors_filename), event.getId(), event.getApiKey());
        if (resultSponsors != null) {
            JSONObject jsonSponsors = null;
            try {
                jsonSponsors = new JSONObject(resultSponsors);
                SponsorsJsonAdapter sponsorAdapter = new SponsorsJsonAdapter();
                sponsors = sponsorAdapter.createListFromJSON(jsonSponsors);

                AttenderConfig config = (AttenderConfig) ((Activity) this.context).getApplication();
                // The whole parsed list is set in one call rather than added item by item.
                config.set_sponsors(sponsors);

                // Only a first response is stored; an existing stored copy is not overwritten.
                if (!DataBaseAdapter.hasFile(this.context, context.getString(R.string.sponsors_filename))) {
                    DataBaseAdapter.addFile(this.context, context.getString(R.string.sponsors_filename), resultSponsors);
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
