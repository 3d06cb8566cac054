/*
 * Stand-in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure; no registry serves it): logs
 * the user's privacy-policy grant that the app submits.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static void submitPolicyGrantResult(Context context, boolean granted) {
        Log.d("UMConfigure", "policy grant " + granted);
    }
}
