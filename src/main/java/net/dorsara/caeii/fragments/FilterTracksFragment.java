/*
 * Lets the user pick track filters from a list passed in the arguments and hands the chosen track
 * ids to a TrackFilterListener when Done is tapped. The selection starts as a copy of the filters
 * stored on AttenderConfig, and each row click toggles its id in that copy. The copy is what goes
 * to onFilterDone. While shown, it disables the activity's drawer toggle and enables it again on
 * stop or Up, so the host must be an EventActivity.
 */
package net.dorsara.caeii.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.adapters.TracksAdapter;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.listeners.TrackFilterListener;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Track;

/**
 * FilterTracksFragment
 */
public class FilterTracksFragment extends ListFragment implements View.OnClickListener {

    public static final String TAG = "FilterTracksFragment";
    public static final String ARG_TRACKS = "Tracks";

    /**
     * Must be set with setListener before Done is tapped; the Done branch calls it without a null
     * check.
     */
    private TrackFilterListener _filterListener;
    private Event _event;
    private ListView _tracksList;
    private TracksAdapter _tracksAdapter;
    /**
     * Selected track ids, seeded in onCreateView. Because the elements are Integer objects,
     * removal must pass an Integer, not an int index.
     */
    private ArrayList<Integer> _filters;

    public void setListener(TrackFilterListener listener) {
        _filterListener = listener;
    }

    /**
     * Lifecycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clears the host's items so only the filter menu shows.
        menu.clear();
        inflater.inflate(R.menu.filter, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_tracks, container, false);

        // ListView reference
        _tracksList = (ListView) rootView.findViewById(android.R.id.list);

        // Obtain tracks
        ArrayList<Track> tracks = getArguments().getParcelableArrayList(ARG_TRACKS);

        // Copied rather than shared, so toggles here leave AttenderConfig's list unchanged.
        _filters = new ArrayList<Integer>();
        if (((AttenderConfig) getActivity().getApplication()).get_filters() != null) {
            _filters.addAll(((AttenderConfig) getActivity().getApplication()).get_filters());
        }

        // Set Adapter to ListView
        _tracksAdapter = new TracksAdapter(getActivity(), tracks, this, _filters);
        setListAdapter(_tracksAdapter);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                ((EventActivity) getActivity()).enableDrawerToggle();
                result = true;
                break;
            case R.id.action_done:
                // Removes this fragment from the back stack, then reports the selection.
                getFragmentManager().popBackStack();
                _filterListener.onFilterDone(_filters);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // The clicked view must carry its track id as an Integer tag; any other tag type throws
        // ClassCastException.
        int trackId = (Integer) (v.getTag());
        if (_filters.contains(trackId)) {
            // Integer.valueOf selects remove(Object); passing the int would remove by index.
            // Example: with filters [7, 2], clicking track 2 leaves [7].
            _filters.remove(Integer.valueOf(trackId));
        } else {
            _filters.add(trackId);
        }
    }

    /**
     * Drawer auto toggle
     */
    @Override
    public void onResume() {
        // The toggle is disabled while this screen is resumed, and onStop or the Up action turn it
        // back on.
        super.onResume();
        ((EventActivity) getActivity()).disableDrawerToggle();
    }

    @Override
    public void onStop() {
        super.onStop();
        ((EventActivity) getActivity()).enableDrawerToggle();
    }

}
