/*
 * Pins the formatting and id helpers the screens depend on, each test a set of fixed input and
 * output pairs.
 */
package com.pririto.custom.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The core helpers' rules the screens rest on: money text and rounding, signed urls, ids, counts,
 * durations and the date stamp box.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyFormatterTest {

    @Test
    public void formatsMoneyWithAtMostTwoDecimals() {
        assertEquals("12.5", MoneyFormatter.format(12.5));
        assertEquals("10", MoneyFormatter.format(10.0));
        // 0.125 gives 0.13, so halves round up rather than to the even digit.
        assertEquals("0.13", MoneyFormatter.format(0.125));
        // As a double, 0.1 + 0.2 is 0.30000000000000004, yet round must return exactly 0.3,
        // checked with zero tolerance.
        assertEquals(0.3, MoneyFormatter.round(0.1 + 0.2), 0.0);
        assertEquals(28.0, MoneyFormatter.round(20.0 + 8.0), 0.0);
    }

    @Test
    public void removesOnlyTheSignature() {
        // The xmsign parameter is removed with its separator whether it comes first, last or
        // before a fragment, and every other parameter is kept.
        assertEquals("https://www.app.example/p?x=1", MoneyFormatter.removeSign("https://www.app.example/p?xmsign=ab&x=1"));
        assertEquals("https://www.app.example/p?x=1", MoneyFormatter.removeSign("https://www.app.example/p?x=1&xmsign=ab"));
        assertEquals("https://www.app.example/p#top", MoneyFormatter.removeSign("https://www.app.example/p?xmsign=ab#top"));
    }

    @Test
    public void tellsOurPagesFromOthers() {
        assertTrue(MoneyFormatter.isWebUrl("https://www.app.example/works/1"));
        assertTrue(MoneyFormatter.isWebUrl("https://m.app.example/"));
        assertFalse(MoneyFormatter.isWebUrl("https://other.example/"));
        assertTrue(MoneyFormatter.isExternalLink("https://other.example/"));
        // A kdcy-js-call link is not external, while a plain https link to another host is.
        assertFalse(MoneyFormatter.isExternalLink("kdcy-js-call://x"));
    }

    @Test
    public void makesIds() {
        assertEquals(32, MoneyFormatter.newUuid().length());
        assertEquals("ab12", MoneyFormatter.encode("ab-12"));
        assertEquals(5, MoneyFormatter.randomString(5).length());
        long first = MoneyFormatter.newId();
        assertTrue(MoneyFormatter.newId() > first);
    }

    @Test
    public void countsDurationsAndDateBox() {
        assertEquals("9999", FormatUtils.formatCount(9999));
        // 9999 stays whole, while 12345 is shown in units of 万 to one decimal, as 1.2.
        assertEquals("1.2万", FormatUtils.formatCount(12345));
        assertEquals("99+", FormatUtils.formatBadgeCount(120));
        assertEquals("138****5678", FormatUtils.maskPhoneNumber("13812345678"));
        // 3725000 ms is 3725 s, that is 1 hour, 2 minutes and 5 seconds. Zero parts are left out,
        // as the 5-second case shows.
        assertEquals("1小时2分5秒", TimeUtils.formatDuration(3725000L, 4));
        assertEquals("5秒", TimeUtils.formatDuration(5000L, 4));
        // For a 3000x4000 image the box is 810 by 135 and sits 120 pixels from the right and
        // bottom edges.
        assertEquals(new Rect(2070, 3745, 2880, 3880), util.DatePattern.getDateRect(3000, 4000, false));
    }
}
