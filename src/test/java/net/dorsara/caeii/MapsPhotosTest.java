package net.dorsara.caeii;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.activities.MapDetailActivity;
import net.dorsara.caeii.activities.PhotoDetailActivity;
import net.dorsara.caeii.adapters.PhotoAdapter;
import net.dorsara.caeii.models.Map;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import static net.dorsara.caeii.AppDriver.holdBackground;
import static net.dorsara.caeii.AppDriver.nextStarted;
import static net.dorsara.caeii.AppDriver.openEvent;
import static net.dorsara.caeii.AppDriver.openModule;
import static net.dorsara.caeii.AppDriver.runBackground;
import static net.dorsara.caeii.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One page per map, a tapped map opens zoomable and logs taps on it; a grid of
 * photo thumbnails, a tapped one opens full size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsPhotosTest {

    @ClassRule
    public static StandIns standIns = new StandIns();

    @Test
    public void aTappedMapOpensZoomableAndLogsTapsOnIt() throws Exception {
        EventActivity event = openEvent(0);
        openModule(event, "Maps");
        ViewPager pager = (ViewPager) event.findViewById(R.id.maps_pager);
        List<ImageView> pages = new ArrayList<ImageView>();
        // pageImages refills the list on each poll, so it reaches 2 only once both pages are
        // attached and their bitmaps are set.
        waitFor("both map pages with their images", () -> pageImages(pager, pages) == 2);
        assertEquals("Main Hall", pager.getAdapter().getPageTitle(0));
        assertEquals("Second Floor", pager.getAdapter().getPageTitle(1));
        // Page order must match the served images: the first page shows the hall image and the
        // second the floor image.
        assertEquals(served("/maps/hall.png"), colour(pages.get(0)));
        assertEquals(served("/maps/floor2.png"), colour(pages.get(1)));

        // Clicking the page image makes the event activity start the detail screen. nextStarted
        // returns the Intent it started.
        pages.get(0).performClick();
        Intent detail = nextStarted(event);
        assertEquals("Main Hall", ((Map) detail.getParcelableExtra("MapModel")).getName());
        // The detail activity is built from the captured Intent, as the system would build it.
        MapDetailActivity map = Robolectric.buildActivity(MapDetailActivity.class, detail).setup().get();
        // The zoom attacher is set up by delayed work, so the main looper's clock must advance
        // before it appears.
        waitWithClock("the zoom attacher", () -> map.get_photoViewAttacher() != null);
        assertEquals(served("/maps/hall.png"), colour(map.getMapView()));

        // The log is cleared so that the match below can come only from this tap.
        ShadowLog.clear();
        tap(map.getMapView());
        assertTrue(ShadowLog.getLogsForTag(MapDetailActivity.TAG).stream()
                .anyMatch(log -> log.msg.equals("Photo tapped!")));
    }

    @Test
    public void leavingMapsWhileTheyAreFetchedFetchesThemOnReturn() {
        EventActivity event = openEvent(0);
        // The background executor is paused, so the maps fetch is queued but does not run before
        // the user leaves.
        PausedExecutorService background = holdBackground();
        openModule(event, "Maps");
        // The user leaves for Speakers before the maps fetch has run. runBackground then lets that
        // stale fetch finish while maps are not shown.
        openModule(event, "Speakers");
        runBackground(background);

        // Returning to Maps must start a new fetch. Two pages in the pager show that this fetch
        // filled the pager now on screen.
        openModule(event, "Maps");
        runBackground(background);
        assertEquals(2, ((ViewPager) event.findViewById(R.id.maps_pager)).getAdapter().getCount());
    }

    @Test
    public void aTappedPhotoOpensFullSize() throws Exception {
        EventActivity event = openEvent(0);
        openModule(event, "Photos");
        GridView grid = (GridView) event.findViewById(R.id.gridView);
        waitFor("the thumbnails", () -> grid.getAdapter() != null && grid.getChildCount() > 0
                && ((PhotoAdapter) grid.getAdapter()).getNumColumns() > 0);
        PhotoAdapter photos = (PhotoAdapter) grid.getAdapter();
        // A top row of empty cells comes before the photos.
        int second = photos.getNumColumns() + 1;
        // The count is one row of empty cells plus the photos, so five photos are expected.
        assertEquals(photos.getNumColumns() + 5, grid.getCount());
        // getChildAt counts only laid-out children, starting at the first visible position. For
        // example, with 3 columns, `second` is 4, and if position 0 is visible the child index is
        // also 4.
        ImageView thumb = (ImageView) grid.getChildAt(second - grid.getFirstVisiblePosition());
        waitFor("the thumbnail", () -> thumb.getDrawable() != null);
        assertEquals(served("/photos/2_grid.png"), colour(thumb));

        // The item click uses the adapter's id for that position, as a real tap would.
        grid.performItemClick(thumb, second, grid.getItemIdAtPosition(second));
        Intent detail = nextStarted(event);
        ImageView full = (ImageView) Robolectric.buildActivity(PhotoDetailActivity.class, detail).setup().get()
                .findViewById(R.id.img_photo_detail);
        waitFor("the full photo", () -> full.getDrawable() != null);
        assertEquals(served("/photos/2.png"), colour(full));
    }


    /**
     * Collects the pager's page images once all have their bitmap, in page order, and returns
     * how many pages it found.
     */
    private static int pageImages(ViewPager pager, List<ImageView> pages) {
        // The list is cleared so each poll starts over; otherwise pages would be added twice
        // across polls.
        pages.clear();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Skips pager children that are not map images, and map images whose bitmap has not
            // arrived yet.
            if (child.getId() == R.id.image_view_map && ((ImageView) child).getDrawable() != null) {
                pages.add((ImageView) child);
            }
        }
        return pages.size();
    }

    /**
     * Like waitFor, but lets the main looper's clock run, for work posted with a delay.
     */
    private static void waitWithClock(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll advances the main looper by 100 ms, so delayed posts run before the
            // condition is checked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * A finger down and up at the view's centre, then the time a double tap would need.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // The down and up events come 50 ms apart at the same point, which makes this a tap rather
        // than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Without this idle, a detector waiting to rule out a double tap would not deliver the
        // single tap before the log is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The colour of the image the stand-in serves for the path (each path has its own).
     */
    private static int served(String path) throws Exception {
        try (InputStream in = new URL("http://app.conference.example" + path).openStream()) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    private static int colour(ImageView view) {
        // The cast throws ClassCastException if the view shows anything other than a
        // BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(0, 0);
    }
}
