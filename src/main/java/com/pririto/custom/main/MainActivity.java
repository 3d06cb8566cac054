/*
 * Runs the app's main screen: a bottom bar of up to five tabs whose fragments are created on first
 * use, kept by tag and switched by hide and show, plus a right-hand drawer of account and info
 * links. Tab choice goes through two statics: currentTab is the tab wanted and selectedTab the tab
 * shown. Clicks, onResume and onNewIntent set currentTab and call updateTabUi, which ends in a
 * show method that records selectedTab. Retrofit callbacks and timers become MSG_* messages
 * handled in onMessage, which also drives a repeating unread-count poll. Startup is split between
 * onCreate, a delayed update and rating check, and onIdle, which routes a pending launch command
 * once. Binding prompts, first-login coupons and WeChat binding are one-shot flows guarded by
 * flags in BApp and SharedPreferences.
 */
package com.pririto.custom.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.holder.Holder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.heytap.msp.push.HeytapPushManager;
import com.pririto.custom.RouterActivity;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountActivity;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.BindInfoActivity;
import com.pririto.custom.account.BindTipDialog;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.account.UserFavoriteActivity;
import com.pririto.custom.activity.AboutActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.CouponsActivity;
import com.pririto.custom.activity.LomoActivity;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.activity.MoreActionDialog;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.PersonalInfoActivity;
import com.pririto.custom.activity.ServiceActivity;
import com.pririto.custom.activity.SettingActivity;
import com.pririto.custom.activity.ShareDialogFragment;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.address.AddrListActivity;
import com.pririto.custom.album.AlbumWorksActivity;
import com.pririto.custom.article.ArticleEditActivity;
import com.pririto.custom.article.ArticlesActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.MainPageListener;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.book.TemplatesActivity;
import com.pririto.custom.card.CardsActivity;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.CouponModel;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.UpdateManager;
import com.pririto.custom.define.User;
import com.pririto.custom.ecard.ECardFragment;
import com.pririto.custom.feed.MessageCountManager;
import com.pririto.custom.feed.MessagesCount;
import com.pririto.custom.model.RequestCoupons;
import com.pririto.custom.picker.PhotoLoader;
import com.pririto.custom.product.ProductDetail;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.custom.push.PushHelper;
import com.pririto.custom.qw.QwVideoWorksActivity;
import com.pririto.custom.qwcollage.QwCollageWorksActivity;
import com.pririto.custom.recyclebin.RecycleBinActivity;
import com.pririto.custom.server.AccountApi;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.upload.UploadService;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.ShareHelper;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import feature.FeatureGate;

/**
 * 主界面：底部导航各页、右侧抽屉
 */
