/*
 * Contract for looking up and saving cache entries keyed by a URL string.
 */
package com.zaltatro.sdk.mediacache.store;

import com.zaltatro.sdk.mediacache.CacheEntry;

/**
 * 缓存存储接口
 * 
 * 定义缓存存储的基本操作
 *
 */
public interface CacheStore {
    CacheEntry get(String url);

    void put(String url, CacheEntry entry);
}
