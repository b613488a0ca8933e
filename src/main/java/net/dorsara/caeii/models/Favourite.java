/*
 * Models one saved favourite session and also serves as the access object for the Favourites table
 * in SQLite. Only an instance built with a Context has a database helper. Through it, getAll reads
 * every row into new Favourite objects via the cursor constructor, and persistFavourite inserts
 * one row built from another Favourite's getters. The table keeps a single speaker column and a
 * single track column, so the two id lists keep only their first entry when saved and come back
 * with at most one entry. The Parcel constructor and writeToParcel carry all eleven data fields in
 * one shared order.
 */
package net.dorsara.caeii.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.dorsara.caeii.db.SQLiteHelper;

/**
 * This class represents a session as saved on the database table Favourites.
 */
public class Favourite implements Parcelable {

    /**
     * The database helper object.
     */
    private SQLiteHelper dbHelper;

    private int _id;

    private String _name;

    private String _description;

    private Date _start;

    private String _startLong;

    private Date _end;

    private String _endLong;

    private int _location;

    private List<Integer> _speakers;

    private List<Integer> _tracks;

    private String _date;

    /**
     * Leaves dbHelper null, so getAll and persistFavourite cannot be called on an instance made
     * this way.
     */
    public Favourite() {
        super();
    }

    /**
     * Sets only dbHelper; the session fields stay at their defaults.
     */
    public Favourite(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    /**
     * Reads a row in the column order of getAll, as Session(Cursor) does.
     */
    public Favourite(Cursor cursor) {
        _id = cursor.getInt(0);
        _name = cursor.getString(1);
        _description = cursor.getString(2);
        // Column 3 holds epoch milliseconds, the same value persistFavourite writes with
        // getTime().
        _start = new Date(cursor.getLong(3));
        _startLong = cursor.getString(4);
        _end = new Date(cursor.getLong(5));
        _endLong = cursor.getString(6);
        _location = cursor.getInt(7);
        _speakers = new ArrayList<Integer>();
        // A zero in column 8 means no speaker: 12 gives the list [12], while 0 gives an empty
        // list.
        if(cursor.getInt(8) != 0)
            _speakers.add(cursor.getInt(8));
        _tracks = new ArrayList<Integer>();
        if(cursor.getInt(9) != 0)
            _tracks.add(cursor.getInt(9));
        _date = cursor.getString(10);
    }

    public Favourite(Parcel in) {
        _id = in.readInt();
        _name = in.readString();
        _description = in.readString();
        // Dates are rebuilt from their millisecond values, so a parcel round trip keeps them exact
        // to the millisecond.
        _start = new Date(in.readLong());
        _startLong = in.readString();
        _end = new Date(in.readLong());
        _endLong = in.readString();
        _location = in.readInt();
        _speakers = new ArrayList<Integer>();
        // readList fills the new list in place, in the order writeToParcel wrote the speaker ids.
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
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(_id);
        out.writeString(_name);
        out.writeString(_description);
        // Both dates must be set before parcelling; a null _start or _end throws
        // NullPointerException here.
        out.writeLong(_start.getTime());
        out.writeString(_startLong);
        out.writeLong(_end.getTime());
        out.writeString(_endLong);
        out.writeInt(_location);
        out.writeList(_speakers);
        out.writeList(_tracks);
        out.writeString(_date);
    }

    /**
     * Used by Android to recreate a Favourite from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Favourite> CREATOR = new Parcelable.Creator<Favourite>() {
        @Override
        public Favourite createFromParcel(Parcel source) {
            return new Favourite(source);
        }

        @Override
        public Favourite[] newArray(int size) {
            return new Favourite[size];
        }
    };

    /**
     * Retrieves a list of favourites sessions, from the SQLite database.
     *
     * @return ArrayList<Favourites> The list of favourites from SQLite.
     */
    public ArrayList<Favourite> getAll() {
        // Reads from the Favourites table through dbHelper, which Favourite(Context) sets.
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // This column order matches the indexes Favourite(Cursor) and Session(Cursor) read: 0 is id
        // and 10 is session_date. Reordering this array breaks those constructors.
        String[] projection = {
                "id",
                "name",
                "description",
                "start",
                "start_long",
                "end",
                "end_long",
                "location",
                "speakers",
                "tracks",
                "session_date"
        };

        // Rows with the highest id come first.
        String sortOrder =
                "id DESC";

        Cursor cursor = db.query(
                "Favourites",                           // The table to query
                projection,                             // The columns to return
                null,                                   // The columns for the WHERE clause
                null,                                   // The values for the WHERE clause
                null,                                   // don't group the rows
                null,                                   // don't filter by row groups
                sortOrder                               // The sort order
        );

        ArrayList<Favourite> favouritesList = new ArrayList<Favourite>();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop adds
        // nothing and an empty list is returned.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            favouritesList.add(new Favourite(cursor));
            cursor.moveToNext();
        }

        // Closed once every row has been copied into a Favourite, since those objects keep no
        // reference to the cursor.
        cursor.close();

        return favouritesList;
    }

    /**
     * Persist a new session to the favourites table
     *
     * @param favourite the favourite currently on display
     */
    public void persistFavourite(Favourite favourite) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        // The id comes from the given favourite and is not generated by SQLite.
        values.put("id", favourite.get_id());
        values.put("name", favourite.get_name());
        values.put("description", favourite.get_description());
        values.put("start", favourite.get_start().getTime());
        values.put("start_long", favourite.get_startLong());
        values.put("end", favourite.get_end().getTime());
        values.put("end_long", favourite.get_endLong());
        values.put("location", favourite.get_location());
        // Only the first speaker id is stored: speakers [4, 9] writes 4, and getAll later rebuilds
        // the list as [4]. An empty list leaves the column out of the insert.
        if(favourite.get_speakers().size() > 0)
            values.put("speakers", favourite.get_speakers().get(0));
        // Tracks follow the same rule as speakers: at most one id, and none when the list is
        // empty.
        if(favourite.get_tracks().size() > 0)
            values.put("tracks", favourite.get_tracks().get(0));
        values.put("session_date", favourite.get_date());

        db.insert("Favourites", null, values);
    }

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

    /**
     * Returns the list itself, so changes made through it alter this favourite.
     */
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

    public String get_date() {
        return _date;
    }

    public void set_date(String _date) {
        this._date = _date;
    }
}
