package pt.iol.likeme.ui.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the server's dates (yyyy-MM-dd'T'HH:mm:ss, UTC) and writes them for display in local time.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    /**
     * Returns null when the text is not a server date.
     */
    public static Date parseDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return date == null ? null : format.parse(date, new ParsePosition(0));
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault()).format(date);
    }

    public static String formatDate(String date) {
        return formatDate(parseDate(date));
    }
}
