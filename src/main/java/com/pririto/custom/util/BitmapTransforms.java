/*
 * Glide bitmap transformations that round corners, crop to a centred circle, turn an image grey,
 * or blur it into a requested size with an optional sharp inset copy. Each transformation supplies
 * Glide's cache with updateDiskCacheKey, equals and hashCode, and instances that compare equal
 * write the same key bytes. The rounded and blur variants fold their parameters into those keys.
 * Output bitmaps come from the supplied BitmapPool and are painted through a Canvas with a shader
 * or colour filter. BlurTransform hands all drawing to BlurHelper.blur, which runs under Glide's
 * shared bitmap drawable lock and puts cropped or blurred intermediates back into the pool.
 */
package com.pririto.custom.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.concurrent.locks.Lock;

/**
 * 各种图片处理
 */

public class BitmapTransforms {
    /**
     * 圆角处理
     */
    public static class RoundedCornersTransform extends BitmapTransformation {

        /**
         * Key prefix that buildCacheKey joins with the rounded radius.
         */
        private static final String ID = "com.pririto.liuying.GlideRoundTransform";

        /**
         * Corner radius in pixels, set once in the constructor; the Context arguments play no part
         * in it.
         */
        private float radius = 0f;

        public RoundedCornersTransform(Context context) {
            // Defaults to a 4 dp corner radius.
            this(context, 4);
        }

        public RoundedCornersTransform(Context context, int dp) {
            // Converts dp to pixels with the system-wide display density, e.g. density 3.0 and 4
            // dp give a radius of 12 px.
            this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        /**
         * Joins the ID with the radius rounded to an int, e.g. 12.0 px appends "12"; used for both
         * the disk key and the hash.
         */
        private String buildCacheKey() {
            return ID + Math.round(radius);
        }

        /**
         * Paints the whole source, through a shader, into a same-size pooled bitmap but only
         * inside a rounded rectangle, so the corners outside it are left undrawn; the requested
         * width and height are ignored.
         */
        private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
            if(null == bitmap) return null;

            // ARGB_8888 keeps an alpha channel, so the corners outside the rounded rectangle can
            // stay transparent.
            Bitmap target = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(target);
            Paint paint = new Paint();
            // The shader maps source pixels one-to-one onto the target, so CLAMP only matters at
            // the exact edges.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            // Anti-aliasing smooths the curved corner edges.
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return target;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The key string is encoded with the platform default charset.
            messageDigest.update(buildCacheKey().getBytes());
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool,
                                   @NonNull Bitmap bitmap, int width, int height) {
            return roundBitmap(pool, bitmap);
        }

        @Override
        public boolean equals(@Nullable Object o) {
            // Radii are compared exactly as floats.
            return o instanceof RoundedCornersTransform && ((RoundedCornersTransform) o).radius == radius;
        }

        @Override
        public int hashCode() {
            // Hashing the same key string keeps instances with equal radii on equal hashes.
            return buildCacheKey().hashCode();
        }
    }

    /**
     * 圆形裁剪
     */
    public static class CircleCropTransform extends BitmapTransformation {

        /**
         * Fixed key with no parameters, so all circle crops share one cache key.
         */
        private static final String ID = "com.pririto.liuying.GlideCircleTransform";

        /**
         * The Context argument is not used.
         */
        public CircleCropTransform(Context context) {
        }

        /**
         * Centre-crops the largest square from the source, then paints an inscribed circle.
         * Example: 300×200 gives min 200, x 50, y 0, so columns 50 to 249 are kept and a circle of
         * radius 100 is drawn at (100, 100).
         */
        private static Bitmap cropCircle(BitmapPool pool,
                                         Bitmap source) {
            if (source == null) return null;

            int min = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - min) / 2;
            int y = (source.getHeight() - min) / 2;

