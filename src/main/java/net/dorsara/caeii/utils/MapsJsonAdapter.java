package net.dorsara.caeii.utils;

import java.util.ArrayList;

import net.dorsara.caeii.models.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines the adapter between the JSON object and the Map model.
 */
public class MapsJsonAdapter {
    public static final String MAP_URL = "mapUrl";
    public static final String MAP_NAME = "name";
    public static final String MAPS_COLLECTION = "maps";

    /**
     * Returns an array list of Maps from the JSON object with all the maps received.
     * @param json JSONObject with the information from an event.
     * @return Array list of maps for the client.
     * @throws JSONException When you couldn't get the needed information of each map.
     */
    public ArrayList<Map> createListFromJSON(JSONObject json) throws JSONException {
        // The maps array must exist but may be empty, which gives an empty list. Order follows the
        // JSON array, and one bad element aborts the whole list.
        ArrayList<Map> maps = new ArrayList<Map>();

        JSONArray jsonMaps = json.getJSONArray(MAPS_COLLECTION);

        for (int i = 0; i < jsonMaps.length(); i++) {
            maps.add(createMapFromJSON(jsonMaps.getJSONObject(i)));
        }

        return maps;

    }

    /**
     * Returns a Map object from the JSON received.
     * @param map JSONObject with the information from a map.
     * @return 'Map' model with the info of a map from the client.
     * @throws JSONException When you couldn't get the information of the map.
     */
    public Map createMapFromJSON(JSONObject map) throws JSONException{
        Map m = new Map();

        // Both name and mapUrl are required; a missing one throws JSONException.
        m.setName(map.getString(MAP_NAME));
        m.setUrl(map.getString(MAP_URL));

        return m;
    }
}
