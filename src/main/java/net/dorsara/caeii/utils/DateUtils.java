/*
 * Turns the service's UTC session timestamps into Dates, then into the hour and day texts used to
 * show and group sessions: one method parses, two format, and getDayNameFromDateString reads a day
 * key back to name its weekday. Each call builds its own SimpleDateFormat, so no instance is ever
 * shared between threads.
 */
package net.dorsara.caeii.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers for sessions. Parsing reads UTC; the hour and day texts use the device's default
 * time zone.
 */
public class DateUtils {

    /**
     * Format of the session dates sent by the service, e.g. "2027-03-12T09:00:00Z".
     */
    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Format of the day keys sessions are grouped by, e.g. "12-03-2027". getDayMonthYear writes it
     * and getDayNameFromDateString reads it.
     */
    private static final String DAY_KEY_FORMAT = "dd-MM-yyyy";

    /**
     * Returns the Date of a UTC string such as "2027-03-12T09:00:00Z", or null when the string
     * does not have that format (the error is logged).
     */
    public static Date getDateFromUTCString(String utcDate) {
        // Locale.US keeps the digits and literals fixed whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat(UTC_FORMAT, Locale.US);
        // The trailing 'Z' is only a quoted letter in the pattern, so without this zone the time
        // would be read as local time.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(utcDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the hour of the date as "HH:mm", e.g. "09:00".
     */
    public static String getHourFromDate(Date date) {
        // Uses the default time zone, so "09:00:00Z" shows as "10:00" on a device one hour ahead
        // of UTC.
        return new SimpleDateFormat("HH:mm", Locale.US).format(date);
    }

    /**
     * Returns the day key of the date as "dd-MM-yyyy", e.g. "12-03-2027".
     */
    public static String getDayMonthYear(Date date) {
        return new SimpleDateFormat(DAY_KEY_FORMAT, Locale.US).format(date);
    }

    /**
     * Returns the name of the day of a key made by getDayMonthYear, in the default locale, e.g.
     * "Friday" for "12-03-2027". Returns null when the key cannot be read as a date (the error
     * is logged).
     */
    public static String getDayNameFromDateString(String dayKey) {
        try {
            // Parsed in the default zone, the same zone getDayMonthYear formatted in, so the key
            // names the same day it came from.
            Date date = new SimpleDateFormat(DAY_KEY_FORMAT, Locale.US).parse(dayKey);
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
