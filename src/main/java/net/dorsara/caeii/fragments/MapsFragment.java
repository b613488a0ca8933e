/*
 * Shows the event's maps in a pager and fetches them first when AttenderConfig has none. onResume
 * chooses between fetchMaps, which shows a modal progress dialog and starts FetchMapsTask, and
 * buildMapsAdapter, which reads the maps from AttenderConfig. mapsSuccessful also builds from that
 * cache, since the callback carries no data. setEvent must be called before a fetch, because the
 * task runs with the stored event.
 */
package net.dorsara.caeii.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.adapters.MapsCollectionPagerAdapter;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Map;
import net.dorsara.caeii.tasks.maps.FetchMapsHandler;
import net.dorsara.caeii.tasks.maps.FetchMapsTask;
import net.dorsara.caeii.tasks.maps.FetchMapsTaskCompleteListener;

/**
 * MapsFragment
 * 
 */
public class MapsFragment extends Fragment implements FetchMapsHandler{
	public static final String TAG = "MapsFragment";
	/**
	 * Set only through setEvent; it is not read from the arguments.
	 */
	private Event _event;
	private FetchMapsTask _mapsTask;
	private MapsCollectionPagerAdapter _mapsPagerAdapter;
	private ViewPager _mapsViewPager;
	private ArrayList<Map> maps;
	private ProgressDialog _progressDialog;
	
	public void setEvent(Event e){
		_event = e;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_maps, container,
				false);
		getActivity().setTitle(getResources().getString(R.string.nav_maps_module));
		_mapsViewPager = (ViewPager) rootView.findViewById(R.id.maps_pager);
		return rootView;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		if(((AttenderConfig)getActivity().getApplication()).isMapsEmpty()){
			fetchMaps();
		}else{
			buildMapsAdapter();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Dismisses the dialog when the fragment pauses, and drops a fetch still running: onResume
		// fetches again while AttenderConfig has no maps.
		hideLoading();
		if (_mapsTask != null)
			_mapsTask.cancel(true);
	}
	
	/**
	 * Build the adapter only once, then update the dataset
	 */
	public void buildMapsAdapter(){
		maps = ((AttenderConfig)getActivity().getApplication()).get_maps();
		// The adapter is built once with the list read here. Later calls only notify it, so they
		// show changes made to the list object the adapter was built with.
		if (_mapsViewPager.getAdapter() == null) {
            _mapsPagerAdapter = new MapsCollectionPagerAdapter(getChildFragmentManager(), maps);
            _mapsViewPager.setAdapter(_mapsPagerAdapter);
        } else _mapsPagerAdapter.notifyDataSetChanged();
	}
	
	public void fetchMaps(){
		showLoading();
		//Fetch the maps
		_mapsTask = new FetchMapsTask(getActivity(), new FetchMapsTaskCompleteListener (this));
		_mapsTask.execute(_event);
	}

	/**
     * Successful Callbacks
     */
	@Override
	public void mapsSuccessful() {
		buildMapsAdapter();
		hideLoading();
	}

	/**
     * Failed Callbacks
     */
	@Override
	public void mapsFailed(String error) {
		// The task's error string is shown as a short toast. No retry is made until the next
		// onResume finds the cache still empty.
		hideLoading();
		/**
		 * We show the error to user
		 */
		Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
	}

    /*
     * Loading animation
     */
    public void hideLoading() {
        // Dismisses the last dialog shown unless the activity is finishing. The field is not
        // cleared, so pause and callbacks may dismiss the same dialog more than once.
        if (!getActivity().isFinishing()) {
            if(_progressDialog != null)
                _progressDialog.dismiss();
        }
    }

    public void showLoading() {
        // Indeterminate and not cancelable, so Back cannot close it. It stays until hideLoading
        // runs on success, failure or pause.
        _progressDialog = ProgressDialog.show(
        		getActivity(), 
        		null, 
        		getString(R.string.pd_loading),
        		true, 
        		false);
    }
	
}
