/*
 * Wraps both touch entry points of ViewPager in a try/catch for IllegalArgumentException, the
 * exception a stale pointer index raises. A caught event is treated as not handled, and the next
 * gesture starts normally.
 */
package com.pririto.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager for zoomable pictures: a pinch that ends while the pager intercepts can make the
 * pager see a pointer index that no longer exists; such events are dropped instead of crashing.
 */
public class ViewPagerHack extends ViewPager {

    public ViewPagerHack(Context context) {
        super(context);
    }

    public ViewPagerHack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False leaves the gesture with the child view, such as the zoomable picture.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Reports the event as unhandled; the pager's scroll state is left as the failed call
            // left it.
            return false;
        }
    }
}
