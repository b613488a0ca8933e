package net.dorsara.caeii.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import net.dorsara.caeii.R;
import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.adapters.TwitterTimelineAdapter;
import net.dorsara.caeii.application.AttenderConfig;
import net.dorsara.caeii.listeners.TwitterAuthenticationDialogListener;
import net.dorsara.caeii.listeners.TwitterTimelineListener;
import net.dorsara.caeii.models.Event;
import net.dorsara.caeii.models.Social;
import net.dorsara.caeii.models.Tweet;
import net.dorsara.caeii.tasks.social.FetchSocialHandler;
import net.dorsara.caeii.tasks.social.FetchSocialTask;
import net.dorsara.caeii.tasks.social.FetchSocialTaskCompleteListener;
import net.dorsara.caeii.utils.TwitterUtils;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Fragment for the Twitter hashtag timeline display
 */
public class TwitterTimelineFragment extends ListFragment implements FetchSocialHandler,
        AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener,
        PullToRefreshAttacher.OnRefreshListener,
        TwitterTimelineListener, TwitterAuthenticationDialogListener {

    /**
     * Constants declaration
     */
    // Fragment tag
    public static final String TAG = "TwitterTimeline";

    // Twitter timeline title
    private static final String TWITTER_TIMELINE_TITLE = "#CAEII";

    private TwitterTimelineAdapter timelineAdapter;

    private Event event;

    private PullToRefreshAttacher pullToRefreshAttacher;

    // Hashtag for filtering the streaming
    private String hashtag = null;

    // Pointers to the paging keys for Twitter API
    private long MAX_ID;
    private long SINCE_ID;

    private FetchSocialTask socialTask = null;

    public TwitterTimelineFragment() {
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Initialize ids that controls the stream paging
        MAX_ID = -1;
        // For MAX_ID, -1 means the next response replaces the list instead of appending to it, so
        // a freshly created view starts from the newest page.
        SINCE_ID = -1;

        View rootView = inflater.inflate(R.layout.fragment_twitter_timeline, container, false);

        // Get reference to container and login button for authentication
        // Btn click: start login and show loading
        LinearLayout twitterBtnContainer = (LinearLayout) rootView.findViewById(R.id
                .container_twitter_connect);
        ImageButton btnTwitterConnect = (ImageButton) twitterBtnContainer.findViewById(R.id
                .btn_connect_twitter);
        btnTwitterConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((EventActivity) getActivity()).getTwitterUtils().login();
                showLoadingViewStub();
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Set title in the Global App
        String title = hashtag != null ? hashtag : TWITTER_TIMELINE_TITLE;
        // hashtag is null until socialSuccessful runs, so a new fragment shows the fixed title.
        getActivity().setTitle(title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.twitter_timeline, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.create_tweet:
                // User wants to post a new tweet
                if (TwitterUtils.loggedIn(getActivity())) {
                    createTweetDialog();
                } else {
                    // Show a message: dialog with ok button!
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Authentication required");
                    builder.setMessage("Twitter authentication required for posting a tweet")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                // Returning true marks the item as handled, so it is not passed on.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Create adapter that handles the display information of each timeline's entry
        timelineAdapter = new TwitterTimelineAdapter(getActivity(),
                ((EventActivity) getActivity()).getImageWorker());
        setListAdapter(timelineAdapter);

        getListView().setOnItemClickListener(this);
        getListView().setOnScrollListener(this);

        // Set the PullToRefresh pattern for this fragment
        pullToRefreshAttacher = ((EventActivity) getActivity()).getPullToRefreshAttacher();
        // The attacher belongs to the activity. This only registers the list view with it.
        pullToRefreshAttacher.addRefreshableView(getListView(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume fetches the social module, then the timeline. While logged out, the
        // connect button is shown instead.
        if (TwitterUtils.loggedIn(getActivity())) {
            fetchSocial();
        } else {
            showAuthenticationRequiredViewStub();
        }
    }

    /**
     * A call made while the previous task is RUNNING is ignored. A PENDING or FINISHED task is
     * replaced by a new one, since an AsyncTask can execute only once.
     */
    public void fetchSocial() {
        // Check it's not loading at the moment
        if (socialTask != null) {
            AsyncTask.Status stat = socialTask.getStatus();
            if (stat == AsyncTask.Status.RUNNING) {
                return;
            }
        }
        socialTask = new FetchSocialTask(getActivity(),
                new FetchSocialTaskCompleteListener
                        (this));
        socialTask.execute(event);
    }

    /**
     * The hashtag becomes the title and the default text of new tweets.
     */
    public void socialSuccessful() {
        Social social = ((AttenderConfig) getActivity().getApplication()).get_social();
        hashtag = social.getHashtag();
        getActivity().setTitle(hashtag);
        // Fetch twitter data
        fetchTimelineTweets();
    }

    public void socialFailed(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        // For displaying the timeline's user profile
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(timelineAdapter.getItem(position).getProfileURL()));

        getActivity().startActivity(browserIntent);
    }

    /**
     * PullToRefresh for fragment
     *
     * @param view
     */
    @Override
    public void onRefreshStarted(View view) {
        // Refresh started
        MAX_ID = -1;
        // Fetch tweets
        fetchTimelineTweets();
    }

    /**
     * The page position comes only from the MAX_ID and SINCE_ID fields, and results are handled in
     * updateTweetsAdapter. The loading view appears only when the list is empty, so paging and
     * refreshing keep the current rows on screen.
     */
    public void fetchTimelineTweets() {
        // Display loading while fetching
        if (timelineAdapter.getCount() == 0) {
            showLoadingViewStub();
        }
        // Fetching hashtag timeline
        ((EventActivity) getActivity()).getTwitterUtils()
                .getHashtagTimeline(hashtag != null ? hashtag : TWITTER_TIMELINE_TITLE, MAX_ID, SINCE_ID);
    }

    public void createTweetDialog() {
        // Create an instance of the CreateTweetDialog
        CreateTweetDialogFragment newTweetDialogFragment = CreateTweetDialogFragment.newInstance(
                hashtag != null ? hashtag : TWITTER_TIMELINE_TITLE);
        newTweetDialogFragment.show(getActivity().getFragmentManager(),
                CreateTweetDialogFragment.TAG);
    }

    @Override
    public void notifyOAuthAndFetchTimeline() {
        // After oauth, default behaviour: refresh data from the newest page, with the event's
        // hashtag
        MAX_ID = -1;
        fetchSocial();
    }

    /**
     * When the fragment is not visible, nothing is updated: the list, MAX_ID, flag_loading and the
     * refresh indicator all keep their old values.
     */
    @Override
    public void updateTweetsAdapter(ArrayList<Tweet> tweets, long MAX_ID, long SINCE_ID) {
        // Tweets received: update list view
        // Check if fragment is visible!
        if (isVisible()) {
            // Hide loading element
            ((LinearLayout) getView().findViewById(R.id.timeline_loading)).setVisibility(View.GONE);
            // Check if the tweets are "newer" or "older" tweets" for volatile list adapter
            if (this.MAX_ID == -1) {
                // Newer tweets
                timelineAdapter.changeDataSet(tweets);
            } else {
                // Older tweets
                timelineAdapter.addMoreTweets(tweets);
            }
            // The cursor is stored only after choosing between replace and append, because that
            // choice reads the old value. A response carrying -1 keeps the next response in
            // replace mode.
            this.MAX_ID = MAX_ID;
            // Check if the fragment is loading more tweets
            if (flag_loading) {
                flag_loading = false;
            }

            // Check for pull2refresh
            if (pullToRefreshAttacher.isRefreshing()) {
                pullToRefreshAttacher.setRefreshComplete();
            }
        }
    }

    /**
     * The loading view is shown before the verifier is exchanged for access credentials.
     */
    @Override
    public void authenticationSuccess(String oauthVerifier) {
        // Success on user auth and verifier token obtained.
        // Continue
        // Show loading
        showLoadingViewStub();
        ((EventActivity) getActivity()).getTwitterUtils().saveOAuthAccessTokenCredentials(oauthVerifier);
    }

    @Override
    public void authenticationFailed() {
        // Auth failed: offer to retry
        TwitterAuthenticationFailedDialogFragment authFailedDialog =
                TwitterAuthenticationFailedDialogFragment.newInstance(this);
        authFailedDialog.show(getActivity().getFragmentManager(),
                TwitterAuthenticationFailedDialogFragment.TAG);
    }

    @Override
    public void retryAuthentication() {
        TwitterUtils twitterUtils = ((EventActivity) getActivity()).getTwitterUtils();
        // Restart the login flow and show the loading page
        twitterUtils.cancelLogin();
        // cancelLogin runs first so the new login does not overlap the previous attempt.
        twitterUtils.login();
        showLoadingViewStub();
    }

    @Override
    public void cancelAuthentication() {
        // Show the authentication button
        showAuthenticationRequiredViewStub();
    }

    /**
     * getView() is null before onCreateView and after the view is destroyed, so calling this at
     * those times throws NullPointerException.
     */
    public void showLoadingViewStub() {
        // Hide layout twitter connect, show loading layout
        View rootView = getView();
        LinearLayout layoutLoading = (LinearLayout) rootView.findViewById(R.id
                .timeline_loading);
        LinearLayout authSectionView = (LinearLayout) rootView.findViewById(R.id
                .container_twitter_connect);
        layoutLoading.setVisibility(View.VISIBLE);
        authSectionView.setVisibility(View.GONE);
    }

    /**
     * Same view precondition as showLoadingViewStub. The two methods always toggle opposite
     * visibilities.
     */
    public void showAuthenticationRequiredViewStub() {
        // Hide loading layout, show layout twitter connect
        View rootView = getView();
        LinearLayout layoutLoading = (LinearLayout) rootView.findViewById(R.id
                .timeline_loading);
        LinearLayout authSectionView = (LinearLayout) rootView.findViewById(R.id
                .container_twitter_connect);
        layoutLoading.setVisibility(View.GONE);
        authSectionView.setVisibility(View.VISIBLE);
    }

    // Flag to avoid re-fetching on scrollstatechanged event.
    private boolean flag_loading = false;

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Acts only when scrolling stops with the last row visible. With MAX_ID no longer -1, the
        // response is appended to the list.
        if (((ListView) absListView).getLastVisiblePosition() == ((ListView) absListView)
                .getCount() - 1 &&
                scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // More tweets (if any) must be retrieved. flag_loading is set
            // back to false when the tweets arrive.
            if (!flag_loading && ((ListView) absListView).getCount() > 0) {
                // Set before the request, so further idle events at the bottom start no duplicate
                // fetch until updateTweetsAdapter clears the flag. A count of zero never pages.
                flag_loading = true;
                Toast.makeText(getActivity(), "Loading more tweets", Toast.LENGTH_SHORT).show();
                fetchTimelineTweets();
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * DialogFragment for posting new tweets
     */
    public static class CreateTweetDialogFragment extends DialogFragment implements
            DialogInterface.OnClickListener {

        // Tag for interface
        public static final String TAG = "NewTweetDialog";

        /**
         * Argument key. Its value becomes the initial text of the tweet box.
         */
        public static final String HASHTAG = "EventHashtag";

        /**
         * Factory method
         */
        public static CreateTweetDialogFragment newInstance(String hashtag) {
            CreateTweetDialogFragment fragment = new CreateTweetDialogFragment();
            // Supply the hashtag as an argument.
            Bundle args = new Bundle();
            // Kept in the arguments bundle, so the hashtag survives when the system recreates the
            // dialog.
            args.putString(HASHTAG, hashtag);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            View dialogView = inflater.inflate(R.layout.dialog_fragment_new_tweet, null);
            EditText editTweet = (EditText) dialogView.findViewById(R.id.editText_new_tweet);
            // Set text with the hashtag
            editTweet.setText(getArguments().getString(HASHTAG));
            // Add action buttons
            builder.setView(dialogView)
                    .setPositiveButton(R.string.action_send_tweet, this)
                    .setNegativeButton(R.string.action_cancel_tweet, this);
            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int id) {
            switch (id) {
                case AlertDialog.BUTTON_POSITIVE:
                    // Send tweet, no checks for > 140 chars
                    // Recover text from edittext
                    EditText editMessage = (EditText) getDialog().findViewById(R.id
                            .editText_new_tweet);
                    // Includes the prefilled hashtag unless the user removed it.
                    String message = editMessage.getText().toString();
                    ((EventActivity) getActivity()).getTwitterUtils().postTweet(message);
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    // Discard tweet
                    getDialog().cancel();
                    break;
                default:
                    // Do nothing, dialog will be dismissed automatically
            }
        }
    }

    /**
     * Dialog for displaying "authentication failed" dialog.
     */
    public static class TwitterAuthenticationFailedDialogFragment extends DialogFragment implements
            DialogInterface.OnClickListener {

        // Tag for interface
        public static final String TAG = "TwitterAuthFailedDialog";

        // Private listener, passed as a param in factory method
        private TwitterAuthenticationDialogListener authListener;

        /**
         * Factory method
         */
        public static TwitterAuthenticationFailedDialogFragment newInstance(
                TwitterAuthenticationDialogListener listener) {
            TwitterAuthenticationFailedDialogFragment fragment =
                    new TwitterAuthenticationFailedDialogFragment();
            // Held only in a field, so an instance the system recreates through the no-argument
            // constructor has no listener; its buttons then only close it.
            fragment.authListener = listener;
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            builder.setTitle(R.string.title_twitter_auth_failed_dialog);
            View dialogView = inflater.inflate(R.layout.dialog_fragment_twitter_auth_failed, null);

            // Add action buttons
            builder.setView(dialogView)
                    .setPositiveButton(R.string.action_retry_authentication, this)
                    .setNegativeButton(R.string.action_cancel_retry_authentication, this);

            return builder.create();
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            if (authListener == null) return;
            switch (i) {
                case AlertDialog.BUTTON_POSITIVE:
                    // Retry
                    // Notify the click event to the listener
                    authListener.retryAuthentication();
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    // Cancel
                    getDialog().cancel();
                    // Called after cancel so that the fragment brings back the connect button.
                    authListener.cancelAuthentication();
                    break;
                default:
                    // Do nothing, dialog will be dismissed automatically
            }
        }
    }
}
