package net.dorsara.caeii.models;

import java.util.ArrayList;

/**
 * This class represents the social section of the conference. In other words, the twitter usernames such as the event's hashtag.
 */
public class Social {

    /**
     * Event's hashtag.
     */
    private String hashtag;

    /**
     * Event's twitter usernames.
     */
    private ArrayList<String> twitterUsernames;

    /**
     * Empty constructor initializing the list of usernames as well.
     */
    public Social() {
        // Starting with an empty list lets addTwitterUser work without calling a setter first.
        setTwitterUsernames(new ArrayList<String>());
    }

    /**
     * Creates an instance of Social based on a hashtag and a list of twitter usernames.
     *
     * @param hashtag the hashtag used by the event.
     * @param usernames the users to get posts from.
     */
    public Social(String hashtag, ArrayList<String> usernames) {
        // The list is stored as given, not copied. Passing null makes a later addTwitterUser call
        // throw.
        setHashtag(hashtag);
        setTwitterUsernames(usernames);
    }

    /**
     * @return the hashtag
     */
    public String getHashtag() {
        return hashtag;
    }

    /**
     * @param hashtag the hashtag to set
     */
    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    /**
     * Add a twitter username to get the posts from.
     *
     * @param username the user to add to the list of usernames.
     */
    public void addTwitterUser(String username) {
        // Adds to the same list object that getTwitterUsernames returns, so callers holding that
        // list see the change.
        this.twitterUsernames.add(username);
    }

    /**
     * @return the twitterUsernames
     */
    public ArrayList<String> getTwitterUsernames() {
        return twitterUsernames;
    }

    /**
     * @param twitterUsernames the twitterUsernames to set
     */
    public void setTwitterUsernames(ArrayList<String> twitterUsernames) {
        this.twitterUsernames = twitterUsernames;
    }
}
