/*
 * Turns a JSON object of boolean module flags into an AttenderNavigator whose sections map three
 * headings, Event, Social and About, to lists of localized menu labels. The constructor only
 * stores the flags. createNavigator reads all eight flag keys first, so a missing or non-boolean
 * key throws JSONException before any label is looked up. It then appends the labels of the
 * enabled modules in a fixed order and hands the finished section map to the navigator. A Context
 * is needed only to resolve the label strings from resources.
 */
package net.dorsara.caeii.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import net.dorsara.caeii.R;
import net.dorsara.caeii.navigation.AttenderNavigator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the Navigator object from the JSON object with the enabled modules.
 */
public class NavigatorJsonAdapter {
    public static final String NAV_SCHEDULE_MODULE = "schedule_module";
    public static final String NAV_MAPS_MODULE = "maps_module";
    public static final String NAV_SPONSORS_MODULE = "sponsors_module";
    public static final String NAV_SOCIAL_MODULE = "social_module";
    public static final String NAV_PHOTOS_MODULE = "photos_module";
    public static final String NAV_USER_PHOTOS_MODULE = "user_photos_module";
    public static final String NAV_ABOUT_MODULE = "about_module";
    public static final String NAV_ALERTS_MODULE = "alerts_module";
    /**
     * Flag object read by each createNavigator call; it is not copied here, so later changes to it
     * show up in the next call.
     */
    private JSONObject modules;

    public NavigatorJsonAdapter(JSONObject modules) {
        this.modules = modules;
    }


    /**
     * Returns a Navigator object from the JSON received.
     * @return 'Navigator' model with the sections of the enabled modules.
     * @throws JSONException When you couldn't get the information of the modules.
     */
    public AttenderNavigator createNavigator(Context context) throws JSONException {
        AttenderNavigator nav = new AttenderNavigator();

        ArrayList<String> eventModules = new ArrayList<String>();
        ArrayList<String> socialModules = new ArrayList<String>();
        ArrayList<String> aboutModules = new ArrayList<String>();

        // getBoolean throws JSONException when the key is absent or not a boolean, which aborts
        // the whole build with no partial navigator.
        Boolean schedule = this.modules.getBoolean(NAV_SCHEDULE_MODULE);
        Boolean maps = this.modules.getBoolean(NAV_MAPS_MODULE);
        Boolean sponsors = this.modules.getBoolean(NAV_SPONSORS_MODULE);
        Boolean social = this.modules.getBoolean(NAV_SOCIAL_MODULE);
        Boolean photos = this.modules.getBoolean(NAV_PHOTOS_MODULE);
        // Read although unused, so that a missing key still fails
        this.modules.getBoolean(NAV_USER_PHOTOS_MODULE);
        Boolean about = this.modules.getBoolean(NAV_ABOUT_MODULE);
        // The alerts flag is likewise checked for presence only and never turned into a label.
        this.modules.getBoolean(NAV_ALERTS_MODULE);


        // One schedule flag enables three entries at once: schedule, favourites and speakers.
        if (schedule) {
            eventModules.add(context.getResources().getString(R.string.nav_schedule_module));
            eventModules.add(context.getResources().getString(R.string.nav_favourites_module));
            eventModules.add(context.getResources().getString(R.string.nav_speakers_module));
        }

        if (maps) {
            eventModules.add(context.getResources().getString(R.string.nav_maps_module));
        }

        if (sponsors) {
            eventModules.add(context.getResources().getString(R.string.nav_sponsors_module));
        }

        // Event labels end up in this order: schedule, favourites, speakers, maps, sponsors,
        // photos; with every flag true the Event list has six entries, Social one and About one.
        if (photos) {

            eventModules.add(context.getResources().getString(R.string.nav_photos_module));

        }

        if (social) {
            socialModules.add(context.getResources().getString(R.string.nav_twitter_module));
        }

        if (about) {
            aboutModules.add(context.getResources().getString(R.string.nav_about_module));
        }

        // All three keys are always put, even when a list is empty; with every flag false the map
        // still holds three empty lists. HashMap gives no key order, so anything iterating the
        // sections cannot rely on Event coming first.
        HashMap<String, ArrayList<String>> sections = new HashMap<String, ArrayList<String>>();

        sections.put("Event", eventModules);
        sections.put("Social", socialModules);
        sections.put("About", aboutModules);

        nav.setSections(sections);

        return nav;
    }
}
