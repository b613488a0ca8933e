/*
 * A read-only track built either from the service's JSONObject or from a parcel; once made, its
 * id, name and colour cannot change, since only getters are offered.
 */
package net.dorsara.caeii.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a track, a theme that groups sessions.
 */
public class Track implements Parcelable {

    /**
     * Constant string constants to be used when retrieving JSON response values of a track.
     */
    public static final String TRACK_ID = "id", TRACK_NAME = "name", TRACK_COLOUR = "colour";

    /**
     * The id of the track, as listed in a session's tracks
     */
    private int _id;

    /**
     * The name of the track
     */
    private String _name;

    /**
     * The name of the track's color resource, e.g. "track_blue"
     */
    private String _colour;

    /**
     * Builds a track from a JSONObject.
     *
     * @param track the JSONObject the track is built from.
     * @throws JSONException when one of the three keys is missing.
     */
    public Track(JSONObject track) throws JSONException {
        // Reads id, then name, then colour; the first missing key throws, so no half-filled track
        // is ever returned.
        _id = track.getInt(TRACK_ID);
        _name = track.getString(TRACK_NAME);
        _colour = track.getString(TRACK_COLOUR);
    }

    /**
     * Creates a Track instance based on a parcel
     *
     * @param in the source parcel
     */
    public Track(Parcel in) {
        // Read order must match writeToParcel: the int id first, then name, then colour.
        _id = in.readInt();
        _name = in.readString();
        _colour = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(_name);
        dest.writeString(_colour);
    }

    /**
     * Public static CREATOR lets Android rebuild tracks, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator<Track> CREATOR = new Parcelable.Creator<Track>() {
        public Track createFromParcel(Parcel in) {
            return new Track(in);
        }

        public Track[] newArray(int size) {
            return new Track[size];
        }
    };

    public int get_id() {
        return _id;
    }

    public String get_name() {
        return _name;
    }

    /**
     * The name of a colour resource, not a colour value; a caller still has to resolve it.
     */
    public String get_colour() {
        return _colour;
    }
}
