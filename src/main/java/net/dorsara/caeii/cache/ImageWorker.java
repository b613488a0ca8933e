package net.dorsara.caeii.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.WeakHashMap;

/**
 * Loads images into ImageViews: from the memory cache at once, otherwise on a background thread
 * through processBitmap, then on the main thread. A view only receives the image of the URL it
 * asked for last; a failed load leaves it as it was.
 */
public abstract class ImageWorker {

    // The URL each view wants now. Only touched on the main thread.
    private static final WeakHashMap<ImageView, String> sWantedUrls = new WeakHashMap<ImageView, String>();

    protected int mImageSize;
    private ImageCache mImageCache;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Object mPauseWorkLock = new Object();
    private boolean mPauseWork = false;
    private volatile boolean mExitTasksEarly = false;

    protected ImageWorker(Context context, int imageSize) {
        mImageSize = imageSize;
    }

    /**
     * Bitmap for the URL decoded no larger than size, or null if it cannot be had. Runs on a
     * background thread.
     */
    protected abstract Bitmap processBitmap(String url, int size);

    /**
     * The fragment manager is not needed: fetchers share one cache per folder.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(cacheParams);
    }

    protected ImageCache getImageCache() {
        return mImageCache;
    }

    public void loadImage(final String url, final ImageView imageView) {
        sWantedUrls.put(imageView, url);
        final int size = mImageSize;
        final String memKey = size + ":" + url;
        final ImageCache cache = mImageCache;
        Bitmap bitmap = cache != null ? cache.getBitmapFromMemCache(memKey) : null;
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mPauseWorkLock) {
                    while (mPauseWork && !mExitTasksEarly) {
                        try {
                            mPauseWorkLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                if (mExitTasksEarly) {
                    return;
                }
                final Bitmap result = processBitmap(url, size);
                if (result == null) {
                    return;
                }
                if (cache != null) {
                    cache.addBitmapToMemCache(memKey, result);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mExitTasksEarly && url.equals(sWantedUrls.get(imageView))) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    public void setImageSize(int size) {
        mImageSize = size;
    }

    /**
     * While true, loads wait in their background thread before starting.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            mPauseWorkLock.notifyAll();
        }
    }

    /**
     * While true, pending loads give up without touching their views.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        synchronized (mPauseWorkLock) {
            mExitTasksEarly = exitTasksEarly;
            mPauseWorkLock.notifyAll();
        }
    }

    public void flushCache() {
        if (mImageCache != null) {
            mImageCache.flush();
        }
    }

    /**
     * Flushes, then this worker stops using the cache; other screens sharing it keep it.
     */
    public void closeCache() {
        flushCache();
        mImageCache = null;
    }

}
