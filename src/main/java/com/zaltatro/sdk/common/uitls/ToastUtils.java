/*
 * Shows a short toast through the application context; a null context shows nothing, and the call
 * needs a thread with a Looper.
 */
package com.zaltatro.sdk.common.uitls;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
