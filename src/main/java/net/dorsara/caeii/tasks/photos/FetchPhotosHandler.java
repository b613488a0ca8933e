package net.dorsara.caeii.tasks.photos;

import org.json.JSONArray;

/**
 * Callbacks that receive the photos array from FetchPhotosTask, or an error message.
 */
public interface FetchPhotosHandler {
	
    public void photosSuccessful(JSONArray photos);
    public void photosFailed(String error);
	
	
}
