/*
 * Gets a module file by trying the web service first and the local Files table second: fetchFile
 * builds the request address from the event id and key, calls AttenderHttpClient, and on an empty
 * answer looks up the stored copy through DataBaseAdapter.
 */
package net.dorsara.caeii.utils;

import android.content.Context;

import java.util.WeakHashMap;

import net.dorsara.caeii.db.DataBaseAdapter;
import net.dorsara.caeii.services.AttenderHttpClient;

/**
 * Fetches the module files of an event, falling back on the copies stored in the Files table.
 */
public class FileUtils {

    /**
     * Downloads a module file of the event. When the download gives nothing (no network, an error
     * status or a refused key), the copy stored under fileName is returned instead.
     *
     * @param context Context of the operation
     * @param urlFormat URL of the service, with a %s where the event id goes
     * @param fileName Name the file is stored under in the Files table
     * @param eventId Id of the event
     * @param apiKey The event's key, sent as the "api_key" query parameter
     * @return the file's content, or null when it was neither downloaded nor stored before
     */
    public static String fetchFile(Context context, String urlFormat, String fileName, int eventId, String apiKey) {
        WeakHashMap<String, String> params = new WeakHashMap<String, String>();
        params.put("api_key", apiKey);
        // String.format puts the event id where %s stands, so "/events/%s/sessions" with id 7
        // becomes "/events/7/sessions".
        String url = AttenderHttpClient.getUrlBuilder(String.format(urlFormat, eventId), params);

        String content = AttenderHttpClient.invokeService(context, url);
        // An empty string is taken as a failed download; invokeService must return a non-null
        // string here.
        if (content.length() > 0)
            return content;

        if (DataBaseAdapter.hasFile(context, fileName))
            return DataBaseAdapter.getFile(context, fileName);

        return null;
    }
}
