/*
 * Stand-in for the OPPO (Heytap) push SDK's manager (no registry serves the SDK). Push works only
 * where the Heytap push service (package com.heytap.mcs or com.coloros.mcs) is installed; without
 * it register answers with an error. With it, the id would come from that service, which is not
 * part of this program, so none arrives. The pause state is kept here.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    private static final String TAG = "HeytapPushManager";
    private static final String[] SERVICE_PACKAGES = {"com.heytap.mcs", "com.coloros.mcs"};
    /** The push service is missing on this device. */
    private static final int ERROR_NOT_SUPPORTED = -2;

    private static Context appContext;
    private static boolean paused;

    public static boolean isSupportPush(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : SERVICE_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    public static synchronized void init(Context context, boolean debug) {
        appContext = context.getApplicationContext();
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (!isSupportPush(context)) {
            if (callback != null) {
                callback.onRegister(ERROR_NOT_SUPPORTED, null);
            }
            return;
        }
        Log.d(TAG, "register " + appKey + ": waiting for the push service");
    }

    /**
     * The system asks the user to allow notifications; there is no such prompt on this device.
     */
    public static void requestNotificationPermission() {
        Log.d(TAG, "requestNotificationPermission");
    }

    public static synchronized void pausePush() {
        paused = true;
    }

    public static synchronized void resumePush() {
        paused = false;
    }
}
