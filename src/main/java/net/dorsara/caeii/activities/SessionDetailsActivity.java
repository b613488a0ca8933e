package net.dorsara.caeii.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.adapters.SessionSpeakersAdapter;
import net.dorsara.caeii.cache.ImageCache;
import net.dorsara.caeii.cache.ImageFetcher;
import net.dorsara.caeii.db.DataBaseAdapter;
import net.dorsara.caeii.models.Session;
import net.dorsara.caeii.models.Speaker;
import net.dorsara.caeii.models.Track;
import net.dorsara.caeii.utils.DateUtils;

/**
 * Shows one session with its day, hours, track, description and speakers, and lets the user add
 * it to or remove it from the favourites.
 */
public class SessionDetailsActivity extends FragmentActivity {

    public static final String TAG = "SessionDetailsActivity";

    private Session session;

    private ImageFetcher _imageWorker;
    private ImageCache.ImageCacheParams _cacheParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_details);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Extras put by SessionsListFragment.onItemClick. Speakers and track are optional.
        session = getIntent().getParcelableExtra("SessionSelected");
        ArrayList<Speaker> extraSpeakers = getIntent().getParcelableArrayListExtra("SessionSpeaker");
        Track track = getIntent().getParcelableExtra("SessionTrack");

        ((TextView) findViewById(R.id.txt_session_name)).setText(session.get_name());
        ((TextView) findViewById(R.id.txt_session_day)).setText(
                DateUtils.getDayNameFromDateString(DateUtils.getDayMonthYear(session.get_start())));
        // Same "start - end" format as the schedule rows.
        ((TextView) findViewById(R.id.txt_session_hours)).setText(String.format("%s - %s",
                DateUtils.getHourFromDate(session.get_start()), DateUtils.getHourFromDate(session.get_end())));
        ((TextView) findViewById(R.id.txt_session_description)).setText(session.get_description());

        if (track != null) {
            // The track's colour names a color resource, looked up as SessionAdapter does.
            TextView txtTrack = (TextView) findViewById(R.id.txt_session_track);
            int colorId = getResources().getIdentifier(track.get_colour(), "color", getPackageName());
            txtTrack.setText(track.get_name());
            txtTrack.setTextColor(getResources().getColor(colorId));
        }

        // Speaker ids with no loaded speaker come as null entries and are left out.
        ArrayList<Speaker> speakers = new ArrayList<Speaker>();
        if (extraSpeakers != null) {
            for (Speaker s : extraSpeakers) {
                if (s != null) speakers.add(s);
            }
        }

        initializeImageCacheUtils();
        ((ListView) findViewById(R.id.list_session_speakers)).setAdapter(
                new SessionSpeakersAdapter(this, speakers, _imageWorker));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.session_details, menu);
        return true;
    }

    /**
     * Called whenever we call invalidateOptionsMenu(). The action offers the opposite of the
     * session's stored state.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_favourite).setTitle(DataBaseAdapter.isFavourite(this, session.get_id()) ?
                R.string.action_remove_favourite : R.string.action_add_favourite);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing returns to the EventActivity below with its state; NavUtils would
                // recreate it without its event.
                finish();
                return true;
            case R.id.action_favourite:
                if (DataBaseAdapter.isFavourite(this, session.get_id()))
                    DataBaseAdapter.removeFromFavourites(this, session);
                else
                    DataBaseAdapter.addToFavourites(this, session);
                invalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    private void initializeImageCacheUtils() {

        // Same cache name, memory fraction and size as EventActivity.
        _cacheParams = new ImageCache.ImageCacheParams(this, "AttenderImgCache");
        _cacheParams.setMemCacheSizePercent(0.25f);

        _imageWorker = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.default_img_cache_dimension));
        _imageWorker.addImageCache(getSupportFragmentManager(), _cacheParams);

    }

}
