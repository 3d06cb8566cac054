/*
 * Answers two device questions for layout code: whether the phone is a Redmi Note 8, and how tall
 * the top display cutout is, read from the decor view's root window insets.
 * allowDisplayCutoutLayout opts a window into drawing into the cutout. Both cutout methods return
 * without effect below API 28, where DisplayCutout does not exist.
 */
package com.pririto.custom.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Device facts: the phone model and its display cutout (notch).
 */
public class OsUtils {

    /** The Redmi Note 8 (models M1908C3J*), whose cutout the system reports wrongly. */
    public static boolean isRedmiNote8() {
        // The brand is matched without regard to case; MODEL is checked for null before the prefix
        // tests, which accept either the marketing name or the model code.
        return "Redmi".equalsIgnoreCase(Build.BRAND) && Build.MODEL != null
                && (Build.MODEL.startsWith("Redmi Note 8") || Build.MODEL.startsWith("M1908C3J"));
    }

    /** Height of the display cutout at the top (0 without one, or before the window is attached). */
    public static int getNotchHeight(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < 28) return 0;
        // getRootWindowInsets returns null until the decor view is attached, hence the null check
        // below.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        // The safe inset top is the height content must stay below to clear the cutout.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    /** Lets the window draw into the cutout area along the short edges. */
    public static void allowDisplayCutoutLayout(Window window) {
        if (window == null || Build.VERSION.SDK_INT < 28) return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The attributes object is only a copy in effect until it is handed back, so setAttributes
        // is what applies the new mode.
        window.setAttributes(params);
    }
}
