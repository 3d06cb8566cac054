/*
 * Holds shared constants: two integer type codes and three string keys, each key's value equal to
 * its own name.
 */
package com.pririto.custom.qwcollage;

import org.jetbrains.annotations.NotNull;

public final class QwCollageArgs {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    @NotNull
    public static final String ARG_PIC = "ARG_PIC";
    @NotNull
    public static final String ARG_URL = "ARG_URL";
    @NotNull
    public static final String ARG_WORKNO = "ARG_WORKNO";
}
