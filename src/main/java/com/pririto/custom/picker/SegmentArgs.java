/*
 * Declares private constants only: seven int segment values, a log tag and two argument key
 * strings, each string marked @NotNull from the JetBrains annotations. The class has no methods.
 */
package com.pririto.custom.picker;

import org.jetbrains.annotations.NotNull;

public final class SegmentArgs {

    private static final int SEGMENT_11 = 11;
    private static final int SEGMENT_12 = 12;
    private static final int SEGMENT_13 = 13;
    private static final int SEGMENT_22 = 22;
    private static final int SEGMENT_23 = 23;
    private static final int SEGMENT_32 = 32;
    private static final int SEGMENT_33 = 33;

    @NotNull
    private static final String LOG_TAG = "SegmentActivity";

    /**
     * 传递参数的String字符键
     */
    @NotNull
    private static final String ARG_FILE = "ARG_FILE";
    @NotNull
    private static final String ARG_SEGMENT_TYPE = "ARG_SEGMENT_TYPE";

}
