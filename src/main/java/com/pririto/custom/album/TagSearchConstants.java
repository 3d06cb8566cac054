/*
 * Holds a page size of 20 and a log tag string.
 */
package com.pririto.custom.album;

import org.jetbrains.annotations.NotNull;

public final class TagSearchConstants {
    public static final int PAGE_SIZE = 20;
    @NotNull
    public static final String TAG = "TagSearchActivity";
}
