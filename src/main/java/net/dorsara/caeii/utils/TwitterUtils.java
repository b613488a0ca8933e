/*
 * Signs a user in to Twitter through Twitter4J OAuth, pages through search results for a hashtag
 * and posts tweets, reporting outcomes to a TwitterTimelineListener. Shared state is the twitter
 * client field, the requestToken and the access token key and secret kept in
 * AttenderSharedPreferences. Sign-in runs in order: login fetches a request token and opens
 * TwitterAuthenticationActivity with its URL. The verifier that comes back is passed to
 * saveOAuthAccessTokenCredentials, which exchanges it for an access token, stores it and marks the
 * user logged in. Timeline and tweet tasks build a fresh client from the stored token each time.
 * Each starter method does nothing while its previous task is still running.
 */
package net.dorsara.caeii.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.dorsara.caeii.activities.EventActivity;
import net.dorsara.caeii.activities.TwitterAuthenticationActivity;
import net.dorsara.caeii.common.AttenderSharedPreferences;
import net.dorsara.caeii.listeners.TwitterTimelineListener;
import net.dorsara.caeii.models.Tweet;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterUtils {
	
	/**
	 * The consumer key and secret go into every client this class builds: the request-token
	 * client, fetchOAuthCredentials and each timeline and tweet task.
	 */
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	
	/**
	 * Reassigned by requestVerificationToken, fetchOAuthCredentials, FetchTimelineTask and
	 * SendTweetTask. The access-token exchange uses whichever instance is here, so it depends on
	 * the one set by requestVerificationToken not having been replaced in between.
	 */
	private Twitter twitter;
	/**
	 * Stays null until a request token is obtained. Once set, requestVerificationToken reuses it
	 * instead of asking for a new one.
	 */
	private RequestToken requestToken = null;
	
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static TwitterUtils instance = null;
	private Context context;
	
	private TwitterTimelineListener timelineListener = null;
	
	/**
	 * The last task of each kind is remembered so its starter method can check whether it is still
	 * RUNNING.
	 */
	private StartTwitterOAuthAsyncTask requestTokenTask = null;
	private SaveOAuthAccessTokenTask saveTokenTask = null;
	private FetchTimelineTask timelineTask = null;
	private SendTweetTask sendTweetTask = null;
	
	/**
	 * Starts with the Twitter4J singleton client, which the sign-in and fetch paths later replace.
	 */
	public TwitterUtils(Context context) {
		this.context = context;
        twitter = TwitterFactory.getSingleton();
    }

    /**
     * Synchronized so two threads cannot create two instances. The Context from the first call is
     * kept, and contexts passed later are ignored.
     */
    public synchronized static TwitterUtils getInstance(Context context) {
    	if (instance == null) instance = new TwitterUtils(context);
        return instance;
    }

    public Context getContext() {
        return context;
    }
    
    /**
     * A new task is created each time because an AsyncTask can be executed only once. A call while
     * the previous one is RUNNING is dropped.
     */
    public void login() {
    	if (requestTokenTask != null) {
			AsyncTask.Status stat = requestTokenTask.getStatus();
			if (stat == AsyncTask.Status.RUNNING) {
				return;
			}
    	}
		
    	requestTokenTask = new StartTwitterOAuthAsyncTask();
		requestTokenTask.execute();
	}

    /**
     * When cancelled, AsyncTask calls onCancelled instead of onPostExecute, so no
     * authenticationFailed callback follows.
     */
    public void cancelLogin() {
        if (requestTokenTask != null) {
            requestTokenTask.cancel(true);
        }
    }

    /**
     * Clears only the stored token and flag; the in-memory twitter client and requestToken keep
     * their values.
     */
    public void logout() {
        AttenderSharedPreferences.setTwitterOAuthAccessTokenKey(context, null);
        AttenderSharedPreferences.setTwitterOAuthAccessTokenSecret(context, null);
        AttenderSharedPreferences.setTwitterLoggedIn(context, false);
	}

	/**
	 * Reads the persisted flag, so it needs no instance.
	 */
	public static synchronized boolean loggedIn(Context context) {
		return AttenderSharedPreferences.getTwitterLoggedIn(context);
	}

    /**
     * Replaces the shared instance with one built from the stored access token.
     */
    public void fetchOAuthCredentials() {
        // Rebuilds the client from the access token key and secret stored by the sign-in task.
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(CONSUMER_KEY);
        builder.setOAuthConsumerSecret(CONSUMER_SECRET);
        builder.setOAuthAccessToken(AttenderSharedPreferences.getTwitterOAuthAccessTokenKey(context));
        builder.setOAuthAccessTokenSecret(AttenderSharedPreferences.getTwitterOAuthAccessTokenSecret(context));
        twitter = new TwitterFactory(builder.build()).getInstance();
    }

	/**
	 * Checks only that both stored values are non-null; it makes no network call.
	 */
	public boolean verify_credentials() {
		return (AttenderSharedPreferences.getTwitterOAuthAccessTokenKey(context) != null &&
				AttenderSharedPreferences.getTwitterOAuthAccessTokenSecret(context) != null);
	}
	
	public String getAuthenticationURL() {
		return (requestToken != null ? requestToken.getAuthenticationURL() : null);
	}

	public void requestVerificationToken() throws TwitterException {
        if (getAuthenticationURL() == null) {
            // A fresh instance, as the shared one may already hold a consumer from an earlier try.
            twitter = new TwitterFactory().getInstance();
    		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
            requestToken = twitter.getOAuthRequestToken("twittercallback:///");
        }
        
        Intent i = new Intent(getContext(), TwitterAuthenticationActivity.class);
        i.putExtra("URL", this.getAuthenticationURL());
        ((Activity) getContext()).startActivityForResult(i, 1884);
	}
	
/*
 * Asynchronous tasks
 */
	
	private class StartTwitterOAuthAsyncTask extends AsyncTask<Void, Void, Void> {
		public static final String TAG = "StartTwitterOAuthAsyncTask";
		/**
		 * Set on the background thread and read in onPostExecute on the UI thread after the
		 * background work has finished.
		 */
		private boolean failed = false;

		@Override
        protected Void doInBackground(Void... params) {
        	try {
    			// Runs the network request off the main thread.
    			requestVerificationToken();
    		} catch (TwitterException e) {
    			e.printStackTrace();
    			failed = true;
    		}
        	
        	return null;
        }
        
        @Override
        protected void onPostExecute(Void result) {
        	Log.v(TAG, "Finished task retrieving verifier");
        	// Only failure is reported here; on success the flow continues through the
        	// authentication activity's result.
        	if (failed) getTimelineListener().authenticationFailed();
		}
    }
	
	private class SaveOAuthAccessTokenTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Filled in the background only when verifyCredentials returns a user, for the analytics
		 * segment.
		 */
		private String twitterUsername = null;

		@Override
        protected Boolean doInBackground(String... oauthVerifiers) {
            Boolean response = true;
            try {
                // oauthVerifiers[0] is the verifier from the callback. It is paired with the
                // stored requestToken on the current client, and the token is persisted before the
                // user lookup runs.
                AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifiers[0]);
                AttenderSharedPreferences.setTwitterOAuthAccessTokenKey(getContext(), accessToken.getToken());
                AttenderSharedPreferences.setTwitterOAuthAccessTokenSecret(getContext(), accessToken.getTokenSecret());
                AttenderSharedPreferences.setTwitterLoggedIn(getContext(), true);
                
                // Fetches the signed-in user only to learn the screen name.
                User user = twitter.verifyCredentials();
                if (user != null) {
                	Log.v("TWITTER USER", user.getScreenName());
                    twitterUsername = user.getScreenName();
                }
                else
                	Log.v("TWITTER USER", "User is null");

            } catch (TwitterException e) {
                e.printStackTrace();
                response = false;
            }
            
            return response;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
        	super.onPostExecute(result);
        	if (result) {
        		// The segment stays empty when no screen name was obtained.
        		HashMap<String, String> segmentation = new HashMap<String, String>();
        		if (twitterUsername != null) {
        			segmentation.put("username", twitterUsername);
        		}
        		((EventActivity) getContext()).recordAnalytics("TwitterSignIn", segmentation, 1);
        		getTimelineListener().notifyOAuthAndFetchTimeline();
        	}
		}
    }
	
	/*
	 * Timeline section
	 */
	
	private class FetchTimelineTask extends AsyncTask<String, Void, Boolean> {
		private ArrayList<Tweet> tweetArrayList;
		/**
		 * MAX_ID is the paging cursor, updated during the fetch. SINCE_ID is passed through
		 * unchanged to the listener.
		 */
		private long MAX_ID, SINCE_ID;

        public FetchTimelineTask(long MAX_ID, long SINCE_ID) {
			super();
			this.setMAX_ID(MAX_ID);
			this.setSINCE_ID(SINCE_ID);
		}

		@Override
        protected Boolean doInBackground(String... hashtags) {
            Boolean response = true;
            // A fresh list on each run, so only this page's tweets reach the listener.
            tweetArrayList = new ArrayList<Tweet>();
            String oauthKey = AttenderSharedPreferences.getTwitterOAuthAccessTokenKey(getContext());
            String oauthSecret = AttenderSharedPreferences.getTwitterOAuthAccessTokenSecret(getContext());
        	try {
                // Builds a client from the stored token and replaces the shared field with it.
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(CONSUMER_KEY);
                builder.setOAuthConsumerSecret(CONSUMER_SECRET);
                builder.setOAuthAccessToken(oauthKey);
                builder.setOAuthAccessTokenSecret(oauthSecret);
                TwitterFactory factory = new TwitterFactory(builder.build());
                twitter = factory.getInstance(); 

				// hashtags[0] is the search text; mixed results, ten per page.
				Query query = new Query(hashtags[0]);
				query.setResultType("mixed");
				query.setCount(10);
				// A MAX_ID of zero or less fetches the newest page; a positive value limits
				// results to ids at or below it.
				if (getMAX_ID() > 0) query.setMaxId(getMAX_ID());
				QueryResult result = twitter.search(query);
				
				List<twitter4j.Status> statuses = result.getTweets();
				Iterator<twitter4j.Status> it = statuses.iterator();
				while (it.hasNext()) {
					twitter4j.Status status = it.next();
					tweetArrayList.add(new Tweet(
							status.getUser().getProfileImageURL(),
							status.getUser().getScreenName(),
							status.getText()));
					// The next page starts just below the oldest tweet received
					if (!it.hasNext()) {
						// Example: if the last status has id 5000, MAX_ID becomes 4999 and goes to
						// the listener for the next request. With no results MAX_ID keeps the
						// value passed in.
						setMAX_ID(status.getId()-1);
					}
				}
               
            } catch (TwitterException e) {
                e.printStackTrace();
                response = false;
            }
            
            return response;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
        	super.onPostExecute(result);
        	if (result) {
        		// The listener gets the page and both cursors only when the search succeeded.
        		getTimelineListener().updateTweetsAdapter(tweetArrayList, getMAX_ID(), getSINCE_ID());
        	}
		}

		public long getMAX_ID() {
			return MAX_ID;
		}

		public void setMAX_ID(long MAX_ID) {
			this.MAX_ID = MAX_ID;
		}

		public long getSINCE_ID() {
			return SINCE_ID;
		}

		public void setSINCE_ID(long SINCE_ID) {
			this.SINCE_ID = SINCE_ID;
		}
    }
	
	/**
	 * Callers pass 0 as MAX_ID for the first page and then the MAX_ID the listener received. A
	 * call while a fetch is RUNNING is dropped.
	 */
	public void getHashtagTimeline(String hashtag, long MAX_ID, long SINCE_ID) {
		if (timelineTask != null) {
			AsyncTask.Status stat = timelineTask.getStatus();
			if (stat == AsyncTask.Status.RUNNING) {
				return;
			}
    	}

    	timelineTask = new FetchTimelineTask(MAX_ID, SINCE_ID);
    	timelineTask.execute(hashtag);
	}
	
	/*
	 * Tweeting
	 */
	
	private class SendTweetTask extends AsyncTask<String, Void, Boolean> {
		@Override
        protected Boolean doInBackground(String... tweetMessages) {
            Boolean response = true;
            // Only the first argument is posted.
            String messageText = tweetMessages[0];
            String oauthKey = AttenderSharedPreferences.getTwitterOAuthAccessTokenKey(getContext());
            String oauthSecret = AttenderSharedPreferences.getTwitterOAuthAccessTokenSecret(getContext());
        	try {
                ConfigurationBuilder builder = new ConfigurationBuilder();
                builder.setOAuthConsumerKey(CONSUMER_KEY);
                builder.setOAuthConsumerSecret(CONSUMER_SECRET);
                builder.setOAuthAccessToken(oauthKey);
                builder.setOAuthAccessTokenSecret(oauthSecret);
                TwitterFactory factory = new TwitterFactory(builder.build());
                // Like the timeline task, this client replaces the shared field.
                twitter = factory.getInstance(); 

                twitter.updateStatus(messageText);
            } catch (TwitterException e) {
                e.printStackTrace();
                response = false;
            }
            
            return response;
        }
        
        @Override
        public void onPostExecute(Boolean result) {
        	super.onPostExecute(result);
            if (result) {
        		((EventActivity) getContext()).recordAnalytics("Tweet", null, 1);
        		getTimelineListener().notifyOAuthAndFetchTimeline();
        	}
		}
	}
	
	/**
	 * A call while a previous tweet is still RUNNING is dropped, and that message is not queued.
	 */
	public void postTweet(String message) {
		if (sendTweetTask != null) {
			AsyncTask.Status stat = sendTweetTask.getStatus();
			if (stat == AsyncTask.Status.RUNNING) {
				return;
			}
    	}

    	sendTweetTask = new SendTweetTask();
    	sendTweetTask.execute(message);
	}

	/**
	 * Must run while the client and requestToken set by requestVerificationToken are still in
	 * place.
	 */
	public void saveOAuthAccessTokenCredentials(String oauthVerifier) {
		if (saveTokenTask != null) {
			AsyncTask.Status stat = saveTokenTask.getStatus();
			if (stat == AsyncTask.Status.RUNNING) {
				return;
			}
    	}

		saveTokenTask = new SaveOAuthAccessTokenTask();
    	saveTokenTask.execute(oauthVerifier);
    }
	
/*
 * Getters and setters
 */

	public TwitterTimelineListener getTimelineListener() {
		return timelineListener;
	}

	/**
	 * Must be set before any task finishes, since every onPostExecute calls the listener directly.
	 */
	public void setTimelineListener(TwitterTimelineListener timelineListener) {
		this.timelineListener = timelineListener;
	}
	
}
