package com.pririto.custom.define;

/**
 * AppConstants under its second name. The type checks, log calls, UmengEvents and the product ids
 * of the home page configuration (held in FeatureConfig's fields) are reached through it.
 */
public class AppConstants2 extends AppConstants {

    /** Product id of the "book" type from the home page configuration. */
    public static long extraGroupId;

    /** Longest title a work may have. */
    public static int maxRecentItems = 30;
}
