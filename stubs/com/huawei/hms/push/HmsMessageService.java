/*
 * Stand-in for Huawei HMS push's service base (no registry here serves the HMS SDK). HMS Core is
 * not on this device; starting the app's service with an intent drives it instead: extra
 * EXTRA_TOKEN hands over a new token (onNewToken(token, extras)), extras EXTRA_DATA and
 * EXTRA_NOTIFICATION_BODY a message (onMessageReceived).
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_DATA = "message_data";
    public static final String EXTRA_NOTIFICATION_BODY = "notification_body";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (intent.hasExtra(EXTRA_TOKEN)) {
                onNewToken(intent.getStringExtra(EXTRA_TOKEN), extras);
            } else if (intent.hasExtra(EXTRA_DATA) || intent.hasExtra(EXTRA_NOTIFICATION_BODY)) {
                onMessageReceived(new RemoteMessage(intent.getStringExtra(EXTRA_DATA),
                        intent.getStringExtra(EXTRA_NOTIFICATION_BODY)));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }

    public void onNewToken(String token) {
    }

    public void onNewToken(String token, Bundle bundle) {
    }

    public void onTokenError(Exception exception) {
    }
}
