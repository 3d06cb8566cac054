/*
 * Stand-in for the AREditor library (com.chinalwb.are, a rich text editor no registry serves):
 * one button of the editor's toolbar.
 */
package com.chinalwb.are.styles.toolitems;

import android.content.Intent;

import com.chinalwb.are.styles.IARE_Style;
import com.chinalwb.are.styles.toolbar.IARE_Toolbar;

public interface IARE_ToolItem {

    IARE_Style getStyle();

    void setToolbar(IARE_Toolbar toolbar);

    IARE_Toolbar getToolbar();

    void setToolItemUpdater(IARE_ToolItem_Updater toolItemUpdater);

    IARE_ToolItem_Updater getToolItemUpdater();

    /** The cursor or the selection moved: the item shows whether its style is set there. */
    void onSelectionChanged(int selStart, int selEnd);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
