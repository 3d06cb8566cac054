/*
 * Keeps one cached audio file in a "music" folder under the app cache directory, named by hashing
 * its URL. download() returns early if the file exists or the URL is already in flight. Otherwise
 * it deletes every other file in the folder and fetches on a new thread. downloadingUrl is shared
 * with that thread and with DownloadProgressListener, which clear it when done, and
 * getDownloadState() reads it.
 */
package com.pririto.custom.record;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.Md5Utils;

import java.io.File;

public class MusicCache {
    private static final String LOG_TAG = "e0";
    private static MusicCache instance;
    private File cacheDir;
    /**
     * URL being fetched right now, or null; another download() for the same URL is ignored while
     * it is set.
     */
    private String downloadingUrl;

    private MusicCache() {
    }

    String getDownloadingUrl() {
        return downloadingUrl;
    }

    void setDownloadingUrl(String downloadingUrl) {
        this.downloadingUrl = downloadingUrl;
    }

    static String getLogTag() {
        return LOG_TAG;
    }

    private String hashName(@NonNull String url) {
        return Md5Utils.stringMd5(url);
    }

    public static MusicCache getInstance() {
        if (null == instance) {
            synchronized (MusicCache.class) {
                if (null == instance) {
                    instance = new MusicCache();
                }
            }
        }

        return instance;
    }

    public void init(@NonNull Context context) {
    }

    /**
     * The File object is kept after the first call, but existence is checked every time, so a
     * folder deleted later is created again.
     */
    private File getMusicDir(@NonNull Context context) {
        if (null == cacheDir) {
            cacheDir = new File(context.getCacheDir(), "music");
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        return cacheDir;
    }

    public void download(@NonNull String url, @NonNull Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        File destFile = getFileForUrl(url, context);
        if (destFile.exists()) {
            return;
        }

        if (url.equals(downloadingUrl)) {
            return;
        }

        downloadingUrl = url;

        String fileName = hashName(url);

        // The first 12 characters of the hash mark this URL's files. The final file and the temp
        // file made with the same prefix survive the cleanup below; every other entry is deleted,
        // so at most one track stays cached.
        String filePrefix = fileName.substring(0, 12);

        //清理非当前的文件
        File cacheDir = getMusicDir(context);
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File item : files) {
                if (item.getName().startsWith(filePrefix)) {
                    continue;
                }
                item.delete();
                AppLog.debug(LOG_TAG, "删除音乐文件：" + item.getAbsolutePath());
            }
        }

        AppConstants2.logError(LOG_TAG, "download url:" + url);
        new Thread(() -> downloadToFile(filePrefix, cacheDir, url, destFile)).start();
    }

    /**
     * Runs on the thread started by download(). Whether the download succeeds or throws, the
     * marker is then cleared if it still holds this URL, so getDownloadState reports 2 rather than
     * 1 when no file was written.
     */
    private void downloadToFile(String filePrefix, File cacheDir, String url, File destFile) {
        try {
            FileUtils.downloadFile(url, destFile, File.createTempFile(filePrefix, null, cacheDir),
                    new DownloadProgressListener(this, url));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (url.equals(downloadingUrl)) {
            downloadingUrl = null;
        }
    }

    /**
     * 0：已下载
     * 1：下载中
     * 2：未下载
     */
    public int getDownloadState(@NonNull String url, @NonNull Context context) {
        File file = getFileForUrl(url, context);
        if (file.exists()) {
            return 0;
        } else {
            if (url.equals(downloadingUrl)) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    public File getFileForUrl(@NonNull String url, @NonNull Context context) {
        // The hash uses the URL before lowercasing, so only the extension test ignores case. A URL
        // ending in ".MP3?t=1" gives hash + ".mp3", and one with no known extension defaults to
        // ".m4a".
        String fileName = hashName(url);
        url = url.toLowerCase();
        String ext = ".m4a";
        if (url.endsWith(".m4a") || url.contains(".m4a?")) {
        } else if (url.endsWith(".aac") || url.contains(".aac?")) {
            ext = ".aac";
        } else if (url.endsWith(".mp3") || url.contains(".mp3?")) {
            ext = ".mp3";
        } else if (url.endsWith(".mp4") || url.contains(".mp4?")) {
            ext = ".mp4";
        }
        return new File(getMusicDir(context), fileName + ext);
    }
}
