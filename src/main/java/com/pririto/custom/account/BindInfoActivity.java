/*
 * Shows which existing account a third-party login is already tied to and, on confirmation, asks
 * the server to move that binding to the signed-in user. start serializes the BindResult to JSON
 * and passes it in the Intent together with the platform type, ids and avatar url. onCreate reads
 * these back and closes at once when the ticket or current user is missing. confirmBind posts the
 * ids and ticket, and the Retrofit callback turns the outcome into a handler message. onMessage
 * then updates the local user through applyBind before closing, and the requesting flag stops a
 * second tap from sending a second request.
 */
package com.pririto.custom.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.server.AccountApi;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.ImageLoader;
import com.pririto.liuying.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 第三方账号已绑定其他账号时，显示原账号信息，确认后凭票据改绑到当前账号
 */
public class BindInfoActivity extends BaseActivity {

    private static final String EXTRA_BIND_RESULT = "EXTRA_BIND_RESULT";
    private static final String EXTRA_BIND_TYPE = "EXTRA_BIND_TYPE";
    private static final String EXTRA_BIND_ID = "EXTRA_BIND_ID";
    private static final String EXTRA_BIND_OPEN_ID = "EXTRA_BIND_OPEN_ID";
    private static final String EXTRA_AVATAR_URL = "EXTRA_AVATAR_URL";

    private static final int MSG_BIND_OK = 1;
    private static final int MSG_BIND_FAIL = 2;

    /**
     * The network callbacks post MSG_BIND_OK or MSG_BIND_FAIL here, and onMessage handles them.
     */
    private final WeakHandler handler = new WeakHandler(this);

    private LoginActivity.BindResult bindResult;
    private int bindType;
    private String bindId;
    private String bindOpenId;
    private String avatarUrl;
    private boolean requesting;

    /**
     * Does nothing when the activity or result is null. The result goes in as a Gson JSON string
     * so onCreate can rebuild it with fromJson; bindId and bindOpenId may be null, and bindOpenId
     * is only sent for WeChat.
     */
    public static void start(Activity activity, LoginActivity.BindResult result, int bindType, String bindId, String bindOpenId, String avatarUrl) {
        if (activity == null || result == null) {
            return;
        }
        Intent intent = new Intent(activity, BindInfoActivity.class);
        intent.putExtra(EXTRA_BIND_RESULT, new Gson().toJson(result));
        intent.putExtra(EXTRA_BIND_TYPE, bindType);
        intent.putExtra(EXTRA_BIND_ID, bindId);
        intent.putExtra(EXTRA_BIND_OPEN_ID, bindOpenId);
        intent.putExtra(EXTRA_AVATAR_URL, avatarUrl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        bindResult = new Gson().fromJson(intent.getStringExtra(EXTRA_BIND_RESULT), LoginActivity.BindResult.class);
        bindType = intent.getIntExtra(EXTRA_BIND_TYPE, AccountActivity.BIND_TYPE_NONE);
        bindId = intent.getStringExtra(EXTRA_BIND_ID);
        bindOpenId = intent.getStringExtra(EXTRA_BIND_OPEN_ID);
        avatarUrl = intent.getStringExtra(EXTRA_AVATAR_URL);
        // confirmBind needs both the ticket and the current user id, so the page closes before
        // inflating its layout when either is empty. A missing extra makes fromJson return null,
        // which closes the page too.
        if (bindResult == null || TextUtils.isEmpty(bindResult.ticket) || TextUtils.isEmpty(Account.getCurrentUserId())) {
            finish();
            return;
        }

        setContentView(R.layout.activity_bind_info);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText("绑定账号");
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_bind_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_bind_confirm).setOnClickListener(v -> confirmBind());

        // Any bind type other than QQ or Weibo, including the BIND_TYPE_NONE default from a
        // missing extra, is labelled WeChat in the tip.
        String platform = bindType == AccountActivity.BIND_TYPE_QQ ? "QQ" : bindType == AccountActivity.BIND_TYPE_WEIBO ? "微博" : "微信";
        ((TextView) findViewById(R.id.txt_bind_tip)).setText("该" + platform + "已绑定以下账号，继续绑定将解除与原账号的绑定");
        setTextOrEmpty(findViewById(R.id.txt_bind_nickname), bindResult.getNiname());
        ImageView avatarView = findViewById(R.id.img_bind_avatar);
        // Falls back to the bundled default picture when the bound account has no avatar url;
        // otherwise ImageLoader loads the url into the view.
        if (TextUtils.isEmpty(bindResult.getAvatarUrl())) {
            avatarView.setImageResource(R.drawable.default_avator_login);
        } else {
            ImageLoader.getInstance().display(bindResult.getAvatarUrl(), avatarView);
        }
    }

