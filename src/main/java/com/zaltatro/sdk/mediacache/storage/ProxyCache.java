/*
 * Supplies both the naming and the eviction policy for cache files. generate() hashes the full
 * url, query included, so urls that differ only in their query get different files, and it appends
 * a short extension taken from the path. touch() marks a file as just used, then trims the
 * directory oldest first, never deleting the file it was given.
 */
package com.zaltatro.sdk.mediacache.storage;

import android.text.TextUtils;

import com.zaltatro.sdk.common.device.DeviceIdUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Storage policy of the media cache: a file is named by the MD5 of its url (keeping the url's
 * extension), and the directory is kept under 512 MiB by deleting the least recently used files.
 */
public class ProxyCache implements FileNameGenerator, CacheLimiter {
    /**
     * That is 536,870,912 bytes, compared against the summed lengths of every file in the
     * directory.
     */
    public static final long MAX_SIZE = 512L * 1024 * 1024;
    private static final int MAX_EXTENSION_LENGTH = 4;

    @Override
    public String generate(String url) {
        String extension = getExtension(url);
        String name = DeviceIdUtils.md5Hex(url);
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    @Override
    public synchronized void touch(File file) {
        // A file that is gone gets no timestamp and triggers no trimming.
        if (file == null || !file.exists()) {
            return;
        }
        file.setLastModified(System.currentTimeMillis());
        File dir = file.getParentFile();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        // Oldest modification time first, so deletion starts with the least recently used file.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        for (File f : files) {
            // Example: 600 MiB in total with a 100 MiB oldest file deletes that file and stops at
            // 500 MiB.
            if (total <= MAX_SIZE) {
                break;
            }
            // The touched file is skipped even if it alone exceeds the limit; a failed delete
            // leaves total unchanged and the loop moves on.
            if (!f.equals(file)) {
                long size = f.length();
                if (f.delete()) {
                    total -= size;
                }
            }
        }
    }

    private String getExtension(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        String path = url.substring(0, end);
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        // Keeps only an extension of at most four characters in the last path segment:
        // song.mp3?x=1 gives mp3, while a.json5x gives none.
        if (dot > slash && dot + 2 + MAX_EXTENSION_LENGTH > path.length()) {
            return path.substring(dot + 1);
        }
        return "";
    }
}
