/*
 * Shows an event's sessions in a ViewPager, grouped by calendar day, using tracks, sessions,
 * speakers and track filters cached in the AttenderConfig application object. On resume, if
 * sessions and tracks are both cached, the sessions are grouped (filtered first when filters are
 * stored) and handed to the pager. Otherwise tracks are fetched first, tracksSuccessful starts the
 * sessions fetch, and sessionsSuccessful groups, caches and shows the result. A progress dialog
 * covers that chain until a callback or onPause dismisses it. New filters arrive through
 * onFilterDone and are applied the same way.
 */
package net.dorsara.caeii.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.dorsara.caeii.R;
import net.dorsara.caeii.adapters.SessionsCollectionPagerAdapter;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.listeners.TrackFilterListener;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Session;
import net.dorsara.caeii.models.Speaker;
import net.dorsara.caeii.models.Track;
import net.dorsara.caeii.tasks.sessions.FetchSessionsHandler;
import net.dorsara.caeii.tasks.sessions.FetchSessionsTask;
import net.dorsara.caeii.tasks.sessions.FetchSessionsTaskCompleteListener;
import net.dorsara.caeii.tasks.speakers.FetchSpeakersHandler;
import net.dorsara.caeii.tasks.speakers.FetchSpeakersTask;
import net.dorsara.caeii.tasks.speakers.FetchSpeakersTaskCompleteListener;
import net.dorsara.caeii.tasks.tracks.FetchTracksHandler;
import net.dorsara.caeii.tasks.tracks.FetchTracksTask;
import net.dorsara.caeii.tasks.tracks.FetchTracksTaskCompleteListener;
import net.dorsara.caeii.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleFragment extends Fragment implements FetchSessionsHandler,
        FetchTracksHandler, FetchSpeakersHandler, TrackFilterListener {

    /**
     * Argument key for the Event parcelable; onCreateView reads it without a check, so the
     * arguments bundle must be set.
     */
    public static final String SCHEDULE_ARGS_EVENT = "event";
    /**
     * Passed to the pager adapter as the owner value. SessionsListFragment enables pull-to-refresh
     * only when its owner equals this value, and finds this fragment by this tag.
     */
    public static final String TAG = "ScheduleFragment";
    private FetchSessionsTask _sessionsTask;
    private ViewPager _sessionsViewPager;
    private SessionsCollectionPagerAdapter _sessionsPagerAdapter;
    /**
     * Maps each day key to that day's sessions in insertion order. set_sessions creates it once
     * and afterwards only clears and refills it, because this instance is the one given to the
     * pager adapter.
     */
    private LinkedHashMap<String, List<Session>> _sessions;
    private Event _event;
    private List<Track> _tracks;
    private HashMap<Integer, Speaker> _speakers;
    /**
     * Created by fetchTracks and null before the first fetch. Dismissed by sessionsSuccessful,
     * sessionsFailed, tracksFailed or onPause.
     */
    private ProgressDialog _progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the ActionBar to contain a menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.schedule, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_filter:
                // Build the fragment and set its arguments
                FilterTracksFragment fragment = new FilterTracksFragment();
                fragment.setListener(this);
                // Supply tracks list as an argument
                Bundle bundle = new Bundle();
                // The cast requires the tracks list to be an ArrayList. The fragment is added on
                // top of module_content with a back-stack entry, so Back removes only the filter
                // screen.
                bundle.putParcelableArrayList("Tracks",(ArrayList<Track>)_tracks);
                fragment.setArguments(bundle);

                // Push it into the stack
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.module_content, fragment,
                                "FilterTracksFragment")
                        .addToBackStack(null)
                        .commit();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);

        getActivity().setTitle(getResources().getString(R.string.nav_schedule_module));

        _event = getArguments().getParcelable(SCHEDULE_ARGS_EVENT);

        _sessionsViewPager = (ViewPager) rootView.findViewById(R.id.pager);

        return rootView;
    }

    @Override
    public void onResume() {
        // Runs on every return to the fragment, so the cached lists are read and regrouped each
        // time.
        super.onResume();
        // Load sessions and tracks lists from app Application
        ArrayList<Session> sessions =
                ((AttenderConfig) getActivity().getApplication())
                        .get_sessionsList();
        _tracks =
                ((AttenderConfig) getActivity().getApplication())
                        .get_tracksList();

        _speakers =
                ((AttenderConfig) getActivity().getApplication())
                        .getSpeakersList();
        // Speakers load on their own. Nothing below waits for them.
        if(_speakers == null || _speakers.size() == 0){
            fetchSpeakers();
        }


        // Load the stored track filters from app Application
        ArrayList<Integer> filters =
                ((AttenderConfig) getActivity().getApplication())
                        .get_filters();

        // Both lists are required. If either is missing, loading restarts with tracks, because the
        // sessions fetch is only started from tracksSuccessful.
        if (sessions != null && _tracks != null) {
            if (filters != null && filters.size() > 0) {
                // Filter sessions tracks that match with filters
                set_sessions(filterSessionsByTrack(filters, sessions));
            } else {
                set_sessions(getSessionsByDate(sessions));
            }

            buildSessionsAdapter();
        } else {
            fetchTracks();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
    }

    /**
     * Must run after set_sessions has created _sessions. The first call builds the adapter around
     * _sessions and the tracks; later calls only notify it, which works because _sessions is
     * refilled in place.
     */
    public void buildSessionsAdapter() {
        // Check if the adapter is empty
        if (_sessionsViewPager.getAdapter() == null) {
            _sessionsPagerAdapter = new SessionsCollectionPagerAdapter(
                    getChildFragmentManager(), _sessions, (ArrayList<Track>)_tracks, TAG);

            _sessionsViewPager.setAdapter(_sessionsPagerAdapter);
        } else {
            _sessionsPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts a task only when none exists or the last one has finished, so a call made while a
     * fetch is pending or running does nothing.
     */
    public void fetchSessions() {
        // Avoid multiple fetch calls
        if (_sessionsTask == null ||
                _sessionsTask.getStatus() == AsyncTask.Status.FINISHED) {
            _sessionsTask = new FetchSessionsTask(getActivity(),
                    new FetchSessionsTaskCompleteListener(this));

            _sessionsTask.execute(get_event());
        }
    }

    /**
     * First step of the load chain. The dialog shown after the task starts is indeterminate and
     * not cancelable, so it stays up until code dismisses it.
     */
    public void fetchTracks() {
        FetchTracksTask task = new FetchTracksTask(getActivity(),
                new FetchTracksTaskCompleteListener(this));

        task.execute(get_event());

        // Show progress dialog to wait for sessions to load
        _progressDialog = ProgressDialog.show(getActivity(), null,
                getString(R.string.pd_loading), true, false);
    }

    public void fetchSpeakers(){
        FetchSpeakersTask speakersTask = new FetchSpeakersTask(getActivity(),
                new FetchSpeakersTaskCompleteListener(this));
        speakersTask.execute(get_event());
    }

    /**
     * Keys are the formatted start day, in the order days are first met. Consecutive sessions with
     * the same key share one list, and a change of key closes it. For example, starts on days A,
     * A, B give {A: [s1, s2], B: [s3]}. Null or empty input returns an empty map, not null.
     */
    public LinkedHashMap<String, List<Session>> getSessionsByDate(
            List<Session> sessions) {

        LinkedHashMap<String, List<Session>> map =
                new LinkedHashMap<String, List<Session>>();
        String dayKey;
        String currentDayKey;
        List<Session> listSession = new ArrayList<Session>();

        // If sessions list has content, start the iteration
        if (!(sessions == null) && sessions.size() > 0) {
            // Get the first session's content
            currentDayKey = DateUtils.getDayMonthYear(sessions.get(0)
                    .get_start());
            listSession = new ArrayList<Session>();

            for (Session session : sessions) {
                // Get the formatted day for the current session
                dayKey = DateUtils.getDayMonthYear(session.get_start());

                // Check if it changed from the one of the previous session
                if (currentDayKey.equals(dayKey)) {
                    listSession.add(session);
                } else {
                    // Add the sessions list to the map corresponding
                    // to the actual day, then reset the list
                    map.put(currentDayKey, listSession);
                    currentDayKey = dayKey;
                    listSession = new ArrayList<Session>();

                    // Add the current session to list, thus completing
                    // the restart of the process
                    listSession.add(session);
                }
            }
            // After the loop has finished, the last day's list remains
            // to be inserted into the map together with its day
            map.put(currentDayKey, listSession);
        }

        return map;
    }

    /**
     * Groups by date without applying stored filters, then builds or refreshes the pager and
     * caches the full list for later resumes.
     */
    @Override
    public void sessionsSuccessful(JSONArray object) {
        ArrayList<Session> sessions =
                (ArrayList<Session>) parseSessionsList(object);

        // Clear the previously grouped sessions
        if (_sessions != null) {
            _sessions.clear();
        }

        // Get the sessions linked hash map, into the map an existing adapter holds
        set_sessions(getSessionsByDate(sessions));
        buildSessionsAdapter();

        // Store the full list of sessions
        ((AttenderConfig) getActivity().getApplication())
                .set_sessionsList(sessions);

        if (!getActivity().isFinishing() && _progressDialog != null) {
            _progressDialog.dismiss();
        }
    }

    @Override
    public void sessionsFailed(String message) {
        if (!getActivity().isFinishing() && _progressDialog != null) {
            _progressDialog.dismiss();
        }
    }

    /**
     * An element that throws JSONException is logged and skipped, so the result can be shorter
     * than the array. SessionsListFragment also uses this after a refresh.
     */
    public List<Session> parseSessionsList(JSONArray sessionsJson) {
        Session session;
        List<Session> sessions = new ArrayList<Session>();
        for (int i = 0; i < sessionsJson.length(); i++) {
            try {
                session = new Session(sessionsJson.getJSONObject(i));
                sessions.add(session);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return sessions;
    }

    /**
     * Skips bad elements like parseSessionsList, and also replaces _tracks. This puts the tracks
     * in place before sessionsSuccessful builds the adapter.
     */
    public ArrayList<Track> parseTracksList(JSONArray tracksJson) {
        ArrayList<Track> tracks = new ArrayList<Track>();
        Track track;
        for (int i = 0; i < tracksJson.length(); i++) {
            try {
                track = new Track(tracksJson.getJSONObject(i));
                tracks.add(track);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Store the full tracks list
        _tracks = tracks;
        return tracks;
    }

    public Event get_event() {
        return _event;
    }

    public void set_event(Event _event) {
        this._event = _event;
    }

    public LinkedHashMap<String, List<Session>> get_sessions() {
        return _sessions;
    }

    /**
     * Copies the entries into the existing map instead of replacing it, and creates the map on the
     * first call. Passing _sessions itself would leave it empty, because clear runs before putAll.
     */
    public void set_sessions(
            LinkedHashMap<String, List<Session>> sessions) {
        if (_sessions != null) {
            _sessions.clear();
        } else {
            _sessions = new LinkedHashMap<String, List<Session>>();
        }

        _sessions.putAll(sessions);
    }

    @Override
    public void speakersSuccessful() {
        _speakers =
                ((AttenderConfig) getActivity().getApplication())
                        .getSpeakersList();
    }

    @Override
    public void speakersFailed(String message) {
        // Nothing to do here
    }

    /**
     * Caches the tracks before requesting sessions, so the tracks exist when the sessions are
     * shown.
     */
    @Override
    public void tracksSuccessful(JSONArray object) {
        ArrayList<Track> tracks = parseTracksList(object);

        // Store the full tracks list in app Application
        ((AttenderConfig) getActivity().getApplication())
                .set_tracksList(tracks);

        // Fetch sessions asynchronously
        fetchSessions();
    }

    @Override
    public void tracksFailed(String message) {
        // Sessions are not requested, so the loading dialog closes here
        if (!getActivity().isFinishing() && _progressDialog != null) {
            _progressDialog.dismiss();
        }
    }

    /**
     * Regroups and refreshes only when sessions and tracks are loaded. The filters are saved
     * either way, so the next onResume applies them.
     */
    @Override
    public void onFilterDone(ArrayList<Integer> filters) {
        // Load sessions and tracks lists from app Application
        ArrayList<Session> sessions = ((AttenderConfig) getActivity()
                .getApplication()).get_sessionsList();

        if (sessions != null && _tracks != null) {
            // Filter sessions tracks that match with filters
            set_sessions(filterSessionsByTrack(filters, sessions));
            buildSessionsAdapter();
        }

        // Store just filtered tracks list
        ((AttenderConfig) getActivity().getApplication())
                .set_filters(filters);
    }

    /**
     * Filters are track ids to exclude, checked only against each session's first track. With
     * filters [3], a session with tracks [3, 5] is dropped and one with [5, 3] is kept. Empty
     * filters keep every session, which gives the same result as getSessionsByDate.
     */
    public LinkedHashMap<String, List<Session>> filterSessionsByTrack(
        ArrayList<Integer> filters, List<Session> sessions) {

        // Build and populate session list
        List<Session> filteredSessions = new ArrayList<Session>();
        for (Session session : sessions) {
            // Sessions without tracks are always displayed
            if (session.get_tracks() == null || session.get_tracks().size() == 0
                    || !filters.contains(session.get_tracks().get(0))) {
            // Sessions whose first track is filtered out are skipped
            filteredSessions.add(session);
            }
        }

        return getSessionsByDate(filteredSessions);
    }

}
