/*
 * Supplies photo thumbnails to a grid and puts a leading row of zero-height placeholder views, one
 * per column, ahead of the images. Positions below mNumColumns map to placeholders, and the rest
 * map to _images shifted by mNumColumns. Callers set setNumColumns and setItemHeight from outside;
 * setItemHeight rebuilds the shared layout params, passes the new size to the image fetcher and
 * triggers a redraw. Each image is loaded through the fetcher from a fixed server prefix plus the
 * photo's grid path.
 */
package net.dorsara.caeii.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import net.dorsara.caeii.cache.ImageFetcher;
import net.dorsara.caeii.controls.RecyclingImageView;
import net.dorsara.caeii.models.Photo;

public class PhotoAdapter extends BaseAdapter {

    private final Context _context;
    private ArrayList<Photo> _images;
    private ImageFetcher _imageFetcher;
    /**
     * Shared by every image cell. It starts at full parent size until setItemHeight replaces it
     * with a fixed height.
     */
    private AbsListView.LayoutParams mImageViewLayoutParams;
    private int mItemHeight = 0;
    private int mNumColumns = 0;
    private int mActionBarHeight = 0;


    public PhotoAdapter(Context con, ArrayList<Photo> images, ImageFetcher imageFetcher) {
        this._context = con;
        this._images = images;
        this._imageFetcher = imageFetcher;
        mImageViewLayoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Resolves the theme's action bar height into pixels; the value stays 0 if the theme does
        // not define the attribute.
        TypedValue tv = new TypedValue();
        if (con.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, con.getResources().getDisplayMetrics());
        }

    }


    /**
     * With 3 columns and 10 photos the grid sees 13 positions: 0 to 2 are placeholders and 3 to 12
     * are photos 0 to 9.
     */
    @Override
    public int getCount() {
        // Size + number of columns for top empty row
        return _images.size() + mNumColumns;
    }

    @Override
    public Object getItem(int position) {
        // Placeholders return null; image positions return the photo's grid path, not the Photo
        // object.
        return position < mNumColumns ?
                null : _images.get(position - mNumColumns).get_photoGrid();
    }

    @Override
    public long getItemId(int position) {
        // A photo's id is its list index, so position 5 with 3 columns gives id 2.
        return position < mNumColumns ? 0 : position - mNumColumns;
    }

    @Override
    public int getViewTypeCount() {
        // Two types of views, the normal ImageView and the top row of empty views
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Placeholders are type 1 and images type 0, so the list only hands back a recycled view
        // of the same kind, which keeps the ImageView cast below valid.
        return (position < mNumColumns) ? 1 : 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        // First check for the top row
        if (position < mNumColumns) {
            if (convertView == null) {
                // A plain View is enough because it is given zero height next, so the row takes no
                // space but still fills one cell per column.
                convertView = new View(_context);
            }
            // Set empty view with zero height
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return convertView;
        }

        ImageView imageView;
        if (convertView == null) { // No view to recycle, create a new one
            imageView = new RecyclingImageView(_context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(mImageViewLayoutParams);
        } else { // Recycling view
            imageView = (ImageView) convertView;
        }

        // Check the height matches our calculated column width
        if (imageView.getLayoutParams().height != mItemHeight) {
            // A recycled view may still carry params from before the last setItemHeight;
            // reapplying the shared params brings it to the current height.
            imageView.setLayoutParams(mImageViewLayoutParams);
        }

        // Subtracting mNumColumns maps the grid position back to the photo index, the same offset
        // getItem uses.
        _imageFetcher.loadImage("http://app.conference.example" +
                _images.get(position - mNumColumns).get_photoGrid(), imageView);
        return imageView;
    }

    /**
     * Sets the item height. Useful for when we know the column width so the height can be set
     * to match.
     */
    public void setItemHeight(int height) {
        // An unchanged height returns early, avoiding new params, a fetcher resize and a full
        // redraw.
        if (height == mItemHeight) {
            return;
        }
        mItemHeight = height;
        mImageViewLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
        _imageFetcher.setImageSize(height);
        notifyDataSetChanged();
    }

    /**
     * Does not notify on its own, so the new count and offsets take effect at the next redraw,
     * such as the one setItemHeight triggers.
     */
    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    public int getNumColumns() {
        return mNumColumns;
    }

}
