/*
 * Lets the user pick one of two phone display options for an e-card and saves the choice to the
 * server. Tapping either option row only changes phoneState and the check icons. The save action
 * sends phoneState as hidephone together with the card number. On success, the cached card detail
 * is updated if it is the same card, an ECardContentUpdate event is posted, and the activity
 * closes; on failure an error is shown. The card number and state come from the arguments or the
 * saved state, and the account id is re-read on resume and on a user change.
 */
package com.pririto.custom.ecard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pririto.custom.account.Account;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.liuying.R;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EcardSettingFragment extends BaseFragment {

    /**
     * Log tag passed to FeatureConfig.logInfo.
     */
    private static final String TAG = "com.pririto.custom.ecard.o0";

    /**
     * Argument and saved-state keys read by restoreState and written by onSaveInstanceState.
     */
    public static final String EXTRA_ECARD_NO = "EXTRA_ECARD_NO";
    public static final String EXTRA_PHONE_STATE = "EXTRA_PHONE_STATE";

    View publicImage;
    View shareImage;

    private String account;
    private String ecardNo;
    /**
     * 0 selects the public row and any positive value selects the share row; the value is sent
     * unchanged as hidephone.
     */
    private int phoneState;

    private WeakHandler handler = new WeakHandler(this);

    private static final int MSG_SAVE_OK = 1;
    private static final int MSG_SAVE_FAILED = 2;

    /**
     * Rejects a second save while one is pending; cleared in both callbacks and when building the
     * call throws.
     */
    private boolean submitting;

    /**
     * Saves state for ecardNo; returns without a request or any message when the card number or
     * the account is empty.
     */
    private void submitPhoneState(int state) {
        if (TextUtils.isEmpty(ecardNo) || TextUtils.isEmpty(account)) {
            return;
        }

        // The try also covers building the request, so an exception there still clears submitting
        // and reports MSG_SAVE_FAILED.
        try {
            if(submitting) {
                return;
            }

            submitting = true;

            hideLoading();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();

            TemplateApiService apiService = retrofit.create(TemplateApiService.class);

            Map<String, Object> params = DataHelper.createAccountParams();
            params.put("workno", DataHelper.nullToEmpty(ecardNo));
            params.put("hidephone", state);

            apiService.saveWorkSetting(params).enqueue(new Callback<BaseResult>() {
                @Override
                public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                    submitting = false;

                    t.printStackTrace();

                    Message.obtain(handler, MSG_SAVE_FAILED).sendToTarget();
                }
                @Override
                public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                    submitting = false;

                    try {
                        BaseResult result = response.body();
                        if (result != null && result.isSuccess()) {
                            ECardDetail detail = ECardRepository.getInstance().getProduct();
                            // Updates the cached detail only when it is the card being edited,
                            // then posts it so anything showing that card can refresh.
                            if (detail != null && ecardNo != null && ecardNo.equals(detail.getWorkNo())) {
                                detail.setHidePhone(state);

                                // 更新内存数据，并触发更新
                                MessageEvent.postEvent(new MessageEvent("ECardContentUpdate", detail));
                            }

                            Message.obtain(handler, MSG_SAVE_OK).sendToTarget();
                        } else {
                            String msg = result != null ? result.getResultdesc() : null;

                            Message.obtain(handler, MSG_SAVE_FAILED, msg).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message.obtain(handler, MSG_SAVE_FAILED).sendToTarget();
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
            submitting = false;

            Message.obtain(handler, MSG_SAVE_FAILED).sendToTarget();
        }
    }

    private void bindViews(View v) {
        publicImage = v.findViewById(R.id.phoneSetting_public_img);
        shareImage = v.findViewById(R.id.phoneSetting_share_img);

        v.findViewById(R.id.settingTitleBackView).setOnClickListener(this::onViewClick);
        v.findViewById(R.id.phoneSetting_public_layout).setOnClickListener(this::onViewClick);
        v.findViewById(R.id.phoneSetting_share_layout).setOnClickListener(this::onViewClick);
        v.findViewById(R.id.settingTitleActionView).setOnClickListener(this::onViewClick);
    }

    /**
     * Missing keys give a null card number and state 0, which selects the public row and makes
     * saving do nothing.
     */
    private void restoreState(Bundle state) {
        if (state == null) {
            return;
        }

        ecardNo = state.getString(EXTRA_ECARD_NO);
        phoneState = state.getInt(EXTRA_PHONE_STATE);
    }

    /**
     * @return a new instance of this class
     */

    public static EcardSettingFragment newInstance(Bundle args) {
        // The caller's bundle is copied with putAll, so later changes to it do not reach this
        // fragment; null args leave it without arguments.
        EcardSettingFragment fragment = new EcardSettingFragment();
        if(null != args) {
            Bundle arg = new Bundle();
            arg.putAll(args);
            fragment.setArguments(arg);
        }
        return fragment;
    }



    /**
     * Returns early when detached or when the activity is already finishing, so a late save result
     * does not call finish twice.
     */
    private void closeActivity() {
        Activity context = getActivity();
        if (context == null || context.isFinishing()) {
            return;
        }

        context.finish();
    }

    private void onViewClick(View v) {
        // Fast repeated taps are dropped before dispatching on the view id.
        if(isFastClick()) {
            return;
        }

        final int id = v.getId();
        if (id == R.id.settingTitleBackView) {
            closeActivity();
        } else if (id == R.id.phoneSetting_public_layout) {
            phoneState = 0;
            updateSettingIcons();
        } else if (id == R.id.phoneSetting_share_layout) {
            phoneState = 1;
            updateSettingIcons();
        } else if (id == R.id.settingTitleActionView) {
            submitPhoneState(phoneState);
        }
    }

    /**
     * Shows exactly one check: share when phoneState is positive, public otherwise. It returns
     * early before the views are bound.
     */
    private void updateSettingIcons() {
        if (shareImage == null) {
            return;
        }
        if (phoneState > 0) {
            publicImage.setVisibility(View.INVISIBLE);
            shareImage.setVisibility(View.VISIBLE);
        } else {
            publicImage.setVisibility(View.VISIBLE);
            shareImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (null == msg) {
            return;
        }

        // Results that arrive after the fragment is detached are dropped.
        if (isDetached()) {
            return;
        }

        switch (msg.what) {
            case MSG_SAVE_OK:
                // A successful save shows a toast and closes the activity, so the screen is left
                // only after the server accepted the choice.
                notifyBaseActivity();
                showLongToast("设置成功!");
                closeActivity();
                break;
            case MSG_SAVE_FAILED:
                notifyBaseActivity();
                showError(msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeatureConfig.logInfo(TAG, "onCreate");

        // Read before restoring; onResume and onUserChanged re-read it because the logged-in user
        // can change while this screen exists.
        account = Account.getCurrentUserId();

        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.ecard_setting_layout, container, false);

        bindViews(v);

        // Makes the icons match the restored state when the view is first shown.
        updateSettingIcons();

        return v;
    }

    @Override
    public void onDestroy() {
        FeatureConfig.logInfo(TAG, "onDestroy");
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        account = Account.getCurrentUserId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        FeatureConfig.logInfo(TAG, "onSaveInstanceState");
        // Saves the current selection even if it was not submitted, so a recreated screen keeps
        // the user's pick.
        outState.putString(EXTRA_ECARD_NO, ecardNo);
        outState.putInt(EXTRA_PHONE_STATE, phoneState);

        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User event) {
        account = Account.getCurrentUserId();
    }

    @Override
    protected void onEventMessage(@NonNull MessageEvent event) {

    }

}
