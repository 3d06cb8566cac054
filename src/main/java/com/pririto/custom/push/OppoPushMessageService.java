/*
 * Subclasses the HeyTap compatible data-message callback service. It hands the application
 * context, not the caller's context, to the base processing, then logs the message.
 */
package com.pririto.custom.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService;
import com.pririto.custom.define.AppLog;

public class OppoPushMessageService extends CompatibleDataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context.getApplicationContext(),message);
        AppLog.debug("OppoPushMessageService", "推送消息=" + message);

    }
}
