/*
 * Shows the event's photos as a grid of square thumbnails and opens PhotoDetailActivity when one
 * is tapped. onCreate sets up an ImageFetcher with an image cache and reads the event from the
 * arguments. onResume fetches the photos every time, and photosSuccessful parses the JSON and
 * fills the adapter. After layout, it sets the column count and item height from the grid width.
 * The fetcher is paused during flings, told to exit early and flushed on pause, and closed on
 * destroy.
 */
package net.dorsara.caeii.fragments;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.activities.PhotoDetailActivity;
import net.dorsara.caeii.adapters.PhotoAdapter;
import net.dorsara.caeii.cache.ImageCache;
import net.dorsara.caeii.cache.ImageFetcher;
import net.dorsara.caeii.cache.Utils;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Photo;
import net.dorsara.caeii.tasks.photos.FetchPhotosHandler;
import net.dorsara.caeii.tasks.photos.FetchPhotosTask;
import net.dorsara.caeii.tasks.photos.FetchPhotosTaskCompleteListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * PhotosFragment
 * 
 */
public class PhotosFragment extends Fragment implements AdapterView.OnItemClickListener, FetchPhotosHandler {
	public static final String TAG = "PhotosFragment";
	/**
	 * Argument key for the Parcelable Event, read in onCreate; the fragment must be created with
	 * an arguments bundle.
	 */
	public static final String PHOTO_ARGS_EVENT = "SelectedEvent";

	
	private Event _selectedEvent;
	private ImageFetcher _imageFetcher;
	private GridView _gridView;
	private PhotoAdapter _photoAdapter;
    private FetchPhotosTask _fetchPhotosTask;
	private ArrayList<Photo> _photos;
	/**
	 * Thumbnail size and spacing in pixels. They set the fetcher's image size and the column
	 * layout in photosSuccessful.
	 */
	private int _imageThumbSize;
	private int _imageThumbSpacing;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		initializeCache();
		getPhotoArguments();
	}
	
	/**
	 * Extract needed arguments
	 */
	private void getPhotoArguments(){
		_selectedEvent = getArguments().getParcelable(PHOTO_ARGS_EVENT);
	}
	
	/**
	 * Initialize Image Cache
	 */
	private void initializeCache (){
		// Thumbnail size and spacing
        _imageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        _imageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);

        ImageCache.ImageCacheParams cacheParams =
                new ImageCache.ImageCacheParams(getActivity(), "AttenderImgCache");

        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        // Images are requested at the thumbnail size.
        _imageFetcher = new ImageFetcher(getActivity(), _imageThumbSize);
        _imageFetcher.addImageCache(getActivity().getSupportFragmentManager(), cacheParams);
	}
	
	private void getPhotos(){
		/**
		 * Fetch Photos
		 */
		_fetchPhotosTask = 
				new FetchPhotosTask (getActivity(), new FetchPhotosTaskCompleteListener(this));
		_fetchPhotosTask.execute(_selectedEvent);
	}
	
	private void buildPhotosAdapter(ArrayList<Photo> photos){
		// The first result creates the adapter around _photos. Later results refill that same
		// list, so the adapter and onItemClick see the current photos.
		if(_photoAdapter == null){
			_photos = new ArrayList<Photo> ();
			_photos.addAll(photos);
			_photoAdapter = new PhotoAdapter(getActivity(), _photos, _imageFetcher);
			_gridView.setAdapter(_photoAdapter);
		}else{
			_photos.clear();
			_photos.addAll(photos);
			_photoAdapter.notifyDataSetChanged();
		}
	}
	
	private ArrayList<Photo> parsePhotosJsonArray(JSONArray photos) {
		Photo photo;
		ArrayList<Photo> photosList = new ArrayList<Photo>();
		// Elements that throw JSONException are skipped, so the list can be shorter than the
		// array.
		for (int i = 0; i < photos.length(); i++) {
			try {
				photo = new Photo (photos.getJSONObject(i));
				photosList.add(photo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return photosList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(
				R.layout.fragment_photos, 
				container, 
				false);
		_gridView = (GridView) v.findViewById(R.id.gridView);
		_gridView.setOnItemClickListener(this);
		_gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Pause fetcher to ensure smoother scrolling when flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Pausing during a fling holds back image loading until the scroll settles;
					// any other state resumes it.
					_imageFetcher.setPauseWork(true);
				} else {
					_imageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(
					AbsListView absListView, 
					int firstVisibleItem,
					int visibleItemCount, 
					int totalItemCount) {}
		});
		return v;
	}

	@Override
	public void onResume(){
		super.onResume();	
		// Photos are fetched on every resume, so returning from the detail screen reloads the
		// grid.
		getPhotos();
		// Re-enabled because onPause told the fetcher to exit tasks early.
		_imageFetcher.setExitTasksEarly(false);
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		// Clears any pause left by a fling, then stops pending loads and writes the cache out.
		_imageFetcher.setPauseWork(false);
		_imageFetcher.setExitTasksEarly(true);
		_imageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cache is closed only when the fragment is destroyed, not on pause.
		_imageFetcher.closeCache();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    final Intent i = new Intent (getActivity(), PhotoDetailActivity.class);
	    // The item id, cast to int, is sent as the selected index together with the whole _photos
	    // list. That list goes through the Serializable overload of putExtra, so Photo must be
	    // serializable.
	    i.putExtra("extra_image", (int) id);
	    i.putExtra("extra_images", _photos);
	    // The scale-up animation needs the Jelly Bean ActivityOptions API; older versions start
	    // the activity without it.
	    if (Utils.hasJellyBean()) {
	        // Scale up from the clicked thumbnail
	    	ActivityOptions options =
	                ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
	        getActivity().startActivity(i, options.toBundle());
	    } else {
	        startActivity(i);
	    }
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	 /**
     * Callbacks
     */

	@Override
	public void photosSuccessful(JSONArray photos) {
		ArrayList<Photo> photosArray = parsePhotosJsonArray(photos);
		buildPhotosAdapter(photosArray);
		// Once the GridView is laid out, use its width to calculate the number of columns
	    // and the width of each column. The column width is used as the height of each
	    // item so the thumbnails are square.
	    _gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A listener is added on every successful fetch and removes itself once the columns
                // are known. The zero check means the columns are computed only once.
                if (_photoAdapter.getNumColumns() == 0) {
                    // Example: a 1080 px grid with 100 px thumbnails and 8 px spacing gives 1080 /
                    // 108 = 10 columns. Each column is 1080 / 10 - 8 = 100 px wide, and that width
                    // is used as the item height.
                    final int numColumns = (int) Math.floor(
                            _gridView.getWidth() / (_imageThumbSize + _imageThumbSpacing));
                    // Before layout the width can be zero, giving zero columns. Nothing is set
                    // then, and the listener stays for the next layout pass.
                    if (numColumns > 0) {
                        final int columnWidth =
                                (_gridView.getWidth() / numColumns) - _imageThumbSpacing;
                        _photoAdapter.setNumColumns(numColumns);
                        _photoAdapter.setItemHeight(columnWidth);
                    }
                }
                if (_photoAdapter.getNumColumns() > 0)
                    _gridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
	}
	
	/**
     * Failed Callbacks
     */

	@Override
	public void photosFailed(String error) {}

}
