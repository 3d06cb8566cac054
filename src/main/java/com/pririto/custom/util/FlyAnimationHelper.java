/*
 * Animates a view along a quadratic curve over the whole window, then detaches it.
 * createFlyContainer adds a full-window layer to the decor view, and the caller adds the view to
 * that layer. createFlyView refuses views with any other parent, sets their size rule and stores
 * the centred flag in the view's tag. startFlyAnimation then computes a window point on every
 * frame and hands it to place, which reads that tag to turn the point into translations relative
 * to the layer.
 */
package com.pririto.custom.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

/**
 * The "flies into the cart" animation: a view copy travels on a curve across the whole window.
 */
public class FlyAnimationHelper {
    private static final long DURATION_MS = 600L;

    /** A transparent layer over the whole window that holds the flying views. */
    public static ViewGroup createFlyContainer(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout layer = new FrameLayout(activity);
        layer.setClickable(false);
        // MATCH_PARENT over the decor view makes the layer cover the whole window, and being added
        // last it draws above the content. Nothing in this class removes the layer again.
        decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layer;
    }

    /**
     * Puts view (already in the container) at the container's origin, ready to be moved by
     * startFlyAnimation; with centered the path points are its centre rather than its corner.
     */
    public static View createFlyView(Activity activity, ViewGroup container, View view, int[] location, boolean centered) {
        if (container == null || view == null || view.getParent() != container) return null;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        view.setTag(centered);
        if (location != null && location.length >= 2) {
            place(container, view, location[0], location[1]);
        }
        return view;
    }

    private static void place(ViewGroup container, View view, float x, float y) {
        int[] origin = new int[2];
        container.getLocationInWindow(origin);
        boolean centered = Boolean.TRUE.equals(view.getTag());
        // With the layer at window (0, 100) and a centred 40×40 view, the point (200, 300) gives
        // translation (180, 180). Before the view is laid out its width and height are 0, so no
        // centre shift applies yet.
        view.setTranslationX(x - origin[0] - (centered ? view.getWidth() / 2f : 0f));
        view.setTranslationY(y - origin[1] - (centered ? view.getHeight() / 2f : 0f));
    }

    /**
     * Moves the view from (startX, startY) to (endX, endY) on a curve bent towards
     * (controlX, controlY), all in window coordinates shifted by (offsetX, offsetY), then removes it
     * and runs onEnd.
     */
    public static void startFlyAnimation(final View view, final int offsetX, final int offsetY, final int endX, final int endY,
                                         final int controlX, final int controlY, final int startX, final int startY,
                                         final Runnable onEnd) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float t = (float) animation.getAnimatedValue();
            float u = 1f - t;
            // At t = 0.5 the weights are 0.25, 0.5 and 0.25, so start 0, control 100, end 200 and
            // offset 10 give x = 110. The AccelerateInterpolator makes t grow slowly at first, so
            // the flight speeds up towards the end.
            float x = u * u * startX + 2 * u * t * controlX + t * t * endX + offsetX;
            float y = u * u * startY + 2 * u * t * controlY + t * t * endY + offsetY;
            if (view.getParent() instanceof ViewGroup) {
                place((ViewGroup) view.getParent(), view, x, y);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so the view is removed and onEnd runs
                // either way.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                if (onEnd != null) onEnd.run();
            }
        });
        animator.start();
    }
}
