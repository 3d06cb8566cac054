/*
 * Stand-in for the AREditor library (com.chinalwb.are, a rich text editor no registry serves):
 * the host's listener of a tool item: told of each click on the item and of each change of its
 * checked state.
 */
package com.chinalwb.are.styles.toolitems;

import android.view.View;

public interface IARE_ToolItem_Updater {

    void onItemClicked(View view);

    void onCheckStatusUpdate(boolean checked);
}
