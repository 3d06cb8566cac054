/*
 * Runs the app's splash screen and decides where the app goes next. onCreate reads launch extras
 * and, when needed, shows the policy agreement dialog; initContent then starts the splash ad, a
 * fixed splash timer, the update check, main-page and message-count loads and auto-login. Async
 * results come back as message codes posted to the presenter handler, and the switch in onMessage
 * handles them. tryProceed moves on only once the splash timer has run, the ad is finished and the
 * activity is resumed; it then finishes, opens the welcome detail screen or opens MainActivity.
 * The nested interfaces describe the ad provider and its callbacks.
 */
package com.pririto.custom.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.article.CoverImageSelectActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.Update;
import com.pririto.custom.define.UpdateManager;
import com.pririto.custom.feed.MessageCountManager;
import com.pririto.custom.feed.MessagesCount;
import com.pririto.custom.main.AdPolicyDialog;
import com.pririto.custom.main.MainActivity;
import com.pririto.custom.main.MainDataManager;
import com.pririto.custom.main.MainPageModel;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.MediaImage;
import com.pririto.custom.util.ShareHelper;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import feature.FeatureGate;

public class WelcomeActivity extends BaseActivity implements AdPolicyDialog.DialogListener {
    private static final String TAG = WelcomeActivity.class.getSimpleName();

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PRESENT = 1;
    public static final int STATE_DISMISSED = 2;

    /**
     * Public and static, so it keeps the last value written by initContent for the life of the
     * process; it becomes true from the third counted launch on.
     */
    public static boolean adAllowed;

    /**
     * Minimum time the splash stays up: initContent posts MSG_SPLASH_DONE with this delay, so
     * tryProceed cannot pass before it fires.
     */
    private static final int SPLASH_DELAY_MS = 2500;
    /**
     * Passed to the provider as the splash ad timeout, and reused as the delay of the fallback
     * MSG_AD_DONE that is posted when an ad appears.
     */
    private static final int AD_TIMEOUT_MS = 5500;

    /**
     * The onMessage switch has cases only for MSG_AD_DONE, MSG_SPLASH_DONE, MSG_MESSAGES_COUNT and
     * MSG_UPDATE_OK; any other code, such as MSG_AD_SHOW, passes through it with no effect.
     */
    private static final int MSG_AD_SHOW = 0x01;
    private static final int MSG_AD_DONE = 0x02;
    private static final int MSG_SPLASH_DONE = 0x03;
    private static final int MSG_ENTER_MAIN = 0x04;
    private static final int MSG_UPDATE_CHECK = 0x05;


    private static final int MSG_MESSAGES_COUNT = 0x15;
    private static final int MSG_MESSAGES_ERROR = 0x16;

    private static final int MSG_UPDATE_OK = 0x1E;
    private static final int MSG_UPDATE_NONE = 0x1F;

    private static final int MSG_OPEN_DETAIL = 0x29;
    private static final int MSG_CLOSE_DETAIL = 0x2A;

    /**
     * Static, so once a forced update is detected it holds for every later instance in the
     * process; while set, enterMain and enterWelcomeDetail return without navigating.
     */
    private static boolean updateRequired;

    private static final String EXTRA_AD_FLAG = "EXTRA_AD_FLAG";
    private static final String EXTRA_OPEN_MAIN_FLAG = "EXTRA_OPEN_MAIN_FLAG";
    private static final String EXTRA_CMD = "EXTRA_CMD";
    private static final String EXTRA_URI = "EXTRA_URI";

    private FrameLayout adContainer;
    /**
     * When true, this instance only plays the splash ad and then finishes; it skips data loading
     * and navigation.
     */
    private boolean fromAdLaunch;
    /**
     * Set by launchMain and launchWithCommand so that, once the app is ready, onCreate keeps this
     * instance even when it is not the task root.
     */
    private boolean openMainFlag;
    /**
     * initContent can be reached from both onCreate and the AgreeComplete event; this flag makes
     * it run once.
     */
    private boolean contentInitialized;
    /**
     * Makes sure MainActivity is started at most once, even if enterMain is reached from both
     * initContent and tryProceed.
     */
    private boolean mainStarted;
    /**
     * Kept in step by the dialog listener callbacks so checkAgreement does not show the policy
     * dialog twice.
     */
    private boolean dialogShown;
    private final ActivityPresenter handler = new ActivityPresenter(this);

