/*
 * Stand-in for the Xiaomi push SDK's client (no registry serves the SDK). Xiaomi's push service
 * is not on this device: registering keeps the app's keys and the user account and pause state
 * are kept here, but no registration id comes back; the app's PushMessageReceiver is driven by a
 * broadcast instead (see PushMessageReceiver).
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    private static final String TAG = "MiPushClient";

    private static String appId;
    private static final Set<String> userAccounts = new HashSet<>();
    private static boolean paused;

    public static synchronized void registerPush(Context context, String id, String key) {
        appId = id;
        Log.d(TAG, "registerPush " + id + ": no push service on this device");
    }

    /**
     * Only kept in this set; the SDK sends the account to its server and reports the outcome back
     * through onCommandResult.
     */
    public static synchronized void setUserAccount(Context context, String userAccount, String category) {
        userAccounts.add(userAccount);
    }

    public static synchronized void unsetUserAccount(Context context, String userAccount, String category) {
        userAccounts.remove(userAccount);
    }

    public static synchronized void pausePush(Context context, String category) {
        paused = true;
    }

    public static synchronized void resumePush(Context context, String category) {
        paused = false;
    }

    /**
     * The app reports that the user opened a notification.
     */
    public static void reportMessageClicked(Context context, MiPushMessage message) {
        Log.d(TAG, "clicked " + message);
    }
}
