/*
 * Stores device identifiers in a private SharedPreferences file named fore_process, reached
 * through one lazily created shared instance. The static setters and getters pass fixed keys to
 * the instance methods, which call getPreferences each time and fall back to defaults or no-ops
 * when no file name is set.
 */
package com.zaltatro.sdk.common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.sdk.KGMiniPlayerSDK;

public class PreferenceStore {

    /**
     * Created on the first getInstance call from the SDK's app context, so that context must be
     * available by then.
     */
    public static volatile PreferenceStore instance;

    public final Context appContext;
    public final String prefName;
    public final int prefMode;

    public PreferenceStore(Context context, String prefName, int prefMode) {
        this.appContext = context.getApplicationContext();
        this.prefName = prefName;
        this.prefMode = prefMode;
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(KGMiniPlayerSDK.getAppContext(), "fore_process", Context.MODE_PRIVATE);
        }
        return instance;
    }

    /**
     * Saved with apply, so the write finishes asynchronously and failures are not reported; the
     * uuid and rich imei setters use commit instead.
     */
    public static void setAutoImei(String imei) {
        PreferenceStore.getInstance().putStringAsync("auto_save_imei", imei);
    }

    public static void setRichImei(String richImei) {
        PreferenceStore.getInstance().putStringCommit("key_rich_imei", richImei);
    }

    public static void setUuid(String uuid) {
        PreferenceStore.getInstance().putStringCommit("key_uuid", uuid);
    }

    public static String getUuid() {
        return PreferenceStore.getInstance().getString("key_uuid", "");
    }

    public static String getAutoImei() {
        return PreferenceStore.getInstance().getString("auto_save_imei", "");
    }

    /**
     * Unlike the other getters, this defaults to null rather than an empty string.
     */
    public static String getRichImei() {
        return PreferenceStore.getInstance().getString("key_rich_imei", null);
    }


    public final String getString(String key, String defaultValue) {
        SharedPreferences preferences = getPreferences();
        return preferences != null ? preferences.getString(key, defaultValue) : defaultValue;
    }

    /**
     * commit writes synchronously and returns false on failure or when getPreferences gives null.
     */
    public final boolean putStringCommit(String key, String value) {
        SharedPreferences preferences = getPreferences();
        return preferences != null && preferences.edit().putString(key, value).commit();
    }

    public final void putStringAsync(String key, String value) {
        SharedPreferences preferences = getPreferences();
        if(preferences != null){
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * Null when prefName is null or empty; getString then returns its default and the put methods
     * write nothing.
     */
    public final SharedPreferences getPreferences() {
        return TextUtils.isEmpty(prefName) ? null : appContext.getSharedPreferences(prefName, prefMode);
    }

}
