/*
 * Receives Xiaomi push SDK callbacks, logs each one, and forwards the push content to
 * PushHelper.dispatchPushEvent or RouterActivity. Notification-arrived and pass-through messages
 * dispatch event types 2 and 4 with the command that getMessageCmd extracts. A clicked
 * notification is routed through RouterActivity.startWithCmd and then reported to MiPushClient. A
 * successful register result dispatches event type 1 with the registration id. Each message
 * callback logs first and returns early when its message is null.
 */
package com.pririto.custom.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.pririto.custom.RouterActivity;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.MessageEvent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "PushHelper.XiaoMi";

    public static List<String> logList = new CopyOnWriteArrayList<String>();

    private String mRegId;

    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    public MiPushMessageReceiver() {
    }

    /**
     * Extracts the command string from a message's extras. A non-empty "xmdata" value takes
     * priority and is Base64-decoded by RouterActivity. Otherwise the raw "cmd" extra is returned,
     * which is null when absent. A null message or null extras also yields null.
     */
    private static String getMessageCmd(MiPushMessage data) {
        if (data == null) {
            AppLog.error(TAG, "message is null!");
            return null;
        }
        Map<String, String> extra = data.getExtra();
        if (extra == null) {
            return null;
        }
        String param = extra.get("xmdata");
        if (param != null && !param.isEmpty()) {
            return RouterActivity.decodeBase64Payload(param);
        }
        return extra.get("cmd");
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // The hh pattern is a 12-hour clock with no AM/PM marker, so 14:05:09 on March 2 formats
        // as 03-02 02:05:09.
        return new SimpleDateFormat("MM-dd hh:mm:ss").format(new Date());
    }

    private static void registerPushAction() {
        MessageEvent.postAction("RegisterPush");
    }

    /**
     * 处理接收到的命令执行后的结果，主要有access token、alias、account、subscribe topic、unsubscribe topic等
     */
    @Override
    public void onCommandResult(Context paramContext, MiPushCommandMessage paramMiPushCommandMessage) {
        // Command results are only logged; nothing is dispatched from this callback.
        String log = "onCommandResult is called. "
                + (paramMiPushCommandMessage == null ? "null"
                : paramMiPushCommandMessage.toString());
        AppLog.debug(TAG, log);
    }

    /**
     * 用来接收服务器发送的通知栏消息。该函数在客户端展现了通知栏消息时触发
     */
    @Override
    public void onNotificationMessageArrived(Context paramContext, MiPushMessage paramMiPushMessage) {
        String log = "onNotificationMessageArrived is called. "
                + (paramMiPushMessage == null ? "null"
                : paramMiPushMessage.toString());
        AppLog.debug(TAG, log);
        if (paramMiPushMessage == null)
            return;

        String content = getMessageCmd(paramMiPushMessage);
        // content may be null here when the message has no extras or no command, and it is
        // dispatched anyway.
        PushHelper.dispatchPushEvent(paramContext,
                2, content, 0);
    }

    /**
     * 用来接收服务器发来的通知栏消息（用户点击通知栏时触发）
     */
    @Override
    public void onNotificationMessageClicked(Context paramContext, MiPushMessage paramMiPushMessage) {
        String log = "onNotificationMessageClicked is called. "
                + (paramMiPushMessage == null ? "null"
                : paramMiPushMessage.toString());
        AppLog.debug(TAG, log);
        if (paramMiPushMessage == null)
            return;

        // 打开指定页面url
        String content = getMessageCmd(paramMiPushMessage);
        // Routing happens before the click is reported with the same message.
        RouterActivity.startWithCmd(paramContext, content);

        MiPushClient.reportMessageClicked(paramContext, paramMiPushMessage);
    }

    /**
     * 用来接收服务器向客户端发送的透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context paramContext, MiPushMessage paramMiPushMessage) {
        String log = "onReceivePassThroughMessage is called. "
                + (paramMiPushMessage == null ? "null"
                : paramMiPushMessage.toString());
        AppLog.debug(TAG, log);
        if (paramMiPushMessage == null)
            return;

        String content = getMessageCmd(paramMiPushMessage);
        PushHelper.dispatchPushEvent(paramContext,
                4, content, 0);
    }

    /**
     * 处理客户端向服务器发送命令消息后返回的响应，主要包括注册、设置/删除别名、设置/取消设置接收消息时间
     */
    @Override
    public void onReceiveRegisterResult(Context paramContext, MiPushCommandMessage paramMiPushCommandMessage) {
        String log0 = "onReceiveRegisterResult is called. "
                + (paramMiPushCommandMessage == null ? "null"
                : paramMiPushCommandMessage.toString());
        AppLog.debug(TAG, log0);
        if (paramMiPushCommandMessage == null)
            return;

        String command = paramMiPushCommandMessage.getCommand();
        List<String> args = paramMiPushCommandMessage.getCommandArguments();
        // Only the first command argument is used; a null or empty argument list yields null,
        // which then fails the register success check.
        String cmdArg1 = ((args != null && args.size() > 0) ? args.get(0) : null);
        String log;
        boolean error;
        if ("register".equals(command)) {
            // Success needs both result code 0 and a non-empty first argument; for example, code 0
            // with an empty argument list still takes the failure branch.
            if (paramMiPushCommandMessage.getResultCode() == 0L
                    && !TextUtils.isEmpty(cmdArg1)) {
                error = false;
                log = "推送注册成功";
                PushHelper.dispatchPushEvent(paramContext,
                        1, cmdArg1, 0);
            } else {
                error = true;
                log = "推送注册失败";
                AppLog.error(TAG, "小米推送错误:" + paramMiPushCommandMessage);
            }
        } else {
            // Non-register commands never count as errors; their reason string is logged at debug
            // level.
            error = false;
            log = paramMiPushCommandMessage.getReason();
        }

        if (error) {
            AppLog.error(TAG, log);
        } else {
            AppLog.debug(TAG, log);
        }
    }

}