    private int countdownSeconds = 5;
    /**
     * The three flags below and destroyed are all checked in tryProceed; each is set by a
     * different event, in any order.
     */
    private boolean resumed = false;
    private boolean minSplashDone = false;
    private boolean adFinished = false;

    //是否为升级后首次启动
    private volatile boolean needVersionCheck = false;
    //是否已进入欢迎详情页
    private volatile boolean welcomeDetailShown = false;


    //进入主界面需要的参数
    private SharedPreferences preferences;
    private String accountId;
    private boolean needReLogin;
    /**
     * Stays null unless a login callback or enterWelcomeDetail sets it; it is handed to
     * MainActivity as it stands when enterMain runs, so a login result that arrives later is not
     * passed on.
     */
    private String loginState;
    private AccountLoginCallback loginCallback;
    /**
     * Filled only when the count request succeeds before enterMain runs; otherwise MainActivity
     * receives null.
     */
    private MessagesCount messagesCount;
    /**
     * A non-null command or launchUri makes initContent skip the ad and call enterMain at once.
     */
    private String command;
    private Uri launchUri;

    /**
     * Set in onDestroy so that a tryProceed call arriving late does nothing.
     */
    private volatile boolean destroyed = false;

    /**
     * Routes splash ad events into the handler: dismissal or failure ends the ad wait at once,
     * while onAdPresent also schedules a fallback MSG_AD_DONE, so the flow still moves on if no
     * dismissal arrives.
     */
    private AdCallback adListener = new AdCallback() {
        @Override
        public void onAdPresent() {
            FeatureConfig.logError(TAG, "onAdPresent");
            FeatureConfig.UmengEvents.onEvent(WelcomeActivity.this, "ad_show");
            handler.sendEmptyMessage(MSG_AD_SHOW);
            // Fallback: 5500 ms after the ad appears, adFinished is set anyway.
            handler.sendEmptyMessageDelayed(MSG_AD_DONE, AD_TIMEOUT_MS);
        }

        @Override
        public void onAdDismissed() {
            FeatureConfig.logError(TAG, "onAdDismissed");
            handler.sendEmptyMessage(MSG_AD_DONE);
        }

        @Override
        public void onAdFailed(String s) {
            FeatureConfig.logError(TAG, "onAdFailed:" + s);
            FeatureConfig.UmengEvents.onEvent(WelcomeActivity.this, "ad_fail");
            handler.sendEmptyMessage(MSG_AD_DONE);
        }

        @Override
        public void onAdTick(long l) {
            FeatureConfig.logError(TAG, "onAdTick:" + l);
        }

        @Override
        public void onAdLoaded() {
            FeatureConfig.logError(TAG, "onAdLoaded");
        }

        @Override
        public void onAdClick() {
            FeatureConfig.logError(TAG, "onAdClick");
            FeatureConfig.UmengEvents.onEvent(WelcomeActivity.this, "ad_click");
        }

        @Override
        public void onAdIgnored() {
            ///unused
        }

        @Override
        public void onADExposure() {
            AppLog.debug(TAG, "onADExposure");
        }
    };

    @Override
    protected boolean allowStartupDialogs() {
        return false;
    }

    @Override
    protected boolean requiresWelcome() {
        return true;
    }

    @Override
    public void setupStatusBar() {
        hideStatusBar();
    }

    @Override
    protected boolean allowWelcomeOnResume() {
        return false;
    }

    /**
     * visible comes from BaseActivity; only then is prefetchData started, on a new thread, which
     * reads the cached main-page model off the calling thread.
     */
    private void startBackgroundTask() {
        if (visible) {
            new Thread(()->prefetchData()).start();
        }
    }

