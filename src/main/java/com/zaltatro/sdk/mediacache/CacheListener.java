/*
 * Callback that receives a cache file, its URL and the percentage available.
 */
package com.zaltatro.sdk.mediacache;

import java.io.File;

public interface CacheListener {

    void onCacheAvailable(File cache, String url, int percentsAvailable);
}
