/*
 * Formats epoch milliseconds as day, abbreviated month and four-digit year. It uses one shared
 * SimpleDateFormat with the default locale and time zone. The other pattern strings are only used
 * to build formats in the static block.
 */
package app.util2;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFormatter {
    private static String dateTimePattern = "dd MMM yy, hh:mm a";
    private static String dateYearPattern = "dd MMM yyyy";
    private static String dateWeekdayYearPattern = "EEE, dd MMM yyyy";
    private static String weekdayDatePattern = "EEE, dd MMM";
    private static String weekdayDateTimePattern = "EEE, dd MMM yyyy hh:mm";
    private static String timePattern = "hh:mm a";
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(dateYearPattern);

    // the other patterns are parsed once at class load but their formats are not kept
    static {
        new SimpleDateFormat(dateTimePattern);
        new SimpleDateFormat(dateWeekdayYearPattern);
        new SimpleDateFormat(weekdayDateTimePattern);
        new SimpleDateFormat(timePattern);
        new SimpleDateFormat(weekdayDatePattern);
    }

    /**
     * For example, 0 gives "01 Jan 1970" under UTC in an English locale. Zones west of UTC give 31
     * Dec 1969.
     */
    public static String formatDate(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return dateFormat.format(calendar.getTime());
    }
}
