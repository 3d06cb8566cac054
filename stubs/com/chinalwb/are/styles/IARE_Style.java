/*
 * Stand-in for the AREditor library (com.chinalwb.are, a rich text editor no registry serves):
 * one style of the editor, bound to its toolbar button.
 */
package com.chinalwb.are.styles;

import android.widget.ImageView;

import com.chinalwb.are.AREditText;

public interface IARE_Style {

    ImageView getImageView();

    void setChecked(boolean checked);

    boolean getIsChecked();

    AREditText getEditText();
}
