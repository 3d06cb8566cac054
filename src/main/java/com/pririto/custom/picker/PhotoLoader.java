/*
 * Scans the device's MediaStore images and the app's own picture folders into ImageFolder lists
 * for the picker. loadFolders queries the images newest first and groups them by bucket. It puts
 * an all-photos folder first, then the made-print and collage folders, and stores the result in a
 * static cache that getCachedFolders returns until release clears it. The directory helpers build,
 * create on demand and list the app folders under public Pictures storage or the cache directory,
 * and return null whenever storage or creation fails. The cache is read and written under the
 * class lock.
 */
package com.pririto.custom.picker;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pririto.custom.define.AppLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;

/**
 * 本地照片：读取设备图库(MediaStore)的照片和文件夹，以及拍立得、拼图、照片书的本地目录
 */
public class PhotoLoader {
    private static final String TAG = "PhotoLoader";

    /**
     * Pattern of the date string an Asset carries (one picker group per day); Asset.getTakenTime
     * parses it back with the same pattern.
     */
    public static final String dateFormat = "yyyy年MM月dd日";

    /**
     * Set while the lomo gallery is in front; loads are logged only then.
     */
    public static boolean debugLogging;

    /**
     * Set while the lomo preview page is in front.
     */
    public static boolean pageVisible;

    /**
     * The folders of the last scan, reused by the next picker until release or a rescan.
     */
    private static ArrayList<ImageFolder> cachedFolders;

    private PhotoLoader() {
    }

    /**
     * <external storage>/Pictures/liuying/<name>, created when missing. Null while no external
     * storage is mounted or the folder cannot be created.
     */
    private static File getAppDir(String name) {
        // Any state other than MEDIA_MOUNTED, such as a read-only mount, gives null.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "liuying" + File.separator + name);
        // An existing folder is reused as is; null comes back only when the folder is missing and
        // mkdirs fails.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static File getLomoDir() {
        return getAppDir("lomo");
    }

    public static File getCollageDir() {
        return getAppDir("collage");
    }

    public static File getBooksDir() {
        return getAppDir("books");
    }

