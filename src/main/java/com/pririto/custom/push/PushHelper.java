/*
 * Starts whichever push channel the device supports, picked in a fixed order: Huawei HMS, then
 * OPPO Heytap, then vivo, and Xiaomi for every other device. Each channel's receiver or callback
 * passes its registration id or incoming message to dispatchPushEvent. For an id,
 * dispatchPushEvent stores the id and its channel in shared static fields and has sendRegId post
 * them to the server with the current user id. For a message, it refreshes the unread counts.
 * pausePush and resumePush use the same channel order, so they act on the channel that
 * initXiaomiPush started.
 */
package com.pririto.custom.push;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.feed.MessageCountManager;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.TaskExecutors;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 推送: starts the push channel of the device (Huawei HMS, OPPO Heytap, vivo or else Xiaomi),
 * takes the registration ids and messages the channels' receivers hand over, and tells the server
 * which user this device's registration id belongs to.
 */
public class PushHelper {
    private static final String TAG = "PushHelper";

    /** dispatchPushEvent types */
    public static final int EVENT_REGISTER = 1;
    /**
     * The server never sees these values; only the channel constants below are sent, as
     * "pushtype".
     */
    public static final int EVENT_NOTIFICATION = 2;
    public static final int EVENT_MESSAGE = 4;

    /** dispatchPushEvent channels */
    public static final int CHANNEL_XIAOMI = 0;
    public static final int CHANNEL_HUAWEI = 1;
    public static final int CHANNEL_OPPO = 2;
    public static final int CHANNEL_VIVO = 3;

    /**
     * These credentials are passed as they are to MiPushClient.registerPush,
     * HmsInstanceId.getToken and HeytapPushManager.register.
     */
    private static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    private static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
    private static final String HMS_APP_ID = "YOUR_HMS_APP_ID";
    private static final String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
    private static final String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";

    /**
     * Set once the vivo receiver has handed over a registration id.
     */
    public static volatile boolean regIdReceived;

    /**
     * The registration id of the channel that answered last; null until one has.
     */
    public static volatile String pushRegId;

    /**
     * Stays -1 until a registration id arrives, and is set in the same step as pushRegId. A call
     * that resolves to channel -1 therefore always finds pushRegId null and sends nothing.
     */
    private static volatile int pushChannel = -1;

    /**
     * Set when the OPPO notification permission is to be asked for as soon as the id is known.
     */
    public static volatile boolean needNotificationPermission;

    /**
     * Callers check the result for null before using it.
     */
    private static Context appContext() {
        return BApp.getInstance();
    }

    public static boolean isHuaweiPush() {
        String maker = Build.MANUFACTURER;
        // Honor devices count as Huawei too, and the comparison ignores case.
        return "huawei".equalsIgnoreCase(maker) || "honor".equalsIgnoreCase(maker);
    }

    public static boolean isOppoPush() {
        Context context = appContext();
        // Huawei is excluded first, so a Huawei device that also passes the Heytap check still
        // uses HMS.
        return context != null && !isHuaweiPush() && HeytapPushManager.isSupportPush(context);
    }

    private static boolean isVivoPush(Context context) {
        // Only reached when the device is neither Huawei nor OPPO, which keeps the four channels
        // mutually exclusive.
        return !isHuaweiPush() && !isOppoPush() && PushClient.getInstance(context).isSupport();
    }

