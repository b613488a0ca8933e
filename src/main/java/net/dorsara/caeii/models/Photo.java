package net.dorsara.caeii.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a photo.
 */
public class Photo implements Parcelable {

    /**
     * Constant string constants to be used when retrieving JSON response values of a photo.
     */
    public static final String PHOTO_ID = "id", PHOTO_NAME = "name", PHOTO_URL = "photoUrl", PHOTO_GRID = "photoGrid", PHOTO_LIKES = "likes",
                                PHOTO_USER_LIKES = "users_likes";

    /**
     * The id of the photo.
     */
    private int _id;

    /**
     * The name/title of the photo.
     */
    private String _name;

    /**
     * The url of the photo.
     */
    private String _photoUrl;

    /**
     * The url of the photo for grid view.
     */
    private String _photoGrid;

    /**
     * The number of likes that the photo has received.
     */
    private int _likes;

    /**
     * The list of user ids that have liked the photo.
     */
    private ArrayList<Integer> _usersLikes;

    /**
     * Parses keys in order. A missing or mistyped key throws, is logged, and stops parsing at that
     * point. Fields read before it keep their values; later ones stay at 0 or null, including
     * _usersLikes.
     */
    public Photo(JSONObject photo) {
        try {
            _id = photo.getInt(PHOTO_ID);
            _name = photo.getString(PHOTO_NAME);
            _photoUrl = photo.getString(PHOTO_URL);
            _photoGrid = photo.getString(PHOTO_GRID);
            _likes = photo.getInt(PHOTO_LIKES);
            JSONArray usersLikes = photo.getJSONArray(PHOTO_USER_LIKES);
            // An empty array still gives a non-null, empty list.
            if(usersLikes != null) {
                _usersLikes = new ArrayList<Integer>();
                for(int j=0;j<usersLikes.length();j++) {
                    _usersLikes.add(usersLikes.getInt(j));
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a Photo instance based on a parcel
     *
     * @param in the source parcel
     */
    public Photo(Parcel in) {
        // The order must match writeToParcel: id, name, photo URL, grid URL, likes, user likes.
        // After this constructor _usersLikes is always non-null, unlike after a failed JSON parse.
        _id = in.readInt();
        _name = in.readString();
        _photoUrl = in.readString();
        _photoGrid = in.readString();
        _likes = in.readInt();
        _usersLikes = new ArrayList<Integer>();
        in.readList(_usersLikes, Integer.class.getClassLoader());
    }

    /**
     * @return the photo _id
     */
    public int get_id() {
        return _id;
    }

    /**
     * @param photoID the id of the photo to set
     */
    public void set_id(int photoID) {
        _id = photoID;
    }

    /**
     * @return the photo _name
     */
    public String get_name() {
        return _name;
    }

    /**
     * @param photoName the name of the photo to set
     */
    public void set_name(String photoName) {
        _name = photoName;
    }

    /**
     * @return the photo _photoUrl
     */
    public String get_photoUrl() {
        return _photoUrl;
    }

    /**
     * @param photoUrl the url of the photo to set
     */
    public void set_photoUrl(String photoUrl) {
        _photoUrl = photoUrl;
    }

    /**
     * @return the likes number of the _photo
     */
    public int get_likes() {
        return _likes;
    }

    /**
     * @param likes the likes number to set
     */
    public void set_likes(int likes) {
        _likes = likes;
    }

    /**
     * @return the current set of user ids that liked the photo
     */
    public ArrayList<Integer> get_usersLikes() {
        return _usersLikes;
    }

    /**
     * @param usersLikes the set of user ids that liked the photo
     */
    public void set_usersLikes(ArrayList<Integer> usersLikes) {
        _usersLikes = usersLikes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(_name);
        dest.writeString(_photoUrl);
        dest.writeString(_photoGrid);
        dest.writeInt(_likes);
        // Must remain the last value written, to match the read order in Photo(Parcel).
        dest.writeList(_usersLikes);
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };

    /**
     * get the photo url for grid view
     *
     * @return the photo url for grid view
     */
    public String get_photoGrid() {
        return _photoGrid;
    }

    /**
     * Set the photo url for grid view
     *
     * @param photoGrid the photo url for grid view
     */
    public void set_photoGrid(String photoGrid) {
        this._photoGrid = photoGrid;
    }
}
