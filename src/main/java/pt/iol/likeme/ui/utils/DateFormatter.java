/*
 * Converts dates both ways and builds a new SimpleDateFormat on every call, so no formatter
 * instance is shared between threads; parseDate tries the server form first and then the other
 * form.
 */
package pt.iol.likeme.ui.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the server's dates (yyyy-MM-dd'T'HH:mm:ss, UTC), and the Date.toString() form the chat
 * gives a message still being sent, and writes them for display in local time.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    /**
     * Returns null when the text is in neither form.
     */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The ParsePosition overload returns null on failure instead of throwing, and reads only a
        // prefix, so any text after the seconds is ignored.
        Date parsed = format.parse(date, new ParsePosition(0));
        return parsed != null ? parsed : new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(date, new ParsePosition(0));
    }

    public static String formatDate(Date date) {
        // Uses the device's locale for month names and its default time zone, so a UTC instant is
        // shown in local time.
        return new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault()).format(date);
    }

    public static String formatDate(String date) {
        return formatDate(parseDate(date));
    }
}
