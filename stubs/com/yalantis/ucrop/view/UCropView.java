/*
 * Stand-in for uCrop (com.yalantis.ucrop, the modified fork this app was built with): the crop
 * widget, a GestureCropImageView under an OverlayView, both inset by the same padding and wired
 * together (the picture's aspect ratio sets up the frame; the frame becomes the picture's crop
 * rectangle).
 */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class UCropView extends FrameLayout {

    private GestureCropImageView mGestureCropImageView;
    private final OverlayView mViewOverlay;
    private final int mCropPadding;

    public UCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The style attributes in attrs are not read here. Public uCrop's view passes its
        // ucrop_UCropView attributes to both the overlay and the picture view.
        super(context, attrs, defStyleAttr);
        mCropPadding = (int) (16 * getResources().getDisplayMetrics().density);
        mGestureCropImageView = newCropImageView(context);
        mViewOverlay = new OverlayView(context);
        mViewOverlay.setPadding(mCropPadding, mCropPadding, mCropPadding, mCropPadding);
        addView(mGestureCropImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mViewOverlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setListenersToViews();
    }

    private GestureCropImageView newCropImageView(Context context) {
        GestureCropImageView view = new GestureCropImageView(context);
        view.setPadding(mCropPadding, mCropPadding, mCropPadding, mCropPadding);
        return view;
    }

    private void setListenersToViews() {
        mGestureCropImageView.setCropBoundsChangeListener(cropRatio -> mViewOverlay.setTargetAspectRatio(cropRatio));
        mViewOverlay.setOverlayViewChangeListener(cropRect -> mGestureCropImageView.setCropRect(cropRect));
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public GestureCropImageView getCropImageView() {
        return mGestureCropImageView;
    }

    public OverlayView getOverlayView() {
        return mViewOverlay;
    }

    /**
     * Replaces the picture view with a fresh one (no picture, default state); the overlay stays.
     */
    public void resetCropImageView() {
        removeView(mGestureCropImageView);
        mGestureCropImageView = newCropImageView(getContext());
        setListenersToViews();
        mGestureCropImageView.setCropRect(getOverlayView().getCropViewRect());
        addView(mGestureCropImageView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
