package net.dorsara.caeii.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import net.dorsara.caeii.models.Session;

/**
 * Esta clase se encarga de realizar operaciones sobre la base de datos. Todos los archivos que
 * necesiten tener acceso a la Base de Datos deberán usar este adaptador
 */
public class DataBaseAdapter
{

    /**
     * Obtener todas las sesiones marcadas como favoritas
     * @param context Contexto de la operación
     * @return ArrayList que contiene las sesiones marcadas como favoritas
     */
    public static ArrayList<Session> getAllFavourites(Context context)
    {
        // Every method opens its own helper and closes the database before returning, so no
        // connection outlives a single call.
        SQLiteHelper dbHelper = new SQLiteHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                AttenderContract.Favourite.COLUMN_ID,
                AttenderContract.Favourite.COLUMN_NAME,
                AttenderContract.Favourite.COLUMN_DESCRIPTION,
                AttenderContract.Favourite.COLUMN_START,
                AttenderContract.Favourite.COLUMN_START_LONG,
                AttenderContract.Favourite.COLUMN_END,
                AttenderContract.Favourite.COLUMN_END_LONG,
                AttenderContract.Favourite.COLUMN_LOCATION,
                AttenderContract.Favourite.COLUMN_SPEAKERS,
                AttenderContract.Favourite.COLUMN_TRACKS,
                AttenderContract.Favourite.COLUMN_DATE
        };

        String sortOrder =
                AttenderContract.Favourite.COLUMN_START + " ASC";

        Cursor cursor = db.query(
                AttenderContract.Favourite.TABLE_NAME,          // Tabla de la base a consultar
                projection,                                     // Columnas a devolver DE la fila
                null,                                           // Columna para la cláusula WHERE
                null,                                           // Valores para la cláusula WHERE
                null,                                           // No agrupar filas
                null,                                           // No filtrar por grupo de filas
                sortOrder                                       // El orden de salida
        );