    /**
     * Only the four codes listed below change state; a null message is ignored.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case MSG_AD_DONE: {
                adFinished = true;
                tryProceed();
                break;
            }
            case MSG_SPLASH_DONE: {
                minSplashDone = true;
                tryProceed();
                break;
            }
            case MSG_MESSAGES_COUNT: {
                messagesCount = (MessagesCount) msg.obj;
                break;
            }
            case MSG_UPDATE_OK: {
                Update updateObj = (Update) msg.obj;
                // Example: installed version code 40 and a server minimum of 42 mark the update as
                // required and show the update dialog; a minimum of 40 or lower leaves the flow
                // alone.
                if (updateObj != null && BApp.getAppVersionCode() < updateObj.getAndroidMinVersion()) {
                    updateRequired = true;
                    showForceUpdate(updateObj);
                }
                break;
            }
        }
    }

    /**
     * onLater exits only when the update is required or UpdateManager reports a forced update;
     * onExit always exits. The analytics kill hook runs only once appReady is true.
     */
    private void showForceUpdate(Update update) {
        UpdateManager.getInstance().setUpdateChoiceListener(new UpdateManager.UpdateChoiceListener() {
            @Override
            public void onLater() {
                if (updateRequired || UpdateManager.getInstance().isForceUpdate()) {
                    if (appReady) {
                        MobclickAgent.onKillProcess(getApplicationContext());
                    }
                    finish();
                    // System.exit follows finish so the whole process ends instead of letting
                    // other screens continue without the update.
                    System.exit(0);
                }
            }

            @Override
            public void onExit() {
                if (appReady) {
                    MobclickAgent.onKillProcess(getApplicationContext());
                }
                finish();
                System.exit(0);
            }
        });

        UpdateManager.getInstance().showUpdate(this, update);
    }

    /**
     * After the user accepts the agreement, content setup starts; if the stored version marks a
     * first run after upgrade, both gates are opened at once so tryProceed can go to the welcome
     * detail screen without waiting for the splash timer or an ad.
     */
    @Override
    protected void onEventReceived(@NonNull MessageEvent m) {
        String action = m.getAction();
        if ("AgreeComplete".equals(action)) {
            initContent();

            if (needVersionCheck) {
                /// 闪屏或广告结束，直接进入应用
                handler.sendEmptyMessage(MSG_SPLASH_DONE);
                handler.sendEmptyMessage(MSG_AD_DONE);
            }
        }
    }

    /**
     * appReady is a static on BaseActivity, so once any screen sets it, no screen asks again. When
     * no agreement is needed, the flag is set here directly, and onCreate runs initContent right
     * after.
     */
    private void checkAgreement() {
        if (appReady) {
            return;
        } else if (dialogShown) {
            /// 已经显示隐私政策对话框
            return;
        }

        final GuideTipPrefs prefs = GuideTipPrefs.getInstance();
        if (prefs.needsAppAgreement()) {
            /// 需要显示隐私政策授权提示对话框
            AdPolicyDialog.show(getSupportFragmentManager(), false, false);
            dialogShown = true;
        } else {
            /// 不需要显示授权提示对话框
            BaseActivity.appReady = true;
        }
    }

    @Override
    public void onDialogDismissed() {
        dialogShown = false;
    }

    @Override
    public void onDialogShown() {
        dialogShown = true;
    }

