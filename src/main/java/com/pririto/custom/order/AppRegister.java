package com.pririto.custom.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Only creates the WeChat API object for this context when the receiver fires; the returned object
 * is discarded.
 */
public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
    }
}
