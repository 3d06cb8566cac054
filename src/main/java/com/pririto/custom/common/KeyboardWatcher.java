/*
 * Reports soft-keyboard open, close and height changes for one activity to a listener, judged from
 * window geometry. with(activity) builds the watcher and registers it on the decor view's tree
 * observer at once, and setListener may follow. Changes are reported only when the visible flag or
 * the height differs from the last report.
 */
package com.pririto.custom.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the soft keyboard of an activity. On each layout pass it compares the visible part of
 * the window with the height of the root view: a gap of more than a quarter of the root counts as
 * an open keyboard. The listener hears each change, with the keyboard's height (0 when hidden).
 * The smallest gap seen (system bars) is taken as the baseline, so it is not counted as keyboard.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardChange(boolean visible, int height);
    }

    private final View rootView;
    private final Rect visibleFrame = new Rect();
    private KeyboardListener listener;
    private boolean visible;
    private int height;
    private int baseline = -1;

    private KeyboardWatcher(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public static KeyboardWatcher with(Activity activity) {
        return new KeyboardWatcher(activity);
    }

    public KeyboardWatcher setListener(KeyboardListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onGlobalLayout() {
        View root = rootView.getRootView();
        rootView.getWindowVisibleDisplayFrame(visibleFrame);
        int rootHeight = root.getHeight();
        if (rootHeight <= 0) {
            return;
        }
        // Example with a root 2000 px tall: a visible bottom of 1920 gives a gap of 80, under
        // 2000/4 = 500, so the keyboard counts as hidden and the baseline becomes 80. A bottom of
        // 1100 gives 900, above 500, so it counts as open with height 900 - 80 = 820.
        int gap = Math.max(0, rootHeight - visibleFrame.bottom);
        boolean nowVisible = gap > rootHeight / 4;
        if (!nowVisible && (baseline < 0 || gap < baseline)) {
            baseline = gap;
        }
        // Math.max covers a keyboard already open on the first pass, when no baseline exists yet
        // (-1); the whole gap is then reported.
        int nowHeight = nowVisible ? gap - Math.max(0, baseline) : 0;
        // Repeated layouts with the same result are not passed on.
        if (nowVisible == visible && nowHeight == height) {
            return;
        }
        visible = nowVisible;
        height = nowHeight;
        if (listener != null) {
            listener.onKeyboardChange(nowVisible, nowHeight);
        }
    }
}
