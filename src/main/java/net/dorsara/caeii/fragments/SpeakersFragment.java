/*
 * Lists an event's speakers and opens a speaker screen for the tapped one. The adapter starts
 * empty in onViewCreated. onResume then fills it from the speakers cached in the application, or
 * starts a fetch task when that cache is empty, and the success callback refills the adapter from
 * the application. Pull-to-refresh starts the same fetch, and both callbacks stop the refresh
 * indicator if it is showing.
 */
package net.dorsara.caeii.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.activities.SpeakerActivity;
import net.dorsara.caeii.adapters.SpeakersAdapter;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Speaker;
import net.dorsara.caeii.tasks.speakers.FetchSpeakersHandler;
import net.dorsara.caeii.tasks.speakers.FetchSpeakersTask;
import net.dorsara.caeii.tasks.speakers.FetchSpeakersTaskCompleteListener;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class SpeakersFragment extends ListFragment implements AdapterView.OnItemClickListener,
		FetchSpeakersHandler, PullToRefreshAttacher.OnRefreshListener {

	public static final String SPEAKER_SELECTED = "selected_list_speakers";
	private SpeakersAdapter listAdapter;
	private Event event;
	private PullToRefreshAttacher pullToRefreshAttacher;
	public static final String TAG = "SpeakersFragment";

	public SpeakersFragment() {
	}
	
	/**
	 * Must be set before any fetch, since fetchSpeakers passes this event to the task.
	 */
	public void setEvent(Event e){
		event = e;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getActivity().setTitle(
				getResources().getString(R.string.nav_speakers_module));
		View rootView = inflater.inflate(R.layout.fragment_speakers_list,
				container, false);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs before onResume, so the adapter exists when onResume or a fetch callback updates it.
	 * The host must be an EventActivity, which supplies the image worker and the pull-to-refresh
	 * attacher.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listAdapter = new SpeakersAdapter(this.getActivity(),
				new ArrayList<Speaker>(), ((EventActivity)getActivity()).getImageWorker());
		setListAdapter(listAdapter);
		getListView().setOnItemClickListener(this);
		
		pullToRefreshAttacher = ((EventActivity) getActivity())
                .getPullToRefreshAttacher();
		pullToRefreshAttacher.addRefreshableView(getListView(), this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i,
			long l) {
		Log.v("CLICKED!!", "I entered on Item Click");

		// Create and populate the intent before transition to details activity
		Intent intent = new Intent(getActivity(), SpeakerActivity.class);
		intent.putExtra(SpeakersFragment.SPEAKER_SELECTED,
				listAdapter.getItem(i));

		getActivity().startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A task is started only when the application has no speakers cached; otherwise the
		// adapter is filled directly.
		if (((AttenderConfig)getActivity()
						.getApplication()).isSpeakersEmpty()) {
			fetchSpeakers();
		} else {
			listAdapter
					.changeDataSet(((AttenderConfig)getActivity()
								.getApplication()).enumerateSpeakers());
		}
	}

	public void fetchSpeakers() {

		// Background task that fetches the event's speakers
		FetchSpeakersTask task = new FetchSpeakersTask(this.getActivity(),
				new FetchSpeakersTaskCompleteListener(this));

		task.execute(event);
	}

	/**
	 * The callback has no result argument, so the fetched speakers are read back from the
	 * application.
	 */
	@Override
	public void speakersSuccessful() {
		// Just update the adapter with the information contained in
		// application
		listAdapter
				.changeDataSet(((AttenderConfig)getActivity()
								.getApplication())
						.enumerateSpeakers());

		// A fetch can also start from onResume without a pull gesture, so the indicator is stopped
		// only if a refresh is in progress.
		if (pullToRefreshAttacher.isRefreshing()) {
			pullToRefreshAttacher.setRefreshComplete();
		}
	}
	 

	@Override
	public void speakersFailed(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
		if (pullToRefreshAttacher.isRefreshing()) {
			pullToRefreshAttacher.setRefreshComplete();
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		fetchSpeakers();
	}

}
