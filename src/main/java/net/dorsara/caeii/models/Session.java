package net.dorsara.caeii.models;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.dorsara.caeii.utils.DateUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a session.
 */
public class Session implements Parcelable {

    /**
     * Constant string constants to be used when retrieving JSON response values of a session.
     */
    public static final String SESSION_ID = "id", SESSION_NAME = "name", SESSION_DESCRIPTION = "description", SESSION_START = "start", SESSION_START_LONG = "start_long",
                                SESSION_END = "end", SESSION_END_LONG = "end_long", SESSION_LOCATION = "location", SESSION_SPEAKERS = "speakers",
                                SESSION_TRACKS = "tracks", SESSION_DATE = "date";

    /**
     * The id of the session
     */
    private int _id;

    /**
     * The name of the session
     */
    private String _name;

    /**
     * A description about the session
     */
    private String _description;

    /**
     * Date and time when the session starts
     */
    private Date _start;

    /**
     * Date and time when the session starts, as a long string
     */
    private String _startLong;

    /**
     * Date and time when the session ends
     */
    private Date _end;

    /**
     * Date and time when the session ends, as a long string
     */
    private String _endLong;

    /**
     * The location id of the session
     */
    private int _location;

    /**
     * The list of speaker ids related to the session
     */
    private List<Integer> _speakers;

    /**
     * The list of track ids related to the session
     */
    private List<Integer> _tracks;

    /**
     * The date when the session runs. As a string.
     */
    private String _date;

    /**
     * Leaves the lists and dates null. Set _start and _end before parcelling.
     */
    public Session() {
        super();
    }

    /**
     * Expects the column order of Favourite.getAll: id, name, description, start, start_long, end,
     * end_long, location, speakers, tracks, session_date. Start and end are epoch milliseconds.
     */
    public Session(Cursor cursor) {
        _id = cursor.getInt(0);
        _name = cursor.getString(1);
        _description = cursor.getString(2);
        _start = new Date(cursor.getLong(3));
        _startLong = cursor.getString(4);
        _end = new Date(cursor.getLong(5));
        _endLong = cursor.getString(6);
        _location = cursor.getInt(7);
        _speakers = new ArrayList<Integer>();
        // A speaker value of zero, which is also what a NULL column reads as, means no speaker, so
        // the list stays empty. A favourite therefore holds at most one speaker and one track.
        if(cursor.getInt(8) != 0)
            _speakers.add(cursor.getInt(8));
        _tracks = new ArrayList<Integer>();
        if(cursor.getInt(9) != 0)
            _tracks.add(cursor.getInt(9));
        _date = cursor.getString(10);
    }

    /**
     * Builds a session from a JSONObject.
     *
     * @param session the JSONObject the session is built from.
     */
    public Session(JSONObject session) {
        // A missing or mistyped key throws, is logged, and stops parsing there. Later fields,
        // including the speaker and track lists, remain null.
        try {
            _id = session.getInt(SESSION_ID);
            _name = session.getString(SESSION_NAME);
            _description = session.getString(SESSION_DESCRIPTION);
            _start = DateUtils.getDateFromUTCString(session.getString(Session.SESSION_START));
            _startLong = session.getString(SESSION_START_LONG);
            _end = DateUtils.getDateFromUTCString(session.getString(Session.SESSION_END));
            _endLong = session.getString(SESSION_END_LONG);
            // A JSON null location leaves _location at 0 instead of throwing.
            if(!session.isNull(SESSION_LOCATION))
                _location = session.getInt(SESSION_LOCATION);
            JSONArray speakers = session.getJSONArray(SESSION_SPEAKERS);
            if(speakers != null) {
                _speakers = new ArrayList<Integer>();
                for(int j=0;j<speakers.length();j++) {
                    _speakers.add(speakers.getInt(j));
                }
            }
            JSONArray tracks = session.getJSONArray(SESSION_TRACKS);
            if(tracks != null) {
                _tracks = new ArrayList<Integer>();
                for(int j=0;j<tracks.length();j++) {
                    _tracks.add(tracks.getInt(j));
                }
            }
            _date = session.getString(SESSION_DATE);
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a Session instance based on a parcel
     *
     * @param in the source parcel
     */
    public Session(Parcel in) {
        // Reads fields in the same order writeToParcel writes them. The two dates come back from
        // epoch milliseconds, and the lists are always non-null afterwards.
        _id = in.readInt();
        _name = in.readString();
        _description = in.readString();
        _start = new Date(in.readLong());
        _startLong = in.readString();
        _end = new Date(in.readLong());
        _endLong = in.readString();
        _location = in.readInt();
        _speakers = new ArrayList<Integer>();
        in.readList(_speakers, Integer.class.getClassLoader());
        _tracks = new ArrayList<Integer>();
        in.readList(_tracks, Integer.class.getClassLoader());
        _date = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(_id);
        dest.writeString(_name);
        dest.writeString(_description);
        // getTime() throws if _start or _end was never set, for example after the no-argument
        // constructor or a JSON parse that failed early.
        dest.writeLong(_start.getTime());
        dest.writeString(_startLong);
        dest.writeLong(_end.getTime());
        dest.writeString(_endLong);
        dest.writeInt(_location);
        dest.writeList(_speakers);
        dest.writeList(_tracks);
        dest.writeString(_date);
    }

    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        public Session createFromParcel(Parcel in) {
            return new Session(in);
        }

        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_description() {
        return _description;
    }

    public void set_description(String _description) {
        this._description = _description;
    }

    public Date get_start() {
        return _start;
    }

    public void set_start(Date _start) {
        this._start = _start;
    }

    public String get_startLong() {
        return _startLong;
    }

    public void set_startLong(String _startLong) {
        this._startLong = _startLong;
    }

    public Date get_end() {
        return _end;
    }

    public void set_end(Date _end) {
        this._end = _end;
    }

    public String get_endLong() {
        return _endLong;
    }

    public void set_endLong(String _endLong) {
        this._endLong = _endLong;
    }

    public int get_location() {
        return _location;
    }

    public void set_location(int _location) {
        this._location = _location;
    }

    public List<Integer> get_speakers() {
        return _speakers;
    }

    public void set_speakers(List<Integer> _speakers) {
        this._speakers = _speakers;
    }

    public List<Integer> get_tracks() {
        return _tracks;
    }

    public void set_tracks(List<Integer> _tracks) {
        this._tracks = _tracks;
    }

    /**
     * Get the date of the session
     *
     * @return the date of the session
     */
    public String get_date() {
        return _date;
    }

    /**
     * Set the date of the session
     *
     * @param _date the date of the session
     */
    public void set_date(String _date) {
        this._date = _date;
    }
}
