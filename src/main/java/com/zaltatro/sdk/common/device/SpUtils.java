/*
 * Thin wrappers over Context.getSharedPreferences in private mode. Every call looks the file up by
 * name, so all readers and writers of the same spName and key see one value.
 */
package com.zaltatro.sdk.common.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in a named SharedPreferences file (private mode), e.g. "countdown"/"endTime".
 */
public class SpUtils {

    public static SharedPreferences getPreferences(Context context, String spName) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * An unset key reads as 0.
     */
    public static long getLong(Context context, String spName, String key) {
        return getPreferences(context, spName).getLong(key, 0L);
    }

    public static void putLong(Context context, String spName, String key, long value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getLong right after this already sees the value.
        getPreferences(context, spName).edit().putLong(key, value).apply();
    }
}
