package net.dorsara.caeii;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.activities.TwitterAuthenticationActivity;
import net.dorsara.caeii.common.AttenderSharedPreferences;
import net.dorsara.caeii.fragments.TwitterTimelineFragment;
import net.dorsara.caeii.models.Tweet;
import net.dorsara.caeii.utils.TwitterUtils;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

import static net.dorsara.caeii.AppDriver.clickRow;
import static net.dorsara.caeii.AppDriver.drag;
import static net.dorsara.caeii.AppDriver.nextStarted;
import static net.dorsara.caeii.AppDriver.openEvent;
import static net.dorsara.caeii.AppDriver.openModule;
import static net.dorsara.caeii.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Twitter sign-in, the event's hashtag timeline and tweeting, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    /**
     * The server lives for the whole class; the connect test stops and restarts it through this
     * field.
     */
    @ClassRule
    public static StandIns standIns = new StandIns();

    /** The stand-in's access token for @dee_attends (its secret is not checked). */
    private static final String KEY = "7004-994730fddf9089ef24ce7824";
    /**
     * Stored together with KEY as the signed-in account's token.
     */
    private static final String SECRET = "9b0289ed8e3c4443c899a93d778836ce";

    /** The stand-in's #DemoConf tweets, newest first (9003 by @benok has no hashtag). */
    private static final String[] SEED = {"democonf: Doors open at 8:30. Welcome to #DemoConf!",
            "dee_attends: Can't wait for #democonf this week",
            "ana: Preparing my keynote for #DemoConf, see you in Portside.",
            "democonf: Tickets for #DemoConf are on sale now!"};
    /** The oldest #DemoConf tweet, which only the second page of ten brings. */
    private static final String OLDEST = "democonf: Save the date: #DemoConf 2027 is coming to Portside.";

    @Test
    public void connectingToTwitterSavesTheAccessTokenAndLoadsTheTimeline() throws Exception {
        EventActivity event = openTwitter();
        // Opened without a token, the module shows the connect button instead of a timeline.
        assertTrue(event.findViewById(R.id.btn_connect_twitter).isShown());

        // With Twitter unreachable connecting fails and offers retry / cancel; a retry once it is
        // back opens the authentication page.
        standIns.after();
        // With the server stopped, the click's connection attempt fails and the next line waits
        // for the failure dialog.
        event.findViewById(R.id.btn_connect_twitter).performClick();
        AlertDialog unreachable = dialog(event, TwitterTimelineFragment.TwitterAuthenticationFailedDialogFragment.TAG);
        // Restarted before retrying so the retry reaches the server and records an intent to the
        // authentication page.
        standIns.before();
        unreachable.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Backing out of the authentication page offers retry / cancel; cancel shows the button again.
        backOut(event, nextStarted(event)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel's effect is posted, so the main looper is idled before the button is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(event.findViewById(R.id.btn_connect_twitter).isShown());

        // Connecting again and retrying after a second back-out: the page redirects to the callback
        // with the verifier.
        event.findViewById(R.id.btn_connect_twitter).performClick();
        backOut(event, nextStarted(event)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The intent recorded by the second retry; this time the page is built and completed
        // instead of backed out of.
        Intent auth = nextStarted(event);
        TwitterAuthenticationActivity page = Robolectric.buildActivity(TwitterAuthenticationActivity.class, auth).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview_twitter_auth);
        // Fetching the page URL directly yields the callback the browser would be sent to,
        // carrying oauth_verifier.
        String callback = redirectOf(auth.getStringExtra("URL"));
        // The page's WebViewClient must take over the callback (true) and end the page with
        // RESULT_OK and the verifier from its query.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(Uri.parse(callback).getQueryParameter("oauth_verifier"), result.getStringExtra("oauth_verifier"));

        // Handing that result to the event activity lets the module exchange the verifier for the
        // access token and load the timeline, which the checks below then see.
        shadowOf(event).receiveResult(auth, Activity.RESULT_OK, result);
        assertSeed(timeline(event));
        assertEquals(KEY, AttenderSharedPreferences.getTwitterOAuthAccessTokenKey(event));
        assertTrue(TwitterUtils.loggedIn(event));
    }

    @Test
    public void theTimelineShowsTheHashtagsTweetsAndOpensTheAuthorsProfile() {
        EventActivity event = openTwitter(KEY, SECRET);
        List<String> rows = timeline(event);
        // The action bar title is the event's hashtag, the same one the timeline searches for.
        assertEquals("#DemoConf", event.getActionBar().getTitle().toString());
        assertSeed(rows);

        // Rows from other tests may come first, so the newest seed tweet is located by content.
        clickRow(list(event), rows.indexOf(SEED[0]));
        Intent profile = shadowOf(event).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        // The profile link is built from the author's screen name.
        assertEquals("http://www.twitter.com/democonf", profile.getDataString());
    }

    @Test
    public void reachingTheBottomAddsOnlyOlderTweetsAndAPullBringsNewOnes() throws Exception {
        EventActivity event = openTwitter(KEY, SECRET);
        List<String> firstPage = timeline(event);
        // The first load holds ten tweets, so the older ones must come from the next page.
        assertEquals(10, firstPage.size());

        ListView list = list(event);
        // An upward drag from three quarters to an eighth of the list's height, e.g. 600 to 100
        // for an 800 px list, scrolls to the bottom and starts loading the next page.
        drag(list, list.getHeight() * 3 / 4, list.getHeight() / 8);
        waitFor("the next page", () -> "Loading more tweets".equals(ShadowToast.getTextOfLatestToast()));
        // The toast only marks the start; settle waits until the page's task has finished and its
        // rows have arrived.
        settle();
        List<String> rows = tweets(event);
        assertEquals(firstPage, rows.subList(0, 10));
        assertEquals(OLDEST, rows.get(rows.size() - 1));
        // The first ten rows are unchanged, the oldest tweet ends the list and no row repeats, so
        // the second page added only older tweets.
        assertEquals(rows.size(), new HashSet<String>(rows).size());

        // Someone tweets; back at the top, a pull brings back the newest page, with that tweet first.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Posts outside the app with twitter4j under the stored token, so the app can only learn
        // of it through the refresh; it therefore appears as dee_attends.
        new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey("k").setOAuthConsumerSecret("s")
                .setOAuthAccessToken(KEY).setOAuthAccessTokenSecret(SECRET).build()).getInstance()
                .updateStatus("Keynote room is full #DemoConf");
        drag(list, list.getHeight() / 8, list.getHeight() * 3 / 4);
        // Pulling down from an eighth to three quarters of the height starts the refresh.
        waitFor("the refresh", () -> tweets(event).indexOf("dee_attends: Keynote room is full #DemoConf") == 0);
        // The refresh replaces the list with the newest page of ten, so the second page's rows are
        // gone.
        assertEquals(10, tweets(event).size());
        assertFalse(event.getPullToRefreshAttacher().isRefreshing());
    }

    @Test
    public void aTweetFromTheDialogShowsInTheRefreshedTimeline() {
        EventActivity event = openTwitter(KEY, SECRET);
        // The first load must finish before composing, so the refresh after posting is the one
        // observed.
        timeline(event);

        shadowOf(event).clickMenuItem(R.id.create_tweet);
        AlertDialog compose = dialog(event, TwitterTimelineFragment.CreateTweetDialogFragment.TAG);
        EditText text = (EditText) compose.findViewById(R.id.editText_new_tweet);
        // The compose field starts with the event's hashtag; appended text follows it.
        assertEquals("#DemoConf", text.getText().toString());
        text.append(" see you at the keynote");
        compose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After posting, the timeline is refreshed with the new tweet first, under the stored
        // account's name.
        waitFor("the tweet", () -> tweets(event).indexOf("dee_attends: #DemoConf see you at the keynote") == 0);
    }

    @Test
    public void afterLogoutTweetingAsksForAuthentication() {
        EventActivity event = openTwitter(KEY, SECRET);
        timeline(event);
        // Logging out clears the stored token, as the next checks confirm.
        event.getTwitterUtils().logout();
        assertFalse(TwitterUtils.loggedIn(event));
        assertNull(AttenderSharedPreferences.getTwitterOAuthAccessTokenKey(event));

        shadowOf(event).clickMenuItem(R.id.create_tweet);
        // The prompt is shown through posted work, so the main looper is idled before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Authentication required", shadowOf(alert).getTitle().toString());
    }

    @Test
    public void anAuthFailedDialogTheSystemRecreatedOnlyCloses() {
        // No token is stored, so the connect button is showing behind the dialog.
        EventActivity event = openTwitter();
        // The system recreates a dialog through its no-argument constructor.
        String tag = TwitterTimelineFragment.TwitterAuthenticationFailedDialogFragment.TAG;
        // A dialog made with the no-argument constructor, as the system makes one, must on retry
        // only close and leave the connect button shown.
        new TwitterTimelineFragment.TwitterAuthenticationFailedDialogFragment().show(event.getFragmentManager(), tag);
        AlertDialog recreated = dialog(event, tag);
        recreated.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(recreated.isShowing());
        assertTrue(event.findViewById(R.id.btn_connect_twitter).isShown());
    }

    /** Opens the first event's Twitter module, with the access token stored if one is given. */
    private static EventActivity openTwitter(String... token) {
        EventActivity event = openEvent(0);
        // Zero arguments leave the user signed out; otherwise token[0] is the key and token[1] the
        // secret, so a single argument throws ArrayIndexOutOfBoundsException.
        if (token.length > 0) {
            AttenderSharedPreferences.setTwitterOAuthAccessTokenKey(event, token[0]);
            AttenderSharedPreferences.setTwitterOAuthAccessTokenSecret(event, token[1]);
            AttenderSharedPreferences.setTwitterLoggedIn(event, true);
        }
        // The token is stored before the module opens, so the module finds the user signed in when
        // it starts.
        openModule(event, "Twitter");
        return event;
    }

    private static ListView list(EventActivity event) {
        // The timeline fragment lives in the support fragment manager under this tag, while the
        // dialogs are in the framework manager that dialog() searches.
        return ((TwitterTimelineFragment) event.getSupportFragmentManager().findFragmentByTag("TwitterTimeline")).getListView();
    }
    /** The timeline rows as "author: message". */
    private static List<String> tweets(EventActivity event) {
        List<String> rows = new ArrayList<String>();
        ListView list = list(event);
        for (int i = 0; i < list.getCount(); i++) {
            // Adapter items are Tweet models, so the rows are read from data rather than from
            // views, including rows not laid out.
            Tweet tweet = (Tweet) list.getItemAtPosition(i);
            rows.add(tweet.getAvatarName() + ": " + tweet.getMessage());
        }
        return rows;
    }

    /** Waits for the timeline's first page and returns its rows. */
    private static List<String> timeline(EventActivity event) {
        // The first load counts as done once there are at least as many rows as the seed;
        // assertSeed then checks their content.
        waitFor("the timeline", () -> tweets(event).size() >= SEED.length);
        return tweets(event);
    }

    /** The stand-in's newest #DemoConf tweets, in order (tweets posted by other tests come first). */
    private static void assertSeed(List<String> rows) {
        int first = rows.indexOf(SEED[0]);
        // The message lists all rows when the newest seed tweet is missing.
        assertTrue(rows.toString(), first >= 0);
        // The seed must follow contiguously in order: with first at 1, rows 1 to 4 are compared;
        // too few rows after it makes subList throw.
        assertEquals(Arrays.asList(SEED), rows.subList(first, first + SEED.length));
    }

    /** The user leaves the authentication page without signing in; returns the dialog shown then. */
    private static AlertDialog backOut(EventActivity event, Intent auth) {
        TwitterAuthenticationActivity page = Robolectric.buildActivity(TwitterAuthenticationActivity.class, auth).setup().get();
        page.onBackPressed();
        // Backing out must end the page as cancelled, with no verifier.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        // Handing the cancellation to the event activity is what makes the module show the failure
        // dialog returned below.
        shadowOf(event).receiveResult(auth, Activity.RESULT_CANCELED, shadowOf(page).getResultIntent());
        return dialog(event, TwitterTimelineFragment.TwitterAuthenticationFailedDialogFragment.TAG);
    }

    private static AlertDialog dialog(Activity activity, String tag) {
        // The dialog fragment may be added by a posted transaction, so its tag is polled before
        // the dialog is read.
        waitFor(tag, () -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Where the page at the URL redirects to. */
    private static String redirectOf(String url) throws Exception {
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // Without following redirects the 302 and its Location header stay readable.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    /** Lets the AsyncTasks started so far finish and deliver their results. */
    private static void settle() {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in order, so the latch task runs only
        // after every AsyncTask queued on it before has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor("the background work", () -> done.getCount() == 0);
        // Idling the main looper then delivers the results those tasks posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

}
