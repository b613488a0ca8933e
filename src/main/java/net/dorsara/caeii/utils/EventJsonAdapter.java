package net.dorsara.caeii.utils;

import net.dorsara.caeii.models.DesignConfiguration;
import net.dorsara.caeii.models.Event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines the adapter between the JSON object and the Event model.
 */
public class EventJsonAdapter {

    public static final String EVENT_ID = "id";
    public static final String EVENT_VERSION = "version";
    public static final String EVENT_NAME = "name";
    public static final String EVENT_DESCRIPTION = "description";
    public static final String EVENT_FROM_DATE = "from";
    public static final String EVENT_TO_DATE = "to";
    public static final String EVENT_URL = "url";
    public static final String EVENT_PLACE_NAME = "place_name";
    public static final String EVENT_STREET = "street";
    public static final String EVENT_CITY = "city";
    public static final String EVENT_STATE = "state";
    public static final String EVENT_POSTAL_CODE = "postal_code";
    public static final String EVENT_COUNTRY = "country";
    public static final String EVENT_TICKETS_URL = "tickets_url";
    public static final String EVENT_STATUS_CODE = "status";
    public static final String EVENT_STATUS = "status";
    public static final String EVENT_API_KEY = "api_key";

    /**
     * Design keys are read from the same top-level event object as the fields above, not from a
     * nested one.
     */
    public static final String EVENT_DESIGN_THEME = "theme";
    public static final String EVENT_DESIGN_NAV_COLOUR = "nav_colour";
    public static final String EVENT_DESIGN_NAV_BACKGROUND = "nav_background";
    public static final String EVENT_DESIGN_TABS_COLOUR = "tabs_colour";
    public static final String EVENT_DESIGN_FONT = "font";


    /**
     * Returns an Event object from the JSON received, but with less information (id, apikey, name
     * and status).
     * @param json JSONObject with the information from an event.
     * @return 'Event' model with the info of an event.
     * @throws JSONException When you couldn't get the information of the event.
     */
    public static Event createBasicEvent(JSONObject json) throws JSONException {
        // Only id, api_key, name and status are read and required. Every other field keeps the
        // default of a new Event.
        Event e = new Event();

        e.setId(json.getInt(EVENT_ID));
        e.setApiKey(json.getString(EVENT_API_KEY));
        e.setName(json.getString(EVENT_NAME));
        e.setStatus(json.getString(EVENT_STATUS));

        return e;
    }

    /**
     * Returns an Event object from the JSON received, with all its values.
     * @param json JSONObject with the information from an event.
     * @return 'Event' model with the info of an event.
     * @throws JSONException When you couldn't get the information of the event.
     */
    public static Event createComplexEvent(JSONObject json) throws JSONException {
        // Starts from an empty Event, so every field comes from the JSON.
        Event e = new Event();

        return updateEventValues(e, json);
    }

    /**
     * Returns an Event object from another event object and a JSON with new values.
     * @param e Event object base for changes.
     * @param json JSONObject with the information from an event.
     * @return 'Event' model with the info of an event.
     * @throws JSONException When you couldn't get the information of the event.
     */
    public static Event updateEventValues(Event e, JSONObject json) throws JSONException {
        // Writes into the given Event and returns that same instance. Keys are read one by one, so
        // if a key is missing, the fields set before it have already changed on e when the
        // JSONException is thrown.
        e.setId(json.getInt(EVENT_ID));
        e.setName(json.getString(EVENT_NAME));
        e.setDescription(json.getString(EVENT_DESCRIPTION));
        e.setVersion(json.getInt(EVENT_VERSION));
        e.setFromDate(json.getString(EVENT_FROM_DATE));
        e.setToDate(json.getString(EVENT_TO_DATE));
        e.setURL(json.getString(EVENT_URL));

        e.setPlaceName(json.getString(EVENT_PLACE_NAME));
        e.setStreet(json.getString(EVENT_STREET));
        e.setCity(json.getString(EVENT_CITY));
        e.setState(json.getString(EVENT_STATE));
        e.setPostalCode(json.getString(EVENT_POSTAL_CODE));
        e.setCountry(json.getString(EVENT_COUNTRY));

        e.setTicketsURL(json.getString(EVENT_TICKETS_URL));
        e.setStatusCode(json.getInt(EVENT_STATUS_CODE));
        e.setApiKey(json.getString(EVENT_API_KEY));

        // A new DesignConfiguration always replaces whatever design e had before. The colour keys
        // are read as strings; theme, nav_background and font are read as ints.
        DesignConfiguration designConf = new DesignConfiguration();

        designConf.setTheme(json.getInt(EVENT_DESIGN_THEME));
        designConf.setNavColour(json.getString(EVENT_DESIGN_NAV_COLOUR));
        designConf.setNavBackground(json.getInt(EVENT_DESIGN_NAV_BACKGROUND));
        designConf.setTabsColour(json.getString(EVENT_DESIGN_TABS_COLOUR));
        designConf.setFont(json.getInt(EVENT_DESIGN_FONT));

        e.setDesign(designConf);

        return e;
    }
}