    /**
     * Starts the channel of this device. Huawei's token is asked for by requestHmsToken; the
     * other channels answer through their receivers (or the OPPO callback) with dispatchPushEvent.
     */
    public static void initXiaomiPush() {
        final Context context = appContext();
        // Huawei needs an Activity to ask for its token, so that path is left to requestHmsToken.
        if (context == null || isHuaweiPush()) {
            return;
        }
        if (isOppoPush()) {
            HeytapPushManager.init(context, false);
            HeytapPushManager.register(context, OPPO_APP_KEY, OPPO_APP_SECRET, new ICallBackResultService() {
                @Override
                public void onRegister(int responseCode, String registerID) {
                    // Only response code 0 with a non-empty id counts as success; anything else is
                    // logged, and no id is stored.
                    if (responseCode == 0 && !TextUtils.isEmpty(registerID)) {
                        dispatchPushEvent(context, EVENT_REGISTER, registerID, CHANNEL_OPPO);
                    } else {
                        AppLog.error(TAG, "OPPO推送注册失败:" + responseCode);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    AppLog.error(TAG, "OPPO推送错误:" + errorCode + " " + message);
                }
            });
        } else if (isVivoPush(context)) {
            // turnOnPush relies on initialize having run first; the vivo id comes later through
            // its receiver, not through this callback.
            PushClient.getInstance(context).initialize();
            PushClient.getInstance(context).turnOnPush(state -> AppLog.debug(TAG, "vivo push state:" + state));
        } else {
            // This is the fallback for every device that matches no other channel; Xiaomi's id
            // also comes later through its receiver.
            MiPushClient.registerPush(context, XIAOMI_APP_ID, XIAOMI_APP_KEY);
        }
    }

    /**
     * Asks HMS for the push token off the main thread; a token it returns at once is dispatched,
     * otherwise HMS delivers it later to XinmiHmsMessageService.onNewToken.
     */
    public static void requestHmsToken(Activity activity) {
        final Context context = activity.getApplicationContext();
        // getToken is a blocking call, so it runs on the shared pool, and dispatchPushEvent is
        // then called on that pool thread.
        TaskExecutors.getSharedPool().execute(() -> {
            try {
                String token = HmsInstanceId.getInstance(context).getToken(HMS_APP_ID, "HCM");
                if (!TextUtils.isEmpty(token)) {
                    dispatchPushEvent(context, EVENT_REGISTER, token, CHANNEL_HUAWEI);
                }
            } catch (Exception e) {
                AppLog.errorWithThrowable(TAG, "requestHmsToken", e);
            }
        });
    }

    /**
     * Entry for every channel's receiver. type EVENT_REGISTER: content is the registration id,
     * which is kept and bound to the current user on the server. EVENT_NOTIFICATION and
     * EVENT_MESSAGE: a message arrived, so the unread counts are fetched again.
     */
    public static void dispatchPushEvent(Context context, int type, String content, int channel) {
        AppLog.debug(TAG, "dispatchPushEvent type:" + type + " channel:" + channel + " content:" + content);
        switch (type) {
            case EVENT_REGISTER:
                // An empty id is ignored, so the last good id and its channel stay in use.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // pushRegId must be set before registerPushAccount runs, because sendRegId reads
                // it.
                pushRegId = content;
                pushChannel = channel;
                // If no user is signed in, the account is empty: the Xiaomi alias is skipped, but
                // the id is still sent, with an empty user id.
                registerPushAccount(context, Account.getCurrentUserId(), channel);
                // The flag is cleared before the request, so the OPPO permission prompt is asked
                // for at most once per time the flag is set.
                if (needNotificationPermission && CHANNEL_OPPO == channel) {
                    needNotificationPermission = false;
                    HeytapPushManager.requestNotificationPermission();
                }
                break;
            case EVENT_NOTIFICATION:
            case EVENT_MESSAGE:
                MessageCountManager.getInstance().refreshCount();
                break;
            default:
                break;
        }
    }

    /**
     * Binds the registration id to account on the server (and on Xiaomi's channel, the account to
     * the device). channel -1 means the channel that answered last. Without a registration id
     * there is nothing to bind yet; the binding is made when the id arrives.
     */
    public static void registerPushAccount(Context context, String account, int channel) {
        Context ctx = context != null ? context : appContext();
        // For example, after OPPO has answered, a call with channel -1 resolves to 2 and binds the
        // stored OPPO id.
        int ch = channel < 0 ? pushChannel : channel;
        // Only the Xiaomi channel also ties the account to the device on its own side; the other
        // channels rely on the server binding alone.
        if (ctx != null && CHANNEL_XIAOMI == ch && !TextUtils.isEmpty(account)) {
            MiPushClient.setUserAccount(ctx, account, null);
        }
        sendRegId(account, ch);
    }

    /**
     * The device's registration id no longer belongs to uid.
     */
    public static void unRegisterPushAccount(String uid) {
        Context ctx = appContext();
        // There is no channel argument here; it always acts on the channel that answered last.
        if (ctx != null && CHANNEL_XIAOMI == pushChannel && !TextUtils.isEmpty(uid)) {
            MiPushClient.unsetUserAccount(ctx, uid, null);
        }
        // Sending the id with a null user id is how the unbinding reaches the server.
        sendRegId(null, pushChannel);
    }

    private static void sendRegId(String userId, int channel) {
        // The volatile field is read once, so the emptiness check and the request use the same id
        // even if a new id arrives in between.
        final String regId = pushRegId;
        // When there is no network, nothing is queued or retried; the next call to
        // registerPushAccount sends the id again.
        if (TextUtils.isEmpty(regId) || !BApp.isNetworkAvailable()) {
            return;
        }
        // A new Retrofit instance is built on every send, on top of the shared OkHttp client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        Map<String, Object> params = DataHelper.createParams(userId);
        params.put("regid", regId);
        params.put("pushtype", channel);
        // The call is asynchronous and its outcome is only logged, so a failed bind stays unbound
        // until the next send.
        retrofit.create(MainApiService.class).registerPush(params).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                // The body can be null for an error response; it is only logged.
                BaseResult result = response.body();
                AppLog.debug(TAG, "registerPush:" + result);
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                AppLog.errorWithThrowable(TAG, "registerPush", t);
            }
        });
    }

    /**
     * Stops notifications on the device's channel (the notify switch in the settings).
     */
    public static void pausePush() {
        Context context = appContext();
        if (context == null) {
            return;
        }
        // Uses the same order of checks as initXiaomiPush, so it turns off the channel that was
        // started.
        if (isHuaweiPush()) {
            HmsMessaging.getInstance(context).turnOffPush();
        } else if (isOppoPush()) {
            HeytapPushManager.pausePush();
        } else if (isVivoPush(context)) {
            PushClient.getInstance(context).turnOffPush(state -> AppLog.debug(TAG, "vivo push off:" + state));
        } else {
            MiPushClient.pausePush(context, null);
        }
    }

    /**
     * Reverses pausePush on the same channel, chosen by the same order of checks.
     */
    public static void resumePush() {
        Context context = appContext();
        if (context == null) {
            return;
        }
        if (isHuaweiPush()) {
            HmsMessaging.getInstance(context).turnOnPush();
        } else if (isOppoPush()) {
            HeytapPushManager.resumePush();
        } else if (isVivoPush(context)) {
            PushClient.getInstance(context).turnOnPush(state -> AppLog.debug(TAG, "vivo push on:" + state));
        } else {
            MiPushClient.resumePush(context, null);
        }
    }
}
