/*
 * Checks, without asking the user, whether the app already holds all of the given permissions.
 * Below API 23 the check is skipped, because checkSelfPermission only exists from that level on.
 */
package com.zaltatro.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class KGPermission {

    /**
     * True when every permission is granted (always true below Android 6, where install time
     * grants them).
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Stops at the first permission that is not granted; an empty list skips the loop and
        // counts as granted.
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
