/*
 * Stand-in for the AREditor library (com.chinalwb.are, a rich text editor no registry serves):
 * the paragraph alignment item ("居左" takes the alignment off).
 */
package com.chinalwb.are.styles.toolitems;

import android.text.Layout;
import android.text.style.AlignmentSpan;
import android.view.View;

import com.chinalwb.are.AREditText;

public class ARE_ToolItem_Alignment extends ARE_ToolItem_Abstract {

    private static final String[] NAMES = {"居左", "居中", "居右"};

    @Override
    protected void onToolClick(View view) {
        showChoices(view, NAMES, index -> {
            final Layout.Alignment alignment = index == 1 ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_OPPOSITE;
            getEditText().setParagraphSpan(AlignmentSpan.class,
                    index == 0 ? null : () -> new AlignmentSpan.Standard(alignment));
        });
    }

    @Override
    protected boolean isStyleSet(AREditText editText) {
        return editText.hasParagraphSpan(AlignmentSpan.class);
    }
}
