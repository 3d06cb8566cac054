/*
 * Stores one url's bytes on disk through a single RandomAccessFile that serves both appends and
 * random reads. Every method is synchronized on the instance, so two callers never move the shared
 * file pointer at once. Writers append with writeChunk until the data is whole, then call
 * complete(). After that the file is read-only and writeChunk throws. Close and completion both
 * touch the limiter, so the directory policy sees the file as recently used.
 */
package com.zaltatro.sdk.mediacache.storage;

import com.zaltatro.sdk.mediacache.MediaSource;
import com.zaltatro.sdk.mediacache.ProxyCacheException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The cache file of one url. While it fills, the bytes go to "name.download"; complete() renames
 * it to its final name, which marks it completed (cacheFile always names the current file).
 */
public class CacheSourceInfo implements MediaSource {
    private static final String TEMP_POSTFIX = ".download";

    private final CacheLimiter limiter;
    /**
     * Final destination; a file already at this path is taken as a finished download.
     */
    private final File completedFile;
    public File cacheFile;
    /**
     * Null while closed and opened lazily by open(); reads and writes share it, which is why each
     * of them seeks first.
     */
    private RandomAccessFile dataFile;

    public CacheSourceInfo(File file, CacheLimiter limiter) throws ProxyCacheException {
        this.limiter = limiter;
        this.completedFile = file;
        File directory = file.getParentFile();
        // Checks exists before mkdirs because mkdirs returns false for a directory that is already
        // there.
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            throw new ProxyCacheException("Cannot create directory " + directory);
        }
        // Example: if .../abc.mp3 is absent, bytes go to .../abc.mp3.download; an earlier partial
        // temp file keeps its bytes, since rw mode does not truncate.
        cacheFile = file.exists() ? file : new File(directory, file.getName() + TEMP_POSTFIX);
        open();
    }

    @Override
    public synchronized void open() throws ProxyCacheException {
        if (dataFile != null) {
            return;
        }
        try {
            // The mode follows the current name: a completed file opens read-only, and a temp file
            // opens rw, which creates it if missing.
            dataFile = new RandomAccessFile(cacheFile, isCompleted() ? "r" : "rw");
        } catch (IOException e) {
            throw new ProxyCacheException("Error opening " + cacheFile, e);
        }
    }

    @Override
    public synchronized long length() throws ProxyCacheException {
        try {
            // length() and read() reopen after close(), so callers need not call open() again.
            open();
            return dataFile.length();
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading length of " + cacheFile, e);
        }
    }

    @Override
    public synchronized int read(byte[] buffer, long offset, int length) throws ProxyCacheException {
        try {
            open();
            dataFile.seek(offset);
            // Fills buffer from index 0, may return fewer bytes than length, and returns -1 when
            // offset is at or past the end.
            return dataFile.read(buffer, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error reading " + length + " bytes at " + offset + " from " + cacheFile, e);
        }
    }

    @Override
    public synchronized void writeChunk(byte[] chunk, int length) throws ProxyCacheException {
        if (isCompleted()) {
            throw new ProxyCacheException("Cache file " + cacheFile + " is completed");
        }
        try {
            open();
            // Always appends, whatever position an earlier read left the pointer at.
            dataFile.seek(dataFile.length());
            dataFile.write(chunk, 0, length);
        } catch (IOException e) {
            throw new ProxyCacheException("Error writing " + length + " bytes to " + cacheFile, e);
        }
    }

    @Override
    public synchronized void close() throws ProxyCacheException {
        try {
            if (dataFile != null) {
                dataFile.close();
                // Nulling lets open() build a new handle whose mode matches the file's name at
                // that time.
                dataFile = null;
            }
            // The limiter is touched even when no handle was open.
            limiter.touch(cacheFile);
        } catch (IOException e) {
            throw new ProxyCacheException("Error closing " + cacheFile, e);
        }
    }

    /**
     * Renames the filled temp file to its final name and reopens it read-only.
     */
    public synchronized void complete() throws ProxyCacheException {
        if (isCompleted()) {
            return;
        }
        // Closing first releases the handle before the rename, and lets open() below reopen
        // read-only under the new name.
        close();
        if (!cacheFile.renameTo(completedFile)) {
            // On failure cacheFile still names the temp file, now closed, and later calls reopen
            // it lazily.
            throw new ProxyCacheException("Error renaming " + cacheFile + " to " + completedFile);
        }
        cacheFile = completedFile;
        open();
        // close() touched the temp path; this touch records the file under its final name.
        limiter.touch(cacheFile);
    }

    @Override
    public synchronized boolean isCompleted() {
        // Completion has no flag of its own; it is read from the current file name.
        return !cacheFile.getName().endsWith(TEMP_POSTFIX);
    }
}
