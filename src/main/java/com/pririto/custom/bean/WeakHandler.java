/*
 * Handler that keeps its MessageReceiver only through a weak reference, so queued messages do not
 * keep it reachable. Each message is dropped if the receiver was collected, is a finishing
 * Activity, or is a detached android.app.Fragment; otherwise it goes to onMessage.
 */
package com.pririto.custom.bean;

import android.app.Activity;
import android.app.Fragment;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
    private final WeakReference<MessageReceiver> target;

    public WeakHandler(MessageReceiver receiver) {
        this.target = new WeakReference<>(receiver);
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        MessageReceiver receiver = target.get();
        if (receiver == null) {
            return;
        }
        if (receiver instanceof Activity) {
            if (((Activity) receiver).isFinishing()) {
                return;
            }
        } else if (receiver instanceof Fragment) {
            if (((Fragment) receiver).isDetached()) {
                return;
            }
        }
        receiver.onMessage(msg);
    }
}
