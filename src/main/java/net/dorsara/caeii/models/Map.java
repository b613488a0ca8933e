/*
 * A Parcelable name-and-path pair for one venue map, so a map chosen on one screen can be handed
 * to another in an Intent and rebuilt there.
 */
package net.dorsara.caeii.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents a map of the event's venue.
 */
public class Map implements Parcelable {

    /**
     * The name of the map, used as its page title.
     */
    private String name;

    /**
     * The path of the map image, appended to the image server's address.
     */
    private String url;

    /**
     * Leaves both fields null until set.
     */
    public Map() {
    }

    /**
     * Creates a Map instance based on a parcel
     *
     * @param in the source parcel
     */
    public Map(Parcel in) {
        // Reads name before url, the order writeToParcel writes them; a field written as null
        // comes back null.
        name = in.readString();
        url = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    /**
     * Lets Android rebuild single maps and arrays of them from a parcel.
     */
    public static final Parcelable.Creator<Map> CREATOR = new Parcelable.Creator<Map>() {
        public Map createFromParcel(Parcel in) {
            return new Map(in);
        }

        public Map[] newArray(int size) {
            return new Map[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