public class MainActivity extends BaseActivity implements BindTipDialog.BindTipListener, ECardFragment.OnECardActionListener, CartFragment.CartHost,
        View.OnClickListener, MainView, ProgressListener, GrantDialogFragment.GrantListener, AdPolicyDialog.DialogListener, MoreActionDialog.ShareListenerProvider {

    /**
     * Extra and saved-state key for the tab to open. restoreInstanceState reads it into
     * currentTab, and onSaveInstanceState writes selectedTab under it.
     */
    public static final String TAB_SELECT_KEY = "PARAM_TAB_SELECT";
    /** 无tab */
    private static final int NO_TAB = -1;
    /**
     * Keys for the per-article image limits and the relogin account id. The two limit keys are
     * written by onSaveInstanceState, and WECHAT_RELOGIN_KEY only by startWithMessages.
     * restoreInstanceState reads all three back.
     */
    private static final String IMAGE_MAX_COUNT_KEY = "EXTRA_IMAGE_MAX_COUNT";
    private static final String IMAGE_MAX_COUNT_VIP_KEY = "EXTRA_IMAGE_MAX_COUNT_VIP";
    private static final String WECHAT_RELOGIN_KEY = "EXTRA_WECHAT_RELOGIN";
    /** 启动命令参数 */
    private static final String CMD_KEY = "EXTRA_CMD";
    /**
     * Launch extra holding a notification Uri. onIdle routes it in preference to CMD_KEY when both
     * are present.
     */
    private static final String URI_KEY = "EXTRA_URI";
    private static final String CMD_SOURCE_KEY = "EXTRA_CMD_SOURCE";
    /**
     * Request codes for startActivityForResult. Only REQUEST_CODE_BIND_PHONE has its own branch in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN = 3241;
    /** 绑定手机号 */
    private static final int REQUEST_CODE_BIND_PHONE = 5721;

    /**
     * Message codes for product loading. Each carries arg1 = 1 when loadProduct was called with
     * wait = true, so the cover, toasts and the editor launch happen only for loads a user is
     * waiting on.
     */
    private static final int MSG_PRODUCT_START = 11, MSG_PRODUCT_LOADED = 12, MSG_PRODUCT_FAILED = 13;
    /**
     * Coupon result codes. MSG_COUPONS_LOADED carries the coupon list in obj.
     */
    private static final int MSG_COUPONS_LOADED = 21, MSG_COUPONS_FAILED = 22, MSG_RESERVED_XALBUM = 23;

    /**
     * Sent 3000 ms after startup. onMessage shows the rating prompt once UpdateManager is no
     * longer busy, and otherwise sends this code again.
     */
    private static final int MSG_ENTER_PAGE = 31;
    /**
     * Code for the repeating unread-count poll. Every send in this class is preceded by
     * removeMessages(MSG_MESSAGE_POLL), so at most one poll is queued at a time.
     */
    private static final int MSG_MESSAGE_POLL = 40;
    /**
     * Asks onMessage to re-read the current user and possibly show a binding prompt.
     */
    private static final int MSG_USER_REFRESH = 50;
    /**
     * Results of the WeChat bind request. MSG_BIND_ERROR may carry a String in obj and
     * MSG_BIND_INFO a LoginActivity.BindResult.
     */
    private static final int MSG_BIND_ERROR = 60, MSG_BIND_OK = 61, MSG_BIND_INFO = 62;
    /** 轮询周期：单位毫秒*/
    private static final int MESSAGE_POLL_INTERVAL_MS = 120000;

    /**
     * Tab indexes come from the AdManager.MainTabs.TABS table. Positions past the table's length
     * become -1, so with three entries FOURTH_TAB and FIFTH_TAB are both -1, which the -1 !=
     * guards elsewhere rely on. HOME_TAB and SECOND_TAB index TABS directly, so the table must
     * have at least two entries.
     */
    public static final int HOME_TAB = AdManager.MainTabs.TABS[0].tabIndex;
    public static final int SECOND_TAB = AdManager.MainTabs.TABS[1].tabIndex;
    public static final int THIRD_TAB = AdManager.MainTabs.TABS.length > 2 ? AdManager.MainTabs.TABS[2].tabIndex : -1;
    public static final int FOURTH_TAB = AdManager.MainTabs.TABS.length > 3 ? AdManager.MainTabs.TABS[3].tabIndex : -1;
    public static final int FIFTH_TAB = AdManager.MainTabs.TABS.length > 4 ? AdManager.MainTabs.TABS[4].tabIndex : -1;

    private static final String TAG = MainActivity.class.getSimpleName();

    /** 要显示的tab */
    public static int currentTab = HOME_TAB;
    /** 当前已显示的tab */
    private static int selectedTab = HOME_TAB;

    /**
     * References to each tab's fragment. Each show method re-reads its fragment from the
     * FragmentManager by tag, so after recreation an existing fragment is reused rather than a
     * duplicate being added.
     */
    private BaseFragment homeFragment;
    private BaseFragment secondFragment;
    private BaseFragment thirdFragment;
    private BaseFragment fourthFragment;
    private BaseFragment fifthFragment;

    /**
     * Clickable tab buttons whose selected state marks the shown tab. A tab the layout lacks
     * leaves its field null, which is why the fourth and fifth are null-checked.
     */
    private View tabHomeIndicator,tabHomeIcon;

    private View tabSecondIndicator;

    private View tabThirdIndicator;

    private View tabFourthIndicator;

    private View tabFifthIndicator;

    /**
     * Text badge on the third tab. It is found only in layout variant B, so in other variants
     * updateMessageBadge skips it.
     */
    private TextView tabThirdTxtTip;

    /**
     * Handler created from this activity. The MSG_* codes, delayed work and the rating
     * postponement runnable are queued on it.
     */
    private final WeakHandler handler = new WeakHandler(this);

    /**
     * Second-tab icon, found only in the default layout variant. It is laid out again when the
     * fifth tab is selected.
     */
    private View tabSecondIcon;

    /**
     * Red-dot views. Which ids they map to depends on the layout variant picked in initViews, and
     * tabThirdTip is set only in variant A.
     */
    private View tabFourthTip;

    private View tabThirdTip;

    /**
     * Banner slot, present only in layout variant B. bannerHolder is the ad provider shown in it,
     * created by showBanner and closed in onDestroy.
     */
    private ViewGroup adContainer;
    private WelcomeActivity.AdProvider bannerHolder;

    /**
     * A value above 0 makes the upload-service connection cancel the pending notification when it
     * connects. It is saved and restored as INTENT_FROM.
     */
    private int intentFrom;
    private SharedPreferences preferences;
    /**
     * Binder set in onServiceConnected. It stays null until the upload service connects, and
     * upload calls do nothing until then.
     */
    private UploadService.LocalBinder uploadService;
    private String userName;
    /**
     * Current user id, re-read from Account at many entry points. An empty value means logged out,
     * which hides badges and skips coupons, polling and prompts.
     */
    private String accountId = "";
    /**
     * True while fetchAccount's request is in flight. onResume skips its MSG_USER_REFRESH while
     * this is set.
     */
    private boolean requestingAccount;

    private BroadcastReceiver refreshReceiver;

    /**
     * Home data handed to newly created tab fragments. A null model, or hasNewPage set, makes
     * checkPopup reload it.
     */
    private MainPageModel mainPageModel;

    /**
     * Launch command from the extras or saved state. onIdle consumes it once and clears it.
     */
    private String commandExtra;

    private Uri uriExtra;

    private boolean hasNewPage;

    /**
     * Two message entry views. messagesLayoutMain is used on the home tab when ads are disabled
     * and messagesLayout otherwise. Both open the order page.
     */
    private View fakeBarView;
    private View messagesLayout;
    private TextView messagesCountText;

    private View messagesLayoutMain;
    private TextView messagesCountTextMain;

    /**
     * Last unread counts. Null, or a total of 0, hides every badge.
     */
    private MessagesCount messagesCount;

    /** 右侧账户、配置、反馈等边栏 */
    private DrawerLayout drawerLayout;
    /**
     * Drawer panel view. onKeyUp passes it to isDrawerOpen so that back closes an open drawer.
     */
    private View drawerContentView;

    /**
     * Prevents loadMainPageData from starting a second fetch while one is running.
     */
    private boolean mainDataLoading;

    private boolean agreeComplete;

    /**
     * Passed to bindUploadService in onStart and unbound in onDestroy. On connect it stores the
     * binder and, if the activity was launched with intentFrom > 0, cancels the pending
     * notification. An exception there is only printed, so the connection callback does not crash.
     */
    private ServiceConnection uploadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            setUploadService(MainActivity.this, (UploadService.LocalBinder) binder);
            if (getIntentFrom(MainActivity.this) > 0) {
                try {
                    uploadPending(MainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Order page type 2 needs a login. checkLoggedIn redirects to login and returns false when
     * there is no user id.
     */
    private void openOrderPage() {
        if (!checkLoggedIn()) return;
        NormalActivity.startWithType(this, 2);
    }

    /**
     * Shows a GrantDialogFragment for the given account that the user cannot cancel. Its onGranted
     * or onDenied callback comes back to this activity.
     */
    private void showGuideDialog(String accountId) {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment fragment = GrantDialogFragment.newInstance(accountId);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
        fragment.setCancelable(false);
        fragment.show(fm, GrantDialogFragment.class.getName());
    }

    /** 上次按返回键的时间，用于两次返回退出 */
    private long lastBackTime = 0L;

    /**
     * Image limits per article, normal and VIP. They are filled from the product or tuwen detail
     * and survive recreation through saved state.
     */
    private int imageMaxCount;

    private int imageMaxCountVip;

    /** 微信再次登录标识 */
    private String wechatReloginExtra;

    /**
     * A null context is ignored. NEW_TASK allows non-activity contexts to start it, and CLEAR_TOP
     * removes any activities above an existing instance.
     */
    public static void start(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Packs message counts, a relogin account id, a command and a Uri into the extras. With no
     * saved state, onCreate reads them through restoreInstanceState. A non-empty relogin id opens
     * the grant dialog once the app is ready, and onIdle later routes the Uri or command.
     */
    public static void startWithMessages(Context context, MessagesCount messagesCount, String accountId, String cmd, Uri uri) {
        if (context == null) return;
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle(4);
        bundle.putParcelable("KEY_MESSAGES_COUNT",messagesCount);
        bundle.putString(WECHAT_RELOGIN_KEY,accountId);
        bundle.putString(CMD_KEY, cmd);
        bundle.putParcelable(URI_KEY, uri);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Sets the static currentTab to SECOND_TAB as well as putting it in the extras. A running
     * instance then switches tabs in onNewIntent or onResume, even though neither reads the new
     * intent's extras. Start failures are only printed.
     */
    public static void startWithSecondTab(Context context) {
        if(context == null) return;
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle(2);
            bundle.putInt(TAB_SELECT_KEY, currentTab = SECOND_TAB);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts either saved state or launch extras. Missing ints read as 0 and missing objects as
     * null. The home model and hasNewPage come from MainDataManager's cache whichever bundle is
     * given: the pair's first element becomes hasNewPage and its second the model.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState;
        if(bundle==null) return;
        messagesCount= bundle.getParcelable("KEY_MESSAGES_COUNT");
        this.intentFrom = bundle.getInt("INTENT_FROM");
        Pair<Boolean, MainPageModel> modelPair = MainDataManager.getInstance().getCachedModel();
        this.mainPageModel = modelPair.second;
        this.hasNewPage = modelPair.first;
        currentTab = bundle.getInt(TAB_SELECT_KEY);
        this.imageMaxCount = bundle.getInt(IMAGE_MAX_COUNT_KEY);
        this.imageMaxCountVip = bundle.getInt(IMAGE_MAX_COUNT_VIP_KEY);
        this.wechatReloginExtra = bundle.getString(WECHAT_RELOGIN_KEY);
        commandExtra = bundle.getString(CMD_KEY);
        uriExtra = bundle.getParcelable(URI_KEY);
    }

    /**
     * 更新未读消息数徽标
     */
    private void updateMessageBadge() {
        // Badges show only for a logged-in user whose total is positive. The same formatted text
        // goes to both message counters and the third-tab text tip. Every other case resets them
        // to "0" and INVISIBLE, which keeps their layout space. The wallet red dot is refreshed at
        // the end in every case.
        if (!TextUtils.isEmpty(accountId)) {
            MessagesCount count = messagesCount;
            if (count != null && count.getTotalCount() > 0) {
                int displayCount = messagesCount.getTotalCount();
                String m = FormatUtils.formatBadgeCount(displayCount);
                if (messagesCountText != null) {
                    messagesCountText.setText(m);
                    messagesCountText.setVisibility(View.VISIBLE);
                    messagesCountTextMain.setText(m);
                    messagesCountTextMain.setVisibility(View.VISIBLE);
                }
                if(tabThirdTxtTip!=null){
                    tabThirdTxtTip.setText(m);
                    tabThirdTxtTip.setVisibility(View.VISIBLE);
                }
            } else {
                if (messagesCountText != null) {
                    messagesCountText.setText("0");
                    messagesCountText.setVisibility(View.INVISIBLE);
                    messagesCountTextMain.setText("0");
                    messagesCountTextMain.setVisibility(View.INVISIBLE);
                }
                if(tabThirdTxtTip!=null){
                    tabThirdTxtTip.setText("0");
                    tabThirdTxtTip.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            if (messagesCountText != null) {
                messagesCountText.setText("0");
                messagesCountText.setVisibility(View.INVISIBLE);
                messagesCountTextMain.setText("0");
                messagesCountTextMain.setVisibility(View.INVISIBLE);
            }
            if(tabThirdTxtTip!=null){
                tabThirdTxtTip.setText("0");
                tabThirdTxtTip.setVisibility(View.INVISIBLE);
            }
        }
        updateWalletTip();
    }

    /**
     * Cancels the upload notification keyed by BApp.lastLocationTime and zeroes that time so it
     * runs once. It does nothing until the service binder exists or while the time is 0.
     */
    private void uploadPendingWork() {
        if(BApp.lastLocationTime>0&& uploadService !=null) {
            uploadService.getService().cancelNotification(null, BApp.lastLocationTime);
            BApp.lastLocationTime=0;
        }
    }

    /**
     * Handles the fourth-tab red dot. It is hidden when logged out. While SECOND_TAB is the shown
     * tab, the wallet, cart and order flags are cleared and the dot hidden. On any other tab the
     * dot shows if any of the three flags is set.
     */
    private void updateWalletTip() {
        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            if (tabFourthTip != null) {
                tabFourthTip.setVisibility(View.INVISIBLE);
            }
            if (tabThirdTip != null) {
                tabThirdTip.setVisibility(View.INVISIBLE);
            }
            return;
        }
        GuideTipPrefs tipPrefs = GuideTipPrefs.getInstance();
        if (SECOND_TAB != selectedTab) {
            //是否显示小红点
            if (tipPrefs.isTipNewWalletMessage() || tipPrefs.isTipNewCartMessage() || tipPrefs.isTipNewOrderMessage()) {
                tabFourthTip.setVisibility(View.VISIBLE);
            } else {
                tabFourthTip.setVisibility(View.INVISIBLE);
            }
        }
        else {
            tipPrefs.setTipNewWalletMessage(false);
            tipPrefs.setTipNewCartMessage(false);
            tipPrefs.setTipNewOrderMessage(false);
            tabFourthTip.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 退出程序时清理
     */
    private void cleanup(){
        // Releases the photo loader, the web and template caches and in-memory images, then resets
        // BApp's process flags (useTestServer, needCheckUpdate, mainRunning). It is called on
        // double-back exit, on exitApp and on the update dialog's exit.
        PhotoLoader.release();
        clearCache();
        ImageLoader.getInstance().clearMemory(this);
        BApp.useTestServer = true;
        BApp.needCheckUpdate = true;
        BApp.mainRunning = false;
    }

    private void clearCache() {
        WebViewWorksActivity.clearCache();
        TemplatesActivity.noop();
    }

    /**
     * Called from onResume. It re-reads the user id and openid, updates the red dot, then tries
     * the one-time first-login coupon fetch.
     */
    private void refreshAccount() {
        accountId = Account.getCurrentUserId();
        userName = Account.getCurrentOpenid();
        updateWalletTip();
        handleFirstLogin();
    }

    /**
     * Set while loadProduct's request is running. It is cleared only in the MSG_PRODUCT_LOADED and
     * MSG_PRODUCT_FAILED cases of onMessage, so a result that never arrives keeps later calls
     * blocked.
     */
    private boolean productLoading;

    /**
     * 加载图文商品详情
     */
    private void loadProduct(boolean wait) {
        // AppConstants2.totalBytes is used as the product id. When it is 0 or less, the main data
        // is fetched again instead, with a toast if wait is true. Without a network nothing is
        // sent.
        if(productLoading) return;
        if (0L >= AppConstants2.totalBytes) {
            MainDataManager.fetchMainData(null);
            if(wait) showShortToast("数据错误");
            return;
        }
        if(!BApp.isNetworkAvailable()) {
            if(wait) showNoNetworkToast();
            return;
        }
        // With wait = true, MSG_PRODUCT_START shows the cover first. Each result message carries
        // arg1 = 1, so onMessage removes the cover, shows a toast and may open the editor.
        productLoading = true;
        if (wait) handler.sendEmptyMessage(MSG_PRODUCT_START);
        long productId = AppConstants2.totalBytes;
        BaseActivity.ActivityPresenter activityPresenter = new BaseActivity.ActivityPresenter(this);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
        MainApiService apiService = new Retrofit.Builder().baseUrl("https://api.photoapp.example/")
                .addConverterFactory(GsonConverterFactory.create(gson)).client(OkHttpUtil.getActiveClient())
                .build().create(MainApiService.class);
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("productid", productId);
        apiService.fetchProductDetail(params).enqueue(new retrofit2.Callback<ResultData<ProductDetail>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<ProductDetail>> call, @NonNull Response<ResultData<ProductDetail>> response) {
                try {
                    ResultData<ProductDetail> resultData = response.body();
                    if (resultData != null && resultData.isSuccess() && null != resultData.data) {
                        // The limits are stored on the activity here and again in
                        // MSG_PRODUCT_LOADED from the same object. The preference copy is written
                        // only when the normal limit is positive.
                        setImageMaxCount(MainActivity.this, resultData.data.getMaxPicCount());
                        setImageMaxCountVip(MainActivity.this, resultData.data.getMaxVipPower());
                        if (getImageMaxCount(MainActivity.this) > 0) {
                            GuideTipPrefs.getInstance().setArticleSectionMaxCounts(getImageMaxCount(MainActivity.this), getImageMaxCountVip(MainActivity.this));
                        }
                        Message.obtain(activityPresenter,MSG_PRODUCT_LOADED, wait ?1:0, 0, resultData.data).sendToTarget();
                        return;
                    }
                    // A null body, an unsuccessful result or null data all send FAILED. The
                    // server's description, when present, becomes the toast text.
                    String msg = (resultData != null) ? resultData.getResultdesc() :null;
                    Message.obtain(activityPresenter, MSG_PRODUCT_FAILED, wait ?1:0, 0, msg).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    Message.obtain(activityPresenter,MSG_PRODUCT_FAILED, wait ?1:0, 0).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<ProductDetail>> call, @NonNull Throwable t) {
                t.printStackTrace();
                Message.obtain(activityPresenter,MSG_PRODUCT_FAILED, wait ?1:0, 0).sendToTarget();
            }
        });
    }

    /**
     * 拉取用户信息，检查微信绑定状态
     */
    private void fetchAccount() {
        // The id is captured first, so a response that arrives after a user switch does not set
        // the partner union id for the new user. With an empty id no request is made and
        // requestingAccount is left as it was.
        final String userIdSnapshot = accountId;
        if(TextUtils.isEmpty(userIdSnapshot)) return;
        requestingAccount = true;
        // Every outcome except onStart clears requestingAccount through the static setter, so an
        // error cannot leave onResume's refresh blocked.
        LoadCallback<Account> listener = new LoadCallback<Account>() {
            @Override
            public void onError(int errorID, String message) {
                setRequestingAccount(MainActivity.this, false);
            }

            @Override
            public void onListSuccess(List<Account> object) {
                setRequestingAccount(MainActivity.this, false);
            }

            @Override
            public void onSuccess(Account object) {
                setRequestingAccount(MainActivity.this, false);
                // A non-null account marks the WeChat bind check as shown in preferences.
                // MSG_USER_REFRESH is sent even for a null account, and may lead to a bind prompt.
                if(null!=object) {
                    if(object.isPartner() && userIdSnapshot.equals(getAccountIdValue(MainActivity.this))) {
                        AccountManager.getInstance().setPartnerUnionId("FakePartnerUnionId");
                    }
                    GuideTipPrefs.markCheckBindWechatShown(getPreferences(MainActivity.this));
                }
                Message.obtain(getHandler(MainActivity.this), MSG_USER_REFRESH).sendToTarget();
            }

            @Override
            public void onStart() {
            }
        };
        // The response body goes to handleData. A network failure, and any exception while
        // building the call, both report fail(1, ...) through the same dispatcher.
        CallbackDispatcher<Account> callback = new CallbackDispatcher<>(listener);
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.photoapp.example/")
                    .addConverterFactory(GsonConverterFactory.create()).client(OkHttpUtil.getDefaultClient())
                    .build();
            AccountApi accountApi = retrofit.create(AccountApi.class);
            Call<ResultData<Account>> call = accountApi.isBindWeiXin(DataHelper.createAccountParams());
            call.enqueue(new retrofit2.Callback<ResultData<Account>>() {
                @Override
                public void onFailure(@NonNull Call<ResultData<Account>> call, @NonNull Throwable t) {
                    callback.fail(1, "出错了!");
                }

                @Override
                public void onResponse(@NonNull Call<ResultData<Account>> call, @NonNull Response<ResultData<Account>> response) {
                    callback.handleData(response.body());
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
            callback.fail(1, "出错了!");
        }
    }

    /**
     * Set while fetchCoupons runs. handleFirstLogin does not start another fetch while it is true.
     */
    private boolean couponLoading = false;

    /**
     * 首次登录时拉取当前用户的优惠券
     */
    private void fetchCoupons() {
        // Requests the current user's coupons with status 1. Only a successful body with a
        // non-null list sends MSG_COUPONS_LOADED. A null body, an unsuccessful result, an
        // exception or a network failure sends MSG_COUPONS_FAILED, and onMessage has no case for
        // that code.
        if(TextUtils.isEmpty(accountId)) return;
        couponLoading = true;
        BaseActivity.ActivityPresenter activityPresenter = new BaseActivity.ActivityPresenter(this);
        RequestCoupons requestCoupons = new RequestCoupons(accountId);
        requestCoupons.setStatus(1);
        new Retrofit.Builder().baseUrl("https://api.photoapp.example/")
                .addConverterFactory(GsonConverterFactory.create()).client(OkHttpUtil.getDefaultClient())
                .build().create(MainApiService.class).getCouponList(requestCoupons).enqueue(new retrofit2.Callback<ResultList<CouponModel>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<CouponModel>> call, @NonNull Response<ResultList<CouponModel>> response) {
                setCouponLoading(MainActivity.this, false);
                try {
                    ResultList<CouponModel> resultList = response.body();
                    if (resultList != null && resultList.isSuccess() && resultList.list != null) {
                        Message.obtain(activityPresenter,MSG_COUPONS_LOADED, resultList.list).sendToTarget();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activityPresenter.sendEmptyMessage(MSG_COUPONS_FAILED);
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<CouponModel>> call, @NonNull Throwable t) {
                setCouponLoading(MainActivity.this, false);
                t.printStackTrace();
                activityPresenter.sendEmptyMessage(MSG_COUPONS_FAILED);
            }
        });
    }

    /**
     * getDefaultTab, getSecondaryTab and getFallbackTab all return SECOND_TAB. getDefaultTab is
     * the value getCurrentTab hands to the refresh receiver.
     */
    private int getDefaultTab(){
        return SECOND_TAB;
    }

    private int getSecondaryTab(){
        return SECOND_TAB;
    }

    private int getFallbackTab(){
        return SECOND_TAB;
    }

    /**
     * Index stored in the last entry of the tab table. onProgress compares currentTab with it.
     */
    private int getLastTab(){
        return AdManager.MainTabs.TABS[AdManager.MainTabs.TABS.length-1].tabIndex;
    }

    private void initBottomNav(){
        // With ads disabled, a logged-out user who would land on the third tab is moved to home
        // before the first updateTabUi.
        if(!AdManager.isAdEnabled() && THIRD_TAB == currentTab && TextUtils.isEmpty(accountId)){
            currentTab = HOME_TAB;
        }
        updateTabUi();
        // Both message entries share one handler, which drops rapid repeats and opens the order
        // page.
        View.OnClickListener onClickListener = view1 -> onMessageClick(view1);
        messagesLayout.setOnClickListener(onClickListener);
        messagesLayoutMain.setOnClickListener(onClickListener);
        updateMessageBadge();
    }

    private void onMessageClick(View view) {
        if (isRapidRepeat()) return;
        openOrderPage();
    }

    /**
     * 进入底部导航相应页面
     */
    private void updateTabUi() {
        //显示小红点
        if (FeatureGate.isBottomBarEnabled()) {
            // On the home tab with ads disabled, the in-page entry is shown. On other tabs the
            // floating entry is shown, its selection cleared and its top margin reset to 0;
            // onProgress may select it again. With the bottom-bar feature off, both are hidden.
            if (currentTab == HOME_TAB && !AdManager.isAdEnabled()) {
                messagesLayoutMain.setVisibility(View.VISIBLE);
                messagesLayout.setVisibility(View.INVISIBLE);
            } else {
                messagesLayoutMain.setVisibility(View.INVISIBLE);
                messagesLayout.setVisibility(View.VISIBLE);
                messagesLayout.setSelected(false);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messagesLayout.getLayoutParams();
                layoutParams.topMargin = 0;
                messagesLayout.setLayoutParams(layoutParams);
            }
        } else {
            messagesLayoutMain.setVisibility(View.INVISIBLE);
            messagesLayout.setVisibility(View.INVISIBLE);
        }
        // Shows the fragment for currentTab. The show method called there updates selectedTab.
        updateTabSelection(currentTab);
        if (drawerLayout != null) {
            // The drawer can be swiped open only when ads are enabled and currentTab equals the
            // table length minus one, which is 4 with five tabs. In every other case it is locked
            // closed.
            if(AdManager.isAdEnabled() && currentTab== AdManager.MainTabs.TABS.length-1) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            else {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    /**
     * Builds one uncommitted transaction that hides every visible tab fragment except the one for
     * index. The caller adds or shows its own fragment and commits. An index that matches no tab
     * gives an empty transaction. The fifth-tab branch tests -1 first, so a missing fifth tab
     * never matches.
     */
    private FragmentTransaction hideOtherFragments(int index) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if(HOME_TAB == index) {
            if (secondFragment!=null && secondFragment.isVisible()) {
                fragmentTransaction.hide(secondFragment);
            }
            if (thirdFragment!=null && thirdFragment.isVisible()) {
                fragmentTransaction.hide(thirdFragment);
            }
            if (fourthFragment!=null && fourthFragment.isVisible()) {
                fragmentTransaction.hide(fourthFragment);
            }
            if (fifthFragment!=null && fifthFragment.isVisible()) {
                fragmentTransaction.hide(fifthFragment);
            }
        }
        else if (SECOND_TAB == index) {
            if (homeFragment!=null && homeFragment.isVisible()) {
                fragmentTransaction.hide(homeFragment);
            }
            if (thirdFragment!=null && thirdFragment.isVisible()) {
                fragmentTransaction.hide(thirdFragment);
            }
            if (fourthFragment!=null && fourthFragment.isVisible()) {
                fragmentTransaction.hide(fourthFragment);
            }
            if (fifthFragment!=null && fifthFragment.isVisible()) {
                fragmentTransaction.hide(fifthFragment);
            }
        }
        else if (THIRD_TAB == index) {
            if (homeFragment!=null && homeFragment.isVisible()) {
                fragmentTransaction.hide(homeFragment);
            }
            if (secondFragment!=null && secondFragment.isVisible()) {
                fragmentTransaction.hide(secondFragment);
            }
            if (fourthFragment!=null && fourthFragment.isVisible()) {
                fragmentTransaction.hide(fourthFragment);
            }
            if (fifthFragment!=null && fifthFragment.isVisible()) {
                fragmentTransaction.hide(fifthFragment);
            }
        }
        else if(FOURTH_TAB == index) {
            if (homeFragment!=null && homeFragment.isVisible()) {
                fragmentTransaction.hide(homeFragment);
            }
            if (secondFragment!=null && secondFragment.isVisible()) {
                fragmentTransaction.hide(secondFragment);
            }
            if (thirdFragment!=null && thirdFragment.isVisible()) {
                fragmentTransaction.hide(thirdFragment);
            }
            if (fifthFragment!=null && fifthFragment.isVisible()) {
                fragmentTransaction.hide(fifthFragment);
            }
        }
        else if(-1 != FIFTH_TAB&&FIFTH_TAB == index) {
            if (homeFragment!=null && homeFragment.isVisible()) {
                fragmentTransaction.hide(homeFragment);
            }
            if (secondFragment!=null && secondFragment.isVisible()) {
                fragmentTransaction.hide(secondFragment);
            }
            if (thirdFragment!=null && thirdFragment.isVisible()) {
                fragmentTransaction.hide(thirdFragment);
            }
            if (fourthFragment!=null && fourthFragment.isVisible()) {
                fragmentTransaction.hide(fourthFragment);
            }
        }
        return fragmentTransaction;
    }

    /**
     * Posted 3000 ms after the rating dialog's OK. onResume removes it, so the 30-day postponement
     * is written only if the activity stays in the background that long.
     */
    private final Runnable hideMessagesRunnable = () -> postponeMarketGrade();

    private void updateTabSelection(int index) {
        // Clears the selected state on every indicator except the target's, then selects the
        // target and shows its fragment. The -1 guards keep a missing tab from matching index, and
        // the optional indicators are null-checked.
        if(!isAlive()) return;
        if (HOME_TAB != index) {
            tabHomeIndicator.setSelected(false);
        }
        if (SECOND_TAB != index) {
            tabSecondIndicator.setSelected(false);
        }
        if (THIRD_TAB != index) {
            tabThirdIndicator.setSelected(false);
        }
        if (-1 != FOURTH_TAB&& FOURTH_TAB != index) {
            if (tabFourthIndicator != null) {
                tabFourthIndicator.setSelected(false);
            }
        }
        if (-1 != FIFTH_TAB && FIFTH_TAB != index) {
            if (tabFifthIndicator!=null) {
                tabFifthIndicator.setSelected(false);
            }
        }

        if (HOME_TAB == index) {
            tabHomeIndicator.setSelected(true);
            // A re-layout of the home icon, or of the indicator when the icon is absent, is
            // requested after the selection changes.
            showHomeTab();
            if (tabHomeIcon!=null) {
                tabHomeIcon.requestLayout();
            }
            else {
                tabHomeIndicator.requestLayout();
            }
        }
        else if (SECOND_TAB == index) {
            tabSecondIndicator.setSelected(true);
            showSecondTab();
        }
        else if (-1 != THIRD_TAB && THIRD_TAB == index) {
            if (THIRD_TAB == index) {
                if (tabThirdIndicator!=null) {
                    tabThirdIndicator.setSelected(true);
                }
                showThirdTab();
            }
        }
        else if (-1 != FOURTH_TAB && FOURTH_TAB == index) {
            if (FOURTH_TAB == index) {
                if (tabFourthIndicator!=null) {
                    tabFourthIndicator.setSelected(true);
                }
                showFourthTab();
            }
        }
        else if (-1 != FIFTH_TAB && FIFTH_TAB == index) {
            if (tabFifthIndicator!=null) {
                tabFifthIndicator.setSelected(true);
            }
            showFifthTab();
            if (tabSecondIcon != null) {
                tabSecondIcon.requestLayout();
            }
        }
        // Runs last, so the red dot reflects the selectedTab just set by the show method.
        updateWalletTip();
    }

    /**
     * 显示首页
     */
    private void showHomeTab() {
        // selectedTab is set before any fragment work. An existing fragment, found by its
        // class-name tag, is shown, told onBack and, if it is a MainPageListener, given the
        // current mainPageModel. Otherwise a new one is created from the model and added into
        // main_fragment, the only tab that uses that container.
        if(!isAlive()) return;
        selectedTab = HOME_TAB;
        AdManager.MainTabs.TabInfo tab = AdManager.MainTabs.TABS[0];
        String tag = tab.tabClassName;
        homeFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (null != homeFragment) {
            FragmentTransaction fragmentTransaction = hideOtherFragments(selectedTab);
            fragmentTransaction.show(homeFragment).commit();
            homeFragment.onBack();
            if(homeFragment instanceof MainPageListener) {
                MainPageListener listener = (MainPageListener) homeFragment;
                listener.onMainPageModel(mainPageModel);
            }
        }
        else {
            homeFragment = tab.create(mainPageModel, 1, false);
            hideOtherFragments(selectedTab).add(R.id.main_fragment, homeFragment, tag).commit();
        }
    }

    /**
     * Same pattern as showHomeTab. New fragments go into other_fragment, and an existing one gets
     * no model.
     */
    private void showSecondTab() {
        if(!isAlive()) return;
        selectedTab = SECOND_TAB;
        AdManager.MainTabs.TabInfo tab = AdManager.MainTabs.TABS[1];
        String tag = tab.tabClassName;
        secondFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (null != secondFragment) {
            FragmentTransaction fragmentTransaction = hideOtherFragments(selectedTab);
            fragmentTransaction.show(secondFragment).commit();
            secondFragment.onBack();
        }
        else {
            secondFragment = tab.create(mainPageModel, 1, false);
            hideOtherFragments(selectedTab).add(R.id.other_fragment, secondFragment, tag).commit();
        }
    }

    /**
     * Indexes TABS[2] without a length check. updateTabSelection calls it only after checking
     * THIRD_TAB against -1.
     */
    private void showThirdTab() {
        if(!isAlive()) return;
        selectedTab = THIRD_TAB;
        AdManager.MainTabs.TabInfo tab = AdManager.MainTabs.TABS[2];
        String tag = tab.tabClassName;
        thirdFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (null != thirdFragment) {
            FragmentTransaction fragmentTransaction = hideOtherFragments(selectedTab);
            fragmentTransaction.show(thirdFragment).commit();
            thirdFragment.onBack();
        } else {
            thirdFragment = tab.create(mainPageModel, 1, false);
            hideOtherFragments(selectedTab).add(R.id.other_fragment, thirdFragment, tag).commit();
        }
    }

    /**
     * Returns before indexing TABS[3] when the table has no fourth entry.
     */
    private void showFourthTab() {
        if(-1 == FOURTH_TAB) return;
        if(!isAlive()) return;
        selectedTab = FOURTH_TAB;
        AdManager.MainTabs.TabInfo tab = AdManager.MainTabs.TABS[3];
        String tag = tab.tabClassName;
        fourthFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (null != fourthFragment) {
            FragmentTransaction fragmentTransaction = hideOtherFragments(selectedTab);
            fragmentTransaction.show(fourthFragment).commit();
            fourthFragment.onBack();
        } else {
            fourthFragment = tab.create(mainPageModel, 1, false);
            hideOtherFragments(selectedTab).add(R.id.other_fragment, fourthFragment, tag).commit();
        }
    }

    /**
     * 首次登录后拉取一次优惠券
     */
    private void handleFirstLogin() {
        // The is_first_login preference defaults to true and is set to false as soon as the fetch
        // starts. Coupons are therefore requested once while that preference persists, whatever
        // the outcome, and not while a fetch is already running.
        if (!TextUtils.isEmpty(accountId) && !couponLoading && preferences.getBoolean("is_first_login", true)) {
            fetchCoupons();
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("is_first_login", false);
            edit.apply();
        }
    }

    /**
     * Like the other show methods, except that an existing fifth fragment also receives onRetry
     * each time it is shown.
     */
    private void showFifthTab() {
        if(-1 == FIFTH_TAB) return;
        if(!isAlive()) return;
        selectedTab = FIFTH_TAB;
        AdManager.MainTabs.TabInfo tab = AdManager.MainTabs.TABS[4];
        String tag = tab.tabClassName;
        fifthFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (null != fifthFragment) {
            FragmentTransaction fragmentTransaction = hideOtherFragments(selectedTab);
            fragmentTransaction.show(fifthFragment).commit();
            fifthFragment.onBack();
            fifthFragment.onRetry();
        } else {
            fifthFragment = tab.create(mainPageModel, 1, false);
            hideOtherFragments(selectedTab).add(R.id.other_fragment, fifthFragment, tag).commit();
        }
    }

    /**
     * The update check runs once per process. BApp.needCheckUpdate is cleared only when a network
     * is available, so without one nothing is scheduled now and the check waits for a later start.
     * After the check, success or failure, MSG_ENTER_PAGE follows 3000 ms later. Without a pending
     * check it is queued directly on the handler.
     */
    private void initAppStartup() {
        final Handler handler = this.handler;
        if(handler==null) return;
        if (BApp.needCheckUpdate) {
            if (!BApp.isNetworkAvailable()) return;
            BApp.needCheckUpdate = false;
            final BaseActivity.ActivityPresenter activityPresenter = new BaseActivity.ActivityPresenter(this);
            UpdateManager.getInstance().setUpdateChoiceListener(new UpdateManager.UpdateChoiceListener() {
                @Override
                public void onLater() {
                }

                // Choosing exit in the update dialog cleans up, reports the process kill to
                // analytics, finishes the activity and ends the process with System.exit(0).
                @Override
                public void onExit() {
                    exitOnKill(MainActivity.this);
                    MobclickAgent.onKillProcess(MainActivity.this.getApplicationContext());
                    MainActivity.this.finish();
                    System.exit(0);
                }
            });
            UpdateManager.getInstance().checkUpdate(this, false, new UpdateManager.CheckCallback() {
                @Override
                public void onFail() {
                    activityPresenter.sendEmptyMessageDelayed(MSG_ENTER_PAGE, 3000L);
                }

                @Override
                public void onSuccess() {
                    activityPresenter.sendEmptyMessageDelayed(MSG_ENTER_PAGE, 3000L);
                }
            });
        }
        else {
            handler.sendEmptyMessageDelayed(MSG_ENTER_PAGE, 3000L);
        }
    }

    /**
     * 延后评级弹窗
     */
    private void postponeMarketGrade(){
        // Stores the next rating time in seconds as now + 2592000 s, which is 30 days. For
        // example, now = 1,000,000 stores 3,592,000.
        long now = System.currentTimeMillis()/1000L;
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putLong("setting_market_grade_time", now + 2592000L).apply();
    }

    private void registerRefreshReceiver() {
        // Any earlier receiver is unregistered first, so repeated calls do not register a second
        // one.
        unregisterRefreshReceiver();
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) return;
                // Both actions refresh the wallet red dot. The shopping action also runs
                // uploadPendingWork when currentTab equals getCurrentTab's value, SECOND_TAB, and
                // BaseActivity.foreground is set.
                if ("orderlist_need_refresh".equals(action)) {
                    refreshTabs(MainActivity.this);
                } else if ("shopping_need_refresh".equals(action)) {
                    refreshTabs(MainActivity.this);
                    if (getCurrentTab(MainActivity.this) == currentTab && BaseActivity.foreground) {
                        uploadPending(MainActivity.this);
                    }
                }
            }
        };

        ArrayList<String> actions = new ArrayList<>();
        actions.add("orderlist_need_refresh");
        actions.add("shopping_need_refresh");
        BroadcastHelper.registerReceivers(getApplicationContext(), refreshReceiver, actions);
    }

    private boolean dialogShown;

    /**
     * Shows the agreement dialog while the app is not ready and no dialog is up. If no agreement
     * is needed, the app is marked ready instead. onDialogShown and onDialogDismissed also switch
     * dialogShown.
     */
    private void checkAgreementDialog() {
        if (!BaseActivity.appReady && !dialogShown) {
            if (GuideTipPrefs.getInstance().needsAppAgreement()) {
                AdPolicyDialog.show(getSupportFragmentManager(), false, false);
                dialogShown = true;
            } else {
                BaseActivity.appReady = true;
            }
        }
    }

    /**
     * Re-reads accountId and userName on every call. When logged out it shows a toast and opens
     * login, so a caller should simply return on false.
     */
    public boolean checkLoggedIn() {
        accountId = Account.getCurrentUserId();
        userName = Account.getCurrentOpenid();
        if (TextUtils.isEmpty(accountId)) {
            showShortToast("请登录");
            goToLogin();
            return false;
        }
        return true;
    }

    /**
     * Returns the id only for a logged-in user. Otherwise it returns null, and the login redirect
     * happens as a side effect.
     */
    @Override
    public String getAccountId() {
        if (checkLoggedIn()) {
            return accountId;
        }
        return null;
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }

    /**
     * Progress matters only when currentTab is the last tab. There, messagesLayout is selected
     * while progress < 0.4, so 0.3 selects it and 0.5 clears it. On other tabs it is always
     * cleared.
     */
    @Override
    public void onProgress(float progress) {
        if (messagesLayout != null) {
            if (MainActivity.currentTab == getLastTab()) {
                messagesLayout.setSelected(progress < 0.4);
            } else {
                messagesLayout.setSelected(false);
            }
        }
    }

    @Override
    public void onDialogShown() {
        dialogShown = true;
    }

    @Override
    public void onDialogDismissed() {
        dialogShown = false;
    }

    /**
     * Opens the right drawer with animation. Without a DrawerLayout in the layout it does nothing.
     */
    public void openDrawer() {
        DrawerLayout drawer = drawerLayout;
        if (drawer != null) {
            // Gravity.END
            drawer.openDrawer(8388613, true);
        }
    }

    /**
     * 分享软件
     */
    public static void shareApp(Context context) {
        // Shares AdManager.SHARE_TEXT with the fixed subject.
        shareText(context, "制作动感音乐相册，编辑精美长图文", AdManager.SHARE_TEXT);
    }

    /**
     * Logs a share_other analytics event, then opens a text/plain chooser. An empty subject falls
     * back to the default label, and a failure to start is only printed.
     */
    public static void shareText(Context context, String subject, String text) {
        if (context == null) return;
        AppConstants2.UmengEvents.onEvent(context, "share_other");
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(subject) ? "分享软件" : subject);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            context.startActivity(Intent.createChooser(intent, "分享软件"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    MoreActionDialog.ShareListener shareListener;

    /**
     * The long received from the cart is passed on as the id of the upload task to cancel.
     */
    @Override
    public void onItemRemoved(long newCount) {
        removeUploadTask(newCount);
    }

    /**
     * Cancels the upload for an id only once the service has connected and returns a service.
     * Before that the call has no effect.
     */
    public void removeUploadTask(long id) {
        UploadService.LocalBinder binder = this.uploadService;
        if (binder != null) {
            UploadService service = binder.getService();
            if (service != null) {
                service.cancelCart(id);
            }
        }
    }

    /**
     * Sets the mylike_alter flag. It is skipped if called before onCreate has set preferences.
     */
    public void markMyLikeAlert() {
        SharedPreferences preferences = this.preferences;
        if (preferences == null) return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("mylike_alter", true);
        editor.apply();
    }

    /**
     * Changes the height on the existing LayoutParams without calling setLayoutParams, so the
     * change applies at the next layout pass.
     */
    public void setFakeBarHeight(int height) {
        View fakeBar = this.fakeBarView;
        if (fakeBar != null) {
            fakeBar.getLayoutParams().height = height;
        }
    }

    /**
     * Carousel holder for MainActive items. createView builds a full-size, center-cropped
     * ImageView, and UpdateUI loads the picture into it. Null data leaves the previous image.
     */
    static class MainActiveHolder implements Holder<MainPageModel.MainActive>{

        private ImageView imageView;
        private ImageOptions imageOptions;

        MainActiveHolder(ImageOptions imageOptions) {
            this.imageOptions = imageOptions;
        }

        @Override
        public void UpdateUI(Context context, int position, MainPageModel.MainActive data) {
            if(null==data) return;
            ImageLoader.getInstance().displayWithOptions(data.getPic(), imageView, imageOptions);
        }

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            ViewGroup.LayoutParams lp = new ViewPager.LayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }
    }

    /**
     * 首页轮播：图片或信息流广告
     */
    public static class MainBannerHolder implements Holder<MainPageModel.MainBanner> {
        /**
         * The inflated layout holds both an image and an ad container. UpdateUI uses one of them
         * per item.
         */
        private ImageView imageView;
        private ViewGroup container;
        private final ImageOptions imageOptions;

        public MainBannerHolder(ImageOptions imageOptions) {
            this.imageOptions = imageOptions;
        }

        @Override
        public void UpdateUI(Context context, int position, MainPageModel.MainBanner data) {
            if (data == null) {
                return;
            }
            // Ad items clear the container. Once the app is ready and a provider exists, they load
            // a feed ad sized in dp. Non-ad items load the picture into the image view.
            if (data.isAd()) {
                if (container== null) {
                    return;
                }
                container.removeAllViews();
                if (!BaseActivity.appReady) return;
                WelcomeActivity.AdProvider bannerHolder = AdManager.createAdProvider();
                if (bannerHolder == null) return;
                // The provider is closed whenever the container is detached from the window.
                container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        bannerHolder.close();
                    }

                    @Override
                    public void onViewAttachedToWindow(View view) {
                    }
                });
                // Only click, failure and presentation are reported, each as an analytics event.
                // The other callbacks do nothing.
                WelcomeActivity.AdCallback adCallback = new WelcomeActivity.AdCallback() {
                    @Override
                    public void onAdDismissed() {
                    }

                    @Override
                    public void onAdClick() {
                        AppConstants2.UmengEvents.onEvent(context, "ad_click");
                    }

                    @Override
                    public void onAdFailed(String cause) {
                        AppConstants2.UmengEvents.onEvent(context, "ad_fail");
                    }

                    @Override
                    public void onAdPresent() {
                        AppConstants2.UmengEvents.onEvent(context, "ad_show");
                    }

                    @Override
                    public void onAdTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdIgnored() {
                    }

                    @Override
                    public void onADExposure() {
                    }
                };
                // Width is the screen width in dp. Height keeps the item's aspect ratio, or
                // 790:1242 when the item has no size. For example, 1080 px at density 3 gives 360
                // dp, a 750x300 item gives 144, and no size gives 790*360/1242 = 228.98, truncated
                // to 228.
                float ratio = context.getResources().getDisplayMetrics().density;
                float width = MoneyFormatter.getScreenWidth(context) / ratio;
                float height = data.getWidth() > 0 && data.getHeight() > 0 ? data.getHeight() * width / data.getWidth()
                        : 790.0F * width / 1242.0F;
                container.setBackgroundColor(Color.parseColor("#dddddd"));
                bannerHolder.loadFeedAd(context, container, (int) width, (int) height, "AD_FEED_ID_PLACEHOLDER", adCallback);
                return;
            }
            if (imageView != null) {
                ImageLoader.getInstance().displayWithOptions(data.getPic(), imageView, imageOptions);
            }
        }

        @Override
        public View createView(Context context) {
            View root = LayoutInflater.from(context).inflate(R.layout.item_home_banner, null);
            imageView = root.findViewById(R.id.img_banner);
            container = root.findViewById(R.id.container_layout);
            return root;
        }
    }

    /**
     * In layout variant B, with a user who has a nickname, the description includes that nickname;
     * otherwise it is the default slogan. biz goes into extra2, and the dialog is a cancelable
     * bottom-style ShareDialogFragment.
     */
    public static void showShareDialog(@NonNull FragmentManager fm, String biz) {
        Account account = AccountManager.getInstance().getUser();
        String des = FeatureGate.isLayoutVariantB() && null != account && !TextUtils.isEmpty(account.getNiname())
                ? "我是" + account.getNiname() + "，正在使用智能名片，邀请你一起开通"
                : "制作动感音乐相册，编辑精美长图文";
        ShareHelper.WebContent webContent = new ShareHelper.WebContent(AdManager.SHARE_TEXT,
                "https://cdn.photoapp.example/images/share_cover.jpg", des,
                "https://a.app.qq.com/o/simple.jsp?pkgname=com.example.photoapp", null,
                "https://cdn.photoapp.example/images/share_cover.jpg");
        webContent.extra2 = biz;
        DialogFragment fragment = ShareDialogFragment.newInstance(3, null, webContent,true);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogStyleBottom);
        fragment.setCancelable(true);
        fragment.show(fm, ShareDialogFragment.class.getName());
    }

    /**
     * 退出应用
     */
    private void exitApp() {
        // Used for the KillProcess event: clean up, finish, then end the process.
        cleanup();
        finish();
        System.exit(0);
    }

    /**
     * The drawer root consumes every touch, so touches never reach the content beneath it. Each
     * listed item routes to onDrawerItemClick through one shared listener.
     */
    private void bindDrawer(View drawer) {
        if (drawer == null) return;
        drawerContentView = drawer;
        drawer.setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));
        View.OnClickListener onClickListener = v2 -> onDrawerItemClick(MainActivity.this, v2);
        drawer.findViewById(R.id.vip_center_view).setOnClickListener(onClickListener);
        drawer.findViewById(R.id.my_favorite).setOnClickListener(onClickListener);
        drawer.findViewById(R.id.recycle_bin).setOnClickListener(onClickListener);
        drawer.findViewById(R.id.my_address).setOnClickListener(onClickListener);
        drawer.findViewById(R.id.walletLayout).setOnClickListener(onClickListener);
        drawer.findViewById(R.id.my_coupon_view).setOnClickListener(onClickListener);
        drawer.findViewById(R.id.goto_market_view).setOnClickListener(onClickListener);
        drawer.findViewById(R.id.feedback_view).setOnClickListener(onClickListener);
        drawer.findViewById(R.id.share_view).setOnClickListener(onClickListener);
        drawer.findViewById(R.id.about_view).setOnClickListener(onClickListener);
        drawer.findViewById(R.id.rl_privacy_agreement).setOnClickListener(onClickListener);
        drawer.findViewById(R.id.rl_user_agreement).setOnClickListener(onClickListener);
        drawer.findViewById(R.id.rl_user_info).setOnClickListener(onClickListener);
        drawer.findViewById(R.id.rl_sdk_info).setOnClickListener(onClickListener);
        drawer.findViewById(R.id.setting_view).setOnClickListener(onClickListener);
        walletTipView = drawer.findViewById(R.id.walletTipView);
    }

    private View walletTipView;

    /**
     * Rapid repeats are dropped. VIP center, address, favorites, coupons and wallet send
     * logged-out users to goToLogin. The personal-info list goes to LoginActivity.startLogin
     * instead. Ids with no branch are only logged as errors.
     */
    private void onDrawerItemClick(Context context, View selectedView) {
        if(null==selectedView) return;
        if(isRapidRepeat()) return;
        int viewId = selectedView.getId();
        AppLog.debug(TAG, "Drawer click：viewId=" + viewId);
        if (viewId == R.id.txt_buy_vip) {
            openWallet();
        } else if (viewId == R.id.vip_center_view){
            if(TextUtils.isEmpty(Account.getCurrentUserId())) {
                goToLogin();
            }
            else {
                openWallet();
            }
        }
        //头像
        else if (viewId == R.id.img_edit_tip || viewId == R.id.account_layout) {
            AccountActivity.launch(context, 0);
        }
        //回收站
        else if (viewId == R.id.recycle_bin) {
            RecycleBinActivity.start(context);
        }
        //地址
        else if (viewId == R.id.my_address) {
            if(TextUtils.isEmpty(Account.getCurrentUserId())) {
                goToLogin();
            }
            else {
                AddrListActivity.start(context, 0, 0);
            }
        }
        //收藏
        else if (viewId == R.id.my_favorite) {
            if(TextUtils.isEmpty(Account.getCurrentUserId())) {
                goToLogin();
            }
            else {
                openFavorites();
            }
        }
        //优惠券
        else if (viewId == R.id.my_coupon_view) {
            if(TextUtils.isEmpty(Account.getCurrentUserId())) {
                goToLogin();
            }
            else {
                openCoupons();
            }
        } else if (viewId == R.id.feedback_view) {
            openFeedback();
        }
        //分享
        else if (viewId == R.id.share_view) {
            showShareDialog(getSupportFragmentManager(), null);
        }
        //跳转到应用市场
        else if (viewId == R.id.goto_market_view) {
            BApp.openMarket(context);
        }
        //关于
        else if (viewId == R.id.about_view) {
            AboutActivity.start(context);
        } else if (viewId == R.id.rl_user_agreement) {//用户协议
            WebViewActivity.openUserAgreement(context);
        } else if (viewId == R.id.rl_privacy_agreement) {//隐私政策
            WebViewActivity.openPrivacyPolicy(context);
        } else if (viewId == R.id.rl_user_info) {//个人信息收集清单
            if(TextUtils.isEmpty(Account.getCurrentUserId())) {
                LoginActivity.startLogin(context);
            }
            else {
                PersonalInfoActivity.start(context);
            }
        } else if (viewId == R.id.rl_sdk_info) {//第三方SDK目录
            WebViewActivity.openSdkInfo(context);
        } else if (viewId == R.id.setting_view) {//设置
            SettingActivity.launch(context);
        }
        //我的钱包
        else if (viewId == R.id.walletLayout) {
            if(TextUtils.isEmpty(Account.getCurrentUserId())) {
                goToLogin();
            }
            else {
                NormalActivity.startWithType(context, 1);
            }
        }
        else {
            AppLog.error(TAG, "没有绑定响应函数：viewid=" + viewId);
        }
    }

    /**
     * Returns true for every event, so the drawer consumes all touches.
     */
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Finds views once after setContentView. Which red-dot and badge views exist depends on the
     * layout variant, so fields for other variants stay null and later code checks them.
     */
    private void initViews() {
        tabHomeIndicator = findViewById(R.id.tab_indicator_0);
        tabHomeIcon = findViewById(R.id.tab_0_icon);
        tabSecondIndicator = findViewById(R.id.tab_indicator_1);
        tabThirdIndicator = findViewById(R.id.tab_indicator_2);
        tabFourthIndicator = findViewById(R.id.tab_indicator_3);
        tabFifthIndicator = findViewById(R.id.tab_indicator_4);

        if (FeatureGate.isLayoutVariantA()) {
            tabThirdTip = findViewById(R.id.tab_2_tip);
            tabFourthTip = findViewById(R.id.tab_3_tip);
        }
        else if (FeatureGate.isLayoutVariantB()) {
            tabThirdTxtTip = findViewById(R.id.tab_2_txt_tip);
            tabFourthTip = findViewById(R.id.tab_3_tip);
        } else {
            tabSecondIcon = findViewById(R.id.tab_1_icon);
            tabFourthTip = findViewById(R.id.tab_2_tip);
        }
        fakeBarView = findViewById(R.id.fake_bar);
        messagesLayout = findViewById(R.id.messages_layout);
        messagesCountText = findViewById(R.id.txt_messages_count);
        messagesLayoutMain = findViewById(R.id.messages_layout_main);
        messagesCountTextMain = findViewById(R.id.txt_messages_count_main);

        tabHomeIndicator.setOnClickListener(this);
        if (null != tabSecondIndicator) {
            tabSecondIndicator.setOnClickListener(this);
        }
        if (null != tabThirdIndicator) {
            tabThirdIndicator.setOnClickListener(this);
        }
        if (null != tabFourthIndicator) {
            tabFourthIndicator.setOnClickListener(this);
        }
        if(null!=tabFifthIndicator){
            tabFifthIndicator.setOnClickListener(this);
        }

        // The drawer starts locked closed. updateTabUi unlocks it only in the last-tab-with-ads
        // case.
        drawerLayout = findViewById(R.id.drawer_layout);
        if(drawerLayout!=null) {
            bindDrawer(findViewById(R.id.main_right_drawer_layout));
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Variant B sizes the banner slot to screen width / 6.4. For example, 1080 px gives
        // 168.75, rounded to 169 px. When ads are not allowed the slot is set to GONE.
        if(FeatureGate.isLayoutVariantB()) {
            ViewGroup group = findViewById(R.id.adBannerContainer);
            adContainer = group;
            if(WelcomeActivity.adAllowed) {
                ViewGroup.LayoutParams layoutParams = group.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = Math.round(MoneyFormatter.getScreenWidth(this) / 6.4F);
                    adContainer.setLayoutParams(layoutParams);
                }
            }
            else {
                group.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates a new ad provider and hides the slot if none is available. onResume calls this only
     * while bannerHolder is null, so a provider lives until onDestroy closes it.
     */
    private void showBanner() {
        if (adContainer==null) return;
        if ((bannerHolder = AdManager.createAdProvider()) == null) {
            adContainer.setVisibility(View.GONE);
            return;
        }
        adContainer.setVisibility(View.VISIBLE);
        WelcomeActivity.AdProvider provider = bannerHolder;
        ViewGroup container = adContainer;
        provider.showSplashAd(this, container, new WelcomeActivity.SplashAdListener(this, container, provider));
    }

    /**
     * Deferred startup work once the activity is idle: refresh user info, show the card guide, and
     * preload the tuwen and album details. Then a pending launch Uri, or else a command, is
     * routed. Both are cleared afterwards, so each runs at most once. Push is initialized here
     * when BApp asked for it to be delayed.
     */
    @Override
    protected void onIdle(){
        super.onIdle();
        AccountManager.requestUserInfo(null);
        if(FeatureGate.isCardFeatureEnabled()) {
            GuideTipPrefs.showGuideWithOffset(this, preferences, tabHomeIndicator, "CREATE_CARD_TIP_VERSION", 1,0);
        }
        MainDataManager.getInstance().loadTuwenDetail();
        MainDataManager.getInstance().loadMvAlbumDetail();
        if(uriExtra !=null) {
            AppLog.info(TAG, "processNotificationData:" + uriExtra);
            RouterActivity.handleNotificationUri(this, uriExtra);
        }
        else if(!TextUtils.isEmpty(commandExtra)) {
            RouterActivity.executeCmdJson(this, commandExtra);
        }
        uriExtra = null;
        commandExtra = null;
        if(BApp.delayedPushInit) {
            ((BApp) getApplication()).initPush();
        }
    }

    /**
     * 首页数据为空或有更新时重新拉取
     */
    private void checkPopup() {
        // Reloads home data only when there is no model yet or a newer page is flagged, and only
        // with a network. loadMainPageData itself blocks overlapping requests.
        if(mainPageModel!=null&&!hasNewPage) return;
        if (BApp.isNetworkAvailable()) {
            loadMainPageData();
        }
    }

    /**
     * The field is cleared only after a successful unregister. An exception is just printed.
     */
    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            try {
                BroadcastHelper.unregisterReceiver(getApplicationContext(), refreshReceiver);
                refreshReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rapid repeats are ignored. Outside variant B, every click may reload home data first.
     * Tapping the tab already shown asks its fragment to retry. For tabs three to five, a fragment
     * that intercepts back opens the article editor instead. Tabs whose table entry needs a login
     * stop here when logged out.
     */
    @Override
    public void onClick(View view) {
        if(null==view) return;
        if(isRapidRepeat()) return;
        if (!FeatureGate.isLayoutVariantB()) {
            checkPopup();
        }
        int viewId = view.getId();
        if (viewId == R.id.tab_indicator_0) {
            if(HOME_TAB == selectedTab) {
                if(homeFragment !=null) {
                    homeFragment.onRetry();
                }
                return;
            }
            currentTab = HOME_TAB;
            updateTabUi();
        }
        else if (viewId == R.id.tab_indicator_1) {
            if(isTabNeedLogin(SECOND_TAB)&&!checkLoggedIn()) return;
            if(SECOND_TAB == selectedTab) {
                if(secondFragment !=null) {
                    secondFragment.onRetry();
                }
                return;
            }
            currentTab = SECOND_TAB;
            updateTabUi();
        }
        else if (viewId == R.id.tab_indicator_2) {
            if(isTabNeedLogin(THIRD_TAB) && !checkLoggedIn()) return;
            if(THIRD_TAB == selectedTab) {
                if(thirdFragment!=null) {
                    if(thirdFragment.isInterceptBackPressed()) {
                        openEdit();
                        return;
                    }
                    thirdFragment.onRetry();
                }
                return;
            }
            currentTab = THIRD_TAB;
            // Switching to the third tab also cancels the pending upload notification.
            uploadPendingWork();
            updateTabUi();
        }
        else if (viewId == R.id.tab_indicator_3) {
            if(isTabNeedLogin(FOURTH_TAB) && !checkLoggedIn()) return;
            if(FOURTH_TAB == selectedTab) {
                if(fourthFragment != null) {
                    if(fourthFragment.isInterceptBackPressed()) {
                        openEdit();
                        return;
                    }
                    fourthFragment.onRetry();
                }
                return;
            }
            currentTab = FOURTH_TAB;
            updateTabUi();
        }
        else if (viewId == R.id.tab_indicator_4) {
            if(isTabNeedLogin(FIFTH_TAB) && !checkLoggedIn()) return;
            if(FIFTH_TAB == selectedTab) {
                if(fifthFragment != null) {
                    if(fifthFragment.isInterceptBackPressed()) {
                        openEdit();
                        return;
                    }
                    fifthFragment.onRetry();
                }
                return;
            }
            currentTab = FIFTH_TAB;
            updateTabUi();
        }
    }

    /**
     * 开始编辑图文
     */
    private void openEdit() {
        // Needs storage space and a loaded tuwen detail. Without the detail it requests main data
        // and the detail, or shows the no-network toast, and returns, so the user has to tap again
        // after the refresh.
        if(!ArticlesActivity.checkStorageSpace(this)) return;
        if(MainDataManager.getInstance().tuwenDetail==null) {
            if(!BApp.isNetworkAvailable()) {
                showNoNetworkToast();
                return;
            }
            MainDataManager.fetchMainData(null);
            MainDataManager.getInstance().loadTuwenDetail();
            showShortToast("数据刷新中!");
            return;
        }
        // The limits come from the tuwen detail just before the editor starts with id 0.
        imageMaxCount = MainDataManager.getInstance().tuwenDetail.getMaxPicCount();
        imageMaxCountVip = MainDataManager.getInstance().tuwenDetail.getMaxVipPower();
        ArticleEditActivity.start(this, 0L, true, null, true, false);
    }

    /**
     * Dispatches the MSG_* codes. Codes without a case, including MSG_COUPONS_FAILED, are ignored.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_COUPONS_LOADED: {
                Object obj = msg.obj;
                // The red-packet dialog needs a non-empty coupon list and is skipped in layout
                // variant B.
                if(obj != null && ((ArrayList) obj).size()>0 && !FeatureGate.isLayoutVariantB()) {
                    showRedPacketDialog();
                }
                break;
            }
            case MSG_ENTER_PAGE:
                // While UpdateManager is busy, the rating step is retried every 3000 ms, so it
                // waits for the update flow to finish.
                if(UpdateManager.getInstance().isBusy()) {
                    handler.sendEmptyMessageDelayed(MSG_ENTER_PAGE,3000L);
                }
                else {
                    showMarketGrade();
                }
                break;
            case MSG_MESSAGE_POLL:
                // Polls only while visible, so the cycle stops when the activity is hidden and
                // onResume restarts it. A logged-out user gets a cleared badge and no next poll. A
                // logged-in user refreshes the counts and schedules the next poll 120000 ms (2
                // minutes) later.
                if(visible) {
                    if (TextUtils.isEmpty(accountId = Account.getCurrentUserId())) {
                        messagesCount = null;
                        updateMessageBadge();
                    } else {
                        MessageCountManager.getInstance().refreshCount();
                        handler.removeMessages(MSG_MESSAGE_POLL);
                        handler.sendEmptyMessageDelayed(MSG_MESSAGE_POLL, MESSAGE_POLL_INTERVAL_MS);
                    }
                }
                break;
            case MSG_USER_REFRESH:
                // A logged-out user gets both prompted flags set, so no binding prompt appears for
                // the rest of the process.
                if(!TextUtils.isEmpty(accountId = Account.getCurrentUserId())) {
                    promptBindPhone();
                }
                else {
                    BApp.phoneBindPrompted = true;
                    BApp.unionBindPrompted = true;
                }
                break;
            case MSG_PRODUCT_START:
                // The cover is shown only for a user-triggered load (arg1 > 0).
                if(msg.arg1>0){
                    showCover(false);
                }
                break;
            case MSG_PRODUCT_LOADED:
            {
                // Clears the in-flight flag and takes the limits from the ProductDetail in obj, or
                // 0 for any other obj. With a positive limit it stores them and, for a
                // user-triggered load, opens the editor. Otherwise only a user-triggered load
                // shows the failure toast.
                productLoading = false;
                if(msg.arg1>0){
                    removeCoverOnUi();
                }
                if (msg.obj instanceof ProductDetail) {
                    ProductDetail product = (ProductDetail) msg.obj;
                    imageMaxCount = product.getMaxPicCount();
                    imageMaxCountVip = product.getMaxVipPower();
                }
                else {
                    imageMaxCount = 0;
                    imageMaxCountVip = 0;
                }
                if (imageMaxCount > 0) {
                    GuideTipPrefs.getInstance().setArticleSectionMaxCounts(imageMaxCount, imageMaxCountVip);
                    if(msg.arg1>0){
                        openEdit();
                    }
                } else {
                    if(msg.arg1>0){
                        showShortToast("获取商品详情失败!");
                    }
                }
                break;
            }
            case MSG_PRODUCT_FAILED:
                // The toast uses obj's text when a description was sent, else a default message.
                // Background loads fail silently.
                productLoading = false;
                if(msg.arg1>0){
                    removeCoverOnUi();
                    Object errDesc=msg.obj;
                    showShortToast(errDesc!=null?errDesc.toString():"获取商品详情失败!");
                }
                break;
            // Clears unionBindPrompted and calls promptBindPhone, so after a failed WeChat bind
            // the union prompt comes back while binding is required and unionid is still empty.
            case MSG_BIND_ERROR: {
                Object obj = msg.obj;
                showLongToast(obj == null ? "绑定失败!" : obj.toString());
                BApp.unionBindPrompted = false;
                promptBindPhone();
                break;
            }
            case MSG_BIND_OK:
                showLongToast("绑定成功!");
                break;
            // bindType and the three bind fields were set by requestWechatLogin just before this
            // message was sent.
            case MSG_BIND_INFO: {
                Object obj = msg.obj;
                if(obj instanceof LoginActivity.BindResult){
                    BindInfoActivity.start(this, (LoginActivity.BindResult)obj,bindType,bindUnionId,bindOpenId,bindIcon);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Both buttons warn when no phone is bound. OK clears the product cache and, outside variant
     * B, opens the chongyin product page. Cancel requires a login and then opens the coupon list.
     */
    private void showRedPacketDialog(){
        final boolean isOrderMode = FeatureGate.isLayoutVariantB();
        MessageDialogFragment.ButtonClickListener buttonClickListener = new MessageDialogFragment.ButtonClickListener() {
            @Override
            public void onOkClick(String msgKey, String extraData) {
                if(TextUtils.isEmpty(AccountManager.getInstance().getPhone())) {
                    MainActivity.this.showLongToast("您未绑定手机，无法继续领取红包，请尽快绑定");
                }
                BApp.productCache=null;
                if(isOrderMode) return;
                ProductDetailActivity.start(MainActivity.this, "chongyin",
                        AppConstants2.lastUploadTime, AppConstants2.lastUploadId, "照片冲印", null, 0);
            }

            @Override
            public void onCancelClick(String msgKey, String extraData) {
                if(!MainActivity.this.checkLoggedIn()) return;
                if(TextUtils.isEmpty(AccountManager.getInstance().getPhone())) {
                    MainActivity.this.showLongToast("您未绑定手机，无法继续领取红包，请尽快绑定");
                }
                showCoupons(MainActivity.this);
            }
        };
        // The message and the button text both depend on whether layout variant B is active.
        String message= "一大波红包已放入你的账号，快去"+(isOrderMode?"下单吧":"冲印吧");
        MessageDialogFragment.showFullDialog(getSupportFragmentManager(), null,
                message, null, "查看", false, false,
                isOrderMode?"去下单":"去冲印",true,0,17,17, R.drawable.hongbao_alter,true,buttonClickListener);
    }

    /**
     * Prevents requestWechatLogin from starting a second bind while one is in flight.
     */
    private boolean wechatLoginBusy;

    /**
     * Details of a WeChat bind whose result carries a ticket. They are kept for MSG_BIND_INFO to
     * pass to BindInfoActivity.
     */
    private int bindType;
    private String bindUnionId;
    private String bindOpenId;
    private String bindIcon;

    /**
     * 提示绑定微信或手机号，每种只提示一次
     */
    private void promptBindPhone(){
        // Needs the app ready, at least one prompt not yet shown, a live activity and a user with
        // an id. Union binding (id 1) wins when it is required and unionid is empty; otherwise a
        // missing phone gives id 2. Each flag is set before its dialog shows, so it appears once
        // per process unless MSG_BIND_ERROR or the bind-phone result resets it. A user with both
        // bound gets both flags set.
        if(!BaseActivity.appReady) return;
        if(BApp.unionBindPrompted && BApp.phoneBindPrompted) return;
        if(!isAlive()) return;

        Account account = AccountManager.getInstance().getUser();
        if (account==null || TextUtils.isEmpty(account.getId())) {
            return ;
        }
        final int id;
        if(FeatureGate.isUnionBindRequired() &&TextUtils.isEmpty(account.getUnionid())) {
            if (BApp.unionBindPrompted) return;
            BApp.unionBindPrompted = true;
            id = 1;
        }
        else if(TextUtils.isEmpty(account.getTel())) {
            if (BApp.phoneBindPrompted) return;
            BApp.phoneBindPrompted = true;
            id = 2;
        }
        else {
            BApp.unionBindPrompted = true;
            BApp.phoneBindPrompted =true;
            return ;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment fragment = BindTipDialog.newInstance(id);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
        fragment.show(fragmentManager,BindTipDialog.class.getName());
    }

    @Override
    public void onBindPhone() {
        // The result comes back to onActivityResult with REQUEST_CODE_BIND_PHONE.
        startActivityForResult(LoginActivity.getBindPhoneIntent(this), REQUEST_CODE_BIND_PHONE);
    }

    @Override
    public void onBindWeChat() {
        // WeChat authorization starts only once the app is ready.
        if (BaseActivity.appReady) startWechatAuth();
    }

    /**
     * 按作品类型打开对应页面
     */
    @Override
    public void startCreate(String action) {
        // Maps a product-type string to its creation screen; empty or unknown actions do nothing.
        // chongyin needs a positive AppConstants2.lastUploadTime. Otherwise it refetches main data
        // and shows an error toast.
        if(TextUtils.isEmpty(action)) return;
        switch (action) {
            case "chongyin": {
                if (0L >= AppConstants2.lastUploadTime) {
                    MainDataManager.fetchMainData(null);
                    showShortToast("数据错误!");
                    return;
                }
                BApp.productCache = null;
                ProductDetailActivity.start(this, "chongyin", AppConstants2.lastUploadTime, AppConstants2.lastUploadId, "照片冲印",null,1);
                break;
            }
            case "tuwen":
                ArticlesActivity.startFromOutside(this,0);
                break;
            case "textalbum":
                AlbumWorksActivity.start(this,"textalbum", false);
                break;
            case "mvalbum":
                AlbumWorksActivity.start(this, "mvalbum", false);
                break;
            case "musicalbum":
                AlbumWorksActivity.start(this, "musicalbum", false);
                break;
            case "qwcollage":
                QwCollageWorksActivity.start(this, false);
                break;
            case "qwvideo":
                QwVideoWorksActivity.start(this,false);
                break;
            case "photobook":
                TemplatesActivity.startForProduct(this,false,0L,null,0);
                break;
            case "namecard": {
                CardsActivity.startWithProductType(this, "namecard", 0);
                break;
            }
            case "pailide":
                LomoActivity.launch(this, "pailide", 0);
                break;
            case "pintu":
                LomoActivity.launch(this, "pintu", 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void showAlertDialog(String accountId, String content, String cancelText, String confirmText, String auth) {
        // The current user is re-read first, and a logged-out user gets a toast and the login
        // page. The accountId parameter hides the field and is checked separately, so a logged-in
        // user with an empty argument gets nothing.
        this.accountId = Account.getCurrentUserId();
        this.userName = Account.getCurrentOpenid();

        if (TextUtils.isEmpty(this.accountId)) {
            showLongToast("手机注册登录后领红包");
            goToLogin();
            return;
        }

        if(TextUtils.isEmpty(accountId)) return;

        WebViewActivity.startWithShareInfo(this, accountId,content,cancelText,confirmText,auth);
    }

    @Override
    public void showConfirmDialog(String url, String title) {
        // Empty URLs are ignored. A failure to start the web view becomes a toast.
        if(TextUtils.isEmpty(url)) return;
        try {
            WebViewActivity.startWithShare(this, url,title,0,null, url);
        }
        catch (Exception e){
            e.printStackTrace();
            showShortToast("出错了!");
        }
    }

    @Override
    public MoreActionDialog.ShareListener getShareListener() {
        return shareListener;
    }

    @Override
    public void refreshPage() {
        // This MainView hook opens ServiceActivity.
        ServiceActivity.start(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The bundle is restored before the views are built, so initBottomNav
        // sees the restored currentTab, and accountId is read before the bottom nav decides its
        // first tab. The update check, relogin dialog and bind checks run only once
        // BaseActivity.appReady is set.
        super.onCreate(savedInstanceState);
        BApp.mainRunning = true;
        AppConstants2.logError(TAG, "onCreate");
        // Saved state wins over the launch extras. A bundle without TAB_SELECT_KEY still
        // overwrites currentTab, and sets it to 0, because Bundle.getInt defaults to 0. A launch
        // with no extras at all leaves every field untouched, since restoreInstanceState returns on
        // null.
        restoreInstanceState(savedInstanceState==null?getIntent().getExtras():savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_main);

        BApp.mainLaunched =true;
        accountId = Account.getCurrentUserId();
        userName = Account.getCurrentOpenid();
        initViews();
        initBottomNav();
        registerRefreshReceiver();
        // The cart is refreshed for the current account only when no cart model is cached yet.
        if(com.pririto.custom.cart.CartManager.getInstance().getCartModel()==null){
            com.pririto.custom.cart.CartManager.getInstance().refresh(accountId);
        }

        UpdateManager.getInstance().enable();

        if (BaseActivity.appReady) {
            // initAppStartup is posted, so it runs after onCreate returns.
            handler.post(() -> initAppStartup());

            // A relogin id from startWithMessages opens the grant dialog for that account.
            if(!TextUtils.isEmpty(wechatReloginExtra)) {
                showGuideDialog(wechatReloginExtra);
            }

            if (GuideTipPrefs.shouldBindWechatTip(preferences)) {
                //老用户检查手机及微信绑定状态
                Account account = AccountManager.getInstance().getUser();
                // Partners and users without an id only mark the check as shown. Everyone else
                // fetches the account, and the result then sends MSG_USER_REFRESH.
                if (account != null && !TextUtils.isEmpty(account.getId())) {
                    if (account.isPartner()) {
                        GuideTipPrefs.markCheckBindWechatShown(preferences);
                    } else {
                        fetchAccount();
                    }
                } else {
                    GuideTipPrefs.markCheckBindWechatShown(preferences);
                }
            }
        }
        waitForIdle();
    }

    @Override
    protected void onDestroy() {
        AppConstants2.logError(TAG, "onDestroy");
        // Releases the update manager, the upload-service binding, the receiver and the banner ad,
        // then the share SDK after super.onDestroy. The share SDK is released only if the app
        // reached ready.
        UpdateManager.getInstance().release();
        unbindSafely(uploadConnection);
        unregisterRefreshReceiver();
        if (bannerHolder != null) {
            bannerHolder.close();
            bannerHolder = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        super.onDestroy();
        if(BaseActivity.appReady) UMShareAPI.get(this).release();
    }

    /**
     * 先交给当前Fragment处理按键，再由Activity处理
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The visible fragment of the shown tab gets the key first and can consume it. Otherwise
        // back closes an open drawer. Two backs within 2000 ms run cleanup and leave the default
        // handling to finish the activity. Presses 1.5 s apart exit; presses 2.5 s apart only show
        // the toast again.
        if (HOME_TAB == selectedTab) {
            if (null != homeFragment && homeFragment.isVisible() && homeFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        } else if (SECOND_TAB == selectedTab) {
            if (null != secondFragment && secondFragment.isVisible() && secondFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        else if(THIRD_TAB == selectedTab) {
            if (null != thirdFragment && thirdFragment.isVisible() && thirdFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        else if(-1 != FOURTH_TAB && FOURTH_TAB == selectedTab){
            if(FOURTH_TAB == selectedTab) {
                if (null != fourthFragment && fourthFragment.isVisible() && fourthFragment.onKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }
        else if(-1 != FIFTH_TAB && FIFTH_TAB == selectedTab){
            if (null != fifthFragment && fifthFragment.isVisible() && fifthFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(drawerLayout!=null && drawerLayout.isDrawerOpen(drawerContentView)) {
                drawerLayout.closeDrawers();
                return true;
            }

            // The nanoTime difference divided by 1,000,000 gives milliseconds.
            if ((System.nanoTime() - lastBackTime) / 1000000L < 2000L) {
                cleanup();
                return super.onKeyUp(keyCode, event);
            }
            lastBackTime = System.nanoTime();
            showShortToast("再按一次退出应用");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        AppConstants2.logError(TAG, "onNewIntent");
        try {
            // Re-applies currentTab, which static helpers such as startWithSecondTab set before
            // the intent arrives. The new intent's extras are never read here.
            if (isAlive()) {
                updateTabUi();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onNewIntent(newIntent);
    }

    @Override
    protected void onPause() {
        AppConstants2.logError(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppLog.debug(TAG, "onResume");
        // Re-reads the account, removes a pending rating postponement, resyncs the tab if
        // currentTab changed while away, then restarts the message poll at once.
        refreshAccount();

        handler.removeCallbacks(hideMessagesRunnable);

        if(currentTab !=selectedTab){
            updateTabUi();
        }
        //清空轮询后立即触发
        handler.removeMessages(MSG_MESSAGE_POLL);
        handler.sendEmptyMessage(MSG_MESSAGE_POLL);
        // Asks for a binding prompt unless fetchAccount is still running or both prompts were
        // already shown.
        if (!requestingAccount && (!BApp.phoneBindPrompted||!BApp.unionBindPrompted)) {
            Message.obtain(handler, MSG_USER_REFRESH).sendToTarget();
        }

        if (BaseActivity.appReady) {
            // The banner loads once the app is ready and ads are allowed, and only if no provider
            // exists yet.
            if (WelcomeActivity.adAllowed && bannerHolder==null) {
                showBanner();
            }
            if (agreeComplete) {
                agreeComplete = false;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("INTENT_FROM", intentFrom);
        // The tab actually on screen (selectedTab) is saved under the same key that restoreInstanceState
        // reads into currentTab. A recreated activity therefore reopens the visible tab, not one
        // that was only requested.
        outState.putInt(TAB_SELECT_KEY, selectedTab);
        outState.putInt(IMAGE_MAX_COUNT_KEY, imageMaxCount);
        outState.putInt(IMAGE_MAX_COUNT_VIP_KEY, imageMaxCountVip);
        // The command and Uri are saved only while onIdle has not yet consumed them. After that
        // both are null.
        outState.putString(CMD_KEY,commandExtra);
        outState.putParcelable(URI_KEY,uriExtra);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binds the upload service on every start. The connection stores the binder when it
        // connects.
        bindUploadService(uploadConnection);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User user) {
        accountId = Account.getCurrentUserId();
        userName = Account.getCurrentOpenid();
        if(TextUtils.isEmpty(accountId)){
            messagesCount=null;
            updateMessageBadge();
        }
        else {
            handler.removeMessages(MSG_MESSAGE_POLL);
            handler.sendEmptyMessage(MSG_MESSAGE_POLL);
        }
    }

    @Override
    public String getPageTitle() {
        // Page title and URL report the openid and the user id respectively.
        return Account.getCurrentOpenid();
    }

    @Override
    public String getPageUrl() {
        return Account.getCurrentUserId();
    }

    @Override
    protected void onEventReceived(@NonNull MessageEvent event) {
        // MessageCountUpdate resets the poll to a full interval and shows any counts attached.
        // WalletMessageTip refreshes the red dot. KillProcess exits after 100 ms. AgreeComplete
        // asks for notification permission: the vendor push path requests it, or defers until a
        // registration id exists. Otherwise, when notifications are off, a dialog offers the
        // system settings.
        if ("MessageCountUpdate".equals(event.getAction())) {
            BApp.messageCountPending = false;
            handler.removeMessages(MSG_MESSAGE_POLL);
            handler.sendEmptyMessageDelayed(MSG_MESSAGE_POLL, MESSAGE_POLL_INTERVAL_MS);
            if (event.getData() != null && event.getData() instanceof MessagesCount) {
                messagesCount = (MessagesCount) event.getData();
                updateMessageBadge();
            }
        }
        else if("WalletMessageTip".equals(event.getAction())) {
            updateWalletTip();
        }
        else if("KillProcess".equals(event.getAction())) {
            handler.postDelayed(() -> exitApp(), 100L);
        }
        else if ("AgreeComplete".equals(event.getAction())) {
            if (!BaseActivity.appReady||!visible) {
                agreeComplete = true;
            }
            if (PushHelper.isOppoPush()) {
                if (TextUtils.isEmpty(PushHelper.pushRegId)) {
                    PushHelper.needNotificationPermission = true;
                } else {
                    HeytapPushManager.requestNotificationPermission();
                }
            } else if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                AppLog.warn("PushHelper", "通知栏权限被禁用");
                MessageDialogFragment.showDialogWithListenerNoTitle(getSupportFragmentManager(),
                        "当前为禁止通知，无法接收点赞、评论、订单状态等等通知消息，是否前往设置接收通知？",
                        "取消", "去设置", new MessageDialogFragment.ButtonClickListener() {
                            @Override
                            public void onOkClick(String msgKey, String extraData) {
                                MoneyFormatter.openNotificationSettings(MainActivity.this);
                            }

                            @Override
                            public void onCancelClick(String msgKey, String extraData) {
                            }
                        });
            }
        }
    }

    static int getIntentFrom(MainActivity mainActivity) {
        // These static accessors let the anonymous callbacks read and set private state. Each
        // reads or writes one field or calls one private method.
        return mainActivity.intentFrom;
    }

    @Override
    public void onGranted(String action) {
        // Starts login for the action the grant dialog returned, under REQUEST_CODE_LOGIN.
        startActivityForResult(LoginActivity.getLoginIntentWithType(this, action), REQUEST_CODE_LOGIN);
    }

    static SharedPreferences getPreferences(MainActivity mainActivity) {
        return mainActivity.preferences;
    }

    static WeakHandler getHandler(MainActivity mainActivity){
        return mainActivity.handler;
    }

    static Runnable getHideMessagesRunnable(MainActivity mainActivity) {
        return mainActivity.hideMessagesRunnable;
    }

    static void setUploadService(MainActivity mainActivity, UploadService.LocalBinder uploadService) {
        mainActivity.uploadService = uploadService;
    }

    static String getAccountIdValue(MainActivity mainActivity) {
        return mainActivity.accountId;
    }

    static int getImageMaxCountVip(MainActivity mainActivity) {
        return mainActivity.imageMaxCountVip;
    }

    static void uploadPending(MainActivity activity) {
        activity.uploadPendingWork();
    }

    static int getImageMaxCount(MainActivity mainActivity) {
        return mainActivity.imageMaxCount;
    }

    static void exitOnKill(MainActivity mainActivity) {
        mainActivity.cleanup();
    }

    static void refreshTabs(MainActivity mainActivity) {
        mainActivity.updateWalletTip();
    }

    static int getCurrentTab(MainActivity mainActivity) {
        // Returns SECOND_TAB through getDefaultTab, not the tab on screen.
        return mainActivity.getDefaultTab();
    }

    static void showCoupons(MainActivity mainActivity) {
        mainActivity.openCoupons();
    }

    static void setBindType(MainActivity mainActivity, int type) {
        mainActivity.bindType = type;
    }

    static void setBindIcon(MainActivity mainActivity, String icon) {
        mainActivity.bindIcon = icon;
    }

    static void setBindOpenId(MainActivity mainActivity, String openId) {
        mainActivity.bindOpenId = openId;
    }

    static void setBindUnionId(MainActivity mainActivity, String unionId) {
        mainActivity.bindUnionId = unionId;
    }

    static void setRequestingAccount(MainActivity mainActivity, boolean requesting) {
        mainActivity.requestingAccount = requesting;
    }

    static void setCouponLoading(MainActivity mainActivity, boolean loading) {
        mainActivity.couponLoading = loading;
    }

    static void setImageMaxCount(MainActivity mainActivity, int count) {
        mainActivity.imageMaxCount = count;
    }

    static void setImageMaxCountVip(MainActivity mainActivity, int count) {
        mainActivity.imageMaxCountVip = count;
    }

    static void setMainDataLoading(MainActivity mainActivity, boolean loading) {
        mainActivity.mainDataLoading = loading;
    }

    static void setWechatLoginBusy(MainActivity mainActivity, boolean busy) {
        mainActivity.wechatLoginBusy = busy;
    }

    static void setMainPageModel(MainActivity mainActivity, MainPageModel model) {
        mainActivity.mainPageModel = model;
    }

    static void setHasNewPage(MainActivity mainActivity, boolean hasNewPage) {
        mainActivity.hasNewPage = hasNewPage;
    }

    static void bindWechatAccount(MainActivity mainActivity, String accountId, String unionid, String openid, String iconUrl, String nickname) {
        // Forwards the authorized WeChat ids to requestWechatLogin for the given user.
        mainActivity.requestWechatLogin(accountId, unionid, openid, iconUrl, nickname);
    }

    private void showRateDialog(){
        // OK queues the 30-day postponement 3000 ms later and opens the app market. Cancel does
        // nothing, which leaves the 3-day retry set by showMarketGrade.
        MessageDialogFragment.ButtonClickListener buttonClickListener = new MessageDialogFragment.ButtonClickListener() {
            @Override
            public void onOkClick(String msgKey, String extraData) {
                if(null==getHandler(MainActivity.this)) return;
                getHandler(MainActivity.this).postDelayed(getHideMessagesRunnable(MainActivity.this), 3000L);
                BApp.openMarket(MainActivity.this);
            }

            @Override
            public void onCancelClick(String msgKey, String extraData) {
            }
        };
        MessageDialogFragment.showDialogWithListenerNoTitle(getSupportFragmentManager(), "给我们一个好评\r\n鼓励留影做得更好吧~", "残忍拒绝", "鼓励一下", buttonClickListener);
    }

    /**
     * 到期时显示好评提示
     */
    private void showMarketGrade(){
        // Needs a logged-in user and ads allowed. The stored time defaults to 0, so the first
        // check always shows the dialog. Each showing pushes the next to now + 259200 s (3 days).
        // For example, now = 1,000,000 with 900,000 stored shows the prompt and stores 1,259,200.
        if(TextUtils.isEmpty(accountId)) return;
        if (!WelcomeActivity.adAllowed) return;
        long now = System.currentTimeMillis()/1000L;
        if(now - preferences.getLong("setting_market_grade_time",0L) > 0L) {
            preferences.edit().putLong("setting_market_grade_time", now + 259200L).apply();
            showRateDialog();
        }
    }

    private boolean isTabNeedLogin(int tabIndex){
        // tabIndex is treated as a position in the tab table. Out-of-range values, including -1,
        // need no login; in range, the entry's keepAlive flag decides.
        if(tabIndex<0|| tabIndex >=AdManager.MainTabs.TABS.length) return false;
        return AdManager.MainTabs.TABS[tabIndex].keepAlive;
    }

    private void openCoupons() {
        CouponsActivity.startCoupons(this , null, 1, 0.0);
    }

    private void openFavorites() {
        UserFavoriteActivity.launch(this);
    }

    private void openWallet() {
        // Fetches the account and opens its homepage URL as the VIP page. A failure or an empty
        // homepage does nothing.
        AccountManager.getInstance().requestAccount(new AccountManager.LoginListener() {
            @Override
            public void onFailure2() {
            }

            @Override
            public void onSuccess4(Account object) {
                if (object != null && !TextUtils.isEmpty(object.getHomepage())) {
                    Intent targetIntent = WebViewActivity.createVipIntent(MainActivity.this, object.getHomepage());
                    MainActivity.this.startActivity(targetIntent);
                }
            }
        });
    }

    private void openFeedback() {
        WebViewActivity.openFeedback(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any phone-binding result other than RESULT_OK (-1) resets phoneBindPrompted and prompts
        // again. The share SDK receives every result once the app is ready, and its exceptions are
        // only logged.
        if(REQUEST_CODE_BIND_PHONE == requestCode && -1 != resultCode) {
            BApp.phoneBindPrompted = false;
            promptBindPhone();
        }
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if(BaseActivity.appReady) UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
        catch (Exception e){
            AppLog.exception(TAG, e);
        }
    }

    private void startWechatAuth() {
        // Needs the WeChat app installed. onComplete requires a map, a logged-in user and
        // non-empty unionid and openid, and sends MSG_BIND_ERROR otherwise. The name falls back to
        // nickname and the icon to profile_image_url. The icon is dropped when the user already
        // has a face, so requestWechatLogin opens AccountActivity only for a user without one.
        UMShareAPI share = UMShareAPI.get(this);
        final SHARE_MEDIA share_media =SHARE_MEDIA.WEIXIN;
        if(!share.isInstall(this,share_media)){
            showShortToast("请先安装微信");
            return;
        }
        showShortToast("Start");
        UMAuthListener authListener=new UMAuthListener() {
            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                MainActivity.this.showShortToast("Authorize cancel");
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if(map==null){
                    Message.obtain(getHandler(MainActivity.this), MSG_BIND_ERROR).sendToTarget();
                    return;
                }
                if(TextUtils.isEmpty(getAccountIdValue(MainActivity.this))){
                    Message.obtain(getHandler(MainActivity.this), MSG_BIND_ERROR).sendToTarget();
                    return;
                }
                String unionId=map.get("unionid");
                String openId=map.get("openid");
                if(TextUtils.isEmpty(unionId) || TextUtils.isEmpty(openId)){
                    Message.obtain(getHandler(MainActivity.this), MSG_BIND_ERROR).sendToTarget();
                    return;
                }
                String nickName = map.get("name");
                if(share_media==SHARE_MEDIA.WEIXIN && TextUtils.isEmpty(nickName)){
                    nickName = map.get("nickname");
                }
                String picUrl = map.get("iconurl");
                if(TextUtils.isEmpty(picUrl)){
                    picUrl = map.get("profile_image_url");
                }
                if(TextUtils.isEmpty(picUrl) || !TextUtils.isEmpty(AccountManager.getInstance().getFace())){
                    picUrl=null;
                }
                bindWechatAccount(MainActivity.this, getAccountIdValue(MainActivity.this), unionId, openId, picUrl, nickName);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                MainActivity.this.showShortToast("Authorize fail");
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }
        };
        UMShareConfig config = new UMShareConfig();
        config.setSinaAuthType(1);
        UMShareAPI api = UMShareAPI.get(this);
        api.setShareConfig(config);
        api.getPlatformInfo(this, share_media, authListener);
    }

    /**
     * 绑定微信到当前账号
     */
    private void requestWechatLogin(String userId, String unionid, String openid,String iconUrl, String nickname) {
        // The busy flag and the cover are set before the request and cleared in each callback, or
        // in the catch if building the request fails.
        if(wechatLoginBusy) return;
        wechatLoginBusy=true;
        try {
            showCover(false);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.photoapp.example/")
                    .addConverterFactory(GsonConverterFactory.create()).client(OkHttpUtil.getDefaultClient())
                    .build();
            AccountApi accountApi = retrofit.create(AccountApi.class);
            Map<String, Object> params = DataHelper.createParams(userId);
            params.put("bindtype", "weixin");
            params.put("wx_unionid", unionid);
            params.put("wx_openid", openid);
            params.put("niname", nickname);
            accountApi.bindAccount(params).enqueue(new retrofit2.Callback<ResultData<LoginActivity.BindResult>>() {
                @Override
                public void onFailure(@NonNull Call<ResultData<LoginActivity.BindResult>> call, @NonNull Throwable t) {
                    setWechatLoginBusy(MainActivity.this, false);
                    MainActivity.this.removeCoverOnUi();
                    Message.obtain(getHandler(MainActivity.this), MSG_BIND_ERROR, t.getMessage()).sendToTarget();
                }

                @Override
                public void onResponse(@NonNull Call<ResultData<LoginActivity.BindResult>> call, @NonNull Response<ResultData<LoginActivity.BindResult>> response) {
                    setWechatLoginBusy(MainActivity.this, false);
                    MainActivity.this.removeCoverOnUi();
                    try {
                        ResultData<LoginActivity.BindResult> resultData = response.body();
                        if(resultData!=null && resultData.isSuccess() && resultData.data!=null) {
                            //微信已被其他账号使用，需补充绑定信息
                            if(!TextUtils.isEmpty(resultData.data.ticket)) {
                                // Stored for MSG_BIND_INFO, which opens BindInfoActivity with this
                                // ticket-bearing result.
                                setBindType(MainActivity.this, 1);
                                setBindUnionId(MainActivity.this, unionid);
                                setBindOpenId(MainActivity.this, openid);
                                setBindIcon(MainActivity.this, iconUrl);
                                Message.obtain(getHandler(MainActivity.this), MSG_BIND_INFO, resultData.data).sendToTarget();
                            }
                            else {
                                // If the user changed during the request, the bind is reported as
                                // an error and local data is left alone.
                                if(!userId.equals(Account.getCurrentUserId())){
                                    getHandler(MainActivity.this).sendMessage(getHandler(MainActivity.this).obtainMessage(MSG_BIND_ERROR));
                                    return;
                                }
                                Account account = AccountManager.getInstance().getUser();
                                // Updates the cached account's unionid and announces the change
                                // through EventBus and the UserInfoChanged action.
                                if(account!=null&& userId.equals(account.getId())) {
                                    account.setUnionid(unionid);
                                    AccountManager.getInstance().setPartnerUnionId(unionid);
                                    //发送更新用户信息广播
                                    User user = AccountManager.getInstance().getUser();
                                    if (null != user) {
                                        EventBus.getDefault().post(user);
                                        MessageEvent.postAction("UserInfoChanged");
                                    }
                                }
                                getHandler(MainActivity.this).sendEmptyMessage(MSG_BIND_OK);
                                // A non-empty icon means the user had no avatar, so
                                // AccountActivity is started with it.
                                if(!TextUtils.isEmpty(iconUrl)) {
                                    AccountActivity.startWithIds(MainActivity.this, 1, userId, iconUrl);
                                }
                            }
                            return;
                        }
                        // Unsuccessful results send MSG_BIND_ERROR with the server's description,
                        // or null, which gives the default toast.
                        String msg = (resultData!=null) ? resultData.getResultdesc():null;
                        getHandler(MainActivity.this).sendMessage(getHandler(MainActivity.this).obtainMessage(MSG_BIND_ERROR, msg));
                    } catch (Exception e) {
                        e.printStackTrace();
                        getHandler(MainActivity.this).sendMessage(getHandler(MainActivity.this).obtainMessage(MSG_BIND_ERROR, "出错了!"));
                    }
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
            wechatLoginBusy=false;
            removeCoverOnUi();
        }
    }

    /**
     * 拉取首页数据
     */
    @Override
    public void loadMainPageData() {
        // The flag blocks overlapping fetches and is cleared on error or success. Success stores
        // the model and clears hasNewPage. Fragments already on screen are not updated here.
        if (mainDataLoading) return;
        mainDataLoading = true;
        MainDataManager.fetchMainData(new LoadCallback<MainPageModel>() {
            @Override
            public void onError(int errorID, String message) {
                setMainDataLoading(MainActivity.this, false);
            }

            @Override
            public void onListSuccess(List<MainPageModel> list) {
            }

            @Override
            public void onSuccess(MainPageModel model) {
                setMainDataLoading(MainActivity.this, false);
                setMainPageModel(MainActivity.this, model);
                setHasNewPage(MainActivity.this, false);
            }

            @Override
            public void onStart() {
            }
        });
    }

    @Override
    public void onDenied() {
        // If the grant dialog is declined, one-key login is prepared.
        LoginActivity.prepareOneKeyLoginIfNeeded(this);
    }
}
