package net.dorsara.caeii.utils;

import java.util.StringTokenizer;

import net.dorsara.caeii.models.Social;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines the adapter between the JSON object and the Social model.
 */
public class SocialJsonAdapter {
    public static final String SOCIAL_HASHTAG = "hashtag";
    public static final String SOCIAL_USERNAMES = "usernames";

    /**
     * Returns a Social object from the JSON received.
     * @param jsonObject JSONObject with the information from social.
     * @return 'Social' model with the info of a social component from the client.
     * @throws JSONException When you couldn't get the information of the social section.
     */
    public Social createSocialFromJSON(JSONObject jsonObject) throws JSONException {
        Social social = new Social();

        social.setHashtag(jsonObject.getString(SOCIAL_HASHTAG));

        StringTokenizer tokenizer;
        // Usernames arrive as one comma-separated string. StringTokenizer skips empty tokens and
        // does not trim, so "a,,b" gives a and b, "a, b" gives a and " b", and "" gives no users.
        tokenizer = new StringTokenizer(jsonObject.getString(SOCIAL_USERNAMES), ",");

        while (tokenizer.hasMoreElements()) {
            social.addTwitterUser((String) tokenizer.nextElement());
        }

        return social;
    }
}
