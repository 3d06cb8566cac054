/*
 * Stand-in for uCrop (com.yalantis.ucrop, the modified fork this app was built with): an ImageView
 * whose picture is placed by one Matrix. It decodes the input Uri off the main thread (sampled to
 * the max bitmap size, turned upright by its EXIF orientation), and moves, scales and rotates the
 * picture through that matrix, reporting to a TransformImageListener.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TransformImageView extends ImageView {

    public interface TransformImageListener {

        void onLoadComplete();

        void onLoadFailure(@NonNull Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected final Matrix mCurrentImageMatrix = new Matrix();
    protected int mThisWidth, mThisHeight;
    protected TransformImageListener mTransformImageListener;
    protected boolean mBitmapDecoded = false;
    protected boolean mBitmapLaidOut = false;

    private final float[] mMatrixValues = new float[9];
    private int mMaxBitmapSize = 0;
    private Uri mImageInputUri, mImageOutputUri;
    private Bitmap mBitmap;
    private int mLoadGeneration = 0;

    public TransformImageView(Context context) {
        this(context, null);
    }

    public TransformImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener transformImageListener) {
        mTransformImageListener = transformImageListener;
    }

    /**
     * 0 (or less) means: the diagonal of the screen.
     */
    public void setMaxBitmapSize(int maxBitmapSize) {
        mMaxBitmapSize = maxBitmapSize;
    }

    public int getMaxBitmapSize() {
        if (mMaxBitmapSize <= 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Only the screen diagonal is used here. Public uCrop also caps this size by the
            // canvas's maximum bitmap size and the GL maximum texture size.
            mMaxBitmapSize = (int) Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2));
        }
        return mMaxBitmapSize;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        super.setImageBitmap(bitmap);
        mBitmapDecoded = bitmap != null;
        mBitmapLaidOut = false;
        if (getWidth() > 0 && getHeight() > 0) {
            layoutImage();
        } else {
            requestLayout();
        }
    }

    public Uri getImageInputUri() {
        return mImageInputUri;
    }

    public Uri getImageOutputUri() {
        return mImageOutputUri;
    }

    protected void setImageUris(Uri inputUri, Uri outputUri) {
        mImageInputUri = inputUri;
        mImageOutputUri = outputUri;
    }

    /**
     * Decodes inputUri in the background; the listener hears onLoadComplete once the picture is
     * laid out, or onLoadFailure.
     */
    public void setImageUri(@NonNull final Uri imageUri, final Uri outputUri) throws Exception {
        if (imageUri == null) {
            throw new NullPointerException("Input Uri cannot be null");
        }
        setImageUris(imageUri, outputUri);
        final int maxSize = getMaxBitmapSize();
        final Context context = getContext().getApplicationContext();
        final int generation = ++mLoadGeneration;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                try {
                    bitmap = decode(context, imageUri, maxSize);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (generation != mLoadGeneration) {
                            return;
                        }
                        if (result != null) {
                            setImageBitmap(result);
                        } else if (mTransformImageListener != null) {
                            mTransformImageListener.onLoadFailure(failure);
                        }
                    }
                });
            }
        }, "ucrop-load").start();
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        // Every non-file scheme goes to the ContentResolver, so an http or https Uri is not
        // downloaded. Public uCrop first copies such a remote Uri into the output Uri and then
        // decodes it.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }

    static Bitmap decode(Context context, Uri uri, int maxSize) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("Bounds for bitmap could not be retrieved from the Uri: [" + uri + "]");
        }
        int sample = 1;
        while (options.outWidth / sample > maxSize || options.outHeight / sample > maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IllegalArgumentException("Bitmap could not be decoded from the Uri: [" + uri + "]");
        }
        int degrees = 0;
        try (InputStream in = open(context, uri)) {
            // Only the EXIF rotation is applied, so a mirrored orientation stays unflipped. Public
            // uCrop also applies the EXIF flip.
            degrees = new ExifInterface(in).getRotationDegrees();
        } catch (Exception ignored) {
            // no EXIF: keep the picture as decoded
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            bitmap = rotated;
        }
        return bitmap;
    }

    public float getCurrentScale() {
        return getMatrixScale(mCurrentImageMatrix);
    }

    public float getMatrixScale(@NonNull Matrix matrix) {
        matrix.getValues(mMatrixValues);
        return (float) Math.sqrt(Math.pow(mMatrixValues[Matrix.MSCALE_X], 2)
                + Math.pow(mMatrixValues[Matrix.MSKEW_Y], 2));
    }

    public float getCurrentAngle() {
        return getMatrixAngle(mCurrentImageMatrix);
    }

    public float getMatrixAngle(@NonNull Matrix matrix) {
        matrix.getValues(mMatrixValues);
        return (float) -(Math.atan2(mMatrixValues[Matrix.MSKEW_X], mMatrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        super.setImageMatrix(matrix);
        if (matrix != mCurrentImageMatrix) {
            mCurrentImageMatrix.set(matrix);
        }
        invalidate();
    }

    /**
     * The picture as loaded (not cropped).
     */
    public Bitmap getViewBitmap() {
        return mBitmap;
    }

    public void postTranslate(float deltaX, float deltaY) {
        if (deltaX != 0 || deltaY != 0) {
            mCurrentImageMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(mCurrentImageMatrix);
        }
    }

    public void postScale(float deltaScale, float px, float py) {
        if (deltaScale != 0 && deltaScale != 1) {
            mCurrentImageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(mCurrentImageMatrix);
            if (mTransformImageListener != null) {
                mTransformImageListener.onScale(getCurrentScale());
            }
        }
    }

    public void postRotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            mCurrentImageMatrix.postRotate(deltaAngle, px, py);
            setImageMatrix(mCurrentImageMatrix);
            if (mTransformImageListener != null) {
                mTransformImageListener.onRotate(getCurrentAngle());
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || (mBitmapDecoded && !mBitmapLaidOut)) {
            layoutImage();
        }
    }

    private void layoutImage() {
        mThisWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        mThisHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (mBitmapDecoded && mBitmap != null && mThisWidth > 0 && mThisHeight > 0) {
            onImageLaidOut();
        }
    }

    /**
     * Called once the picture and the view both have a size.
     */
    protected void onImageLaidOut() {
        // Only the flag is set and the listener told. Public uCrop also records the picture's
        // initial corner points and centre here, before it reports the load as complete.
        mBitmapLaidOut = true;
        if (mTransformImageListener != null) {
            mTransformImageListener.onLoadComplete();
        }
    }
}
