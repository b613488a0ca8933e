/*
 * Shows one page of schedule sessions as a list and opens a details screen when a row is tapped.
 * Sessions, tracks and an owner tag come from the arguments, and the tracks are indexed by id for
 * lookups. When the owner is the schedule fragment, pull-to-refresh fetches the sessions again and
 * caches them in the application. It then asks the ScheduleFragment found by its tag to regroup
 * them with the stored filters and refresh its pager.
 */
package net.dorsara.caeii.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.dorsara.caeii.R;
import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.activities.SessionDetailsActivity;
import net.dorsara.caeii.adapters.SessionAdapter;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Session;
import net.dorsara.caeii.models.Speaker;
import net.dorsara.caeii.models.Track;
import net.dorsara.caeii.tasks.sessions.FetchSessionsHandler;
import net.dorsara.caeii.tasks.sessions.FetchSessionsTask;
import net.dorsara.caeii.tasks.sessions.FetchSessionsTaskCompleteListener;

import org.json.JSONArray;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class SessionsListFragment extends ListFragment implements
    PullToRefreshAttacher.OnRefreshListener, FetchSessionsHandler, AdapterView.OnItemClickListener {

  public static final String TAG = "SessionsListFragment";
  /**
   * The owner and tracks arguments must be present: the owner is compared with equals and the
   * tracks are iterated, so a null value throws.
   */
  public static final String ARG_OWNER = "Owner";
  public static final String ARG_LIST = "List";
  public static final String ARG_TRACKS = "Tracks";
  private ListView _sessionsList;
  /**
   * Assigned only when the owner is the schedule fragment. The refresh callbacks that use it can
   * only fire after this list has been registered with it.
   */
  private PullToRefreshAttacher pullToRefreshAttacher;
  private SessionAdapter _sessionAdapter;
  private String _owner;
  private HashMap<Integer, Track> _tracks;
  private HashMap<Integer, Speaker> _speakers;
  private Event _event;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View rootView =
        inflater.inflate(R.layout.fragment_schedule_list, container, false);
    this._sessionsList = (ListView) rootView.findViewById(android.R.id.list);

    // Load the sessions and tracks lists from the arguments
    Bundle args = getArguments();
    ArrayList<Session> sessions = args.getParcelableArrayList(ARG_LIST);
    ArrayList<Track> tracks = args.getParcelableArrayList(ARG_TRACKS);
    _owner = args.getString(ARG_OWNER);
    
    _tracks = getTracksIndexedById(tracks);
    
    // Retrieve the mapped speakers from the app Application
    _speakers =
        ((AttenderConfig) getActivity().getApplication()).getSpeakersList();

    _sessionAdapter =
        new SessionAdapter(getActivity(), sessions, _tracks);
    
    setListAdapter(_sessionAdapter);

    // Enable pull-to-refresh only on root schedule
    if (_owner.equals(ScheduleFragment.TAG)) {
      pullToRefreshAttacher =
          ((EventActivity) getActivity()).getPullToRefreshAttacher();

      pullToRefreshAttacher.addRefreshableView(_sessionsList, this);
    }

    return rootView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    getListView().setOnItemClickListener(this);
  }

  /**
   * Refetches for the schedule fragment's event. If that fragment is missing or hidden, the
   * indicator is stopped at once and nothing is fetched.
   */
  @Override
  public void onRefreshStarted(View view) {
    // Find the ScheduleFragment in the Activity's FragmentManager
    ScheduleFragment scheduleFragment =
        (ScheduleFragment) getActivity().getSupportFragmentManager()
            .findFragmentByTag(ScheduleFragment.TAG);

    if (scheduleFragment != null && scheduleFragment.isVisible()) {
      _event = scheduleFragment.get_event();
      FetchSessionsTask sessionsTask =
          new FetchSessionsTask(getActivity(),
              new FetchSessionsTaskCompleteListener(this));

      sessionsTask.execute(_event);

    } else {
      // Dismiss the task if the fragment is not visible
      pullToRefreshAttacher.setRefreshComplete();
    }
  }

  /**
   * The full list is cached in the application even when the schedule fragment is hidden.
   * Regrouping and the pager update happen only while it is visible, with filters applied as in
   * ScheduleFragment.onResume.
   */
  @Override
  public void sessionsSuccessful(JSONArray object) {

    // Find the ScheduleFragment in the Activity's FragmentManager
    ScheduleFragment scheduleFragment =
        (ScheduleFragment) getActivity().getSupportFragmentManager()
            .findFragmentByTag(ScheduleFragment.TAG);

    // Without the schedule fragment there is nothing to parse with or update, so the result is
    // dropped.
    if (scheduleFragment == null) {
      pullToRefreshAttacher.setRefreshComplete();
      return;
    }

    List<Session> sessionsList = scheduleFragment.parseSessionsList(object);
    ((AttenderConfig) getActivity().getApplication())
        .set_sessionsList((ArrayList<Session>) sessionsList);
    
    if (scheduleFragment != null && scheduleFragment.isVisible()) {

      // Load the stored track filters from app Application
      ArrayList<Integer> filters =
          ((AttenderConfig) getActivity().getApplication()).get_filters();
      LinkedHashMap<String, List<Session>> sessions =
          new LinkedHashMap<String, List<Session>>();

      if (filters != null && filters.size() > 0) {
        // Filter sessions tracks that match with filters
        sessions =
            scheduleFragment.filterSessionsByTrack(filters, sessionsList);
      } else {
        sessions = scheduleFragment.getSessionsByDate(sessionsList);
      }

      scheduleFragment.set_sessions(sessions);
      scheduleFragment.buildSessionsAdapter();
    }

    // Dismiss the progress notification
    pullToRefreshAttacher.setRefreshComplete();
  }

  @Override
  public void sessionsFailed(String message) {
    // Dismiss the progress notification
    pullToRefreshAttacher.setRefreshComplete();
  }

  /**
   * When two tracks share an id, the later one wins.
   */
  private HashMap<Integer, Track> getTracksIndexedById(
      ArrayList<Track> tracks) {
    // Hash map with optimized track indexed access
    HashMap<Integer, Track> indexedTracks = new HashMap<Integer, Track>();

    for (Track t : tracks) {
      indexedTracks.put(t.get_id(), t);
    }
    return indexedTracks;
  }

/**
 * Sends the owner tag, the session, its speakers and its first track to the details activity.
 * Speakers are resolved by id through the map read in onCreateView, and tracks through the id
 * index.
 */
@Override
public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
	Intent intent = new Intent(getActivity(),
            SessionDetailsActivity.class);
	final Session session = _sessionAdapter.getItem(i);

	intent.putExtra("ActivityParent", _owner);
	intent.putExtra("SessionSelected", session);

	if (session.get_speakers() != null
            && session.get_speakers().size() > 0) {
	// Put all session's speakers in the intent
	ArrayList<Speaker> sessionSpeakers = new
	ArrayList<Speaker>();
	for (Integer speakerId :
	session.get_speakers()) {
	sessionSpeakers.add(_speakers.get(speakerId));
	}
	intent.putParcelableArrayListExtra("SessionSpeaker",
	sessionSpeakers);
	}

	if (session.get_tracks() != null
	&& session.get_tracks().size() > 0) {
	// Add the session's first track to the intent
	intent.putExtra("SessionTrack",
	_tracks.get(session.get_tracks().get(0)));
	}

	getActivity().startActivity(intent);
}
}
