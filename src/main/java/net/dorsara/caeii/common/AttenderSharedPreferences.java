package net.dorsara.caeii.common;

import android.content.Context;
import android.content.SharedPreferences;

import net.dorsara.caeii.navigation.AttenderNavigator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the values the application keeps in its shared preferences: the navigation
 * modules of the open event, the recipe version and the Twitter credentials.
 */
public class AttenderSharedPreferences {

    private static final String PREFERENCES_NAME = "AttenderPreferences";

    private static final String NAVIGATION_ITEMS = "NavigationItems";
    private static final String VERSION_NUMBER = "VersionNumber";
    private static final String TWITTER_OAUTH_ACCESS_TOKEN_KEY = "TwitterOAuthAccessTokenKey";
    private static final String TWITTER_OAUTH_ACCESS_TOKEN_SECRET = "TwitterOAuthAccessTokenSecret";
    private static final String TWITTER_LOGGED_IN = "TwitterLoggedIn";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the navigator as its JSON text. A navigator that cannot be serialized is logged and
     * nothing is saved.
     */
    public static void setNavigationItemsInSharedPreferences(Context context, AttenderNavigator navigator) {
        try {
            getPreferences(context).edit()
                    .putString(NAVIGATION_ITEMS, navigator.serializeToJSON().toString())
                    .commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the navigator saved by setNavigationItemsInSharedPreferences.
     *
     * @throws JSONException when none is saved or the saved text is not a navigator.
     */
    public static AttenderNavigator getNavigatorFromSharedPreferences(Context context) throws JSONException {
        String navigation = getPreferences(context).getString(NAVIGATION_ITEMS, "");
        return AttenderNavigator.deserializeFromJSON(new JSONObject(navigation));
    }

    /**
     * Returns the version of the last stored recipe, 0 when none was stored.
     */
    public static int getVersionNumberFromSharedPreferences(Context context) {
        return getPreferences(context).getInt(VERSION_NUMBER, 0);
    }

    public static void setVersionNumberInSharedPreferences(Context context, int versionNumber) {
        getPreferences(context).edit().putInt(VERSION_NUMBER, versionNumber).commit();
    }

    /**
     * Returns the Twitter access-token key, null when none is stored.
     */
    public static String getTwitterOAuthAccessTokenKey(Context context) {
        return getPreferences(context).getString(TWITTER_OAUTH_ACCESS_TOKEN_KEY, null);
    }

    /**
     * Setting null removes the stored key.
     */
    public static void setTwitterOAuthAccessTokenKey(Context context, String key) {
        getPreferences(context).edit().putString(TWITTER_OAUTH_ACCESS_TOKEN_KEY, key).commit();
    }

    /**
     * Returns the Twitter access-token secret, null when none is stored.
     */
    public static String getTwitterOAuthAccessTokenSecret(Context context) {
        return getPreferences(context).getString(TWITTER_OAUTH_ACCESS_TOKEN_SECRET, null);
    }

    /**
     * Setting null removes the stored secret.
     */
    public static void setTwitterOAuthAccessTokenSecret(Context context, String secret) {
        getPreferences(context).edit().putString(TWITTER_OAUTH_ACCESS_TOKEN_SECRET, secret).commit();
    }

    /**
     * Returns whether the user signed in to Twitter, false when nothing is stored.
     */
    public static boolean getTwitterLoggedIn(Context context) {
        return getPreferences(context).getBoolean(TWITTER_LOGGED_IN, false);
    }

    public static void setTwitterLoggedIn(Context context, boolean loggedIn) {
        getPreferences(context).edit().putBoolean(TWITTER_LOGGED_IN, loggedIn).commit();
    }
}
