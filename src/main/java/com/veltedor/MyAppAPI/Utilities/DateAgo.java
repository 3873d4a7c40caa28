/*
 * Turns the gap between now and a date into a relative label: timeAgo spells the unit out through
 * plural, timeAgoSimple uses one letter, and both fall back to a formatted date from a week on.
 */
package com.veltedor.MyAppAPI.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * How long ago a date was, in words ("3 hours ago") or in short ("3h"); older than a week gives
 * the date itself. A null date gives "".
 */
public class DateAgo {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;

    public static String timeAgo(Date date) {
        if (date == null) return "";
        // A date in the future gives a negative gap, which is clamped to zero and so reads as just
        // now.
        long elapsed = Math.max(0, System.currentTimeMillis() - date.getTime());
        if (elapsed < MINUTE) return "Just now";
        if (elapsed < HOUR) return plural(elapsed / MINUTE, "minute") + " ago";
        // Integer division rounds down: 90 minutes is 5,400,000 ms, which is under DAY, and
        // 5,400,000 / HOUR is 1, so plural gives "1 hour ago".
        if (elapsed < DAY) return plural(elapsed / HOUR, "hour") + " ago";
        if (elapsed < WEEK) return plural(elapsed / DAY, "day") + " ago";
        return new SimpleDateFormat("MMM d, yyyy").format(date);
    }

    public static String timeAgoSimple(Date date) {
        if (date == null) return "";
        long elapsed = Math.max(0, System.currentTimeMillis() - date.getTime());
        if (elapsed < MINUTE) return "now";
        if (elapsed < HOUR) return elapsed / MINUTE + "m";
        if (elapsed < DAY) return elapsed / HOUR + "h";
        if (elapsed < WEEK) return elapsed / DAY + "d";
        return new SimpleDateFormat("MMM d").format(date);
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s");
    }
}
