package net.dorsara.caeii.models;

/**
 * This class represents the basic tweet information. To quickly use in the adapter.
 */
public class Tweet {

    /**
     * The URL to the avatar's image.
     */
    private String avatarImgURL;

    /**
     * The username or name that owns the tweet
     */
    private String avatarName;

    /**
     * The tweet message.
     */
    private String message;

    /**
     * The avatar's Twitter profile URL.
     */
    private String profileURL;

    /**
     * Leaves profileURL null. It is only derived in the three-argument constructor.
     */
    public Tweet() {
    }

    public Tweet(String avatarImgURL, String avatarName, String message) {
        this.avatarImgURL = avatarImgURL;
        this.avatarName = avatarName;
        this.message = message;
        this.profileURL = "http://www.twitter.com/" + avatarName;
    }

    /**
     * @return the avatarImgURL
     */
    public String getAvatarImgURL() {
        return avatarImgURL;
    }

    /**
     * @param avatarImgURL the avatarImgURL to set
     */
    public void setAvatarImgURL(String avatarImgURL) {
        this.avatarImgURL = avatarImgURL;
    }

    /**
     * @return the avatarName
     */
    public String getAvatarName() {
        return avatarName;
    }

    /**
     * @param avatarName the avatarName to set
     */
    public void setAvatarName(String avatarName) {
        this.avatarName = avatarName;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return the profileURL
     */
    public String getProfileURL() {
        return profileURL;
    }

    /**
     * @param profileURL the profileURL to set
     */
    public void setProfileURL(String profileURL) {
        this.profileURL = profileURL;
    }
}
