/*
 * Stand-in for uCrop (com.yalantis.ucrop, the modified fork this app was built with): the picture
 * behind a crop rectangle. It keeps the picture covering the crop rectangle (scale limits, wrap
 * after gestures), and crops: the crop rectangle is mapped back through the picture matrix into
 * the loaded bitmap, drawn into a new bitmap (rotation included, limited to the max result size)
 * and written to the output Uri.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.callback.CropBoundsChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageView extends TransformImageView {

    public static final float SOURCE_IMAGE_ASPECT_RATIO = 0f;
    public static final float DEFAULT_ASPECT_RATIO = SOURCE_IMAGE_ASPECT_RATIO;
    public static final float DEFAULT_MAX_SCALE_MULTIPLIER = 10.0f;
    public static final int DEFAULT_IMAGE_TO_CROP_BOUNDS_ANIM_DURATION = 500;

    protected final RectF mCropRect = new RectF();

    private float mTargetAspectRatio = DEFAULT_ASPECT_RATIO;
    private float mMaxScaleMultiplier = DEFAULT_MAX_SCALE_MULTIPLIER;
    private CropBoundsChangeListener mCropBoundsChangeListener;
    private int mMaxResultImageSizeX = 0, mMaxResultImageSizeY = 0;
    private long mImageToWrapCropBoundsAnimDuration = DEFAULT_IMAGE_TO_CROP_BOUNDS_ANIM_DURATION;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Crops in the background and writes the result to the output Uri; the callback runs on the
     * main thread.
     */
    public void cropAndSaveImage(@NonNull final Bitmap.CompressFormat compressFormat, final int compressQuality,
                                 final BitmapCropCallback cropCallback) {
        cancelAllAnimations();
        setImageToWrapCropBounds(false);
        final Bitmap source = getViewBitmap();
        final Uri output = getImageOutputUri();
        final Matrix matrix = new Matrix(mCurrentImageMatrix);
        final RectF crop = new RectF(mCropRect);
        final Context context = getContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                int[] offset = null;
                Bitmap cropped = null;
                try {
                    if (source == null || source.isRecycled() || crop.isEmpty()) {
                        throw new NullPointerException("CropImageView: there is no bitmap to crop");
                    }
                    if (output == null) {
                        throw new NullPointerException("CropImageView: output Uri is null");
                    }
                    cropped = renderCrop(source, matrix, crop);
                    offset = cropOffset(matrix, crop);
                    write(context, cropped, output, compressFormat, compressQuality);
                } catch (Throwable t) {
                    error = t;
                }
                final Throwable failure = error;
                final int[] off = offset;
                final int width = cropped == null ? 0 : cropped.getWidth();
                final int height = cropped == null ? 0 : cropped.getHeight();
                if (cropped != null) {
                    cropped.recycle();
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cropCallback == null) {
                            return;
                        }
                        if (failure == null) {
                            cropCallback.onBitmapCropped(output, off[0], off[1], width, height);
                        } else {
                            cropCallback.onCropFailure(failure);
                        }
                    }
                });
            }
        }, "ucrop-crop").start();
    }

    /**
     * The crop rectangle as a new bitmap at the loaded picture's resolution, or null without a
     * picture.
     */
    public Bitmap getCroppedBitmap() {
        Bitmap source = getViewBitmap();
        if (source == null || source.isRecycled() || mCropRect.isEmpty()) {
            return null;
        }
        setImageToWrapCropBounds(false);
        return renderCrop(source, new Matrix(mCurrentImageMatrix), new RectF(mCropRect));
    }

    /**
     * Shows bitmap directly (no decoding); inputUri and outputUri are kept for the next crop.
     */
    public void setImageBitmap(Bitmap bitmap, Uri inputUri, Uri outputUri) {
        setImageUris(inputUri, outputUri);
        setImageBitmap(bitmap);
    }

    private Bitmap renderCrop(Bitmap source, Matrix matrix, RectF crop) {
        float scale = getMatrixScale(matrix);
        int width = Math.max(1, Math.round(crop.width() / scale));
        int height = Math.max(1, Math.round(crop.height() / scale));
        float resize = 1f;
        if (mMaxResultImageSizeX > 0 && mMaxResultImageSizeY > 0
                && (width > mMaxResultImageSizeX || height > mMaxResultImageSizeY)) {
            resize = Math.min(mMaxResultImageSizeX / (float) width, mMaxResultImageSizeY / (float) height);
            width = Math.max(1, Math.round(width * resize));
            height = Math.max(1, Math.round(height * resize));
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Matrix draw = new Matrix(matrix);
        draw.postTranslate(-crop.left, -crop.top);
        draw.postScale(resize / scale, resize / scale);
        new Canvas(result).drawBitmap(source, draw, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Left and top of the crop rectangle in loaded picture pixels.
     */
    private static int[] cropOffset(Matrix matrix, RectF crop) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF box = new RectF();
        inverse.mapRect(box, crop);
        return new int[]{Math.round(box.left), Math.round(box.top)};
    }

    private static void write(Context context, Bitmap bitmap, Uri uri, Bitmap.CompressFormat format, int quality) throws IOException {
        OutputStream out;
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
        } else {
            out = context.getContentResolver().openOutputStream(uri);
            if (out == null) {
                throw new IOException("Cannot write " + uri);
            }
        }
        try {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("Bitmap could not be compressed to " + uri);
            }
        } finally {
            out.close();
        }
    }

    /**
     * The smallest scale at which the picture, at its current angle, still covers the crop
     * rectangle.
     */
    public float getMinScale() {
        // Worked out again on every call from the current angle; uCrop fixes its min scale once,
        // when the picture is laid out.
        Bitmap bitmap = getViewBitmap();
        if (bitmap == null || mCropRect.isEmpty()) {
            return getCurrentScale();
        }
        double angle = Math.toRadians(getCurrentAngle());
        float cos = (float) Math.abs(Math.cos(angle));
        float sin = (float) Math.abs(Math.sin(angle));
        float boxWidth = mCropRect.width() * cos + mCropRect.height() * sin;
        float boxHeight = mCropRect.width() * sin + mCropRect.height() * cos;
        return Math.max(boxWidth / bitmap.getWidth(), boxHeight / bitmap.getHeight());
    }

    public float getMaxScale() {
        // Follows the min scale, so it also changes with the angle; uCrop keeps its max scale
        // fixed after layout.
        return getMinScale() * mMaxScaleMultiplier;
    }

    public float getTargetAspectRatio() {
        return mTargetAspectRatio;
    }

    /**
     * Crop rectangle in view coordinates (from the overlay); the picture is wrapped around it.
     */
    public void setCropRect(RectF cropRect) {
        // A null or empty rectangle is ignored, and the padding is kept; uCrop's setCropRect
        // subtracts the view padding and recalculates its scale bounds.
        if (cropRect == null || cropRect.isEmpty()) {
            return;
        }
        mTargetAspectRatio = cropRect.width() / cropRect.height();
        mCropRect.set(cropRect);
        setImageToWrapCropBounds();
    }

    /**
     * 0 means the ratio of the picture itself.
     */
    public void setTargetAspectRatio(float targetAspectRatio) {
        Bitmap bitmap = getViewBitmap();
        if (bitmap == null || !mBitmapLaidOut) {
            mTargetAspectRatio = targetAspectRatio;
            return;
        }
        mTargetAspectRatio = targetAspectRatio == SOURCE_IMAGE_ASPECT_RATIO
                ? bitmap.getWidth() / (float) bitmap.getHeight() : targetAspectRatio;
        if (mCropBoundsChangeListener != null) {
            mCropBoundsChangeListener.onCropAspectRatioChanged(mTargetAspectRatio);
        }
    }

    public CropBoundsChangeListener getCropBoundsChangeListener() {
        return mCropBoundsChangeListener;
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener cropBoundsChangeListener) {
        mCropBoundsChangeListener = cropBoundsChangeListener;
    }

    public void setMaxResultImageSizeX(int maxResultImageSizeX) {
        mMaxResultImageSizeX = maxResultImageSizeX;
    }

    public void setMaxResultImageSizeY(int maxResultImageSizeY) {
        mMaxResultImageSizeY = maxResultImageSizeY;
    }

    /**
     * Kept for the API; this stand-in wraps the picture at once, without animation.
     */
    public void setImageToWrapCropBoundsAnimDuration(long imageToWrapCropBoundsAnimDuration) {
        mImageToWrapCropBoundsAnimDuration = imageToWrapCropBoundsAnimDuration;
    }

    public void setMaxScaleMultiplier(float maxScaleMultiplier) {
        mMaxScaleMultiplier = maxScaleMultiplier;
    }

    /**
     * Zooms out to scale (not below the min scale), about the crop centre.
     */
    public void zoomOutImage(float scale) {
        // A scale below the minimum is raised to it here; uCrop's zoomOutImage does nothing for
        // such a scale.
        zoomImageToPosition(Math.max(scale, getMinScale()), mCropRect.centerX(), mCropRect.centerY());
    }

    public void zoomInImage(float scale) {
        // A scale above the maximum is lowered to it here; uCrop's zoomInImage does nothing for
        // such a scale.
        zoomImageToPosition(Math.min(scale, getMaxScale()), mCropRect.centerX(), mCropRect.centerY());
    }

    protected void zoomImageToPosition(float scale, float centerX, float centerY) {
        // Applies the scale at once through the unchecked parent postScale; uCrop's version caps
        // the scale at the max itself and animates over a duration.
        float current = getCurrentScale();
        if (current > 0 && scale > 0) {
            super.postScale(scale / current, centerX, centerY);
        }
    }

    /**
     * Scales within [min scale, max scale].
     */
    @Override
    public void postScale(float deltaScale, float px, float py) {
        float next = getCurrentScale() * deltaScale;
        if (deltaScale > 1 && next <= getMaxScale()) {
            super.postScale(deltaScale, px, py);
        } else if (deltaScale < 1 && next >= getMinScale()) {
            super.postScale(deltaScale, px, py);
        }
    }

    /**
     * Rotates about the centre of the crop rectangle.
     */
    public void postRotate(float deltaAngle) {
        postRotate(deltaAngle, mCropRect.centerX(), mCropRect.centerY());
    }

    /**
     * Nothing runs in the background between gestures in this stand-in.
     */
    public void cancelAllAnimations() {
    }

    public void setImageToWrapCropBounds() {
        setImageToWrapCropBounds(true);
    }

    /**
     * Scales the picture up (about the crop centre) when it is too small for the crop rectangle,
     * then moves it so that it covers the crop rectangle.
     */
    public void setImageToWrapCropBounds(boolean animate) {
        Bitmap bitmap = getViewBitmap();
        if (!mBitmapLaidOut || bitmap == null || mCropRect.isEmpty()) {
            return;
        }
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        RectF box = cropInImage();
        if (box == null) {
            return;
        }
        float grow = Math.max(box.width() / width, box.height() / height);
        if (grow > 1f) {
            super.postScale(grow * 1.0001f, mCropRect.centerX(), mCropRect.centerY());
            box = cropInImage();
            if (box == null) {
                return;
            }
        }
        float dx = box.left < 0 ? box.left : (box.right > width ? box.right - width : 0);
        float dy = box.top < 0 ? box.top : (box.bottom > height ? box.bottom - height : 0);
        if (dx != 0 || dy != 0) {
            float[] move = {dx, dy};
            mCurrentImageMatrix.mapVectors(move);
            postTranslate(move[0], move[1]);
        }
    }

    /**
     * The crop rectangle in loaded picture pixels (bounding box of its mapped corners).
     */
    private RectF cropInImage() {
        Matrix inverse = new Matrix();
        if (!mCurrentImageMatrix.invert(inverse)) {
            return null;
        }
        float[] corners = {
                mCropRect.left, mCropRect.top, mCropRect.right, mCropRect.top,
                mCropRect.right, mCropRect.bottom, mCropRect.left, mCropRect.bottom};
        inverse.mapPoints(corners);
        RectF box = new RectF(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            box.union(corners[i], corners[i + 1]);
        }
        return box;
    }

    /**
     * Sets the crop rectangle from the target ratio (centred in the view, inside its padding) and
     * places the picture so that it just covers it.
     */
    @Override
    protected void onImageLaidOut() {
        Bitmap bitmap = getViewBitmap();
        float drawableWidth = bitmap.getWidth();
        float drawableHeight = bitmap.getHeight();
        if (mTargetAspectRatio == SOURCE_IMAGE_ASPECT_RATIO) {
            mTargetAspectRatio = drawableWidth / drawableHeight;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int height = (int) (mThisWidth / mTargetAspectRatio);
        if (height > mThisHeight) {
            int width = (int) (mThisHeight * mTargetAspectRatio);
            int halfDiff = (mThisWidth - width) / 2;
            mCropRect.set(left + halfDiff, top, left + halfDiff + width, top + mThisHeight);
        } else {
            int halfDiff = (mThisHeight - height) / 2;
            mCropRect.set(left, top + halfDiff, left + mThisWidth, top + halfDiff + height);
        }
        float scale = Math.max(mCropRect.width() / drawableWidth, mCropRect.height() / drawableHeight);
        mCurrentImageMatrix.reset();
        mCurrentImageMatrix.postScale(scale, scale);
        mCurrentImageMatrix.postTranslate(mCropRect.centerX() - drawableWidth * scale / 2f,
                mCropRect.centerY() - drawableHeight * scale / 2f);
        setImageMatrix(mCurrentImageMatrix);
        mBitmapLaidOut = true;

        if (mCropBoundsChangeListener != null) {
            mCropBoundsChangeListener.onCropAspectRatioChanged(mTargetAspectRatio);
        }
        if (mTransformImageListener != null) {
            mTransformImageListener.onScale(getCurrentScale());
            mTransformImageListener.onRotate(getCurrentAngle());
        }
        super.onImageLaidOut();
    }
}
