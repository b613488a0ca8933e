/*
 * Exposes the PhotoView library's zoom attacher and its photo-tap listener under this package's
 * name; both only extend the library types and add no behaviour of their own.
 */
package net.dorsara.caeii.photoview;

import android.widget.ImageView;

/**
 * Pinch and double-tap zoom on an ImageView, from the PhotoView library.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }

    /**
     * Tap on the image, with x and y as fractions of the image's width and height.
     */
    public interface OnPhotoTapListener extends uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener {
    }

}
