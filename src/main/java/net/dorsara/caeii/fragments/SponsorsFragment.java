/*
 * Shows the event's sponsors in a pull-to-refresh list and opens a sponsor's site in the browser
 * when tapped. The adapter starts empty. onResume fills it from the sponsors held by the
 * application object, or starts FetchSponsorsTask when that store is empty. The task reports back
 * through sponsorsSuccessful or sponsorsFailed, and a pull gesture starts the same fetch again.
 */
package net.dorsara.caeii.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.adapters.SponsorsAdapter;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.tasks.sponsors.FetchSponsorsHandler;
import net.dorsara.caeii.tasks.sponsors.FetchSponsorsTask;
import net.dorsara.caeii.tasks.sponsors.FetchSponsorsTaskCompleteListener;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Fragment for sponsors
 *
 */
public class SponsorsFragment extends ListFragment implements AdapterView.OnItemClickListener,
        FetchSponsorsHandler,
        PullToRefreshAttacher.OnRefreshListener {

    public static final String TAG = "SponsorsFragment";

    private SponsorsAdapter listAdapter;

    private Event event;

    private PullToRefreshAttacher pullToRefreshAttacher;

    public SponsorsFragment() {
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Set title in the Global App
        getActivity().setTitle(getResources().getString(R.string.nav_sponsors_module));
        View rootView = inflater.inflate(R.layout.fragment_sponsors_list, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Create adapter that handles the display information of each element
        listAdapter = new SponsorsAdapter(getActivity(), new ArrayList<>(),
                ((EventActivity) getActivity()).getImageWorker());
        setListAdapter(listAdapter);

        getListView().setOnItemClickListener(this);

        pullToRefreshAttacher = ((EventActivity) getActivity())
                .getPullToRefreshAttacher();
        // Registers the list with the activity's shared attacher, so a pull on it calls
        // onRefreshStarted on this fragment.
        pullToRefreshAttacher.addRefreshableView(getListView(), this);
    }

    /**
     * Rows whose company URL is the empty string do nothing; any other URL is parsed and handed to
     * an ACTION_VIEW intent.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Attempt to open the default browser with the company site
        if (!listAdapter.getItem(position).getCompanyURL().equals(""))
        {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(listAdapter.getItem(position).getCompanyURL()));

            getActivity().startActivity(browserIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Record an analytics event
        ((EventActivity) getActivity()).recordAnalytics("Sponsors", null, 1);
        // Check if the application already have a loaded set of sponsors

        if (((AttenderConfig) getActivity().getApplication())
                .isSponsorsEmpty()) {
            // Attempt to fetch a sponsor list
            fetchSponsors();
        } else {
            // Sponsors already loaded are reused, so returning to this screen makes no network
            // request.
            listAdapter
                    .changeDataSet(((AttenderConfig) getActivity().getApplication()).get_sponsors());
        }
    }

    public void fetchSponsors() {
        FetchSponsorsTask sponsorsTask = new FetchSponsorsTask(getActivity(),
                new FetchSponsorsTaskCompleteListener
                        (this));
        // The event given to setEvent is the task's only parameter.
        sponsorsTask.execute(event);
    }

    public void sponsorsSuccessful() {
        // Reads the list back from the application object rather than from the task, so the task
        // is expected to have stored it there before this callback runs.
        listAdapter.changeDataSet(((AttenderConfig) getActivity().getApplication()).get_sponsors());

        // The fetch may have come from onResume rather than a pull gesture, so the indicator is
        // only closed when it is actually showing.
        if (pullToRefreshAttacher.isRefreshing()) {
            pullToRefreshAttacher.setRefreshComplete();
        }
    }

    public void sponsorsFailed(String message) {
        // A failure leaves the list showing whatever it held before.
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        if (pullToRefreshAttacher.isRefreshing()) {
            pullToRefreshAttacher.setRefreshComplete();
        }
    }

    /**
     * Refresh method for PullToRefresh widget
     *
     * @param view
     */
    @Override
    public void onRefreshStarted(View view) {
        // Refetches even when sponsors are already loaded, replacing the list on success.
        fetchSponsors();
    }

}
