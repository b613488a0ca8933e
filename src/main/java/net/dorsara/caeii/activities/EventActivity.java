/*
 * Hosts one event's content screens behind a navigation drawer, swapping a fragment into the
 * content area for each drawer entry. The event arrives from the launching intent or from saved
 * state under the dashboard's key, and is written back in onSaveInstanceState; the drawer entries
 * come from a navigator read out of shared preferences. loadDefaultFragment shows the schedule at
 * startup and whenever a tapped entry matches no module. The activity also owns objects its
 * fragments reach through getters: a pull-to-refresh attacher, an image fetcher with a cache, the
 * Twitter helper, and an analytics recorder that tags each event with the app version.
 */
package net.dorsara.caeii.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.dorsara.caeii.R;
import net.dorsara.caeii.adapters.ModulesNavigationAdapter;
import net.dorsara.caeii.cache.ImageCache;
import net.dorsara.caeii.cache.ImageFetcher;
import net.dorsara.caeii.common.AttenderSharedPreferences;
import net.dorsara.caeii.countly.Countly;
import net.dorsara.caeii.fragments.AboutFragment;
import net.dorsara.caeii.fragments.FavouritesFragment;
import net.dorsara.caeii.fragments.MapsFragment;
import net.dorsara.caeii.fragments.PhotosFragment;
import net.dorsara.caeii.fragments.ScheduleFragment;
import net.dorsara.caeii.fragments.SpeakersFragment;
import net.dorsara.caeii.fragments.SponsorsFragment;
import net.dorsara.caeii.fragments.TwitterTimelineFragment;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Session;
import net.dorsara.caeii.navigation.AttenderNavigator;
import net.dorsara.caeii.utils.TwitterUtils;

import org.json.JSONException;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * This activity is responsible for the Navigation Drawer (Open/Close) and Fragment loading
 *
 */
public class EventActivity extends FragmentActivity implements AdapterView.OnItemClickListener {

    private DrawerLayout eventLayout;
    private ListView eventNavigator;

    private LinkedHashMap<String, List<Session>> sessionsByDate;

    /**
     * Title shown while the drawer is closed; the setTitle override keeps it in step with the
     * selected module.
     */
    private CharSequence contentSectionTitle;
    /**
     * Title shown while the drawer is open; it is set once to the event name and not changed
     * afterwards.
     */
    private CharSequence drawerTitle;
    /**
     * Drawer entries in display order; a list position indexes straight into it, and entry 0's
     * text becomes the title whenever loadDefaultFragment runs.
     */
    private String[] mMenuItems;

    ////////////////////////////////////////
    // Model
    ////////////////////////////////////////

