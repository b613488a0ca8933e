/*
 * Robolectric tests of the About module: each opens an event through AppDriver, picks About in the
 * drawer, then checks the description, map marker, address text and social links. A Geocoder
 * shadow answers the device lookup at once with the matches a test sets. The last two tests hold
 * background tasks to control when lookups finish.
 */
package net.dorsara.caeii;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.dorsara.caeii.activities.EventActivity;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static net.dorsara.caeii.AppDriver.holdBackground;
import static net.dorsara.caeii.AppDriver.openEvent;
import static net.dorsara.caeii.AppDriver.openModule;
import static net.dorsara.caeii.AppDriver.runBackground;
import static net.dorsara.caeii.AppDriver.text;
import static net.dorsara.caeii.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The about screen shows the event's logo, description, social links and its place on the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AboutTest.DeviceGeocoder.class)
public class AboutTest {

    /**
     * Static, so the rule is applied once around the whole class rather than around each test.
     */
    @ClassRule
    public static StandIns standIns = new StandIns();

    @Before
    public void theDeviceGeocoderFindsNothing() {
        // matches is static and shared by every test, so it must be reset here or a match set by
        // one test would leak into the next.
        DeviceGeocoder.matches = Collections.emptyList();
    }

    @Test
    public void aboutShowsTheEventAndPutsItsMarkerAtTheGeocodedPlace() {
        EventActivity event = openEvent(0);
        openModule(event, "About");
        View about = event.findViewById(R.id.module_content);
        GoogleMap map = ((MapView) event.findViewById(R.id.map_event_location)).getMap();
        // The marker is placed only after the lookups finish, so the test runs the looper until
        // one appears instead of asserting at once.
        waitFor("the event's place on the map", () -> !map.getMarkers().isEmpty());

        assertEquals("DemoConf brings together people who build apps for phones, browsers and servers.",
                text(about, R.id.txt_about_description));
        ImageView logo = (ImageView) event.findViewById(R.id.img_about_logo);
        // The logo loads in the background too, so its drawable is waited for separately.
        waitFor("the logo", () -> logo.getDrawable() != null);

        assertEquals(1, map.getMarkers().size());
        MarkerOptions marker = map.getMarkers().get(0);
        assertEquals("Harbour Convention Centre", marker.getTitle());
        assertEquals(40.4168, marker.getPosition().latitude, 1e-6);
        assertEquals(-3.7038, marker.getPosition().longitude, 1e-6);
        assertEquals(40.4168, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(-3.7038, map.getCameraPosition().target.longitude, 1e-6);
        assertEquals("Harbour Convention Centre", text(about, R.id.txt_about_location_placename));
        // The detail text starts with a comma because no street was found; the next test shows a
        // street filling that gap.
        assertEquals(", Portside, Westshire Exampleland", text(about, R.id.txt_about_location_detail));

        event.findViewById(R.id.btn_about_facebook).performClick();
        // getNextStartedActivity removes the intent it returns, so the Twitter check below sees
        // only its own intent.
        Intent facebook = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/democonf", facebook.getDataString());
        event.findViewById(R.id.btn_about_twitter).performClick();
        Intent twitter = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertEquals("https://twitter.com/democonf", twitter.getDataString());
    }

    @Test
    public void anAddressTheDeviceGeocoderFindsIsShownWithItsStreet() {
        Address found = new Address(Locale.getDefault());
        found.setThoroughfare("Harbour Street");
        found.setSubThoroughfare("1");
        found.setLocality("Portside");
        found.setAdminArea("Westshire");
        found.setCountryName("Exampleland");
        found.setLatitude(40.5);
        found.setLongitude(-3.5);
        DeviceGeocoder.matches = Collections.singletonList(found);

        EventActivity event = openEvent(0);
        openModule(event, "About");
        View about = event.findViewById(R.id.module_content);
        GoogleMap map = ((MapView) event.findViewById(R.id.map_event_location)).getMap();
        waitFor("the event's place on the map", () -> !map.getMarkers().isEmpty());

        assertEquals(40.5, map.getMarkers().get(0).getPosition().latitude, 1e-6);
        assertEquals(-3.5, map.getMarkers().get(0).getPosition().longitude, 1e-6);
        // Street and number are joined by a space, then city, state and country follow in the same
        // shape as the first test.
        assertEquals("Harbour Street 1, Portside, Westshire Exampleland", text(about, R.id.txt_about_location_detail));
    }

    @Test
    public void aPlaceTheWebGeocoderDoesNotKnowGetsNoMarker() {
        EventActivity event = openEvent(1);
        // Holding begins before About opens, so the lookup tasks it starts wait for runBackground.
        PausedExecutorService background = holdBackground();
        openModule(event, "About");
        runBackground(background);

        assertEquals("A small evening meetup.",
                text(event.findViewById(R.id.module_content), R.id.txt_about_description));
        // With no match anywhere, the map stays without a marker while the description still
        // shows.
        assertTrue(((MapView) event.findViewById(R.id.map_event_location)).getMap().getMarkers().isEmpty());
    }

    @Test
    public void leavingAboutWhileItsPlaceIsLookedUpDropsTheLookupAndReturningStartsItAgain() {
        EventActivity event = openEvent(0);
        PausedExecutorService background = holdBackground();
        // First the device geocoder's lookup waits as the user goes elsewhere; back on About it
        // starts again, and then the web lookup waits as the user leaves once more.
        for (int leave = 0; leave < 2; leave++) {
            openModule(event, "About");
            // runAll runs only the tasks queued so far; the looper then delivers their results,
            // which queue the next lookup.
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            // That next lookup is still waiting when the user switches to Speakers, which is the
            // case under test.
            assertTrue(background.hasQueuedTasks());
            openModule(event, "Speakers");
            // Whatever is left runs after leaving, and the second pass then checks that About
            // started its lookup again.
            runBackground(background);
        }
    }

    /**
     * The device's geocoding service, answering at once with the given matches (Robolectric's own
     * shadow leaves the synchronous lookup waiting 15 s for a service that never answers).
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because Robolectric makes shadow instances itself; tests pass data only through
         * this field.
         */
        static List<Address> matches = Collections.emptyList();

        @Implementation
        protected void getFromLocationName(String name, int max, double lowerLeftLatitude, double lowerLeftLongitude,
                double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
            // The listener is called on the caller's thread before this method returns, so the
            // lookup completes at once.
            listener.onGeocode(matches);
        }
    }
}
