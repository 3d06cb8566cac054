/*
 * Checks the page names formatPageLabel and BookPageAdapter.getPageLabel give from a 1-based page
 * number and the page count, for the cover, the inner pages and the back.
 */
package com.pririto.custom.book;

import static com.pririto.custom.book.BookPreviewActivity.formatPageLabel;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A book's page names (pages numbered from 1): the cover, the inner pages, the back. */
@RunWith(RobolectricTestRunner.class)
public class PageLabelsTest {

    @Test
    public void namesTheCoverTheInnerPagesAndTheBack() {
        assertEquals("封面", formatPageLabel(1, 12, false));
        // Inner pages are counted without the cover, so page 5 of 12 is inner page 4; the short
        // form "4/10" divides by the 10 inner pages, 12 less cover and back.
        assertEquals("第4页", formatPageLabel(5, 12, false));
        assertEquals("4/10", formatPageLabel(5, 12, true));
        assertEquals("封底", formatPageLabel(12, 12, false));
        // the pages of a made book are named the same way
        assertEquals("第1页", BookPageAdapter.getPageLabel(2, 3));
        assertEquals("封底", BookPageAdapter.getPageLabel(3, 3));
    }
}
