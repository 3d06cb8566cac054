/*
 * Stand-in for the AREditor library (com.chinalwb.are, a rich text editor no registry serves):
 * the font colour item ("黑色" takes the colour off).
 */
package com.chinalwb.are.styles.toolitems;

import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.chinalwb.are.AREditText;

public class ARE_ToolItem_FontColor extends ARE_ToolItem_Abstract {

    private static final String[] NAMES = {"黑色", "红色", "橙色", "绿色", "蓝色", "灰色"};
    private static final int[] COLORS = {0, 0xFFE53935, 0xFFFB8C00, 0xFF43A047, 0xFF1E88E5, 0xFF9E9E9E};

    @Override
    protected void onToolClick(View view) {
        showChoices(view, NAMES, index -> {
            int color = COLORS[index];
            getEditText().setCharacterSpan(ForegroundColorSpan.class, null,
                    color != 0 ? new ForegroundColorSpan(color) : null);
        });
    }

    @Override
    protected boolean isStyleSet(AREditText editText) {
        return editText.hasCharacterSpan(ForegroundColorSpan.class, null);
    }
}
