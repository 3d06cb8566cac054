/*
 * Holds constants and one geometry method for the date stamp. All sizes scale with the short side,
 * so the stamp looks the same at any resolution.
 */
package util;

import android.graphics.Color;
import android.graphics.Rect;

/**
 * The date stamp printed on photos: its text format, colours and where it sits on the image
 * (bottom-right corner, right-aligned, sized from the image's short side).
 */
public final class DatePattern {

    /** Format of the date text, e.g. 2024.05.01. */
    public static final String DEFAULT = "yyyy.MM.dd";

    /**
     * Color.rgb makes the text fully opaque.
     */
    public static final int TEXT_COLOR = Color.rgb(0xFF, 0x8C, 0x00);
    /**
     * Black at alpha 0x80, about half transparent.
     */
    public static final int SHADOW_COLOR = Color.argb(0x80, 0, 0, 0);

    /** Label height and margin as parts of the short side; the label is this many heights wide. */
    private static final float HEIGHT_RATIO = 0.045f;
    private static final float MARGIN_RATIO = 0.04f;
    private static final float WIDTH_PER_HEIGHT = 6f;

    /**
     * Only static members, so no instances.
     */
    private DatePattern() {
    }

    /**
     * The label's box in image coordinates. minSide/maxSide are the image's short/long side and
     * landscape tells whether the long side is the width. Example: 3000x4000 portrait gives a
     * 135 px high, 810 px wide box ending 120 px from the right and bottom edges.
     */
    public static Rect getDateRect(int minSide, int maxSide, boolean landscape) {
        // Rebuilds the real width and height from the two sides and the orientation flag.
        int width = landscape ? maxSide : minSide;
        int height = landscape ? minSide : maxSide;
        int labelHeight = Math.round(minSide * HEIGHT_RATIO);
        int labelWidth = Math.round(labelHeight * WIDTH_PER_HEIGHT);
        int margin = Math.round(minSide * MARGIN_RATIO);
        int right = width - margin;
        int bottom = height - margin;
        // Landscape 4000x3000: the label is 135 by 810 with a margin of 120, giving the Rect
        // (3070, 2745, 3880, 2880) as left, top, right, bottom.
        return new Rect(right - labelWidth, bottom - labelHeight, right, bottom);
    }
}
