/*
 * Stand-in for Huawei HMS's token source (no registry here serves the HMS SDK). The token comes
 * from HMS Core (package com.huawei.hwid): without it getToken fails; with it the token is
 * delivered later to the app's HmsMessageService.onNewToken, so getToken returns "".
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private static final String HMS_CORE = "com.huawei.hwid";
    /** HMS Core is not installed. */
    private static final int ERROR_HMS_CORE_MISSING = 907135000;

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context.getApplicationContext();
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        try {
            context.getPackageManager().getPackageInfo(HMS_CORE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new ApiException(ERROR_HMS_CORE_MISSING, "HMS Core is not installed");
        }
        return "";
    }
}
