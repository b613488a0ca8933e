package net.dorsara.caeii.tasks.sessions;

import org.json.JSONArray;

/**
 * Callbacks that receive the sessions array from FetchSessionsTask, or an error message.
 */
public interface FetchSessionsHandler {
	
    public void sessionsSuccessful(JSONArray sessions);     
	public void sessionsFailed(String error);
	
	
}
