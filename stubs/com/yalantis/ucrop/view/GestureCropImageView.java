/*
 * Stand-in for uCrop (com.yalantis.ucrop, the modified fork this app was built with): the crop
 * picture driven by touch. One finger drags (move), two fingers pinch (scale) and turn (rotate),
 * a double tap zooms in one step; each gesture can be switched off, and the picture is wrapped
 * around the crop rectangle again when the finger lifts.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureCropImageView extends CropImageView {

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    private float mMidPntX, mMidPntY;
    private float mLastAngle = Float.NaN;

    private boolean mIsRotateEnabled = true, mIsScaleEnabled = true;
    private boolean mIsMoveEnabled = true, mIsDoubleTapEnabled = true;
    private int mDoubleTapScaleSteps = 5;

    public GestureCropImageView(Context context) {
        this(context, null);
    }

    public GestureCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, new GestureListener(), null, true);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setScaleEnabled(boolean scaleEnabled) {
        mIsScaleEnabled = scaleEnabled;
    }

    public boolean isScaleEnabled() {
        return mIsScaleEnabled;
    }

    public void setRotateEnabled(boolean rotateEnabled) {
        mIsRotateEnabled = rotateEnabled;
    }

    public boolean isRotateEnabled() {
        return mIsRotateEnabled;
    }

    public void setMoveEnabled(boolean moveEnabled) {
        mIsMoveEnabled = moveEnabled;
    }

    public boolean isMoveEnabled() {
        return mIsMoveEnabled;
    }

    public void setDoubleTapEnabled(boolean doubleTapEnabled) {
        mIsDoubleTapEnabled = doubleTapEnabled;
    }

    public void setDoubleTapScaleSteps(int doubleTapScaleSteps) {
        mDoubleTapScaleSteps = doubleTapScaleSteps;
    }

    public int getDoubleTapScaleSteps() {
        return mDoubleTapScaleSteps;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getViewBitmap() == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            cancelAllAnimations();
        }
        if (event.getPointerCount() > 1) {
            mMidPntX = (event.getX(0) + event.getX(1)) / 2;
            mMidPntY = (event.getY(0) + event.getY(1)) / 2;
        }
        mGestureDetector.onTouchEvent(event);
        if (mIsScaleEnabled) {
            mScaleDetector.onTouchEvent(event);
        }
        if (mIsRotateEnabled) {
            onRotation(event, action);
        }
        // Cancel also wraps the picture here; uCrop's gesture view wraps only on ACTION_UP.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setImageToWrapCropBounds();
        }
        return true;
    }

    private void onRotation(MotionEvent event, int action) {
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_UP || event.getPointerCount() < 2) {
            mLastAngle = Float.NaN;
            return;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (!Float.isNaN(mLastAngle)) {
                float delta = angle - mLastAngle;
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                postRotate(delta, mMidPntX, mMidPntY);
            }
            mLastAngle = angle;
        }
    }

    protected float getDoubleTapTargetScale() {
        return getCurrentScale() * (float) Math.pow(getMaxScale() / getMinScale(), 1.0f / mDoubleTapScaleSteps);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            postScale(detector.getScaleFactor(), mMidPntX, mMidPntY);
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mIsDoubleTapEnabled) {
                zoomImageToPosition(Math.min(getDoubleTapTargetScale(), getMaxScale()), e.getX(), e.getY());
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mIsMoveEnabled) {
                postTranslate(-distanceX, -distanceY);
            }
            return true;
        }
    }
}
