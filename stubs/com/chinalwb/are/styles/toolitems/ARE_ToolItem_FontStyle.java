/*
 * Stand-in for the AREditor library (com.chinalwb.are, a rich text editor no registry serves):
 * the font style item: bold, italic, underline or strike-through on or off for the selection (or
 * for the text typed next).
 */
package com.chinalwb.are.styles.toolitems;

import android.graphics.Typeface;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.chinalwb.are.AREditText;

public class ARE_ToolItem_FontStyle extends ARE_ToolItem_Abstract {

    private static final String[] NAMES = {"粗体", "斜体", "下划线", "删除线"};

    @Override
    protected void onToolClick(View view) {
        showChoices(view, NAMES, index -> toggle(getEditText(), index));
    }

    private static void toggle(AREditText editText, int index) {
        if (editText == null) {
            return;
        }
        switch (index) {
            case 0:
            case 1: {
                final int style = index == 0 ? Typeface.BOLD : Typeface.ITALIC;
                AREditText.SpanMatcher matcher = span -> ((StyleSpan) span).getStyle() == style;
                boolean on = editText.hasCharacterSpan(StyleSpan.class, matcher);
                editText.setCharacterSpan(StyleSpan.class, matcher, on ? null : new StyleSpan(style));
                break;
            }
            case 2: {
                boolean on = editText.hasCharacterSpan(UnderlineSpan.class, null);
                editText.setCharacterSpan(UnderlineSpan.class, null, on ? null : new UnderlineSpan());
                break;
            }
            default: {
                boolean on = editText.hasCharacterSpan(StrikethroughSpan.class, null);
                editText.setCharacterSpan(StrikethroughSpan.class, null, on ? null : new StrikethroughSpan());
                break;
            }
        }
    }

    @Override
    protected boolean isStyleSet(AREditText editText) {
        return editText.hasCharacterSpan(StyleSpan.class, null)
                || editText.hasCharacterSpan(UnderlineSpan.class, null)
                || editText.hasCharacterSpan(StrikethroughSpan.class, null);
    }
}
