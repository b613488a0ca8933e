/*
 * A Parcelable speaker record with plain getters and setters, filled one field at a time and
 * passed between screens as a parcel. The parcel constructor and writeToParcel carry the six
 * fields in one shared order: the int id first, then the five strings.
 */
package net.dorsara.caeii.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents a speaker of the event.
 */
public class Speaker implements Parcelable {

    /**
     * The id of the speaker, as listed in a session's speakers.
     */
    private int id;

    private String name;

    /**
     * Null until setBio runs, since the no-argument constructor leaves it unset.
     */
    private String bio;

    /**
     * The speaker's Twitter handle.
     */
    private String twitter;

    /**
     * The path of the speaker's photo, appended to the image server's address.
     */
    private String photoURL;

    private String title;

    /**
     * Leaves the strings null and the id zero until set.
     */
    public Speaker() {
    }

    /**
     * Creates a Speaker instance based on a parcel
     *
     * @param in the source parcel
     */
    public Speaker(Parcel in) {
        // Reads fields in the same order writeToParcel writes them.
        id = in.readInt();
        name = in.readString();
        bio = in.readString();
        twitter = in.readString();
        photoURL = in.readString();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are among the fields, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in Speaker(Parcel); a field added on one side only would shift
        // every later value.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(bio);
        dest.writeString(twitter);
        dest.writeString(photoURL);
        dest.writeString(title);
    }

    /**
     * Android looks up this public static CREATOR to rebuild speakers, and arrays of them, from a
     * parcel.
     */
    public static final Parcelable.Creator<Speaker> CREATOR = new Parcelable.Creator<Speaker>() {
        public Speaker createFromParcel(Parcel in) {
            return new Speaker(in);
        }

        public Speaker[] newArray(int size) {
            return new Speaker[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
