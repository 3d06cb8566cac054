/*
 * Stand-in for the GuideView library's overlay (com.blog.www.guideview.Guide; served only by
 * JitPack, not by Maven Central). Puts a dimmed mask over the activity with the target cut out,
 * places each component's view by its anchor, fit and offsets, and closes on a tap.
 */
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Guide {
    private final GuideBuilder builder;
    private MaskView mask;
    private boolean shouldCheckLocInWindow = true;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    /** Whether the target's place is measured in the window (true) or on the screen. */
    public void setShouldCheckLocInWindow(boolean check) {
        shouldCheckLocInWindow = check;
    }

    public void show(Activity activity) {
        if (mask != null || activity == null || activity.isFinishing()) return;
        View target = builder.targetView != null ? builder.targetView
                : builder.targetViewId != View.NO_ID ? activity.findViewById(builder.targetViewId) : null;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        RectF rect = new RectF();
        if (target != null) {
            int[] loc = new int[2];
            int[] origin = new int[2];
            if (shouldCheckLocInWindow) {
                target.getLocationInWindow(loc);
                decor.getLocationInWindow(origin);
            } else {
                target.getLocationOnScreen(loc);
                decor.getLocationOnScreen(origin);
            }
            rect.set(loc[0] - origin[0], loc[1] - origin[1], loc[0] - origin[0] + target.getWidth(), loc[1] - origin[1] + target.getHeight());
            rect.inset(-builder.padding, -builder.padding);
        }
        mask = new MaskView(activity, rect);
        LayoutInflater inflater = LayoutInflater.from(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        for (Component component : builder.components) {
            View view = component.getView(inflater);
            if (view == null) continue;
            view.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.AT_MOST));
            int w = view.getMeasuredWidth(), h = view.getMeasuredHeight();
            float x, y;
            switch (component.getAnchor()) {
                case Component.ANCHOR_LEFT:
                    x = rect.left - w;
                    y = fit(component.getFitPosition(), rect.top, rect.bottom, h);
                    break;
                case Component.ANCHOR_RIGHT:
                    x = rect.right;
                    y = fit(component.getFitPosition(), rect.top, rect.bottom, h);
                    break;
                case Component.ANCHOR_TOP:
                    x = fit(component.getFitPosition(), rect.left, rect.right, w);
                    y = rect.top - h;
                    break;
                case Component.ANCHOR_OVER:
                    x = fit(component.getFitPosition(), rect.left, rect.right, w);
                    y = rect.top;
                    break;
                default:
                    x = fit(component.getFitPosition(), rect.left, rect.right, w);
                    y = rect.bottom;
                    break;
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            params.leftMargin = Math.round(x + component.getXOffset() * density);
            params.topMargin = Math.round(y + component.getYOffset() * density);
            mask.addView(view, params);
        }
        decor.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.listener != null) builder.listener.onShown();
    }

    private static float fit(int fitPosition, float start, float end, int size) {
        if (fitPosition == Component.FIT_END) return end - size;
        if (fitPosition == Component.FIT_CENTER) return (start + end - size) / 2f;
        return start;
    }

    public void dismiss() {
        if (mask == null) return;
        ViewGroup parent = (ViewGroup) mask.getParent();
        if (parent != null) parent.removeView(mask);
        mask = null;
        if (builder.listener != null) builder.listener.onDismiss();
    }

    private class MaskView extends FrameLayout {
        private final RectF target;
        private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, RectF target) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            maskPaint.setColor(Color.argb(builder.alpha, 0, 0, 0));
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
            if (!builder.overlayTarget && !target.isEmpty()) {
                if (builder.graphStyle == Component.CIRCLE) {
                    canvas.drawCircle(target.centerX(), target.centerY(), Math.max(target.width(), target.height()) / 2f, clearPaint);
                } else {
                    canvas.drawRoundRect(target, builder.corner, builder.corner, clearPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (builder.outsideTouchable) {
                // The tap goes on to the screen below; the guide closes at once.
                if (event.getAction() == MotionEvent.ACTION_DOWN) dismiss();
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP) dismiss();
            return true;
        }
    }
}
