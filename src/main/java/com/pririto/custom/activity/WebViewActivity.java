/*
 * Hosts one WebView page and connects it to native features: login, VIP purchase, sharing, liking
 * and collecting works, and a recycle-bin restore/delete bar. Static launchers pack a URL or a
 * work number plus display flags into the intent. onCreate reads them, builds the title bar,
 * WebView and bottom bar in that order, then either loads the URL or fetches the work to learn its
 * URL. Page traffic arrives through WebClient (navigation, progress, errors, script calls) and
 * CmdListener (commands parsed by cmdHelper), and calls back into the page go through
 * CmdHelper.App2Js, mostly gated on bridgeReady. The Retrofit callbacks do not touch views; they
 * set fields and post what codes that onMessage applies, while requesting, backPending and BApp's
 * payment timestamp carry state between steps.
 */
package com.pririto.custom.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.account.OrderInfo;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.card.VCard;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.common.WebViewHelper;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.ecard.ECardDetail;
import com.pririto.custom.ecard.ECardEditActivity;
import com.pririto.custom.ecard.ECardRepository;
import com.pririto.custom.ecard.FolderECard;
import com.pririto.custom.feed.CommentLikeState;
import com.pririto.custom.order.PayHelper;
import com.pririto.custom.order.PrepayResponse;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.custom.product.RequestAddStow;
import com.pririto.custom.server.EcardApiService;
import com.pririto.custom.server.FeedApiService;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.OrderApi;
import com.pririto.custom.server.SocialApi;
import com.pririto.custom.social.SocialWorksMode;
import com.pririto.custom.textalbum.TextAlbumEditActivity;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.ShareHelper;
import com.pririto.liuying.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WebViewActivity extends BaseActivity implements View.OnClickListener,
        ShareDialogFragment.ShareDialogListener {
    protected static final String TAG16 = "WebViewActivity";
    /**
     * Extra and saved-state keys: readArguments reads them and onSaveInstanceState writes them
     * back, so a recreated activity restores from the saved bundle instead of the intent.
     */
    private static final String URL_KEY = "URL_KEY";
    private static final String KEY_SHARE_IMAGE_URL = "KEY_SHARE_IMAGE_URL";
    private static final String KEY_SHARE_URL = "KEY_SHARE_URL";
    private static final String WAY_NUMBER = "WAY_NUMBER";
    private static final String TITLE_KEY = "TITLE_KEY";
    private static final String EXTRA_PROGRESS_BG = "EXTRA_PROGRESS_BG";
    private static final String EXTRA_UseSystemView = "EXTRA_UseSystemView";
    private static final String EXTRA_ACTION = "EXTRA_ACTION";
    private static final String EXTRA_RING_URL = "EXTRA_RING_URL";
    private static final String EXTRA_RING_NAME = "EXTRA_RING_NAME";
    private static final String EXTRA_URL_TYPE = "EXTRA_URL_TYPE";
    private static final String EXTRA_REC_FRAME_SIZE = "EXTRA_REC_FRAME_SIZE";
    private static final String EXTRA_REC_QUALITY = "EXTRA_REC_QUALITY";
    private static final String EXTRA_REC_RATE = "EXTRA_REC_RATE";
    private static final String KEY_WEB_TYPE = "KEY_WEB_TYPE";
    /**
     * Values for the EXTRA_ACTION extra set by openOrderWork, applied by onActionClick once the
     * work has loaded: 1 sends a like, 2 collects the e-card, 4 calls fetchFolderEcard, 5 opens
     * the chat through sendComment, and 3 only checks login.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_EDIT = 1;
    public static final int ACTION_LIKE = 2;
    public static final int ACTION_COLLECT = 3;
    public static final int ACTION_COMMENT = 4;
    public static final int ACTION_DELETE = 5;
    /**
     * Values for KEY_WEB_TYPE. In this class only PAY, VIP, DETAIL and ECARD change behaviour: PAY
     * shows the share button and shares through a system intent, VIP recolours the status bar,
     * title bar and progress bar, DETAIL shows the bottom bar with the create button, and ECARD
     * shows the recycle-bin restore/delete actions.
     */
    public static final int WEB_TYPE_DEFAULT = 0;
    public static final int WEB_TYPE_PAY = 1;
    public static final int WEB_TYPE_ORDER = 2;
    public static final int WEB_TYPE_VIP = 3;
    public static final int WEB_TYPE_DETAIL = 5;
    public static final int WEB_TYPE_ECARD = 6;
    public static final int WEB_TYPE_PRODUCT = 7;
    private static final String EXTRA_SHOW_FULL_SCREEN = "EXTRA_SHOW_FULL_SCREEN";
    private static final String EXTRA_SHOW_HIDE_TITLE_BAR = "EXTRA_SHOW_HIDE_TITLE_BAR";
    private static final String EXTRA_SHOW_WEB_BACK = "EXTRA_SHOW_WEB_BACK";
    private static final String EXTRA_CAN_USE_WITHOUT_AGREEMENT = "EXTRA_CAN_USE_WITHOUT_AGREEMENT";
    private static final String EXTRA_SHARE_TITLE = "EXTRA_SHARE_TITLE";
    private static final String EXTRA_SHARE_CONTENT = "EXTRA_SHARE_CONTENT";
    /**
     * Codes 1 and 2 are only logged in onActivityResult; 1234 and 112 go to WebClient's
     * constructor as its request and error codes, and 112 is also the request code of the music
     * search screen started in doSearchMusic.
     */
    private static final int REQUEST_WRITE_SETTING = 1;
    private static final int REQUEST_SET_RINGTONE = 2;
    private static final int REQUEST_FILE_CHOOSER = 1234;
    private static final int REQUEST_LOGIN_FAIL = 112;
    /**
     * Address of the page being shown. loadEcard and loadSocialWork replace it with the address
     * returned for a work, and shouldShowError compares failing addresses against it.
     */
    private String url = "";
    /**
     * True when MoneyFormatter.isWebUrl accepts url. Together with bridgeReady it gates calls into
     * the page, such as music and back events, and it is recomputed whenever url is replaced.
     */
    private boolean webUrl;
    private int webType = 0;
    private boolean showFullScreen;
    private boolean hideTitleBar;
    private boolean showWebBack;
    private boolean canUseWithoutAgreement;
    private int progressBg = 0;
    private boolean useSystemView;
    /**
     * Carries the what codes listed below; onMessage is where their results reach the views.
     */
    private final WeakHandler handler = new WeakHandler(this);
    /**
     * Set while a back press waits up to 200 ms for the page's reply through onBackEvent; a second
     * press inside that window skips the page and backs out natively.
     */
    private boolean backPending;
    private boolean fullScreen = false;
    protected BroadcastReceiver receiver = null;
    /**
     * 0 for "ali", 1 for "weixin", -1 until createVipOrder picks one; MSG_ORDER_SUCCESS refuses
     * any other value.
     */
    private int payMode = -1;
    private String shareImageUrl = "";
    private String shareUrl = "";
    private String shareTitle;
    private String shareContent;
    /**
     * A non-empty waybill number shows the tracking bar with a copy button and stops handleBack
     * from stepping back through page history.
     */
    private String waybillNo = "";
    private SharedPreferences prefs;
    /**
     * Share dialog content; onJsFun fills it right before showSharePanel reads it.
     */
    private ShareHelper.WebContent webContent = null;
    private List<VCard.VCardBean> vCardList;
    private String cardSource;
    private CmdHelper cmdHelper = new CmdHelper();
    private CmdHelper.DefaultCmdListener cmdListener = new CmdListener(this);
    private RelativeLayout webContainer;
    private WebView webView;
    /**
     * Set by loadUrl as soon as a load is issued. Most App2Js calls here check it first, so page
     * calls made before the first load are skipped.
     */
    private boolean bridgeReady;
    private TextView trackingNumberText;
    private View copyButton;
    private View bottomLayout;
    private View webBackButton;
    private TextView titleText;
    private TextView backText;
    private TextView nextText;
    private ProgressBar progressBar;
    private View titleBar;
    private View createButton;
    private boolean reloadPending = false;
    private OrderApi webApi;
    private boolean resumed;
    /**
     * Records a payment success event that arrived while the activity was not visible, so that
     * onResume can act on it.
     */
    private boolean paySuccessPending;
    /**
     * One in-flight guard shared by verifyVipOrder and the recycle-bin delete and restore calls.
     * Each sets it before enqueueing and clears it first thing in both callbacks.
     */
    private boolean requesting;

    /**
     * Static so it outlives instances: a chat-type page stores its address here in onCreate and
     * clears it in onDestroy, letting openUrl see that the same chat is already open.
     */
    private static String chatUrl;
    private String userId;
    private String accountNo = "";
    private AudioManager audioManager;
    private int recFrameSize;
    private int recQuality;
    private int recRate;
    private static final String CHAT_TYPE = "chat";
    /**
     * "chat" marks a chat page, the only kind that writes or clears chatUrl.
     */
    private String urlType;
    private String workNo;
    private static final String KEY_WORK_NO = "KEY_WORK_NO";
    private ECardDetail ecard;
    private int action;
    private String ringUrl;
    private String ringName;


    private static final int MSG_LOADING_SHOW = 1;
    private static final int MSG_ORDER_SUCCESS = 2;
    private static final int MSG_ORDER_FAIL = 3;
    private static final int MSG_SHARE_START = 10;
    private static final int MSG_PAY_SUCCESS = 11;
    private static final int MSG_PAY_PENDING = 12;
    private static final int MSG_PAY_FAIL = 13;
    private static final int MSG_LIKE_DONE = 20;
    private static final int MSG_BACK = 30;
    private static final int MSG_RESUME_CHECK = 40;
    /**
     * The derived codes resolve to 101 (progress show), 102 (progress hide), 111 (e-card loaded),
     * 112 (load error), 201 to 203 (like start, ok, fail), 210 and 211 (collect), 301 and 302 (add
     * stow), and 401 and 402 (pay info). Together with 521 to 532 below they stay apart from the
     * plain codes 1 to 40, which matters because onMessage switches on the value alone.
     */
    private static final int MSG_PROGRESS_SHOW = MSG_LOADING_SHOW + 100;
    private static final int MSG_PROGRESS_HIDE = MSG_LIKE_DONE + 82;
    private static final int MSG_ECARD_LOADED = MSG_PROGRESS_SHOW + 10;
    private static final int MSG_LOAD_ERROR = MSG_ECARD_LOADED + 1;
    private static final int MSG_LIKE_START = MSG_PROGRESS_SHOW + 100;
    private static final int MSG_LIKE_OK = MSG_LIKE_START + 1;
    private static final int MSG_LIKE_FAIL = MSG_LIKE_START + 2;
    private static final int MSG_COLLECT_LOADED = MSG_LIKE_START + 9;
    private static final int MSG_COLLECT_FAIL = MSG_COLLECT_LOADED + 1;
    private static final int MSG_ADD_STOW_OK = MSG_RESUME_CHECK + 261;
    private static final int MSG_ADD_STOW_FAIL = MSG_ADD_STOW_OK + 1;
    private static final int MSG_PAY_INFO_OK = MSG_RESUME_CHECK + 361;
    private static final int MSG_PAY_INFO_FAIL = MSG_PAY_INFO_OK + 1;
    private static final int MSG_RECYCLE_DELETE_OK = 521;
    private static final int MSG_RECYCLE_DELETE_FAIL = 522;
    private static final int MSG_RECYCLE_RESTORE_OK = 531;
    private static final int MSG_RECYCLE_RESTORE_FAIL = 532;

    private static final int REQUEST_DELAY_MS = 200;

    private static final String KEY_SHOP_PRODUCT_TYPE = "KEY_PRODUCT_TYPE";

    /**
     * Polls the account after a payment until it shows VIP. A VIP account announces the change,
     * tells the page, removes the cover and sets BApp.lastLaunchTime to 0, so isPayPending stops
     * blocking new orders. Otherwise, including a failed load, postReturnAfterLogin asks again 200
     * ms later while no more than 12 s have passed since the payment timestamp; after that the
     * cover is removed and a "pending" toast is shown. Example: payment stamped at t and a non-VIP
     * answer at t+3 s lead to a retry at about t+3.2 s.
     */
    private final AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onLoadFailed() {
            if (WebViewActivity.isLoginCooldownOver(WebViewActivity.this)) {
                WebViewActivity.this.removeCoverOnUi();
                WebViewActivity.this.showShortToast("支付结果待确认!");
            } else {
                WebViewActivity.postReturnAfterLogin(WebViewActivity.this);
            }
        }

        @Override
        public void onLoaded(Account account) {
            if (account != null && account.isVip()) {
                WebViewActivity.this.showShortToast("开通会员成功!");
                MessageEvent.postAction("UserVipChanged");
                if (WebViewActivity.isBridgeReady(WebViewActivity.this)) {
                    CmdHelper.App2Js.sendPaySuccess(WebViewActivity.getWebView(WebViewActivity.this));
                }
                WebViewActivity.this.removeCoverOnUi();
                BApp.lastLaunchTime = 0L;
            } else if (WebViewActivity.isLoginCooldownOver(WebViewActivity.this)) {
                WebViewActivity.this.removeCoverOnUi();
                WebViewActivity.this.showShortToast("支付结果待确认!");
            } else {
                WebViewActivity.postReturnAfterLogin(WebViewActivity.this);
            }
        }
    };

    /**
     * Mirrors system audio focus into the page. Gain restarts page music and permanent loss pauses
     * it and abandons focus; both page calls need webUrl and bridgeReady, while the abandon only
     * needs audioManager. Transient losses are only logged.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN: {
                    AppConstants2.logError(TAG16, "AUDIOFOCUS_GAIN");
                    if (!WebViewActivity.isWebUrl(WebViewActivity.this)) break;
                    if (!WebViewActivity.isBridgeReady(WebViewActivity.this)) break;
                    CmdHelper.App2Js.playMusic(WebViewActivity.getWebView(WebViewActivity.this));
                }
                break;
                case AudioManager.AUDIOFOCUS_LOSS: {
                    AppConstants2.logError(TAG16, "AUDIOFOCUS_LOSS");
                    if (WebViewActivity.isWebUrl(WebViewActivity.this) && WebViewActivity.isBridgeReady(WebViewActivity.this)) {
                        CmdHelper.App2Js.pauseMusic(WebViewActivity.getWebView(WebViewActivity.this));
                    }
                    if (WebViewActivity.getAudioManager(WebViewActivity.this) == null) {
                        break;
                    }
                    WebViewActivity.getAudioManager(WebViewActivity.this)
                            .abandonAudioFocus(WebViewActivity.getAudioFocusListener(WebViewActivity.this));
                }
                break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    AppConstants2.logError(TAG16, "AUDIOFOCUS_LOSS_TRANSIENT");
                }
                break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                    AppConstants2.logError(TAG16, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Built during field initialisation, before onCreate, with 1234 as its file chooser request
     * code and 112 as its error code; onActivityResult offers results to it before the share SDK
     * sees them.
     */
    private WebClient webClient = new WebClient(this
            , REQUEST_FILE_CHOOSER, REQUEST_LOGIN_FAIL);

    /**
     * Package-level pass-throughs that let the inner and anonymous classes read and write private
     * state and call private methods of the outer instance; none of them adds logic.
     */
    static boolean isWebUrl(WebViewActivity activity) {
        return activity.webUrl;
    }

    static boolean isBridgeReady(WebViewActivity activity) {
        return activity.bridgeReady;
    }

    static AudioManager.OnAudioFocusChangeListener getAudioFocusListener(WebViewActivity activity) {
        return activity.audioFocusListener;
    }

    static AudioManager getAudioManager(WebViewActivity activity) {
        return activity.audioManager;
    }

    static CmdHelper getCmdHelper(WebViewActivity activity) {
        return activity.cmdHelper;
    }

    static ECardDetail getEcard(WebViewActivity activity) {
        return activity.ecard;
    }

    static WeakHandler getHandler(WebViewActivity activity) {
        return activity.handler;
    }

    static TextView getNextText(WebViewActivity activity) {
        return activity.nextText;
    }

    static ProgressBar getProgressBar(WebViewActivity activity) {
        return activity.progressBar;
    }

    static TextView getTitleText(WebViewActivity activity) {
        return activity.titleText;
    }

    static String getUrl(WebViewActivity activity) {
        return activity.url;
    }

    static WebView getWebView(WebViewActivity activity) {
        return activity.webView;
    }

    static String getWorkNo(WebViewActivity activity) {
        return activity.workNo;
    }

    static void setWebUrl(WebViewActivity activity, boolean value) {
        activity.webUrl = value;
    }

    static void setBackPending(WebViewActivity activity, boolean value) {
        activity.backPending = value;
    }

    static void setEcard(WebViewActivity activity, ECardDetail value) {
        activity.ecard = value;
    }

    static void setRequesting(WebViewActivity activity, boolean value) {
        activity.requesting = value;
    }

    static void setUrl(WebViewActivity activity, String value) {
        activity.url = value;
    }

    static void setWebContent(WebViewActivity activity, ShareHelper.WebContent value) {
        activity.webContent = value;
    }

    static ShareHelper.WebContent getShareContent(WebViewActivity activity) {
        return activity.buildShareContent();
    }

    static void promptBindTel(WebViewActivity activity) {
        activity.requestBindTel();
    }

    static boolean isLoginCooldownOver(WebViewActivity activity) {
        return activity.isLoginCooldownOver();
    }

    static void createVipOrderStatic(WebViewActivity activity, String mode, long prodId, String prodType) {
        activity.createVipOrder(mode, prodId, prodType);
    }

    static void deleteRecycleBin(WebViewActivity activity, String workNo) {
        activity.deleteRecycleBinWork(workNo);
    }

    static void loadUrlInternal(WebViewActivity activity, String url) {
        activity.loadUrl(url);
    }

    static void openProduct(WebViewActivity activity, String url) {
        activity.openProductPage(url);
    }

    static void postReturnAfterLogin(WebViewActivity activity) {
        activity.postDelayedBack();
    }

    static void showSharePanelStatic(WebViewActivity activity) {
        activity.showSharePanel();
    }

    /**
     * Asks AccountManager for the account with refresh set to true. The answer arrives in
     * accountListener, which may call postDelayedBack to run this again.
     */
    private void registerAccountListener() {
        AccountManager.getInstance()
                .requestAccountWithRefresh(accountListener, true);
    }

    /**
     * Runs registerAccountListener 200 ms later on handler. MSG_PAY_SUCCESS starts this loop, and
     * accountListener repeats it until VIP shows or 12 s have passed.
     */
    private void postDelayedBack() {
        handler.postDelayed(this::registerAccountListener, 200L);
    }

    /**
     * Sends the exchangeCard request for a work. A null product or empty work number is ignored, a
     * missing account id opens login, and no network shows a toast. The cover shown here is
     * removed in onMessage by MSG_COLLECT_LOADED or MSG_COLLECT_FAIL, and those two codes cover
     * every outcome, including exceptions while reading the body.
     */
    private void fetchFolderEcard(final ECardDetail product) {
        if (product == null) {
            return;
        }
        if (TextUtils.isEmpty(product.getWorkNo())) {
            return;
        }
        // Refreshed here so the login check uses the current session rather than the value stored
        // in onCreate or onResume.
        accountNo = Account.getCurrentUserId();
        if (TextUtils.isEmpty(accountNo)) {
            goToLogin();
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        showCover(false);
        EcardApiService api = new Retrofit.Builder()
                .baseUrl("https://api.photoapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build().create(EcardApiService.class);
        Map<String, Object> map = DataHelper.createAccountParams();
        map.put("workno", product.getWorkNo());
        Call<ResultData<FolderECard>> call = api.exchangeCard(map);
        ActivityPresenter handler = new ActivityPresenter(this);
        call.enqueue(new Callback<ResultData<FolderECard>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<FolderECard>> call, @NonNull Response<ResultData<FolderECard>> response) {
                try {
                    ResultData<FolderECard> body = response.body();
                    // A missing body, a failure flag and missing data are treated alike. When
                    // there is a body, the server's description travels as the message object.
                    if (body == null || !body.isSuccess() || body.data == null) {
                        String err = body == null ? null : body.getResultdesc();
                        handler.sendMessage(handler.obtainMessage(MSG_COLLECT_FAIL, err));
                        return;
                    }
                    Message.obtain(handler, MSG_COLLECT_LOADED, body.data).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_COLLECT_FAIL);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<FolderECard>> call, @NonNull Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(MSG_COLLECT_FAIL);
            }
        });
    }

    /**
     * Receives the commands that cmdHelper parses from page calls (onJsCommand feeds doCmdList)
     * and maps them onto activity actions: purchase, the share button, bind-phone prompts, music
     * search, editing, login and the reply to a back request.
     */
    private class CmdListener extends CmdHelper.DefaultCmdListener {
        public static final int CMD_PAY = 10;
        public static final int CMD_SHARE = 20;
        public static final int CMD_LOGIN = 30;

        public CmdListener(Context context) {
            super(context);
        }

        @Override
        public void doPayBok(String mode, long prodId, String prodType) {
            WebViewActivity.createVipOrderStatic(WebViewActivity.this, mode, prodId, prodType);
        }

        @Override
        public void doShowMoney(List<String> buttons) {
            AppConstants2.logError(TAG16, "OnCmdListener,onShowButton");
            // Only a "share" entry matters. It reveals the title bar share button, which
            // initTitleBar leaves invisible; other entries are ignored, and a null or empty list
            // changes nothing.
            if (buttons == null || buttons.isEmpty()) {
                return;
            }
            for (String s : buttons) {
                if ("share".equals(s)) {
                    WebViewActivity.getNextText(WebViewActivity.this).setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        @Override
        public void doContactList(List<VCard.VCardBean> beans, String msg) {
            if (beans == null) {
                return;
            }
            if (beans.isEmpty()) {
                return;
            }
        }

        @Override
        public void doBindTel() {
            AppConstants2.logError(TAG16, "OnCmdListener,onBindTel");
            WebViewActivity.promptBindTel(WebViewActivity.this);
        }

        @Override
        public void doSearchMusic(String keyword, String source, String ringUrl) {
            // A null intent from createWorkIntent means nothing is started; otherwise the result
            // comes back with request code 112.
            Intent data = NormalActivity.createWorkIntent(WebViewActivity.this, null, keyword, source, ringUrl);
            if (data == null) {
                return;
            }
            WebViewActivity.this.startActivityForResult(data, REQUEST_LOGIN_FAIL);
        }

        @Override
        public void doEditWork(String workNo, String number) {
            if (TextUtils.isEmpty(workNo)) {
                return;
            }
            // Work numbers that are neither a text album nor an e-card are ignored; the e-card
            // editor is opened with false and without the work number.
            if (WorksItem.isTextAlbum(workNo)) {
                TextAlbumEditActivity.start(WebViewActivity.this, workNo);
            } else if (WorksItem.isEcard(workNo)) {
                ECardEditActivity.start(WebViewActivity.this, false);
            }
        }

        @Override
        public void doLogin() {
            AppConstants2.logError(TAG16, "OnCmdListener,onLogin");
            // Opens login only when no user id is stored.
            if (!TextUtils.isEmpty(Account.getCurrentUserId())) {
                return;
            }
            WebViewActivity.this.goToLogin();
        }

        /**
         * The page's reply to sendCloseEvent from handleBackKey. It clears backPending and cancels
         * the 200 ms fallback. true means the page handled back itself; false posts MSG_BACK at
         * once, so handleBack runs without waiting.
         */
        @Override
        public void onBackEvent(boolean success) {
            WebViewActivity.setBackPending(WebViewActivity.this, false);
            WebViewActivity.getHandler(WebViewActivity.this).removeMessages(MSG_BACK);
            if (success) {
                return;
            }
            WebViewActivity.getHandler(WebViewActivity.this).sendEmptyMessage(MSG_BACK);
        }
    }

    /**
     * Adapts WebViewHelper callbacks to this activity. clearHistoryPending is raised when an error
     * page is detected or a reload follows an error, and the next onUpdateHistory consumes it by
     * clearing WebView history, so canGoBack in handleBack no longer sees the failed entry.
     */
    private class WebClient extends WebViewHelper.FileChooserHost {
        private boolean clearHistoryPending;

        public WebClient(Activity activity, int requestCode, int errorCode) {
            super(activity, requestCode, errorCode);
        }

        /**
         * Decides whether a failure counts as an error page. The two server error titles count and
         * also schedule a history clear, and an empty value does not. Any other value counts only
         * when it equals the activity's url, after MoneyFormatter.removeSign has stripped values
         * containing "xmsign", so failures for any other address are ignored.
         */
        @Override
        public boolean shouldShowError(String url) {
            // Error page titles of the server count as errors
            if ("404 - 找不到文件或目录。".equals(url) || "无法找到资源。".equals(url)) {
                clearHistoryPending = true;
                return true;
            }
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            String drUrl = url;
            if (url.contains("xmsign")) {
                drUrl = MoneyFormatter.removeSign(url);
            }
            if (drUrl.equals(WebViewActivity.getUrl(WebViewActivity.this))) {
                return true;
            }

            return false;
        }

        @Override
        public void onErrorReload() {
            if (TextUtils.isEmpty(WebViewActivity.getUrl(WebViewActivity.this))) {
                return;
            }
            if (WebViewActivity.getWebView(WebViewActivity.this) != null) {
                clearHistoryPending = true;
                WebViewActivity.loadUrlInternal(WebViewActivity.this, WebViewActivity.getUrl(WebViewActivity.this));
            }
        }

        @Override
        public void onUpdateHistory(WebView view, String url, boolean isReload) {
            if (clearHistoryPending) {
                clearHistoryPending = false;
                if (WebViewActivity.getWebView(WebViewActivity.this) != null) {
                    WebViewActivity.getWebView(WebViewActivity.this).clearHistory();
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url) {
            // Writes the received string into the title bar when it is not empty.
            if (WebViewActivity.getTitleText(WebViewActivity.this) == null) {
                return;
            }
            // 设置标题
            if (!TextUtils.isEmpty(url)) {
                WebViewActivity.getTitleText(WebViewActivity.this).setText(url);
            }
        }

        @Override
        public void onProgress(WebView view, int newProgress) {
            if (WebViewActivity.getProgressBar(WebViewActivity.this) == null) {
                return;
            }
            if (newProgress >= 100) {
                // Hide the progress bar
                WebViewActivity.getProgressBar(WebViewActivity.this).setProgress(newProgress);
                WebViewActivity.getProgressBar(WebViewActivity.this).setVisibility(View.GONE);
            } else {
                // Make sure the progress bar is visible
                WebViewActivity.getProgressBar(WebViewActivity.this).setVisibility(View.VISIBLE);
                // Update the progress bar with the new value
                WebViewActivity.getProgressBar(WebViewActivity.this).setProgress(newProgress);
            }
        }

        private void openLink(String url) {
            WebViewActivity.openProduct(WebViewActivity.this, url);
        }

        @Override
        public boolean shouldOverrideUrl(WebView view, final String url) {
            if (url == null) {
                return true;
            }
            AppLog.debug(TAG16, "OverrideUrl:" + url);
            if ((!url.startsWith("http://") && !url.startsWith("https://"))
                    || MoneyFormatter.isWebUrl(url)) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    if (!url.startsWith("kdcy-js-call://")) {
                        MoneyFormatter.openExternal(WebViewActivity.this, url);
                    }
                } else if (!url.equals(WebViewActivity.getUrl(WebViewActivity.this)) && ProductDetailActivity.isProductUrl(url)) {
                    WebViewActivity.getHandler(WebViewActivity.this).post(new Runnable() {
                        @Override
                        public void run() {
                            WebClient.this.openLink(url);
                        }
                    });
                } else {
                    WebViewActivity.loadUrlInternal(WebViewActivity.this, url);
                }
                return true;
            }
            if (!url.contains("://downmobile.zaltatro.com")
                    && !url.contains("://downmobiles.zaltatro.com")) {
                return false;
            }
            MoneyFormatter.openExternal(view.getContext(), url);
            return true;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The WebView does not download the file; the address is handed to any app that can
            // view it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            WebViewActivity.this.startActivity(intent);
        }

        @Override
        public void onJsCommand(String webCmd) {
            if (WebViewActivity.getCmdHelper(WebViewActivity.this) == null) return;
            WebViewActivity.getCmdHelper(WebViewActivity.this).doCmdList(webCmd);
        }

        @Override
        public void onJsFun(String func, String args) {
            if (TextUtils.isEmpty(func)) {
                return;
            }
            if (func.equalsIgnoreCase("share")) {
                WebViewActivity.setWebContent(WebViewActivity.this, WebViewActivity.getShareContent(WebViewActivity.this));
                WebViewActivity.showSharePanelStatic(WebViewActivity.this);
            } else if (func.equalsIgnoreCase("show")) {
                if (TextUtils.isEmpty(args)) {
                    return;
                }
                if (MoneyFormatter.isWebUrl(args)) {
                    WebViewActivity.loadUrlInternal(WebViewActivity.this, args);
                } else if (args.startsWith("http://") || args.startsWith("https://")) {
                    WebView webView = WebViewActivity.getWebView(WebViewActivity.this);
                    if (webView != null) {
                        webView.loadUrl(args);
                    }
                }
            } else if (func.equalsIgnoreCase("music")) {
                if (!WebViewActivity.isBridgeReady(WebViewActivity.this)) return;
                CmdHelper.App2Js.playMusic(WebViewActivity.getWebView(WebViewActivity.this));
            }
        }
    }

    /**
     * Each empty share field falls back to a fixed default: the site home page, a promotion image
     * under BApp.getWebsiteUrl(), a fixed title and a fixed description. The fields come from the
     * startWithShare and startWithShareInfo extras; TextUtils.isEmpty treats null as empty, so
     * nulls also get the defaults.
     */
    private ShareHelper.WebContent buildShareContent() {
        ShareHelper.WebContent content = new ShareHelper.WebContent();
        content.url = TextUtils.isEmpty(shareUrl) ? "https://www.photoapp.example/" : shareUrl;
        content.imageUrl = TextUtils.isEmpty(shareImageUrl) ? BApp.getWebsiteUrl() + "img/promotion/coupon.jpg" : shareImageUrl;
        content.title = TextUtils.isEmpty(shareTitle) ? "免费冲印手机照片，立刻领红包" : shareTitle;
        content.description = TextUtils.isEmpty(shareContent) ? "留影-新用户免费冲印手机照片，制作个性杂志" : shareContent;
        return content;
    }

    @Override
    protected void onEventReceived(@NonNull MessageEvent bus) {
        if ("WePaySuccess".equals(bus.getAction())) {
            if (visible) {
                Message.obtain(handler, MSG_PAY_SUCCESS).sendToTarget();
            } else {
                paySuccessPending = true;
            }
        } else if ("WePayCancel".equals(bus.getAction())) {
            showLongToast("支付取消!");
            removeCoverOnUi();
        } else if ("WePayFail".equals(bus.getAction())) {
            showLongToast("支付出错!");
            removeCoverOnUi();
        }
    }

    /**
     * Loads url again when there is one; onCreate uses it when it was given a direct address.
     */
    protected void reloadPage() {
        if (!TextUtils.isEmpty(url)) {
            loadUrl(url);
        }
    }

    /**
     * The four document launchers differ only in address and title: default web type, visible
     * title bar, no floating back button, and EXTRA_CAN_USE_WITHOUT_AGREEMENT set to true, which
     * requiresWelcome returns.
     */
    public static void openUserAgreement(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle data = new Bundle(8);
        data.putString(URL_KEY, "https://www.photoapp.example/agreement_user.html");
        data.putString(TITLE_KEY, "用户协议");
        data.putInt(KEY_WEB_TYPE, 0);
        data.putBoolean(EXTRA_SHOW_FULL_SCREEN, false);
        data.putBoolean(EXTRA_SHOW_HIDE_TITLE_BAR, false);
        data.putBoolean(EXTRA_SHOW_WEB_BACK, false);
        data.putBoolean(EXTRA_CAN_USE_WITHOUT_AGREEMENT, true);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    public static void openPrivacyPolicy(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle data = new Bundle(8);
        data.putString(URL_KEY, "https://www.photoapp.example/agreement_privacy.html");
        data.putString(TITLE_KEY, "隐私政策");
        data.putInt(KEY_WEB_TYPE, 0);
        data.putBoolean(EXTRA_SHOW_FULL_SCREEN, false);
        data.putBoolean(EXTRA_SHOW_HIDE_TITLE_BAR, false);
        data.putBoolean(EXTRA_SHOW_WEB_BACK, false);
        data.putBoolean(EXTRA_CAN_USE_WITHOUT_AGREEMENT, true);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    public static void openSdkInfo(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle data = new Bundle(8);
        data.putString(URL_KEY, "https://www.photoapp.example/sdk_info.html");
        data.putString(TITLE_KEY, "第三方信息共享清单");
        data.putInt(KEY_WEB_TYPE, 0);
        data.putBoolean(EXTRA_SHOW_FULL_SCREEN, false);
        data.putBoolean(EXTRA_SHOW_HIDE_TITLE_BAR, false);
        data.putBoolean(EXTRA_SHOW_WEB_BACK, false);
        data.putBoolean(EXTRA_CAN_USE_WITHOUT_AGREEMENT, true);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    public static void openMusicAgreement(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle data = new Bundle(7);
        data.putString(URL_KEY, "https://www.photoapp.example/agreement_usermusic.html");
        data.putString(TITLE_KEY, "本地音乐使用协议");
        data.putInt(KEY_WEB_TYPE, 0);
        data.putBoolean(EXTRA_SHOW_FULL_SCREEN, false);
        data.putBoolean(EXTRA_SHOW_HIDE_TITLE_BAR, false);
        data.putBoolean(EXTRA_SHOW_WEB_BACK, false);
        data.putBoolean(EXTRA_CAN_USE_WITHOUT_AGREEMENT, true);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * Uses WEB_TYPE_PRODUCT and leaves the display flags out, so readArguments reads them as
     * false.
     */
    public static void openFeedback(Context context) {
        if (context == null) return;

        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle data = new Bundle(3);
        data.putString(URL_KEY, "https://www.photoapp.example/feedback/index");
        data.putString(TITLE_KEY, "用户反馈");
        data.putInt(KEY_WEB_TYPE, WebViewActivity.WEB_TYPE_PRODUCT);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * Launcher behind openUrl. It does nothing for a null context or an empty url. A positive
     * requestCode adds FLAG_ACTIVITY_NEW_TASK and is stored under "INTENT_FROM".
     * keepVisibleTitleBar is inverted into both the hide-title-bar and floating-back-button flags,
     * so true shows the title bar without the floating button, and false hides the bar and shows
     * the floating button.
     */
    public static void startWeb(Context context,
                                String url, String title,
                                int webType,
                                boolean showFullScreen,
                                boolean keepVisibleTitleBar,
                                int requestCode, String urlType
    ) {

        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        if (requestCode > 0) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle data = new Bundle(8);
        data.putString(URL_KEY, url);
        data.putString(TITLE_KEY, FormatUtils.nullToEmpty(title));
        data.putInt(KEY_WEB_TYPE, webType);
        data.putBoolean(EXTRA_SHOW_FULL_SCREEN, showFullScreen);
        data.putBoolean(EXTRA_SHOW_HIDE_TITLE_BAR, !keepVisibleTitleBar);
        data.putBoolean(EXTRA_SHOW_WEB_BACK, !keepVisibleTitleBar);
        data.putInt("INTENT_FROM", requestCode);
        data.putString(EXTRA_URL_TYPE, urlType);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * Always starts a new task. A null title, waybill number or share address is stored as an
     * empty string, and a non-empty waybill number turns on the tracking bar.
     */
    public static void startWithShare(Context context,
                                      String url, String title,
                                      int webType, String number, String shareUrl
    ) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle data = new Bundle(6);
        data.putString(URL_KEY, url);
        data.putString(TITLE_KEY, title == null ? "" : title);
        data.putInt(KEY_WEB_TYPE, webType);
        data.putString(WAY_NUMBER, number == null ? "" : number);
        data.putString(KEY_SHARE_URL, shareUrl == null ? "" : shareUrl);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * Carries the share fields used by buildShareContent. Null values are stored as given and
     * replaced by defaults later.
     */
    public static void startWithShareInfo(Context context, String url, String shareImageUrl,
                                          String shareUrl, String shareTitle, String shareContent) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle data = new Bundle(8);
        data.putString(URL_KEY, url);
        data.putString(KEY_SHARE_IMAGE_URL, shareImageUrl);
        data.putInt(KEY_WEB_TYPE, 0);
        data.putString(WAY_NUMBER, "");
        data.putString(KEY_SHARE_URL, shareUrl);
        data.putString(EXTRA_SHARE_TITLE, shareTitle);
        data.putString(EXTRA_SHARE_CONTENT, shareContent);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * Opens a work in e-card mode, which adds the restore/delete bar. A work number whose parsed
     * product type is empty is rejected before any intent is built, and the parsed type travels
     * under KEY_SHOP_PRODUCT_TYPE.
     */
    public static  void  openProductDetail(Context context,String workNo,String url) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(workNo)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String workType = WorksItem.parseProductType(workNo);
        if (TextUtils.isEmpty(workType)) {
            return;
        }

        Intent intent = new Intent(context,WebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle data = new Bundle(4);
        data.putString(KEY_SHOP_PRODUCT_TYPE, workType);
        data.putString(KEY_WORK_NO, workNo);
        data.putString(URL_KEY, url);
        data.putInt(KEY_WEB_TYPE,WEB_TYPE_ECARD);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    public static void openDetail(Context context, String url) {
        openDetailWithTitle(context, url, "详情");
    }

    public static void openDetailWithTitle(Context context, String url, String title) {
        openUrl(context, url, title, false, true, 0, null);
    }

    /**
     * Needs an address and a logged-in user. Without a user id it starts login instead, and this
     * method does not open the chat afterwards.
     */
    public static void openChat(Context context, String url) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            LoginActivity.startLogin(context);
            return;
        }
        openDetailWithTitle(context, url, "聊天");
    }

    /**
     * For chat-type requests, if chatUrl shows the same chat is already open and the caller is
     * itself a WebViewActivity, the caller is finished instead of stacking a second copy. Every
     * other case goes to startWeb with WEB_TYPE_DEFAULT. Example: a page calling openUrl with its
     * own chat address and type "chat" simply closes.
     */
    public static void openUrl(Context context,
                               String url, String title,
                               boolean showFullScreen,
                               boolean keepVisibleTitleBar,
                               int requestCode, String urlType
    ) {
        if (CHAT_TYPE.equals(urlType)) {
            if (chatUrl != null && chatUrl.equals(url)) {
                if (context instanceof WebViewActivity) {
                    ((WebViewActivity) context).finish();
                    return;
                }
            }
        }
        startWeb(context, url, title
                , WebViewActivity.WEB_TYPE_DEFAULT
                , showFullScreen, keepVisibleTitleBar
                , requestCode, urlType);

    }

    /**
     * Builds the intent without starting it. WEB_TYPE_DETAIL shows the create button, and its
     * click returns RESULT_OK and finishes.
     */
    public static Intent createDetailIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle data = new Bundle(8);
        data.putString(URL_KEY, url);
        data.putString(TITLE_KEY, "详情");
        data.putInt(KEY_WEB_TYPE, WebViewActivity.WEB_TYPE_DETAIL);
        data.putBoolean(EXTRA_SHOW_FULL_SCREEN, false);
        data.putBoolean(EXTRA_SHOW_HIDE_TITLE_BAR, false);
        data.putBoolean(EXTRA_SHOW_WEB_BACK, false);
        data.putInt("INTENT_FROM", 0);
        data.putString(EXTRA_URL_TYPE, "");
        intent.putExtras(data);
        return intent;
    }

    /**
     * Returns null for a null context or an empty url, and logs the "vip_page_show" event before
     * building. The gray progress background is applied later by initTitleBar.
     */
    public static Intent createVipIntent(Context context, String url) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        AppConstants2.UmengEvents.onEvent(context, "vip_page_show");
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle data = new Bundle(4);
        data.putString(URL_KEY, url);
        data.putString(TITLE_KEY, "会员中心");
        data.putInt(KEY_WEB_TYPE, WebViewActivity.WEB_TYPE_VIP);
        data.putInt(EXTRA_PROGRESS_BG, Color.GRAY);
        intent.putExtras(data);
        return intent;
    }

    /**
     * Starts with only a work number and an action. onCreate then fetches the work to learn its
     * address, and the action runs once MSG_ECARD_LOADED arrives.
     */
    public static void openOrderWork(Context context, String workNo, int action) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(workNo)) {
            return;
        }
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle data = new Bundle(4);
        data.putString(KEY_WORK_NO, workNo);
        data.putInt(KEY_WEB_TYPE, WebViewActivity.WEB_TYPE_DEFAULT);
        data.putInt(EXTRA_ACTION, action);
        intent.putExtras(data);
        context.startActivity(intent);
    }

    /**
     * Reads either the launch extras or a saved bundle. Missing keys give null, 0 or false, so
     * webType falls back to WEB_TYPE_DEFAULT and action to ACTION_NONE; useSystemView is true only
     * when the stored int is exactly 1. A null bundle keeps the field defaults, and onCreate then
     * finishes because both url and workNo are empty.
     */
    private void readArguments(Bundle data) {
        if (data == null) {
            return;
        }
        url = data.getString(URL_KEY);
        // webUrl has to follow url; loadEcard and loadSocialWork recompute it the same way when
        // they replace url.
        webUrl = MoneyFormatter.isWebUrl(url);
        shareImageUrl = data.getString(KEY_SHARE_IMAGE_URL);
        shareUrl = data.getString(KEY_SHARE_URL);
        shareTitle = data.getString(EXTRA_SHARE_TITLE);
        shareContent = data.getString(EXTRA_SHARE_CONTENT);
        waybillNo = data.getString(WAY_NUMBER);
        webType = data.getInt(KEY_WEB_TYPE);
        progressBg = data.getInt(EXTRA_PROGRESS_BG, 0);
        showFullScreen = data.getBoolean(EXTRA_SHOW_FULL_SCREEN);
        hideTitleBar = data.getBoolean(EXTRA_SHOW_HIDE_TITLE_BAR);
        showWebBack = data.getBoolean(EXTRA_SHOW_WEB_BACK);
        urlType = data.getString(EXTRA_URL_TYPE);
        recFrameSize = data.getInt(EXTRA_REC_FRAME_SIZE);
        recQuality = data.getInt(EXTRA_REC_QUALITY);
        recRate = data.getInt(EXTRA_REC_RATE);
        workNo = data.getString(KEY_WORK_NO);
        action = data.getInt(EXTRA_ACTION);
        ringUrl = data.getString(EXTRA_RING_URL);
        ringName = data.getString(EXTRA_RING_NAME);
        canUseWithoutAgreement = data.getBoolean(EXTRA_CAN_USE_WITHOUT_AGREEMENT);
        useSystemView = 1 == data.getInt(EXTRA_UseSystemView);
    }

    @Override
    public void setupStatusBar() {
        if (fullScreen) {
            hideStatusBar();
        } else {
            ImmersionBar bar = ImmersionBar.with(this);
            if (WebViewActivity.WEB_TYPE_VIP == webType) {
                bar.statusBarColor(R.color.TextAccentPrimary);
            } else {
                bar.statusBarColor(R.color.white);
                bar.statusBarDarkFont(true);
            }
            bar.fitsSystemWindows(true);
            bar.init();
        }
    }

    /**
     * Has to run before initWebViews, which restyles progressBar, and before setupBottomBar, which
     * uses titleBar, backText and nextText. The share button starts INVISIBLE, keeping its space,
     * until doShowMoney or WEB_TYPE_PAY reveals it.
     */
    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar_root);
        backText = (TextView) findViewById(R.id.txt_title_bar_back);
        titleText = (TextView) findViewById(R.id.txt_title_bar_title);
        nextText = (TextView) findViewById(R.id.txt_title_bar_next);
        progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);

        backText.setOnClickListener(this);
        nextText.setText("分享");
        nextText.setOnClickListener(this);
        nextText.setVisibility(View.INVISIBLE);
        if (hideTitleBar) {
            titleBar.setVisibility(View.GONE);
        }
        if (progressBg != 0) {
            progressBar.setBackgroundColor(progressBg);
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void initWebViews() {
        trackingNumberText = (TextView) findViewById(R.id.txt_tracking_number);
        copyButton = findViewById(R.id.btn_copy);
        bottomLayout = findViewById(R.id.bottom_layout);
        webContainer = (RelativeLayout) findViewById(R.id.web_container);

        // The WebView is built with the application context and added in code. onDestroy hands it
        // with its container to WebViewHelper.destroyWebView and drops the reference, which the
        // null checks elsewhere depend on.
        webView = new WebView(this.getApplicationContext());
        webContainer.addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        );

        webBackButton = findViewById(R.id.btn_web_back);
        createButton = findViewById(R.id.txt_show_create);
        if (this.fullScreen) {
            applyTopMargin(webBackButton);
        }
        if (WEB_TYPE_VIP == webType) {
            Drawable progressDrawable = getResources().getDrawable(R.drawable.web_progress_second_style, getTheme());
            progressBar.setProgressDrawable(progressDrawable);
        } else if (WEB_TYPE_ECARD == webType) {
            initRecycleBinActions();
        }
    }

    private void initWebSettings() {
        // The third argument is the inverse of webUrl. Vertical scrollbars are turned on except
        // for name-card work types.
        WebViewHelper.initWebViewSetting(webView, webClient, !webUrl, false, useSystemView);
        if (!WorksItem.isNamecardType(WorksItem.parseProductType(workNo))) {
            if (webView != null) {
                webView.setVerticalScrollBarEnabled(true);
            }
        }
    }

    /**
     * Bottom bar visibility, in order of priority: DETAIL shows it with the create button; ECARD
     * shows it, its actions having been wired in initWebViews; otherwise it appears only with a
     * waybill number, which also fills the tracking text. setCustomViewContainer gives the
     * WebView's full-screen custom view a host layout.
     */
    private void setupBottomBar() {
        if (WEB_TYPE_DETAIL == webType) {
            bottomLayout.setVisibility(View.VISIBLE);
            createButton.setVisibility(View.VISIBLE);
        } else if (WEB_TYPE_ECARD == webType) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(waybillNo)) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            trackingNumberText.setText("运单号:" + waybillNo);
        }
        copyButton.setOnClickListener(this::copyWaybill);
        createButton.setOnClickListener(this::finishWithResult);
        if (WEB_TYPE_PAY == webType) {
            nextText.setVisibility(View.VISIBLE);
        } else if (WEB_TYPE_VIP == webType) {
            titleBar.setBackgroundColor(getResources().getColor(R.color.TextAccentPrimary));
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ico_back_white, getTheme());
            backText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            titleText.setTextColor(Color.WHITE);
            findViewById(R.id.view_title_bar_line).setVisibility(View.GONE);
        }

        if (webBackButton != null) {
            if (showWebBack) {
                webBackButton.setVisibility(View.VISIBLE);
            } else {
                webBackButton.setVisibility(View.GONE);
            }
            webBackButton.setOnClickListener(this);
        }

        webClient.setCustomViewContainer(webView, (FrameLayout) findViewById(R.id.fullWebViewLayout));
    }

    private void copyWaybill(View view) {
        // 复制运单号
        if (TextUtils.isEmpty(waybillNo)) {
            // With no waybill number nothing happens; a missing clipboard service gives a failure
            // toast.
            return;
        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb == null) {
            showShortToast("复制失败!");
            return;
        }
        cmb.setPrimaryClip(ClipData.newPlainText("运单号", waybillNo));
        showShortToast("运单号已复制");
    }

    private void finishWithResult(View view) {
        // Action of the create button: reports RESULT_OK to the caller and closes.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onMessage(Message msg) {
        if (msg == null) return;

        switch (msg.what) {
            case MSG_LOADING_SHOW:
                showCover(true);
                break;
            case MSG_ORDER_SUCCESS: {
                if (msg.obj instanceof OrderInfo) {
                    OrderInfo order = (OrderInfo) msg.obj;
                    // An order passes only with a number, a price of zero or more and status 0.
                    // For example, price 0 with status 0 goes on to payment, while status 1 is
                    // rejected as invalid.
                    if (TextUtils.isEmpty(order.getOrderNo())
                            || order.getPrice() < 0
                            || order.getStatus() != 0) {
                        // 无效订单
                        removeCoverOnUi();
                        showShortToast("无效订单!");
                        return;
                    }
                    if (1 != payMode && 0 != payMode) {
                        showShortToast("暂不支持此支付方式!");
                        return;
                    }
                    verifyVipOrder(order.getOrderNo(), payMode);
                } else {
                    removeCoverOnUi();
                }
            }
            break;

            case MSG_ORDER_FAIL: {
                removeCoverOnUi();
            }
            break;

            case MSG_PAY_SUCCESS: {
                // Keeps the cover with a "confirming" tip, sets RESULT_OK for the caller, then
                // starts the 200 ms account polling that ends in accountListener.
                showCoverWithTip(true, "支付结果确认中");
                setResult(RESULT_OK);
                postDelayedBack();
            }
            break;

            case MSG_PAY_PENDING: {
                removeCoverOnUi();
                showShortToast("支付确认中!");
            }
            break;

            case MSG_PAY_FAIL: {
                removeCoverOnUi();
                showShortToast("支付失败!" + msg.obj);
            }
            break;

            case MSG_BACK: {
                // Fallback for handleBackKey: reached after 200 ms without a page reply, or at
                // once when onBackEvent reports false.
                handleBack();
            }
            break;

            case MSG_RESUME_CHECK: {
                // Posted 200 ms after onResume and cancelled in onPause, so page music restarts
                // only if the activity stays resumed that long.
                if (!webUrl) break;
                if (!bridgeReady) break;
                CmdHelper.App2Js.playMusic(webView);
            }
            break;

            case MSG_PROGRESS_SHOW:
                showCover(false);
                break;

            case MSG_PROGRESS_HIDE:
                removeCoverOnUi();
                break;
            case MSG_ECARD_LOADED:
                // Runs after loadEcard or loadSocialWork has set url: it loads the page, runs the
                // pending action once, then clears action so that reloads triggered later by
                // onUserChanged do not repeat it.
                loadUrl(url);
                onActionClick();
                action = 0;
                break;
            case MSG_LOAD_ERROR:
                showToastOrError(msg.obj);
                break;
            case MSG_LIKE_OK:
                removeCoverOnUi();
                showShortToast("成功!");
                // Reloads url so the page shows the change made by the like request.
                loadUrl(url);
                break;
            case MSG_COLLECT_LOADED:
                removeCoverOnUi();
                showLongToast("请求发送成功!");
                break;
            case MSG_COLLECT_FAIL:
                removeCoverOnUi();
                showLongToast("发送失败!");
                break;
            case MSG_ADD_STOW_OK:
                removeCoverOnUi();
                showShortToast("收藏成功!");
                loadUrl(url);
                break;
            case MSG_PAY_INFO_OK: {
                PrepayResponse info = (PrepayResponse) msg.obj;
                // A null object, or a missing field for the mode in arg1, removes the cover and
                // toasts a failure instead of starting payment.
                if (info == null) {
                    removeCoverOnUi();
                    showLongToast("获取支付信息失败!");
                    return;
                }
                if (0 == msg.arg1 && !TextUtils.isEmpty(info.getPayStr())) {
                    startPayment(info.getPayStr());
                } else if (1 == msg.arg1 && !TextUtils.isEmpty(info.getPrepayId())) {
                    startPayRedirect(info);
                } else {
                    removeCoverOnUi();
                    showLongToast("获取支付信息失败!");
                }
            }
            break;
            case MSG_LIKE_FAIL:
            case MSG_ADD_STOW_FAIL:
            case MSG_PAY_INFO_FAIL:
            case MSG_RECYCLE_DELETE_FAIL:
            case MSG_RECYCLE_RESTORE_FAIL: {
                removeCoverOnUi();
                showToastOrError(msg.obj);
            }
            break;
            case MSG_RECYCLE_DELETE_OK: {
                // Success closes the page; the delete or restore callback has already posted the
                // matching MessageEvent.
                removeCoverOnUi();
                showLongToast("已删除");
                finish();
            }
            break;
            case MSG_RECYCLE_RESTORE_OK: {
                removeCoverOnUi();
                showLongToast("已恢复");
                finish();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Steps back in page history only when history exists, the network is up and no waybill number
     * is shown; otherwise finishToMainIfRoot runs before finish. Example: a tracking page opened
     * with a waybill number closes on back even after in-page navigation.
     */
    private void handleBack() {
        if (webView != null && webView.canGoBack()
                && BApp.isNetworkAvailable()
                && TextUtils.isEmpty(waybillNo)) {
            webView.goBack();
            return;
        }
        finishToMainIfRoot();
        finish();
    }

    /**
     * Entry point for the title bar back, the floating back button and the back key. For app web
     * pages it asks the page through sendCloseEvent and arms a 200 ms MSG_BACK fallback, which
     * onBackEvent cancels or fires early. Without a ready bridge only the fallback runs. A press
     * while backPending is set goes back at once; other pages go straight to handleBack.
     */
    private void handleBackKey() {
        if (backPending) {
            backPending = false;
            handleBack();
            return;
        }
        if (webView != null && webUrl) {
            // Give the page a chance to handle back; fall back to native back after a delay
            backPending = true;
            handler.removeMessages(MSG_BACK);
            handler.sendEmptyMessageDelayed(MSG_BACK, 200L);
            if (bridgeReady) {
                CmdHelper.App2Js.sendCloseEvent(webView);
            }
        } else {
            handleBack();
        }
    }

    /**
     * Loads through MoneyFormatter.loadUrl and then marks the bridge ready. Does nothing once the
     * WebView is destroyed or for an empty url.
     */
    private void loadUrl(String url) {
        if (webView == null) return;
        if (TextUtils.isEmpty(url)) return;

        MoneyFormatter.loadUrl(webView, url);
        bridgeReady = true;
    }

    /**
     * Fetches e-card details for a work, with MSG_PROGRESS_SHOW and MSG_PROGRESS_HIDE driving the
     * cover. On success it stores ecard, replaces url with the work address, recomputes webUrl and
     * only then posts MSG_ECARD_LOADED, so onMessage sees the new url. Every failure ends in
     * MSG_LOAD_ERROR, with the server description when a body exists.
     */
    private void loadEcard(String workNo) {
        if (TextUtils.isEmpty(workNo)) {
            showShortToast("数据错误!");
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        handler.sendEmptyMessage(MSG_PROGRESS_SHOW);
        // This converter and the one in loadSocialWork use CmdHelper.newGson(); the other requests
        // here use the default Gson or their own.
        EcardApiService api = new Retrofit.Builder()
                .baseUrl("https://api.photoapp.example/")
                .addConverterFactory(GsonConverterFactory.create(CmdHelper.newGson()))
                .client(OkHttpUtil.getDefaultClient())
                .build().create(EcardApiService.class);
        Map<String, Object> map = DataHelper.createAccountParams();
        map.put("workno", workNo);
        api.getSocialWorkInfo(map).enqueue(new Callback<ResultData<ECardDetail>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<ECardDetail>> call, @NonNull Response<ResultData<ECardDetail>> response) {
                handler.sendEmptyMessage(MSG_PROGRESS_HIDE);
                try {
                    ResultData<ECardDetail> body = response.body();
                    if (body == null || !body.isSuccess() || body.data == null) {
                        String err = body == null ? null : body.getResultdesc();
                        Message.obtain(handler, MSG_LOAD_ERROR, err).sendToTarget();
                        return;
                    }
                    WebViewActivity.setEcard(WebViewActivity.this, body.data);
                    WebViewActivity.setUrl(WebViewActivity.this, body.data.getWorkUrl());
                    WebViewActivity.setWebUrl(WebViewActivity.this, MoneyFormatter.isWebUrl(WebViewActivity.getUrl(WebViewActivity.this)));
                    Message.obtain(handler, MSG_ECARD_LOADED, WebViewActivity.getEcard(WebViewActivity.this)).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    Message.obtain(handler, MSG_LOAD_ERROR).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<ECardDetail>> call, @NonNull Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(MSG_PROGRESS_HIDE);
                Message.obtain(handler, MSG_LOAD_ERROR).sendToTarget();
            }
        });
    }

    /**
     * Same flow as loadEcard for works of other types, but it leaves ecard unchanged, so
     * onActionClick then does nothing unless an earlier load has set ecard.
     */
    private void loadSocialWork(String workNo) {
        if (TextUtils.isEmpty(workNo)) {
            showShortToast("数据错误!");
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        handler.sendEmptyMessage(MSG_PROGRESS_SHOW);
        SocialApi api = new Retrofit.Builder()
                .baseUrl("https://api.photoapp.example/")
                .addConverterFactory(GsonConverterFactory.create(CmdHelper.newGson()))
                .client(OkHttpUtil.getDefaultClient())
                .build().create(SocialApi.class);
        Map<String, Object> map = DataHelper.createAccountParams();
        map.put("workno", workNo);
        api.getSocialWorkInfo(map).enqueue(new Callback<ResultData<SocialWorksMode>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<SocialWorksMode>> call, @NonNull Response<ResultData<SocialWorksMode>> response) {
                handler.sendEmptyMessage(MSG_PROGRESS_HIDE);
                try {
                    ResultData<SocialWorksMode> body = response.body();
                    if (body == null || !body.isSuccess() || body.data == null) {
                        String err = body == null ? null : body.getResultdesc();
                        Message.obtain(handler, MSG_LOAD_ERROR, err).sendToTarget();
                        return;
                    }
                    WebViewActivity.setUrl(WebViewActivity.this, body.data.getSocialUrl());
                    WebViewActivity.setWebUrl(WebViewActivity.this, MoneyFormatter.isWebUrl(WebViewActivity.getUrl(WebViewActivity.this)));
                    Message.obtain(handler, MSG_ECARD_LOADED).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_LOAD_ERROR);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<SocialWorksMode>> call, @NonNull Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(MSG_PROGRESS_HIDE);
                handler.sendEmptyMessage(MSG_LOAD_ERROR);
            }
        });
    }

    /**
     * True once more than 12,000 ms have passed since BApp.lastLaunchTime, which startPayment
     * stamps on success. Example: success at t and a check at t+13 s give 13,000 ms, so
     * accountListener stops polling.
     */
    private boolean isLoginCooldownOver() {
        long delta = System.currentTimeMillis() - BApp.lastLaunchTime;
        if (delta > 12 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * True within 720,000 ms (12 minutes) of BApp.lastLaunchTime, and createVipOrder refuses new
     * orders during that window. The VIP branch of accountListener sets the time to 0, which turns
     * the difference into the current epoch time and ends the block at once.
     */
    private boolean isPayPending() {
        long delta = System.currentTimeMillis() - BApp.lastLaunchTime;
        if (delta < 720 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * VIP purchase requested by the page. It logs the click, refuses while isPayPending, and maps
     * mode to payMode, where "weixin" also requires the app to be installed according to
     * UMShareAPI. Then it queries an order: onStart shows the loading cover, and results go to
     * MSG_ORDER_SUCCESS or MSG_ORDER_FAIL, from where verifyVipOrder continues.
     */
    private void createVipOrder(String mode, long prodId, String prodType) {

        AppConstants2.UmengEvents.onEvent(this, "vip_buy_click");

        if (isPayPending()) {
            showShortToast("支付信息确认中，请稍后!");
            return;
        }

        if ("ali".equals(mode)) {
            payMode = 0;
        } else if ("weixin".equals(mode)) {
            payMode = 1;
            if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                showShortToast("请先安装微信");
                return;
            }
        } else {
            AppConstants2.logError(TAG16, "payMode error:" + mode);
            showShortToast("暂不支持此支付方式!");
            return;
        }

        AccountManager.queryOrder(accountNo, prodType, new LoadCallback<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo data) {
                AppConstants2.logError(TAG16, "VipOrder,onSuccess");
                Message.obtain(handler, MSG_ORDER_SUCCESS, data).sendToTarget();
            }

            @Override
            public void onError(int code, String msg) {
                AppConstants2.logError(TAG16, "VipOrder,onError");
                Message.obtain(handler, MSG_ORDER_FAIL, code, 0, msg).sendToTarget();
            }

            @Override
            public void onStart() {
                Message.obtain(handler, MSG_LOADING_SHOW).sendToTarget();
            }

            @Override
            public void onListSuccess(List<OrderInfo> orders) {

            }
        });
    }

    /**
     * Hands the pay string to PayHelper.pay. Success stamps BApp.lastLaunchTime, the clock behind
     * both isPayPending and isLoginCooldownOver, then posts MSG_PAY_SUCCESS; pending and error
     * results post their own codes. MSG_PROGRESS_HIDE is scheduled 2,000 ms later whatever the
     * outcome.
     */
    private void startPayment(@NonNull final String payStr) {
        PayHelper.pay(1, this, payStr, new PayHelper.PayCallback() {
            @Override
            public void onSuccess() {
                BApp.lastLaunchTime = System.currentTimeMillis();
                AppConstants2.UmengEvents.onEvent(WebViewActivity.this, "vip_buy_success");

                Message.obtain(handler, MSG_PAY_SUCCESS).sendToTarget();
            }

            @Override
            public void onPending() {
                Message.obtain(handler, MSG_PAY_PENDING).sendToTarget();
            }

            @Override
            public void onError(String error) {
                Message.obtain(handler, MSG_PAY_FAIL, error).sendToTarget();
            }
        });
        handler.sendEmptyMessageDelayed(MSG_PROGRESS_HIDE, 2000L);
    }

    /**
     * Clears BApp.enableUmeng before handing the prepay id to PayHelper. No callback is passed;
     * this class reacts to the "WePay" events in onEventReceived and to the BApp flags in
     * onResume.
     */
    private void startPayRedirect(@NonNull PrepayResponse info) {
        BApp.enableUmeng = false;
        PayHelper.payWithPrepayId(1, this, info.getPrepayId());
    }

    /**
     * Fetches payment parameters for an order. payMode 0 calls createAlipayOrder and 1 calls
     * createUnifiedOrder. payMode then travels as arg1 of MSG_PAY_INFO_OK, where 0 needs
     * getPayStr() and 1 needs getPrepayId(). requesting is shared with the recycle bin requests,
     * so only one of them runs at a time. Both callbacks clear it before parsing, so a parse
     * exception cannot leave it set.
     */
    private void verifyVipOrder(String payNo, int payMode) {

        if (requesting) return;

        if (TextUtils.isEmpty(payNo)) {
            Message.obtain(handler, MSG_PAY_INFO_FAIL, "订单号错误!")
                    .sendToTarget();
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            Message.obtain(handler, MSG_PAY_INFO_FAIL, "无法连接到网络!")
                    .sendToTarget();
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        requesting = true;
        Map<String, Object> data = DataHelper.createAccountParams();
        data.put("payno", payNo);
        Call<ResultData<PrepayResponse>> call = 0 == payMode ?
                getOrderApi().createAlipayOrder(data) : getOrderApi().createUnifiedOrder(data);
        call.enqueue(new Callback<ResultData<PrepayResponse>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<PrepayResponse>> call, @NonNull Response<ResultData<PrepayResponse>> response) {
                WebViewActivity.setRequesting(WebViewActivity.this, false);
                try {
                    ResultData<PrepayResponse> body = response.body();
                    if (body == null || !body.isSuccess() || body.data == null) {
                        String msg = body == null ? null : body.getResultdesc();
                        Message.obtain(handler, MSG_PAY_INFO_FAIL, msg).sendToTarget();
                        return;
                    }
                    Message.obtain(handler, MSG_PAY_INFO_OK, payMode, 0, body.data).sendToTarget();
                } catch (Exception e) {
                    AppLog.printError(e);
                    Message.obtain(handler, MSG_PAY_INFO_FAIL).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<PrepayResponse>> call, @NonNull Throwable t) {
                AppLog.printError(t);
                WebViewActivity.setRequesting(WebViewActivity.this, false);
                Message.obtain(handler, MSG_PAY_INFO_FAIL).sendToTarget();
            }
        });
    }

    /**
     * Listens for "action_bind_tel_success" and then asks the page to reload. It drops the event
     * once the WebView is destroyed or while the bridge is not ready. Paired with
     * unregisterShareReceiver in onDestroy.
     */
    private void registerShareReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) return;
                if (WebViewActivity.getWebView(WebViewActivity.this) == null) return;
                if ("action_bind_tel_success".equals(intent.getAction())) {
                    if (!WebViewActivity.isBridgeReady(WebViewActivity.this)) return;
                    CmdHelper.App2Js.sendReloadPage(WebViewActivity.getWebView(WebViewActivity.this));
                }
            }
        };
        ArrayList<String> arr = new ArrayList<String>();

        arr.add("action_bind_tel_success");

        BroadcastHelper.registerReceivers(this, receiver, arr);
    }

    /**
     * A second call does nothing because receiver is cleared after unregistering.
     */
    private void unregisterShareReceiver() {
        if (receiver == null) {
            return;
        }
        BroadcastHelper.unregisterReceiver(this, receiver);
        receiver = null;
    }

    /**
     * Shows the share dialog for webContent; the results come back through the ShareDialogListener
     * methods below.
     */
    private void showSharePanel() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment sdf = ShareDialogFragment.newInstance(0, null, webContent, true);
        sdf.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogStyleBottom);
        sdf.setCancelable(true);
        sdf.show(fm, ShareDialogFragment.class.getName());
    }

    /**
     * Prepares one-key login and shows a bind-phone prompt; the page is reloaded later by the
     * receiver when the binding broadcast arrives.
     */
    private void requestBindTel() {
        LoginActivity.prepareOneKeyLoginIfNeeded(this);
        showShortToast("请先绑定手机");
    }

    private void openProductPage(String url) {
        ProductDetailActivity.startFromUrl(this, url);
    }

    /**
     * Used for WEB_TYPE_PAY: shares the current url as plain text through the system chooser, and
     * any exception becomes a failure toast.
     */
    private void shareByIntent() {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "分享");
            String baseUrl = url;
            i.putExtra(Intent.EXTRA_TEXT, "留影_订单物流：" + baseUrl);
            startActivity(Intent.createChooser(i, "分享"));
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast("分享失败");
        }
    }

    /**
     * For other web types the page runs its own share flow; nothing happens before the bridge is
     * ready.
     */
    private void shareToJs() {
        try {
            if (!bridgeReady) return;
            CmdHelper.App2Js.sendShare(webView);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast("分享失败");
        }
    }

    /**
     * Opens the work's chat page. It returns silently when ecard, its chat URL or userId is
     * missing, and refuses when userId, the openid, equals the author's open uid. A missing author
     * never matches, so the chat opens.
     */
    private void sendComment() {
        if (ecard == null) return;
        if (TextUtils.isEmpty(ecard.getChatUrl())) return;

        if (TextUtils.isEmpty(userId)) return;
        String authorId = null;
        if (ecard.getAuthor() != null) {
            authorId = ecard.getAuthor().getOpenUid();
        }
        if (userId.equals(authorId)) {
            showShortToast("不能给自己留言");
            return;
        }

        WebViewActivity.openChat(this, ecard.getChatUrl());
    }

    /**
     * Runs the EXTRA_ACTION request once the work is loaded. Each action needs accountNo and
     * otherwise opens login. The like and collect requests are skipped when getLikeStatus or
     * getStowStatus is already positive.
     */
    private void onActionClick() {
        if (ecard == null) return;
        if (ACTION_EDIT == action) {
            if (TextUtils.isEmpty(accountNo)) {
                goToLogin();
                return;
            }
            if (ecard.getLikeStatus() > 0) {
                return;
            }
            likeWork(1, ecard.getWorkNo());
        } else if (ACTION_LIKE == action) {
            if (TextUtils.isEmpty(accountNo)) {
                goToLogin();
                return;
            }
            if (ecard.getStowStatus() > 0) {
                return;
            }
            this.addFavorite(1, ecard);
        } else if (ACTION_COLLECT == action) {
            if (TextUtils.isEmpty(accountNo)) {
                goToLogin();
                return;
            }
        } else if (ACTION_COMMENT == action) {
            if (TextUtils.isEmpty(accountNo)) {
                goToLogin();
                return;
            }
            fetchFolderEcard(ecard);
        } else if (ACTION_DELETE == action) {
            if (TextUtils.isEmpty(accountNo)) {
                goToLogin();
                return;
            }
            sendComment();
        }
    }

    private void onDeleteClick(View view) {
        // Debounced with isRapidRepeat and then confirmed; only the dialog's OK button deletes.
        if (isRapidRepeat()) return;
        confirmDelete();
    }

    private void confirmDelete() {
        MessageDialogFragment.showDialogWithListenerNoTitle(getSupportFragmentManager()
                , "永久删除后将无法恢复"
                , "取消", "删除", new MessageDialogFragment.ButtonClickListener() {
                    @Override
                    public void onOkClick(String tag, String extra) {
                        WebViewActivity.deleteRecycleBin(WebViewActivity.this, WebViewActivity.getWorkNo(WebViewActivity.this));
                    }

                    @Override
                    public void onCancelClick(String tag, String extra) {

                    }
                });
    }

    private void restoreWork(View view) {
        // 恢复作品
        if (isRapidRepeat()) {
            return;
        }
        // Restores workNo without a confirmation dialog.
        this.restoreRecycleBinWork(workNo);
    }

    /**
     * Permanently deletes a recycle-bin work. It is ignored for an empty work number or while
     * requesting is held, and it refreshes accountNo, sending the user to login when that is
     * empty. Success posts MSG_RECYCLE_DELETE_OK with the work number and a "RecycleBinDelete"
     * event; any other outcome posts the failure code.
     */
    private void deleteRecycleBinWork(String workNo) {
        if (TextUtils.isEmpty(workNo)) return;

        if (requesting) return;

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            removeCoverOnUi();
            return;
        }
        accountNo = Account.getCurrentUserId();
        if (TextUtils.isEmpty(accountNo)) {
            removeCoverOnUi();
            goToLogin();
            return;
        }

        requesting = true;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.photoapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService api = retrofit.create(MainApiService.class);
        Map<String, Object> map = DataHelper.createAccountParams();
        // 作品号
        map.put("workno", workNo);

        WeakHandler weak = new WeakHandler(this);
        Call<BaseResult> call = api.deleteRecycleBinWork(map);
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                WebViewActivity.setRequesting(WebViewActivity.this, false);
                try {
                    BaseResult body = response.body();
                    if (body != null && body.isSuccess()) {
                        Message.obtain(weak, MSG_RECYCLE_DELETE_OK, workNo).sendToTarget();
                        MessageEvent.postActionWithData("RecycleBinDelete", workNo);
                        return;
                    }
                    String err = body == null ? null : body.getResultdesc();
                    Message.obtain(weak, MSG_RECYCLE_DELETE_FAIL, err).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    weak.sendEmptyMessage(MSG_RECYCLE_DELETE_FAIL);
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                t.printStackTrace();
                WebViewActivity.setRequesting(WebViewActivity.this, false);
                weak.sendEmptyMessage(MSG_RECYCLE_DELETE_FAIL);
            }
        });
    }

    /**
     * Mirror of deleteRecycleBinWork for restoring, with the same guards and requesting handling,
     * the restore codes and a "RecycleBinRestore" event.
     */
    private void restoreRecycleBinWork(String workNo) {
        if (TextUtils.isEmpty(workNo)) return;

        if (requesting) return;

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            removeCoverOnUi();
            return;
        }
        accountNo = Account.getCurrentUserId();
        if (TextUtils.isEmpty(accountNo)) {
            removeCoverOnUi();
            goToLogin();
            return;
        }

        requesting = true;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.photoapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService api = retrofit.create(MainApiService.class);
        Map<String, Object> map = DataHelper.createAccountParams();
        // 作品号
        map.put("workno", workNo);

        WeakHandler weak = new WeakHandler(this);
        Call<BaseResult> call = api.restoreRecycleBinWork(map);
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                WebViewActivity.setRequesting(WebViewActivity.this, false);
                try {
                    BaseResult body = response.body();
                    if (body != null && body.isSuccess()) {
                        Message.obtain(weak, MSG_RECYCLE_RESTORE_OK, workNo).sendToTarget();
                        MessageEvent.postActionWithData("RecycleBinRestore", workNo);
                        return;
                    }
                    String err = body == null ? null : body.getResultdesc();
                    Message.obtain(weak, MSG_RECYCLE_RESTORE_FAIL, err).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    weak.sendEmptyMessage(MSG_RECYCLE_RESTORE_FAIL);
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                t.printStackTrace();
                WebViewActivity.setRequesting(WebViewActivity.this, false);
                weak.sendEmptyMessage(MSG_RECYCLE_RESTORE_FAIL);
            }
        });
    }

    /**
     * Sends a like (favor 1) or an unlike (0) for a work. It needs a work number and accountNo,
     * which is not refreshed here. Results come back as MSG_LIKE_OK or MSG_LIKE_FAIL, and
     * onActionClick only calls it with 1.
     */
    private void likeWork(int favor, String workNo) {
        if (TextUtils.isEmpty(workNo)) return;
        if (TextUtils.isEmpty(accountNo)) return;

        if (!BApp.isNetworkAvailable()) {
            showShortToast("无法连接到网络");
            return;
        }

        Map<String, Object> map = DataHelper.createAccountParams();
        map.put("workno", workNo);
        // 点赞时1，取消点赞时0
        map.put("islike", favor);

        showCover(false);
        ActivityPresenter handler = new ActivityPresenter(this);
        handler.sendEmptyMessage(MSG_LIKE_START);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.photoapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        FeedApiService api = retrofit.create(FeedApiService.class);
        Call<ResultData<CommentLikeState>> call = api.addLike(map);
        call.enqueue(new Callback<ResultData<CommentLikeState>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<CommentLikeState>> call, @NonNull Response<ResultData<CommentLikeState>> response) {
                try {
                    ResultData<CommentLikeState> body = response.body();
                    if (body == null || !body.isSuccess() || body.data == null) {
                        String err = body == null ? null : body.getResultdesc();
                        handler.sendMessage(handler.obtainMessage(MSG_LIKE_FAIL, err));
                        return;
                    }
                    handler.sendMessage(handler.obtainMessage(MSG_LIKE_OK, body.data));
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_LIKE_FAIL);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<CommentLikeState>> call, @NonNull Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(MSG_LIKE_FAIL);
            }
        });
    }

    /**
     * Collects an e-card. It needs a positive card id, network and a logged-in user, and it
     * refuses the user's own card: when ECardRepository's current product has the same work
     * number, it posts MSG_ADD_STOW_FAIL with a message instead of calling the server. The request
     * is a RequestAddStow of type "ecard" with favor, card id and account id.
     */
    private void addFavorite(int favor, ECardDetail product) {
        if (product == null) {
            return;
        }
        if (product.getCardId() <= 0) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        accountNo = Account.getCurrentUserId();
        if (TextUtils.isEmpty(accountNo)) {
            goToLogin();
            return;
        }
        ActivityPresenter handler = new ActivityPresenter(this);
        ECardDetail ecard = ECardRepository.getInstance().getProduct();
        if (ecard != null && ecard.getWorkNo() != null
                && ecard.getWorkNo().equals(product.getWorkNo())) {
            Message.obtain(handler, MSG_ADD_STOW_FAIL, "无法收藏自己的名片")
                    .sendToTarget();
            return;
        }

        showCover(false);
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.photoapp.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService api = retrofit.create(MainApiService.class);
        RequestAddStow stow = new RequestAddStow("ecard", favor, product.getCardId(), accountNo);
        Call<BaseResult> call = api.addStow(stow);
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                try {
                    BaseResult body = response.body();
                    if (body == null || !body.isSuccess()) {
                        String err = body == null ? "" : body.getResultdesc();
                        Message.obtain(handler, MSG_ADD_STOW_FAIL, err).sendToTarget();
                        return;
                    }
                    Message.obtain(handler, MSG_ADD_STOW_OK, product).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    Message.obtain(handler, MSG_ADD_STOW_FAIL).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                t.printStackTrace();
                Message.obtain(handler, MSG_ADD_STOW_FAIL).sendToTarget();
            }
        });
    }

    /**
     * Every share outcome resets the "get_active_lasttime" preference to 0; only success also
     * shows a toast.
     */
    @Override
    public void onShareSuccess(SHARE_MEDIA plamform) {
        prefs.edit().putLong("get_active_lasttime", 0L).apply();
        showShortToast("分享成功");
    }

    @Override
    public void onShareError(SHARE_MEDIA plamform) {
        prefs.edit().putLong("get_active_lasttime", 0L).apply();
    }

    @Override
    public void onShareCancel(SHARE_MEDIA plamform) {
        prefs.edit().putLong("get_active_lasttime", 0L).apply();
    }

    @Override
    public void onDismissRequested() {

    }

    /**
     * Created on first use and kept in webApi; the other requests build a new Retrofit instance
     * per call.
     */
    private OrderApi getOrderApi() {
        if (webApi == null) {
            webApi = new Retrofit.Builder()
                    .baseUrl("https://api.photoapp.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build().create(OrderApi.class);
        }
        return webApi;
    }

    /**
     * All three buttons are debounced by isRapidRepeat. Both back controls go through
     * handleBackKey. The share button uses the system chooser for WEB_TYPE_PAY and the page's own
     * share flow otherwise.
     */
    @Override
    public void onClick(View v) {
        if (this.isRapidRepeat()) return;
        int id = v.getId();
        if (id == R.id.txt_title_bar_back) {
            handleBackKey();
        } else if (id == R.id.txt_title_bar_next) {
            if (WEB_TYPE_PAY == webType) {
                shareByIntent();
            } else {
                shareToJs();
            }
        } else if (id == R.id.btn_web_back) {
            handleBackKey();
        }
    }

    /**
     * Order matters: the write-setting and ringtone codes stop after logging, then WebClient can
     * consume a file chooser result, then the share SDK sees the result only once
     * BaseActivity.appReady is set, and super runs last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_WRITE_SETTING == requestCode) {
            AppLog.debug(TAG16, "REQUEST_CODE_CHECK_WRITE_SETTING_PERMISSION");
            return;
        }
        if (REQUEST_SET_RINGTONE == requestCode) {
            AppLog.debug(TAG16, "REQUEST_CODE_SET_RINGTONE");
            return;
        }
        if (webClient != null && webClient.handleActivityResult(requestCode, resultCode, data, webView)) {
            return;
        }
        try {
            if (BaseActivity.appReady)
                UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG16, e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the bottom bar and the restore/delete group inside it; restore runs at once, while
     * delete asks for confirmation first.
     */
    private void initRecycleBinActions() {
        bottomLayout.setVisibility(View.VISIBLE);
        View content = bottomLayout.findViewById(R.id.ll_recycle_bin_actions);
        View restoreBtn = content.findViewById(R.id.txt_restore);
        View deleteBtn = content.findViewById(R.id.txt_delete);

        restoreBtn.setOnClickListener(this::restoreWork);
        deleteBtn.setOnClickListener(this::onDeleteClick);
        content.setVisibility(View.VISIBLE);
    }

    /**
     * Saved state wins over the intent when arguments are read, and without a url or work number
     * the activity finishes. The command helper, preferences, account ids and audio manager are
     * set up before the views. Views are built as title bar, WebView, settings, then bottom bar,
     * and only afterwards does cmdListener get the WebView and the receiver start. A direct url
     * loads at once; a work number alone is fetched by type, "ecard" through loadEcard and
     * anything else through loadSocialWork.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(workNo)) {
            showShortToast("数据错误!");
            finish();
            return;
        }
        cmdHelper.setListener(cmdListener);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        accountNo = Account.getCurrentUserId();
        userId = Account.getCurrentOpenid();
        cmdListener.setPrefs(prefs);
        // 音频资源管理器
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        setContentView(R.layout.activity_web_view);
        // FLAG_FULLSCREEN is added only for full-screen launches; hardware acceleration is
        // requested either way.
        if (showFullScreen) {
            fullScreen = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        initTitleBar();
        initWebViews();
        initWebSettings();
        setupBottomBar();
        cmdListener.setWebView(webView);
        registerShareReceiver();
        if (CHAT_TYPE.equals(urlType)) {
            // Recording the address lets openUrl close this page when the same chat is requested
            // again.
            chatUrl = url;
        }
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(workNo)) {
            String type = WorksItem.parseProductType(workNo);
            if ("ecard".equals(type)) {
                loadEcard(workNo);
            } else {
                loadSocialWork(workNo);
            }
        } else {
            reloadPage();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and nulled before super.onDestroy, so late handler messages and
        // broadcasts hit the null checks in loadUrl, the receiver and WebClient. The share SDK is
        // released only when BaseActivity.appReady is set.
        if (CHAT_TYPE.equals(urlType)) {
            chatUrl = null;
        }
        unregisterShareReceiver();
        WebViewHelper.destroyWebView(webView, webContainer);
        webView = null;

        super.onDestroy();

        if (BaseActivity.appReady) {
            UMShareAPI.get(this).release();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // backPressed, inherited from the base class, tells whether this activity saw the matching
        // key down; a back key-up without it does nothing, and every back key-up is consumed.
        // Volume keys adjust the music stream with the volume UI and a sound, and they are
        // consumed too.
        boolean keyDown = backPressed;
        backPressed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyDown) {
                if (isRapidRepeat()) {
                    return true;
                }
                handleBackKey();
            }
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                    AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User event) {
        AppConstants2.logError(TAG16, "onUserChanged");
        String openId = Account.getCurrentUserId();
        if (!TextUtils.isEmpty(this.accountNo) || TextUtils.isEmpty(openId)) {
            if (this.accountNo != null && !this.accountNo.equals(openId)) {
                if (webUrl) {
                    if (bridgeReady) {
                        CmdHelper.App2Js.sendUserInfo(webView, null);
                    }
                }
            }
        } else {
            if (webUrl) {
                if (bridgeReady) {
                    CmdHelper.App2Js.sendUserInfo(webView, null);
                }
            }
        }
        if (TextUtils.isEmpty(openId)) {
            this.accountNo = null;
            if (!TextUtils.isEmpty(workNo)) {
                String type = WorksItem.parseProductType(workNo);
                if ("ecard".equals(type)) {
                    loadEcard(workNo);
                } else {
                    loadSocialWork(workNo);
                }
            }
            return;
        }
        if (openId.equals(this.accountNo)) return;
        this.accountNo = openId;
        if (!TextUtils.isEmpty(this.accountNo)
                && !TextUtils.isEmpty(workNo)) {
            String type = WorksItem.parseProductType(workNo);
            if ("ecard".equals(type)) {
                loadEcard(workNo);
            } else {
                loadSocialWork(workNo);
            }
        }
    }

    @Override
    protected void onPause() {
        handler.removeMessages(MSG_RESUME_CHECK);
        if (resumed && webView != null) {
            try {
                if (webUrl && bridgeReady) {
                    CmdHelper.App2Js.pauseMusic(webView);
                }
                webView.onPause();
            } catch (Exception e) {
                AppLog.errorWithThrowable(TAG16, e);
            }
        }
        if (WorksItem.isNamecardType(WorksItem.parseProductType(workNo))) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (webView != null) {
            try {
                webView.onResume();
            } catch (Exception e) {
                AppLog.errorWithThrowable(TAG16, e);
            }
        }
        handler.sendEmptyMessageDelayed(MSG_RESUME_CHECK, 200L);
        accountNo = Account.getCurrentUserId();
        userId = Account.getCurrentOpenid();
        // When BApp.enableTencent or paySuccessPending is set, the cover is removed and
        // enableTencent is cleared; MSG_PAY_SUCCESS follows only if BApp.enableUmeng is also set,
        // and that flag is cleared too, so one flag set yields one confirmation.
        if (BApp.enableTencent || paySuccessPending) {
            BApp.enableTencent = false;
            removeCoverOnUi();
            if (BApp.enableUmeng) {
                BApp.enableUmeng = false;
                Message.obtain(handler, MSG_PAY_SUCCESS).sendToTarget();
            }
        }
        resumed = true;
        if (WorksItem.isNamecardType(WorksItem.parseProductType(workNo))) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        if (reloadPending) {
            reloadPending = false;
            if (webUrl) {
                CmdHelper.App2Js.sendUserInfo(webView, null);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle data) {
        data.putString(URL_KEY, url);
        data.putString(KEY_SHARE_IMAGE_URL, shareImageUrl);
        data.putString(KEY_SHARE_URL, shareUrl);
        data.putString(WAY_NUMBER, waybillNo);
        data.putInt(KEY_WEB_TYPE, webType);
        data.putString(EXTRA_SHARE_TITLE, shareTitle);
        data.putString(EXTRA_SHARE_CONTENT, shareContent);
        data.putBoolean(EXTRA_SHOW_FULL_SCREEN, showFullScreen);
        data.putBoolean(EXTRA_SHOW_HIDE_TITLE_BAR, hideTitleBar);
        data.putBoolean(EXTRA_SHOW_WEB_BACK, showWebBack);
        data.putInt(EXTRA_PROGRESS_BG, progressBg);
        data.putInt(EXTRA_REC_FRAME_SIZE, recFrameSize);
        data.putInt(EXTRA_REC_QUALITY, recQuality);
        data.putInt(EXTRA_REC_RATE, recRate);
        data.putString(EXTRA_URL_TYPE, urlType);
        data.putString(KEY_WORK_NO, workNo);
        data.putString(EXTRA_RING_URL, ringUrl);
        data.putString(EXTRA_RING_NAME, ringName);
        data.putBoolean(EXTRA_CAN_USE_WITHOUT_AGREEMENT, canUseWithoutAgreement);
        super.onSaveInstanceState(data);
    }

    @Override
    protected boolean requiresWelcome() {
        return canUseWithoutAgreement;
    }
}
