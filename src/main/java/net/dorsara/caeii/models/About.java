package net.dorsara.caeii.models;

/**
 * This class represents the "about" section of the conference.
 */
public class About {

    /**
     * Description about the conference.
     */
    private String description;

    /**
     * Conference's facebook URL.
     */
    private String facebookURL;

    /**
     * Conference's twitter URL.
     */
    private String twitterURL;

    /**
     * URL to the app logo
     */
    private String appLogoURL;

    /**
     * Leaves every field null until the setters are called.
     */
    public About() {
    }

    /**
     * All four parameters are Strings, so passing them in the wrong order still compiles. Keep the
     * order: description, Facebook URL, Twitter URL, logo URL.
     */
    public About(String description, String facebookURL, String twitterURL, String appLogoURL) {
        this.description = description;
        this.facebookURL = facebookURL;
        this.twitterURL = twitterURL;
        this.appLogoURL = appLogoURL;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the facebookURL
     */
    public String getFacebookURL() {
        return facebookURL;
    }

    /**
     * @param facebookURL the facebookURL to set
     */
    public void setFacebookURL(String facebookURL) {
        this.facebookURL = facebookURL;
    }

    /**
     * @return the twitterURL
     */
    public String getTwitterURL() {
        return twitterURL;
    }

    /**
     * @param twitterURL the twitterURL to set
     */
    public void setTwitterURL(String twitterURL) {
        this.twitterURL = twitterURL;
    }

    public String getAppLogoURL() {
        return appLogoURL;
    }

    public void setAppLogoURL(String appLogoURL) {
        this.appLogoURL = appLogoURL;
    }
}
