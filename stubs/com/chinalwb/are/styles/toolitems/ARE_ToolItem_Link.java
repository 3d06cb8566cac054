/*
 * Stand-in for the AREditor library (com.chinalwb.are, a rich text editor no registry serves):
 * the link item: asks the editor's host for the link target (the host then calls insertUrl).
 */
package com.chinalwb.are.styles.toolitems;

import android.view.View;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.spans.AreUrlSpan;

public class ARE_ToolItem_Link extends ARE_ToolItem_Abstract {

    @Override
    protected void onToolClick(View view) {
        getEditText().requestInsertLink();
    }

    @Override
    protected boolean isStyleSet(AREditText editText) {
        return editText.hasCharacterSpan(AreUrlSpan.class, null);
    }
}
