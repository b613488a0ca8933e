/*
 * Robolectric tests for the event screen, run against the StandIns service. Opening an event
 * through AppDriver should fill the drawer, show the first module and set the title. The recipe
 * and modules tasks should follow the stored version and the stored Files-table copies, and
 * recordAnalytics should pass the app version and the caller's segments to Countly. Each task runs
 * asynchronously and reports through a handler that writes into a one-element array. waitFor polls
 * that array, so every assertion reads an outcome only after a callback has fired.
 */
package net.dorsara.caeii;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.common.AttenderSharedPreferences;
import net.dorsara.caeii.countly.Countly;
import net.dorsara.caeii.db.DataBaseAdapter;
import net.dorsara.caeii.fragments.ScheduleFragment;
import net.dorsara.caeii.fragments.SpeakersFragment;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.tasks.modules.FetchModulesHandler;
import net.dorsara.caeii.tasks.modules.FetchModulesTask;
import net.dorsara.caeii.tasks.modules.FetchModulesTaskCompleteListener;
import net.dorsara.caeii.tasks.recipe.FetchRecipeHandler;
import net.dorsara.caeii.tasks.recipe.FetchRecipeTask;
import net.dorsara.caeii.tasks.recipe.FetchRecipeTaskCompleteListener;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static net.dorsara.caeii.AppDriver.openEvent;
import static net.dorsara.caeii.AppDriver.openModule;
import static net.dorsara.caeii.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Opening an event from the dashboard, the module drawer, and analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    @ClassRule
    public static StandIns standIns = new StandIns();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void openingAnEventShowsItsModulesInTheDrawer() {
        // Opening this event fetches its recipe, which supplies the name, the place and the stored
        // version of 1 that are checked next.
        EventActivity activity = openEvent(1);

        assertEquals("MiniMeet 2027", activity.getEvent().getName());
        assertEquals("Mill Lane Library", activity.getEvent().getPlaceName());
        assertEquals(1, AttenderSharedPreferences.getVersionNumberFromSharedPreferences(context));
        // Rows are read in adapter order through getView, so the expected list fixes both which
        // modules this event enables and their order.
        assertEquals(Arrays.asList("Schedule", "Favourites", "Speakers", "About"), drawerRows(activity));
        // The first drawer module is the one shown on opening, and its label becomes the
        // action-bar title.
        assertTrue(shown(activity) instanceof ScheduleFragment);
        assertEquals("Schedule", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void aModuleRowOpensItsModuleAndSetsTheTitle() {
        EventActivity activity = openEvent(0);
        // openModule taps the drawer row whose label matches, just as a user would.
        openModule(activity, "Speakers");

        assertTrue(shown(activity) instanceof SpeakersFragment);
        assertEquals("Speakers", activity.getActionBar().getTitle().toString());
        ListView drawer = (ListView) activity.findViewById(R.id.modules_navigation_drawer);
        // Position 2 is where Speakers sits in this event's drawer, so the checked row follows the
        // module that was opened.
        assertEquals(2, drawer.getCheckedItemPosition());
    }

    @Test
    public void aNewerRecipeVersionClearsTheStoredFilesTheSameVersionKeepsThem() throws Exception {
        // The file is stored before the fetch, so the test can see whether the task clears it.
        DataBaseAdapter.addFile(context, "sessions.json", "{}");
        AttenderSharedPreferences.setVersionNumberInSharedPreferences(context, 1);
        // The stored version equals the fetched one, so the task succeeds without clearing: the
        // file stays and no recipe.json is written.
        assertEquals("success", fetchRecipe(demoConf()));
        assertTrue(DataBaseAdapter.hasFile(context, "sessions.json"));
        assertFalse(DataBaseAdapter.hasFile(context, "recipe.json"));

        // With a stored version of 0, the fetched version 1 is newer, so stored files are cleared,
        // the recipe is stored and the stored version is raised.
        AttenderSharedPreferences.setVersionNumberInSharedPreferences(context, 0);
        // A fresh Event holds only the basic fields, so the place name asserted below must come
        // from the recipe just fetched.
        Event event = demoConf();
        assertEquals("success", fetchRecipe(event));
        assertEquals("Harbour Convention Centre", event.getPlaceName());
        assertFalse(DataBaseAdapter.hasFile(context, "sessions.json"));
        assertTrue(DataBaseAdapter.getFile(context, "recipe.json").contains("\"version\": 1"));
        assertEquals(1, AttenderSharedPreferences.getVersionNumberFromSharedPreferences(context));
    }

    @Test
    public void aRecipeThatCannotBeFetchedIsReportedAsFailed() throws Exception {
        Event event = demoConf();
        event.setApiKey("wrong");
        assertEquals("Fetching event configuration failed", fetchRecipe(event));
    }

    @Test
    public void aRecipeOrModulesBodyThatIsNotJsonIsReportedAsFailed() throws Exception {
        // The service refuses the key, so the stored copies, which are not JSON, are what is read.
        Event event = demoConf();
        event.setApiKey("wrong");
        // A stored body that is not JSON fails to parse and ends in the same failure message as a
        // refused fetch.
        DataBaseAdapter.addFile(context, "recipe.json", "<html>");
        DataBaseAdapter.addFile(context, "modules.json", "<html>");
        assertEquals("Fetching event configuration failed", fetchRecipe(event));

        final String[] outcome = new String[1];
        // This is the same callback-to-array pattern as fetchRecipe, with modulesFailed passing
        // its message through unchanged.
        new FetchModulesTask(context, new FetchModulesTaskCompleteListener(new FetchModulesHandler() {
            @Override
            public void modulesSuccessful() {
                outcome[0] = "success";
            }

            @Override
            public void modulesFailed(String error) {
                outcome[0] = error;
            }
        })).execute(event);
        waitFor("the modules task", () -> outcome[0] != null);
        assertEquals("Failed to retrieve modules", outcome[0]);
    }

    @Test
    public void recordedAnalyticsCarryTheAppVersionAndTheCallersSegments() {
        EventActivity activity = openEvent(1);
        List<Countly.Event> recorded = Countly.sharedInstance().getEvents();
        // The Countly instance is shared, so earlier recordings, including any made while opening
        // the event, are left out by counting from this size.
        int before = recorded.size();
        HashMap<String, String> segments = new HashMap<String, String>();
        segments.put("module", "Maps");
        // The count argument is passed through unchanged as the recorded event's count.
        activity.recordAnalytics("Opened", segments, 3);
        // The caller's map is changed after the first call, yet the first recording below still
        // shows 1.0, so the segmentation Countly holds is a separate map.
        segments.put("app_version", "beta");
        activity.recordAnalytics("Opened", segments, 1);
        // Even without segments, the recording still carries the app's own app_version.
        activity.recordAnalytics("Plain", null, 1);

        assertEquals(before + 3, recorded.size());
        Countly.Event first = recorded.get(before);
        assertEquals("Opened", first.key);
        assertEquals(3, first.count);
        assertEquals(segments("app_version", "1.0", "module", "Maps"), first.segmentation);
        // A caller-supplied app_version replaces the app's value of 1.0.
        assertEquals(segments("app_version", "beta", "module", "Maps"), recorded.get(before + 1).segmentation);
        assertEquals(segments("app_version", "1.0"), recorded.get(before + 2).segmentation);
    }

    /**
     * Builds a map from alternating key and value arguments. An odd number of arguments throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static HashMap<String, String> segments(String... keysAndValues) {
        HashMap<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * A null convertView makes the adapter inflate a fresh row for each position, so this reads
     * every row, including those not laid out on screen.
     */
    private static List<String> drawerRows(EventActivity activity) {
        ListView drawer = (ListView) activity.findViewById(R.id.modules_navigation_drawer);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            rows.add(((TextView) row.findViewById(R.id.navigation_item_text)).getText().toString());
        }
        return rows;
    }

    /**
     * The fragment in the module_content container is the module currently on screen.
     */
    private static Fragment shown(EventActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.module_content);
    }

    private static Event demoConf() throws Exception {
        return Event.createFromBasicJSON(new JSONObject(
                "{\"id\": 1, \"api_key\": \"k1-democonf-7f3a\", \"name\": \"DemoConf 2027\", \"status\": \"1\"}"));
    }

    /**
     * Runs the recipe task as the dashboard does and returns "success" or the failure message.
     */
    private String fetchRecipe(Event event) {
        // The anonymous handler can only write through a final reference. Both callbacks set the
        // value, so waitFor ends on success or failure alike.
        final String[] outcome = new String[1];
        new FetchRecipeTask(context, new FetchRecipeTaskCompleteListener(new FetchRecipeHandler() {
            @Override
            public void recipeSuccessful() {
                outcome[0] = "success";
            }

            @Override
            public void recipeFailed(String error) {
                outcome[0] = error;
            }
        })).execute(event);
        // Waiting here is needed because the task reports asynchronously; without it, outcome[0]
        // would still be null.
        waitFor("the recipe task", () -> outcome[0] != null);
        return outcome[0];
    }
}
