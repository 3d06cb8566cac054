/*
 * Decodes image files into bitmaps sized to a target box and turned upright by EXIF, and
 * re-encodes them as JPEG within a byte budget; it also probes metadata, grabs video frames and
 * offers two blur paths. Most probes read only the header with inJustDecodeBounds.
 * decodeScaledToFit is the core decoder: it picks a power-of-two sample, scales down exactly, then
 * rotates. BitmapLoadTask, decodeWithOrientation, extractThumbnail and the compress methods all go
 * through it. A bitmap replaced along the way is recycled at once, so a caller must not reuse a
 * bitmap it passed with recycle set, or one a method has replaced.
 */
package com.pririto.custom.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Bitmap decoding, orientation, compression and blur helpers.
 */
public class BitmapUtils {

    /** Callbacks of an image load. */
    public interface ImageLoadingListener {
        /**
         * Why a load failed: IO_ERROR for an empty or missing path, DECODING_ERROR when no bitmap
         * came out, OUT_OF_MEMORY when decoding threw OutOfMemoryError; UNKNOWN is only the
         * starting value in BitmapLoadTask.
         */
        enum FailType {IO_ERROR, DECODING_ERROR, OUT_OF_MEMORY, UNKNOWN}

        void onLoadStart(String imageUri);

        void onLoadComplete(String imageUri, Bitmap bitmap);

        void onLoadFailed(String imageUri, FailType failType);

        void onLoadCancelled(String imageUri);
    }

    /** What the file holds: type, size and whether it is an animation. */
    public static class ImageMeta {
        /**
         * Taken from outMimeType of a bounds-only decode; null when the decoder could not identify
         * the file.
         */
        public String mimeType;
        /**
         * Stored size, before any EXIF rotation; BitmapFactory reports -1 when the header cannot
         * be read.
         */
        public int width;
        public int height;
        /**
         * True for a file with the GIF8 signature, or on API 28 and up when ImageDecoder yields an
         * AnimatedImageDrawable; below API 28 it is always false for formats other than GIF.
         */
        public boolean animated;
    }

    /** Decodes a file off the main thread and reports through the listener. */
    public static class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final String path;
        private final int maxWidth;
        private final int maxHeight;
        /**
         * Passed to decodeScaledToFit: true makes the image cover maxWidth x maxHeight instead of
         * fitting inside it.
         */
        private final boolean fill;
        /**
         * Wanted bitmap config; null keeps whatever the decoder produced.
         */
        private final Bitmap.Config config;
        private final ImageLoadingListener listener;
        /**
         * Written by doInBackground on the worker thread and read by onPostExecute on the main
         * thread to say why the result is null.
         */
        private ImageLoadingListener.FailType failType = ImageLoadingListener.FailType.UNKNOWN;

