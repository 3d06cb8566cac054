/*
 * Shows the signed-in user's wallet (balance, withdrawable amount, income, an editable guide text
 * and an unread-reward marker) and drives three network flows built on Retrofit and AccountApi.
 * Pull-to-refresh loads the wallet into walletInfo, and updateWalletViews copies it onto the
 * views. The withdraw button fetches the account and either shows a bind dialog or opens the
 * withdraw page from AccountConfig. Editing the guide text submits it and reports the result
 * through a WeakHandler message handled in onMessage. One shared requesting flag lets only one of
 * these calls run at a time.
 */
package com.pririto.custom.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.server.AccountApi;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.FormatUtils;
import com.pririto.liuying.R;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 钱包
 */
public class WalletFragment extends BaseFragment {
    /**
     * Message code posted by submitGuideWords when the server accepts the new guide words.
     */
    private static final int UNUSED_ACTION_A = 1;
    /**
     * Message code posted when saving the guide words fails; msg.obj may carry the server's
     * description.
     */
    private static final int UNUSED_ACTION_B = 2;
    /**
     * Longest guide text allowed, both as the dialog limit and as a check before submitting.
     */
    private static final int MAX_WORDS_LENGTH = 120;
    /**
     * Bundle key under which pendingAction survives fragment recreation.
     */
    private static final String BIND_TYPE_KEY = "EXTRA_BIND_TYPE";
    private static final int ACTION_NONE = 0;
    private static final int ACTION_BIND_WECHAT = 1;
    private static final int ACTION_BIND_PHONE = 2;
    RefreshLayout refreshLayout;
    View titleBarLayout;
    TextView balanceView;
    TextView withdrawView;
    TextView incomeDetailView;
    TextView withdrawDetailView;
    TextView rewardWordsDetailView;
    View walletTipView2;

    private final String tag = "WalletFragment";

    /**
     * Last wallet loaded from the server; null before the first success or after sign-out, and
     * then the views show zeros.
     */
    private WalletInfo walletInfo;
    /**
     * Config holding withdrawUrl; prefetched in onCreate and fetched again on demand if still
     * null.
     */
    private AccountConfig serviceConfig;
    /**
     * Which bind screen to open once the user confirms a bind dialog; it is set when the dialog is
     * shown and consumed by handlePendingAction.
     */
    private int pendingAction = ACTION_NONE;
    /**
     * Shared by the wallet, account and guide-word requests; while true, a new call to any of them
     * returns without sending.
     */
    private boolean requesting = false;
    private String userId;
    /**
     * Starts true so the first onResume triggers a refresh; events that arrive while the fragment
     * is not resumed set it again, so the reload is deferred.
     */
    private boolean needRefresh = true;
    /**
     * Host activity, set in onAttach only when it implements WalletActionListener, otherwise null,
     * so the notify methods check for null.
     */
    private WalletActionListener listener;
    /**
     * Open guide-text dialog, kept so onMessage or dismissGuideDialog can close it after a save.
     */
    private TextEditDialog guideDialog;

    public static WalletFragment newInstance() {
        return new WalletFragment();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        AppConstants2.logError(tag, "onAttach");
        // Any other host leaves listener null, and clicks on the balance and withdraw areas are
        // then ignored.
        if (activity instanceof WalletActionListener) {
            listener = (WalletActionListener) activity;
        } else {
            listener = null;
        }
    }

