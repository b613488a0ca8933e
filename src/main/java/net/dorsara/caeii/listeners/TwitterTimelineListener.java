package net.dorsara.caeii.listeners;

import java.util.ArrayList;

import net.dorsara.caeii.models.Tweet;

/**
 * provides a callback method that is called when twitter is ready
 * with a query
 */
public interface TwitterTimelineListener {
    /**
     * called when twitter is ready
     *
     * @param tweets   the tweets objects fetched from twitter
     * @param topId    the id of the first tweet in the list
     * @param lastId   the id of the last tweet in the list
     */
    void updateTweetsAdapter(ArrayList<Tweet> tweets,
                             long topId, long lastId);

    /**
     * called when oauth authentication is ready
     *
     * @param verifier the required verifier string
     */
    void authenticationSuccess(String verifier);

    /**
     * called when oauth authentication fails
     */
    void authenticationFailed();

    /**
     * called when the OAuth permission should be requested and,
     * after that, the timeline fetched
     */
    void notifyOAuthAndFetchTimeline();
}