        public BitmapLoadTask(String path, int maxWidth, int maxHeight, boolean fill, Bitmap.Config config, ImageLoadingListener listener) {
            this.path = path;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
            this.fill = fill;
            this.config = config;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the listener sees the start before
            // any other callback.
            if (listener != null) listener.onLoadStart(path);
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // A missing file is reported as IO_ERROR without trying to decode.
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    failType = ImageLoadingListener.FailType.IO_ERROR;
                    return null;
                }
                // Always decoded upright (orient true) and sized to the box.
                Bitmap bitmap = decodeScaledToFit(path, maxWidth, maxHeight, fill, true);
                // A copy in the wanted config replaces the decoded bitmap; if copy returns null
                // the original is still recycled, and the null ends as DECODING_ERROR.
                if (bitmap != null && config != null && bitmap.getConfig() != config) {
                    Bitmap copy = bitmap.copy(config, true);
                    recycleBitmap(bitmap);
                    bitmap = copy;
                }
                if (bitmap == null) failType = ImageLoadingListener.FailType.DECODING_ERROR;
                return bitmap;
            } catch (OutOfMemoryError e) {
                failType = ImageLoadingListener.FailType.OUT_OF_MEMORY;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (listener == null) return;
            if (bitmap != null) {
                // Runs on the main thread after a normal finish; the listener receives the bitmap
                // and is then the one to recycle it.
                listener.onLoadComplete(path, bitmap);
            } else {
                listener.onLoadFailed(path, failType);
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            // A cancelled task's result never reaches onPostExecute, so the bitmap decoded in the
            // background is recycled here; null is allowed.
            recycleBitmap(bitmap);
            if (listener != null) listener.onLoadCancelled(path);
        }
    }

    /**
     * Accepts null and already recycled bitmaps, so callers can pass any result without checks.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** Width and height of the image file as stored (0,0 when it cannot be read). */
    public static Point getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixels; the -1 they
        // hold on failure is clamped to 0.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Point(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    public static ImageMeta readImageMeta(String path) {
        // Null, not an empty ImageMeta, for an empty path or a missing file.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        ImageMeta meta = new ImageMeta();
        meta.mimeType = options.outMimeType;
        meta.width = options.outWidth;
        meta.height = options.outHeight;
        // A GIF counts as animated when its header carries the GIF8 signature; its frames are not
        // counted.
        if ("image/gif".equals(meta.mimeType)) {
            meta.animated = FileUtils.isGifFile(path);
        } else if (Build.VERSION.SDK_INT >= 28) {
            try {
                // Decodes the whole file just to learn its drawable type; any decoder exception
                // counts as not animated.
                Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(path)));
                meta.animated = drawable instanceof AnimatedImageDrawable;
            } catch (Exception e) {
                meta.animated = false;
            }
        }
        return meta;
    }

    public static boolean isPng(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Only the header's MIME type decides; an unreadable file gives null and so false.
        return "image/png".equals(options.outMimeType);
    }

    /** A file that is neither JPEG nor PNG (HEIC, WebP ...) whose bitmap must be made plain first. */
    public static boolean needsConvert(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // An unreadable file yields a null MIME type and so false.
        return options.outMimeType != null && !"image/jpeg".equals(options.outMimeType) && !"image/png".equals(options.outMimeType);
    }

    /** An ARGB_8888 copy, which every canvas and encoder takes. */
    public static Bitmap convertBitmap(Bitmap bitmap, boolean recycle) {
        // Returns the same object when it is null or already ARGB_8888, so callers can compare
        // identity to know whether a copy was made, as blurBitmap does.
        if (bitmap == null || bitmap.getConfig() == Bitmap.Config.ARGB_8888) return bitmap;
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The source is recycled only when a copy exists; on a failed copy the original comes back
        // untouched.
        if (recycle && copy != null) recycleBitmap(bitmap);
        return copy != null ? copy : bitmap;
    }

    /** The EXIF orientation tag (1 = normal, 0 = none or unreadable). */
    public static int readExifOrientation(String path) {
        try {
            // A missing tag reads as the default 0; any exception, such as an unreadable file,
            // also gives 0.
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The clockwise turn (degrees) the EXIF orientation asks for. */
    public static int readPictureDegree(String path) {
        return exifOrientationToDegrees(readExifOrientation(path));
    }

    public static int exifOrientationToDegrees(int orientation) {
        // Mirrored orientations map to the turn they share: TRANSPOSE to 90, FLIP_VERTICAL to 180,
        // TRANSVERSE to 270. The mirror itself is not applied by rotateBitmap. Normal, unknown and
        // FLIP_HORIZONTAL give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_TRANSPOSE:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return 270;
            default:
                return 0;
        }
    }

    /** degrees brought into 0..359. */
    public static int getRotation(int degrees) {
        // Adding 360 before the second modulo clears the negative result Java's % gives: -90 % 360
        // is -90, +360 gives 270, % 360 keeps 270.
        return ((degrees % 360) + 360) % 360;
    }

    /** The bitmap turned clockwise; the same bitmap when there is nothing to turn. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // The normalised angle is tested, so 360 or -720 return the same bitmap; any other angle
        // builds a new bitmap and the caller must recycle the old one.
        if (bitmap == null || getRotation(degrees) == 0) return bitmap;
        Matrix matrix = new Matrix();
        // postRotate takes the raw degrees, positive meaning clockwise on screen; createBitmap
        // with filter true smooths the turned pixels.
        matrix.postRotate(degrees);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            // A failed allocation yields null while the input bitmap stays valid.
            return null;
        }
    }

    /** The bitmap decoded from path turned upright by the file's EXIF orientation. */
    public static Bitmap rotateByExif(String path, Bitmap bitmap) {
        Bitmap rotated = rotateBitmap(bitmap, readPictureDegree(path));
        // The decoded bitmap is recycled only when a new one replaced it; on OutOfMemoryError null
        // is returned and the input survives.
        if (rotated != null && rotated != bitmap) recycleBitmap(bitmap);
        return rotated;
    }

    /** Smallest power of two not below value (1 for 0 or less). */
    public static int ceilPowerOfTwo(int value) {
        // Doubles from 1 until reaching value: 5 steps through 1, 2, 4 to 8.
        int result = 1;
        while (result < value) {
            result <<= 1;
        }
        return result;
    }

    /**
     * Finds the largest power-of-two sample that still leaves the image at least as large as
     * needed: without fill one side reaching the box is enough, with fill both must. Example
     * 4000x3000 into 1000x1000: without fill 2000x1500 and 1000x750 still qualify but 500x375 does
     * not, giving 4; with fill 1000x750 fails, giving 2. A zero or negative box means no limit, so
     * 1.
     */
    private static int sampleSize(int width, int height, int maxWidth, int maxHeight, boolean fill) {
        int sample = 1;
        if (maxWidth <= 0 || maxHeight <= 0) return sample;
        while (true) {
            int w = width / (sample * 2), h = height / (sample * 2);
            boolean enough = fill ? (w >= maxWidth && h >= maxHeight) : (w >= maxWidth || h >= maxHeight);
            if (!enough) return sample;
            sample *= 2;
        }
    }

    /**
     * Decodes the file no larger than needed: it fits in maxWidth x maxHeight, or with fill it
     * covers that box; orient turns it upright by its EXIF orientation.
     */
    public static Bitmap decodeScaledToFit(String path, int maxWidth, int maxHeight, boolean fill, boolean orient) {
        if (TextUtils.isEmpty(path)) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the header to learn the stored size and whether the file decodes
        // at all.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        // For 90 and 270 the box is compared with the turned size, so a portrait photo stored
        // landscape is sized as it will be shown.
        int degrees = orient ? readPictureDegree(path) : 0;
        boolean swap = degrees == 90 || degrees == 270;
        int width = swap ? options.outHeight : options.outWidth;
        int height = swap ? options.outWidth : options.outHeight;
        // The same options serve the real decode, so inJustDecodeBounds must be cleared or
        // decodeFile would return no pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize(width, height, maxWidth, maxHeight, fill);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
        if (bitmap == null) return null;
        // Sampling only gets within a factor of two, so an exact downscale follows; a scale of 1
        // or more is skipped, so small images are never enlarged. Continuing the example: with
        // fill, 2000x1500 gets max(0.5, 0.667) = 0.667 and becomes 1333x1000; without fill,
        // 1000x750 gets min(1, 1.333) = 1 and is kept.
        if (maxWidth > 0 && maxHeight > 0) {
            // The factor is found on the upright size but applied to the stored bitmap, which
            // works because it is the same on both axes.
            int w = swap ? bitmap.getHeight() : bitmap.getWidth();
            int h = swap ? bitmap.getWidth() : bitmap.getHeight();
            float scale = fill ? Math.max((float) maxWidth / w, (float) maxHeight / h)
                    : Math.min((float) maxWidth / w, (float) maxHeight / h);
            if (scale < 1f) {
                // Each side keeps at least one pixel after rounding.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                if (scaled != bitmap) recycleBitmap(bitmap);
                bitmap = scaled;
            }
        }
        // Rotation comes last so it works on the smallest bitmap; if rotateBitmap runs out of
        // memory it returns null, the scaled bitmap is recycled and the method yields null.
        if (degrees != 0) {
            Bitmap rotated = rotateBitmap(bitmap, degrees);
            if (rotated != bitmap) recycleBitmap(bitmap);
            bitmap = rotated;
        }
        return bitmap;
    }

    /** The whole image, upright. */
    public static Bitmap decodeWithOrientation(String path) {
        // A zero box skips sampling and scaling, so the full-size image is decoded and only
        // turned.
        return decodeScaledToFit(path, 0, 0, false, true);
    }

    /** The image at 1/sample of its size. */
    public static Bitmap decodeFileSample(File file, int sample) {
        if (file == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Samples below 1 are raised to 1; no EXIF rotation is applied here.
        options.inSampleSize = Math.max(sample, 1);
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * An upright image within maxWidth x maxHeight. A file already within maxSize bytes whose
     * image fits is decoded whole.
     */
    public static Bitmap extractThumbnail(String path, int maxWidth, int maxHeight, long maxSize) {
        Point size = getImageSize(path);
        // The test uses the stored size, before EXIF rotation, and both branches rotate the
        // result. An unreadable path gives 0x0 and length 0, so it passes and
        // decodeWithOrientation returns null.
        if (size.x <= maxWidth && size.y <= maxHeight && new File(path).length() <= maxSize) {
            return decodeWithOrientation(path);
        }
        return decodeScaledToFit(path, maxWidth, maxHeight, false, true);
    }

    /** The bitmap drawn on white (JPEG keeps no transparency). */
    public static Bitmap flattenOnWhite(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) return null;
        // Always a new ARGB_8888 bitmap of the same size; drawing over the white fill blends
        // transparent pixels onto white.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (recycle) recycleBitmap(bitmap);
        return result;
    }

    /**
     * Writes at quality 92 and, while the file exceeds maxBytes, rewrites it 10 lower each time.
     * The write at 32 is the last whatever its size, so 92, 82 ... 42, 32 makes at most seven
     * passes. maxBytes of 0 or less means one write at 92. Each pass overwrites dest, and an I/O
     * error returns false.
     */
    private static boolean writeJpeg(Bitmap bitmap, String destPath, long maxBytes) {
        int quality = 92;
        File dest = new File(destPath);
        try {
            while (true) {
                try (OutputStream out = new FileOutputStream(dest)) {
                    // A false from compress stops at once; try-with-resources still closes the
                    // stream.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) return false;
                }
                if (maxBytes <= 0 || dest.length() <= maxBytes || quality <= 40) return true;
                quality -= 10;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Re-encodes the image (HEIC, WebP ...) as an upright JPEG of the same size. */
    public static boolean compressImageFile(File source, File dest) {
        if (source == null || dest == null) return false;
        // Full size and upright; flattenOnWhite recycles this decode, and writeJpeg gets the flat
        // copy with no byte limit.
        Bitmap bitmap = decodeWithOrientation(source.getAbsolutePath());
        if (bitmap == null) return false;
        boolean ok = writeJpeg(flattenOnWhite(bitmap, true), dest.getAbsolutePath(), 0);
        return ok;
    }

    /** An upright JPEG within maxWidth x maxHeight, its quality lowered until it fits maxBytes. */
    public static boolean compressToFile(String sourcePath, String destPath, int maxWidth, int maxHeight, long maxBytes) {
        Bitmap bitmap = decodeScaledToFit(sourcePath, maxWidth, maxHeight, false, true);
        if (bitmap == null) return false;
        // Both bitmaps are released: flattenOnWhite recycles the decode, and the flat copy is
        // recycled after writing whatever the outcome.
        Bitmap flat = flattenOnWhite(bitmap, true);
        boolean ok = writeJpeg(flat, destPath, maxBytes);
        recycleBitmap(flat);
        return ok;
    }

    /** A frame of the video (or the image) at path, no wider than maxWidth. */
    public static Bitmap getVideoFrame(String path, float maxWidth) {
        // The retriever is released in finally on every path, including when setDataSource throws
        // for a missing or unsupported file, which returns null.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // With no time given, the retriever picks the frame.
            Bitmap frame = retriever.getFrameAtTime();
            if (frame != null && maxWidth > 0 && frame.getWidth() > maxWidth) {
                // Keeps the aspect ratio: a 1920x1080 frame with maxWidth 640 gets scale 1/3 and
                // becomes 640x360.
                float scale = maxWidth / frame.getWidth();
                Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.round(maxWidth), Math.max(1, Math.round(frame.getHeight() * scale)), true);
                if (scaled != frame) recycleBitmap(frame);
                frame = scaled;
            }
            return frame;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Blur through RenderScript (radius up to 25). */
    public static Bitmap blurBitmap(Context context, Bitmap source, int radius, boolean recycle) {
        // Converted first so the input matches the U8_4 element the blur is created with; the
        // output is always a new ARGB_8888 bitmap.
        Bitmap input = convertBitmap(source, false);
        Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        RenderScript rs = RenderScript.create(context);
        try {
            Allocation in = Allocation.createFromBitmap(rs, input);
            Allocation out = Allocation.createFromBitmap(rs, output);
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // ScriptIntrinsicBlur accepts radii only up to 25, so the value is clamped to 1..25.
            blur.setRadius(Math.max(1, Math.min(radius, 25)));
            blur.setInput(in);
            blur.forEach(out);
            out.copyTo(output);
        } finally {
            // The RenderScript context is destroyed even if the script throws; the exception then
            // propagates before any recycling.
            rs.destroy();
        }
        // The converted copy, if one was made, is freed; the source itself is freed only when
        // recycle is set.
        if (input != source) recycleBitmap(input);
        if (recycle) recycleBitmap(source);
        return output;
    }

    /** Box blur in three passes, done in Java (works everywhere). */
    public static Bitmap fastBlur(Bitmap source, int radius, boolean recycle) {
        if (source == null || source.isRecycled()) return null;
        // Works on a mutable ARGB_8888 copy, so setPixels is allowed and the source can be
        // recycled right away.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) recycleBitmap(source);
        // A failed copy gives null; a radius below 1 returns the unblurred copy.
        if (bitmap == null || radius < 1) return bitmap;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each pass blurs rows from pixels into buffer, then columns from buffer back into pixels,
        // so the result always ends in pixels; three box passes approach a Gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Sliding-window mean over 2r+1 samples along each row (horizontal) or column, with
     * per-channel running sums so each pixel costs constant time. Near the edges, samples outside
     * the line are left out and count shrinks, so the mean covers only the samples present: with r
     * = 2, index 0 averages indices 0..2.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            // The channels are summed separately in longs, and alpha is taken with an unsigned
            // shift so its top bit does not turn it negative.
            long a = 0, red = 0, g = 0, b = 0;
            int count = 0;
            // Primes the window for index 0: indices -r..r, clipped to the line.
            for (int i = -r; i <= r; i++) {
                if (i < 0 || i >= length) continue;
                int p = src[horizontal ? line * w + i : i * w + line];
                a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                dst[horizontal ? line * w + i : i * w + line] = (int) (a / count) << 24 | (int) (red / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
                // After writing i, index i-r leaves and i+r+1 enters, so the window is centred on
                // i+1.
                int out = i - r, in = i + r + 1;
                if (out >= 0) {
                    int p = src[horizontal ? line * w + out : out * w + line];
                    a -= p >>> 24; red -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
                if (in < length) {
                    int p = src[horizontal ? line * w + in : in * w + line];
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
        }
    }
}
