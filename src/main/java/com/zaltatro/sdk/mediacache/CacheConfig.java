/*
 * Bundles the cache directory, file naming, size limiter, source info store and header provider
 * into one holder. Its references are final and are set only in the constructor.
 */
package com.zaltatro.sdk.mediacache;

import com.zaltatro.sdk.mediacache.headers.HeaderProvider;
import com.zaltatro.sdk.mediacache.storage.CacheLimiter;
import com.zaltatro.sdk.mediacache.storage.FileNameGenerator;
import com.zaltatro.sdk.mediacache.store.CacheStore;

import java.io.File;

public class CacheConfig {
    public final File directory;
    public final FileNameGenerator fileNameGenerator;
    public final CacheLimiter limiter;
    public final CacheStore sourceInfoStore;
    public final HeaderProvider headerProvider;
    public CacheConfig(File directory, FileNameGenerator fileNameGenerator, CacheLimiter limiter, CacheStore sourceInfoStore, HeaderProvider headerProvider) {
        this.directory = directory;
        this.fileNameGenerator = fileNameGenerator;
        this.limiter = limiter;
        this.sourceInfoStore = sourceInfoStore;
        this.headerProvider = headerProvider;
    }

    /**
     * The cache path is the directory plus the name that fileNameGenerator derives from url, so
     * two URLs share a file exactly when the generator gives them the same name.
     */
    public File getCacheFile(String url) {
        String name = fileNameGenerator.generate(url);
        return new File(directory, name);
    }
}
