/*
 * Turns the task result into a FetchSessionsHandler call: a non-null array goes to
 * sessionsSuccessful, and null, which the task returns when fetching or parsing failed, goes to
 * sessionsFailed with a fixed message.
 */
package net.dorsara.caeii.tasks.sessions;

import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;

import org.json.JSONArray;

public class FetchSessionsTaskCompleteListener implements
		AsyncTaskCompleteListener<JSONArray> {
	
	private FetchSessionsHandler sessionsHandler;
	
	public FetchSessionsTaskCompleteListener(FetchSessionsHandler sessionsHandler) {
		this.sessionsHandler = sessionsHandler;
	}

	@Override
	public void onTaskCompleted(JSONArray result) {
		if(result != null){
			sessionsHandler.sessionsSuccessful(result);
		}else{
			sessionsHandler.sessionsFailed("There has been an error consuming available sessions.");
		}
	}
}
