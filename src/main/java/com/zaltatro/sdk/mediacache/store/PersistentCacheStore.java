/*
 * Keeps CacheEntry records across process restarts, keyed by the url itself.
 */
package com.zaltatro.sdk.mediacache.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.sdk.mediacache.CacheEntry;

/**
 * 持久化缓存存储：每个 url 的 CacheEntry 以 JSON 保存在 SharedPreferences "kg_media_cache" 中
 *
 */
public class PersistentCacheStore implements CacheStore {
    private final SharedPreferences preferences;

    public PersistentCacheStore(Context context) {
        // The application context is used so the store holds no reference to a shorter-lived
        // context.
        preferences = context.getApplicationContext().getSharedPreferences("kg_media_cache", Context.MODE_PRIVATE);
    }

    @Override
    public CacheEntry get(String url) {
        // For an absent url, null is passed to CacheEntry.fromJson.
        return CacheEntry.fromJson(preferences.getString(url, null));
    }

    @Override
    public void put(String url, CacheEntry entry) {
        if (entry == null) {
            // A null entry deletes the key; apply() updates memory at once and writes to disk in
            // the background.
            preferences.edit().remove(url).apply();
        } else {
            preferences.edit().putString(url, entry.toJson()).apply();
        }
    }
}
