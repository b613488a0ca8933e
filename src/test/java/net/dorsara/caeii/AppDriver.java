package net.dorsara.caeii;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import net.dorsara.caeii.activities.DashboardActivity;
import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.activities.LoginActivity;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does, letting its background work finish as a device would.
 */
public final class AppDriver {

    public static final String EMAIL = "ana@example.com";
    public static final String PASSWORD = "secret";

    private AppDriver() {
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for the activity to start another one, and returns that intent.
     */
    public static Intent nextStarted(Activity activity) {
        waitFor("an activity to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Types the credentials on the sign-in screen and presses its button.
     */
    public static LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_pass)).setText(password);
        find(login.getWindow().getDecorView(), Button.class, "Sign in").performClick();
        return login;
    }

    /**
     * Signs in with the sample account, picks the event at the position on the dashboard and
     * returns the event screen that opens.
     */
    public static EventActivity openEvent(int position) {
        Intent dashboard = nextStarted(signIn(EMAIL, PASSWORD));
        DashboardActivity events = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
        clickRow(events.getListView(), position);
        Intent event = nextStarted(events);
        return Robolectric.buildActivity(EventActivity.class, event).setup().get();
    }

    /**
     * Picks the drawer row that shows the label.
     */
    public static void openModule(EventActivity activity, String label) {
        ListView drawer = (ListView) activity.findViewById(R.id.modules_navigation_drawer);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            TextView text = (TextView) drawer.getChildAt(i).findViewById(R.id.navigation_item_text);
            if (text.getText().toString().equals(label)) {
                clickRow(drawer, drawer.getFirstVisiblePosition() + i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No drawer row " + label);
    }

    /**
     * Taps the list's row at the adapter position, as a finger on the screen would.
     */
    public static void clickRow(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is not on screen", row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * Finds the shown view of the type whose text is the given one, or any of the type if text
     * is null.
     */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && root.isShown() && (text == null
                || (root instanceof TextView && ((TextView) root).getText().toString().equals(text)))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
