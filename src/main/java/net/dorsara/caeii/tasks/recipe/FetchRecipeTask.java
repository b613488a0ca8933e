package net.dorsara.caeii.tasks.recipe;

import android.content.Context;
import android.os.AsyncTask;

import net.dorsara.caeii.R;
import net.dorsara.caeii.common.AttenderSharedPreferences;
import net.dorsara.caeii.db.DataBaseAdapter;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;
import net.dorsara.caeii.utils.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchRecipeTask extends AsyncTask<Event, Integer, Boolean> {

	/* Debug information */
	@SuppressWarnings("unused")
	public static final String TAG = FetchRecipeTask.class.getSimpleName();

	/* Handle context and get value of listener */
	private Context context;
	private AsyncTaskCompleteListener<Boolean> listener;
	
	public FetchRecipeTask(Context context,
			AsyncTaskCompleteListener<Boolean> listener) {
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Event... event) {
		return fetchRecipe(event[0]);	
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		listener.onTaskCompleted(result);
	}

	/**
	 * Returns true whenever a JSON body was fetched, whether or not the version changed. Returns
	 * false when the fetch gives null or a body that is not JSON.
	 */
	private Boolean fetchRecipe(Event event) {
		Boolean response = false;
		String resultRecipe = FileUtils.fetchFile(this.context, 
				"https://app.events.example/api/v3/%s/getRecipe.json",
				this.context.getString(R.string.recipies_filename), event.getId(), event.getApiKey());
		if (resultRecipe != null){
			JSONObject jsonRecipe = null;
			try {
				jsonRecipe = new JSONObject(resultRecipe);
			} catch (JSONException e) {
		        e.printStackTrace();
		        return false;
		    }
			event.updateEventWithRecipe(jsonRecipe);
			int storedVersionNumber = AttenderSharedPreferences.
					getVersionNumberFromSharedPreferences(this.context);
			// The comparison is strict. With 3 stored, version 4 replaces the files and saves 4,
			// while version 3 or lower changes nothing.
			if(event.getVersion() > storedVersionNumber){
				/*
				 * remove old files associated with an earlier version
				 * and add new ones. Also, update shared prefs
				 */
				DataBaseAdapter.removeFiles(this.context);
				// The recipe is added after removeFiles so the clear does not drop it. The version
				// number is saved last.
				DataBaseAdapter.addFile(this.context, this.context.
						getString(R.string.recipies_filename), resultRecipe);
				AttenderSharedPreferences.setVersionNumberInSharedPreferences(this.context, event.getVersion());
			}
			response = true;
		}
		return response;
	}
}
