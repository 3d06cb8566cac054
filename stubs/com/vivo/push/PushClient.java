/*
 * Stand-in for the vivo push SDK's client (no registry serves the SDK). Push works only where the
 * vivo push service (package com.vivo.pushservice) is installed; the switch answers from that.
 * The registration id would come from that service to the app's OpenClientPushMessageReceiver,
 * which a broadcast drives here.
 */
package com.vivo.push;

import android.content.Context;
import android.content.pm.PackageManager;

public class PushClient {
    private static final String SERVICE_PACKAGE = "com.vivo.pushservice";
    /** The push service is missing on this device. */
    private static final int STATE_NOT_SUPPORTED = 101;

    private static PushClient instance;

    private final Context context;
    private boolean initialized;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context);
        }
        return instance;
    }

    public boolean isSupport() {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public synchronized void initialize() {
        initialized = true;
    }

    public void turnOnPush(IPushActionListener listener) {
        answer(listener);
    }

    public void turnOffPush(IPushActionListener listener) {
        answer(listener);
    }

    private void answer(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(initialized && isSupport() ? 0 : STATE_NOT_SUPPORTED);
        }
    }
}
