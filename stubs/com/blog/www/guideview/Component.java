/*
 * Stand-in for the GuideView library's overlay part (com.blog.www.guideview.Component; served
 * only by JitPack, not by Maven Central). Same interface and constants as the library.
 */
package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface Component {
    int FIT_START = 16;
    int FIT_END = 32;
    int FIT_CENTER = 48;

    int ANCHOR_LEFT = 1;
    int ANCHOR_TOP = 2;
    int ANCHOR_RIGHT = 3;
    int ANCHOR_BOTTOM = 4;
    int ANCHOR_OVER = 5;

    int ROUNDRECT = 0;
    int CIRCLE = 1;

    /** The view shown next to the highlighted target. */
    View getView(LayoutInflater inflater);

    /** Side of the target the view goes to (ANCHOR_*). */
    int getAnchor();

    /** How the view lines up along that side (FIT_*). */
    int getFitPosition();

    /** Shift in dp. */
    int getXOffset();

    int getYOffset();
}
