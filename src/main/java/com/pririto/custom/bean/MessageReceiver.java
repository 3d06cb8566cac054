/*
 * Receiver for android.os.Message objects, called by WeakHandler from handleMessage.
 */
package com.pririto.custom.bean;

import android.os.Message;

public interface MessageReceiver {
    void onMessage(Message msg);
}