            Bitmap squared = Bitmap.createBitmap(source, x, y, min, min);
            // The result is min×min whatever width and height Glide requested.
            Bitmap result = pool.get(min, min, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            // Half the side length makes the circle touch all four edges of the square.
            float r = min / 2f;
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID.getBytes());
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool,
                                   @NonNull Bitmap bitmap, int width, int height) {
            return cropCircle(pool, bitmap);
        }

        @Override
        public boolean equals(@Nullable Object o) {
            // Any two circle crops are interchangeable, matching the fixed key and hash.
            return o instanceof CircleCropTransform;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }
    }

    /**
     * 灰度处理
     */
    public static class GreyTransform extends BitmapTransformation {
        private static final String ID = "com.pririto.liuying.GreyTransform";
        /**
         * Encoded once with Glide's Key.CHARSET and reused for each key update.
         */
        private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

        public GreyTransform() {
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
        }

        @Override
        protected android.graphics.Bitmap transform(@NonNull BitmapPool pool,
                                                    @NonNull android.graphics.Bitmap toTransform, int outWidth, int outHeight) {
            // Keeps the source size and config, falling back to ARGB_8888 when getConfig returns
            // null.
            Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
            // Copying density keeps the grey bitmap displaying at the same scale as the source.
            copyDensity(toTransform, result);
            Canvas canvas = new Canvas(result);
            //do convert
            ColorMatrix saturationMatrix = new ColorMatrix();
            //去色关键
            saturationMatrix.setSaturation(0);
            Paint paint = new Paint();
            ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(saturationMatrix);
            paint.setColorFilter(colorMatrixFilter);
            // The zero-saturation filter is applied per pixel as the source is drawn at the
            // origin, covering the whole result.
            canvas.drawBitmap(toTransform, 0, 0, paint);
            return result;
        }

        void copyDensity(@NonNull Bitmap source, @NonNull Bitmap dest) {
            dest.setDensity(source.getDensity());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof GreyTransform;
        }

        @Override
        @NonNull
        public String toString() {
            return "GreyTransform()";
        }

        @Override
        public int hashCode() {
            // A constant hash stays consistent with equals, which treats every instance as equal.
            return 104644638;
        }
    }

    /**
     * 模糊处理
     */
    public static class BlurTransform extends BitmapTransformation {
        private static final String ID = "com.pririto.liuying.BlurTransform";
        private static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

        protected final Context context;
        /**
         * Blur radius, truncated to int again inside BlurHelper.blur.
         */
        protected final int radius;
        /**
         * Whether the unblurred source is drawn on top, inset from the edges.
         */
        protected final boolean drawBorder;
        /**
         * Fraction of the target width and height left as a margin on each side of the inset copy.
         */
        protected final float borderRatio;
        /**
         * Downscale divisor applied before blurring; values of 1 or less skip scaling.
         */
        protected final int sampleSize;

        public BlurTransform(Context context, int radius) {
            // Defaults: inset drawn, 4% margin on each side, source scaled to a quarter before
            // blurring.
            this(context, radius, true, 0.04f, 4);
        }

        public BlurTransform(Context context, int radius, boolean drawBorder, float borderRatio, int sampleSize) {
            this.context = context;
            this.radius = radius;
            this.drawBorder = drawBorder;
            this.borderRatio = borderRatio;
            this.sampleSize = sampleSize;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID_BYTES);
            // Sixteen bytes hold four 4-byte values: radius, the border flag as 1 or 0, the ratio
            // and the sample size. The context is left out of both the key and equals.
            messageDigest.update(ByteBuffer.allocate(16).putInt(radius).putInt(drawBorder ? 1 : 0).putFloat(borderRatio).putInt(sampleSize).array());
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool,
                                   @NonNull Bitmap source, int width, int height) {
            // Glide's requested width and height become the exact output size.
            return BlurHelper.blur(context, pool, source, radius, width, height, drawBorder, borderRatio, sampleSize);
        }

        @Override
        public boolean equals(@Nullable Object o) {
            return o instanceof BlurTransform
                    && ((BlurTransform) o).radius == radius
                    && ((BlurTransform) o).drawBorder == drawBorder
                    && ((BlurTransform) o).borderRatio == borderRatio
                    && ((BlurTransform) o).sampleSize == sampleSize
                    ;
        }

        @Override
        public int hashCode() {
            // Mixes all four parameters with a fixed seed, so instances that are equal under
            // equals hash alike.
            int result = Util.hashCode(sampleSize, radius);
            result = Util.hashCode(-808660074, result);
            return Util.hashCode(result, Util.hashCode(borderRatio, drawBorder ? 1 : 0));
        }
    }

    public static class BlurHelper {
        private static String TAG = "r$a";
        /**
         * One Paint shared by every call, with bitmap filtering and dithering on; blur only
         * touches it while holding the Glide lock.
         */
        private static Paint paint = new Paint();

        static {
            paint.setAntiAlias(true);

            //设定被调用 drawBitmap 函数时，对位图进行滤波处理
            paint.setFilterBitmap(true);

            //对位图进行抖动处理
            paint.setDither(true);
        }

        /**
         * 模糊
         *
         * @param drawBorder   是否留外边
         * @param sampleSize   大于1时进行缩放
         */
        public static Bitmap blur(@NonNull Context context,
                                  @NonNull BitmapPool pool,
                                  @NonNull Bitmap source, final float radius, int searchWidth, int searchHeight,
                                  boolean drawBorder,
                                  final float borderRatio, int sampleSize) {
            // The original is kept for the inset copy and to tell intermediates apart before
            // pooling.
            Bitmap bitmap = source;
            // A non-positive requested size returns the source unchanged, without locking or
            // taking a pooled bitmap.
            if (searchWidth <= 0 || searchHeight <= 0) return bitmap;
            // Glide's shared drawing lock serialises this with other Glide canvas work and guards
            // the shared paint.
            Lock lock = TransformationUtils.getBitmapDrawableLock();
            lock.lock();
            try {
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                Bitmap target = pool.get(searchWidth, searchHeight, config);
                if (sampleSize > 1) {
                    float scale = 1.0f / sampleSize;
                    // Integer truncation after scaling, e.g. sampleSize 4 turns 800×600 into
                    // 200×150.
                    source = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
                }
                // Cross-multiplying compares aspect ratios without division; e.g. 200×150 against
                // a 100×100 request gives 15000 and 20000, so the source is cropped.
                if (source.getHeight() * searchWidth != source.getWidth() * searchHeight) {
                    int x;
                    int y;
                    int cutWidth;
                    int cutHeight;

                    // If the target is relatively wider, the full width is kept and height is
                    // cropped; otherwise the full height is kept. For 200×150 into 100×100 the
                    // else branch gives cutWidth 150, cutHeight 150, x 25, y 0.
                    if ((float) searchWidth / searchHeight > (float) source.getWidth() / source.getHeight()) {
                        cutWidth = source.getWidth();
                        cutHeight = source.getWidth() * searchHeight / searchWidth;
                        x = 0;
                        y = (source.getHeight() - cutHeight) / 2;
                        // The clamps keep the crop rectangle inside the source.
                        if (y < 0) y = 0;
                        if (y + cutHeight > source.getHeight()) {
                            cutHeight = source.getHeight() - y;
                        }
                    } else {
                        cutWidth = source.getHeight() * searchWidth / searchHeight;
                        cutHeight = source.getHeight();
                        x = (source.getWidth() - cutWidth) / 2;
                        if (x < 0) x = 0;
                        if (x + cutWidth > source.getWidth()) {
                            cutWidth = source.getWidth() - x;
                        }
                        y = 0;
                    }
                    Bitmap tmp = pool.get(cutWidth, cutHeight, config);
                    // The crop copies the source density so later density reads stay consistent.
                    tmp.setDensity(source.getDensity());
                    Canvas canvas = new Canvas(tmp);
                    canvas.drawBitmap(source, new Rect(x, y, x + cutWidth, y + cutHeight), new Rect(0, 0, cutWidth, cutHeight), paint);
                    // Detaches the canvas from the temporary bitmap before it is used further.
                    canvas.setBitmap(null);
                    source = tmp;
                }

                final int blurRadius = (int) radius;
                Bitmap blurredBitmap;
                try {
                    // Any exception from the first blur falls back to fastBlur with the same
                    // source and radius.
                    blurredBitmap = BitmapUtils.blurBitmap(context, source, blurRadius, true);
                } catch (Exception ex) {
                    blurredBitmap = BitmapUtils.fastBlur(source, blurRadius, true);
                }
                // With no blur result, the cropped source itself is stretched into the target.
                blurredBitmap = blurredBitmap != null ? blurredBitmap : source;
                target.setDensity(blurredBitmap.getDensity());
                Canvas canvas = new Canvas(target);
                // Stretches the blurred image to fill the target exactly; the null paint draws
                // without the shared paint's filtering.
                canvas.drawBitmap(blurredBitmap, new Rect(0, 0, blurredBitmap.getWidth(), blurredBitmap.getHeight()), new Rect(0, 0, searchWidth, searchHeight), null);
                if (drawBorder) {
                    // The inset is sized from the full original bitmap, not the scaled or cropped
                    // one, so it shows the whole image.
                    RectF rectF = getInnerRect(bitmap, searchWidth, searchHeight, borderRatio);
                    if (!rectF.isEmpty()) {
                        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rectF, paint);
                    }
                }
                canvas.setBitmap(null);

                // The source differs from the original only when scaling or cropping replaced it.
                if (source != bitmap) {
                    pool.put(source);//回收中间临时位图
                }
                // The blurred result is pooled unless it is the source or the original, which are
                // handled elsewhere.
                if (blurredBitmap != source && blurredBitmap != bitmap) {
                    pool.put(blurredBitmap);//回收中间临时位图
                }
                return target;
            } finally {
                lock.unlock();
            }
        }

        @NonNull
        protected static RectF getInnerRect(Bitmap bitmap, int width, int height, float borderRatio) {
            // Only when both dimensions are non-positive is an empty rectangle returned; blur
            // skips drawing it via isEmpty.
            if (width <= 0 && height <= 0) return new RectF();
            float x1, x2, y1, y2;
            float marginX = width * borderRatio;
            float marginY = borderRatio * height;
            float scaledWidth = width - marginX * 2;
            float scaledHeight = height - marginY * 2;
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            x1 = 0;
            // A relatively wider bitmap fills the box width and is centred vertically; otherwise
            // it fills the height and is centred horizontally.
            if (bitmapWidth / bitmapHeight > scaledWidth / scaledHeight) {
                float fitHeight = bitmapHeight * scaledWidth / bitmapWidth;
                y1 = (scaledHeight - fitHeight) / 2;
                if (y1 < 0) y1 = 0;
                // If the fitted size would overflow the box, the box's remaining extent is kept
                // instead of the fitted one.
                if (y1 + fitHeight > scaledHeight) {
                    scaledHeight -= y1;
                } else {
                    scaledHeight = fitHeight;
                }
            } else {
                float fitWidth = bitmapWidth * scaledHeight / bitmapHeight;
                x1 = (scaledWidth - fitWidth) / 2;
                if (x1 < 0) x1 = 0;
                if (fitWidth + x1 > scaledWidth) {
                    scaledWidth -= x1;
                } else {
                    scaledWidth = fitWidth;
                }
                y1 = 0;
            }
            // The margins are added last, shifting the centred rectangle inside the full target.
            x1 += marginX;
            y1 += marginY;
            x2 = scaledWidth + x1;
            y2 = scaledHeight + y1;
            return new RectF(x1, y1, x2, y2);
        }
    }
}
