/*
 * Receives vivo push callbacks. Clicks are only logged, together with their skip content. A
 * registration id is dispatched to PushHelper only while the shared static
 * PushHelper.regIdReceived flag is false, and that flag is set before the dispatch.
 */
package com.pririto.custom.push;

import android.content.Context;

import com.pririto.custom.define.AppConstants2;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushRevicer extends OpenClientPushMessageReceiver {
    public static final String TAG = "PushHelper.vivo";

    /**
     * 点击Push消息后的回调
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        AppConstants2.logError(TAG, "MessageClicked" + msg.toString());
        AppConstants2.logError(TAG, "MessageClicked skipContent:" + msg.getSkipContent());
    }

    /**
     * TOKEN的回调，只处理第一次收到的regID
     */
    @Override
    public void onReceiveRegId(Context context, String regID) {
        AppConstants2.logError(TAG, "onReceiveRegId:"+regID);
        if(!PushHelper.regIdReceived){
            PushHelper.regIdReceived = true;
            // Event type 1 carries the id; the last argument here is 3, where the Xiaomi receiver
            // passes 0 and the Huawei service passes 1.
            PushHelper.dispatchPushEvent(context, 1, regID, 3);
        }
    }
}
