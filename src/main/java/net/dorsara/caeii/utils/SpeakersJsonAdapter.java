package net.dorsara.caeii.utils;

import java.util.ArrayList;

import net.dorsara.caeii.models.Speaker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines the adapter between the JSON object and the Speaker model.
 */
public class SpeakersJsonAdapter {
    public static final String SPEAKER_PHOTO_URL = "photo";
    public static final String SPEAKER_BIO = "bio";
    public static final String SPEAKER_NAME = "name";
    public static final String SPEAKER_ID = "id";
    public static final String SPEAKER_COLLECTION = "speakers";
    public static final String SPEAKER_TITLE = "title";
    public static final String SPEAKER_TWITTER = "twitter";

    /**
     * Returns an array list of Speakers from the JSON object with all the speakers received.
     * @param json JSONObject with the information from an event.
     * @return Array list of speakers for the client.
     * @throws JSONException When you couldn't get the needed information of each speaker.
     */
    public ArrayList<Speaker> createListFromJSON(JSONObject json) throws JSONException {
        // The speakers array is required but may be empty. Order follows the JSON, and any bad
        // element aborts the whole list.
        ArrayList<Speaker> speakers = new ArrayList<Speaker>();

        JSONArray jsonSpeakers = json.getJSONArray(SPEAKER_COLLECTION);

        for (int i = 0; i < jsonSpeakers.length(); i++) {
            speakers.add(createSpeakerFromJSON(jsonSpeakers.getJSONObject(i)));
        }

        return speakers;

    }

    /**
     * Returns a Speaker object from the JSON received.
     * @param speaker JSONObject with the information from a speaker.
     * @return 'Speaker' model with the info of a speaker from the client.
     * @throws JSONException When you couldn't get the information of the speaker.
     */
    public Speaker createSpeakerFromJSON(JSONObject speaker) throws JSONException {
        Speaker s = new Speaker();

        // All six keys are required, twitter and photo included. A missing one throws
        // JSONException and no Speaker is returned.
        s.setId(speaker.getInt(SPEAKER_ID));
        s.setName(speaker.getString(SPEAKER_NAME));
        s.setBio(speaker.getString(SPEAKER_BIO));
        s.setTwitter(speaker.getString(SPEAKER_TWITTER));
        s.setPhotoURL(speaker.getString(SPEAKER_PHOTO_URL));
        s.setTitle(speaker.getString(SPEAKER_TITLE));

        return s;
    }
}
