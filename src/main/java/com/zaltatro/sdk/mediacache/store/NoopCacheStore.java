/*
 * Store that keeps nothing: put discards the entry and get always returns null, so every lookup
 * misses.
 */
package com.zaltatro.sdk.mediacache.store;

import com.zaltatro.sdk.mediacache.CacheEntry;

/**
 * 空缓存存储实现
 * 
 * 不执行任何实际缓存操作
 *
 */
public class NoopCacheStore implements CacheStore {
    @Override
    public CacheEntry get(String key) {
        return null;
    }

    @Override
    public void put(String key, CacheEntry entry) {
    }
}
