package net.dorsara.caeii;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.parse.ParseObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Map;
import net.dorsara.caeii.models.Photo;
import net.dorsara.caeii.models.Session;
import net.dorsara.caeii.models.Speaker;
import net.dorsara.caeii.models.Track;
import net.dorsara.caeii.navigation.AttenderNavigator;
import net.dorsara.caeii.services.AttenderHttpClient;
import net.dorsara.caeii.services.AttenderHttpResponse;
import net.dorsara.caeii.tasks.parseTask.FetchParseTask;
import net.dorsara.caeii.tasks.parseTask.FetchParseTaskCompleteListener;
import net.dorsara.caeii.tasks.parseTask.FetchParseTaskHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static net.dorsara.caeii.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * The public calls the code offers (HTTP client, navigator, Parse query, parcels).
 */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    @ClassRule
    public static StandIns standIns = new StandIns();

    /**
     * The modules endpoint for event 1; each test appends its own api_key.
     */
    private static final String MODULES = "https://app.eventservice.example/api/v3/1/getModules.json";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aRefusedCallGivesNoAnswer() {
        assertEquals("", AttenderHttpClient.invokeService(context, MODULES + "?api_key=wrong"));
        // The response overload does not throw on a refused call; it returns a response with code
        // 0 and null text.
        AttenderHttpResponse refused = AttenderHttpClient.invokeService(context,
                "https://app.eventservice.example/api/v3/getEvent", params("email", AppDriver.EMAIL),
                AttenderHttpClient.GET, null);
        assertEquals(0, refused.get_responseCode());
        assertNull(refused.get_responseText());
    }

    @Test
    public void theUrlBuilderEncodesTheQuery() {
        // Form encoding turns a space into +, & into %26, = into %3D and / into %2F, and writes é
        // as its two UTF-8 bytes.
        assertEquals("https://h.example/p?q=a+b%26c%3Dd%2F%C3%A9",
                AttenderHttpClient.getUrlBuilder("https://h.example/p", params("q", "a b&c=d/é")));
        // With no parameters, the trailing ? is still appended.
        assertEquals("https://h.example/p?", AttenderHttpClient.getUrlBuilder("https://h.example/p", params()));
    }

    @Test
    public void theNavigatorKeepsItsModulesThroughJson() throws Exception {
        JSONObject flags = new JSONObject("{\"schedule_module\": true, \"maps_module\": true,"
                + " \"sponsors_module\": false, \"social_module\": true, \"photos_module\": true,"
                + " \"user_photos_module\": false, \"about_module\": true, \"alerts_module\": false}");
        // Built from eight module flags, five of them true. The false ones (sponsors, user photos,
        // alerts) are left out of the modules listed below.
        AttenderNavigator navigator = AttenderNavigator.createNavigationFromJSON(context, flags);
        // The serialized navigator goes through its text form, so the round trip covers parsing as
        // well as the object.
        AttenderNavigator back = AttenderNavigator.deserializeFromJSON(
                new JSONObject(navigator.serializeToJSON().toString()));

        // The modules are grouped into three sections.
        assertEquals(3, back.countSections());
        // enumerate lists the modules in navigation order across sections; Favourites appears even
        // though no flag names it.
        assertEquals(Arrays.asList("Schedule", "Favourites", "Speakers", "Maps", "Photos", "Twitter", "About"),
                Arrays.asList(back.enumerate()));

        flags.remove("alerts_module");
        // A flag that is missing makes the factory return null instead of throwing.
        assertNull(AttenderNavigator.createNavigationFromJSON(context, flags));
        try {
            // This JSON has Event and About sections but no Social section, and reading it must
            // throw JSONException.
            AttenderNavigator.deserializeFromJSON(new JSONObject("{\"Event\": [], \"About\": []}"));
            fail("a navigator without its Social section was read");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void aParseQueryHandsOnTheMatchingObjectsInOrder() {
        final List<List<ParseObject>> outcome = new ArrayList<List<ParseObject>>();
        // The task takes a key/value constraint and two further strings, and execute names the
        // class to query. Failure adds null, so either callback ends the wait below.
        new FetchParseTask(context, new FetchParseTaskCompleteListener(new FetchParseTaskHandler() {
            @Override
            public void parseSuccessful(List<ParseObject> result) {
                outcome.add(result);
            }

            @Override
            public void parseFailed(String error) {
                outcome.add(null);
            }
        }), new AbstractMap.SimpleEntry<String, Object>("track", "Mobile"), "name", "talks").execute("Speaker");
        // A failure leaves null at index 0, and the loop below then throws a NullPointerException
        // instead of failing an assertion.
        waitFor("the Parse query", () -> !outcome.isEmpty());

        List<String> names = new ArrayList<String>();
        for (ParseObject speaker : outcome.get(0)) {
            names.add(speaker.getString("name"));
        }
        // Only objects matching the constraint come back, and in this order.
        assertEquals(Arrays.asList("Aisha Khan", "Ana Lima"), names);
    }

    @Test
    public void theModelsComeBackFromTheParcelsTheirIntentsTravelIn() throws Exception {
        Event event = Event.createFromBasicJSON(new JSONObject(
                "{\"id\": 1, \"api_key\": \"k1\", \"name\": \"DemoConf 2027\", \"status\": \"1\"}"));
        // The recipe fills in the fields the basic JSON lacks, such as version 4 and the address,
        // which the round trip must keep.
        event.updateEventWithRecipe(new JSONObject("{\"id\": 1, \"version\": 4, \"name\": \"DemoConf 2027\","
                + " \"description\": \"d\", \"from\": \"2027-03-12\", \"to\": \"2027-03-13\", \"url\": \"u\","
                + " \"place_name\": \"Harbour\", \"street\": \"1 Harbour Street\", \"city\": \"Portside\","
                + " \"state\": \"W\", \"postal_code\": \"9\", \"country\": \"E\", \"tickets_url\": \"t\", \"status\": 1,"
                + " \"api_key\": \"k1\", \"theme\": 1, \"nav_colour\": \"#1E88E5\", \"nav_background\": 0,"
                + " \"tabs_colour\": \"#FFC107\", \"font\": 0}"));
        Session session = new Session(new JSONObject("{\"id\": 102, \"name\": \"Offline\", \"description\": \"d\","
                + " \"start\": \"2027-03-12T10:30:00Z\", \"start_long\": \"s\", \"end\": \"2027-03-12T11:30:00Z\","
                + " \"end_long\": \"e\", \"date\": \"2027-03-12\", \"location\": 2, \"speakers\": [2, 5], \"tracks\": [2, 1]}"));
        Speaker speaker = new Speaker();
        speaker.setId(2);
        speaker.setName("Ben Okafor");
        speaker.setTitle("Web lead");
        speaker.setTwitter("@ben");
        speaker.setBio("Builds offline apps.");
        speaker.setPhotoURL("/speakers/2.png");
        Map map = new Map();
        map.setName("Ground floor");
        map.setUrl("/maps/1.png");
        Photo photo = new Photo(new JSONObject("{\"id\": 2, \"name\": \"Keynote\", \"photoUrl\": \"/photos/2.png\","
                + " \"photoGrid\": \"/photos/2_grid.png\", \"likes\": 5, \"users_likes\": [1, 4]}"));

        // Every model is put into one Intent, so a fault in any model's Parcelable code breaks
        // this single round trip.
        Intent intent = new Intent().putExtra("event", event).putExtra("SessionSelected", session)
                .putExtra("SessionTrack", new Track(new JSONObject("{\"id\": 2, \"name\": \"Web\", \"colour\": \"track_green\"}")))
                .putExtra("speaker", speaker).putExtra("MapModel", map)
                .putParcelableArrayListExtra("extra_images", new ArrayList<Photo>(Arrays.asList(photo)));
        // Writing the Intent, rewinding the Parcel and recreating the Intent mimics crossing a
        // process boundary.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Without rewinding, createFromParcel would start reading at the end of the written data.
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        // The extras need the app's class loader so that the custom Parcelables can be recreated
        // from the bundle.
        back.setExtrasClassLoader(Event.class.getClassLoader());

        Event e = back.getParcelableExtra("event");
        assertEquals(Arrays.asList(1, 4, "DemoConf 2027", "k1", "Harbour", "1 Harbour Street", "Portside"),
                Arrays.asList(e.getId(), e.getVersion(), e.getName(), e.getApiKey(), e.getPlaceName(), e.getStreet(), e.getCity()));
        Session s = back.getParcelableExtra("SessionSelected");
        // Start and end must come back as the same instants that were parsed from the session
        // JSON; the id lists must keep their order.
        assertEquals(Arrays.<Object>asList(102, "Offline", new Date(1804847400000L), new Date(1804851000000L), 2,
                Arrays.asList(2, 5), Arrays.asList(2, 1), "2027-03-12"),
                Arrays.<Object>asList(s.get_id(), s.get_name(), s.get_start(), s.get_end(), s.get_location(),
                        s.get_speakers(), s.get_tracks(), s.get_date()));
        Track t = back.getParcelableExtra("SessionTrack");
        assertEquals(Arrays.asList(2, "Web", "track_green"), Arrays.asList(t.get_id(), t.get_name(), t.get_colour()));
        Speaker p = back.getParcelableExtra("speaker");
        assertEquals(Arrays.asList(2, "Ben Okafor", "Web lead", "@ben", "Builds offline apps.", "/speakers/2.png"),
                Arrays.asList(p.getId(), p.getName(), p.getTitle(), p.getTwitter(), p.getBio(), p.getPhotoURL()));
        Map m = back.getParcelableExtra("MapModel");
        assertEquals(Arrays.asList("Ground floor", "/maps/1.png"), Arrays.asList(m.getName(), m.getUrl()));
        Photo f = back.<Photo>getParcelableArrayListExtra("extra_images").get(0);
        assertEquals(Arrays.asList(2, "Keynote", "/photos/2.png", "/photos/2_grid.png", 5, Arrays.asList(1, 4)),
                Arrays.asList(f.get_id(), f.get_name(), f.get_photoUrl(), f.get_photoGrid(), f.get_likes(),
                        f.get_usersLikes()));
    }

    /**
     * The client's methods take a WeakHashMap, so this helper builds one from alternating key and
     * value arguments.
     */
    private static WeakHashMap<String, String> params(String... keysAndValues) {
        WeakHashMap<String, String> map = new WeakHashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
