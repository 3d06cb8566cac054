/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask; no registry serves it). This is
 * a billing service that is not here: every payment answers "unpaid" (resultStatus 6001, the
 * user left the payment). Only a test may set another answer, through setTestResultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public static final String STATUS_UNPAID = "6001";

    private static volatile String testResultStatus;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For tests only: the resultStatus the next payments answer; null goes back to unpaid.
     */
    public static void setTestResultStatus(String status) {
        testResultStatus = status;
    }

    /**
     * Answers at once, on the calling thread, with the keys the real SDK uses.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // Answers at once with no payment UI and ignores orderInfo and isShowPayLoading, unlike
        // the Alipay SDK, whose payV2 blocks while the user pays.
        String status = testResultStatus != null ? testResultStatus : STATUS_UNPAID;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", STATUS_UNPAID.equals(status) ? "支付未完成" : "");
        return result;
    }
}
