/*
 * Forwards LOGE and LOGW to AppLog's error and warn, passing the tag and message unchanged.
 */
package com.pririto.custom.define;

/**
 * Short names for the AppLog levels.
 */
public class LogUtils extends AppLog {

    public static void LOGE(String tag, String msg) {
        error(tag, msg);
    }

    public static void LOGW(String tag, String msg) {
        warn(tag, msg);
    }
}
