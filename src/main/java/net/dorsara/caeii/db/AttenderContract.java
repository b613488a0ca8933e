/*
 * Defines the names and SQL statements of two SQLite tables: sessions saved as favourites, and
 * text content stored under a file name. Each nested class implements BaseColumns, yet both tables
 * key on their own id column.
 */
package net.dorsara.caeii.db;

import android.provider.BaseColumns;

/**
 * Esta clase define el esquema de la Base de Datos
 */
public class AttenderContract
{

    /**
     * Esquema de la tabla Favoritos
     */
    public static abstract class Favourite implements BaseColumns
    {

        public static final String TABLE_NAME = "Favourites";
        /**
         * INTEGER PRIMARY KEY makes id the SQLite rowid, so inserting a session id already present
         * fails and addToFavourites returns false.
         */
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DESCRIPTION = "description";
        /**
         * Holds milliseconds from Date.getTime(), so getAllFavourites, sorting on it ascending,
         * lists favourites in time order.
         */
        public static final String COLUMN_START = "start";
        public static final String COLUMN_START_LONG = "start_long";
        public static final String COLUMN_END = "end";
        public static final String COLUMN_END_LONG = "end_long";
        public static final String COLUMN_LOCATION = "location";
        /**
         * Speakers and tracks hold one integer each: addToFavourites writes only the first list
         * element, or leaves the column null when the list is empty.
         */
        public static final String COLUMN_SPEAKERS = "speakers";
        public static final String COLUMN_TRACKS = "tracks";
        public static final String COLUMN_DATE = "session_date";

        public static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        COLUMN_ID + " INTEGER PRIMARY KEY," +
                        COLUMN_NAME + " TEXT," +
                        COLUMN_DESCRIPTION + " TEXT," +
                        COLUMN_START + " INTEGER," +
                        COLUMN_START_LONG + " TEXT," +
                        COLUMN_END + " INTEGER," +
                        COLUMN_END_LONG + " TEXT," +
                        COLUMN_LOCATION + " TEXT," +
                        COLUMN_SPEAKERS + " INTEGER," +
                        COLUMN_TRACKS + " INTEGER," +
                        COLUMN_DATE + " TEXT" +
                        " )";

        /**
         * IF EXISTS lets this run even when the table was never created.
         */
        public static final String DROP_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Esquema de la tabla Archivos
     */
    public static abstract class Files implements BaseColumns
    {

        public static final String TABLE_NAME = "Files";
        /**
         * The file name is the TEXT primary key; adding a name already present fails, so new
         * content needs removeFiles first.
         */
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_CONTENT = "content";

        public static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        COLUMN_ID + " TEXT PRIMARY KEY," +
                        COLUMN_CONTENT + " TEXT" +
                        " )";

        public static final String DROP_TABLE =
                "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

}
