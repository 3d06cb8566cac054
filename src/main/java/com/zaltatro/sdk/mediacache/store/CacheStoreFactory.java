/*
 * Creates cache stores: a persistent store tied to an Android Context, or a store that keeps
 * nothing.
 */
package com.zaltatro.sdk.mediacache.store;

import android.content.Context;

/**
 * 缓存存储工厂类
 * 
 * 提供缓存存储的创建方法
 *
 */
public class CacheStoreFactory {
    public static CacheStore createStore(Context context) {
        return new PersistentCacheStore(context);
    }

    public static CacheStore createNoopStore() {
        return new NoopCacheStore();
    }
}
