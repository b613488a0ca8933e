/*
 * Holds the values a screen needs to restyle itself at run time: a theme id, a navigation bar
 * colour string and background int, a tabs colour string and a font int. Besides plain getters and
 * setters, it implements Parcelable so an instance can travel inside an Android Parcel. For that,
 * writeToParcel and the Parcel constructor must handle the five fields in the same order.
 */
package net.dorsara.caeii.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents the design details required to render an specific layout style on the fly.
 */
public class DesignConfiguration implements Parcelable {
    /**
     * The theme id.
     */
    private int theme;

    /**
     * The navigation bar colour as a string.
     */
    private String navColour;

    /**
     * The navigation bar background.
     */
    private int navBackground;

    /**
     * Tab's colour.
     */
    private String tabsColour;

    /**
     * Layout's main font.
     */
    private int font;

    /**
     * Leaves the ints at 0 and the colour strings null until setters run.
     */
    public DesignConfiguration() {
    }


    public DesignConfiguration(int theme, String navColour, int navBackground, String tabsColour, int font) {
        this.theme = theme;
        this.navColour = navColour;
        this.navBackground = navBackground;
        this.tabsColour = tabsColour;
        this.font = font;
    }

    public int getTheme() {
        return theme;
    }

    public void setTheme(int theme) {
        this.theme = theme;
    }

    public String getNavColour() {
        return navColour;
    }

    public void setNavColour(String navColour) {
        this.navColour = navColour;
    }

    public int getNavBackground() {
        return navBackground;
    }

    public void setNavBackground(int navBackground) {
        this.navBackground = navBackground;
    }

    public String getTabsColour() {
        return tabsColour;
    }

    public void setTabsColour(String tabsColour) {
        this.tabsColour = tabsColour;
    }

    public int getFont() {
        return font;
    }

    public void setFont(int font) {
        this.font = font;
    }

    /**
     * Creates a DesignConfiguration instance based on a parcel
     *
     * @param in the source parcel
     */
    public DesignConfiguration(Parcel in) {
        // Reads int, string, int, string, int, the exact sequence writeToParcel writes; adding or
        // moving a field means changing both methods together.
        theme = in.readInt();
        navColour = in.readString();
        navBackground = in.readInt();
        tabsColour = in.readString();
        font = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(theme);
        dest.writeString(navColour);
        dest.writeInt(navBackground);
        dest.writeString(tabsColour);
        dest.writeInt(font);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, and it passes each one to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<DesignConfiguration> CREATOR = new Parcelable.Creator<DesignConfiguration>() {
        public DesignConfiguration createFromParcel(Parcel in) {
            return new DesignConfiguration(in);
        }

        public DesignConfiguration[] newArray(int size) {
            return new DesignConfiguration[size];
        }
    };
}
