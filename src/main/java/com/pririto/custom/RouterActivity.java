/*
 * Routes push-notification and link events through an activity that always finishes at the end of
 * onCreate, opening user pages, work detail pages or web pages. Input arrives either as command
 * JSON in EXTRA_CMD_DATA (set by startWithCmd) or as a URI, taken from the intent data (set by
 * startWithUri) or from the vivo push extra. When the router is the task root, the raw command or
 * URI is passed to WelcomeActivity.launchWithCommand instead of being run here. Otherwise URIs go
 * through handleNotificationUri and command JSON through executeCmdJson and CmdHelper. The
 * link/data and hms/data URI forms carry URL-encoded Base64 JSON, which is decoded before
 * dispatch.
 */
package com.pririto.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alipay.sdk.pay.demo.Base64;
import com.google.gson.Gson;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.social.UserActivity;
import com.pririto.custom.social.WorksDetailActivity;

import java.net.URLDecoder;

/**
 * 一个默认不显示在界面上的Activity,
 * 只用来分发推送和链接命令
 */
public class RouterActivity extends BaseActivity {

    private final static String LOG_TAG = "PushHelper.Router";

    /**
     * Extra key whose string value, when non-empty, replaces the intent data as the URI in
     * handleIntentData.
     */
    private static final String EXTRA_VIVO_PUSH_DATA = "EXTRA_VIVO_PUSH_DATA";

    /**
     * Extra key for command JSON; a non-empty value makes onCreate take the command branch and
     * skip URI handling entirely.
     */
    private static final String EXTRA_CMD_DATA = "EXTRA_CMD_DATA";

    private static final String CMD_GOTO_CHAT = "gotochat"; // 进入聊天界面

    private static final String CMD_ADD_LIKE = "addlike"; // 给作品点赞
    private static final String CMD_ADD_STOW = "addstow"; // 收藏作品
    private static final String CMD_EXCHANGE = "exchange"; // 进入兑换电子卡片页面

    /**
     * gotowork and gotosocialwork are handled identically in handleCmdPayload: action 0 for both
     * e-card and normal works.
     */
    private static final String CMD_GOTO_WORK = "gotowork"; // 进入某一作品的页面
    private static final String CMD_GOTO_SOCIAL_WORK = "gotosocialwork"; // 进入某一作品的页面

