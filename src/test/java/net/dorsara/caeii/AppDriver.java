/*
 * Helpers that let Robolectric tests walk through the app's screens: sign in, pick an event on the
 * dashboard, open its screen and choose drawer modules, idling the main looper and waiting for
 * real background threads at each step. openEvent calls eventIntent, which calls signIn and
 * nextStarted twice, and waitFor underlies all the waiting. holdBackground and runBackground swap
 * AsyncTask's executor for a paused one so a test decides when tasks run.
 */
package net.dorsara.caeii;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import net.dorsara.caeii.activities.DashboardActivity;
import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.activities.LoginActivity;
import net.dorsara.caeii.application.AttenderConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
     * Runs the main looper until the condition holds, for at most twenty seconds.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A wall-clock deadline, since background threads run in real time and the wait must be
        // measured the same way.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling first delivers results posted from background threads before the condition is
            // checked.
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
        // peek leaves the intent in place so the get below can return it and remove it.
        waitFor("an activity to start", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Types the credentials on the sign-in screen and presses its button.
     */
    public static LoginActivity signIn(String email, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_pass)).setText(password);
        // The button is found by its label and only if shown, so a hidden or relabelled button
        // leaves find with null and the click fails.
        find(login.getWindow().getDecorView(), Button.class, "Sign in").performClick();
        return login;
    }

    /**
     * Returns the screen of the event at the position (see eventIntent), once its schedule has
     * loaded: its loading dialog makes the user wait for that.
     */
    public static EventActivity openEvent(int position) {
        EventActivity activity = Robolectric.buildActivity(EventActivity.class, eventIntent(position)).setup().get();
        AttenderConfig app = (AttenderConfig) activity.getApplication();
        // All three must hold, sessions loaded, speakers not empty and no task running or queued,
        // so later checks do not race the loading.
        waitFor("the schedule", () -> app.get_sessionsList() != null && !app.isSpeakersEmpty() && backgroundIdle());
        return activity;
    }

    /**
     * Signs in with the sample account, picks the event at the position on the dashboard and
     * returns the intent that opens its screen.
     */
    public static Intent eventIntent(int position) {
        // Sign-in starts the dashboard; its intent is replayed into a freshly built
        // DashboardActivity rather than followed automatically.
        Intent dashboard = nextStarted(signIn(EMAIL, PASSWORD));
        DashboardActivity events = Robolectric.buildActivity(DashboardActivity.class, dashboard).setup().get();
        clickRow(events.getListView(), position);
        return nextStarted(events);
    }

    /**
     * Whether the background work started so far (tasks, image loads) has finished.
     */
    public static boolean backgroundIdle() {
        // Reads AsyncTask's shared pool directly; tasks run on another executor, such as one set
        // by holdBackground, are not counted.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    /**
     * From here on the app's background tasks wait until runBackground lets them run.
     */
    public static PausedExecutorService holdBackground() {
        PausedExecutorService background = new PausedExecutorService();
        // Stays in force for the rest of the test, since nothing here restores the previous
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        return background;
    }

    /**
     * Runs the held tasks, and those their results start, delivering each result.
     */
    public static void runBackground(PausedExecutorService background) {
        // Idling before each runAll delivers finished results, and a delivered result may queue
        // new tasks, so the loop ends only on a pass that ran none. Example: lookup A runs, its
        // result queues B, the next pass runs B, and the third pass runs nothing.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    /**
     * Picks the drawer row that shows the label, scrolling the drawer to it first.
     */
    public static void openModule(EventActivity activity, String label) {
        ListView drawer = (ListView) activity.findViewById(R.id.modules_navigation_drawer);
        // The row matches only when its item equals the label, such as the same string.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getItemAtPosition(i).equals(label)) {
                // setSelection scrolls the row into view, since clickRow needs it to be a laid-out
                // child.
                drawer.setSelection(i);
                clickRow(drawer, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No drawer row " + label);
    }

    /**
     * A finger moving vertically over the view, from one y to another.
     */
    public static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves, 20 ms apart, each a tenth of the way: from y 0 to 500 they land at 50,
            // 100 and so on up to 500.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    x, fromY + (toY - fromY) * step / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * Taps the list's row at the adapter position, as a finger on the screen would.
     */
    public static void clickRow(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // Children are counted from the first visible row: with position 5 and first visible row
        // 3, the row is child 2.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " is not on screen", row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /**
     * The text of the TextView with the id under the root.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Finds the shown view of the type whose text is the given one, or any of the type if text
     * is null.
     */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // A depth-first search that checks the view itself before its children, so the first match
        // in layout order wins; with text given, only TextViews and subclasses such as Button can
        // match.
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