    /**
     * Extras are read before super.onCreate so that restoreNeeded is already cleared when
     * BaseActivity runs; a saved state takes priority over the intent, so a recreated instance
     * keeps its launch mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.debug(TAG, "onCreate");
        readExtras((savedInstanceState != null) ? savedInstanceState : this.getIntent().getExtras());

        if (!fromAdLaunch) {
            BaseActivity.restoreNeeded = false;
        }

        super.onCreate(savedInstanceState);
        // Before agreement, only the layout and dialog are set up; initContent waits for
        // AgreeComplete unless checkAgreement just set appReady.
        if (!appReady) {
            setContentView(R.layout.activity_welcome);
            checkAgreement();
            if (appReady) {
                initContent();
            }
        } else {
            AppLog.info(TAG, "Flags:" + Integer.toHexString(getIntent().getFlags()) + ", isTaskRoot?" + isTaskRoot());
            // With the app already ready, a second plain launch that is not the task root finishes
            // at once with no transition.
            if (!isTaskRoot() && !fromAdLaunch && !openMainFlag) {
                finish();
                overridePendingTransition(0, 0);
            } else {
                setContentView(R.layout.activity_welcome);
                initContent();
            }
        }
    }

    /**
     * When the app is ready, not on an emulator, and the Sina client is installed and authorized,
     * the stored Sina authorization is removed; any exception is printed and swallowed.
     */
    @Override
    protected void onIdle() {
        /// 退出新浪微博
        try {
            if (appReady && !MediaImage.isEmulator() && UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.SINA) && UMShareAPI.get(this).isAuthorize(this, SHARE_MEDIA.SINA)) {
                UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.SINA, new ShareHelper.AuthListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initContent() {
        if (contentInitialized) {
            return;
        }

        contentInitialized = true;
        adContainer = (FrameLayout) findViewById(R.id.rl_ad_container);

        ///从启动页调起时，播放广告
        if (fromAdLaunch) {
            AdProvider adManager = AdManager.createAdProvider();
            if (appReady && adManager != null && adContainer != null) {
                adManager.showSplashWithTimeout(WelcomeActivity.this, adContainer, adListener, AD_TIMEOUT_MS);
                handler.sendEmptyMessageDelayed(MSG_SPLASH_DONE, SPLASH_DELAY_MS);
            } else {
                finish();
                overridePendingTransition(0, 0);
            }
            return;
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        accountId = Account.getCurrentUserId();
        initConfigVersion();

        needVersionCheck = isFirstRunAfterUpgrade();
        // Launch counter for ads. Example: stored counts of 0 and 1 give no ad; the third launch
        // reads 2 and allows one.
        int not_show_ad_count = preferences.getInt("setting_not_show_ad_count", 0);
        // 前两次启动不展示广告
        adAllowed = (not_show_ad_count >= 2);

        // Whenever no ad is shown, adFinished is set now, so only the splash timer and resume
        // state gate tryProceed.
        if (!appReady || command != null || launchUri != null || !adAllowed) {
            adFinished = true;
        } else  {
            AdProvider adManager = AdManager.createAdProvider();
            if (adManager != null && adContainer != null) {
                adManager.showSplashWithTimeout(WelcomeActivity.this, adContainer, adListener, AD_TIMEOUT_MS);
            } else {
                adFinished = true;
            }
        }
        // Written after adAllowed is computed, so this launch's choice uses the old count; the
        // counter grows on each non-ad launch whether or not an ad played.
        preferences.edit().putInt("setting_not_show_ad_count", not_show_ad_count + 1).apply();
        handler.sendEmptyMessageDelayed(MSG_SPLASH_DONE, SPLASH_DELAY_MS);


        // The cover cache is cleared 1500 ms after setup, still inside the 2500 ms splash window.
        if (appReady) {
            handler.postDelayed(() -> showCoverSelect(), 1500);
        }

        //检查更新
        checkUpdate();

        //拉取主页数据
        loadMainPage();
        loadMessagesCount(accountId);

        ///检查是否需要自动登录
        checkLogin();

        // Deep-link launches go to main at once, skipping the tryProceed gates; other launches
        // wait through waitForIdle.
        if (command == null && launchUri == null) {
            waitForIdle();
        } else {
            enterMain();
        }
    }

    /**
     * SETTING_RE_LOGIN stays -1 while unset. With no account, the value is only seeded to 1. With
     * an account, the reLogin test reduces to autoLogin < 1. Example: a stored 1 gives false; a
     * stored 0 or -1 gives true.
     */
    private void checkLogin() {
        ///自动登录
        int autoLogin = preferences.getInt("SETTING_RE_LOGIN", -1);
        if (TextUtils.isEmpty(accountId)) {
            if(-1 == autoLogin) {
                preferences.edit().putInt("SETTING_RE_LOGIN", 1).apply();
            }
            return;
        }

        boolean reLogin = !(-1 != autoLogin && autoLogin >= 1);
        loginCallback = new AccountLoginCallback(reLogin);
        AccountManager.getInstance().setUid(accountId).requestAccount(loginCallback);
    }

    private static void prefetchData() {
        MainDataManager.getInstance().getCachedModel();
    }

    /**
     * Writes 1 only when no value exists; an existing value is never changed here.
     */
    private void initConfigVersion() {
        int config_version = preferences.getInt("SETTING_CONFIG_VERSION", -1);
        if (-1 == config_version) {
            /// First Run
            preferences.edit().putInt("SETTING_CONFIG_VERSION", 1).apply();
        }
    }

    /**
     * Skipped before agreement or when offline. A success with data posts MSG_UPDATE_OK carrying
     * the Update; a failure, an empty body or an exception posts MSG_UPDATE_NONE.
     */
    private void checkUpdate() {
        if (!appReady) {
            return;
        }

        if (BApp.isNetworkAvailable()) {

            // A second presenter instance, so handler.removeCallbacksAndMessages does not clear
            // messages sent through this one.
            final Handler resultHandler = new ActivityPresenter(this);
            OkHttpClient client = OkHttpUtil.getActiveClient();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
            MainApiService service = retrofit.create(MainApiService.class);
            Map<String, Object> query = DataHelper.createAccountParams();
            Call<ResultData<Update>> call = service.getAppVersion(query);
            call.enqueue(new retrofit2.Callback<ResultData<Update>>() {
                @Override
                public void onFailure(@NonNull Call<ResultData<Update>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    resultHandler.sendEmptyMessage(MSG_UPDATE_NONE);
                }

                @Override
                public void onResponse(@NonNull Call<ResultData<Update>> call, @NonNull Response<ResultData<Update>> response) {
                    try {
                        ResultData<Update> result = response.body();
                        if (result != null && result.isSuccess() && result.data != null) {
                            Message msg = Message.obtain(resultHandler, MSG_UPDATE_OK, result.data);
                            msg.sendToTarget();
                        } else {
                            resultHandler.sendEmptyMessage(MSG_UPDATE_NONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultHandler.sendEmptyMessage(MSG_UPDATE_NONE);
                    }
                }
            });
        }
    }

    //加载首页
    private void loadMainPage() {
        if (!FeatureGate.isEnabled()) {
            return;
        } else if (!BApp.isNetworkAvailable()) {
            startBackgroundTask();
        } else {
            MainDataManager.fetchMainData(new LoadCallback<MainPageModel>() {
                @Override
                public void onSuccess(MainPageModel model) {

                }

                @Override
                public void onListSuccess(List<MainPageModel> list) {

                }

                @Override
                public void onError(int i, String s) {
                    startBackgroundTask();
                }

                @Override
                public void onStart() {

                }
            });
        }
    }

    //取消息数量
    private void loadMessagesCount(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            return;
        }

        MessageCountManager.getInstance().requestCount(userId, new LoadCallback<MessagesCount>() {
            @Override
            public void onSuccess(MessagesCount messagesCount) {
                Message.obtain(handler, MSG_MESSAGES_COUNT, messagesCount).sendToTarget();
            }

            @Override
            public void onListSuccess(List<MessagesCount> list) {
            }

            @Override
            public void onError(int i, String s) {
                Message.obtain(handler, MSG_MESSAGES_ERROR, s).sendToTarget();
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Blocked while a forced update is pending; otherwise it starts MainActivity once, with
     * whatever count, login state and link data are present, and finishes.
     */
    private void enterMain() {
        if (updateRequired) {
            return;
        }

        if (mainStarted) {
            return;
        }
        mainStarted = true;

        MainActivity.startWithMessages(this, messagesCount, loginState, command, launchUri);
        finish();
    }

    private void showCoverSelect() {
        CoverImageSelectActivity.clearCoverCache(this);
    }

    //here,welcome detail
    private void enterWelcomeDetail() {
        if (updateRequired) {
            return;
        }
        if (null != preferences) {
            preferences.edit().putInt("last_version", 6).apply();
        }
        welcomeDetailShown = true;

        /// 需要重新登录
        if (needReLogin) {
            loginState = "0";
            AccountManager.getInstance().logout();
            preferences.edit().putInt("SETTING_RE_LOGIN", 1).apply();
        }

        finish();
        startActivity(new Intent(this, WelcomeDetailActivity.class));
        overridePendingTransition(0, 0);
    }

    /**
     * Any stored value other than 6, including the default 0 on a fresh install, counts as a first
     * run after upgrade.
     */
    private boolean isFirstRunAfterUpgrade() {
        return preferences.getInt("last_version", 0) != 6;
    }

    /**
     * Cleanup runs only when appReady is true: pending messages are dropped, destroyed blocks late
     * tryProceed calls, and the ad container, login listener and share API are released.
     */
    @Override
    protected void onDestroy() {
        FeatureConfig.logError(TAG, "onDestroy");
        if (appReady) {
            handler.removeCallbacksAndMessages(null);
            destroyed = true;

            if (adContainer != null) {
                adContainer.removeAllViews();
            }

            AccountManager.getInstance().removeListener(loginCallback);

            clearCoverRefs();
            UMShareAPI.get(this).release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        FeatureConfig.logError(TAG, "onPause");
        resumed = false;
        super.onPause();
    }

    /**
     * Calling tryProceed here completes a step that was blocked while the screen was paused, for
     * example an ad that ended in the background.
     */
    @Override
    protected void onResume() {
        FeatureConfig.logError(TAG, "onResume");
        super.onResume();
        resumed = true;
        if (appReady) {
            tryProceed();
        }
    }

    /**
     * Example: splash timer at 2500 ms, ad dismissed at 4000 ms while resumed, so it proceeds at
     * 4000 ms; if paused then, it waits for onResume. Pending messages are removed first so a
     * later fallback MSG_AD_DONE cannot re-enter. Ad launch beats version check, which beats main.
     */
    private void tryProceed() {
        if (destroyed || !minSplashDone || !adFinished || !resumed) {
            return;
        }

        handler.removeCallbacksAndMessages(null);

        if (fromAdLaunch) {
            finish();
            overridePendingTransition(0, 0);
        } else if (needVersionCheck) {
            enterWelcomeDetail();
        } else {
            enterMain();
        }
    }

    /**
     * A null bundle keeps the defaults: false flags and null command and uri.
     */
    private void readExtras(Bundle bundle) {
        if (null == bundle) {
            return;
        }
        fromAdLaunch = bundle.getBoolean(EXTRA_AD_FLAG);
        openMainFlag = bundle.getBoolean(EXTRA_OPEN_MAIN_FLAG);
        command = bundle.getString(EXTRA_CMD);
        launchUri = bundle.getParcelable(EXTRA_URI);
    }

    /**
     * Saves the same four keys that readExtras reads, so a recreated activity keeps its launch
     * mode.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(EXTRA_AD_FLAG, fromAdLaunch);
        outState.putBoolean(EXTRA_OPEN_MAIN_FLAG, openMainFlag);
        outState.putString(EXTRA_CMD, command);
        outState.putParcelable(EXTRA_URI, launchUri);
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the task and sets openMainFlag, so onCreate keeps this instance and the normal splash
     * flow leads to main.
     */
    public static void launchMain(Context context) {
        if (null == context) {
            return;
        }
        Intent starter = new Intent(context, WelcomeActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle param = new Bundle(1);
        param.putBoolean(EXTRA_OPEN_MAIN_FLAG, true);
        starter.putExtras(param);
        context.startActivity(starter);
    }

    /**
     * Adds to a new task without clearing it; the command and uri make initContent skip the ad and
     * call enterMain directly.
     */
    public static void launchWithCommand(Context context, String command, Uri uri) {
        if (null == context) {
            return;
        }
        AppLog.debug(TAG, "WelcomeActivity start cmd:" + command + ", uri:" + uri);
        Intent starter = new Intent(context, WelcomeActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle param = new Bundle(3);
        param.putBoolean(EXTRA_OPEN_MAIN_FLAG, true);
        param.putString(EXTRA_CMD, command);
        param.putParcelable(EXTRA_URI, uri);
        starter.putExtras(param);
        context.startActivity(starter);
    }

    /**
     * for ad launcher
     */
    public static void launchWithAd(Context context) {
        if (null == context) {
            return;
        }
        Intent starter = new Intent(context, WelcomeActivity.class);
        starter.putExtra(EXTRA_AD_FLAG, true);
        context.startActivity(starter);
    }

    /**
     * reLogin is fixed by checkLogin. Both callbacks write only loginState and the stored flag;
     * they never navigate.
     */
    private class AccountLoginCallback implements AccountManager.LoginListener {
        private final boolean reLogin;

        AccountLoginCallback(boolean reLogin) {
            this.reLogin = reLogin;
        }

        /**
         * Only when reLogin is true: the state becomes "0", the account is logged out, and the
         * flag is set back to 1.
         */
        @Override
        public void onFailure2() {
            if (reLogin) {
                ///自动登录失败
                loginState = "0";
                AccountManager.getInstance().logout();
                preferences.edit().putInt("SETTING_RE_LOGIN", 1).apply();
            }
        }

        /**
         * Example with reLogin true: usertype 3 with isWechatBound() false gives state "3" and a
         * logout; usertype 2 with an empty openid gives state "2" and a logout; otherwise the
         * login stands.
         */
        @Override
        public void onSuccess4(Account account) {
            if (null == account) {
                return;
            }
            String openid = account.getOpenid();

            if (reLogin) {
                //重新登录成功
                preferences.edit().putInt("SETTING_RE_LOGIN", 1).apply();

                int usertype = account.getUsertype();
                if ("3".equals(String.valueOf(usertype)) && !account.isWechatBound()) {
                    loginState = "3";
                    AccountManager.getInstance().logout();
                } else if (TextUtils.isEmpty(openid)) {
                    loginState = String.valueOf(usertype);
                    AccountManager.getInstance().logout();
                }
            }
        }
    }

    /**
     * Drops the references to the container and listener once the activity is destroyed.
     */
    private void clearCoverRefs() {
        adContainer = null;
        adListener = null;
    }

    /**
     * Every method is empty, so a subclass overrides only the events it needs.
     */
    public static class EmptyNativeAdCallback implements NativeAdCallback{
        @Override
        public void onADLoaded(List<? extends View> list) {

        }

        @Override
        public void onAdError(int i, String s) {
        }

        @Override
        public void onAdExposed(View view) {
        }

        @Override
        public void onAdClicked(View view) {
        }

        @Override
        public void onAdReady(View view) {
        }

        @Override
        public void onAdStarted(View view) {
        }

        @Override
        public void onAdProgress(View view) {
        }

        @Override
        public void onAdPaused(View view) {
        }

        @Override
        public void onAdResumed(View view) {
        }

        @Override
        public void onAdClosed(View view) {

        }
    }

    /**
     * Events for native ads loaded through AdProvider.showAdWithListener; the views passed are the
     * ad views.
     */
    public interface NativeAdCallback {
        void onADLoaded(List<? extends View> list);
        void onAdError(int i, String s);
        void onAdExposed(View view);
        void onAdClicked(View view);

        void onAdClosed(View view);

        void onAdStarted(View view);
        void onAdProgress(View view);

        void onAdReady(View view);

        void onAdPaused(View view);

        void onAdResumed(View view);
    }

    /**
     * Events that an AdProvider reports while a splash or feed ad runs.
     */
    public interface AdCallback {
        void onAdPresent();
        void onAdDismissed();
        void onAdFailed(String s);
        void onAdTick(long l);
        void onAdLoaded();
        void onAdClick();
        void onAdIgnored();
        void onADExposure();
    }

    /**
     * Ad provider returned by AdManager.createAdProvider; this activity uses only
     * showSplashWithTimeout.
     */
    public interface AdProvider {
        /**
         * 显示闪屏广告
         *
         * @param activity  上下文
         * @param container 广告容器
         * @param callback  广告回调
         */
        void showSplashAd(@NonNull Activity activity, @NonNull ViewGroup container, @NonNull AdCallback callback);


        /**
         * 加载Feed广告
         *
         * @param context   上下文
         * @param container 广告容器
         * @param width     广告栏宽度
         * @param height    广告栏高度
         * @param posId     广告id
         * @param callback  广告回调
         */
        void loadFeedAd(@NonNull Context context, @NonNull ViewGroup container, int width, int height,@NonNull String posId, @NonNull AdCallback callback);


        /**
         * 预加载广告
         *
         * @param context  上下文
         * @param callback 广告回调
         */
        void preloadAd(@NonNull Context context, @NonNull AdCallback callback);


        /**
         * 加载广告
         *
         * @param context  上下文
         * @param callback 广告回调
         */
        void loadAd(@NonNull Context context, @NonNull AdCallback callback);

        /**
         * 关闭广告.
         */
        void close();

        /**
         * 展示原生广告
         *
         * @param activity   上下文
         * @param posId      广告id
         * @param adCount    广告数量
         * @param nativeAdCallback 广告回调
         */
        void showAdWithListener(@NonNull Activity activity,
                                @NonNull String posId,
                                int adCount,
                                @NonNull NativeAdCallback nativeAdCallback);

        /**
         * 带超时时间的加载开屏
         */
        void showSplashWithTimeout(Activity activity, ViewGroup adContainer, WelcomeActivity.AdCallback adListener, long timeOut);
    }

    /**
     * Standalone splash listener: it logs and counts events and, on dismissal, hides the container
     * and closes the provider. The provider is then nulled, so a second dismissal does not close
     * it again.
     */
    public static class SplashAdListener implements AdCallback {
        private final String LOG_TAG = "AD";
        private Context context;
        private AdProvider adManager;
        private ViewGroup container;

        /**
         * container and adManager may be null; each is checked before use in onAdDismissed.
         */
        public SplashAdListener(@NonNull Context context, ViewGroup container, AdProvider adManager) {
            this.context = context;
            this.adManager = adManager;
            this.container = container;
        }

        @Override
        public void onAdPresent() {
            FeatureConfig.logError(LOG_TAG, "onAdPresent");
            FeatureConfig.UmengEvents.onEvent(context, "ad_show");
        }

        @Override
        public void onAdDismissed() {
            FeatureConfig.logError(LOG_TAG, "onAdDismissed");
            if (null != container) {
                container.setVisibility(View.GONE);
            }
            if (null != adManager) {
                adManager.close();
                adManager = null;
            }
        }

        @Override
        public void onAdFailed(String s) {
            FeatureConfig.logError(LOG_TAG, "onAdFailed:" + s);
            FeatureConfig.UmengEvents.onEvent(context, "ad_fail");
        }

        @Override
        public void onAdTick(long l) {
            FeatureConfig.logError(LOG_TAG, "onAdTick:" + l);
        }

        @Override
        public void onAdLoaded() {
            FeatureConfig.logError(LOG_TAG, "onAdLoaded");
        }

        @Override
        public void onAdClick() {
            FeatureConfig.logError(LOG_TAG, "onAdClick");
            FeatureConfig.UmengEvents.onEvent(context, "ad_click");
        }

        @Override
        public void onAdIgnored() {
            /// unused
        }

        @Override
        public void onADExposure() {
            AppLog.debug(LOG_TAG, "onADExposure");
        }
    }

}
