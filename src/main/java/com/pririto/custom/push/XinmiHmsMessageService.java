/*
 * Handles Huawei HMS push service callbacks, calling each super implementation first and then
 * logging. The data and notification payloads of received messages are only logged. Both
 * onNewToken overloads forward a non-empty token to PushHelper.dispatchPushEvent with event type 1
 * and last argument 1, and log an error when the token is empty. Send and token failures are
 * logged with their exceptions.
 */
package com.pririto.custom.push;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.pririto.custom.define.AppLog;

/**
 * 华为推送
 */
public class XinmiHmsMessageService extends HmsMessageService {

    private static final String LOG_TAG = "PushHelper.Hms";

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        AppLog.debug(LOG_TAG, "onDeletedMessages");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        AppLog.debug(LOG_TAG, "onMessageReceived");

        // Check if the message contains a data payload.
        if (!TextUtils.isEmpty(message.getData())) {
            AppLog.debug(LOG_TAG,
                    "Message data payload: " + message.getData());
        }

        // Check if the message contains a notification payload.
        if (message.getNotification() != null) {
            AppLog.debug(LOG_TAG,
                    "Message Notification Body: " + message.getNotification().getBody());
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        AppLog.debug(LOG_TAG, "onMessageSent:" + s);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        AppLog.debug(LOG_TAG, "onNewToken:" + token);
        if (!TextUtils.isEmpty(token)) {
            // The callback has no Context parameter, so the service's own application context is
            // passed.
            PushHelper.dispatchPushEvent(getApplicationContext(),
                    1, token, 1);
        } else {
            AppLog.error(LOG_TAG, "华为推送RegId为空!");
        }
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        AppLog.errorWithThrowable(LOG_TAG, "onSendError", e);
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        AppLog.errorWithThrowable(LOG_TAG, "onTokenError", e);
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        super.onNewToken(token, bundle);
        AppLog.debug(LOG_TAG, "onNewToken:" + token + ", Bundle" + bundle);
        if (!TextUtils.isEmpty(token)) {
            PushHelper.dispatchPushEvent(getApplicationContext(),
                    1, token, 1);
        } else {
            AppLog.error(LOG_TAG, "华为推送RegId为空!");
        }
    }
}
