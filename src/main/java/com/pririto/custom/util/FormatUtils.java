/*
 * Converts values to display text and back, with fixed fallbacks instead of exceptions: null or
 * unreadable input gives "", 0 or false. The shared DATE_TIME_FORMAT is only used here under its
 * own lock, while EXIF parsing builds a fresh format on each call.
 */
package com.pririto.custom.util;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.pririto.custom.define.DataHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers: empty-safe strings, counts, dates and masked numbers.
 */
public class FormatUtils {

    /** Time stamps of works and drafts, e.g. 2024-05-01 12:30:00. */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static String nullToEmpty(String str) {
        return DataHelper.nullToEmpty(str);
    }

    /** Counts as people read them: 9999 stays "9999", 12345 gives "1.2万", 123456789 gives "1.2亿". */
    public static String formatCount(long count) {
        if (count < 10000L) {
            // Negative counts show as 0.
            return String.valueOf(Math.max(count, 0L));
        }
        if (count < 100000000L) {
            // 12345 / 10000 = 1.2345, which trimZero floors to "1.2"; 100000 gives "10.0", trimmed
            // to "10".
            return trimZero(count / 10000.0) + "万";
        }
        return trimZero(count / 100000000.0) + "亿";
    }

    private static String trimZero(double value) {
        // Floors to one decimal rather than rounding, so 19999 shows as 1.9万, not 2万. Locale.US
        // keeps a point as the decimal separator.
        String text = String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    /** Unread badge: above 99 shows "99+". */
    public static String formatBadgeCount(int count) {
        return count > 99 ? "99+" : String.valueOf(Math.max(count, 0));
    }

    public static String formatDateTime(Date date) {
        // SimpleDateFormat keeps working state inside the instance, so calls on the shared one are
        // serialised.
        synchronized (DATE_TIME_FORMAT) {
            return DATE_TIME_FORMAT.format(date);
        }
    }

    /** "1", "true" (any case) are true; anything else, null included, is false. */
    public static boolean toBoolean(String value) {
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** The number in the text, 0 when there is none. */
    public static int toInt(String value) {
        if (TextUtils.isEmpty(value)) return 0;
        try {
            // Surrounding spaces are allowed, and values beyond the int range also fall back to 0.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 13812345678 gives 138****5678; shorter numbers are shown as they are. */
    public static String maskPhoneNumber(String phone) {
        if (phone == null || phone.length() < 7) return nullToEmpty(phone);
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** EXIF DateTime ("2024:05:01 12:30:00") as milliseconds, 0 when it cannot be read. */
    public static long parseExifDateTime(String tag) {
        if (TextUtils.isEmpty(tag)) return 0L;
        try {
            // A new format per call needs no lock; the text is read in the device's default time
            // zone.
            Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).parse(tag.trim());
            return date == null ? 0L : date.getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    /** Part of the text with the spans that lie in it. */
    public static CharSequence subSequenceWithSpans(CharSequence source, int start, int end) {
        if (source == null) return "";
        return new SpannableStringBuilder(source, start, end);
    }
}
