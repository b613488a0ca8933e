package net.dorsara.caeii.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.cache.ImageCache;
import net.dorsara.caeii.cache.ImageFetcher;
import net.dorsara.caeii.models.Photo;

/**
 * Shows one photo of the PhotosFragment grid at full size.
 */
public class PhotoDetailActivity extends FragmentActivity {

    public static final String TAG = "PhotoDetailActivity";

    private ImageFetcher _imageWorker;
    private ImageCache.ImageCacheParams _cacheParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);

        // "extra_image" is the photo's index in "extra_images".
        int index = getIntent().getIntExtra("extra_image", 0);
        ArrayList<Photo> photos = getIntent().getParcelableArrayListExtra("extra_images");

        initializeImageCacheUtils();
        // Full-size URL on the same host PhotoAdapter uses for the grid.
        _imageWorker.loadImage("http://app.conference.example" + photos.get(index).get_photoUrl(),
                (ImageView) findViewById(R.id.img_photo_detail));

    }

    private void initializeImageCacheUtils() {

        // Decoded up to the screen's larger side, so the photo fills the screen in any orientation.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int longest = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);

        _cacheParams = new ImageCache.ImageCacheParams(this, "AttenderImgCache");
        _cacheParams.setMemCacheSizePercent(0.25f);

        _imageWorker = new ImageFetcher(this, longest);
        _imageWorker.addImageCache(getSupportFragmentManager(), _cacheParams);

    }

}
