/*
 * Shows the user's favourite sessions in a swipeable pager with one page per day, or an
 * empty-state text when there are none. onCreateView reads the event from the arguments and finds
 * the views. onResume reloads the favourites from the database and takes tracks and speakers from
 * the AttenderConfig application object. If tracks are there it builds the pager at once;
 * otherwise it fetches tracks, and tracksSuccessful caches them on the application and builds the
 * pager. The pager adapter is created once and holds the _sessions map, so each update refills
 * that same map and then notifies the adapter.
 */
package net.dorsara.caeii.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.dorsara.caeii.R;
import net.dorsara.caeii.adapters.SessionsCollectionPagerAdapter;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.db.DataBaseAdapter;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Session;
import net.dorsara.caeii.models.Speaker;
import net.dorsara.caeii.models.Track;
import net.dorsara.caeii.tasks.speakers.FetchSpeakersHandler;
import net.dorsara.caeii.tasks.speakers.FetchSpeakersTask;
import net.dorsara.caeii.tasks.speakers.FetchSpeakersTaskCompleteListener;
import net.dorsara.caeii.tasks.tracks.FetchTracksHandler;
import net.dorsara.caeii.tasks.tracks.FetchTracksTask;
import net.dorsara.caeii.tasks.tracks.FetchTracksTaskCompleteListener;
import net.dorsara.caeii.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * FavouritesFragment
 */
public class FavouritesFragment extends Fragment implements FetchTracksHandler, FetchSpeakersHandler {

    public static final String TAG = "FavoritesFragment";
    /**
     * Argument key for the Parcelable Event; onCreateView reads it from getArguments(), so the
     * fragment must be created with an arguments bundle.
     */
    public static final String SCHEDULE_ARGS_EVENT = "event";


    private Event _event;
    /**
     * Maps a day label from DateUtils.getDayMonthYear to that day's sessions, in insertion order
     * so pages follow the order of the favourites list. The adapter receives this same map
     * instance, so it is refilled and never replaced.
     */
    private LinkedHashMap<String, List<Session>> _sessions;
    private List<Track> _tracks;
    /**
     * Speakers from the application cache, read again when a speaker fetch succeeds.
     */
    private HashMap<Integer, Speaker> _speakers;

    private ViewPager _sessionsViewPager;
    private PagerTitleStrip _pagerTitleStrip;
    private SessionsCollectionPagerAdapter _sessionsPagerAdapter;
    private TextView _favoritesEmptyView;

    /**
     * Lifecycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, so the favourites menu is added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.favourites, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the schedule layout; the pager, title strip and empty view are looked up in it
        // below.
        View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
        getActivity().setTitle(getResources().getString(R.string.nav_favourites_module));
        _event = getArguments().getParcelable(SCHEDULE_ARGS_EVENT);
        // Obtain view references
        _sessionsViewPager = (ViewPager) rootView.findViewById(R.id.pager);
        _pagerTitleStrip = (PagerTitleStrip) rootView.findViewById(R.id.pager_title_strip);
        _favoritesEmptyView = (TextView) rootView.findViewById(R.id.session_empty_view);
        // The layout is shared, so the empty view is given the favourites-specific text here.
        _favoritesEmptyView.setText(getString(R.string.favorites_empty_text));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if favorites are empty then show empty view
        ArrayList<Session> favorites = DataBaseAdapter.getAllFavourites(getActivity());
        // A null or empty list hides the title strip and shows the empty text; the pager itself is
        // not hidden here.
        if (favorites == null || favorites.size() == 0) {
            _pagerTitleStrip.setVisibility(View.GONE);
            _favoritesEmptyView.setVisibility(View.VISIBLE);
        } else {
            _pagerTitleStrip.setVisibility(View.VISIBLE);
            _favoritesEmptyView.setVisibility(View.GONE);
        }
        
        /**
         * Get the track list from Application Config
         */
        _tracks = ((AttenderConfig) getActivity().getApplication()).get_tracksList();
        // Also get the speakers from Application Config
        _speakers = ((AttenderConfig) getActivity().getApplication()).getSpeakersList();

