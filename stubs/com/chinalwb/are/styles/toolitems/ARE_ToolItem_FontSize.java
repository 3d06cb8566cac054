/*
 * Stand-in for the AREditor library (com.chinalwb.are, a rich text editor no registry serves):
 * the font size item ("标准" takes the size off).
 */
package com.chinalwb.are.styles.toolitems;

import android.text.style.AbsoluteSizeSpan;
import android.view.View;

import com.chinalwb.are.AREditText;

public class ARE_ToolItem_FontSize extends ARE_ToolItem_Abstract {

    private static final String[] NAMES = {"小", "标准", "大", "特大"};
    private static final int[] SIZES_DP = {13, 0, 20, 26};

    @Override
    protected void onToolClick(View view) {
        showChoices(view, NAMES, index -> {
            int size = SIZES_DP[index];
            getEditText().setCharacterSpan(AbsoluteSizeSpan.class, null,
                    size > 0 ? new AbsoluteSizeSpan(size, true) : null);
        });
    }

    @Override
    protected boolean isStyleSet(AREditText editText) {
        return editText.hasCharacterSpan(AbsoluteSizeSpan.class, null);
    }
}
