/*
 * Runs sign-in and phone binding in one screen. The mode extra picks plain login or binding a
 * phone to the signed-in account, and binding falls back to login when nobody is signed in. Login
 * can use phone plus SMS code, phone plus password, a carrier one-key token after the phone-state
 * permission, or a WeChat, QQ or Weibo authorization through UMShareAPI. Every path ends in
 * requestLogin, which posts the fields to the login endpoint and stores the returned user. Network
 * and timer results reach onMessage through the handler, which shows toasts, notifies listeners
 * and closes the page.
 */
package com.pririto.custom.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.model.RequestBase;
import com.pririto.custom.server.AccountApi;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.Md5Utils;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import onekey.OneKeyLoginService;
import permissions.dispatcher.GrantableRequest;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 登录页：手机号+验证码或密码登录，微信/QQ/微博登录；已登录时用于绑定(更换)手机号。
 * 运营商一键登录可用时优先使用。
 */
public class LoginActivity extends BaseActivity {

    /**
     * Values carried in EXTRA_MODE; MODE_BIND_PHONE routes submit to requestBindPhone instead of
     * requestLogin and hides the other login choices.
     */
    public static final int MODE_LOGIN = 0;
    public static final int MODE_BIND_PHONE = 1;

    private static final String EXTRA_MODE = "EXTRA_MODE";
    private static final String EXTRA_LOGIN_TYPE = "EXTRA_LOGIN_TYPE";

    /**
     * Seconds before another SMS code can be requested; the countdown message ticks once per
     * second starting from this value.
     */
    private static final int SMS_WAIT_SECONDS = 60;

    /**
     * what codes for handler messages; MSG_LOGIN_FAIL also reports a failed phone binding, and
     * MSG_COUNT_DOWN reposts itself each second.
     */
    private static final int MSG_COUNT_DOWN = 1;
    private static final int MSG_LOGIN_OK = 2;
    private static final int MSG_LOGIN_FAIL = 3;
    private static final int MSG_BIND_OK = 4;

    private final WeakHandler handler = new WeakHandler(this);

    private int mode = MODE_LOGIN;
    private boolean passwordMode;
    /**
     * True while a login or bind request is in flight; it is set before enqueue and cleared in
     * each callback, so extra taps are dropped.
     */
    private boolean requesting;
    /**
     * Seconds left before the code button is re-enabled; requestSmsCode refuses to run while this
     * is above zero.
     */
    private int countDown;

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView codeButton;
    private TextView loginButton;
    private TextView switchModeText;

    /**
     * 第三方登录或绑定服务端返回的票据；有票据时需在 BindInfoActivity 确认
     */
    public static class BindResult extends Account {
    }

    /**
     * onMessage sets RESULT_OK before finishing on a successful login or bind, which a caller that
     * starts this intent for a result can read.
     */
    public static Intent getLoginIntent(Context context) {
        return createModeIntent(context, MODE_LOGIN);
    }

    /**
     * 绑定(更换)手机号，未登录时为登录
     */
    public static Intent getBindPhoneIntent(Context context) {
        return createModeIntent(context, MODE_BIND_PHONE);
    }

    public static Intent createIntent(Context context) {
        return getLoginIntent(context);
    }

    /**
     * loginType 不为空时直接使用微信登录(微信重新登录)
     */
    public static Intent getLoginIntentWithType(Context context, String loginType) {
        // Any non-empty loginType makes onCreate start WeChat authorization straight away; the
        // value itself is not otherwise read.
        Intent intent = createModeIntent(context, MODE_LOGIN);
        intent.putExtra(EXTRA_LOGIN_TYPE, loginType);
        return intent;
    }

    public static void startLogin(Context context) {
        start(context);
    }

    public static void start(Context context) {
        startWithMode(context, MODE_LOGIN);
    }

    /**
     * sourceType 为调用页面的来源，登录页不区分来源
     */
    public static void start(Context context, int sourceType) {
        start(context);
    }

    public static void startBindPhone(Context context) {
        startWithMode(context, MODE_BIND_PHONE);
    }

    public static void startBindMode(Activity activity) {
        startWithMode(activity, MODE_BIND_PHONE);
    }

