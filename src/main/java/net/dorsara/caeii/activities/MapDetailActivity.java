/*
 * Shows one map image full screen with pinch zoom. onCreate takes the map model from the intent,
 * titles the screen with its name and starts an asynchronous image load into the view. Each resume
 * posts a runnable that polls every 100 ms until the view has a drawable, then wraps the view in a
 * zoom attacher with a tap listener; pause stops the polling and destroy releases the last
 * attacher.
 */
package net.dorsara.caeii.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import net.dorsara.caeii.R;
import net.dorsara.caeii.cache.ImageCache;
import net.dorsara.caeii.cache.ImageFetcher;
import net.dorsara.caeii.models.Map;
import net.dorsara.caeii.photoview.PhotoViewAttacher;

public class MapDetailActivity extends FragmentActivity implements View.OnClickListener {

    public static final String TAG = "MapDetailActivity";

    private ImageView mapView;
    private Map map;

    private ImageFetcher _imageWorker;
    private ImageCache.ImageCacheParams _cacheParams;

    private PhotoViewAttacher _photoViewAttacher;
    /**
     * Created in onCreate on the main thread and used only to schedule the polling runnable.
     */
    private Handler _handler;
    // Attaches the zoom handler once the map image has been loaded, polling until then
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // A null drawable means the load hasn't finished, so the same runnable is posted again
            // 100 ms later.
            if (getMapView().getDrawable() != null) {
                // The attacher of an earlier resume lets go of the view first.
                if (get_photoViewAttacher() != null) get_photoViewAttacher().cleanup();
                // An attacher is created only once an image is present, and the new one replaces
                // the stored one.
                PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(getMapView());
                photoViewAttacher.setOnPhotoTapListener(new PhotoTapListener());
                set_photoViewAttacher(photoViewAttacher);
            }
            else {
                get_handler().postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_detail);

        // The map arrives as a parcelable under the MapModel key and is needed at once for the
        // title and the image address.
        map = getIntent().getParcelableExtra("MapModel");

        mapView = (ImageView) findViewById(R.id.zoomed_map);

        setTitle(map.getName());

        _handler = new Handler();

        this.initializeImageCacheUtils();
        // The image address is a fixed host prefix joined with the map's path, loaded through the
        // fetcher built just above.
        getImageWorker().loadImage("http://app.example" + map.getUrl(), getMapView());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_detail, menu);
        return true;
    }

    @Override
    public void onResume() {

        super.onResume();
        getMapView().setOnClickListener(this);

        // Posting from onResume rather than onCreate restarts polling after each pause, because
        // onPause removes the pending runnable.
        get_handler().postDelayed(runnable, 100);

    }

    @Override
    public void onPause() {

        super.onPause();
        _handler.removeCallbacks(runnable); // No need to continue loading while onPause is triggered

    }

    @Override
    public void onDestroy() { // Need to clean up bitmaps
        super.onDestroy();

        if (get_photoViewAttacher() != null) {
            // Releases the attacher from the last successful poll, if any poll found the image.
            get_photoViewAttacher().cleanup();
        }

    }


    @Override
    public void onClick(View view) {
    }

    private void initializeImageCacheUtils() {

        _cacheParams = new ImageCache.ImageCacheParams(this, "AttenderImgCache");
        _cacheParams.setMemCacheSizePercent(0.25f);

        // Same cache name as EventActivity, but the fetcher is sized by a map-specific dimension
        // resource.
        _imageWorker = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.mini_map_img_cache_dimension));
        _imageWorker.addImageCache(getSupportFragmentManager(), _cacheParams);

    }

    public ImageFetcher getImageWorker() { return _imageWorker; }

    public Handler get_handler() {
        return _handler;
    }

    public PhotoViewAttacher get_photoViewAttacher() {
        return _photoViewAttacher;
    }

    public void set_photoViewAttacher(PhotoViewAttacher _photoViewAttacher) {
        this._photoViewAttacher = _photoViewAttacher;
    }

    public ImageView getMapView() {
        return mapView;
    }

    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            float xPercentage = x * 100f;
            float yPercentage = y * 100f;

            Log.v(TAG,"Photo tapped!");
        }

    }

}
