package net.dorsara.caeii;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.activities.SpeakerActivity;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.countly.Countly;
import net.dorsara.caeii.db.DataBaseAdapter;
import net.dorsara.caeii.models.Sponsor;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static net.dorsara.caeii.AppDriver.backgroundIdle;
import static net.dorsara.caeii.AppDriver.clickRow;
import static net.dorsara.caeii.AppDriver.drag;
import static net.dorsara.caeii.AppDriver.nextStarted;
import static net.dorsara.caeii.AppDriver.openEvent;
import static net.dorsara.caeii.AppDriver.openModule;
import static net.dorsara.caeii.AppDriver.text;
import static net.dorsara.caeii.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The speakers list and a speaker's detail; the sponsors list, its site links,
 * analytics and pull-to-refresh; and the image loading those rows rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeakersSponsorsTest {

    /**
     * The server runs for the whole class; one test stops and restarts it through this same field.
     */
    @ClassRule
    public static StandIns standIns = new StandIns();

    @Test
    public void tappingASpeakerShowsTheirDetail() {
        ListView speakers = openList("Speakers", 3);
        // Index 1 is the second speaker row, the one clicked below.
        View row = speakers.getChildAt(1);
        assertEquals("Ben Okafor", text(row, R.id.list_speaker_text));
        assertEquals("Web Engineer", text(row, R.id.list_speaker_title));
        ImageView photo = (ImageView) row.findViewById(R.id.list_speaker_thumb);
        // The photo loads asynchronously; waiting for a drawable proves the row's image load
        // completed.
        waitFor("the speaker's photo", () -> photo.getDrawable() != null);

        clickRow(speakers, 1);
        // The click only records an intent on the event activity, so SpeakerActivity is built from
        // it by hand and its decor view searched for the fields.
        Intent detail = nextStarted((EventActivity) speakers.getContext());
        View shown = Robolectric.buildActivity(SpeakerActivity.class, detail).setup().get()
                .getWindow().getDecorView();
        assertEquals("Ben Okafor", text(shown, R.id.txt_name_speaker));
        assertEquals("Web Engineer", text(shown, R.id.txt_title_speaker));
        assertEquals("@benok", text(shown, R.id.txt_twitter_speaker));
        assertEquals("Web developer who likes things that work offline.", text(shown, R.id.txt_bio_speaker));
    }

    @Test
    public void openingSponsorsRecordsItAndATapOpensTheSite() {
        // Countly's shared instance keeps events from earlier tests, so the count is taken first
        // and the new event is read at that old size; e.g. with 2 already recorded the new one is
        // at index 2 and the size becomes 3.
        int before = Countly.sharedInstance().getEvents().size();
        ListView sponsors = openList("Sponsors", 3);

        List<Countly.Event> recorded = Countly.sharedInstance().getEvents();
        assertEquals(before + 1, recorded.size());
        Countly.Event opened = recorded.get(before);
        assertEquals("Sponsors", opened.key);
        assertEquals("1.0", opened.segmentation.get("app_version"));
        // Logos stand alone; the sponsor without one shows its name.
        assertEquals("", text(sponsors.getChildAt(0), R.id.txt_sponsor));
        assertEquals("Initech", text(sponsors.getChildAt(2), R.id.txt_sponsor));

        // Row 2 is the sponsor without a logo, whose name is shown; its click must open the site.
        clickRow(sponsors, 2);
        Intent site = nextStarted((EventActivity) sponsors.getContext());
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://initech.example", site.getDataString());
    }

    @Test
    public void pullingTheSponsorsListFetchesThemAgainAndEndsTheRefresh() {
        ListView sponsors = openList("Sponsors", 3);
        EventActivity activity = (EventActivity) sponsors.getContext();
        // The list the application holds before the pull, compared by identity after it.
        ArrayList<Sponsor> shown = ((AttenderConfig) activity.getApplication()).get_sponsors();

        // A downward drag from the list's top edge over half its height, e.g. 1 to 201 for a 400
        // px list, starts pull-to-refresh, which the next line checks.
        drag(sponsors, 1, 1 + sponsors.getHeight() / 2f);
        assertTrue(activity.getPullToRefreshAttacher().isRefreshing());

        waitFor("the refresh to end", () -> !activity.getPullToRefreshAttacher().isRefreshing());
        assertNotSame(shown, ((AttenderConfig) activity.getApplication()).get_sponsors());
        assertEquals(3, sponsors.getCount());
    }

    @Test
    public void aPullOnSpeakersWhoseFetchFailsStillEndsTheRefresh() throws Exception {
        ListView speakers = openList("Speakers", 3);
        EventActivity activity = (EventActivity) speakers.getContext();
        // The service is gone and no copy is stored to fall back on.
        DataBaseAdapter.removeFiles(activity);
        // Stopping the server makes the speakers fetch fail; the test only requires the refresh
        // indicator to end anyway.
        standIns.after();
        try {
            drag(speakers, 1, 1 + speakers.getHeight() / 2f);
            assertTrue(activity.getPullToRefreshAttacher().isRefreshing());
            waitFor("the refresh to end", () -> !activity.getPullToRefreshAttacher().isRefreshing());
        } finally {
            // Restarting in finally keeps the server up for the class's later tests even when an
            // assertion above fails.
            standIns.before();
        }
    }

    @Test
    public void aServedLogoArrivesReducedToTheRequestedSize() {
        ListView sponsors = openList("Sponsors", 3);
        ImageView logo = (ImageView) sponsors.getChildAt(0).findViewById(R.id.img_sponsor_logo);
        // Only a BitmapDrawable carries the decoded bitmap measured below.
        waitFor("the logo", () -> logo.getDrawable() instanceof BitmapDrawable);

        // The stand-in serves 400x300; the fetcher asks for 100dp, 100 px at the default density.
        Bitmap bitmap = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        // The target size is checked first so a changed dimension resource fails here rather than
        // in the size checks.
        assertEquals(100, sponsors.getResources().getDimensionPixelSize(R.dimen.default_img_cache_dimension));
        assertEquals(100, bitmap.getWidth());
        // Scaling 400x300 to a width of 100 keeps the 4:3 ratio: 300 * 100 / 400 = 75.
        assertEquals(75, bitmap.getHeight());
    }

    @Test
    public void aRefusedLogoLeavesTheViewAsItWas() {
        ListView sponsors = openList("Sponsors", 3);
        ImageView missing = (ImageView) sponsors.getChildAt(2).findViewById(R.id.img_sponsor_logo);
        ImageView served = (ImageView) sponsors.getChildAt(1).findViewById(R.id.img_sponsor_logo);
        // Waiting for the served logo and for idle background work gives the refused load time to
        // finish; idling the main looper then runs anything it posted, so a still-empty view
        // proves nothing was set.
        waitFor("every image load to finish", () -> served.getDrawable() != null && backgroundIdle());
        shadowOf(Looper.getMainLooper()).idle();

        // The sponsor without a logo asks for the bare host, which the stand-in refuses.
        assertNull(missing.getDrawable());
    }

    /**
     * Opens the first event's module and waits until its list holds that many rows.
     */
    private static ListView openList(String module, int rows) {
        // Each call opens event 0 afresh, so tests do not share an activity.
        EventActivity event = openEvent(0);
        openModule(event, module);
        ListView list = (ListView) event.findViewById(android.R.id.list);
        // Both counts are needed: getCount is the adapter's size, getChildCount the rows laid out,
        // and callers read rows through getChildAt.
        waitFor(module + " rows", () -> list.getCount() == rows && list.getChildCount() == rows);
        return list;
    }
}
