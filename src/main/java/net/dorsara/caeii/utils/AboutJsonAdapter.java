package net.dorsara.caeii.utils;

import net.dorsara.caeii.models.About;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines the adapter between the JSON object and the About model.
 */
public class AboutJsonAdapter {
    public static final String ABOUT_TWITTER = "twitter";
    public static final String ABOUT_DESCRIPTION = "description";
    public static final String ABOUT_LOGO = "logo";
    public static final String ABOUT_FACEBOOK = "facebook";

    /**
     * Returns an About object from the JSON received.
     * @param json JSONObject with the information from an event.
     * @return 'About' model with the info of an event.
     * @throws JSONException When you couldn't get the information of the event.
     */
    public About createAboutFromJSON(JSONObject json) throws JSONException {
        // All four keys are required. getString throws JSONException on the first missing one, so
        // a partly filled About is never returned.
        About ab = new About();
        ab.setDescription(json.getString(ABOUT_DESCRIPTION));
        ab.setFacebookURL(json.getString(ABOUT_FACEBOOK));
        ab.setTwitterURL(json.getString(ABOUT_TWITTER));
        ab.setAppLogoURL(json.getString(ABOUT_LOGO));

        return ab;
    }

}
