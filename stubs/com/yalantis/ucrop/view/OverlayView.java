/*
 * Stand-in for uCrop (com.yalantis.ucrop, the modified fork this app was built with): the crop
 * frame drawn over the picture. It dims what lies outside the crop rectangle, draws frame and
 * grid, sets the rectangle up from an aspect ratio (fixed ratio, else a one-off initial ratio,
 * else the target ratio), and in freestyle mode lets the user drag its corners (and, in mode 1,
 * the whole frame). Changes go to the overlay listener and to the edit listener of the fork.
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yalantis.ucrop.callback.OverlayViewChangeListener;

public class OverlayView extends View {

    public static final int FREESTYLE_CROP_MODE_DISABLE = 0;
    public static final int FREESTYLE_CROP_MODE_ENABLE = 1;
    public static final int FREESTYLE_CROP_MODE_ENABLE_WITH_PASS_THROUGH = 2;

    public static final boolean DEFAULT_SHOW_CROP_FRAME = true;
    public static final boolean DEFAULT_SHOW_CROP_GRID = true;
    public static final boolean DEFAULT_CIRCLE_DIMMED_LAYER = false;
    public static final int DEFAULT_CROP_GRID_ROW_COUNT = 2;
    public static final int DEFAULT_CROP_GRID_COLUMN_COUNT = 2;

    private static final int MOVE_WHOLE_FRAME = 4;

    private final RectF mCropViewRect = new RectF();
    private final Path mCircularPath = new Path();
    private final Paint mDimmedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCropGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCropFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mCropGridRowCount = DEFAULT_CROP_GRID_ROW_COUNT;
    private int mCropGridColumnCount = DEFAULT_CROP_GRID_COLUMN_COUNT;
    private boolean mShowCropFrame = DEFAULT_SHOW_CROP_FRAME;
    private boolean mShowCropGrid = DEFAULT_SHOW_CROP_GRID;
    private boolean mCircleDimmedLayer = DEFAULT_CIRCLE_DIMMED_LAYER;
    private int mDimmedColor = 0x8c000000;

    private float mTargetAspectRatio;
    private float mFixedAspectRatio;
    private float mInitAspectRatio;
    private boolean mInitAspectRatioPending;
    private boolean mShouldSetupCropBounds;
    private int mFreestyleCropMode = FREESTYLE_CROP_MODE_DISABLE;
    private boolean mMoveOutEnable = true;
    private boolean mCropMode = true;

    private OverlayViewChangeListener mCallback;
    private OverlayViewChangeListener mEditListener;

    private int mCurrentTouchCornerIndex = -1;
    private float mPreviousTouchX = -1, mPreviousTouchY = -1;
    private final int mTouchPointThreshold;
    private final int mCropRectMinSize;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mTouchPointThreshold = (int) (30 * density);
        mCropRectMinSize = (int) (50 * density);
        mCropFramePaint.setStyle(Paint.Style.STROKE);
        mCropFramePaint.setColor(Color.WHITE);
        mCropFramePaint.setStrokeWidth(density);
        mCropGridPaint.setStyle(Paint.Style.STROKE);
        mCropGridPaint.setColor(0x80ffffff);
        mCropGridPaint.setStrokeWidth(density);
        mDimmedPaint.setColor(mDimmedColor);
    }

    public OverlayViewChangeListener getOverlayViewChangeListener() {
        return mCallback;
    }

    public void setOverlayViewChangeListener(OverlayViewChangeListener callback) {
        mCallback = callback;
    }

    /**
     * Told (with the crop rectangle) whenever the user has changed the crop frame.
     */
    public void setEditChangeListener(OverlayViewChangeListener editListener) {
        mEditListener = editListener;
    }

    public RectF getCropViewRect() {
        return mCropViewRect;
    }

    public void setFreestyleCropMode(int freestyleCropMode) {
        mFreestyleCropMode = freestyleCropMode;
        postInvalidate();
    }

    public int getFreestyleCropMode() {
        return mFreestyleCropMode;
    }

    public void setCircleDimmedLayer(boolean circleDimmedLayer) {
        mCircleDimmedLayer = circleDimmedLayer;
    }

    public void setCropGridRowCount(int cropGridRowCount) {
        mCropGridRowCount = cropGridRowCount;
    }

    public void setCropGridColumnCount(int cropGridColumnCount) {
        mCropGridColumnCount = cropGridColumnCount;
    }

    public void setShowCropFrame(boolean showCropFrame) {
        mShowCropFrame = showCropFrame;
    }

    public void setShowCropGrid(boolean showCropGrid) {
        mShowCropGrid = showCropGrid;
    }

    public void setDimmedColor(int dimmedColor) {
        mDimmedColor = dimmedColor;
        mDimmedPaint.setColor(dimmedColor);
    }

    public void setCropFrameStrokeWidth(int width) {
        mCropFramePaint.setStrokeWidth(width);
    }

    public void setCropGridStrokeWidth(int width) {
        mCropGridPaint.setStrokeWidth(width);
    }

    public void setCropFrameColor(int color) {
        mCropFramePaint.setColor(color);
    }

    public void setCropGridColor(int color) {
        mCropGridPaint.setColor(color);
    }

    /**
     * The crop frame keeps this ratio, also while its corners are dragged; 0 frees it.
     */
    public void setFixedCropAspectRatio(float fixedAspectRatio) {
        mFixedAspectRatio = fixedAspectRatio;
    }

    /**
     * Ratio of the first crop frame set up after this call; later set-ups use the target ratio.
     */
    public void setInitAspectRatio(float initAspectRatio) {
        mInitAspectRatio = initAspectRatio;
        mInitAspectRatioPending = initAspectRatio > 0;
    }

    /**
     * Whether the crop frame may be moved or dragged past the view's padded area.
     */
    public void setMoveOutEnable(boolean moveOutEnable) {
        mMoveOutEnable = moveOutEnable;
    }

    /**
     * Crop mode shows the dimmed layer, frame and grid and takes touches; off, the overlay is
     * invisible and lets every touch through.
     */
    public void setCropMode(boolean cropMode) {
        mCropMode = cropMode;
    }

    public void setTargetAspectRatio(float targetAspectRatio) {
        mTargetAspectRatio = targetAspectRatio;
        if (getWidth() > 0 && getHeight() > 0) {
            setupCropBounds();
            postInvalidate();
        } else {
            mShouldSetupCropBounds = true;
        }
    }

    /**
     * Centres the largest crop frame of the current ratio inside the padded view.
     */
    public void setupCropBounds() {
        float ratio = mTargetAspectRatio;
        if (mFixedAspectRatio > 0) {
            ratio = mFixedAspectRatio;
        } else if (mInitAspectRatioPending) {
            ratio = mInitAspectRatio;
            mInitAspectRatioPending = false;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int thisWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int thisHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (ratio <= 0 || thisWidth <= 0 || thisHeight <= 0) {
            return;
        }
        int height = (int) (thisWidth / ratio);
        if (height > thisHeight) {
            int width = (int) (thisHeight * ratio);
            int halfDiff = (thisWidth - width) / 2;
            mCropViewRect.set(left + halfDiff, top, left + halfDiff + width, top + thisHeight);
        } else {
            int halfDiff = (thisHeight - height) / 2;
            mCropViewRect.set(left, top + halfDiff, left + thisWidth, top + halfDiff + height);
        }
        if (mCallback != null) {
            mCallback.onCropRectUpdated(mCropViewRect);
        }
        updateCircularPath();
    }

    private void updateCircularPath() {
        mCircularPath.reset();
        mCircularPath.addCircle(mCropViewRect.centerX(), mCropViewRect.centerY(),
                Math.min(mCropViewRect.width(), mCropViewRect.height()) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mShouldSetupCropBounds) {
            mShouldSetupCropBounds = false;
            setupCropBounds();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mCropMode || mCropViewRect.isEmpty()) {
            return;
        }
        canvas.save();
        if (mCircleDimmedLayer) {
            canvas.clipPath(mCircularPath, Region.Op.DIFFERENCE);
        } else {
            canvas.clipRect(mCropViewRect, Region.Op.DIFFERENCE);
        }
        canvas.drawPaint(mDimmedPaint);
        canvas.restore();

        if (mShowCropGrid) {
            for (int i = 1; i <= mCropGridRowCount; i++) {
                float y = mCropViewRect.top + mCropViewRect.height() * i / (mCropGridRowCount + 1);
                canvas.drawLine(mCropViewRect.left, y, mCropViewRect.right, y, mCropGridPaint);
            }
            for (int i = 1; i <= mCropGridColumnCount; i++) {
                float x = mCropViewRect.left + mCropViewRect.width() * i / (mCropGridColumnCount + 1);
                canvas.drawLine(x, mCropViewRect.top, x, mCropViewRect.bottom, mCropGridPaint);
            }
        }
        // Only the grid and the frame are drawn here, in every mode. Public uCrop also draws thick
        // corner marks on the frame whenever the freestyle mode is not 0.
        if (mShowCropFrame) {
            canvas.drawRect(mCropViewRect, mCropFramePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mCropMode || mCropViewRect.isEmpty() || mFreestyleCropMode == FREESTYLE_CROP_MODE_DISABLE) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCurrentTouchCornerIndex = getCurrentTouchIndex(x, y);
                if (mCurrentTouchCornerIndex == -1) {
                    mPreviousTouchX = -1;
                    mPreviousTouchY = -1;
                    return false;
                }
                mPreviousTouchX = x;
                mPreviousTouchY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && mCurrentTouchCornerIndex != -1) {
                    updateCropViewRect(x, y);
                    mPreviousTouchX = x;
                    mPreviousTouchY = y;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean touched = mCurrentTouchCornerIndex != -1;
                mPreviousTouchX = -1;
                mPreviousTouchY = -1;
                mCurrentTouchCornerIndex = -1;
                if (touched) {
                    if (mCallback != null) {
                        mCallback.onCropRectUpdated(mCropViewRect);
                    }
                    if (mEditListener != null) {
                        mEditListener.onCropRectUpdated(mCropViewRect);
                    }
                }
                return touched;
            default:
                return false;
        }
    }

    /**
     * 0..3 = corner (top-left clockwise), 4 = inside (moves the frame, mode 1 only), -1 = none.
     */
    private int getCurrentTouchIndex(float x, float y) {
        float[] corners = {
                mCropViewRect.left, mCropViewRect.top, mCropViewRect.right, mCropViewRect.top,
                mCropViewRect.right, mCropViewRect.bottom, mCropViewRect.left, mCropViewRect.bottom};
        int closest = -1;
        double closestDistance = mTouchPointThreshold;
        for (int i = 0; i < 8; i += 2) {
            double distance = Math.hypot(x - corners[i], y - corners[i + 1]);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = i / 2;
            }
        }
        if (closest < 0 && mFreestyleCropMode == FREESTYLE_CROP_MODE_ENABLE && mCropViewRect.contains(x, y)) {
            return MOVE_WHOLE_FRAME;
        }
        return closest;
    }

    private void updateCropViewRect(float x, float y) {
        RectF bounds = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        RectF rect = new RectF(mCropViewRect);
        if (mCurrentTouchCornerIndex == MOVE_WHOLE_FRAME) {
            float dx = x - mPreviousTouchX;
            float dy = y - mPreviousTouchY;
            // With moving out allowed, which is the default, the frame can be dragged anywhere
            // here. Public uCrop applies a whole-frame move only while the moved frame stays
            // inside the view.
            if (!mMoveOutEnable) {
                dx = Math.max(bounds.left - rect.left, Math.min(dx, bounds.right - rect.right));
                dy = Math.max(bounds.top - rect.top, Math.min(dy, bounds.bottom - rect.bottom));
            }
            rect.offset(dx, dy);
            mCropViewRect.set(rect);
            updateCircularPath();
            invalidate();
            return;
        }
        // Drag points are clamped to the padded area only when moving out is disabled. Public
        // uCrop always clamps the touch point to the padding before it resizes the frame.
        if (!mMoveOutEnable) {
            x = Math.max(bounds.left, Math.min(x, bounds.right));
            y = Math.max(bounds.top, Math.min(y, bounds.bottom));
        }
        switch (mCurrentTouchCornerIndex) {
            case 0:
                rect.set(x, y, mCropViewRect.right, mCropViewRect.bottom);
                break;
            case 1:
                rect.set(mCropViewRect.left, y, x, mCropViewRect.bottom);
                break;
            case 2:
                rect.set(mCropViewRect.left, mCropViewRect.top, x, y);
                break;
            case 3:
                rect.set(x, mCropViewRect.top, mCropViewRect.right, y);
                break;
            default:
                return;
        }
        if (mFixedAspectRatio > 0) {
            // The corner opposite the dragged one stays; the height follows the width.
            float height = rect.width() / mFixedAspectRatio;
            if (mCurrentTouchCornerIndex == 0 || mCurrentTouchCornerIndex == 1) {
                rect.top = rect.bottom - height;
            } else {
                rect.bottom = rect.top + height;
            }
            if (!mMoveOutEnable && (rect.top < bounds.top || rect.bottom > bounds.bottom)) {
                return;
            }
            if (rect.width() < mCropRectMinSize || rect.height() < mCropRectMinSize) {
                return;
            }
            mCropViewRect.set(rect);
        } else {
            boolean changeHeight = rect.height() >= mCropRectMinSize;
            boolean changeWidth = rect.width() >= mCropRectMinSize;
            mCropViewRect.set(
                    changeWidth ? rect.left : mCropViewRect.left,
                    changeHeight ? rect.top : mCropViewRect.top,
                    changeWidth ? rect.right : mCropViewRect.right,
                    changeHeight ? rect.bottom : mCropViewRect.bottom);
        }
        updateCircularPath();
        invalidate();
    }
}