    private void confirmBind() {
        // Drops taps while a request is in flight; both Retrofit callbacks clear the flag, so a
        // failed attempt can be retried.
        if (requesting) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        requesting = true;
        showCover(true);
        // Captured now so the response can be checked against whoever is signed in when it
        // arrives.
        final String userId = Account.getCurrentUserId();
        Map<String, Object> params = DataHelper.createParams(userId);
        // Only one platform's id fields are added; with BIND_TYPE_NONE no id is sent at all, only
        // bindtype and ticket.
        if (AccountActivity.BIND_TYPE_WECHAT == bindType) {
            params.put("wx_unionid", bindId);
            params.put("wx_openid", bindOpenId);
        } else if (AccountActivity.BIND_TYPE_QQ == bindType) {
            params.put("qq_id", bindId);
        } else if (AccountActivity.BIND_TYPE_WEIBO == bindType) {
            params.put("weibo_id", bindId);
        }
        params.put("bindtype", AccountActivity.getBindTypeName(bindType));
        // The ticket comes from the BindResult handed over by start and was already checked as
        // non-empty in onCreate.
        params.put("ticket", bindResult.ticket);

        AccountApi api = new Retrofit.Builder()
                .baseUrl("https://api.photo-app.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build()
                .create(AccountApi.class);
        api.bindAccount(params).enqueue(new Callback<ResultData<LoginActivity.BindResult>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<LoginActivity.BindResult>> call, @NonNull Response<ResultData<LoginActivity.BindResult>> response) {
                requesting = false;
                removeCoverOnUi();
                ResultData<LoginActivity.BindResult> data = response.body();
                // Success also needs the same user still signed in. If the account changed while
                // the request ran, the outcome is treated as a failure and the local user is left
                // unchanged.
                if (data != null && data.isSuccess() && userId.equals(Account.getCurrentUserId())) {
                    handler.sendEmptyMessage(MSG_BIND_OK);
                } else {
                    // The server's resultdesc becomes the toast text; a null body leaves obj null,
                    // and onMessage then shows the generic message.
                    handler.sendMessage(handler.obtainMessage(MSG_BIND_FAIL, data == null ? null : data.getResultdesc()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<LoginActivity.BindResult>> call, @NonNull Throwable t) {
                t.printStackTrace();
                requesting = false;
                removeCoverOnUi();
                handler.sendEmptyMessage(MSG_BIND_FAIL);
            }
        });
    }

    /**
     * 改绑成功：更新本地用户的绑定状态，没有头像时同步平台头像
     */
    private void applyBind() {
        // Runs only after a confirmed success, and changes nothing when there is no local user.
        // For WeChat the unionid is stored both on the user and in AccountManager; QQ and Weibo
        // only get their bound flag set to 1.
        User user = AccountManager.getInstance().getUser();
        if (user != null) {
            if (AccountActivity.BIND_TYPE_WECHAT == bindType) {
                user.setUnionid(bindId);
                user.setWechatBound(true);
                AccountManager.getInstance().setPartnerUnionId(bindId);
            } else if (AccountActivity.BIND_TYPE_QQ == bindType) {
                user.setQQbind(1);
            } else if (AccountActivity.BIND_TYPE_WEIBO == bindType) {
                user.setWeiboBind(1);
            }
            // Posts the updated user object and the UserInfoChanged action for any listeners
            // holding account state.
            EventBus.getDefault().post(user);
            MessageEvent.postAction("UserInfoChanged");
            // The platform avatar is synced whenever an avatar url was passed to start, using the
            // bind type and the local user's id.
            if (!TextUtils.isEmpty(avatarUrl)) {
                AccountActivity.syncAvatarInBackground(getApplicationContext(), bindType, user.getId(), avatarUrl);
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (MSG_BIND_OK == msg.what) {
            applyBind();
            showLongToast("绑定成功!");
            finish();
        } else if (MSG_BIND_FAIL == msg.what) {
            // A failure keeps the page open so the user can retry or cancel.
            showLongToast(msg.obj == null ? "绑定失败!" : (String) msg.obj);
        }
    }
}
