/*
 * Stand-in for the AREditor library (com.chinalwb.are, a rich text editor no registry serves):
 * the bullet list item: turns the touched paragraphs into list items, or back.
 */
package com.chinalwb.are.styles.toolitems;

import android.text.style.BulletSpan;
import android.view.View;

import com.chinalwb.are.AREditText;

public class ARE_ToolItem_ListBullet extends ARE_ToolItem_Abstract {

    @Override
    protected void onToolClick(View view) {
        AREditText editText = getEditText();
        boolean on = editText.hasParagraphSpan(BulletSpan.class);
        editText.setParagraphSpan(BulletSpan.class, on ? null : () -> new BulletSpan());
        updateChecked();
    }

    @Override
    protected boolean isStyleSet(AREditText editText) {
        return editText.hasParagraphSpan(BulletSpan.class);
    }
}
