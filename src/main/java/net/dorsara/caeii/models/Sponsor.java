/*
 * A plain holder for one sponsor's name, logo path and web address, set field by field; unlike the
 * other models here it is not Parcelable, so it cannot be put into an Intent as it is.
 */
package net.dorsara.caeii.models;

/**
 * This class represents a sponsor of the event.
 */
public class Sponsor {

    private String name;

    /**
     * The path of the company's logo, appended to the image server's address.
     */
    private String companyLogo;

    /**
     * The company's web site, opened when the sponsor is tapped.
     */
    private String companyURL;

    /**
     * Leaves every field null until set.
     */
    public Sponsor() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }

    /**
     * Returned as stored, null if never set.
     */
    public String getCompanyURL() {
        return companyURL;
    }

    public void setCompanyURL(String companyURL) {
        this.companyURL = companyURL;
    }
}