    /**
     * 处理推送消息
     * 获取uri并解析uri
     *
     */
    public static void handleNotificationUri(@NonNull Activity context , Uri uri) {
        AppLog.debug(LOG_TAG, "processNotificationData:" + uri);
        String[] segs = null;
        {
            // The encoded path is used, so segments keep their percent-encoding; the data payloads
            // are URL-decoded later. Example: "/link/user/123" becomes "link/user/123" and then
            // ["link","user","123"].
            String path = uri == null ? null : uri.getEncodedPath();
            if (path != null && path.length() > 1) {
                String data = path.substring(1);
                segs = data.split("/");
            }
        }

        // A null URI, a path of just "/", or fewer than three segments ends here with no action.
        // split drops trailing empty strings, so "/link/user/" yields only two segments.
        if (segs == null || segs.length < 3) {
            return;
        }

        String what = segs[0];
        String what2 = segs[1];
        String param = segs[2];

        if (what == null) {
            what = "";
        }

        if (what2 == null) {
            what2 = "";
        }
        // Only the second segment is lowercased; the first must match "link" or "hms" exactly,
        // with the same case.
        what2 = what2.toLowerCase();

        if (param == null) {
            param = "";
        }

        switch (what) {
            case "link": {
                if ("data".equals(what2)) {
                    // 编码后的命令
                    handleCmdPayload(context, param);
                } else if ("user".equals(what2)) {
                    // link/user/{uid}
                    // 打开对应的用户
                    if (!TextUtils.isEmpty(param)) {
                        // The last argument is 1 when this activity is the root of its task,
                        // otherwise 0.
                        UserActivity.startWithUid(context, param,  0, context.isTaskRoot() ? 1 : 0);
                    }
                } else if ("work".equals(what2)) {
                    // link/work/{worksno}
                    // 打开对应的作品
                    if (!TextUtils.isEmpty(param)) {
                        // E-card work numbers open in WebViewActivity; all others open in
                        // WorksDetailActivity; both use action 0.
                        if (WorksItem.isEcard(param)) {
                            WebViewActivity.openOrderWork(context, param, 0);
                        } else {
                            WorksDetailActivity.startWithAction(context, param, 0);
                        }
                    }
                }
                // An unrecognised second segment under "link" does nothing.
                break;
            }
            case "hms": {
                if ("data".equals(what2)) {
                    // hms: base64编码的命令json
                    String json = decodeBase64Payload(param);
                    if (json != null) {
                        // Runs only when decodeBase64Payload produced text; any decode failure has
                        // already been logged and returned null.
                        executeCmdJson(context, json);
                    }
                }
                break;
            }
            default:
                break;
        }
    }



    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity Context, such as a receiver or
     * service context. The command string is read in onCreate.
     */
    public static void startWithCmd(Context activity, String cmd) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, RouterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.putExtra(EXTRA_CMD_DATA, cmd);
            intent.putExtra(EXTRA_FROM_RECEIVER, true);
        } catch (Exception e) {
            AppLog.errorWithThrowable(LOG_TAG, e);
        }
        // startActivity still runs if adding the extras threw; onCreate then finds no command and
        // falls back to URI handling.
        activity.startActivity(intent);
    }

    public static void startWithUri(Context activity, String uri) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, RouterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // If parsing throws, the activity is still started without data, and handleIntentData
            // then takes its null-URI path.
            intent.setData(Uri.parse(uri));
            intent.putExtra(EXTRA_FROM_RECEIVER, true);
        } catch (Exception e) {
            AppLog.errorWithThrowable(LOG_TAG, e);
        }
        activity.startActivity(intent);
    }

    /**
     * Set by both starters but read only for logging in onCreate.
     */
    private static final String EXTRA_FROM_RECEIVER = "EXTRA_FROM_RECEIVER";

    /**
     * 从 notification 和 vivopush 或 hms 来的事件
     *
     * @param intent Intent
     */
    private void handleIntentData(Intent intent) {
        Uri uri = intent.getData();

        Bundle extra = intent.getExtras();
        if (extra != null) {
            // A non-empty vivo extra overrides any URI in the intent data.
            String data = extra.getString(EXTRA_VIVO_PUSH_DATA);
            if (!TextUtils.isEmpty(data)) {
                uri = Uri.parse(data);
            }
        }

        // With no URI, only a task-root router launches WelcomeActivity, with no command and no
        // URI. Otherwise it just returns and onCreate finishes, leaving the existing task
        // unchanged.
        if (uri == null) {
            AppLog.info(LOG_TAG, "uri: " + uri);
            if (isTaskRoot()) {
                AppLog.warn(LOG_TAG, "isTaskRoot true");
                WelcomeActivity.launchWithCommand(this, null, null);
            }
            return;
        }

        // As task root, the URI is handed to WelcomeActivity to process after startup. Otherwise
        // the app's task already holds other activities, so the URI is routed at once.
        if (isTaskRoot()) {
            AppLog.warn(LOG_TAG, "isTaskRoot true");
            WelcomeActivity.launchWithCommand(this, null, uri);
        } else {
            AppLog.warn(LOG_TAG, "isTaskRoot false");
            handleNotificationUri(this, uri);
        }
    }

    /**
     * URL-decodes the payload, Base64-decodes the result, and builds a String using the platform
     * default charset. It returns null for null or empty input, empty intermediate text, empty
     * decoded bytes, or any exception. Example: "abc%3D" becomes "abc=" before Base64 decoding.
     */
    public static String decodeBase64Payload(final String encodePayload) {
        if (encodePayload == null || encodePayload.isEmpty()) {
            return null;
        }
        try {
            String base64Encode = URLDecoder.decode(encodePayload, "utf-8");
            AppLog.info(LOG_TAG, "base64Encode:" + base64Encode);
            if (TextUtils.isEmpty(base64Encode)) {
                return null;
            }

            byte[] bytes = Base64.decode(base64Encode);

            if (bytes != null && bytes.length > 0) {
                return new String(bytes);
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(LOG_TAG, e);
        }

        return null;
    }

    /**
     * Parses the JSON into CmdHelper.CmdDetail and requires a non-empty command. It then
     * dispatches through a Handler on the main looper with a DefaultCmdListener built from the
     * router activity and 1. Parse or dispatch exceptions are logged and swallowed.
     */
    public static void executeCmdJson(Activity router, String json) {
        AppLog.info(LOG_TAG, "json:" + json);
        if (TextUtils.isEmpty(json)) {
            // 没有有效消息
            return;
        }
        try {
            Gson gson = new Gson();
            CmdHelper.CmdDetail cmd = gson.fromJson(json, CmdHelper.CmdDetail.class);
            if (cmd == null || TextUtils.isEmpty(cmd.command)) {
                return;
            }

            CmdHelper.DefaultCmdListener listener = new CmdHelper.DefaultCmdListener(router, 1);
            CmdHelper.dispatchCmd(cmd, new Handler(Looper.getMainLooper()), listener);
        } catch (Exception e) {
            AppLog.errorWithThrowable(LOG_TAG, e);
        }
    }

    /**
     * Decodes the payload the same way as decodeBase64Payload and needs non-null params and a
     * non-empty workno. Action codes passed for e-card works are addlike 1, addstow 2, exchange 4,
     * gotochat 5 and the two goto commands 0. For non-e-card works, addlike and addstow pass 1 and
     * 2, and every other command passes 0. Unknown commands return false.
     */
    private static boolean handleCmdPayload(final Context context, final String encodePayload) {
        if (TextUtils.isEmpty(encodePayload)) {
            return false;
        }
        // 开始跳转后即视为已处理,跳转出错也返回true
        boolean handled = false;
        try {
            String base64Encode = URLDecoder.decode(encodePayload, "utf-8");
            String json = new String(Base64.decode(base64Encode));
            AppLog.info(LOG_TAG, "json:" + json);
            if (TextUtils.isEmpty(json)) {
                // 没有有效消息
                return false;
            }
            Gson gson = new Gson();
            CmdHelper.CmdDetail cmd = gson.fromJson(json, CmdHelper.CmdDetail.class);
            if (cmd == null || TextUtils.isEmpty(cmd.command)) {
                return false;
            }

            if (cmd.params == null) {
                return false;
            }

            // Every recognised command below reads its work number from this one value.
            String workno = cmd.workno();

            if (CMD_ADD_LIKE.equals(cmd.command)) {
                // 作品点赞
                if (TextUtils.isEmpty(workno)) {
                    return false;
                }
                handled = true;
                if (WorksItem.isEcard(workno)) {
                    WebViewActivity.openOrderWork(context, workno, 1);
                } else {
                    WorksDetailActivity.startWithAction(context, workno, 1);
                }
                return true;
            } else if (CMD_ADD_STOW.equals(cmd.command)) {
                if (TextUtils.isEmpty(workno)) {
                    return false;
                }
                handled = true;
                if (WorksItem.isEcard(workno)) {
                    WebViewActivity.openOrderWork(context, workno, 2);
                } else {
                    WorksDetailActivity.startWithAction(context, workno, 2);
                }
                return true;
            } else if (CMD_EXCHANGE.equals(cmd.command)) {
                if (TextUtils.isEmpty(workno)) {
                    return false;
                }
                handled = true;
                if (WorksItem.isEcard(workno)) {
                    WebViewActivity.openOrderWork(context, workno, 4);
                } else {
                    WorksDetailActivity.startWithAction(context, workno, 0);
                }
                return true;
            } else if (CMD_GOTO_SOCIAL_WORK.equals(cmd.command)) {
                if (TextUtils.isEmpty(workno)) {
                    return false;
                }
                handled = true;
                if (WorksItem.isEcard(workno)) {
                    WebViewActivity.openOrderWork(context, workno, 0);
                } else {
                    WorksDetailActivity.startWithAction(context, workno, 0);
                }
                return true;
            } else if (CMD_GOTO_WORK.equals(cmd.command)) {
                if (TextUtils.isEmpty(workno)) {
                    return false;
                }
                handled = true;
                if (WorksItem.isEcard(workno)) {
                    WebViewActivity.openOrderWork(context, workno, 0);
                } else {
                    WorksDetailActivity.startWithAction(context, workno, 0);
                }
                return true;
            } else if (CMD_GOTO_CHAT.equals(cmd.command)) {
                if (TextUtils.isEmpty(workno)) {
                    return false;
                }
                handled = true;
                if (WorksItem.isEcard(workno)) {
                    WebViewActivity.openOrderWork(context, workno, 5);
                } else {
                    WorksDetailActivity.startWithAction(context, workno, 0);
                }
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when no command matched or an exception was thrown. In that case handled is
        // true only if the exception came after a branch had set it.
        return handled;
    }

    /**
     * Intentionally empty; the router does not react to Handler messages.
     */
    @Override
    public void onMessage(Message msg) {

    }

    /**
     * Returns false so BaseActivity's startup-dialog hook stays off for this short-lived router.
     */
    @Override
    protected boolean allowStartupDialogs() {
        return false;
    }

    @Override
    protected boolean allowWelcomeOnResume() {
        return false;
    }

    @Override
    protected boolean requiresWelcome() {
        return true;
    }

    /**
     * finish() always runs after routing, even after an exception, so this activity never remains
     * in the back stack.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug(LOG_TAG, "onCreate");

        String cmd = getIntent().getStringExtra(EXTRA_CMD_DATA);
        AppLog.info(LOG_TAG, "from RECEIVER:" + getIntent().getBooleanExtra(EXTRA_FROM_RECEIVER, false) + ",cmd=" + cmd);
        try {
            // uri分发时 cmd= null
            // cmd 分发时  uri为空
            if (TextUtils.isEmpty(cmd)) {
                handleIntentData(getIntent());
            } else {
                // The same task-root rule as for URIs: the command is deferred to WelcomeActivity
                // instead of being executed immediately.
                if (isTaskRoot()) {
                    AppLog.warn(LOG_TAG, "isTaskRoot true");
                    WelcomeActivity.launchWithCommand(this, cmd, null);
                } else {
                    AppLog.warn(LOG_TAG, "isTaskRoot false");
                    executeCmdJson(this, cmd);
                }

            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(LOG_TAG, e);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.info(LOG_TAG, "onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.info(LOG_TAG, "onNewIntent");
        // This only stores the new intent; no routing happens here, because routing runs only in
        // onCreate.
        setIntent(intent);
    }
}
