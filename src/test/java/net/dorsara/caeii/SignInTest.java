package net.dorsara.caeii;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import net.dorsara.caeii.activities.DashboardActivity;
import net.dorsara.caeii.activities.LoginActivity;
import net.dorsara.caeii.application.AttenderConfig;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static net.dorsara.caeii.AppDriver.nextStarted;
import static net.dorsara.caeii.AppDriver.signIn;
import static net.dorsara.caeii.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Signing in lists the account's events; a wrong password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * One server serves every test in the class; the class rule starts it before the first test
     * and stops it after the last.
     */
    @ClassRule
    public static StandIns standIns = new StandIns();

    @Test
    public void signingInListsTheAccountsEvents() {
        LoginActivity login = signIn(AppDriver.EMAIL, AppDriver.PASSWORD);
        Intent next = nextStarted(login);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());

        // Starting an activity under Robolectric only records the intent, so the dashboard is
        // built from it by hand.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        ListView events = dashboard.getListView();
        assertEquals(2, events.getCount());
        // Rows are read through getChildAt, so they must already be laid out when the activity is
        // set up.
        assertEquals("DemoConf 2027", ((TextView) events.getChildAt(0)).getText().toString());
        assertEquals("MiniMeet 2027", ((TextView) events.getChildAt(1)).getText().toString());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginActivity login = signIn(AppDriver.EMAIL, "wrong");
        // The refusal arrives asynchronously, so the checks wait for a toast instead of reading it
        // at once.
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Authentication Failed.", ShadowToast.getTextOfLatestToast());
        // Neither a started activity nor finishing: the user stays on the login screen to try
        // again.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(0, ((AttenderConfig) RuntimeEnvironment.getApplication()).enumerate().size());
    }
}
