/*
 * Turns the task result into a FetchPhotosHandler call: a non-null array goes to photosSuccessful,
 * and null goes to photosFailed with a fixed message.
 */
package net.dorsara.caeii.tasks.photos;

import net.dorsara.caeii.tasks.AsyncTaskCompleteListener;

import org.json.JSONArray;

public class FetchPhotosTaskCompleteListener implements
		AsyncTaskCompleteListener<JSONArray> {
	
	FetchPhotosHandler _photosHandler;
	
	public FetchPhotosTaskCompleteListener(FetchPhotosHandler photosHandler) {
		_photosHandler = photosHandler;
	}

	@Override
	public void onTaskCompleted(JSONArray result) {
		if(result != null){
			_photosHandler.photosSuccessful(result);
		}else{
			_photosHandler.photosFailed("There has been an error consuming available sessions.");
		}
	}
}
