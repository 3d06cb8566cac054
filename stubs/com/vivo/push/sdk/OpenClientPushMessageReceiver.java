/*
 * Stand-in for the vivo push SDK's receiver base (no registry serves the SDK). The vivo push
 * service is not here; a broadcast to the app's receiver drives it instead: extra EXTRA_REG_ID
 * hands over a registration id, extra EXTRA_SKIP_CONTENT (with EXTRA_TITLE) a tapped
 * notification. As the vivo service does for a tap, a skip content that is an intent uri
 * ("intent:...") is opened before the receiver hears of the tap.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_REG_ID = "reg_id";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SKIP_CONTENT = "skip_content";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(EXTRA_REG_ID)) {
            onReceiveRegId(context, intent.getStringExtra(EXTRA_REG_ID));
        } else if (intent.hasExtra(EXTRA_SKIP_CONTENT)) {
            String skip = intent.getStringExtra(EXTRA_SKIP_CONTENT);
            if (skip != null && skip.startsWith("intent:")) {
                try {
                    context.startActivity(Intent.parseUri(skip, Intent.URI_INTENT_SCHEME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (java.net.URISyntaxException ignored) {
                    // not an intent: nothing to open
                }
            }
            onNotificationMessageClicked(context, new UPSNotificationMessage(
                    intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_SKIP_CONTENT)));
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
