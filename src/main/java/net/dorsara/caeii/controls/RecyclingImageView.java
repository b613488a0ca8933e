/*
 * An ImageView that clears its image whenever it leaves its window.
 */
package net.dorsara.caeii.controls;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView that lets go of its drawable when it is detached from its window.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing before super runs drops the view's hold on the drawable, and a reattached view
        // shows nothing until an image is set again.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

}
