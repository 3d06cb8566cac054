/*
 * Wraps a guide visibility listener so that showing the guide first saves value under key in
 * preferences and then forwards onShown, while onDismiss is only forwarded; listener may be null.
 */
package com.pririto.custom.define;

import android.content.SharedPreferences;

import com.blog.www.guideview.GuideBuilder;

class GuideShownListener implements GuideBuilder.OnVisibilityChangedListener {
    final SharedPreferences preferences;
    final String key;
    final int value;

    final GuideBuilder.OnVisibilityChangedListener listener;
    GuideShownListener(SharedPreferences preferences, String key, int value, GuideBuilder.OnVisibilityChangedListener listener) {
        this.preferences = preferences;
        this.key = key;
        this.value = value;
        this.listener = listener;
    }

    @Override
    public void onShown() {
        // Saving on display rather than on dismiss means the tip counts as seen even if it is
        // closed at once.
        preferences.edit().putInt(key, value).apply();
        if (listener != null)
            listener.onShown();
    }

    @Override
    public void onDismiss() {
        if (listener != null)
            listener.onDismiss();
    }
}