    private Event event;

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event e) {
        event = e;
    }

    ////////////////////////////////////////
    // End Model
    ////////////////////////////////////////

    private ActionBarDrawerToggle drawerToggle;

    /**
     * Created once in onCreate and exposed through a getter so fragments can mark a refresh as
     * finished.
     */
    private PullToRefreshAttacher pullToRefreshAttacher;
    /**
     * Image loader shared with the fragments through getImageWorker; its cache is attached in
     * initializeImageCacheUtils.
     */
    private ImageFetcher _imageWorker;
    private ImageCache.ImageCacheParams _cacheParams;

    private TwitterUtils twitterUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The value passed in from last retained instance is restored.
        if (savedInstanceState != null) {
                // A recreated instance takes the event from the state written in
                // onSaveInstanceState, which uses the same key as the launching intent.
                event = savedInstanceState.getParcelable(DashboardActivity.SELECTED_EVENT_IDENTIFIER);
        }
        else
            event = getIntent().getParcelableExtra(DashboardActivity.SELECTED_EVENT_IDENTIFIER);

        setContentView(R.layout.activity_event);
        setupActionBar();

        // Get the module list from AttenderSharedPreferences
        AttenderNavigator navigator = null;
        try { navigator = AttenderSharedPreferences.getNavigatorFromSharedPreferences(this); } catch (JSONException e) { e.printStackTrace(); }

        // The navigator's entry names become the drawer items, and their order fixes the positions
        // later passed to onItemClick.
        mMenuItems = navigator.enumerate();

        eventLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        eventNavigator = (ListView) findViewById(R.id.modules_navigation_drawer);

        // Arrays.asList wraps the array without copying it, so the adapter and mMenuItems share
        // the same entries.
        eventNavigator.setAdapter(new ModulesNavigationAdapter(this, R.layout.modules_navigation_list_item, Arrays.asList(mMenuItems)));
        eventNavigator.setOnItemClickListener(this);

        // Both titles start as the event name; loadDefaultFragment then replaces the content title
        // with the first entry's name.
        contentSectionTitle = drawerTitle = event.getName();

        // The toggle switches the action bar title between the two stored titles as the drawer
        // settles open or closed, and rebuilds the menu each time.
        drawerToggle = new ActionBarDrawerToggle(this, eventLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely open state */
            @Override
            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(drawerTitle);
                invalidateOptionsMenu();
            }

            /** Called when a drawer has settled in a completely closed state */
            @Override
            public void onDrawerClosed(View view) {
                getActionBar().setTitle(contentSectionTitle);
                invalidateOptionsMenu();
            }

        };

        // Registering the toggle as the drawer listener is what makes its open and close callbacks
        // run.
        eventLayout.setDrawerListener(drawerToggle);

        pullToRefreshAttacher = PullToRefreshAttacher.get(this);

        initializeImageCacheUtils();
        loadDefaultFragment();

    }

    @Override public void onResume() { super.onResume(); }
    @Override public void onPause() { super.onPause(); }

    /**
     * Loads the first menu item fragment by default.
     */
    private void loadDefaultFragment() {

        // The schedule fragment gets its title under the schedule resource string as key and the
        // event under "event"; onItemClick builds the same arguments for the schedule entry.
        Bundle arguments = new Bundle();
        arguments.putString(getResources().getString(R.string.nav_schedule_module), mMenuItems[0]);
        arguments.putParcelable("event", event);
        Fragment fragment = new ScheduleFragment();
        fragment.setArguments(arguments);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace removes whatever fragment occupies the content area, and the tag lets later
        // findFragmentByTag lookups find it.
        fragmentManager.beginTransaction().replace(R.id.module_content, fragment, "ScheduleFragment").commit();

        // The first row is checked and the drawer is closed whatever state it was in, so this also
        // serves as a reset after an entry that matches no module.
        eventNavigator.setItemChecked(0, true);
        setTitle(mMenuItems[0]);
        eventLayout.closeDrawer(eventNavigator);

    }

    @Override
    public void onItemClick(AdapterView<?> parentAdapter, View clickedView, int pos, long id) {

        // The module is chosen by the text of the tapped row, not its position: each branch
        // compares that text with a navigation string resource, while pos still indexes mMenuItems
        // for the title, the checked row and the schedule arguments.
        TextView menuItemNameTextView = (TextView)(((RelativeLayout) clickedView).findViewById(R.id.navigation_item_text)); // Get TextView from item's layout
        String itemText = (String)menuItemNameTextView.getText();

        Bundle arguments = new Bundle();
        String fragment_tag = "";
        // Stays null when the text matches no branch, which sends control to loadDefaultFragment
        // below.
        Fragment fragment = null;

        if (itemText.equals(getResources().getString(R.string.nav_speakers_module))) {
            fragment = new SpeakersFragment();
            ((SpeakersFragment) fragment).setEvent(event);
            fragment_tag = "SpeakersFragment";
        }
        else if (itemText.equals(getResources().getString(R.string.nav_about_module))) {
            fragment = new AboutFragment();
            ((AboutFragment) fragment).setEvent(event);
            fragment_tag = "AboutFragment";
        }
        else if (itemText.equals(getResources().getString(R.string.nav_schedule_module))) {
            // Same argument keys as loadDefaultFragment, but the title value is taken from the
            // tapped position.
            arguments.putString(getResources().getString(R.string.nav_schedule_module), mMenuItems[pos]);
            arguments.putParcelable("event", event);
            fragment = new ScheduleFragment();
            fragment.setArguments(arguments);
            fragment_tag = "ScheduleFragment";
        }
        else if (itemText.equals(getResources().getString(R.string.nav_favourites_module))) {
            // Favourites reuses the schedule resource string as the key for its title argument.
            arguments.putString(getResources().getString(R.string.nav_schedule_module), mMenuItems[pos]);
            arguments.putParcelable("event", event);
            fragment = new FavouritesFragment();
            fragment.setArguments(arguments);
            fragment_tag = "FavoritesFragment";
        }
        else if (itemText.equals(getResources().getString(R.string.nav_twitter_module))) {
            // The Twitter fragment is registered as the helper's timeline listener so that
            // onActivityResult can hand it the authentication outcome.
            TwitterTimelineFragment twitterFragment = new TwitterTimelineFragment();
            twitterFragment.setEvent(event);
            getTwitterUtils().setTimelineListener(twitterFragment);
            fragment = twitterFragment;
            fragment_tag = "TwitterTimeline";
        }
        else if (itemText.equals(getResources().getString(R.string.nav_sponsors_module))) {
            fragment = new SponsorsFragment();
            ((SponsorsFragment) fragment).setEvent(event);
            fragment_tag = "SponsorsFragment";
        }
        else if (itemText.equals(getResources().getString(R.string.nav_maps_module))) {
            fragment = new MapsFragment();
            ((MapsFragment) fragment).setEvent(event);
            fragment_tag = "MapsFragment";
        }
        else if (itemText.equals(getResources().getString(R.string.nav_photos_module))) {
            fragment = new PhotosFragment();
            // Photos reads its event from the arguments under a different key than the schedule
            // and favourites screens.
            arguments.putParcelable("SelectedEvent", event);
            fragment.setArguments(arguments);
            fragment_tag = "PhotosFragment";
        }

        if (fragment != null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.module_content, fragment, fragment_tag).commit();

            eventNavigator.setItemChecked(pos, true);
            setTitle(mMenuItems[pos]);
            eventLayout.closeDrawer(eventNavigator);
        }
        else { // Unknown module, fall back to the default one
            loadDefaultFragment();
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        // Up and the home button are enabled only from Honeycomb on; the annotation covers the API
        // calls inside this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; the method only sets the custom action bar icon, and returning
        // true still lets the menu be shown.
        getActionBar().setIcon(getResources().getDrawable(R.drawable.ic_action_bar_custom_icon));
        return true;
    }

    /**
     * Called whenever we call invalidateOptionsMenu()
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        eventLayout.isDrawerOpen(eventNavigator);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so that a click consumed by the drawer toggle or by the Up branch reports as
        // handled.
        boolean success = true;

        // Pass the event to ActionBarDrawerToggle, if it returns true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item))
            return success;

        // Handle your other action bar items

        switch (item.getItemId()) {
            case android.R.id.home: {
                // This is called when the Home (Up) button is pressed in the action bar.
                // Create a simple intent that starts the hierarchical parent activity and
                // use NavUtils in the Support Package to ensure proper handling of Up.
                if (getSupportFragmentManager().findFragmentByTag("FilterTracksFragment") != null) {
                    if (getSupportFragmentManager().findFragmentByTag("FilterTracksFragment").isVisible()) {
                        onBackPressed();
                        enableDrawerToggle();
                        break;
                    }
                }

                // Otherwise Up returns to the parent activity in this task.
                NavUtils.navigateUpFromSameTask(this);
                break;
            }
            default: {
                success = super.onOptionsItemSelected(item);
                break;
            }
        }

        return success;

    }

    @Override
    public void setTitle(CharSequence title) {
        // Storing the title first means the drawer-closed callback shows the same title again
        // after the drawer has been opened.
        contentSectionTitle = title;
        getActionBar().setTitle(contentSectionTitle);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState has occurred
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    // Accessing PullToRefreshAttacher to call setRefreshComplete() from fragments. Accessing this can be done by calling this method on the parent activity.
    public PullToRefreshAttacher getPullToRefreshAttacher() { return pullToRefreshAttacher; }

    /**
     * With the indicator hidden, the toggle no longer consumes home clicks, so they reach the Up
     * branch of onOptionsItemSelected.
     */
    public void disableDrawerToggle() {
        drawerToggle.setDrawerIndicatorEnabled(false);
    }

    public void enableDrawerToggle() {
        drawerToggle.setDrawerIndicatorEnabled(true);
    }

    private void initializeImageCacheUtils() {

        // The cache name is the same one MapDetailActivity uses, while the fetcher's size comes
        // from a dimension resource.
        _cacheParams = new ImageCache.ImageCacheParams(this, "AttenderImgCache");
        _cacheParams.setMemCacheSizePercent(0.25f);

        _imageWorker = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.default_img_cache_dimension));
        _imageWorker.addImageCache(getSupportFragmentManager(), _cacheParams);

    }

    public ImageFetcher getImageWorker() { return _imageWorker; }

    /**
     * Returns the helper from TwitterUtils.getInstance on each call; the listener set on it in
     * onItemClick is read back in onActivityResult.
     */
    public TwitterUtils getTwitterUtils() { return TwitterUtils.getInstance(this); }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before the superclass call under the key onCreate reads on restore, so the event
        // survives recreation.
        outState.putParcelable(DashboardActivity.SELECTED_EVENT_IDENTIFIER, event);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the request code below is handled; results for any other code are ignored.
        switch(requestCode) {

            case 1884: // Twitter authentication request

                if (resultCode == RESULT_OK) {

                    // On success the verifier extra is forwarded, but only when the Twitter
                    // fragment exists and is visible; otherwise the result is dropped.
                    String oauthVerifier = (String) data.getExtras().get("oauth_verifier");

                    if (getSupportFragmentManager().findFragmentByTag("TwitterTimeline") != null)
                        if (getSupportFragmentManager().findFragmentByTag("TwitterTimeline").isVisible())
                            getTwitterUtils().getTimelineListener().authenticationSuccess(oauthVerifier);

                    // The break keeps the success path from falling through to the failure notice
                    // below.
                    break;
                }

                // Any result other than RESULT_OK for this request, cancellation included, is
                // reported to the visible Twitter fragment as an authentication failure.
                if (getSupportFragmentManager().findFragmentByTag("TwitterTimeline") != null)
                    if (getSupportFragmentManager().findFragmentByTag("TwitterTimeline").isVisible())
                        getTwitterUtils().getTimelineListener().authenticationFailed();

        }

    }

    public void recordAnalytics(String eventToRecord, HashMap<String, String> segments, int count) {

        try {

            // Reading the package info can throw NameNotFoundException, in which case nothing is
            // recorded.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            HashMap<String, String> eventSegmentation = new HashMap<String, String>();
            // The version goes in first, so a caller segment with the key app_version replaces it;
            // for example, segments {track: A} record as app_version plus track.
            eventSegmentation.put("app_version", pInfo.versionName);

            // A null segments map records only the version segment.
            if (segments != null) {
                Set<String> s = segments.keySet();
                Iterator<String> it = s.iterator();

                while (it.hasNext()) {
                    String key = it.next();
                    eventSegmentation.put(key, segments.get(key));
                }
            }

            // Passes the merged segments and the caller's count to the shared analytics instance.
            Countly.sharedInstance().recordEvent(eventToRecord, eventSegmentation, count);
            Log.v("COUNTLY ANALYTICS RECORDING",eventToRecord);

        } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

    }

}
