/*
 * Stand-in for the AREditor library (com.chinalwb.are, a rich text editor no registry serves):
 * helper that shows a style's checked state on its toolbar button.
 */
package com.chinalwb.are.styles;

import android.widget.ImageView;

public class ARE_Helper {

    public static void updateCheckStatus(IARE_Style areStyle, boolean checked) {
        if (areStyle == null) {
            return;
        }
        areStyle.setChecked(checked);
        ImageView imageView = areStyle.getImageView();
        if (imageView != null) {
            imageView.setSelected(checked);
            imageView.setAlpha(checked ? 1f : 0.6f);
        }
    }
}