    @Override
    public void onDetach() {
        AppConstants2.logError(tag, "onDetach");
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container, false);
        bindViews(view);
        // SmartRefreshLayout calls this both on a user pull and on autoRefresh, so every reload
        // goes through loadWalletInfo.
        refreshLayout.setOnRefreshListener(refreshLayout -> WalletFragment.this.onRefresh(refreshLayout));
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppConstants2.logError(tag, "onActivityCreated");
        // Restores the bind action chosen before recreation, so a confirm after rotation still
        // opens the right screen.
        if (savedInstanceState != null) {
            pendingAction = savedInstanceState.getInt(BIND_TYPE_KEY, ACTION_NONE);
        }
        // Fills the views from walletInfo, or with zeros when it is still null.
        updateWalletViews();
        // Finds a guide dialog that survived recreation under the TextEditDialog class name tag,
        // so it can still be dismissed after a successful save.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TextEditDialog.class.getName());
        if (fragment != null) {
            guideDialog = (TextEditDialog) fragment;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt(BIND_TYPE_KEY, pendingAction);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConstants2.logError(tag, "onResume");
        // Clears the flag before refreshing, so later resumes do not reload unless an event sets
        // it again.
        if (needRefresh) {
            needRefresh = false;
            if (null != refreshLayout) {
                refreshLayout.autoRefresh();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppConstants2.logError(tag, "onDestroyView");
    }

    @Override
    protected void onEventMessage(@NonNull MessageEvent event) {
        // A reward-count change needs a reload; it runs now if the fragment is visible, otherwise
        // on the next onResume.
        if ("RewardCountUpdated".equals(event.getAction())) {
            if (isResumed()) {
                if (null != refreshLayout) {
                    refreshLayout.autoRefresh();
                }
            } else {
                needRefresh = true;
            }
        }
    }

    /**
     * EventBus delivers this on the main thread, so views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User user) {
        userId = Account.getCurrentUserId();
        // After sign-out the cached wallet is dropped and zeros are shown instead of reloading.
        if (TextUtils.isEmpty(userId)) {
            walletInfo = null;
            updateWalletViews();
        } else {
            if (isResumed()) {
                if (null != refreshLayout) {
                    refreshLayout.autoRefresh();
                }
            } else {
                needRefresh = true;
            }
        }
    }

    private void updateWalletViews() {
        // Views are bound only in onCreateView; before that (or with no view) there is nothing to
        // update.
        if (null == balanceView) {
            return;
        }
        if (null == walletInfo) {
            balanceView.setText("0.00");
            withdrawView.setText("0.00");

            incomeDetailView.setText("0.00");
            withdrawDetailView.setText("0.00");
            rewardWordsDetailView.setText("");

            // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift
            // when it appears.
            walletTipView2.setVisibility(View.INVISIBLE);
        } else {
            balanceView.setText(walletInfo.getBalanceText());
            withdrawView.setText(walletInfo.getWithdrawAmountText());

            incomeDetailView.setText(walletInfo.getIncomeText());
            // Both the header and the detail row show the withdrawable amount.
            withdrawDetailView.setText(walletInfo.getWithdrawAmountText());
            rewardWordsDetailView.setText(FormatUtils.nullToEmpty(walletInfo.getRewardWords()));

            // The marker shows only when there is at least one unread reward; a count of 0 hides
            // it.
            if (walletInfo.getRewardUnreadCount() > 0) {
                walletTipView2.setVisibility(View.VISIBLE);
            } else {
                walletTipView2.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void bindViews(View view) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        titleBarLayout = view.findViewById(R.id.titleBarLayout);
        balanceView = view.findViewById(R.id.balanceView);
        withdrawView = view.findViewById(R.id.withdrawView);
        incomeDetailView = view.findViewById(R.id.incomeDetailView);
        withdrawDetailView = view.findViewById(R.id.withdrawDetailView);
        rewardWordsDetailView = view.findViewById(R.id.rewardWordsDetailView);
        walletTipView2 = view.findViewById(R.id.walletTipView2);

        // Every clickable view goes through onViewClicked, where one fast-click check covers them
        // all.
        view.findViewById(R.id.backView).setOnClickListener(v -> WalletFragment.this.onViewClicked(v));
        view.findViewById(R.id.actionView).setOnClickListener(v -> WalletFragment.this.onViewClicked(v));
        view.findViewById(R.id.balanceTipView).setOnClickListener(v -> WalletFragment.this.onViewClicked(v));
        view.findViewById(R.id.balanceLayout).setOnClickListener(v -> WalletFragment.this.onViewClicked(v));
        view.findViewById(R.id.withdrawLayout).setOnClickListener(v -> WalletFragment.this.onViewClicked(v));
        view.findViewById(R.id.rewardWordsLayout).setOnClickListener(v -> WalletFragment.this.onViewClicked(v));
        view.findViewById(R.id.withdrawButton).setOnClickListener(v -> WalletFragment.this.onViewClicked(v));
        view.findViewById(R.id.walletTipView2).setOnClickListener(v -> WalletFragment.this.onViewClicked(v));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Prefetches the config so openServicePage can open the page at once; failures are ignored
        // here because openServicePage fetches again when serviceConfig is still null.
        AccountManager.requestUserInfo(new LoadCallback<AccountConfig>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(AccountConfig model) {
                serviceConfig = model;
            }

            @Override
            public void onListSuccess(List<AccountConfig> models) {

            }
        });
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadWalletInfo();
    }

    private void openServicePage() {
        // Without a prefetched config it fetches one, stores it and then opens the page; on error
        // only a toast appears.
        if (null == serviceConfig) {
            AccountManager.requestUserInfo(new LoadCallback<AccountConfig>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(int code, String desc) {
                    showToast(desc);
                }

                @Override
                public void onSuccess(AccountConfig model) {
                    serviceConfig = model;
                    WebViewActivity.openDetail(getContext(), serviceConfig.withdrawUrl);
                }

                @Override
                public void onListSuccess(List<AccountConfig> models) {

                }
            });
        } else {
            WebViewActivity.openDetail(getContext(), serviceConfig.withdrawUrl);
        }
    }

    private void requestWithdraw() {
        // A missing account or empty id sends the user to login before any request.
        Account account = AccountManager.getInstance().getUser();
        if (null == account || TextUtils.isEmpty(account.getId())) {
            openLogin();
            return;
        }
        account.getId();
        // Set before the network check, so that path must clear it again or later requests would
        // be blocked.
        if (requesting) return;
        requesting = true;

        if (!BApp.isNetworkAvailable()) {
            showNetworkError();
            requesting = false;
            return;
        }

        LoadCallback<Account> callback = new LoadCallback<Account>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(int code, String desc) {
                showToast(desc);
            }

            @Override
            public void onSuccess(Account model) {
                if (null == model) {
                    openLogin();
                } else if (!model.isWechatBound()) {
                    showBindWechatDialog();
                } else if (TextUtils.isEmpty(model.getTel())) {
                    showBindPhoneDialog();
                } else {
                    openServicePage();
                }
            }

            @Override
            public void onListSuccess(List<Account> models) {

            }
        };
        CallbackDispatcher<Account> dispatcher = new CallbackDispatcher<>(callback);
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            AccountApi api = retrofit.create(AccountApi.class);
            Map<String, Object> params = DataHelper.createAccountParams();
            api.getUserInfo(params).enqueue(new Callback<ResultData<Account>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<Account>> call, @NonNull Response<ResultData<Account>> response) {
                    // Retrofit on Android runs these callbacks on the main thread, so the flag and
                    // the UI change on one thread.
                    requesting = false;
                    // The dispatcher decides between onSuccess and onError from the wrapped body,
                    // which may be null.
                    dispatcher.handleData(response.body());
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<Account>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    requesting = false;
                    dispatcher.fail(-1, "获取数据出错!");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            requesting = false;
            dispatcher.fail(-1, "获取数据出错!");
        }
    }

    private void loadWalletInfo() {
        CallbackDispatcher<WalletInfo> dispatcher = new CallbackDispatcher<>(new LoadCallback<WalletInfo>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code, String desc) {
                if (null != refreshLayout) {
                    refreshLayout.finishRefresh(false);
                }
                showToast(desc);
            }

            @Override
            public void onSuccess(WalletInfo model) {
                walletInfo = model;
                updateWalletViews();
                if (null != refreshLayout) {
                    refreshLayout.finishRefresh(true);
                }
            }

            @Override
            public void onListSuccess(List<WalletInfo> models) {

            }
        });

        // Going through dispatcher.fail reaches onError, which ends the refresh as failed and
        // shows the message.
        if (!BApp.isNetworkAvailable()) {
            dispatcher.fail(-1, "无法访问到网络!");
            return;
        }
        // Without a signed-in user the spinner has to be stopped here, since no callback will run.
        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            if (null != refreshLayout) {
                refreshLayout.finishRefresh(false);
            }
            openLogin();
            return;
        }
        // Another request is already running, so this refresh is not sent.
        if (requesting) return;

        requesting = true;
        try {
            // Start is signalled before the request is built, so the callback's onStart runs even
            // if building then throws.
            dispatcher.start();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            AccountApi api = retrofit.create(AccountApi.class);
            Map<String, Object> params = DataHelper.createAccountParams();
            api.getUserWallet(params).enqueue(new Callback<ResultData<WalletInfo>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<WalletInfo>> call, @NonNull Response<ResultData<WalletInfo>> response) {
                    requesting = false;
                    dispatcher.handleData(response.body());
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<WalletInfo>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    requesting = false;
                    dispatcher.fail(-1, "出错了!");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            requesting = false;
            dispatcher.fail(-1, "出错了!");
        }
    }

    private void goBack() {
        Activity activity = getActivity();
        if (null != activity) {
            activity.onBackPressed();
        }
    }

    private void onViewClicked(View v) {
        int vid = v.getId();
        // Debounces every click before dispatch, so a double tap cannot start two flows.
        if (isFastClick()) {
            return;
        }
        if (vid == R.id.backView) {
            goBack();
        } else if (vid == R.id.actionView) {
            openServicePage();
        } else if (vid == R.id.withdrawButton) {
            requestWithdraw();
        } else if (vid == R.id.withdrawLayout) {
            notifyWithdrawClick();
        } else if (vid == R.id.balanceTipView) {
        } else if (vid == R.id.balanceLayout || vid == R.id.walletTipView2) {
            notifyBalanceClick();
        } else if (vid == R.id.rewardWordsLayout) {
            showEditGuideDialog();
        }
    }

    private void notifyBalanceClick() {
        if (null != listener) {
            listener.onBalanceClick();
        }
    }

    private void notifyWithdrawClick() {
        if (null != listener) {
            listener.onWithdrawClick();
        }
    }

    private void showBindPhoneDialog() {
        // Records the choice first, so handlePendingAction opens the phone binding if the user
        // confirms, even after recreation.
        pendingAction = ACTION_BIND_PHONE;
        MessageDialogFragment.showSimpleDialog(getChildFragmentManager(), "兑换红包",
                "只有微信授权并且绑定手机号，才可以申请兑换成微信红包",
                "取消", "绑定手机");
    }

    private void showBindWechatDialog() {
        pendingAction = ACTION_BIND_WECHAT;
        MessageDialogFragment.showSimpleDialog(getChildFragmentManager(), "兑换红包",
                "只有微信授权并且绑定手机号，才可以申请兑换成微信红包",
                "取消", "绑定微信");
    }

    private void openBindPhone() {
        AccountActivity.launch(getContext(), 1);
    }

    private void openBindWechat() {
        AccountActivity.launch(getContext(), 2);
    }

    private void showEditGuideDialog() {
        userId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            openLogin();
            return;
        }
        if (null == walletInfo) return;
        // Needs a signed-in user and a loaded wallet; the dialog opens prefilled with the current
        // words and capped at MAX_WORDS_LENGTH characters.
        guideDialog = TextEditDialog.showTextEditDialogDefault(getChildFragmentManager(),
                "修改引导语",
                FormatUtils.nullToEmpty(walletInfo.getRewardWords()),
                MAX_WORDS_LENGTH);
    }

    @Override
    public void onMessage(Message msg) {
        // Messages can arrive after the fragment is detached; they are then ignored.
        if (null == msg) return;
        if (isDetached()) return;
        switch (msg.what){
            case UNUSED_ACTION_A:
                // Closes the dialog only while it is shown, then drops the reference.
                if (null != guideDialog && guideDialog.isVisible()) {
                    guideDialog.dismissAllowingStateLoss();
                    guideDialog = null;
                }
                showToast("修改成功!");
                // walletInfo already holds the new words, because submitGuideWords updates it
                // before this queued message is handled.
                if (null != rewardWordsDetailView && null != walletInfo) {
                    rewardWordsDetailView.setText(FormatUtils.nullToEmpty(walletInfo.getRewardWords()));
                }
                break;
            case UNUSED_ACTION_B:
                // Uses the server description when one was attached, otherwise a generic error.
                showToast(null == msg.obj ? "出错了!" : msg.obj.toString());
                break;
        }
    }

    @Override
    public void initImmersion() {
        // Makes the status bar transparent and pads the title bar below it.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .titleBar(titleBarLayout)
                .init();
    }

    /**
     * Discards a chosen bind action, for when the dialog is cancelled.
     */
    public void resetPendingAction() {
        pendingAction = ACTION_NONE;
    }

    /**
     * Consumes the pending action: it opens at most one bind screen and then clears the value, so
     * a second call does nothing.
     */
    public void handlePendingAction() {
        if (ACTION_BIND_PHONE == pendingAction) {
            openBindPhone();
        } else if (ACTION_BIND_WECHAT == pendingAction) {
            openBindWechat();
        }
        pendingAction = ACTION_NONE;
    }

    public void dismissGuideDialog() {
        if (null != guideDialog) {
            guideDialog.dismissAllowingStateLoss();
            guideDialog = null;
        }
    }

    /**
     * Null counts as empty; unchanged words skip the request. With walletInfo null, "" returns
     * early while "hi" is submitted; if the stored words are null, any non-null text (even "")
     * counts as changed.
     */
    public void onGuideWordsChanged(String words) {
        if (null == words) words = "";

        if (words.equals(null == walletInfo ? "" : walletInfo.getRewardWords())) {
            return;
        }
        validateAndSubmit(words);
    }

    private void validateAndSubmit(String words) {
        // Empty text is rejected with a toast before the login check.
        if (TextUtils.isEmpty(words)) {
            showToast("不能为空!");
            return;
        }
        userId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            openLogin();
            return;
        }
        submitGuideWords(userId, words);
    }

    private void submitGuideWords(String userId, String words) {
        // Rechecks the inputs, so a 121-character text is rejected here even if the dialog let it
        // through.
        if (TextUtils.isEmpty(userId) || null == words || words.length() > MAX_WORDS_LENGTH) {
            showToast("数据错误!");
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNetworkError();
            return;
        }
        // The handler is built on this fragment, and its messages are handled in onMessage.
        WeakHandler handler = new WeakHandler(this);
        try {
            // Checked inside the try, after the network check, so a running request makes this
            // return silently.
            if (requesting) return;
            requesting = true;
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            AccountApi api = retrofit.create(AccountApi.class);
            Map<String, Object> params = DataHelper.createAccountParams();
            params.put("words", words);
            api.modifyRewardWords(params).enqueue(new Callback<BaseResult>() {
                @Override
                public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                    requesting = false;
                    try {
                        BaseResult model = response.body();
                        // A missing body or a failed result posts the error code, with the server
                        // description when one exists.
                        if (null == model || !model.isSuccess()) {
                            String desc = (null == model) ? null : model.getResultdesc();
                            if (null != model) {
                                model.getResult();
                            }
                            Message.obtain(handler, UNUSED_ACTION_B, desc).sendToTarget();
                        } else {
                            Message.obtain(handler, UNUSED_ACTION_A).sendToTarget();
                            // The message is only queued, so the cache is updated before onMessage
                            // reads it for the detail view.
                            if (null != walletInfo) {
                                walletInfo.setRewardWords(words);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message.obtain(handler, UNUSED_ACTION_B).sendToTarget();
                    }

                }

                @Override
                public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    requesting = false;
                    Message.obtain(handler, UNUSED_ACTION_B).sendToTarget();
                }
            });
        } catch (Exception e) {
            requesting = false;
            e.printStackTrace();
            Message.obtain(handler, UNUSED_ACTION_B).sendToTarget();
        }
    }

    /**
     * Implemented by the host activity to receive the balance and withdraw clicks.
     */
    public interface WalletActionListener {
        void onBalanceClick();

        void onWithdrawClick();
    }
}
