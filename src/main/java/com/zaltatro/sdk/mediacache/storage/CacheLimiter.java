/*
 * Implementations get the used file and decide alone what to evict; ProxyCache is one of them.
 */
package com.zaltatro.sdk.mediacache.storage;

import java.io.File;

/**
 * Told each time a cache file is used, so it can keep the cache directory within its limit.
 */
public interface CacheLimiter {
    void touch(File file);
}
