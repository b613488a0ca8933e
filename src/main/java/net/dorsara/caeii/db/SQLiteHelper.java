/*
 * Creates the Favourites and Files tables when the database file is first made, and on any version
 * change drops both and builds them again empty.
 */
package net.dorsara.caeii.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the application's database, creating the Favourites and Files tables of AttenderContract.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Attender.db";

    /**
     * Raising the version drops both tables, so favourites and stored files are lost.
     */
    private static final int DATABASE_VERSION = 1;

    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This is the only place either table is made, so the two are always created together.
        db.execSQL(AttenderContract.Favourite.CREATE_TABLE);
        db.execSQL(AttenderContract.Files.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Favourite is dropped first, then Files, and onCreate rebuilds both whatever oldVersion
        // and newVersion are.
        db.execSQL(AttenderContract.Favourite.DROP_TABLE);
        db.execSQL(AttenderContract.Files.DROP_TABLE);
        onCreate(db);
    }
}