    /**
     * 未登录时打开登录，已登录(未绑定手机)时打开绑定手机
     */
    public static void prepareOneKeyLoginIfNeeded(Activity activity) {
        if (activity == null) {
            return;
        }
        // Only opens this page: login mode when no user id is stored, phone binding otherwise. The
        // one-key attempt itself happens later in beginLoginAfterPermission.
        startWithMode(activity, TextUtils.isEmpty(Account.getCurrentUserId()) ? MODE_LOGIN : MODE_BIND_PHONE);
    }

    /**
     * 清除第三方平台的授权，下次登录/绑定重新授权
     */
    public static void clearThirdPartyAuth(Activity activity) {
        if (activity == null) {
            return;
        }
        // Failures are only logged, and once one deletion throws the remaining platforms are
        // skipped.
        try {
            UMShareAPI api = UMShareAPI.get(activity);
            api.deleteOauth(activity, SHARE_MEDIA.WEIXIN, null);
            api.deleteOauth(activity, SHARE_MEDIA.QQ, null);
            api.deleteOauth(activity, SHARE_MEDIA.SINA, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 同步上传头像(须在后台线程调用)，成功返回新头像地址，否则返回null
     */
    public static String uploadAvatar(String userId, File avatarFile, String nonce) {
        // Returns null without any request when an input is missing, empty or the file does not
        // exist.
        if (TextUtils.isEmpty(userId) || null == avatarFile || !avatarFile.exists() || TextUtils.isEmpty(nonce)) {
            return null;
        }
        try {
            // The file's MD5 is sent as hash next to the nonce as random; an empty digest stops
            // the upload before anything is sent.
            String md5 = Md5Utils.fileMd5(avatarFile);
            if (TextUtils.isEmpty(md5)) {
                return null;
            }
            Map<String, RequestBody> params = DataHelper.buildRequestBodies(new RequestBase(userId));
            params.put("random", OkHttpUtil.createStringBody(nonce));
            params.put("hash", OkHttpUtil.createStringBody(md5));
            MultipartBody.Part part = OkHttpUtil.createFilePart("image", avatarFile);
            // execute() blocks the calling thread, hence the rule to call this off the main
            // thread. It uses getApiClient rather than the default client that the activity's own
            // calls use.
            Response<ResultData<ResUploadAvatar>> response = createApi(OkHttpUtil.getApiClient()).uploadUserFace(params, part).execute();
            ResultData<ResUploadAvatar> data = response.body();
            // Returns bigfacepic only when the body reports success and carries data; any
            // exception is logged and the method falls through to null.
            if (null != data && data.isSuccess() && null != data.data) {
                return data.data.bigfacepic;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Intent createModeIntent(Context context, int mode) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as an application or service context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void startWithMode(Context context, int mode) {
        if (context == null) {
            return;
        }
        context.startActivity(createModeIntent(context, mode));
    }

    /**
     * Builds a new Retrofit instance on every call; the client argument picks which OkHttpClient
     * sends the request.
     */
    private static AccountApi createApi(okhttp3.OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl("https://api.photo-app.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()
                .create(AccountApi.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_LOGIN);
        // 绑定手机需要已登录
        if (MODE_BIND_PHONE == mode && TextUtils.isEmpty(Account.getCurrentUserId())) {
            mode = MODE_LOGIN;
        }

        setContentView(R.layout.activity_login);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText(MODE_BIND_PHONE == mode ? "绑定手机" : "登录");
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> finish());
        phoneEdit = findViewById(R.id.edit_phone);
        codeEdit = findViewById(R.id.edit_code);
        codeButton = findViewById(R.id.btn_get_code);
        loginButton = findViewById(R.id.btn_login);
        switchModeText = findViewById(R.id.txt_switch_login_mode);
        codeButton.setOnClickListener(v -> requestSmsCode());
        loginButton.setOnClickListener(v -> submit());
        switchModeText.setOnClickListener(v -> setPasswordMode(!passwordMode));
        findViewById(R.id.btn_login_wechat).setOnClickListener(v -> authorize(SHARE_MEDIA.WEIXIN));
        findViewById(R.id.btn_login_qq).setOnClickListener(v -> authorize(SHARE_MEDIA.QQ));
        findViewById(R.id.btn_login_weibo).setOnClickListener(v -> authorize(SHARE_MEDIA.SINA));

        // Binding hides the password switch and the third-party buttons, and passwordMode stays
        // false, so only phone plus SMS code can be submitted.
        if (MODE_BIND_PHONE == mode) {
            loginButton.setText("绑定");
            switchModeText.setVisibility(View.GONE);
            findViewById(R.id.layout_third_party).setVisibility(View.GONE);
        }

        // A login-type extra skips the permission request and one-key login and goes straight to
        // WeChat authorization; every other start asks for the phone-state permission through
        // PhonePermission.
        if (MODE_LOGIN == mode && !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_LOGIN_TYPE))) {
            authorize(SHARE_MEDIA.WEIXIN);
        } else {
            PhonePermission.requestPhonePermission(this, mode);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued messages, including a pending countdown tick, before the page goes away.
        handler.removeCallbacksAndMessages(null);
        UMShareAPI.get(this).release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Third-party authorization returns through activity results, so they are forwarded to
        // UMShareAPI to complete the pending getPlatformInfo listener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PhonePermission can act on the phone-state request it started from
        // onCreate.
        PhonePermission.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * 有读取手机状态权限后尝试一键登录，不可用时使用页面上的手机号登录
     */
    void beginLoginAfterPermission(int mode) {
        // Only login mode tries one-key login, and only when OneKeyLoginService reports it
        // available; otherwise nothing happens and the page waits for manual input.
        if (MODE_LOGIN != mode || !OneKeyLoginService.isAvailable(this)) {
            return;
        }
        OneKeyLoginService.requestToken(this, new OneKeyLoginService.TokenListener() {
            @Override
            public void onToken(String token) {
                // The request carries only logintype onekey and the token; requestLogin gets no
                // password, no platform type and no avatar url.
                Map<String, Object> params = DataHelper.createParams(null);
                params.put("logintype", "onekey");
                params.put("token", token);
                requestLogin(params, null, AccountActivity.BIND_TYPE_NONE, null);
            }

            @Override
            public void onFailed(String reason) {
                showShortToast("请使用手机号登录");
            }
        });
    }

    void showPhoneStateRationale(final GrantableRequest request) {
        new ConfirmDialog(this, "一键登录需要读取手机状态", "取消", "允许", new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // proceed and cancel continue or end the pending permission request, so the system
                // dialog appears only after the user agrees here.
                request.proceed();
            }

            @Override
            public void onCancel() {
                request.cancel();
            }
        }).show();
    }

    void onPhoneStateNeverAsk() {
        showShortToast("未获得手机状态权限，请使用手机号登录");
    }

    void onPhoneStatePermissionDenied() {
        showShortToast("请使用手机号登录");
    }

    /**
     * Clears the shared field on every switch, so text typed as a code is never sent as a password
     * or the other way round.
     */
    private void setPasswordMode(boolean passwordMode) {
        this.passwordMode = passwordMode;
        codeEdit.setText("");
        if (passwordMode) {
            codeEdit.setHint("请输入密码");
            codeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            codeButton.setVisibility(View.GONE);
            switchModeText.setText("验证码登录");
        } else {
            codeEdit.setHint("请输入验证码");
            codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeButton.setVisibility(View.VISIBLE);
            switchModeText.setText("密码登录");
        }
    }

    private String readPhone() {
        String phone = phoneEdit.getText().toString().trim();
        // Accepts exactly 11 digits after trimming: "12345678901" passes, while "1234567890" (10
        // digits) or a number containing a dash shows a toast and returns null.
        if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
            showShortToast("请输入正确的手机号");
            return null;
        }
        return phone;
    }

    private void requestSmsCode() {
        // Ignores taps while the countdown runs, even though the button is also disabled during
        // that time.
        if (countDown > 0) {
            return;
        }
        String phone = readPhone();
        if (phone == null) {
            return;
        }
        // The button is disabled in onStart and re-enabled only on error or when the countdown
        // reaches zero.
        AccountManager.requestSmsCode(phone, new LoadCallback<AccountStatus>() {
            @Override
            public void onStart() {
                codeButton.setEnabled(false);
            }

            @Override
            public void onListSuccess(List<AccountStatus> result) {
            }

            @Override
            public void onSuccess(AccountStatus data) {
                // Shows the server's notice when there is one, then starts the 60-second countdown
                // by posting its first tick.
                showShortToast(data != null && !TextUtils.isEmpty(data.notice) ? data.notice : "验证码已发送");
                countDown = SMS_WAIT_SECONDS;
                handler.sendEmptyMessage(MSG_COUNT_DOWN);
            }

            @Override
            public void onError(int code, String err) {
                codeButton.setEnabled(true);
                showShortToast(TextUtils.isEmpty(err) ? "获取验证码失败" : err);
            }
        });
    }

    private void submit() {
        String phone = readPhone();
        if (phone == null) {
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showShortToast(passwordMode ? "请输入密码" : "请输入验证码");
            return;
        }
        // In bind mode the entry is always an SMS code. In login mode the same field is sent as
        // pwd or code, depending on passwordMode.
        if (MODE_BIND_PHONE == mode) {
            requestBindPhone(phone, code);
            return;
        }
        Map<String, Object> params = DataHelper.createParams(null);
        params.put("tel", phone);
        if (passwordMode) {
            params.put("logintype", "pwd");
            params.put("pwd", code);
            // Only password login passes the password on, so requestLogin saves it on the user
            // after success.
            requestLogin(params, code, AccountActivity.BIND_TYPE_NONE, null);
        } else {
            params.put("logintype", "sms");
            params.put("code", code);
            requestLogin(params, null, AccountActivity.BIND_TYPE_NONE, null);
        }
    }

    private void authorize(final SHARE_MEDIA media) {
        UMShareAPI api = UMShareAPI.get(this);
        // Weibo is allowed without its app installed, while WeChat and QQ need theirs; the toast
        // names QQ for any missing platform other than WeChat.
        if (SHARE_MEDIA.SINA != media && !api.isInstall(this, media)) {
            showShortToast(SHARE_MEDIA.WEIXIN == media ? "请先安装微信" : "请先安装QQ");
            return;
        }
        api.getPlatformInfo(this, media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // uid is the only required field; openid, name and iconurl may be null and are
                // passed on as they are.
                String uid = null == map ? null : map.get("uid");
                if (TextUtils.isEmpty(uid)) {
                    showShortToast("授权失败");
                    return;
                }
                Map<String, Object> params = DataHelper.createParams(null);
                int type;
                // For WeChat the uid is sent as the unionid with openid beside it, and QQ and
                // Weibo send just the uid. Any platform other than WeChat or QQ is treated as
                // Weibo.
                if (SHARE_MEDIA.WEIXIN == share_media) {
                    type = AccountActivity.BIND_TYPE_WECHAT;
                    params.put("wx_unionid", uid);
                    params.put("wx_openid", map.get("openid"));
                } else if (SHARE_MEDIA.QQ == share_media) {
                    type = AccountActivity.BIND_TYPE_QQ;
                    params.put("qq_id", uid);
                } else {
                    type = AccountActivity.BIND_TYPE_WEIBO;
                    params.put("weibo_id", uid);
                }
                // logintype comes from getBindTypeName for the chosen platform. niname carries the
                // platform nickname, and iconurl becomes the avatar to sync after login.
                params.put("logintype", AccountActivity.getBindTypeName(type));
                params.put("niname", map.get("name"));
                requestLogin(params, null, type, map.get("iconurl"));
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                showShortToast("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                showShortToast("授权取消");
            }
        });
    }

    /**
     * 登录成功后保存用户(密码登录时一并保存密码)。第三方登录的账号没有头像时，同步平台头像。
     */
    private void requestLogin(Map<String, Object> params, final String password, final int thirdPartyType, final String avatarUrl) {
        // Every login path comes through here. A second call while one is in flight is silently
        // dropped, and with no network only a toast is shown.
        if (requesting) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        requesting = true;
        showCover(true);
        // Uses the default client; Retrofit on Android delivers these callbacks on the main
        // thread, where the cover and the flag are reset.
        createApi(OkHttpUtil.getDefaultClient()).login(params).enqueue(new Callback<ResultData<User>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<User>> call, @NonNull Response<ResultData<User>> response) {
                requesting = false;
                removeCoverOnUi();
                ResultData<User> body = response.body();
                // Success needs a body flagged as success with a user that has a non-empty id;
                // anything else is reported with the server's resultdesc or the generic text.
                if (body != null && body.isSuccess() && body.data != null && !TextUtils.isEmpty(body.data.getId())) {
                    User user = body.data;
                    // Marks the user signed in and remembered before AccountManager saves it.
                    user.setLogin(true);
                    user.setRememberMe(true);
                    if (password != null) {
                        user.setPwd(password);
                    }
                    AccountManager.getInstance().updateUser(user);
                    // The platform avatar is uploaded only when the server's user has none. For
                    // example, a first Weibo login with an iconurl and an empty avatar triggers
                    // the sync; one-key and phone logins pass null and never do.
                    if (!TextUtils.isEmpty(avatarUrl) && TextUtils.isEmpty(user.getAvatarUrl())) {
                        AccountActivity.syncAvatarInBackground(getApplicationContext(), thirdPartyType, user.getId(), avatarUrl);
                    }
                    handler.sendEmptyMessage(MSG_LOGIN_OK);
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_LOGIN_FAIL, body == null ? null : body.getResultdesc()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<User>> call, @NonNull Throwable t) {
                t.printStackTrace();
                requesting = false;
                removeCoverOnUi();
                handler.sendEmptyMessage(MSG_LOGIN_FAIL);
            }
        });
    }

    private void requestBindPhone(final String phone, String code) {
        if (requesting) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        requesting = true;
        showCover(true);
        // Built from createAccountParams rather than the createParams(null) used for login, with
        // the new tel and the SMS code added.
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("tel", phone);
        params.put("code", code);
        createApi(OkHttpUtil.getDefaultClient()).modifyUserInfo(params).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                requesting = false;
                removeCoverOnUi();
                BaseResult body = response.body();
                if (body != null && body.isSuccess()) {
                    // The phone is saved locally only after the server reports success.
                    AccountManager.getInstance().setPhone(phone);
                    handler.sendEmptyMessage(MSG_BIND_OK);
                } else {
                    // Bind failures reuse MSG_LOGIN_FAIL, so they go through the same toast path
                    // as login errors.
                    handler.sendMessage(handler.obtainMessage(MSG_LOGIN_FAIL, body == null ? null : body.getResultdesc()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                t.printStackTrace();
                requesting = false;
                removeCoverOnUi();
                handler.sendEmptyMessage(MSG_LOGIN_FAIL);
            }
        });
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_COUNT_DOWN: {
                // Each tick shows the remaining seconds, decrements, and reposts itself after 1000
                // ms. Starting from 60, the button reads 60s down to 1s, and the 61st tick
                // re-enables it with its label restored.
                if (countDown > 0) {
                    codeButton.setEnabled(false);
                    codeButton.setText(countDown + "s");
                    countDown--;
                    handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                } else {
                    codeButton.setEnabled(true);
                    codeButton.setText("获取验证码");
                }
            }
            break;
            case MSG_LOGIN_OK: {
                showShortToast("登录成功");
                // RESULT_OK tells a caller that started this page for a result that the user is
                // now signed in.
                setResult(RESULT_OK);
                finish();
            }
            break;
            case MSG_BIND_OK: {
                showShortToast("绑定成功");
                // Posts the stored user and the UserInfoChanged action, then broadcasts
                // ACTION_BIND_TEL_SUCCESS, after requestBindPhone has saved the new phone.
                User user = AccountManager.getInstance().getUser();
                if (user != null) {
                    EventBus.getDefault().post(user);
                }
                MessageEvent.postAction("UserInfoChanged");
                BroadcastHelper.sendAction(this, BroadcastHelper.ACTION_BIND_TEL_SUCCESS);
                setResult(RESULT_OK);
                finish();
            }
            break;
            case MSG_LOGIN_FAIL: {
                // obj holds the server's resultdesc when a body arrived; network failures and
                // empty bodies fall back to the generic text.
                showShortToast(msg.obj == null ? "出错了!" : (String) msg.obj);
            }
            break;
        }
    }
}
