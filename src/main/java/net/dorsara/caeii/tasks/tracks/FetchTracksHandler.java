/*
 * Callbacks given the parsed tracks array on success, or a message on failure.
 */
package net.dorsara.caeii.tasks.tracks;

import org.json.JSONArray;

public interface FetchTracksHandler {
    public void tracksSuccessful(JSONArray tracks);

    public void tracksFailed(String message);
}
