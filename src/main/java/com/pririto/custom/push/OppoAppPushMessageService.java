/*
 * Subclasses the HeyTap data-message callback service. It lets the base class process each
 * DataMessage with the given context, then logs the message at debug level.
 */
package com.pririto.custom.push;

import android.content.Context;

import com.heytap.msp.push.mode.DataMessage;
import com.heytap.msp.push.service.DataMessageCallbackService;
import com.pririto.custom.define.AppLog;

public class OppoAppPushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, DataMessage message) {
        super.processMessage(context,message);
        AppLog.debug("OppoAppPushMessageService", "processMessage() message=" + message);

    }

}