        ArrayList<Session> favouritesList = new ArrayList<>();

        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast())
        {
            Session session = new Session(cursor);

            favouritesList.add(session);

            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return favouritesList;
    }

    /**
     * Agregar una sesión a la lista de favoritos
     * @param context Contexto de la operación
     * @param favourite Sesión a agregar a favoritos
     * @return TRUE si la operación se realizó con éxito, FALSE en el caso contrario
     */
    public static boolean addToFavourites(Context context, Session favourite)
    {
        SQLiteHelper dbHelper = new SQLiteHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(AttenderContract.Favourite.COLUMN_ID, favourite.get_id());
        values.put(AttenderContract.Favourite.COLUMN_NAME, favourite.get_name());
        values.put(AttenderContract.Favourite.COLUMN_DESCRIPTION, favourite.get_description());
        // get_start() and get_end() must not be null. Only their millisecond values are stored,
        // e.g. 1 h after the epoch is stored as 3600000.
        values.put(AttenderContract.Favourite.COLUMN_START,	favourite.get_start().getTime());
        values.put(AttenderContract.Favourite.COLUMN_START_LONG, favourite.get_startLong());
        values.put(AttenderContract.Favourite.COLUMN_END, favourite.get_end().getTime());
        values.put(AttenderContract.Favourite.COLUMN_END_LONG, favourite.get_endLong());
        values.put(AttenderContract.Favourite.COLUMN_LOCATION, favourite.get_location());
        // Only the first speaker and the first track are written. With an empty list the column is
        // left NULL, and the other entries are not saved.
        if (favourite.get_speakers().size() > 0)
            values.put(AttenderContract.Favourite.COLUMN_SPEAKERS, favourite.get_speakers().get(0));
        if (favourite.get_tracks().size() > 0)
            values.put(AttenderContract.Favourite.COLUMN_TRACKS, favourite.get_tracks().get(0));
        values.put(AttenderContract.Favourite.COLUMN_DATE, favourite.get_date());

        // insert returns -1 on any failure, including an id that is already a favourite. Adding
        // the same session twice therefore returns false and leaves the stored row unchanged.
        long response = db.insert(
                AttenderContract.Favourite.TABLE_NAME,
                null,
                values);

        db.close();

        return (response != -1);
    }

    /**
     * Quitar una sesión de la lista de favoritos
     * @param context Contexto de la operación
     * @param favourite Sesión a quitar de favoritos
     * @return TRUE si la operación se realizó con éxito, FALSE en el caso contrario
     */
    public static boolean removeFromFavourites (Context context, Session favourite)
    {
        SQLiteHelper dbHelper = new SQLiteHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        long response = db.delete(
                AttenderContract.Favourite.TABLE_NAME,
                AttenderContract.Favourite.COLUMN_ID + "=?",
                new String[]{String.valueOf(favourite.get_id())});

        db.close();

        return (response != -1);
    }

    /**
     * Verificar si una sesión ya se encuentra marcada como favorita
     * @param context Contexto de la operación
     * @param session_id Id de la sesión a verificar
     * @return TRUE si la sesión está marcada, FALSE en el caso contrario
     */
    public static boolean isFavourite (Context context, int session_id)
    {
        SQLiteHelper dbHelper = new SQLiteHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                AttenderContract.Favourite.COLUMN_ID
        };

        Cursor cursor = db.query(
                AttenderContract.Favourite.TABLE_NAME,          // Tabla de la base a consultar
                projection,                                     // Columnas a devolver DE la fila
                AttenderContract.Favourite.COLUMN_ID + "=?",    // Columna para la cláusula WHERE
                new String[]{String.valueOf(session_id)},       // Valores para la cláusula WHERE
                null,                                           // No agrupar filas
                null,                                           // No filtrar por grupo de filas
                null                                            // El orden de salida
        );

        // The id is the primary key, so the count is 0 or 1.
        boolean isFavourite =  cursor.getCount() > 0;

        cursor.close();
        db.close();

        return isFavourite;
    }

    /**
     * Obtener un archivo almacenado en la Base de Datos
     * @param context Contexto de la operación
     * @param filename Nombre del archivo
     * @return Devuelve el contenido del archivo
     */
    public static String getFile (Context context, String filename)
    {
        SQLiteHelper dbHelper = new SQLiteHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                AttenderContract.Files.COLUMN_ID,
                AttenderContract.Files.COLUMN_CONTENT
        };

        // The lookup is an equality on the primary key, so at most one row comes back and the sort
        // order has no effect.
        String sortOrder =
                AttenderContract.Files.COLUMN_ID + " ASC";

        Cursor cursor = db.query(
                AttenderContract.Files.TABLE_NAME,          // Tabla de la base a consultar
                projection,                                 // Columnas a devolver DE la fila
        		AttenderContract.Files.COLUMN_ID + "=?",    // Columna para la cláusula WHERE
				new String[] { filename },      			// Valores para la cláusula WHERE
                null,                                       // No agrupar filas
                null,                                       // No filtrar por grupo de filas
                sortOrder                                   // El orden de salida
        );

        // A missing file returns "" rather than null, so a missing file looks the same as an empty
        // one. Use hasFile to tell them apart.
        String fileContent = "";

        cursor.moveToFirst();
        if (!cursor.isAfterLast())
            fileContent = cursor.getString(1);

        cursor.close();
        db.close();

        return fileContent;
    }

    /**
     * Agregar un archivo a la Base de Datos
     * @param context Contexto de la operación
     * @param filename Nombre del archivo
     * @param content Contenido del archivo
     * @return TRUE si la operación se realizó con éxito, FALSE en el caso contrario
     */
    public static boolean addFile(Context context, String filename, String content)
    {
        SQLiteHelper dbHelper = new SQLiteHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(AttenderContract.Files.COLUMN_ID, filename);
        values.put(AttenderContract.Files.COLUMN_CONTENT, content);

        // A second call with the same name fails and returns false, and the first content stays.
        // Remove the old row first to replace it.
        long response = db.insert(
                AttenderContract.Files.TABLE_NAME,
                null,
                values);

        db.close();

        return (response != -1);
    }

    /**
     * Eliminar los archivos almacenados en la Base de Datos
     * @param context Contexto de la operación
     * @return TRUE si la operación se realizó con éxito, FALSE en el caso contrario
     */
    public static boolean removeFiles (Context context)
    {
        SQLiteHelper dbHelper = new SQLiteHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // A null WHERE clause deletes every row in Files. The table itself is kept.
        long response = db.delete(
                AttenderContract.Files.TABLE_NAME,
                null,
                null);

        db.close();

        return (response != -1);
    }

    /**
     * Verificar si el archivo se encuentra almacenado en la Base de Datos
     * @param context Contexto de la operación
     * @param fileName Nombre del archivo
     * @return TRUE si el archivo existe en la Base de Datos, FALSE en el caso contrario
     */
    public static boolean hasFile (Context context, String fileName)
    {
        SQLiteHelper dbHelper = new SQLiteHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {
                AttenderContract.Files.COLUMN_ID
        };

        Cursor cursor = db.query(
                AttenderContract.Files.TABLE_NAME,          // Tabla de la base a consultar
                projection,                                     // Columnas a devolver DE la fila
                AttenderContract.Files.COLUMN_ID + "=?",    // Columna para la cláusula WHERE
                new String[]{fileName},       // Valores para la cláusula WHERE
                null,                                           // No agrupar filas
                null,                                           // No filtrar por grupo de filas
                null                                            // El orden de salida
        );

        boolean hasFile =  cursor.getCount() > 0;

        cursor.close();
        db.close();

        return hasFile;
    }
}
