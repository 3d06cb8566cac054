/*
 * Tests Build fields for markers of emulator images; it needs no context, and any single match
 * makes the device count as an emulator.
 */
package com.pririto.custom.util;

import android.os.Build;

/**
 * Facts about the device the images come from.
 */
public class MediaImage {

    /** Whether the app runs in an emulator (generic builds, the SDK's emulator images). */
    public static boolean isEmulator() {
        // The brand test alone is not enough; it counts only together with the device test.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }
}
