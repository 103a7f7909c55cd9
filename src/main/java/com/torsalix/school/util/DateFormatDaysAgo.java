package com.torsalix.school.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns a "yyyy-MM-dd HH:mm:ss" time into a short text of how long ago it was.
 */
public class DateFormatDaysAgo {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Under a minute (or a time in the future): "刚刚"; under an hour: "N分钟前"; under a day:
     * "N小时前"; under 30 days: "N天前"; older: the date as "yyyy-MM-dd". Null, empty or
     * unparsable text is returned unchanged.
     */
    public static String format(String time) {
        // Whitespace-only text counts as empty and is returned as given.
        if (time == null || time.trim().length() == 0) {
            return time;
        }
        Date date;
        try {
            // Parsed in the default time zone. A new formatter per call, because SimpleDateFormat
            // is not thread-safe.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time.trim());
        } catch (ParseException e) {
            return time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        // A time in the future gives a negative diff and also reads "刚刚".
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            // Integer division rounds down: 330 s gives 5 minutes, and 3 h 1 min gives 3 hours.
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            // Exactly 30 days or more falls through to the plain date.
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
