/*
 * Reads the clock, formats and parses times with SimpleDateFormat, and turns server time strings
 * ("yyyy-MM-dd HH:mm:ss") into display text. Parsing helpers chain: parseTimeMillis, parseToMillis
 * and parseDate, with failure reported as 0 or null rather than an exception. Most methods build a
 * new formatter per call; the two that take a DateFormat lock on it, because a SimpleDateFormat
 * holds parse state and is not thread-safe.
 */
package com.pririto.custom.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Clock and date text helpers.
 */
public class TimeUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static Date currentDate() {
        return new Date();
    }

    public static String formatNow(DateFormat format) {
        // Locking the passed format lets several threads share one instance.
        synchronized (format) {
            return format.format(new Date());
        }
    }

    /** A stamp for new file and object names, to the millisecond: 20240501123000123. */
    public static String nowString() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
    }

    /** The moment as 2024-05-01 12:30:00. */
    public static String formatTime(long millis) {
        return formatTime(millis, DATE_TIME);
    }

    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Now in UTC as ISO 8601, e.g. 2024-05-01T04:30:00Z. */
    public static String getUtcTimestamp() {
        // Locale.US keeps ASCII digits whatever the device locale, and the literal Z is correct
        // only because the zone is set to UTC on the next line.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** Whole units (e.g. 1000 for seconds) since the given time. */
    public static long elapsedSince(long since, long unitMillis) {
        // Integer division truncates: 2500 ms elapsed in units of 1000 gives 2; a unitMillis of 0
        // throws ArithmeticException.
        return (System.currentTimeMillis() - since) / unitMillis;
    }

    /** Whole units from the second date to the first. */
    public static long timeDiff(Date date, Date from, long unitMillis) {
        return timeDiff(date.getTime(), from.getTime(), unitMillis);
    }

    public static long timeDiff(long time, long from, long unitMillis) {
        return (time - from) / unitMillis;
    }

    public static boolean isToday(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        // Compares calendar days in the default time zone, not a 24-hour window: 23:59 yesterday
        // is not today even one minute later.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    public static Date parseDate(String text, DateFormat format) {
        if (TextUtils.isEmpty(text)) return null;
        try {
            synchronized (format) {
                return format.parse(text);
            }
        } catch (Exception e) {
            // Any parse failure, including text that does not fit the pattern, yields null.
            return null;
        }
    }

    /** Milliseconds of the text in the pattern, 0 when it does not parse. */
    public static long parseToMillis(String text, String pattern) {
        Date date = parseDate(text, new SimpleDateFormat(pattern, Locale.getDefault()));
        return date == null ? 0L : date.getTime();
    }

    /** Milliseconds of a server time (2024-05-01 12:30:00), 0 when it does not parse. */
    public static long parseTimeMillis(String text) {
        return parseToMillis(text, DATE_TIME);
    }

    public static String convertFormat(String text, String fromPattern, String toPattern) {
        Date date = parseDate(text, new SimpleDateFormat(fromPattern, Locale.getDefault()));
        // Null when text does not parse in fromPattern.
        return date == null ? null : new SimpleDateFormat(toPattern, Locale.getDefault()).format(date);
    }

    /** A server time as 2024.05.01. */
    public static String formatDotDate(String time) {
        long millis = parseTimeMillis(time);
        // When parsing fails the original text (empty for null) is shown unchanged.
        return millis == 0L ? FormatUtils.nullToEmpty(time) : formatTime(millis, "yyyy.MM.dd");
    }

    /**
     * A server time as people read it: 刚刚, n分钟前, n小时前, 昨天 HH:mm, MM-dd HH:mm this year,
     * otherwise yyyy-MM-dd.
     */
    public static String formatDisplayTime(String time) {
        long millis = parseTimeMillis(time);
        if (millis == 0L) return FormatUtils.nullToEmpty(time);
        long diff = System.currentTimeMillis() - millis;
        // A time in the future gives a negative diff and also shows as just now.
        if (diff < 60000L) return "刚刚";
        // For example 90 seconds ago gives 1分钟前.
        if (diff < 3600000L) return diff / 60000L + "分钟前";
        // Reached only after an hour, so a same-day time three and a half hours ago shows 3小时前.
        if (isToday(millis)) return diff / 3600000L + "小时前";
        // Adding one day and landing on today means the time was yesterday.
        if (isToday(millis + 86400000L)) return "昨天 " + formatTime(millis, "HH:mm");
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return formatTime(millis, "MM-dd HH:mm");
        }
        return formatTime(millis, "yyyy-MM-dd");
    }

    /** A length as 1小时2分5秒, from the largest unit on, at most maxUnits parts. */
    public static String formatDuration(long millis, int maxUnits) {
        long seconds = Math.max(millis, 0L) / 1000L;
        // Splits the seconds into days, hours of the day, minutes and seconds, for example 3725 s
        // gives {0, 1, 2, 5}.
        long[] values = {seconds / 86400L, seconds / 3600L % 24L, seconds / 60L % 60L, seconds % 60L};
        String[] names = {"天", "小时", "分", "秒"};
        StringBuilder builder = new StringBuilder();
        int parts = 0;
        for (int i = 0; i < values.length && parts < maxUnits; i++) {
            // Leading zero units are skipped, but never the seconds, so 0 ms gives 0秒; zeros after
            // the first printed unit stay, so 3605 s gives 1小时0分5秒.
            if (values[i] == 0L && builder.length() == 0 && i < values.length - 1) continue;
            builder.append(values[i]).append(names[i]);
            // With maxUnits 2, 3725 s stops at 1小时2分.
            parts++;
        }
        return builder.toString();
    }
}
