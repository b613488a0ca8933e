/*
 * Shows one venue map image taken from the arguments and opens MapDetailActivity with the same Map
 * when the image is tapped. onCreate builds an ImageFetcher backed by a shared image cache, and
 * onCreateView reads the Map. onResume binds the image view and loads the image from a fixed host
 * joined with the map's URL path.
 */
package net.dorsara.caeii.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.dorsara.caeii.R;
import net.dorsara.caeii.activities.MapDetailActivity;
import net.dorsara.caeii.cache.ImageCache;
import net.dorsara.caeii.cache.ImageFetcher;
import net.dorsara.caeii.models.Map;

/**
 * MapFragment
 * 
 */
public class MapFragment extends Fragment implements View.OnClickListener {

	public static final String MAP_MODEL = "MapModel";

	private Map map;
	private ImageView mapView;
	private ImageCache.ImageCacheParams _cacheParams;
	private ImageFetcher _imageWorker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		initializeImageCacheUtils();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_map_detail,
				container, false);

		map = getArguments().getParcelable(MAP_MODEL);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView = (ImageView) getView().findViewById(R.id.image_view_map);
		mapView.setOnClickListener(this);
		// The map's URL is appended to the host, so it must start with a path; the load is issued
		// again on every resume.
		getImageWorker().loadImage("http://conference.example" + map.getUrl(),
				mapView);
	}
	
	private void initializeImageCacheUtils() {
		// Image Cache and Thumbnail Utils
		_cacheParams = new ImageCache.ImageCacheParams(getActivity(),
				"AttenderImgCache");
		// Lets the memory cache use a quarter of the app's memory, the same share PhotosFragment
		// uses.
		_cacheParams.setMemCacheSizePercent(.25f);
		_imageWorker = new ImageFetcher(getActivity(), getResources()
				.getDimensionPixelSize(R.dimen.mini_map_img_cache_dimension));
		_imageWorker.addImageCache(getActivity().getSupportFragmentManager(),
				_cacheParams);
	}

	/*
	 * Get\Set
	 */
	public ImageFetcher getImageWorker() {
		return _imageWorker;
	}

	@Override
	public void onClick(View v) {
		// The cast needs v to be an ImageView; only clicks on the map view start the detail
		// screen, with the Map passed under MAP_MODEL.
		if (mapView.getId() == ((ImageView) v).getId()) {
			Intent mapIntent = new Intent(getActivity(),
					MapDetailActivity.class);
			mapIntent.putExtra(MAP_MODEL, map);
			getActivity().startActivity(mapIntent);
		}
	}
}