    /**
     * Working files of the photobook editors: <external cache>/books, or <cache>/books without
     * external storage.
     */
    public static File getCacheBooksDir(@NonNull Context context) {
        File cacheDir = context.getExternalCacheDir();
        // getExternalCacheDir gives null without external storage, so the internal cache takes its
        // place.
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dir = new File(cacheDir, "books");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /**
     * Files in dir whose names start with prefix; null when dir is null or cannot be listed.
     */
    public static File[] listPrefixedFiles(File dir, final String prefix) {
        if (dir == null) {
            return null;
        }
        // listFiles gives null when the folder is missing or unreadable; subfolders are left out
        // even when their names match the prefix.
        return dir.listFiles(f -> f.isFile() && f.getName().startsWith(prefix));
    }

    private static int countFiles(File dir, String prefix) {
        File[] files = listPrefixedFiles(dir, prefix);
        // A missing or unreadable folder counts as 0.
        return files == null ? 0 : files.length;
    }

    public static int countLomoFiles() {
        return countFiles(getLomoDir(), "lomo.");
    }

    public static int countCollageFiles() {
        return countFiles(getCollageDir(), "collage.");
    }

    public static synchronized void release() {
        // After this, getCachedFolders returns null until the next loadFolders.
        cachedFolders = null;
    }

    /**
     * The folders of the last scan, or null when there was none since release.
     */
    public static synchronized ArrayList<ImageFolder> getCachedFolders() {
        return cachedFolders;
    }

    /**
     * Reads every image of the device, newest first. The result starts with the folder of all
     * images, then the made Polaroid prints and collages (when there are any), then one folder per
     * MediaStore bucket in order of their newest image. Runs on a worker thread.
     */
    public static ArrayList<ImageFolder> loadFolders(@NonNull Context context) {
        ArrayList<ImageItem2> all = new ArrayList<>();
        LinkedHashMap<String, ArrayList<ImageItem2>> buckets = new LinkedHashMap<>();
        LinkedHashMap<String, String> bucketNames = new LinkedHashMap<>();
        // The order of this projection fixes the column indexes 0 to 9 that the loop reads below.
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE,
        };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor reads no images, but the folder list is still built, holding at least
            // the all-photos folder.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows whose file is gone from disk are skipped, so every item points at an
                // existing file.
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    continue;
                }
                long id = cursor.getLong(0);
                String bucketId = cursor.getString(7);
                // Arguments follow the projection: name, width, height, orientation, add time in
                // seconds, bucket, MIME type, and a content URI built from the row _ID.
                ImageItem2 item = new ImageItem2(path, cursor.getString(2), cursor.getInt(3), cursor.getInt(4),
                        cursor.getInt(5), cursor.getLong(6), bucketId, cursor.getString(9),
                        ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                // Unsupported items are left out of both the all-photos list and their bucket.
                if (!item.isSupported()) {
                    continue;
                }
                all.add(item);
                // Rows without a bucket id are grouped together under the empty key.
                if (bucketId == null) bucketId = "";
                ArrayList<ImageItem2> list = buckets.get(bucketId);
                // Rows arrive newest first, so a bucket's first row is its newest image. The
                // LinkedHashMap keeps buckets in that first-seen order, and the bucket's display
                // name is taken from this row.
                if (list == null) {
                    list = new ArrayList<>();
                    buckets.put(bucketId, list);
                    bucketNames.put(bucketId, cursor.getString(8));
                }
                list.add(item);
            }
        } catch (Exception e) {
            // A failed query is only logged; the rows read before the failure are kept.
            AppLog.printError(e);
        } finally {
            if (cursor != null) cursor.close();
        }

        ArrayList<ImageFolder> folders = new ArrayList<>();
        // The all-photos folder is always first, even when it is empty, and then carries a date of
        // 0.
        folders.add(new ImageFolder(ImageFolder.ALL_FOLDER_ID, all.isEmpty() ? 0 : all.get(0).getDateAdded(),
                "所有照片", "所有照片", all));
        addMadeFolder(folders, ImageFolder.LOMO_FOLDER_ID, "我的拍立得", getLomoDir(), "lomo.");
        addMadeFolder(folders, ImageFolder.COLLAGE_FOLDER_ID, "我的拼图", getCollageDir(), "collage.");
        for (String bucketId : buckets.keySet()) {
            ArrayList<ImageItem2> items = buckets.get(bucketId);
            String name = bucketNames.get(bucketId);
            // The bucket's path is the parent folder of its newest image. Example: an empty bucket
            // name with newest file /a/b/c.jpg gives the name and path /a/b.
            String dir = new File(items.get(0).getPath()).getParent();
            folders.add(new ImageFolder(bucketId, items.get(0).getDateAdded(),
                    TextUtils.isEmpty(name) ? dir : name, dir, items));
        }
        if (debugLogging) {
            AppLog.debug(TAG, "loaded " + all.size() + " images in " + buckets.size() + " folders");
        }
        // Uses the same lock as the synchronized static methods, so release and getCachedFolders
        // never see a half-updated field.
        synchronized (PhotoLoader.class) {
            cachedFolders = folders;
        }
        return folders;
    }

    /**
     * A folder of the pictures this app made (prefix "lomo." or "collage."), newest first; left
     * out when there are none.
     */
    private static void addMadeFolder(ArrayList<ImageFolder> folders, String folderId, String name, File dir, String prefix) {
        File[] files = listPrefixedFiles(dir, prefix);
        // No matching files, or an unlistable folder, leaves the folder out entirely.
        if (files == null || files.length == 0) {
            return;
        }
        // Sorted newest first by modification time; the cast gives the lambda its Comparator type.
        Arrays.sort(files, (Comparator<File>) (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        ArrayList<ImageItem2> items = new ArrayList<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without loading pixels. The same options
        // object is reused, so each decode overwrites outWidth and outHeight.
        options.inJustDecodeBounds = true;
        for (File file : files) {
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // lastModified is in milliseconds and is divided down to the seconds of DATE_ADDED, so
            // 5,250 ms becomes 5. Rotation is 0, MIME is image/jpeg, the bucket is folderId, and
            // the URI is a file URI rather than a content URI.
            items.add(new ImageItem2(file.getAbsolutePath(), file.getName(), options.outWidth, options.outHeight, 0,
                    file.lastModified() / 1000, folderId, "image/jpeg", Uri.fromFile(file)));
        }
        // The folder's date comes from its newest file, files[0] after the sort.
        folders.add(new ImageFolder(folderId, files[0].lastModified() / 1000, name, dir.getAbsolutePath(), items));
    }
}
