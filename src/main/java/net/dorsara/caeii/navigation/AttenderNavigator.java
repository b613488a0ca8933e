/*
 * Keeps a navigation menu as three named sections (Event, Social, About), each an ordered list of
 * item strings held in one shared map. A navigator is built either by createNavigationFromJSON,
 * which hands the work to NavigatorJsonAdapter and yields null on a JSONException, or by
 * deserializeFromJSON, which reads one array per section. serializeToJSON writes the same three
 * keys back, and enumerate flattens them into one array in Event, Social, About order. Serializing
 * and enumerating expect all three sections to be in the map.
 */
package net.dorsara.caeii.navigation;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import net.dorsara.caeii.utils.NavigatorJsonAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttenderNavigator {

	/* ************* Static members **************** */

	public final static String NAV_EVENT_SECTION = "Event";
	/**
	 * These names are both map keys and JSON property names, so serializeToJSON and
	 * deserializeFromJSON rely on them matching.
	 */
	public final static String NAV_SOCIAL_SECTION = "Social";
	public final static String NAV_ABOUT_SECTION = "About";

	/* ******************** Members ******************** */

	private HashMap<String, ArrayList<String>> sections;

	/* ********************* Ctor ********************** */

	// Default constructor
	public AttenderNavigator() {
		// Starts empty, so sections must be filled before enumerate or serializeToJSON is called.
		this.setSections(new HashMap<String, ArrayList<String>>());
	}

	/* ***************** Static methods **************** */

	public static AttenderNavigator createNavigationFromJSON(Context context,
			JSONObject jsonModules) {
		// Stays null if the adapter throws a JSONException, so callers must check the result.
		AttenderNavigator navigator = null;
		try {
			NavigatorJsonAdapter navAdapter = new NavigatorJsonAdapter(
					jsonModules);
			navigator = navAdapter.createNavigator(context);
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		return navigator;
	}

	/* ********************** Methods ********************** */

	public int countSections() {
		// Counts map keys, that is sections, not the items inside them.
		return sections.size();
	}

	public HashMap<String, ArrayList<String>> getSections() {
		// Returns the live map, so a caller's changes alter this navigator.
		return sections;
	}

	public void setSections(HashMap<String, ArrayList<String>> sections) {
		this.sections = sections;
	}

	// Serialize to JSON
	public JSONObject serializeToJSON() throws JSONException {
		// New JSON object
		JSONObject serializedNav = new JSONObject();
		// Add each array to JSON
		serializedNav.put(NAV_EVENT_SECTION,
				this.toJSONArray(this.sections.get(NAV_EVENT_SECTION)));
		serializedNav.put(NAV_SOCIAL_SECTION,
				this.toJSONArray(this.sections.get(NAV_SOCIAL_SECTION)));
		serializedNav.put(NAV_ABOUT_SECTION,
				this.toJSONArray(this.sections.get(NAV_ABOUT_SECTION)));
		Log.v("Serialized NavBar", serializedNav.toString());
		return serializedNav;
	}

	// Deserialize from JSON
	public static AttenderNavigator deserializeFromJSON(JSONObject jsonObject)
			throws JSONException {
		// getJSONArray throws JSONException when any of the three keys is missing or not an array,
		// so no partly filled navigator is returned.
		AttenderNavigator nav = new AttenderNavigator();
		nav.sections.put(
				AttenderNavigator.NAV_EVENT_SECTION,
				nav.createFromJSONArray(jsonObject
						.getJSONArray(AttenderNavigator.NAV_EVENT_SECTION)));
		nav.sections.put(
				AttenderNavigator.NAV_SOCIAL_SECTION,
				nav.createFromJSONArray(jsonObject
						.getJSONArray(AttenderNavigator.NAV_SOCIAL_SECTION)));
		nav.sections.put(
				AttenderNavigator.NAV_ABOUT_SECTION,
				nav.createFromJSONArray(jsonObject
						.getJSONArray(AttenderNavigator.NAV_ABOUT_SECTION)));
		return nav;
	}

	/* ******************** Private methods ******************* */

	private JSONArray toJSONArray(ArrayList<String> list) {
		JSONArray items = new JSONArray();
		for (String s : list)
			items.put(s);
		return items;
	}

	private ArrayList<String> createFromJSONArray(JSONArray array)
			throws JSONException {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getString(i));
		}
		return list;
	}

	public String[] enumerate() {
		// Example: Event 3, Social 2 and About 1 items give 6 slots; Event fills 0 to 2, Social 3
		// and 4, About 5.
		int itemsCount = sections.get(NAV_EVENT_SECTION).size()
				+ sections.get(NAV_SOCIAL_SECTION).size()
				+ sections.get(NAV_ABOUT_SECTION).size();
		String[] items = new String[itemsCount];
		// position carries across all three loops so the sections land back to back.
		int position = 0;
		for (String item : sections.get(NAV_EVENT_SECTION)) {
			items[position] = item;
			position++;
		}
		for (String item : sections.get(NAV_SOCIAL_SECTION)) {
			items[position] = item;
			position++;
		}
		for (String item : sections.get(NAV_ABOUT_SECTION)) {
			items[position] = item;
			position++;
		}
		return items;
	}

}
