/*
 * Stand-in for the AREditor library (com.chinalwb.are, a rich text editor no registry serves):
 * the link span the editor puts over a link's text. In the editor a tap on it is reported to the
 * editor's listener instead of opening the URL.
 */
package com.chinalwb.are.spans;

import android.text.style.URLSpan;
import android.view.View;

public class AreUrlSpan extends URLSpan {

    public AreUrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        // Editing: AREditText reports the tap to its EditListener.
    }
}
