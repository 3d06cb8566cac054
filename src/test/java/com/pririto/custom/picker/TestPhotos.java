/*
 * Fakes the device's photo library for the picker tests. add writes real JPEG files into the
 * public DCIM/Camera folder and inserts one row per file through the content resolver.
 * MediaProvider, which add registers under MediaStore.AUTHORITY, keeps those rows in the static
 * ROWS list and answers every query from that list in reverse insertion order. ROWS and lastId are
 * shared by all provider instances and all calls, so the rows from successive add calls
 * accumulate. freeSpace and grantStorage prepare the mounted storage and permissions that other
 * tests rely on.
 */
package com.pririto.custom.picker;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos on the test device: JPEG files in the camera folder, listed by a MediaStore images provider (the
 * "media" authority) as the picker queries it.
 */
public final class TestPhotos {
    /**
     * Guarded by its own monitor in query and insert; nothing here clears it, so later add calls
     * append to the earlier rows.
     */
    private static final List<ContentValues> ROWS = new ArrayList<>();
    /**
     * Pre-incremented on each insert, so the first row gets id 1, the second id 2, and so on.
     */
    private static long lastId;

    private TestPhotos() {
    }

    /** The media provider: answers image queries from the rows the tests inserted, newest first. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has exactly the requested columns; a requested column that a row lacks
            // comes back as null from ContentValues.get.
            MatrixCursor cursor = new MatrixCursor(projection);
            synchronized (ROWS) {
                // Walking backwards returns the newest row first; selection, args and sortOrder
                // are ignored, so every query returns every row.
                for (int i = ROWS.size() - 1; i >= 0; i--) {
                    Object[] row = new Object[projection.length];
                    for (int c = 0; c < projection.length; c++) {
                        row[c] = ROWS.get(i).get(projection[c]);
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public Uri insert(@NonNull Uri uri, ContentValues values) {
            synchronized (ROWS) {
                // The row is copied, so the caller's ContentValues object is not the one stored.
                ContentValues row = new ContentValues(values);
                // The id is assigned here rather than taken from the caller; for example, the
                // third insert gets _ID 3 and the URI ends in "/3".
                row.put(MediaStore.Images.Media._ID, ++lastId);
                ROWS.add(row);
                return Uri.withAppendedPath(uri, String.valueOf(lastId));
            }
        }

        @Override
        public String getType(@NonNull Uri uri) {
            // Every URI reports image/jpeg.
            return "image/jpeg";
        }

        @Override
        public int delete(@NonNull Uri uri, String selection, String[] args) {
            // Rows are never removed or changed, so delete and update both report 0 rows.
            return 0;
        }

        @Override
        public int update(@NonNull Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes count JPEG photos of w x h (each its own colour) to DCIM/Camera and inserts them into the media
     * store, as a camera app would. Returns their files, oldest first.
     */
    public static List<File> add(int count, int w, int h) throws Exception {
        // Storage is marked mounted before the public DCIM directory is resolved and written to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The provider is registered again on every call; because the rows live in the static
        // list, a new instance still serves the earlier rows.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The nanoTime suffix keeps file names distinct across loop iterations and across
            // calls.
            File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // The red channel is 40*i mod 256: i=0 gives 0, i=1 gives 40, i=2 gives 80, so each
            // photo in a batch has a different colour.
            new Canvas(bitmap).drawColor(Color.rgb(40 * i % 256, 120, 200));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.WIDTH, w);
            values.put(MediaStore.Images.Media.HEIGHT, h);
            values.put(MediaStore.Images.Media.ORIENTATION, 0);
            // DATE_ADDED is in seconds, so photos from one batch often share a value; their order
            // still comes from insertion, because the provider ignores sortOrder.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.BUCKET_ID, "camera");
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The insert goes through the resolver, so it reaches MediaProvider by its authority,
            // just as the picker's queries do.
            org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            files.add(file);
        }
        return files;
    }

    /** A device with its storage mounted and free space (1 GB) on it. */
    public static void freeSpace() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 262144, 262144, 262144);
    }

    /** Grants the storage permissions the picker asks for (the user's "allow"). */
    public static void grantStorage() {
        // Granted on the application's shadow, which is where Robolectric's permission checks
        // look.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
