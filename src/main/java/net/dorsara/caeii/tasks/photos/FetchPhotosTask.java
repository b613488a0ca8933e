/*
 * Downloads an event's photos document in the background through FileUtils.fetchFile, extracts its
 * "photos" array and passes it, or null, to the listener on the UI thread. The event's id and API
 * key go into the request, and the photos file name from resources names both the download and the
 * database entry. When parsing succeeds and no entry exists under that name yet, the raw body is
 * saved with DataBaseAdapter.addFile.
 */
package net.dorsara.caeii.tasks.photos;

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

public class FetchPhotosTask extends AsyncTask<Event, Integer, JSONArray> {

	/* Debug information */
	@SuppressWarnings("unused")
	public static final String TAG = FetchPhotosTask.class.getSimpleName();

	/* Handle context and get value of listener */
	private Context context;
	private AsyncTaskCompleteListener<JSONArray> listener;

	public FetchPhotosTask(Context context,
			AsyncTaskCompleteListener<JSONArray> listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(JSONArray result) {
		super.onPostExecute(result);
		// A null result stands for any failure, whether no body came back or it could not be
		// parsed.
		listener.onTaskCompleted(result);
	}

	@Override
	protected JSONArray doInBackground(Event... event) {
		// Only the first Event is used, so execute must be given at least one.
		return fetchPhotos(event[0]);
	}

	private JSONArray fetchPhotos(Event event) {
		JSONArray jsonPhotos = null;
		// fetchFile gets the context, a URL pattern with one %s placeholder, the file name, and
		// the event's id and API key; a null return skips parsing and storing.
		String resultPhotos = FileUtils.fetchFile(this.context, 
				"https://app.events.example/api/v3/%s/getPhotosModule.json",
				this.context.getString(R.string.photos_filename), event.getId(), event.getApiKey());
		if (resultPhotos != null){
			try {
				// A body that is not JSON or lacks a "photos" array leaves jsonPhotos null, so
				// nothing is stored.
				jsonPhotos = new JSONObject(resultPhotos)
				        .getJSONArray("photos");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The raw body is stored only if it parsed and no entry with this name exists yet, so an
			// existing entry is left as it is.
			if(jsonPhotos != null && !DataBaseAdapter.hasFile(this.context, 
					this.context.getString(R.string.photos_filename))){
				DataBaseAdapter.addFile(this.context,
						this.context.getString(R.string.photos_filename), resultPhotos);
			}
		}
		return jsonPhotos;
	}

}
