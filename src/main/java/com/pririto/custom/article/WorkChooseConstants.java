/*
 * Final class holding two private constants: an int limit of 20 and an activity tag string.
 */
package com.pririto.custom.article;

import org.jetbrains.annotations.NotNull;

public final class WorkChooseConstants {
    private static final int limit = 20;

    @NotNull
    private static final String activityTag = "WorkChooseActivity";
}
