/*
 * Lets player threads read a range of the media while at most one background thread copies the
 * origin into the cache file. read loops: it starts the copier through readSourceAsync if none is
 * alive, waits up to a second for a wake-up from notifyNewCacheDataAvailable, and fails once the
 * copier has recorded an error. readSource resumes at the cache's current length and writes each
 * chunk under stopLock, so shutdown never closes the file in the middle of a write. Progress goes
 * to notifyPercentAvailable, which subclasses override.
 */
package com.zaltatro.sdk.mediacache;

import com.zaltatro.sdk.common.uitls.KGLog;
import com.zaltatro.sdk.mediacache.storage.CacheSourceInfo;

/**
 * Serves reads from the cache file while a background thread copies the origin into it: a read
 * beyond what is cached starts the copy (if not running) and waits for the bytes.
 */
public class ProxyClientBase {
    private static final String TAG = "KGLog-ProxyClientBase";

    private final CacheReader source;
    private final CacheSourceInfo cache;
    private final Object waitLock = new Object();
    private final Object stopLock = new Object();
    /**
     * Current copier thread; once it has terminated, readSourceAsync may start a new one.
     */
    private volatile Thread sourceReaderThread;
    private volatile boolean stopped;
    /**
     * Raised by the copier on failure and reset when a new copier starts.
     */
    private volatile int readSourceErrors;
    /**
     * Last percentage reported; it is -1 until the first report, so any first value counts as a
     * change.
     */
    private volatile int percentsAvailable = -1;

    public ProxyClientBase(CacheReader source, CacheSourceInfo cache) {
        this.source = source;
        this.cache = cache;
    }

    public int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        // Example: read(buf, 0, 8192) with 4096 bytes cached waits until the cache holds 8192
        // bytes, is complete, or the client is stopped; after a stop it reads whatever is there.
        while (!cache.isCompleted() && cache.length() < offset + length && !stopped) {
            readSourceAsync();
            waitForSourceData();
            if (readSourceErrors > 0) {
                throw new ProxyCacheException("Error reading source " + source.getUrl());
            }
        }
        int read = cache.read(buffer, offset, length);
        // The cache can become complete while waiting, so 100 is reported here at most once,
        // guarded by percentsAvailable.
        if (cache.isCompleted() && percentsAvailable != 100) {
            percentsAvailable = 100;
            notifyPercentAvailable(100);
        }
        return read;
    }

    /**
     * Starts copying the origin into the cache without waiting for a reader.
     */
    public void prepare() {
        readSourceAsync();
    }

    public void shutdown() {
        // stopLock makes shutdown wait for a chunk being written before the cache is closed.
        synchronized (stopLock) {
            stopped = true;
            if (sourceReaderThread != null) {
                sourceReaderThread.interrupt();
            }
            try {
                cache.close();
            } catch (ProxyCacheException e) {
                KGLog.e(TAG, "shutdown: " + e.getMessage());
            }
        }
    }

    /**
     * Called with the cached share of the file (0..100) as it grows.
     */
    public void notifyPercentAvailable(int percents) {
    }

    private synchronized void readSourceAsync() {
        // synchronized so two reading threads cannot both see no live copier and start two.
        boolean readingInProgress = sourceReaderThread != null && sourceReaderThread.getState() != Thread.State.TERMINATED;
        if (!stopped && !cache.isCompleted() && !readingInProgress) {
            readSourceErrors = 0;
            sourceReaderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    readSource();
                }
            }, "Source reader for " + source.getUrl());
            sourceReaderThread.start();
        }
    }

    private void waitForSourceData() throws ProxyCacheException {
        synchronized (waitLock) {
            try {
                // The one-second timeout makes read check the cache again even when the notify
                // came before the wait began.
                waitLock.wait(1000);
            } catch (InterruptedException e) {
                throw new ProxyCacheException("Waiting source data is interrupted", e);
            }
        }
    }

    private void readSource() {
        long sourceAvailable = -1;
        long offset = 0;
        try {
            // Resumes after the bytes already in the cache file.
            offset = cache.length();
            source.seek(offset);
            // Called after seek, so the entry reflects the length the server just reported.
            sourceAvailable = source.getLength();
            byte[] buffer = new byte[8192];
            int readBytes;
            while ((readBytes = source.read(buffer)) != -1) {
                synchronized (stopLock) {
                    // Checked after every chunk, so a shutdown or an interrupt ends the copy
                    // without another write.
                    if (stopped || Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    cache.writeChunk(buffer, readBytes);
                }
                offset += readBytes;
                notifyNewCacheDataAvailable(offset, sourceAvailable);
            }
            synchronized (stopLock) {
                // An unknown length (-1) counts as complete at the end of the stream; a known
                // length must match the cached size.
                if (!stopped && (sourceAvailable < 0 || cache.length() == sourceAvailable)) {
                    cache.complete();
                }
            }
            percentsAvailable = 100;
            notifyPercentAvailable(100);
        } catch (Throwable e) {
            // Waiting readers see this count after the wake-up in finally and throw.
            readSourceErrors++;
            KGLog.e(TAG, "readSource " + source.getUrl() + ": " + e.getMessage());
        } finally {
            try {
                source.close();
            } catch (ProxyCacheException ignored) {
            }
            // Always wakes waiting readers, also after a failure or a stop.
            notifyNewCacheDataAvailable(offset, sourceAvailable);
        }
    }

    private void notifyNewCacheDataAvailable(long cacheAvailable, long sourceAvailable) {
        // Example: 2500 of 10000 bytes gives 25, because the float division keeps the fraction
        // until the cast truncates. An unknown length computes 100, but the sourceAvailable > 0
        // check keeps it from being reported.
        int percents = sourceAvailable <= 0 ? 100 : (int) ((float) cacheAvailable / sourceAvailable * 100);
        if (percents != percentsAvailable && sourceAvailable > 0 && cacheAvailable <= sourceAvailable) {
            percentsAvailable = percents;
            notifyPercentAvailable(percents);
        }
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }
}
