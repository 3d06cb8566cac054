/*
 * Starts Alipay and WeChat payments and tracks orders that were paid but not yet confirmed. An
 * Alipay payment runs the SDK's blocking PayTask on a shared worker pool, then posts one
 * PayCallback method to the main thread, chosen by resultStatus. A WeChat payment only sends a
 * PayReq and records its business type in the static payType, which the two type checks read
 * afterwards. Paid orders sit in the shared pendingOrders list with their creation time, and
 * hasPendingOrder prunes entries older than three minutes while it searches. All state is static
 * and the class cannot be instantiated.
 */
package com.pririto.custom.order;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.PayTask;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.util.TaskExecutors;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付宝、微信支付
 */
public class PayHelper {
    private static final String TAG = "PayHelper";

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * 微信支付的业务类型：0 商城订单(DetailOrderActivity)，1 会员(WebViewActivity)。
     * WXPayEntryActivity 据此决定支付结果的处理方式。
     */
    public static final int TYPE_ORDER = 0;
    public static final int TYPE_VIP = 1;

    /**
     * 已支付、等待服务端确认的订单，在这段时间内不能再次支付
     */
    private static final long PENDING_TIME_MS = 3 * 60 * 1000L;

    /** 最近一次发起微信支付的订单 */
    public static final List<OrderEntry> recentOrders = new ArrayList<>();
    /** 支付成功、结果确认中的订单 */
    public static final List<OrderEntry> pendingOrders = new ArrayList<>();

    /**
     * Written by payWithWeChat before the request goes out and read by isAlipayType and
     * isWeChatType. It starts at TYPE_ORDER and keeps the last value for the life of the process.
     */
    private static int payType = TYPE_ORDER;

    /**
     * Bound to the main looper, so Alipay callbacks posted from the worker pool run on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PayHelper() {
    }

    /**
     * True while payType holds TYPE_ORDER, which is also the case before any WeChat payment has
     * started.
     */
    public static boolean isAlipayType() {
        return payType == TYPE_ORDER;
    }

    /**
     * True only after a payWithWeChat call with TYPE_VIP, until a later call passes another type.
     */
    public static boolean isWeChatType() {
        return payType == TYPE_VIP;
    }

    /**
     * 订单是否在确认中，超时的记录会被移除
     */
    public static boolean hasPendingOrder(String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return false;
        }
        // One timestamp serves the whole pass. With PENDING_TIME_MS at 180,000 ms, an entry
        // created 200,000 ms ago is removed even when it is the order asked for, and the method
        // then reports false.
        long now = System.currentTimeMillis();
        boolean pending = false;
        // The loop runs backwards so that removing index i does not shift entries it has yet to
        // visit.
        for (int i = pendingOrders.size() - 1; i >= 0; i--) {
            OrderEntry entry = pendingOrders.get(i);
            if (now - entry.time > PENDING_TIME_MS) {
                pendingOrders.remove(i);
            } else if (orderId.equals(entry.orderId)) {
                pending = true;
            }
        }
        return pending;
    }

    /**
     * Always goes through Alipay; WeChat payments use payWithPrepayId or payWithWeChat.
     */
    public static void pay(int showLoading, Activity activity, String payStr, PayCallback callback) {
        payWithAlipay(showLoading, activity, payStr, callback);
    }

    /**
     * 调起支付宝支付，结果在主线程回调。resultStatus 9000 成功，8000/6004 结果确认中，其他失败。
     */
    public static void payWithAlipay(int showLoading, @NonNull Activity activity, String orderStr, PayCallback callback) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on the shared pool rather
        // than on the caller's thread.
        TaskExecutors.getSharedPool().execute(() -> {
            Map<String, String> result = null;
            try {
                // A showLoading of 1 asks the SDK for its loading view; any other value turns it
                // off.
                result = new PayTask(activity).payV2(orderStr, showLoading == 1);
            } catch (Exception e) {
                // An SDK exception leaves result null, so status and memo are null and the
                // callback later gets onError(null).
                AppLog.errorThrowable(TAG, e);
            }
            final String status = result == null ? null : result.get("resultStatus");
            final String memo = result == null ? null : result.get("memo");
            AppLog.info(TAG, "alipay resultStatus:" + status);
            // With no callback the outcome is only logged.
            if (callback == null) {
                return;
            }
            mainHandler.post(() -> {
                // Example: "9000" calls onSuccess; "8000" or "6004" calls onPending; any other
                // status, including null, calls onError with the SDK's memo.
                if ("9000".equals(status)) {
                    callback.onSuccess();
                } else if ("8000".equals(status) || "6004".equals(status)) {
                    callback.onPending();
                } else {
                    callback.onError(memo);
                }
            });
        });
    }

    public static void payWithPrepayId(int type, Activity activity, String prepayId) {
        payWithWeChat(type, activity, prepayId);
    }

    /**
     * 调起微信支付，结果由 WXPayEntryActivity 接收
     */
    public static void payWithWeChat(int type, @NonNull Activity activity, String prepayId) {
        // Stored before the request is sent, so the type checks already reflect this payment when
        // its result comes back.
        payType = type;
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
        // The app id is registered with the WeChat API before sendReq.
        api.registerApp(WX_APP_ID);
        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        // A false return starts nothing and only logs a warning; no callback or result follows.
        if (!api.sendReq(req)) {
            AppLog.warn(TAG, "wechat pay not started");
        }
    }

    public interface PayCallback {
        void onSuccess();

        void onPending();

        void onError(String msg);
    }

    /**
     * Entry for the order lists; time is its creation instant in milliseconds, the age that
     * hasPendingOrder compares with PENDING_TIME_MS.
     */
    public static class OrderEntry {
        final String orderId;
        final long time;

        public OrderEntry(String orderId) {
            this.orderId = orderId;
            this.time = System.currentTimeMillis();
        }
    }

    /**
     * 支付参数：订单号、金额、标题、描述及订单id
     */
    public static class OrderParams {
        public final String orderNo;
        public final String amount;
        public final String subject;
        public final String body;
        public final List<String> items;

        /**
         * Holds the caller's items list as passed, without copying it.
         */
        public OrderParams(String orderNo, String amount, String subject, String body, List<String> items) {
            this.orderNo = orderNo;
            this.amount = amount;
            this.body = body;
            this.subject = subject;
            this.items = items;
        }
    }
}
