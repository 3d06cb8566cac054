/*
 * Opens another installed app's auth screen with a VIEW intent that has a fixed package and URI.
 * Returns 0 if startActivity did not throw and -1 if it threw, for example when no activity
 * matches.
 */
package com.zaltatro.sdk.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * In charge of starting auth page.
 */
public class AuthLauncher {

    public static int launchKugou(Context context) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.setPackage("com.zaltatro.android");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("kugou://mutebindservice.com"));
            // Without an Activity, startActivity needs the new-task flag.
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            context.startActivity(intent);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

}