        /**
         * If speakers is empty lets fetch them
         */
        if (_speakers == null || _speakers.size() == 0) fetchSpeakers();

        
        /**
         * Only if have everything needed we should build the view otherwise lets fetch the tracks
         */
        if (favorites != null && _tracks != null) {
            // Favourites are read again on every resume, so changes made elsewhere appear when the
            // user returns. An empty list gives an empty map. When tracks are missing,
            // tracksSuccessful later repeats these two steps after caching the parsed tracks.
            set_sessions(getSessionsByDate(favorites));
            buildSessionsAdapter();
        } else fetchTracks();

    }

    /**
     * Build the adapter only once, then update the dataset
     */
    public void buildSessionsAdapter() {
        // The ViewPager's adapter shows whether this is the first build. The first call creates
        // the adapter with the shared _sessions map and the track list. Later calls only notify
        // it, relying on set_sessions having refilled that same map.
        if (_sessionsViewPager.getAdapter() == null) {
            // The cast needs _tracks to be an ArrayList; parseTracksList always yields one.
            _sessionsPagerAdapter = new SessionsCollectionPagerAdapter(getChildFragmentManager(), _sessions, (ArrayList<Track>) _tracks, TAG);
            _sessionsViewPager.setAdapter(_sessionsPagerAdapter);
        } else _sessionsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Helpers
     */
    public void fetchTracks() {
        // Runs the fetch for the current event in the background; the listener gets this fragment
        // as its FetchTracksHandler, whose callbacks are tracksSuccessful and tracksFailed.
        FetchTracksTask task = new FetchTracksTask(getActivity(), new FetchTracksTaskCompleteListener(FavouritesFragment.this));
        task.execute(get_event());
    }
    
    public void fetchSpeakers(){
		// speakersSuccessful receives no data and reads the list back from AttenderConfig.
		FetchSpeakersTask task = new FetchSpeakersTask (getActivity(), new FetchSpeakersTaskCompleteListener(FavouritesFragment.this));
		task.execute(get_event());
	}

    /**
     * Walks the list once and starts a new group whenever the day of a session's start differs
     * from the previous session's day. Only runs of consecutive equal days are merged, so the
     * input is expected to be ordered by start time. Example: sessions on days A, A, B give {A:
     * [s1, s2], B: [s3]}. A null or empty list returns an empty map.
     */
    public LinkedHashMap<String, List<Session>> getSessionsByDate(List<Session> sessionsFetched) {
        LinkedHashMap<String, List<Session>> result = new LinkedHashMap<String, List<Session>>();
        if (sessionsFetched != null && sessionsFetched.size() > 0) {
            String currentDate = DateUtils.getDayMonthYear(sessionsFetched.get(0).get_start());
            List<Session> currentSessions = new ArrayList<Session>();
            for (Session session: sessionsFetched) {
                if (currentDate.equals(DateUtils.getDayMonthYear(session.get_start()))) {
                    currentSessions.add(session);
                }
                else {
                    // Closes the finished day's group before the new day's group starts with this
                    // session.
                    result.put(currentDate, currentSessions);
                    currentSessions = new ArrayList<Session>();
                    currentSessions.add(session);
                    currentDate = DateUtils.getDayMonthYear(session.get_start());
                }
            }
            // Stores the final group, which the loop never closes.
            result.put(currentDate, currentSessions);
        }
        return result;
    }

    /**
     * Builds one Track per JSON element and skips elements that throw JSONException. It also
     * stores the list in _tracks so buildSessionsAdapter can pass it to the adapter.
     */
    public ArrayList<Track> parseTracksList(JSONArray tracksJsonArray) {
        Track track;
        ArrayList<Track> tracks = new ArrayList<Track>();
        for (int i = 0; i < tracksJsonArray.length(); i++) {
            try {
                track = new Track(tracksJsonArray.getJSONObject(i));
                tracks.add(track);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        _tracks = tracks;
        return tracks;
    }

    /**
     * Get\Set
     */
    public Event get_event() {
        return _event;
    }

    public void set_event(Event event) {
        this._event = event;
    }

    public LinkedHashMap<String, List<Session>> get_sessions() {
        return _sessions;
    }

    /**
     * Copies the entries into the existing map instead of replacing the field, because the pager
     * adapter holds that map instance. Clearing first drops days that no longer have favourites.
     * The argument must be a different map object, since clear would otherwise empty it before
     * putAll.
     */
    public void set_sessions(LinkedHashMap<String, List<Session>> _sessions) {
        if(this._sessions != null)
            this._sessions.clear();
        else
            this._sessions = new LinkedHashMap<String, List<Session>>();

        this._sessions.putAll(_sessions);
    }

    /**
     * Successful Callbacks
     */
    @Override
    public void tracksSuccessful(JSONArray tracksJsonArray) {
        // Parse track list
        ArrayList<Track> tracks = parseTracksList(tracksJsonArray);
        ((AttenderConfig) getActivity().getApplication()).set_tracksList(tracks);
        // Get Favorites
        ArrayList<Session> favorites = DataBaseAdapter.getAllFavourites(getActivity());
        // Get Sessions
        set_sessions(getSessionsByDate(favorites));
        // Build Adapter
        buildSessionsAdapter();
    }
    
    /**
     * Only refreshes the field from the application cache; the pager is not rebuilt.
     */
    @Override
	public void speakersSuccessful() {
		_speakers = ((AttenderConfig) getActivity().getApplication()).getSpeakersList();

	}

    /**
     * Failed Callbacks
     */
    @Override
    public void tracksFailed(String error) {}
    
    /**
     * Both failure callbacks do nothing. Because the caches stay empty, the next onResume starts
     * the fetches again.
     */
    @Override
	public void speakersFailed(String error) {}

}
