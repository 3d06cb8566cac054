/*
 * Records in SharedPreferences that a guide overlay was displayed. When the guide library reports
 * the overlay shown, the configured integer is written under the configured key; dismissal writes
 * nothing.
 */
package com.pririto.custom.lomo;

import android.content.SharedPreferences;

import com.blog.www.guideview.GuideBuilder;

class GuideShownSaver implements GuideBuilder.OnVisibilityChangedListener {
    final SharedPreferences preferences;
    final String field;
    final int value;

    GuideShownSaver(SharedPreferences preferences, final String field, final int value) {
        this.preferences = preferences;
        this.field = field;
        this.value = value;
    }

    @Override
    public void onShown() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(field, value);
        // apply() commits in the background, so the guide callback does not wait for disk.
        editor.apply();
    }

    @Override
    public void onDismiss() {
        // nothing
    }
}
