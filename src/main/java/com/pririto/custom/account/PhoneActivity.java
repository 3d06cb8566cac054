/*
 * Lets a signed-in user with a bound phone set or change the login password with an SMS code.
 * launch passes the mode, and onCreate checks the account and wires the views. requestSmsCode asks
 * for a code and starts a 60-second countdown, and submit validates the form and sends the phone,
 * code and password in one request. Network results become handler messages (countdown tick, save
 * done, save failed) that onMessage handles, and onDestroy drops any still pending. countDown and
 * requesting are the shared state that block a second code request or a second save while one is
 * running.
 */
package com.pririto.custom.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.server.AccountApi;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.FormatUtils;
import com.pririto.liuying.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 通过已绑定手机的验证码设置或修改登录密码
 */
public class PhoneActivity extends BaseActivity {

    /**
     * Mode values read by onCreate. A missing extra or any other value counts as setting, because
     * only MODE_MODIFY_PASSWORD changes the title.
     */
    public static final int MODE_SET_PASSWORD = 4;
    public static final int MODE_MODIFY_PASSWORD = 5;

    private static final String EXTRA_MODE = "EXTRA_MODE";

    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int SMS_WAIT_SECONDS = 60;

    /**
     * The what codes that onMessage handles; MSG_SAVE_FAIL may carry the server's message as obj.
     */
    private static final int MSG_COUNT_DOWN = 1;
    private static final int MSG_SAVE_OK = 2;
    private static final int MSG_SAVE_FAIL = 3;

    private final WeakHandler handler = new WeakHandler(this);

    /**
     * Bound number taken from the user in onCreate; it is shown masked and sent with both the code
     * request and the save.
     */
    private String phone;
    /**
     * Seconds left before another code may be requested; 0 means a new request is allowed.
     */
    private int countDown;
    /**
     * True from the start of a save call until its reply or failure, so repeated taps on submit
     * send only one request.
     */
    private boolean requesting;

    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private TextView codeButton;

    /**
     * A null context is ignored rather than crashing.
     */
    public static void launch(Context context, int mode) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PhoneActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a signed-in user that has an id there is no account to change, so the screen
        // closes before any layout is set.
        User user = AccountManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getId())) {
            finish();
            return;
        }
        phone = user.getTel();
        // 密码通过手机验证码设置，没有绑定手机时先去绑定
        if (TextUtils.isEmpty(phone)) {
            showShortToast("请先绑定手机");
            LoginActivity.startBindPhone(this);
            finish();
            return;
        }

        setContentView(R.layout.activity_phone);
        // Only the title depends on the mode; the request sent by submit is the same in both
        // modes.
        int mode = getIntent().getIntExtra(EXTRA_MODE, MODE_SET_PASSWORD);
        ((TextView) findViewById(R.id.tv_titlebar_title)).setText(MODE_MODIFY_PASSWORD == mode ? "修改密码" : "设置密码");
        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.txt_phone)).setText(FormatUtils.maskPhoneNumber(phone));
        codeEdit = findViewById(R.id.edit_code);
        passwordEdit = findViewById(R.id.edit_password);
        confirmEdit = findViewById(R.id.edit_password_confirm);
        codeButton = findViewById(R.id.btn_get_code);
        codeButton.setOnClickListener(v -> requestSmsCode());
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    @Override
    protected void onDestroy() {
        // Removing every pending message stops the countdown, which otherwise reposts itself each
        // second. It also keeps a late save result from showing a toast or calling finish on a
        // destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void requestSmsCode() {
        // Blocks a second request while the countdown is still running.
        if (countDown > 0) {
            return;
        }
        AccountManager.requestSmsCode(phone, new LoadCallback<AccountStatus>() {
            @Override
            public void onStart() {
                // Disabled as soon as the request starts, so the code cannot be requested twice
                // while waiting. Only an error re-enables it here; on success the countdown
                // re-enables it.
                codeButton.setEnabled(false);
            }

            @Override
            public void onListSuccess(List<AccountStatus> result) {
            }

            @Override
            public void onSuccess(AccountStatus data) {
                showShortToast("验证码已发送");
                // Trace: 60 makes the first tick show "60s" and drop to 59, and each tick repeats
                // one second later. The tick after "1s" finds 0 and restores the button, about 60
                // seconds in all.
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
        // Only the code is trimmed; the password is taken exactly as typed, spaces included, and
        // compared with the confirmation the same way.
        String code = codeEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showShortToast("请输入验证码");
            return;
        }
        // Example: "12345" has 5 characters and is refused; "123456" passes.
        if (password.length() < MIN_PASSWORD_LENGTH) {
            showShortToast("密码至少" + MIN_PASSWORD_LENGTH + "位");
            return;
        }
        if (!password.equals(confirmEdit.getText().toString())) {
            showShortToast("两次输入的密码不一致");
            return;
        }
        // Checked after validation, so input errors are still reported while a save is running.
        if (requesting) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        requesting = true;
        showCover(true);
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("tel", phone);
        params.put("code", code);
        params.put("pwd", password);
        AccountApi api = new Retrofit.Builder()
                .baseUrl("https://api.photo-app.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build()
                .create(AccountApi.class);
        api.modifyUserInfo(params).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                // The flag and the cover are cleared before the body is inspected, so after either
                // outcome the user can try again.
                requesting = false;
                removeCoverOnUi();
                BaseResult body = response.body();
                // A missing body and a body without success both count as failure; when there is a
                // body, its resultdesc goes along as the message.
                if (body != null && body.isSuccess()) {
                    User user = AccountManager.getInstance().getUser();
                    if (user != null) {
                        // The local user is marked as having a password and AccountManager gets
                        // the new password, so the rest of the app sees the change without
                        // reloading the user.
                        user.setPwdSet(1);
                    }
                    AccountManager.getInstance().setPassword(password);
                    handler.sendEmptyMessage(MSG_SAVE_OK);
                } else {
                    handler.sendMessage(handler.obtainMessage(MSG_SAVE_FAIL, body == null ? null : body.getResultdesc()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                // No message object is attached here, so onMessage shows its generic error text.
                t.printStackTrace();
                requesting = false;
                removeCoverOnUi();
                handler.sendEmptyMessage(MSG_SAVE_FAIL);
            }
        });
    }

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_COUNT_DOWN: {
                // Each tick shows the remaining seconds and schedules the next one; the value 0
                // ends the loop.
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
            case MSG_SAVE_OK: {
                showShortToast("密码设置成功");
                User user = AccountManager.getInstance().getUser();
                if (user != null) {
                    // Posting the user and the "UserInfoChanged" action lets other screens refresh
                    // before this one closes.
                    EventBus.getDefault().post(user);
                }
                MessageEvent.postAction("UserInfoChanged");
                finish();
            }
            break;
            case MSG_SAVE_FAIL: {
                showShortToast(msg.obj == null ? "出错了!" : (String) msg.obj);
            }
            break;
        }
    }
}
