/*
 * Robolectric tests for the schedule: one pager page per day, pull-to-refresh, the track filter,
 * session details with the favourite toggle, and favourites. Further tests call the fragments'
 * grouping and filter methods and DateUtils directly. Every test runs with UTC as the default
 * zone, because day keys and page titles are computed in the default zone. The page helper orders
 * pager children by their left edge to find a page by position, and openSchedule waits until both
 * days are shown before a test goes on.
 */
package net.dorsara.caeii;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Function;

import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.activities.SessionDetailsActivity;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.fragments.FavouritesFragment;
import net.dorsara.caeii.fragments.ScheduleFragment;
import net.dorsara.caeii.models.Favourite;
import net.dorsara.caeii.models.Session;
import net.dorsara.caeii.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import static net.dorsara.caeii.AppDriver.clickRow;
import static net.dorsara.caeii.AppDriver.drag;
import static net.dorsara.caeii.AppDriver.eventIntent;
import static net.dorsara.caeii.AppDriver.find;
import static net.dorsara.caeii.AppDriver.holdBackground;
import static net.dorsara.caeii.AppDriver.nextStarted;
import static net.dorsara.caeii.AppDriver.openEvent;
import static net.dorsara.caeii.AppDriver.openModule;
import static net.dorsara.caeii.AppDriver.runBackground;
import static net.dorsara.caeii.AppDriver.text;
import static net.dorsara.caeii.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The schedule by day, its pull-to-refresh, the track filter, session details with the
 * favourite toggle, and favourites; then the grouping, filter and day-key rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    @ClassRule
    public static StandIns standIns = new StandIns();

    /**
     * The default zone is captured when the test instance is created, so restoreZone can put it
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void utc() { TimeZone.setDefault(TimeZone.getTimeZone("UTC")); }

    /**
     * Restoring the zone keeps other tests from seeing UTC, or the zone that
     * dayKeysAndTitlesAgreeInTheDefaultTimeZone sets.
     */
    @After
    public void restoreZone() { TimeZone.setDefault(zone); }

    @Test
    public void theScheduleShowsOnePagePerDayTitledWithItsName() {
        EventActivity event = openSchedule();
        ViewPager pager = (ViewPager) event.findViewById(R.id.pager);
        assertEquals("Friday", pager.getAdapter().getPageTitle(0));
        assertEquals("Saturday", pager.getAdapter().getPageTitle(1));
        assertEquals(Arrays.asList("Opening Keynote", "Offline-First Web Apps", "Scaling in the Cloud"), names(page(pager, 0)));
        assertEquals(Arrays.asList("Coffee and Networking", "Closing Panel"), names(page(pager, 1)));

        // The second row on the first day is the session from 10:30 to 11:30, and its track strip
        // uses the track's colour resource.
        View row = page(pager, 0).getChildAt(1);
        assertEquals("10:30 - 11:30", text(row, R.id.fragment_schedule_list_item_event_hour));
        assertEquals(event.getResources().getColor(R.color.track_green),
                ((ColorDrawable) row.findViewById(R.id.fragment_schedule_list_item_event_track).getBackground()).getColor());
        // Speakers load separately from sessions; this waits until all three are in the
        // application state.
        waitFor("the speakers", () -> app().getSpeakersList().size() == 3);
    }

    @Test
    public void aPullOnTheScheduleListReloadsTheSessions() {
        EventActivity event = openSchedule();
        ArrayList<Session> before = app().get_sessionsList();
        ListView list = page((ViewPager) event.findViewById(R.id.pager), 0);
        // Dragging down by half the list's height from near its top triggers the pull-to-refresh.
        drag(list, 10, 10 + list.getHeight() / 2f);
        assertTrue(event.getPullToRefreshAttacher().isRefreshing());

        waitFor("the refresh", () -> !event.getPullToRefreshAttacher().isRefreshing());
        // assertNotSame shows that the refresh stored a new list rather than refilling the old
        // one.
        assertNotSame(before, app().get_sessionsList());
        assertEquals(5, app().get_sessionsList().size());
    }

    @Test
    public void sessionsLoadedAgainAfterAResumeDuringLoadingFillTheShownPager() {
        Intent intent = eventIntent(0);
        // With the executor held, the activity's first load only queues its work.
        PausedExecutorService background = holdBackground();
        ActivityController<EventActivity> event = Robolectric.buildActivity(EventActivity.class, intent).setup();
        // The tracks arrive and the sessions are asked for; then the user leaves and comes back.
        background.runAll();
        // Idling the main looper delivers the tracks result, which asks for the sessions.
        shadowOf(Looper.getMainLooper()).idle();
        // A pause and resume while the sessions are still pending makes the activity ask for them
        // again.
        event.pause().resume();
        runBackground(background);

        // Two pages show that the sessions loaded after the resume filled the pager now on screen.
        assertEquals(2, ((ViewPager) event.get().findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void theTrackFilterHidesSessionsWhoseFirstTrackIsUnchecked() {
        EventActivity event = openSchedule();
        shadowOf(event).clickMenuItem(R.id.action_filter);
        waitFor("the tracks", () -> find(event.getWindow().getDecorView(), TextView.class, "Web") != null);
        // The parent of the matching label is its row, which holds the checkbox.
        View web = (View) find(event.getWindow().getDecorView(), TextView.class, "Web").getParent();
        ((CheckBox) web.findViewById(R.id.fragment_filter_tracks_list_item_checkbox)).performClick();
        // The filter is applied only on done; until then, the unchecked box changes nothing.
        shadowOf(event).clickMenuItem(R.id.action_done);

        ViewPager pager = (ViewPager) event.findViewById(R.id.pager);
        // Waits until the second day shows a single row, the sign that the filtered schedule is in
        // place.
        waitFor("the filtered schedule", () -> page(pager, 1) != null && page(pager, 1).getChildCount() == 1);
        assertEquals(Arrays.asList("Opening Keynote", "Scaling in the Cloud"), names(page(pager, 0)));
        assertEquals(Arrays.asList("Closing Panel"), names(page(pager, 1)));
        // The stored filters hold the ids of unchecked tracks; the Web track is id 2.
        assertEquals(Arrays.asList(2), app().get_filters());
    }

    @Test
    public void aSessionMadeFavouriteAppearsInFavouritesUntilToggledOff() {
        EventActivity event = openSchedule();
        waitFor("the speakers", () -> app().getSpeakersList().size() == 3);
        // Row 0 on the first day opens that session's details.
        clickRow(page((ViewPager) event.findViewById(R.id.pager), 0), 0);
        Intent intent = nextStarted(event);
        // The details activity is built from the Intent the event screen started.
        SessionDetailsActivity details = Robolectric.buildActivity(SessionDetailsActivity.class, intent).setup().get();
        View root = details.getWindow().getDecorView();
        assertEquals("Opening Keynote", text(root, R.id.txt_session_name));
        assertEquals("09:00 - 10:00", text(root, R.id.txt_session_hours));
        assertEquals("Welcome and the state of mobile.", text(root, R.id.txt_session_description));
        assertEquals("Mobile", text(root, R.id.txt_session_track));
        waitFor("the speaker", () -> find(root, TextView.class, "Ana Lima") != null);

        // The first toggle makes the session a favourite, so the menu then offers removal.
        shadowOf(details).clickMenuItem(R.id.action_favourite);
        assertEquals("Remove from favourites", favouriteAction(details));
        // The event activity is still alive, so switching to Favourites reads the favourite just
        // added.
        openModule(event, "Favourites");
        ViewPager favourites = (ViewPager) event.findViewById(R.id.pager);
        waitFor("the favourite", () -> page(favourites, 0) != null && page(favourites, 0).getChildCount() == 1);
        assertEquals("Friday", favourites.getAdapter().getPageTitle(0));
        assertEquals(Arrays.asList("Opening Keynote"), names(page(favourites, 0)));

        // A second toggle removes the favourite, and the title flips back.
        shadowOf(details).clickMenuItem(R.id.action_favourite);
        assertEquals("Add to favourites", favouriteAction(details));
    }

    @Test
    public void favouritesShowTheirEmptyTextWhenThereAreNone() {
        EventActivity event = openSchedule();
        openModule(event, "Favourites");
        TextView empty = (TextView) event.findViewById(R.id.session_empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("You have no favourite sessions yet.", empty.getText().toString());
    }

    @Test
    public void aPersistedFavouriteIsReadBackFromTheFavouritesTable() {
        Favourite favourite = new Favourite(RuntimeEnvironment.getApplication());
        favourite.set_id(102);
        favourite.set_name("Offline");
        favourite.set_start(new Date(1000));
        favourite.set_end(new Date(2000));
        favourite.set_speakers(Arrays.asList(2, 5));
        favourite.set_tracks(new ArrayList<Integer>());
        favourite.set_date("2027-03-12");
        // persistFavourite is called on an instance and given the favourite to store; here both
        // are the same object.
        favourite.persistFavourite(favourite);

        List<Favourite> all = new Favourite(RuntimeEnvironment.getApplication()).getAll();
        assertEquals(1, all.size());
        Favourite back = all.get(0);
        // The empty track list comes back as an empty list, not null.
        assertEquals(Arrays.<Object>asList(102, "Offline", new Date(1000), new Date(2000), Arrays.asList(2),
                        Collections.emptyList(), "2027-03-12"),
                Arrays.<Object>asList(back.get_id(), back.get_name(), back.get_start(), back.get_end(),
                        back.get_speakers(), back.get_tracks(), back.get_date()));
    }

    @Test
    public void sessionsAreGroupedIntoConsecutiveRunsOfOneDay() {
        // Session b, one minute before midnight, and c at midnight sit on either side of a day
        // boundary in UTC.
        Session a = session(101, "2027-03-12T09:00:00Z"), b = session(102, "2027-03-12T23:59:00Z"),
                c = session(103, "2027-03-13T00:00:00Z");
        // Both fragments group sessions, and the same cases must hold for each.
        List<Function<List<Session>, LinkedHashMap<String, List<Session>>>> groupings =
                Arrays.asList(new ScheduleFragment()::getSessionsByDate, new FavouritesFragment()::getSessionsByDate);
        for (Function<List<Session>, LinkedHashMap<String, List<Session>>> grouping : groupings) {
            LinkedHashMap<String, List<Session>> days = grouping.apply(Arrays.asList(a, b, c));
            // Keys take the day-month-year form and follow the order in which days first appear.
            assertEquals(Arrays.asList("12-03-2027", "13-03-2027"), new ArrayList<>(days.keySet()));
            assertEquals(Arrays.asList(a, b), days.get("12-03-2027"));
            assertEquals(Arrays.asList(c), days.get("13-03-2027"));
            // A day that comes back later keeps its place and holds only its last run.
            days = grouping.apply(Arrays.asList(a, c, b));
            assertEquals(Arrays.asList("12-03-2027", "13-03-2027"), new ArrayList<>(days.keySet()));
            // The later run of the first day replaced its earlier run, so only b remains under
            // that key.
            assertEquals(Arrays.asList(b), days.get("12-03-2027"));
            assertTrue(grouping.apply(Collections.<Session>emptyList()).isEmpty());
            // Both an empty list and null give an empty map rather than throwing.
            assertTrue(grouping.apply(null).isEmpty());
        }
    }

    @Test
    public void theFilterChecksOnlyTheFirstTrackAndKeepsSessionsWithoutTracks() {
        // first begins with track 2; second contains 2 but begins with 5.
        Session first = session(1, "2027-03-12T09:00:00Z", 2, 5), second = session(2, "2027-03-12T10:00:00Z", 5, 2),
                none = session(3, "2027-03-12T11:00:00Z"), unset = session(4, "2027-03-12T12:00:00Z");
        // A session whose track list is null must survive filtering like one with no tracks.
        unset.set_tracks(null);
        LinkedHashMap<String, List<Session>> shown = new ScheduleFragment().filterSessionsByTrack(
                new ArrayList<>(Arrays.asList(2)), Arrays.asList(first, second, none, unset));
        // Only first is hidden, because only its first track (2) is filtered; second, none and
        // unset are kept.
        assertEquals(Arrays.asList(second, none, unset), shown.get("12-03-2027"));
    }

    @Test
    public void dayKeysAndTitlesAgreeInTheDefaultTimeZone() {
        // 14:00 UTC on Friday is already Saturday at UTC+14: the key and its title both say so.
        Date lateFriday = DateUtils.getDateFromUTCString("2027-03-12T14:00:00Z");
        // The zone is changed only after parsing. This shows that parsing the Z-suffixed string
        // does not depend on the default zone, while formatting the day does.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        assertEquals("13-03-2027", DateUtils.getDayMonthYear(lateFriday));
        assertEquals("Saturday", DateUtils.getDayNameFromDateString(DateUtils.getDayMonthYear(lateFriday)));
        // A string in another layout is rejected with null rather than an exception.
        assertNull(DateUtils.getDateFromUTCString("2027-03-12 14:00"));
        // Text that is not a day key gives null instead of a day name.
        assertNull(DateUtils.getDayNameFromDateString("Friday"));
    }

    /**
     * The Robolectric application is the app's AttenderConfig, which holds the sessions, speakers
     * and filters.
     */
    private static AttenderConfig app() {
        return (AttenderConfig) RuntimeEnvironment.getApplication();
    }

    /** Opens the first event, whose default module is the schedule, and waits for its days. */
    private static EventActivity openSchedule() {
        EventActivity event = openEvent(0);
        ViewPager pager = (ViewPager) event.findViewById(R.id.pager);
        // Two pages and a populated second page mean both days have been loaded and laid out.
        waitFor("the schedule", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2
                && page(pager, 1) != null && page(pager, 1).getChildCount() > 0);
        return event;
    }

    /** The list shown on the pager's page at the position (pages lie side by side). */
    private static ListView page(ViewPager pager, int position) {
        List<ListView> lists = new ArrayList<>();
        // The pager's children include pages off screen, in no guaranteed order, so they are
        // sorted by their left edge.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ListView) {
                lists.add((ListView) pager.getChildAt(i));
            }
        }
        lists.sort(Comparator.comparingInt(View::getLeft));
        // Returns null when the page has not been created yet, which lets callers keep polling.
        return position < lists.size() ? lists.get(position) : null;
    }

    /** The title the favourite toggle shows, as the menu is prepared when the bar is drawn. */
    private static String favouriteAction(SessionDetailsActivity details) {
        // Creating and then preparing a fresh menu reproduces the title the action bar would show
        // now.
        Menu menu = new RoboMenu(details);
        details.onCreateOptionsMenu(menu);
        details.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.action_favourite).getTitle().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so the result lists the rows visible on the page.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.fragment_schedule_list_item_event_name));
        }
        return names;
    }

    /**
     * Builds a session with only an id, a parsed UTC start and the given track ids; with no track
     * arguments, the list is empty.
     */
    private static Session session(int id, String start, Integer... tracks) {
        Session session = new Session();
        session.set_id(id);
        session.set_start(DateUtils.getDateFromUTCString(start));
        session.set_tracks(new ArrayList<>(Arrays.asList(tracks)));
        return session;
    }
}
