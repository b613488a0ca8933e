package net.dorsara.caeii.utils;

import java.util.ArrayList;

import net.dorsara.caeii.models.Sponsor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines the adapter between the JSON object and the Sponsor model.
 */
public class SponsorsJsonAdapter {

    public static final String SPONSOR_COMPANY_LOGO = "sponsorImage";
    public static final String SPONSOR_COMPANY_URL = "url";
    public static final String SPONSOR_NAME = "name";
    public static final String SPONSOR_COLLECTION = "sponsors";


    /**
     * Returns an array list of Sponsors from the JSON object with all the sponsors received.
     * @param json JSONObject with the information from an event.
     * @return Array list of sponsors for the client.
     * @throws JSONException When you couldn't get the needed information of each sponsor.
     */
    public ArrayList<Sponsor> createListFromJSON(JSONObject json) throws JSONException {
        // The sponsors array is required but may be empty. Order follows the JSON, and any bad
        // element aborts the whole list.
        ArrayList<Sponsor> sponsors = new ArrayList<Sponsor>();

        JSONArray jsonSponsors = json.getJSONArray(SPONSOR_COLLECTION);

        for (int i = 0; i < jsonSponsors.length(); i++) {
            sponsors.add(createSponsorFromJSON(jsonSponsors.getJSONObject(i)));
        }

        return sponsors;

    }

    /**
     * Returns a Sponsor object from the JSON received.
     * @param sponsor JSONObject with the information from a sponsor.
     * @return 'Sponsor' model with the info of a sponsor from the client.
     * @throws JSONException When you couldn't get the information of the sponsor.
     */
    public Sponsor createSponsorFromJSON(JSONObject sponsor) throws JSONException {
        Sponsor s = new Sponsor();

        // Name, sponsorImage and url are all required. The logo comes from the sponsorImage key.
        s.setName(sponsor.getString(SPONSOR_NAME));
        s.setCompanyLogo(sponsor.getString(SPONSOR_COMPANY_LOGO));
        s.setCompanyURL(sponsor.getString(SPONSOR_COMPANY_URL));

        return s;
    }
}
