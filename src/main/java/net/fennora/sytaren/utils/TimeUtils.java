package net.fennora.sytaren.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the device records them ("yyyy-MM-dd") and times as shown to the car.
 */
public class TimeUtils {

    private static final String DAY = "yyyy-MM-dd";

    /** True when the "yyyy-MM-dd" date is today; false when it is another day or unreadable. */
    public static boolean isToday(String date) {
        if (date == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(DAY, Locale.US);
        try {
            return format.format(format.parse(date)).equals(format.format(new Date()));
        } catch (ParseException e) {
            return false;
        }
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }
}
