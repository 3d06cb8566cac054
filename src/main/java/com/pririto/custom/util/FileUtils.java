/*
 * Works on files and the network: recursive delete and copy, UTF-8 text read and write, a GIF
 * signature probe, photo-time lookup, zip extraction, content uris and HTTP downloads. Copy, unzip
 * and download use copyStream or the same 8 KB buffer loop. Copies and text writes create missing
 * parent directories first. downloadFile streams through OkHttpUtil's default client into a temp
 * file and only moves the data into destFile afterwards, so destFile never receives bytes while
 * the download runs. Most methods report failure as false or null; readText, writeText, appendText
 * and the zip methods throw IOException.
 */
package com.pririto.custom.util;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.server.OkHttpUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * File helpers: copy, delete, text, zip, download and content uris.
 */
public class FileUtils {

    /** Progress of downloadFile. */
    public interface DownloadListener {
        void onProgress(long current, long total, int progress);

        boolean onDownloadFinished();
    }

    /** Deletes a file, or a directory with all it holds. */
    public static boolean deleteRecursively(File file) {
        // Children are deleted first because File.delete refuses a non-empty directory; their
        // failures are ignored and show only as a false from the final delete.
        if (file == null || !file.exists()) return false;
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error; that case simply skips the children.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return file.delete();
    }

    /** Empties a directory, keeping it. */
    public static void clearDir(File dir) {
        // Each child goes through deleteRecursively; the directory itself stays, and failures are
        // silent.
        if (dir == null || !dir.isDirectory()) return;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
    }

    public static boolean copyFile(File from, File to) {
        // Parent directories of the target are created first; an existing target is overwritten.
        if (from == null || to == null || !from.isFile()) return false;
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyDirectory(File from, File to) {
        if (from == null || to == null || !from.isDirectory()) return false;
        if (!to.exists() && !to.mkdirs()) return false;
        boolean ok = true;
        File[] children = from.listFiles();
        if (children != null) {
            for (File child : children) {
                File target = new File(to, child.getName());
                // The copy runs for every child before &= combines its result, so one failure does
                // not stop the rest, and the result is false if any child failed.
                ok &= child.isDirectory() ? copyDirectory(child, target) : copyFile(child, target);
            }
        }
        return ok;
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Reads until -1 and leaves both streams open; callers close them, and unzip relies on
        // this to keep the ZipInputStream open between entries.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static String readText(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            // The file stream is closed here once MoneyFormatter.readStreamAsString has consumed
            // it.
            return MoneyFormatter.readStreamAsString(in);
        }
    }

    public static void writeText(File file, String text) throws IOException {
        write(file, text, false);
    }

    public static void appendText(File file, String text) throws IOException {
        write(file, text, true);
    }

    private static void write(File file, String text, boolean append) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        // Always UTF-8; append opens the file at its end, otherwise it is truncated; null text
        // writes nothing, leaving an empty file when not appending.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8)) {
            writer.write(text == null ? "" : text);
        }
    }

    /** Whether the file starts with the GIF signature. */
    public static boolean isGifFile(String path) {
        if (TextUtils.isEmpty(path)) return false;
        byte[] head = new byte[6];
        try (InputStream in = new FileInputStream(path)) {
            // A file shorter than six bytes, or a short first read, counts as not GIF; only the
            // GIF8 prefix of the six bytes is checked.
            return in.read(head) == 6 && new String(head, StandardCharsets.US_ASCII).startsWith("GIF8");
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * When the photo was taken: the given time when it is known (above 0), else the EXIF date,
     * else the file's last change.
     */
    public static long resolveTakenTime(String path, long time) {
        if (time > 0) return time;
        if (TextUtils.isEmpty(path)) return 0L;
        try {
            // FormatUtils.parseExifDateTime turns the EXIF date string into a time; a result of 0
            // or less, or any exception, falls through to the file time.
            long exif = FormatUtils.parseExifDateTime(new ExifInterface(path).getAttribute(ExifInterface.TAG_DATETIME));
            if (exif > 0) return exif;
        } catch (Exception e) {
            // no EXIF: fall back to the file time
        }
        // File.lastModified gives 0 for a missing file.
        return new File(path).lastModified();
    }

    /** Unpacks the zip archive into the directory (entries leaving it are refused). */
    public static void unzip(File zipFile, String targetDir) throws IOException {
        File target = new File(targetDir);
        if (!target.exists() && !target.mkdirs()) throw new IOException("cannot create " + targetDir);
        // The trailing separator stops a sibling such as target2 from passing the prefix test for
        // target.
        String root = target.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(target, entry.getName());
                // Canonical paths resolve .. and links, so an entry like ../x lands outside and
                // aborts the whole unzip with IOException; entries written before it stay.
                if (!out.getCanonicalPath().startsWith(root)) throw new IOException("bad entry " + entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    File parent = out.getParentFile();
                    if (parent != null) parent.mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        copyStream(zip, os);
                    }
                }
                zip.closeEntry();
            }
        }
    }

    /** Unpacks the first file of a one-file archive (a font) to outPath; null when it holds none. */
    public static File unzipFile(String zipPath, String outPath) throws IOException {
        // Only the first non-directory entry is written; an existing file at outPath is
        // overwritten and later entries are ignored.
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) continue;
                File out = new File(outPath);
                try (OutputStream os = new FileOutputStream(out)) {
                    copyStream(zip, os);
                }
                return out;
            }
        }
        return null;
    }

    /** A content uri other apps may open (the app's FileProvider), a file uri if it refuses the file. */
    public static Uri getUriForFile(Context context, File file) {
        try {
            // FileProvider throws IllegalArgumentException for a file outside its configured
            // paths; that and any other error fall back to a file uri.
            return FileProvider.getUriForFile(context, FeatureConfig.getFileProviderAuthority(context), file);
        } catch (Exception e) {
            e.printStackTrace();
            return Uri.fromFile(file);
        }
    }

    /**
     * Downloads url into tempFile, then moves it to destFile. True when destFile now holds the
     * whole download.
     */
    public static boolean downloadFile(String url, File destFile, File tempFile, DownloadListener listener) {
        if (TextUtils.isEmpty(url) || destFile == null || tempFile == null) return false;
        Request request = new Request.Builder().url(url).build();
        boolean ok = false;
        // execute runs the call synchronously, so this must not be called on the main thread;
        // try-with-resources closes the response.
        try (Response response = OkHttpUtil.getDefaultClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (response.isSuccessful() && body != null) {
                // contentLength is -1 when the server sends no length, and progress then stays 0.
                // Example: 512 KB of 2 MB gives 524288 * 100 / 2097152 = 25.
                long total = body.contentLength();
                long current = 0L;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tempFile)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        current += n;
                        if (listener != null) {
                            listener.onProgress(current, total, total > 0 ? (int) (current * 100 / total) : 0);
                        }
                    }
                }
                // The old destFile is deleted before the move; renameTo fails across file systems,
                // so copyFile is the fallback.
                if (destFile.exists()) destFile.delete();
                ok = tempFile.renameTo(destFile) || copyFile(tempFile, destFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The temp file is removed on every path (after a successful rename it no longer
            // exists), and the listener gets onDownloadFinished on success and failure alike.
            if (tempFile.exists()) tempFile.delete();
            if (listener != null) listener.onDownloadFinished();
        }
        return ok;
    }
}
