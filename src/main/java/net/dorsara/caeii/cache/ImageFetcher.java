package net.dorsara.caeii.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ImageWorker that takes the image bytes from the disk cache or downloads them over HTTP (and
 * keeps them on disk), then decodes them subsampled to fit the image size.
 */
public class ImageFetcher extends ImageWorker {

    public static final int READ_TIMEOUT = 2000;
    public static final int CONNECT_TIMEOUT = 2000;

    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    @Override
    protected Bitmap processBitmap(String url, int size) {
        ImageCache cache = getImageCache();
        byte[] data = cache != null ? cache.getFromDiskCache(url) : null;
        if (data == null) {
            data = download(url);
            if (data == null) {
                return null;
            }
            if (cache != null) {
                cache.addToDiskCache(url, data);
            }
        }
        return decodeSampledBitmap(data, size);
    }

    /**
     * The response body, or null unless the server answers 200.
     */
    private byte[] download(String url) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setReadTimeout(READ_TIMEOUT);
            urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = urlConnection.getInputStream();
            try {
                return ImageCache.readAll(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Reads the bounds first, then decodes with the smallest power-of-two inSampleSize that
     * brings width and height down to size or less (400x300 at size 100 decodes at 100x75).
     */
    private static Bitmap decodeSampledBitmap(byte[] data, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        while ((options.outWidth + sampleSize - 1) / sampleSize > size
                || (options.outHeight + sampleSize - 1) / sampleSize > size) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

}
