package net.dorsara.caeii;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;

import net.dorsara.caeii.activities.DashboardActivity;
import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.application.AttenderConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static net.dorsara.caeii.AppDriver.clickRow;
import static net.dorsara.caeii.AppDriver.nextStarted;
import static net.dorsara.caeii.AppDriver.openModule;
import static net.dorsara.caeii.AppDriver.signIn;
import static net.dorsara.caeii.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Module files are stored once in the Files table and served from there when the event
 * service can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    /** Started for each test, so that a test can take the service away. */
    @Rule
    public StandIns standIns = new StandIns();

    @Test
    public void theFirstStoredCopiesOpenTheEventWhenTheServiceIsUnreachable() {
        DashboardActivity dashboard = dashboard();
        // The first event's modules file gives 8 drawer rows and is stored at this point.
        assertEquals(8, drawerRows(open(dashboard, 0)));
        // MiniMeet's modules file (4 rows) is fetched under the same name; the first copy stays.
        assertEquals(4, drawerRows(open(dashboard, 1)));

        standIns.after();
        EventActivity offline = open(dashboard, 0);

        // The count is still 8 rather than 4, so the copy read offline is the one stored first.
        assertEquals(8, drawerRows(offline));
    }

    @Test
    public void aModuleNeverStoredReportsFailureWhenTheServiceIsUnreachable() {
        // The event is opened while the service runs, but its About module is never opened, so no
        // copy of that module is stored.
        EventActivity event = open(dashboard(), 0);
        standIns.after();

        openModule(event, "About");
        waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Failed loading about section", ShadowToast.getTextOfLatestToast());
        // On failure, the About view stays empty and the map gets no marker.
        assertEquals("", ((TextView) event.findViewById(R.id.txt_about_description)).getText().toString());
        assertTrue(((MapView) event.findViewById(R.id.map_event_location)).getMap().getMarkers().isEmpty());
    }

    @Test
    public void aScheduleWhoseTracksCannotLoadClosesItsLoadingDialog() {
        // The Intent is built while the service still runs; the activity is only set up after the
        // service is gone.
        Intent event = AppDriver.eventIntent(0);
        standIns.after();

        Robolectric.buildActivity(EventActivity.class, event).setup();
        // The latest dialog is the schedule's loading dialog. waitFor fails the test if it never
        // stops showing.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitFor("the loading dialog to close", () -> !loading.isShowing());
    }

    private static DashboardActivity dashboard() {
        return Robolectric.buildActivity(DashboardActivity.class,
                nextStarted(signIn(AppDriver.EMAIL, AppDriver.PASSWORD))).setup().get();
    }

    /**
     * Taps the dashboard's event and returns the event screen once its schedule has loaded.
     */
    private static EventActivity open(DashboardActivity dashboard, int position) {
        clickRow(dashboard.getListView(), position);
        EventActivity event = Robolectric.buildActivity(EventActivity.class, nextStarted(dashboard)).setup().get();
        // A non-null session list in the application is taken as the sign that the schedule has
        // loaded.
        waitFor("the schedule", () -> ((AttenderConfig) event.getApplication()).get_sessionsList() != null);
        return event;
    }

    private static int drawerRows(EventActivity event) {
        // ListView.getCount counts adapter rows, not only the rows laid out on screen.
        return ((ListView) event.findViewById(R.id.modules_navigation_drawer)).getCount();
    }
}
