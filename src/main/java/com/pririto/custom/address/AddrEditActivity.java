/*
 * Lets a logged-in user add a new delivery address or edit an existing one, with the existing
 * values arriving as intent extras built by newIntent. onCreate reads those extras, keeps them as
 * the original values and fills the form; the area is picked on a separate screen whose result
 * supplies the area text and the province, city and town codes. Saving reads the fields and
 * validates them, then posts an add request when the address id is zero or less and an update
 * request otherwise, both through a lazily built Retrofit service. Request outcomes and validation
 * errors travel as message codes posted to presenter handlers, and onMessage acts on them: it
 * clears the submitting flag, dismisses the loading dialog and, on success, returns the address id
 * to the caller. Back compares the form against the original values and asks whether to save only
 * when something changed.
 */
package com.pririto.custom.address;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.define.Addr;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.server.AddressApi;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 地址修改/添加
 *
 */
public class AddrEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AddrEditActivity";
    private View locationArea;
    private TextView backButton;
    private TextView titleText;
    private TextView nextButton;
    private TextView locationAreaText;

    private EditText addrEdit;
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText postcodeEdit;

    private SharedPreferences preferences;

    /**
     * Request code for the area picker; onActivityResult reads only results that carry this code.
     */
    public static final int REQUEST_PICK_AREA = 1;
    // 省级代码
    private int provinceCode;
    // 市级代码
    private int cityCode;
    // 乡镇/街道
    private int townCode;

    // 操作是否进行中
    private boolean submitting;

    /**
     * Message codes posted to the handler; each case in onMessage keys on one of them.
     */
    private static final int MSG_SUBMITTING = 0x1;
    private static final int MSG_ADD_SUCCESS = 0x2;
    private static final int MSG_ADD_FAILED = 0x3;
    private static final int MSG_PARAM_ERROR = 0x4;

    private static final int MSG_EDIT_PENDING = 0xB;
    private static final int MSG_EDIT_SUCCESS = 0xC;
    private static final int MSG_EDIT_FAILED = 0xD;

    private static final int MSG_LOADING = 0x1;

    public static final int RESULT_ADD_SUCCESS = 0x2;

    /**
     * Bundle keys shared by newIntent, which writes them, and readIntentExtras, which reads them
     * back.
     */
    private static final String ID_EXTRA_KEY = "KEY_ID_KEY";
    private static final String AREA_EXTRA_KEY = "KEY_AREA_KEY";
    private static final String NAME_EXTRA_KEY = "KEY_NAME_KEY";
    private static final String ADDR_EXTRA_KEY = "KEY_ADDR_KEY";
    private static final String PHONE_EXTRA_KEY = "KEY_PHONE_KEY";
    private static final String POSTCODE_EXTRA_KEY = "KEY_POSTCODE_KEY";

    /**
     * Receives the validation-error codes that onMessage turns into toasts, as well as the initial
     * submitting code.
     */
    private final Handler messageHandler = new ActivityPresenter(this);

    // 当前登录用户账号key
    private String accountKey = "";

    // 收件人姓名
    private String name = "";
    // 详细地址
    private String addr = "";
    // 所在地区信息
    private String area = "";

    // 收件人手机号
    private String phone = "";
    // 邮政编码
    private String postcode = "";

    // 地址ID
    private int addrId;

    private Dialog loadingDialog = null;

    /**
     * Values as received from the intent, kept so handleBack can tell whether the form was
     * changed.
     */
    private String originalName = "";

    private String originalAddr = "";

    private String originalArea = "";

    private String originalPhone = "";

    private String originalPostcode = "";

    private boolean isDirty;

    /**
     * Clearing the field after dismissing makes a second call a no-op, as when a failure message
     * is followed later by onDestroy.
     */
    private void dismissLoading() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // Clicks that isRapidRepeat reports as repeats are dropped before any action runs.
        if (isRapidRepeat()) {
            return;
        }

        int vid = v.getId();
        if (vid == R.id.locationarea) {
            // The picked area comes back in onActivityResult under REQUEST_PICK_AREA.
            startActivityForResult(new Intent(this, CitiesActivity.class),
                    REQUEST_PICK_AREA);
            // 上下方向的切换动画
            overridePendingTransition(R.anim.push_bottom_in,
                    R.anim.push_bottom_out);
        } else if (vid == R.id.btn_titlebar_next) { // 数据提交等事项
            submitAddress();
        } else if (vid == R.id.btn_titlebar_back) { // 直接返回
            finish();
        }
    }

    /**
     * Without extras, or when the address id was not put in the bundle, addrId stays 0, and
     * submitAddress treats that as adding a new address. The original values are normalised from
     * null to empty so that handleBack can compare them with equals. The original postcode is
     * copied as read, and handleBack's postcode check treats null and empty alike.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            addrId = bundle.getInt(ID_EXTRA_KEY);
            area = bundle.getString(AREA_EXTRA_KEY);
            name = bundle.getString(NAME_EXTRA_KEY);
            addr = bundle
                    .getString(ADDR_EXTRA_KEY);
            phone = bundle
                    .getString(PHONE_EXTRA_KEY);
            postcode = bundle
                    .getString(POSTCODE_EXTRA_KEY);
        }
        originalName = orEmpty(name);
        originalAddr = orEmpty(addr);
        originalArea = orEmpty(area);
        originalPhone = orEmpty(phone);
        originalPostcode = postcode;
    }

    /**
     * orEmpty keeps null extras from being passed to the views as text.
     */
    private void fillFields() {
        locationAreaText.setText(orEmpty(area));
        addrEdit.setText(orEmpty(addr));
        nameEdit.setText(orEmpty(name));
        phoneEdit.setText(orEmpty(phone));
        postcodeEdit.setText(orEmpty(postcode));
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, posting one
     * MSG_PARAM_ERROR with the matching prompt, so each attempt shows at most one error toast. For
     * example, the phone 13800138000 passes (11 digits, starting with 1), while 2380013800 fails
     * on length. An empty postcode is accepted, but a non-empty one must be exactly six digits, so
     * 10008 is rejected.
     */
    private boolean validateInput(String area, String addr,
            String name, String phone, String postcode) {
        if (TextUtils.isEmpty(area)) {
            messageHandler.sendMessage(messageHandler.obtainMessage(
                    MSG_PARAM_ERROR, "请选择所在地区"));
            return false;
        }
        if (TextUtils.isEmpty(addr)) {
            messageHandler.sendMessage(messageHandler.obtainMessage(
                    MSG_PARAM_ERROR, "请填写详细地址"));
            return false;
        }
        if (TextUtils.isEmpty(name)) {
            messageHandler.sendMessage(messageHandler.obtainMessage(
                    MSG_PARAM_ERROR, "请填写收件人姓名"));
            return false;
        }
        // 收件人手机号必须11位,纯数字,以1开头
        if (TextUtils.isEmpty(phone) || phone.length() != 11
                || !TextUtils.isDigitsOnly(phone) || !phone.startsWith("1")) {
            messageHandler.sendMessage(messageHandler.obtainMessage(
                    MSG_PARAM_ERROR, "手机号码不正确"));
            return false;
        }
        // 邮政编码必须6位,纯数字
        if (!TextUtils.isEmpty(postcode)
                && (postcode.length() != 6 || !TextUtils
                        .isDigitsOnly(postcode))) {
            messageHandler.sendMessage(messageHandler.obtainMessage(
                    MSG_PARAM_ERROR, "请填写正确的6位邮编"));
            return false;
        }
        return true;
    }

    private String orEmpty(String val) {
        return val == null ? "" : val;
    }

    /**
     * readInputs overwrites the area, addr, name, phone and postcode fields with the form contents
     * before they are compared.
     */
    private void handleBack() {
        // 对比所有字段，看是否有修改
        // 地址字段允许不写邮编
        readInputs();
        // Since && binds tighter than ||, the postcode counts as unchanged when both sides are
        // empty or null, or when they are equal. For example, an original null postcode and an
        // empty box is not a change.
        boolean modified = !area.equals(originalArea)
                || !addr.equals(originalAddr)
                || !name.equals(originalName)
                || !phone.equals(originalPhone)
                || !(TextUtils.isEmpty(postcode)
                        && TextUtils.isEmpty(originalPostcode) || postcode
                        .equals(originalPostcode));

        if (modified) {
            // Unsaved changes lead to a save-or-discard prompt instead of closing the screen.
            showUnsavedDialog();
        } else {
            finish();
        }
    }

    /**
     * An addrId of 0 or less means the screen was opened without an existing address, so the
     * record is added; a positive id updates it instead. The area codes are whatever the last pick
     * in onActivityResult set, and they stay 0 if no pick happened on this screen instance.
     */
    private void submitAddress() {
        readInputs();
        boolean valid = validateInput(area, addr, name,
                phone, postcode);
        if (valid) {
            if (addrId <= 0) {
                addAddress(accountKey, area, addr, name,
                        phone, postcode, provinceCode, cityCode, townCode);
            } else {
                updateAddress(accountKey, addrId, area, addr, name,
                        phone, postcode, provinceCode, cityCode, townCode);
            }
        }
        // The keyboard is hidden whether or not validation passed.
        hideFocusedKeyboard();
    }

    /**
     * Any dialog already open is dismissed first, so only one loading dialog is tracked at a time.
     * If createLoadingDialog returns null, nothing is shown.
     */
    private void showLoading(String text) {
        dismissLoading();
        loadingDialog = BApp.createLoadingDialog(AddrEditActivity.this, text);
        if (null != loadingDialog) {
            loadingDialog.show();
        }
    }

    /**
     * Confirming saves through the normal submit path, so validation still applies and the screen
     * stays open if it fails. Cancelling discards the edits and closes the screen.
     */
    private void showUnsavedDialog() {
        ConfirmDialog.ConfirmDialogListener confirmListener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                submitFromDialog(AddrEditActivity.this);
            }

            @Override
            public void onCancel() {
                finish();
            }
        };
        ConfirmDialog dialog = new ConfirmDialog(this, "数据尚未保存,是否保存?", "取消",
                "保存", confirmListener);
        dialog.show();
    }

    /**
     * Returns null for a null context. A null address yields an intent with an empty bundle, which
     * opens the screen in add mode because addrId then reads as 0.
     */
    public static Intent newIntent(Context context, Addr address) {
        if (null == context) {
            return null;
        }
        Intent intent = new Intent(context, AddrEditActivity.class);

        Bundle bundle = new Bundle(8);
        if (null != address) {
            bundle.putInt(ID_EXTRA_KEY, address.getAddrId());
            bundle.putString(AREA_EXTRA_KEY, address.getArea());
            bundle.putString(NAME_EXTRA_KEY, address.getName());
            bundle.putString(ADDR_EXTRA_KEY, address.getAddr());
            bundle.putString(PHONE_EXTRA_KEY, address.getPhone());
            bundle.putString(POSTCODE_EXTRA_KEY, address.getPostCode());
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Copies the displayed form values into the fields that validation, comparison and the
     * requests read; the area is taken from the text view that the picker result sets.
     */
    private void readInputs() {
        area = locationAreaText.getText().toString();

        addr = addrEdit.getText().toString();

        name = nameEdit.getText().toString();

        phone = phoneEdit.getText().toString();

        postcode = postcodeEdit.getText().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick is handled, so a cancelled picker leaves the previous area and
        // codes untouched.
        if (requestCode == REQUEST_PICK_AREA && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (null == bundle) {
                return;
            }
            String location = bundle.getString("location");
            // The codes are updated only together with a non-null location, which keeps the area
            // text and its codes from the same pick.
            if (null != location) {
                locationAreaText.setText(orEmpty(location));
                provinceCode = bundle.getInt("EXTRA_PROVINCE_CODE");
                cityCode = bundle.getInt("EXTRA_CITY_CODE");
                townCode = bundle.getInt("EXTRA_TOWN_CODE");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static entry point used by the unsaved-changes dialog to run the same submit path as the
     * save button.
     */
    static void submitFromDialog(
            AddrEditActivity addrEditActivity) {
        addrEditActivity.submitAddress();
    }

    /**
     * The submitting flag blocks a second request while one is in flight. It is set just before
     * the request and cleared in onMessage on success or failure. With no network, a toast is
     * shown and the flag stays clear, so the user can try again.
     */
    private void addAddress(
            String accountKey,
            String area,
            String addr,
            String name, String phone,
            String postCode,
            int provinceCode,
            int cityCode, int townCode) {

        // 已经在添加中
        if (submitting) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        submitting = true;
        messageHandler.sendEmptyMessage(MSG_SUBMITTING);

        AddressApi apiService = getApiService();

        // Starts from the shared account parameters and adds the address fields. A null postcode
        // is sent as an empty string, and the town code is sent under both towncode and regionid.
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("address", addr);
        params.put("tel", phone);
        params.put("username", name);
        // 地区
        params.put("area", area);
        // 邮编
        params.put("code", postCode == null ? "" : postCode);
        params.put("provincecode", provinceCode);
        params.put("citycode", cityCode);
        params.put("towncode", townCode);
        // 区/乡镇/街道
        params.put("regionid",
                townCode);

        // The callbacks post their outcome through this separate presenter instance, built on the
        // same activity.
        final ActivityPresenter presenter = new ActivityPresenter(
                this);
        Call<ResultData<Addr>> call = apiService
                .addAddress(params);
        call.enqueue(new Callback<ResultData<Addr>>() {
            @Override
            public void onFailure(@NonNull Call<ResultData<Addr>> call,
                    @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_ADD_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<ResultData<Addr>> call,
                    @NonNull Response<ResultData<Addr>> response) {
                try {
                    ResultData<Addr> result = response.body();
                    // A missing body, or a result not marked successful, counts as a failure; the
                    // server's description, when present, is appended to the failure toast.
                    if (result == null || !result.isSuccess()) {
                        String msg = result == null ? null : result.getResultdesc();
                        presenter.sendMessage(presenter.obtainMessage(MSG_ADD_FAILED, msg));
                        return;
                    }
                    try {
                        // arg1 carries the new address id from the response so that onMessage can
                        // return it. A failure while building this message, such as missing data,
                        // lands in the inner catch and is reported as a plain failure.
                        presenter.sendMessage(presenter.obtainMessage(
                                MSG_ADD_SUCCESS, result.data.getAddrId(), 0));
                    } catch (Exception e) {
                        presenter.sendEmptyMessage(MSG_ADD_FAILED);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_ADD_FAILED);
                }
            }
        });
    }

    /**
     * Mirrors addAddress but also sends addressid, and it expects a plain result with no data, so
     * the success message reuses the id the method was called with.
     */
    private void updateAddress(
            String accountKey,
            final int addrid,
            String area,
            String addr,
            String name, String phone, String postCode,
            int provinceCode,
            int cityCode, int townCode) {
        // 已经在添加中
        if (submitting) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        submitting = true;
        messageHandler.sendEmptyMessage(MSG_SUBMITTING);

        AddressApi apiService = getApiService();

        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("addressid", addrid);
        params.put("address", addr);
        params.put("tel", phone);
        params.put("username", name);
        // 地区
        params.put("area", area);
        // 邮编
        params.put("code", postCode == null ? "" : postCode);
        params.put("provincecode", provinceCode);
        params.put("citycode", cityCode);
        params.put("towncode", townCode);
        // 区/乡镇/街道
        params.put("regionid",
                townCode);

        final ActivityPresenter presenter = new ActivityPresenter(
                this);

        Call<BaseResult> call = apiService
                .updateAddress(params);
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onFailure(@NonNull Call<BaseResult> call,
                                  @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_EDIT_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<BaseResult> call,
                                   @NonNull Response<BaseResult> response) {
                try {
                    BaseResult result = response.body();
                    if (result == null || !result.isSuccess()) {
                        String msg = result == null ? null : result.getResultdesc();
                        presenter.sendMessage(presenter.obtainMessage(MSG_EDIT_FAILED, msg));
                        return;
                    }

                    // arg1 is the existing id, so the caller gets back the same id it passed in.
                    presenter.sendMessage(presenter.obtainMessage(
                            MSG_EDIT_SUCCESS, addrid, 0));
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_EDIT_FAILED);
                }
            }
        });
    }

    private AddressApi addressService;

    /**
     * Builds the Retrofit service on first use and reuses it for later requests from this
     * activity; bodies are converted with Gson, over the client from OkHttpUtil.
     */
    private AddressApi getApiService() {
        if (addressService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient()).build();

            addressService = retrofit.create(AddressApi.class);
        }
        return addressService;
    }

    /**
     * Must run after setContentView. readIntentExtras, fillFields and readInputs all depend on
     * these views being found.
     */
    public void initViews() {
        locationArea = findViewById(R.id.locationarea);
        addrEdit = (EditText) findViewById(R.id.addredit);
        nameEdit = (EditText) findViewById(R.id.nameedit);
        phoneEdit = (EditText) findViewById(R.id.phoneedit);
        postcodeEdit = (EditText) findViewById(R.id.postcodeedit);
        locationAreaText = (TextView) findViewById(R.id.locationareatext);

        MoneyFormatter.configureEditText(phoneEdit);
    }


    /**
     * MSG_SUBMITTING only shows the dialog and leaves the submitting flag set. The failure and
     * parameter-error codes clear the flag, dismiss the dialog and show a toast while keeping the
     * screen open. MSG_EDIT_PENDING and unknown codes are ignored. Both success codes break out of
     * the switch into the shared finishing steps below it.
     */
    @Override
    public void onMessage(Message msg) {
        if (null == msg) {
            return;
        }

        switch (msg.what) {
        case MSG_SUBMITTING:
            showLoading("正在提交");
            return;
        case MSG_ADD_SUCCESS:
            break;
        case MSG_ADD_FAILED:
            submitting = false;
            dismissLoading();
            if (null == msg.obj) {
                showShortToast("添加失败!");
            } else {
                showShortToast("添加失败!" + msg.obj);
            }
            return;
        case MSG_PARAM_ERROR:
            submitting = false;
            dismissLoading();
            if (null == msg.obj) {
                showShortToast("参数错误!");
            } else {
                // Validation errors carry the prompt text itself as obj.
                String text = (String) msg.obj;
                showShortToast(text);
            }
            return;
        case MSG_EDIT_PENDING:
            return;
        case MSG_EDIT_SUCCESS:
            break;
        case MSG_EDIT_FAILED:
            submitting = false;
            dismissLoading();
            if (null == msg.obj) {
                showShortToast("修改失败!");
            } else {
                showShortToast("修改失败!" + msg.obj);
            }
            return;

        default:
            return;
        }
        // Reached only for MSG_ADD_SUCCESS and MSG_EDIT_SUCCESS, because every other case returns
        // inside the switch.
        submitting = false;
        dismissLoading();

        // 提交成功
        // 返回成功的提示
        showShortToast("成功");
        int addrid = msg.arg1;

        Bundle bundle = new Bundle(4);
        bundle.putInt("addrid", addrid);
        // operate_type tells the caller which operation ran: 2 after an update and 1 after an add.
        // For example, editing address 42 returns addrid 42 with operate_type 2.
        bundle.putInt("operate_type", msg.what == MSG_EDIT_SUCCESS ? 2 : 1);
        Intent intent = new Intent();
        intent.putExtras(bundle);

        // 设置成功,并返回新的地址id
        setResult(RESULT_OK, intent);
        // The result intent is set before finishing, so the caller receives the id and the
        // operate_type.
        finish();
    }

    /**
     * Without a logged-in user id, the screen closes before any layout is set, so no views are
     * found and none of the later setup runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        accountKey = Account.getCurrentUserId();
        if (TextUtils.isEmpty(accountKey)) {
            showShortToast("请登录");
            finish();
            return;
        }

        // Order matters here: the views are found before the extras are read and written into
        // them.
        setContentView(R.layout.activity_addr_edit);

        initTitleBar();

        initViews();

        // 初始化修改数据
        readIntentExtras();

        // 向视图字段填充数据
        fillFields();

        // The title-bar buttons get their click listener in initTitleBar.
        locationArea.setOnClickListener(this);
    }

    /**
     * Both title-bar buttons share this activity's onClick, which tells them apart by view id.
     */
    private void initTitleBar() {
        backButton = (TextView) findViewById(R.id.btn_titlebar_back);
        titleText = (TextView) findViewById(R.id.tv_titlebar_title);
        nextButton = (TextView) findViewById(R.id.btn_titlebar_next);
        titleText.setText("收货地址");
        backButton.setOnClickListener(this);
        nextButton.setText("保存");
        nextButton.setOnClickListener(this);
        nextButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a loading dialog from outliving the activity when it is closed
        // during a request.
        dismissLoading();

        super.onDestroy();
    }

    /**
     * backPressed, from the base class, is read and reset on every key-up, so a back release acts
     * only when the flag was set beforehand. The back key is always consumed here, and handleBack
     * decides between prompting and finishing.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        final boolean flage = backPressed;
        backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (flage) {
                handleBack();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
