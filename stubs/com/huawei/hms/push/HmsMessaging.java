/*
 * Stand-in for Huawei HMS push's switch (no registry here serves the HMS SDK): keeps whether
 * notifications are on.
 */
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {
    private static HmsMessaging instance;

    private boolean pushOn = true;

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    public synchronized void turnOnPush() {
        pushOn = true;
    }

    public synchronized void turnOffPush() {
        pushOn = false;
    }
}
