/*
 * Displays one saved work (photo book, name card, article, music, MV or text album, or fun video)
 * in a WebView built in code, and runs every action offered around it. Actions include loading
 * details and sale info, deleting, copying, changing an article template, contributing to a group,
 * buying through a SKU popup, and recording a video with music. Retrofit callbacks and music
 * lookups post message codes to a WeakHandler, and onMessage applies the results to worksItem,
 * articleModel and the busy flags. The page reaches the activity through CmdCallback and
 * WebClient. State comes from the saved bundle or the intent extras, and refreshes requested while
 * the screen is hidden wait in flags until onResume.
 */
package com.pririto.custom.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.zaltatro.sdk.common.uitls.JumpKugouAPPUtils;
import com.zaltatro.sdk.player.entity.KGMusicWrapper;
import com.zaltatro.sdk.protocol.IMusicInfoProtocolListener;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.account.RewardAdManager;
import com.pririto.custom.article.ArticleEditActivity;
import com.pririto.custom.article.ArticleModel;
import com.pririto.custom.article.ArticleTemplates;
import com.pririto.custom.article.TemplateSelectFragment;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.book.BookImagesEditActivity;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.common.WebViewHelper;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.LogUtils;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.ecard.ECardEditActivity;
import com.pririto.custom.feed.CommentActivity;
import com.pririto.custom.feed.LikesActivity;
import com.pririto.custom.model.ReqWork;
import com.pririto.custom.mv.KugouMusicHelper;
import com.pririto.custom.order.PreviewOrderActivity;
import com.pririto.custom.order.SaleInfo;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.product.ProductDetail;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.custom.record.ExportVideoActivity;
import com.pririto.custom.record.QualitySelectFragment;
import com.pririto.custom.record.RecorderActivity;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.SaleApi;
import com.pririto.custom.server.TemplateApi;
import com.pririto.custom.server.WorksApi;
import com.pririto.custom.social.GroupBean;
import com.pririto.custom.social.SelectGroupFragment;
import com.pririto.custom.social.SocialRequests;
import com.pririto.custom.social.SocialWorksMode;
import com.pririto.custom.social.WorksDetailActivity;
import com.pririto.custom.textalbum.TextAlbumEditActivity;
import com.pririto.custom.upload.UploadService;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.ShareHelper;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.custom.view.SkuSelectorView;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import settings.AppSettings;

/**
 * 图文相册和图文产品详情
 */
@RuntimePermissions
public class WebViewWorksActivity extends BaseActivity 
		implements View.OnClickListener, TemplateSelectFragment.TemplateSelectListener, QualitySelectFragment.QualitySelectListener,
    SelectGroupFragment.GroupSelectListener, SocialRequests.CircleJoinCallback, ShareDialogFragment.ShareDialogListener {

	private static final String TAG = "WebViewWorksActivity";
	/**
	 * Every Retrofit builder in this class uses this base: templates, work detail, sale info,
	 * delete and the cached apiService.
	 */
	private static final String BASE_URL = "https://api.works.example/";
	/**
	 * Values for Message.what that network callbacks and music lookups post to the handler;
	 * onMessage dispatches on them, usually as OK/FAILED pairs.
	 */
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDE_LOADING = 2;
	private static final int MSG_WORKS_LOADED = 11;
	private static final int MSG_WORKS_LOAD_FAILED = 12;
	private static final int MSG_DELETE_OK = 21;
	private static final int MSG_DELETE_FAILED = 22;
	private static final int MSG_BACK = 30;
	private static final int MSG_TEMPLATES_OK = 41;
	private static final int MSG_TEMPLATES_FAILED = 42;
	private static final int MSG_CHANGE_TEMPLATE_OK = 51;
	private static final int MSG_CHANGE_TEMPLATE_FAILED = 52;
	private static final int MSG_SALE_OK  = 71;
	private static final int MSG_SALE_FAILED  = 72;
	private static final int MSG_BUY  = 80;
	private static final int MSG_MUSIC_ERROR = 90;
	private static final int MSG_MUSIC_READY = 91;
	/**
	 * Request codes for startActivityForResult. onActivityResult only sees them after the web
	 * client has declined the result; shareWorks also reuses REQUEST_WORKS_SETTING.
	 */
	private static final int REQUEST_WORKS_SETTING = 1;
	private static final int REQUEST_LOGIN = 2;
	private static final int REQUEST_LIKES = 3;
	private static final int REQUEST_PRODUCT_DETAIL = 4;
	/**
	 * Both are handed to WebClient for its permission and file-chooser flows. REQUEST_WEB_FILE is
	 * also used by openNormalActivity, and a RESULT_OK on it arms musicPlayable.
	 */
	private static final int REQUEST_WEB_PERMISSION = 1234;
	private static final int REQUEST_WEB_FILE = 112;
	/**
	 * Bundle keys shared by the launch helpers, restoreWorksState and onSaveInstanceState, so
	 * intent extras and saved state are read the same way.
	 */
	private static final String EXTRA_INFO_FIRST_LOAD = "EXTRA_INFO_FIRST_LOAD";
	private static final String EXTRA_SOCIAL_WORKS = "EXTRA_SOCIAL_WORKS";
	private static final String EXTRA_WORKS_URL = "EXTRA_WORKS_URL";
	private static final String EXTRA_IS_CREATE_MODE = "EXTRA_IS_CREATE_MODE";
	private static final String EXTRA_SelectedTemplate = "EXTRA_SelectedTemplate";
	private static final String EXTRA_SelectedTemplateId = "EXTRA_SelectedTemplateId";	
	private static final String EXTRA_ACTION_DATA = "EXTRA_ACTION_DATA";

	/**
	 * Process-wide template list shared by all instances. toggleTemplates reuses it for 30 minutes
	 * after cachedTemplatesTime, MSG_TEMPLATES_OK refills it, and clearCache resets both fields.
	 */
	private static List<ArticleTemplates> cachedTemplates;
	private static long cachedTemplatesTime;
	
	private View loadingView;
	/**
	 * Created by registerUploadReceiver and unregistered and nulled in onDestroy through
	 * unregisterReceiver.
	 */
	protected BroadcastReceiver broadcastReceiver = null;
	
	private ImageView backButton;
	private ImageView btnChange;
	private AudioManager audioManager;
	private ProgressBar progressBar;
	private RelativeLayout webContainer;
	private WebView webView;
	private SharedPreferences prefs;
	
	private View shareButton;	
	private View scanButton;
	private View deleteButton;
	private TextView buyButton;
	private View contributeButton;
	private View editButton;
	private View copyButton;
	private View modifyButton;

	/**
	 * Exist only while the SKU popup is open; showSkuSelector creates them and onPopupDismiss
	 * nulls them.
	 */
	private SkuSelectorView skuSelector;
	private PopupWindow skuPopup;
	private View popupBackground;

	/**
	 * Kept across popups so the next showSkuSelector preselects the last SKU through bindProduct.
	 */
	private String selectedSkuId;
	private String selectedSkuName;

	/**
	 * Single-flight guard for applyTemplate. It is cleared only by the MSG_CHANGE_TEMPLATE_OK or
	 * _FAILED message, and while it is set, toggleTemplates will not reopen the panel.
	 */
	private boolean changingTemplate;
	/**
	 * Null until the template list is loaded or taken from the cache. After loading, the "default"
	 * group is removed and its first template is prepended to the first group that has templates.
	 */
	private List<ArticleTemplates> templateList;
	private boolean loadingTemplates;
	/**
	 * Last detail returned by loadWork. onMessage also assigns it to worksItem, so after a load
	 * both fields point at the same object.
	 */
	private ArticleModel articleModel;
	private TemplateSelectFragment articleTemplateFragment;
	/**
	 * Template being previewed through the ?tpl= query. It is written to the server only when
	 * toggleTemplates closes the panel and the id differs from articleModel's.
	 */
	private int selectedTemplateId;
	private ArticleTemplates.Template selectedTemplate;
	
	private boolean createMode;
	/**
	 * 是否发布到群
	 */
	private boolean publishToGroup;
	/**
	 * Group passed at launch. openWorksSetting prefers it over the work's own group when it is
	 * greater than zero.
	 */
	private long groupId;
	
	private SelectGroupFragment groupsFragment;

	/**
	 * True only when the layout contains fragment_groups_select. It decides between the inline
	 * group picker and NormalActivity in contribute.
	 */
	private boolean hasGroupSelect;

	private TextView messagesCount;
	private TextView likesCount;
	private TextView shareCount;

	private View likesLayout;
	private View messagesLayout;
	
	private View operateLayout;
	private View productLayout;

	/**
	 * The work being shown. It is restored from the bundle (an empty WorksItem carrying only
	 * number and type when none was parcelled) and replaced by articleModel after each successful
	 * load.
	 */
	private WorksItem worksItem;
	private String worksUrl;
	/**
	 * Photo count of the work, handed to RecorderActivity.launch when a video is recorded.
	 */
	private int worksSource;
	private String productType;
	/**
	 * True between onResume and onPause. It gates webView.onPause and decides in onJsFun whether
	 * page music is played or paused.
	 */
	private boolean resumed;
	/**
	 * Set in onResume; onPause turns the difference into whole seconds for the viewing-time
	 * analytics event.
	 */
	private long resumeTime;
	/**
	 * Single-flight guard for loadSaleInfo, cleared by MSG_SALE_OK or MSG_SALE_FAILED.
	 */
	private boolean loadingSaleInfo;
	/**
	 * 文件页返回成功后，下次播放音乐时重新加载作品
	 */
	private boolean musicPlayable;

    /**
     * 录制MV时的配乐Audio ID
     */
	private String musicAudioId;
    /**
     * 录制MV时的配乐Audio URL
     */
	private String musicUrl;
	/**
	 * 录制MV时的配乐Audio hash
	 */
	private String musicHash;
	/**
	 * 对应的歌曲是否已经付费（可用）
	 */
	private boolean musicPaid;
	/**
	 * 录制MV时的配乐音质
	 */
	private int musicQuality;
	/**
	 * Holds the recordUrl given to startRecording so that the quality dialog opened after the
	 * asynchronous music lookup can reuse it.
	 */
	private String recordTitle;
	/**
	 * 激励广告已发放奖励
	 */
	private boolean rewardPending;

	/**
	 * Last http(s) URL passed through setCurrentUrl. refreshWebView and onTemplateSelected skip
	 * reloading when the new URL equals it.
	 */
	private String lastUrl;

	/**
	 * Quantity last chosen in the SKU selector. It starts at 1 and onConfirm3 falls back to 1 if
	 * it is not positive.
	 */
	private int skuQuantity = 1;

	/**
	 * Once set by either guide check it stays true, so at most one of showAlbumEditTip and
	 * showChangeTemplateGuide runs per activity instance.
	 */
	private boolean tipChecking;
	/**
	 * Set in onActivityResult after the settings screen returns and consumed once by
	 * onResumeActions: the first opens the share dialog, the second shows the template guide.
	 */
	private boolean showPublishTip;
	private boolean showTemplateTip;
	/**
	 * Armed when the first back press on the works page is forwarded to the page as a close event.
	 * A second press, or MSG_BACK 200 ms later, finishes the activity; onBackEvent clears it.
	 */
	private boolean backPressedOnce;
	/**
	 * The first loadWork call skips the loading overlay. The flag is saved and restored, so
	 * recreation does not show the overlay again on the first load.
	 */
	private boolean firstLoad = true;
	/**
	 * Prevents a second delete request while one is in flight; both Retrofit callbacks clear it.
	 */
	private boolean deleting;
	/**
	 * Deferred while the screen is hidden: a book edit forces a web reload, a VIP change resends
	 * user info to the page. onResume consumes both.
	 */
	private boolean needRefreshBook;
	private boolean needUserRefresh;
	private boolean hasBackButton;

	/**
	 * Looked up only for book and card layouts. showProductInfo uses them only after productLayout
	 * has been found.
	 */
	private View arrowView;
	private View productIntroView;

	/**
	 * Ad provider created lazily when the user accepts the reward-ad dialog, then reused for later
	 * ads.
	 */
	private WelcomeActivity.AdProvider welcomeHandler;
	/**
	 * The g_sid of the template waiting for a reward. When the ad is dismissed it is recorded
	 * together with productType in RewardAdManager.
	 */
	private String rewardKey;
	/**
	 * Set by events that arrive while the screen is not visible, and acted on in onResume:
	 * needRefresh reloads the details, needReload forces a web reload.
	 */
	private boolean needRefresh;
	private boolean needReload;

	/**
	 * Only two callbacks act. onAdIgnored sets rewardPending so that the next ad-template request
	 * goes through without an ad, and onAdDismissed records the reward for productType and
	 * rewardKey.
	 */
	private WelcomeActivity.AdCallback rewardAdListener = new WelcomeActivity.AdCallback() {
		@Override
		public void onAdLoaded() {
		}

		@Override
		public void onAdClick() {
		}

		@Override
		public void onAdIgnored() {
			rewardPending = true;
		}

		@Override
		public void onAdPresent() {
		}

		@Override
		public void onAdTick(long time) {
		}

		@Override
		public void onAdFailed(String msg) {
		}

		@Override
		public void onAdDismissed() {
			RewardAdManager.INSTANCE.setRewarded(productType, rewardKey);
		}

		@Override
		public void onADExposure() {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A saved bundle takes priority over the launch extras; both use the same keys. Without a
		// product type, neither the layout choice nor any is* check can work, so the activity
		// closes.
		restoreWorksState(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());
		if (TextUtils.isEmpty(productType)) {
			showShortToast("数据错误!");
			finish();
			return;
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Routes page commands parsed by cmdHelper to CmdCallback, which needs prefs and, after
		// initViews, the WebView.
		cmdHelper.setListener(cmdCallback);
		this.accountId = Account.getCurrentUserId();
		cmdCallback.setPrefs(prefs);
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		// Articles get their own layout, a white light status bar and a black window background.
		// Album-like types share the album layout and books and cards use the works layout; all
		// non-articles go fullscreen, keep the screen on and use a floating back button.
		if (isArticle()) {
			setContentView(R.layout.activity_web_view_article);
			setFullScreen();
			getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
		}
		else {
			if (isAlbum() || isMv() || isTextAlbum() || isQwVideo()) {
				setContentView(R.layout.activity_web_view_album);
			}
			else {
				setContentView(R.layout.activity_web_view_works);
			}
			
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN|WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			hasBackButton = true;
		}

		this.initTitleBar();
		
		// initViews creates the WebView, so initWebView, refreshCounts and cmdCallback.setWebView
		// must run after it.
		initViews();

		initWebView();

		this.refreshCounts();
		this.updateContributeButton();
		
		cmdCallback.setWebView(webView);
		
		// A parcelled work URL can be loaded at once. Otherwise a fresh start requires login: the
		// login screen opens, and the REQUEST_LOGIN result either reloads the work or finishes.
		// Only after that does the worksUrl extra load, with any launch action appended.
		if (worksItem!=null&&!TextUtils.isEmpty(worksItem.getWorkUrl())) {
			refreshWebView();
		}
		else {
			if(null==savedInstanceState) {
				if (!checkLogin()) {
					registerUploadReceiver();
					waitForIdle();
					return;
				}
			}
			if(!TextUtils.isEmpty(worksUrl)&&webView!=null) {
				setCurrentUrl(worksUrl);
				MoneyFormatter.loadUrl(webView,appendAction(worksUrl));
			}
		}

		// Clears the global change flag so that the first onResume does not reload the page that
		// was just loaded.
		BApp.worksChanged = false;
		// Books and cards show a product strip, which needs sale info as soon as a work exists.
		if (isBook()||isCard()) {
			if (worksItem!=null) {
				loadSaleInfo(false);
			}
		}

		registerUploadReceiver();

		// In create mode or publish-to-group mode the settings screen opens first.
		// pendingCreateResult forces a web reload when it returns, and resultPending holds back
		// the template guide until onPageVisible.
		boolean publish = publishToGroup;
		if (publish||createMode) {
			resultPending = true;
			pendingCreateResult = true;
			openWorksSetting(publish);
		}
		waitForIdle();
    }
	/**
	 * pendingCreateResult makes onActivityResult force a reload once. resultPending and
	 * resultReceived together make onPageVisible show the template guide after the settings result
	 * has arrived, and onIdle skips the guide while resultPending is set.
	 */
	private boolean pendingCreateResult;
	private boolean resultPending;
	private boolean resultReceived;
	
	/**
	 * Highlights the back button with the album tip layout; the guide is not dismissed by outside
	 * touches.
	 */
	private void showAlbumEditGuide() {
		GuideBuilder builder = new GuideBuilder();
	    builder.setTargetViewId(R.id.btn_web_back)
          .setHighTargetPadding(getResources().getDimensionPixelSize(R.dimen.space_1))
          .setHighTargetGraphStyle(0)//顶部
          .setHighTargetCorner(getResources().getDimensionPixelOffset(R.dimen.space_4))
          .setAlpha(150)
          .setOverlayTarget(false)
          .setOutsideTouchable(false);

        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {

            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {

            }
        });
        
	    builder.addComponent(new AlbumGuideProvider());
		Guide d_ = builder.createGuide();
	    d_.setShouldCheckLocInWindow(false);

        d_.show(WebViewWorksActivity.this);
	}

	/**
	 * The preference is written before the guide is shown, so a crash inside the guide still
	 * counts as shown; exceptions are only logged.
	 */
	private void showAlbumEditTip() {
		if(tipChecking) return;
		tipChecking = true;
		try {
			if(!shouldShowAlbumTip()) return;
			prefs().edit().putInt("ALBUM_EDIT_TIP_VERSION",1).apply();
			showAlbumEditGuide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static class AlbumGuideProvider implements com.blog.www.guideview.Component {
		@Override
		public View getView(LayoutInflater inflater) {
			View view = inflater.inflate(R.layout.tip_album_edit, null);
			return view;
		}

		@Override
		public int getXOffset() {
			return 0;
		}
		@Override
		public int getYOffset() {
			return 0;
		}
		@Override
		public int getAnchor() {
			return 2;
		}

		@Override
		public int getFitPosition() {
			return 32;
		}
	}
	
	/**
	 * Counts are set INVISIBLE rather than GONE when they are zero, so the layout does not shift.
	 * Comment and like counts are shown raw and shares through formatCount. The edit button shows
	 * for any article, or for a book whose edit state is positive.
	 */
	private void refreshCounts() {		
		if (null==worksItem) return;
		if (null!=messagesCount) {
			if (worksItem.getCommentsCount()>0) {
				messagesCount.setText(String.valueOf(worksItem.getCommentsCount()));
				messagesCount.setVisibility(View.VISIBLE);
			}
			else {
				messagesCount.setVisibility(View.INVISIBLE);
			}
		}

		if (null!=shareCount) {
			if (worksItem.getShareCount()>0) {
				shareCount.setText(FormatUtils.formatCount(worksItem.getShareCount()));
				shareCount.setVisibility(View.VISIBLE);
			}
			else {
				shareCount.setVisibility(View.INVISIBLE);
			}
		}

		if (null!=likesCount) {
			if (worksItem.getLikesCount()>0) {
				likesCount.setText(String.valueOf(worksItem.getLikesCount()));
				likesCount.setVisibility(View.VISIBLE);
			}
			else {
				likesCount.setVisibility(View.INVISIBLE);
			}
		}
		
		if ((isBook()&&worksItem.getEditState()>0)||isArticle()) {
			if (editButton!=null)editButton.setVisibility(View.VISIBLE);		
		}
		else {
			if (editButton!=null)editButton.setVisibility(View.GONE);
		}	
		// Rebinds the fullscreen video container on every call, which includes each time the
		// details are reloaded.
		webClient.setCustomViewContainer(webView, (FrameLayout)findViewById(R.id.fullWebViewLayout));
	}
	
	/**
	 * Layouts differ by product type, so most views may be missing; every lookup except the web
	 * container is null-checked before use.
	 */
	private void initViews() {
		loadingView = findViewById(R.id.view_loading);
		progressBar = (ProgressBar)findViewById(R.id.web_progress_bar);
		shareButton = findViewById(R.id.btn_share);		
		scanButton = findViewById(R.id.btn_scan);
		if(null!=scanButton) {
			if(!isAlbum()) scanButton.setVisibility(View.GONE);		
		}
		deleteButton = findViewById(R.id.btn_delete);
		buyButton = (TextView) findViewById(R.id.btn_buy);
		contributeButton = findViewById(R.id.btn_contribute);
		if(null!=contributeButton) {
			if(!AppSettings.isContributeEnabled())contributeButton.setVisibility(View.GONE);		
		}
		editButton = findViewById(R.id.btn_edit);
		copyButton = findViewById(R.id.btn_copy);
		modifyButton = findViewById(R.id.btn_modify);
		if(null!=modifyButton) {
			if(isCard())modifyButton.setVisibility(View.GONE);		
		}
		backButton = (ImageView) findViewById(R.id.btn_web_back);
		if (hasBackButton) {
			applyTopMargin(backButton);
		}

		btnChange = (ImageView)findViewById(R.id.btn_change);
		// Only some layouts include the comment entry box; a tap on it opens the comment screen
		// through onClick.
		View editTextView = findViewById(R.id.edit_text_view);
		if(editTextView!=null)editTextView.setOnClickListener(this);

		messagesLayout = findViewById(R.id.messages_layout);
		messagesCount = (TextView)findViewById(R.id.txt_messages_count);
		
		likesLayout = findViewById(R.id.likes_layout);
		likesCount = (TextView)findViewById(R.id.txt_likes_count);

		shareCount = (TextView)findViewById(R.id.txt_share_count);
		
		operateLayout = findViewById(R.id.operate_layout);

		popupBackground = findViewById(R.id.share_touch_view);
		
		hasGroupSelect = findViewById(R.id.fragment_groups_select)!=null;

		if (isBook()) {
			if(buyButton!=null) buyButton.setText("购买照片书");
			productLayout = findViewById(R.id.product_layout);
			arrowView = findViewById(R.id.layout_arrow);
			productIntroView = findViewById(R.id.layout_product_intro);
		}
		else if (isCard()) {
			if(buyButton!=null) buyButton.setText("名片印刷");
			productLayout = findViewById(R.id.product_layout);
			arrowView = findViewById(R.id.layout_arrow);
			productIntroView = findViewById(R.id.layout_product_intro);
		}
		else if (isArticle()) {
			if(editButton!=null) editButton.setVisibility(View.VISIBLE);
			if(buyButton!=null) buyButton.setVisibility(View.GONE);
		}
		
		webContainer = (RelativeLayout)findViewById(R.id.web_container);

		// The WebView is built with the application context and added to web_container. Its bottom
		// padding equals the bottom bar height, so the page content ends above the bar.
		webView = new WebView(getApplicationContext());
		int bottomPadding = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
		webView.setPadding(0,0,0,bottomPadding);
		webContainer.addView(webView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		if(null!=modifyButton) modifyButton.setOnClickListener(this);
		if(null!=shareButton) shareButton.setOnClickListener(this);
		if(null!=scanButton) scanButton.setOnClickListener(this);
		if(null!=buyButton) buyButton.setOnClickListener(this);
		if(null!=deleteButton) deleteButton.setOnClickListener(this);
		if(null!=backButton) backButton.setOnClickListener(this);
		if(null!=contributeButton) contributeButton.setOnClickListener(this);
		if(null!=editButton) editButton.setOnClickListener(this);
		if(null!=copyButton) copyButton.setOnClickListener(this);
		if(null!=btnChange) btnChange.setOnClickListener(this);
		if(null!=messagesLayout)messagesLayout.setOnClickListener(this);
		if(null!=likesLayout)likesLayout.setOnClickListener(this);

		// Any touch on the operate layer closes it. Returning false leaves the touch unconsumed
		// for the views beneath.
		if(null!=operateLayout)operateLayout.setOnTouchListener((v, event) -> WebViewWorksActivity.this.onOperateTouch(v,event));
	}
	
	/**
	 * Returns false so that the touch which closes the layer still reaches the views under it.
	 */
	private boolean onOperateTouch(View v, MotionEvent event) {
		toggleOperateLayer(false);
		return false;
	}

	/**
	 * Name cards keep the vertical scrollbar off; every other type enables it.
	 */
	private void initWebView() {
		WebViewHelper.initWebViewSetting(webView, webClient, true);
		if(!WorksItem.isNamecardType(productType)) {
			if (null!=webView)webView.setVerticalScrollBarEnabled(true);
		}
	}

	/**
	 * The web client sees every result first for its file-chooser and permission codes, and a
	 * consumed result stops here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (this.webClient.handleActivityResult(requestCode, resultCode, data, webView)) return;

		// The setting screen decides which tip onResumeActions shows. The pending create result
		// forces a reload whatever the result code; only RESULT_OK also refetches the details.
		if(requestCode == REQUEST_WORKS_SETTING) {
			if(data!=null&&data.getBooleanExtra("EXTRA_PUBLISH_TO_GROUP", false)) {
				showPublishTip = true;
			}
			else if(createMode||publishToGroup) {
				showTemplateTip = true;
			}
			resultReceived = true;
			publishToGroup = false;
			if(pendingCreateResult) {
				pendingCreateResult = false;
				refreshWebView(true);
			}
			if(resultCode != RESULT_OK) {
				return;
			}
			refreshWorks();

		}
		else if(requestCode == REQUEST_LOGIN) {
			
			// The page needs an account, so a cancelled login closes the screen. On success the
			// new id is read and the refetch is posted 50 ms later.
			if(resultCode != RESULT_OK) {
				finish();
				return;
			}
			this.accountId = Account.getCurrentUserId();	
			
			handler.postDelayed(()->refreshWorks(), 50);
		}
		else if(requestCode == REQUEST_LIKES){
			if(resultCode != RESULT_OK) {
				return;
			}
			shareAction();
		}
		else if(REQUEST_PRODUCT_DETAIL==requestCode){				
			if(resultCode != RESULT_OK) {
				return;
			}
			handler.sendEmptyMessage(MSG_BUY);
			return ;
		}
		// Remaining results, share SDK callbacks among them, go to the share SDK; its exceptions
		// are only logged.
		try	{
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {		
		if(view==null) return;
		if (isRapidRepeat()) return;
		
		switch(view.getId()){
		case R.id.btn_modify:{
			toggleOperateLayer(false);
			openWorksSetting(publishToGroup);
			break;
		}
		case R.id.btn_scan:{
			scanCode();
			break;
		}
		case R.id.btn_share: {
			shareAction();
			break;
		}
		case R.id.btn_buy:{
			buyOrOpen();
			break;
		}
		case R.id.btn_delete:{
			toggleOperateLayer(false);
			confirmDelete();
			break;
		}
		case R.id.btn_web_back:{
			handleBack();
			break;
		}
		case R.id.btn_contribute: {
			toggleOperateLayer(false);
			contribute();
			break;
		}
		case R.id.btn_edit: {
			toggleOperateLayer(false);
			editWork();
			break;
		}
		case R.id.btn_copy: {
			toggleOperateLayer(false);
			if(null!=worksItem){
				// Copies with a page size of 1000; only the types listed in copyWorks are
				// accepted.
				copyWorks(worksItem.getWorkNo(),1000);
			}
			break;
		}
		case R.id.btn_change:{
			toggleTemplates();
			break;
		}
		case R.id.messages_layout:{
			openCommentFromGroups();
			break;
		}
		case R.id.likes_layout:{
			openLikes();
			break;
		}
		case R.id.edit_text_view:{
			openComment();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Asks the page to show its scan view; exceptions from the JS bridge are only logged.
	 */
	private void scanCode() {
		try {
			CmdHelper.App2Js.scanDetail(this.webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Serves both the saved bundle and launch extras. An empty WorksItem is created when none was
	 * parcelled, so worksItem is never null afterwards and loadWork can fetch by number.
	 */
	private void restoreWorksState(Bundle savedInstanceState) {
		if (savedInstanceState==null) return;

		productType = savedInstanceState.getString("KEY_PRODUCT_TYPE");

		worksItem = savedInstanceState.getParcelable("KEY_WORK_DETAIL");
		worksUrl = savedInstanceState.getString(EXTRA_WORKS_URL);
		if(null==worksItem) worksItem = new WorksItem();
		worksItem.setProductType(productType);
		worksItem.setWorkNo(savedInstanceState.getString("KEY_WORK_NO"));
		
		worksSource = worksItem.getPhotoCount();
		
		firstLoad = savedInstanceState.getBoolean(EXTRA_INFO_FIRST_LOAD, true);
		
		publishToGroup = savedInstanceState.getBoolean("EXTRA_PUBLISH_TO_GROUP");
		
		groupId = savedInstanceState.getLong("EXTRA_GROUP_ID");
		
		createMode = savedInstanceState.getBoolean(EXTRA_IS_CREATE_MODE);

		selectedTemplateId = savedInstanceState.getInt(EXTRA_SelectedTemplateId);
		selectedTemplate = savedInstanceState.getParcelable(EXTRA_SelectedTemplate);
		moreAction = savedInstanceState.getParcelable(EXTRA_ACTION_DATA);
	}

	/**
	 * Drops the shared template cache so the next toggleTemplates fetches from the server.
	 */
	public static void clearCache(){
		cachedTemplates = null;
		cachedTemplatesTime = 0;
	}
	
	/**
	 * Fetches article template groups through the caching HTTP client. Results go through a new
	 * WeakHandler to onMessage, which also clears loadingTemplates on both success and failure.
	 */
	private void loadTemplates() {
		if(!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
			return;
		}
		if(loadingTemplates) return;
		
		loadingTemplates = true;
		
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpUtil.getCacheClient())
				.build();

		TemplateApi service = retrofit.create(TemplateApi.class);
		WeakHandler a = new WeakHandler(this);
		
		Map<String, Object> m = DataHelper.createParams(null);
		m.put("group", 1);
		m.put("prodtype", "tuwen");
		
		service.getTemplates(m).enqueue(new retrofit2.Callback<ResultList<ArticleTemplates>>() {
			@Override
			public void onResponse(@NonNull Call<ResultList<ArticleTemplates>> call, @NonNull Response<ResultList<ArticleTemplates>> response) {
				try
				{
					ResultList<ArticleTemplates> data = response.body();
					if(null!=data&&data.isSuccess()&&data.list!=null) {
						a.sendMessage(a.obtainMessage(MSG_TEMPLATES_OK, data.list));
					}
					else {
						String msg = null==data?null:data.getResultdesc();
						a.sendMessage(a.obtainMessage(MSG_TEMPLATES_FAILED,msg));
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					a.sendEmptyMessage(MSG_TEMPLATES_FAILED);
				}
			}
			@Override
			public void onFailure(@NonNull Call<ResultList<ArticleTemplates>> call, @NonNull Throwable t) {
				t.printStackTrace();
				a.sendEmptyMessage(MSG_TEMPLATES_FAILED);
			}
		});
	}
	
	/**
	 * Needs an account, a work number and network. With showProgress true the message has arg1 0,
	 * and onMessage reloads the web view and syncs counts after 100 ms; with false, arg1 is 1 and
	 * only the counts are synced.
	 */
	private void loadWork(boolean showProgress) {
		if(TextUtils.isEmpty(this.accountId)) {
			showShortToast("请登录!");
			return;
		}
		if(null==worksItem||TextUtils.isEmpty(worksItem.getWorkNo())) {
			showShortToast("数据错误!");
			return;
		}
		if(!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
			return;
		}
		
		final String accountId = this.accountId;
		final String workNo = worksItem.getWorkNo();
		
		// The first load after creation or restore skips the overlay; later loads show it.
		// MSG_HIDE_LOADING is sent in every case.
		if(firstLoad) {
			firstLoad = false;
		}
		else {
			handler.sendEmptyMessage(MSG_SHOW_LOADING);
		}
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(BASE_URL)
				.addConverterFactory(GsonConverterFactory.create(CmdHelper.newGson()))
				.client(OkHttpUtil.getClient())
				.build();
		WorksApi service = retrofit.create(WorksApi.class);
		
		Call<ResultData<ArticleModel>> call = service.getWorkDetail(new ReqWork(accountId,workNo));
		
		call.enqueue(new retrofit2.Callback<ResultData<ArticleModel>>() {
				@Override
				public void onResponse(@NonNull Call<ResultData<ArticleModel>> arg0, @NonNull Response<ResultData<ArticleModel>> arg1) {
					handler.sendEmptyMessage(MSG_HIDE_LOADING);
					try
					{
						ResultData<ArticleModel> data = arg1.body();
						if (null!=data&&data.isSuccess()&&data.data!=null) {
							// Draft contents are built before the model is posted, so onMessage
							// receives a fully prepared model.
							data.data.buildDraftContents();
							if(showProgress)
							Message.obtain(handler, MSG_WORKS_LOADED, data.data).sendToTarget();
							else
							Message.obtain(handler, MSG_WORKS_LOADED, 1, 0,data.data).sendToTarget();
							worksSource = data.data.getPhotoCount();
						}
						else {
							String msg = null==data?null:data.getResultdesc();
							handler.sendMessage(handler.obtainMessage(MSG_WORKS_LOAD_FAILED, msg));
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						handler.sendEmptyMessage(MSG_WORKS_LOAD_FAILED);
					}
				}
				@Override
				public void onFailure(@NonNull Call<ResultData<ArticleModel>> arg0, @NonNull Throwable t) {
					t.printStackTrace();
					handler.sendEmptyMessage(MSG_HIDE_LOADING);
					handler.sendEmptyMessage(MSG_WORKS_LOAD_FAILED);
				}
			});
	}

	/**
	 * Single-flight: the flag is set only after all checks pass and is cleared by the OK or FAILED
	 * message. The overlay is shown only when the user asked to buy.
	 */
	private void loadSaleInfo(boolean showLoading) {
		if(loadingSaleInfo) return;
		if(TextUtils.isEmpty(this.accountId)) {
			showShortToast("请登录!");
			return;
		}
		if(null==worksItem||TextUtils.isEmpty(worksItem.getWorkNo())) {
			showShortToast("数据错误!");
			return;
		}
		if(!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
			return;
		}
		loadingSaleInfo = true;
		String workNo = worksItem.getWorkNo();
		if(showLoading) {
			handler.sendEmptyMessage(MSG_SHOW_LOADING);
		}
		SaleApi service = new Retrofit.Builder()
				.baseUrl(BASE_URL)
				.addConverterFactory(GsonConverterFactory.create(CmdHelper.newGson()))
				.client(OkHttpUtil.getClient())
				.build()
				.create(SaleApi.class);
		Map<String, Object> m = DataHelper.createParams(this.accountId);
		m.put("workno", workNo);
		service.getSaleInfo(m).enqueue(new retrofit2.Callback<ResultData<SaleInfo>>() {
			@Override
			public void onResponse(@NonNull Call<ResultData<SaleInfo>> call, @NonNull Response<ResultData<SaleInfo>> response) {
				handler.sendEmptyMessage(MSG_HIDE_LOADING);
				try
				{
					ResultData<SaleInfo> data = response.body();
					if(null!=data&&data.isSuccess()&&data.data!=null) {
						handler.sendMessage(handler.obtainMessage(MSG_SALE_OK, data.data));
					}
					else {
						String msg = null==data?null:data.getResultdesc();
						handler.sendMessage(handler.obtainMessage(MSG_SALE_FAILED, msg));
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_SALE_FAILED);
				}
			}
			@Override
			public void onFailure(@NonNull Call<ResultData<SaleInfo>> call, @NonNull Throwable t) {
				t.printStackTrace();
				handler.sendEmptyMessage(MSG_HIDE_LOADING);
				handler.sendEmptyMessage(MSG_SALE_FAILED);
			}
		});
	}

	/**
	 * 删除确认后执行删除
	 */
    void deleteWorkWithConfirm(final String workNo) {
        // Called from confirmDelete's dialog callback after the user has confirmed.
        deleteWork(accountId,workNo);
    }

	/**
	 * The product type is parsed from the work number; only text, music, article and MV albums can
	 * be copied. The copy is delegated to a TemplateDownloader held in worksDetailTask until
	 * onDestroy.
	 */
	private void copyWorks(@NonNull String workNo, int pageSize) {
    	if(TextUtils.isEmpty(workNo)) {
			showShortToast("作品数据错误!");
			return;
		}
		String productType = WorksItem.parseProductType(workNo);
		if(null==productType){
			showShortToast("暂不支持此操作");
			return;
		}
		switch (productType) {
			case "textalbum":
			case "musicalbum":
			case "tuwen":
			case "mvalbum":
				openWorksDetail(workNo, pageSize);
				break;
			default: {
				showShortToast("暂不支持此操作");
				LogUtils.w(TAG, "无法复制的作品类型：" + workNo);
				break;
			}
		}
	}
	/**
	 * Optional action passed at launch and saved with the state. appendAction consumes it once and
	 * adds it to the first loaded URL.
	 */
	private MoreActionDialog.Action moreAction;
    void deleteWork(final String accountId, final String workNo) {
    	// Each failed precondition shows a toast and sends no request. deleting is checked last,
    	// so repeated taps while a request is in flight are ignored silently.
    	if(TextUtils.isEmpty(accountId)||TextUtils.isEmpty(workNo)) {
    		showShortToast("数据错误!");
    		return;
    	}
    	if(!BApp.isNetworkAvailable()) {
    		showNoNetworkToast();
    		return;
    	}
    	if(deleting) return;
    	deleting = true;
		// The analytics event is chosen by type, and anything not matched earlier counts as an
		// album.
		if(isBook()) {
			MobclickAgent.onEvent(this, "book_delete");
		}
		else if(isArticle()) {
			MobclickAgent.onEvent(this, "article_delete");
		}
		else if(isCard()) {
			MobclickAgent.onEvent(this, "card_delete");
		}
		else if(isMv()) {
			MobclickAgent.onEvent(this, "mv_delete");
		}
		else if(isTextAlbum()) {
			MobclickAgent.onEvent(this, "text_album_delete");
		}
		else {
			MobclickAgent.onEvent(this, "album_delete");		
		}
		handler.sendEmptyMessage(MSG_SHOW_LOADING);
		
	 	Retrofit retrofit = new Retrofit.Builder()
			.baseUrl(BASE_URL)
			.addConverterFactory(GsonConverterFactory.create())
			.client(OkHttpUtil.getClient())
			.build();
	 	
	 	WorksApi service = retrofit.create(WorksApi.class);
		Map<String, Object> m = DataHelper.createParams(accountId);
		m.put("workno", workNo);
		
		Call<BaseResult> call = service.deleteWork(m);
		call.enqueue(new retrofit2.Callback<BaseResult>() {
				@Override
				public void onResponse(@NonNull Call<BaseResult> arg0, @NonNull Response<BaseResult> arg1) {
					deleting = false;
					handler.sendEmptyMessage(MSG_HIDE_LOADING);
					try
					{
						BaseResult data = arg1.body();
						// Posts a type-specific event carrying the work number so that list
						// screens can drop the item. Books, cards and articles also set a global
						// deleted flag. MSG_DELETE_OK then closes the screen.
						if (null!=data&&data.isSuccess()) {
							if(isTextAlbum()) {
								MessageEvent.postEvent(new MessageEvent("TextAlbumDeleted").setExtra(workNo));
							}
							else if(isBook()) {
								BApp.bookDeleted = true;
								MessageEvent.postEvent(new MessageEvent("BookWorksDeleted").setExtra(workNo));
							}
							else if(isCard()) {
								BApp.cardDeleted = true;
								MessageEvent.postEvent(new MessageEvent("CardWorksDeleted").setExtra(workNo));
							}
							else if(isArticle()) {
								BApp.articleDeleted = true;
								MessageEvent.postEvent(new MessageEvent("ArticleWorksDeleted").setExtra(workNo));
							}
							else if(isMv()) {
								MessageEvent.postEvent(new MessageEvent("MvAlbumDeleted").setExtra(workNo));
							}
							else if(isAlbum()) {
								MessageEvent.postEvent(new MessageEvent("AlbumWorksDeleted").setExtra(workNo));
							}
							else if(isQwVideo()) {
								MessageEvent.postEvent(new MessageEvent("QwVideoDeleted").setExtra(workNo));
							}
							handler.sendMessage(handler.obtainMessage(MSG_DELETE_OK, workNo));
						}
						else {
							String msg = null==data?null:data.getResultdesc();
							handler.sendMessage(handler.obtainMessage(MSG_DELETE_FAILED, msg));
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						handler.sendEmptyMessage(MSG_DELETE_FAILED);
					}
				}
				@Override
				public void onFailure(@NonNull Call<BaseResult> arg0, @NonNull Throwable t) {
					t.printStackTrace();
					deleting = false;
					handler.sendEmptyMessage(MSG_HIDE_LOADING);
					handler.sendEmptyMessage(MSG_DELETE_FAILED);
				}
			});
	}
    
    /**
     * The template button is shown exactly when the operate layer is hidden, and hidden while the
     * layer is shown.
     */
    private void toggleOperateLayer(boolean visible) {
    	if(null==operateLayout) return;
    	if(visible) {
    		operateLayout.setVisibility(View.VISIBLE);
    		if(null!=btnChange)btnChange.setVisibility(View.INVISIBLE);
    	}
    	else {
    		operateLayout.setVisibility(View.GONE);
    		if(null!=btnChange)btnChange.setVisibility(View.VISIBLE);
    	}
    	
    }
    
    /**
     * Only some layouts have a title bar. For articles the title falls back to a mode-dependent
     * label, and the right button opens the operate layer.
     */
    private void initTitleBar() {
		View titleBar = findViewById(R.id.title_bar_root);
		if(null==titleBar) return;
		
		View btnBack = findViewById(R.id.txt_title_bar_back);
		TextView btnTitle  = (TextView)findViewById(R.id.txt_title_bar_title);
		TextView btnNext   = (TextView)findViewById(R.id.txt_title_bar_next);
		
		btnBack.setOnClickListener(v -> WebViewWorksActivity.this.onBackClick(v));

		if (isArticle()) {
			btnTitle.setText(worksItem!=null&&!TextUtils.isEmpty(worksItem.getTitle())?worksItem.getTitle():(AppSettings.isArticleMode()?"文章详情":"图文详情"));
			btnNext.setText("操作");
			btnNext.setTextColor(getResources().getColor(R.color.TextTitlePrimary));
			btnNext.setVisibility(View.VISIBLE);
			btnNext.setOnClickListener(v -> WebViewWorksActivity.this.onShareClick(v));
		}
		else {
			btnTitle.setText(worksItem!=null&&!TextUtils.isEmpty(worksItem.getTitle())?worksItem.getTitle():"详情");
			btnNext.setVisibility(View.INVISIBLE);
		}
    }

	private void onShareClick(View view) {
		toggleOperateLayer(true);
	}

	private void onBackClick(View view) {		
		handleBack();
	}
    
    /**
     * The button shows only when contributing is enabled and the work's social state is -1 or 1;
     * any other state hides it.
     */
    private void updateContributeButton() {
		if (contributeButton == null) return;
		if (!AppSettings.isContributeEnabled())
        {
            contributeButton.setVisibility(View.GONE);
    		return ;
        }
        boolean contribute = false;
	    if(null!=worksItem) {
	      int c = worksItem.getSocialState();
		  contribute = -1 == c || 1 == c;
	    }
        contributeButton.setVisibility(contribute?View.VISIBLE:View.GONE);
    }
	
	/**
	 * True when a signed-in account has no phone number. shareWorks then asks the user to bind one
	 * instead of sharing.
	 */
	private boolean needsNickname() {
		Account account = AccountManager.getInstance().getUser();
		return account != null && TextUtils.isEmpty(account.getTel());
	}
	
	/**
	 * An empty work URL means the details are not loaded yet, so a refetch starts. Photo books go
	 * to openPurchase, name cards to openWorksPurchase (the same path), and other types do
	 * nothing.
	 */
	private void buyOrOpen() {
		if (worksItem==null) {
			showShortToast("出错了!");
			return;
		}
		if (TextUtils.isEmpty(worksItem.getWorkUrl())) {
			refreshWorks();
			showShortToast("正在获取信息，请稍后");
			return;
		}		
		if(!TextUtils.isEmpty(worksItem.getWorkNo())) {
			if(FeatureConfig.isPhotoBook(worksItem.getProductType())) {
				openPurchase();
			}
			else if(FeatureConfig.isNameCard(worksItem.getProductType())) {
				openWorksPurchase();
			}
		}
		else {
			showShortToast("购买失败");
		}
	}

	/**
	 * Sharing needs full details (see hasWorkDetail). The share screen reports back under
	 * REQUEST_WORKS_SETTING, so its result is handled like the settings result, tips included.
	 */
	private void shareWorks(boolean checkNickname) {
		if(checkNickname) {
			if(needsNickname()){
				showBindPhoneDialog();
				return;
			}
		}
		if(null==worksItem){
			showShortToast("出错了!");
		}
		else {
			if(!hasWorkDetail()) {
				refreshWorks();
				showShortToast("正在获取信息，请稍后");
				return;
			}

			Intent intent = WorksShareActivity.newIntent(this, worksItem, productType);
			if (null==intent) {
				showShortToast("数据错误");
				return ;
			}
			startActivityForResult(intent, REQUEST_WORKS_SETTING);
		}
	}

	private void showBindPhoneDialog(){
		ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onCancel() {

			}

			@Override
			public void onConfirm() {
				goToBindPhone();
			}
		};
		ConfirmDialog dialog = new ConfirmDialog(this, "根据《移动互联网应用程序信息服务管理规定》，分享发布作品需要绑定手机号", "取消","去绑定",listener);
		dialog.show();
	}

	private void goToBindPhone(){
		LoginActivity.startBindPhone(this);
	}

	/**
	 * Opened from onResumeActions after a settings result asked to publish; it is skipped once the
	 * activity is no longer alive.
	 */
	private void showShareDialog() {
		if(!isAlive()) return;
		FragmentManager fm = getSupportFragmentManager();
		DialogFragment dialog = ShareDialogFragment.newInstance(ShareDialogFragment.TYPE_WORKS, null, new ShareHelper.WebContent(worksItem), true);
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE,R.style.Dialog_NoTitleNoFramePadding);
		dialog.show(fm, ShareDialogFragment.class.getName());
	}

	/**
	 * The share dialog callbacks take no action here.
	 */
	@Override
	public void onShareCancel(SHARE_MEDIA platform) {
	}

	@Override
	public void onShareError(SHARE_MEDIA platform) {
	}

	@Override
	public void onShareSuccess(SHARE_MEDIA platform) {
	}

	@Override
	public void onDismissRequested() {
	}

	/**
	 * The change button switches to the confirm icon and moves up. An existing fragment found by
	 * tag is reused, for example after recreation. A new one is added only if the container
	 * exists, preselecting the article's template id or -1.
	 */
	private void showTemplateFragment() {
		if(!isAlive()) return;

		btnChange.setImageResource(R.drawable.change_ok);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btnChange.getLayoutParams();
		if(null!=params) {
			params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.article_template_change_show_margin);
			btnChange.setLayoutParams(params);
		}
		
		final String TAG_SELECT_TEMPLATE_FRAGMENT_ = TemplateSelectFragment.class.getName();

		articleTemplateFragment = (TemplateSelectFragment)getSupportFragmentManager().findFragmentByTag(TAG_SELECT_TEMPLATE_FRAGMENT_);
		int selected = -1;
		if (articleModel!=null) {
			selected = articleModel.getTemplateId();
		}
		if(null!=articleTemplateFragment){
			getSupportFragmentManager().beginTransaction().show(articleTemplateFragment).commit();
			articleTemplateFragment.setData(templateList,selected);
			return;
		}
		if(null == findViewById(R.id.layout_change_article_template)) return;

		articleTemplateFragment = TemplateSelectFragment.newInstance(selected);
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_change_article_template,articleTemplateFragment,TAG_SELECT_TEMPLATE_FRAGMENT_)
			.commit();
		articleTemplateFragment.setData(templateList,selected);
	}

	/**
	 * Callers reach this only while articleTemplateFragment is visible. With finish true the
	 * original work URL reloads; for example, after previewing ".../a?tpl=7", lastUrl differs from
	 * ".../a" and the page reloads.
	 */
	private void hideTemplateFragment(boolean finish){
		if(!isAlive()) return;

		getSupportFragmentManager().beginTransaction().hide(articleTemplateFragment).commit();
		btnChange.setImageResource(R.drawable.change_template);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)btnChange.getLayoutParams();
		if(null!=params) {
			params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.article_template_change_margin);
			btnChange.setLayoutParams(params);
		}

		if(finish)refreshWebView();
	}
	
	/**
	 * The preference is written before the guide is shown, so the guide appears at most once per
	 * install while its version stays 1.
	 */
	private void showChangeTemplateGuide() {
		if(tipChecking) return;
		tipChecking = true;
		try {
			if(!shouldShowTemplateTip()) return;
			prefs().edit().putInt("ARTICLE_TEMPLATE_CHANGED_TIP_VERSION",1).apply();
			showTemplateChangeGuide();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only for music albums whose stored tip version is below 1.
	 */
	private boolean shouldShowAlbumTip() {
		if(!isAlbum()) return false;
		return prefs().getInt("ALBUM_EDIT_TIP_VERSION", 0)<1;
	}

	/**
	 * True only for articles whose stored tip version is below 1.
	 */
	private boolean shouldShowTemplateTip() {
		if(!isArticle()) return false;
		return prefs().getInt("ARTICLE_TEMPLATE_CHANGED_TIP_VERSION", 0)<1;
	}

	@NonNull
	private SharedPreferences prefs() {
		if(null==prefs) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		return prefs;
	}

	/**
	 * Guide component that shows the template-change tip image at a small fixed offset from the
	 * highlighted button.
	 */
	private static class ArticleGuideProvider implements com.blog.www.guideview.Component {
		@Override
		public View getView(LayoutInflater inflater) {
			ImageView view = new ImageView(inflater.getContext());
			view.setImageResource(R.drawable.tip_article_chang_template);
			return view;
		}

		@Override
		public int getXOffset() {
			return 5;
		}
		@Override
		public int getYOffset() {
			return -20;
		}
		@Override
		public int getAnchor() {
			return 1;
		}

		@Override
		public int getFitPosition() {
			return 16;
		}
	}

	/**
	 * Shown only while the change button is visible. The negative padding shrinks the highlight
	 * inside the button's bounds.
	 */
	private void showTemplateChangeGuide() {
		if(btnChange==null||btnChange.getVisibility()!=View.VISIBLE) return;
		
		GuideBuilder builder = new GuideBuilder();
		builder.setTargetView(btnChange)
			.setHighTargetPadding(-getResources().getDimensionPixelSize(R.dimen.space_4))
			.setHighTargetGraphStyle(1)
			.setAlpha(150)
			.setOverlayTarget(false)
			.setOutsideTouchable(false);
		
		builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {		
			@Override
			public void onShown() {
			}		
			@Override
			public void onDismiss() {			
			}
		});
		
		builder.addComponent(new ArticleGuideProvider());
		Guide d_ = builder.createGuide();
		d_.setShouldCheckLocInWindow(true);
		d_.show(this);
	}
	
	/**
	 * Asks to make the work public before contributing; confirming joins the group. Callers pass
	 * the work number as realName.
	 */
	private void confirmPublish(String permissionName, String accountId, final long groupId, @NonNull final String realName) {
        final String tip = "当前作品的查看权限为"+ permissionName+"，是否将作品的查看权限设为公开并投稿？";
        MessageDialogFragment.showDialogWithListenerNoTitle(
        		getSupportFragmentManager(), tip, "取消", "投稿",new MessageDialogFragment.ButtonClickListener() {
					@Override
					public void onOkClick(String tag, String alert) {
						publishToGroupWorks(accountId,groupId,realName);
					}
					@Override
					public void onCancelClick(String tag, String alert) {
					}
        		}
        );
	}
	
	/**
	 * Articles and text albums whose social state is not -1 ask for confirmation before opening
	 * their editor, since the dialog says edits need review again. Books clear the picker
	 * selection and open the image editor. Other types do nothing.
	 */
	private void editWork() {
		if(isArticle()) {
			if(null==worksItem||TextUtils.isEmpty(worksItem.getWorkNo())) return;
			if(-1!=worksItem.getSocialState()){
				ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void onCancel() {
					}
					@Override
					public void onConfirm() {
						ArticleEditActivity.start(WebViewWorksActivity.this, worksItem.getWorkNo());
					}
				};

				new ConfirmDialog(this,"编辑后需再次审核才能在社区显示，是否继续编辑？","取消","编辑",listener).show();
			}
			else {
				ArticleEditActivity.start(this, worksItem.getWorkNo());
			}
		}
		else if(isTextAlbum()) {
			if(null==worksItem||TextUtils.isEmpty(worksItem.getWorkNo())) return;
			if(-1 != worksItem.getSocialState()){
				ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void onCancel() {
					}
					@Override
					public void onConfirm() {
						TextAlbumEditActivity.start(WebViewWorksActivity.this, worksItem.getWorkNo());
					}
				};

				new ConfirmDialog(this,"编辑后需再次审核才能在社区显示，是否继续编辑？","取消","编辑",listener).show();
			}
			else {
				TextAlbumEditActivity.start(this, worksItem.getWorkNo());
			}
		}
		else if (isBook()) {
			if (worksItem==null||TextUtils.isEmpty(worksItem.getWorkNo())) return;
			
			SelectedAssets.getInstance().clearSelected();		
			BookImagesEditActivity.start(this, worksItem.getWorkNo(),worksItem.getTemplateNo(),worksItem.getSkuId());
		}

	}

	/**
	 * Social states 0, 2 and 3 count as already contributed. Otherwise the inline picker is used
	 * when the layout has one, and NormalActivity is opened when it does not.
	 */
	private void contribute() {
		if(!AppSettings.isContributeEnabled())return;
		if(null==worksItem) return;
		final int state = worksItem.getSocialState();
		if(0==state||2==state||3==state) {
			showShortToast("该作品已投稿");
			return;
		}
		if(hasGroupSelect) {
			showGroupsFragment();
		}
		else {
			NormalActivity.startWithWorks(this, worksItem, groupId);
		}
	}
	
	/**
	 * Skips when the fragment manager has saved its state, because committing then would throw. A
	 * fragment already added under its tag is shown again instead of being replaced.
	 */
	private void showGroupsFragment(){
		if(!isAlive()) return;
		if(!hasGroupSelect) return;

		FragmentManager fm = getSupportFragmentManager();
		if (fm.isStateSaved()){
			return;
		}

		final String TAG_SELECT_GROUP_FRAGMENT_ = SelectGroupFragment.class.getName();
		groupsFragment = (SelectGroupFragment)fm.findFragmentByTag(TAG_SELECT_GROUP_FRAGMENT_);
		if(null!=groupsFragment){
			fm.beginTransaction().show(groupsFragment).commit();
			return;
		}

		groupsFragment = SelectGroupFragment.newInstance(groupId);
		fm.beginTransaction().replace(R.id.fragment_groups_select,groupsFragment,TAG_SELECT_GROUP_FRAGMENT_).commit();
	}

	@Override
	public void onBackClicked(){
		hideGroupsFragment();
	}

	@Override
	public void setupStatusBar() {
		setStatusBar(hasBackButton);
	}

	@Override
	public boolean shouldSetStatusBar() {
		if(isArticle()) return false;
		return super.shouldSetStatusBar();
	}
	
	@Override
	public void onGroupSelected(GroupBean group) {
		if(null==group){
			hideGroupsFragment();
			showShortToast("出错了");
			return;
		}
		if(4!=worksItem.getPermission()) {
			confirmPublish(worksItem.getPermissionText(), accountId, group.getGroupId(),worksItem.getWorkNo());
		}
		else {
			publishToGroupWorks(accountId, group.getGroupId(),worksItem.getWorkNo());
		}
	}
	
	private void publishToGroupWorks(String accountId,long groupId,@NonNull String realName) {
		// The result comes back through onStart2, onSuccess2 and onFailure3 of this activity.
		SocialRequests.joinCircle(accountId, groupId, realName, this);
	}

	@Override
	public void onSuccess2(long groupId, String realName) {
		if (isFinishing()) return;
		removeCoverOnUi();
		if(isAlive()) hideGroupsFragment();
		MessageEvent.postEvent(new MessageEvent("ContributeSuccess", realName,groupId));
		showShortToast("投稿成功");
	}

	@Override
	public void onStart2(long groupId, String realName) {
		showCover(true);
	}

	@Override
	public void onFailure3(long groupId, String realName, int code, String msg) {
		if (isFinishing()) return;
		removeCoverOnUi();
		showShortToast(null == msg ? "出错了!" : msg);
	}

	/**
	 * Order of back handling: template panel, group picker, web history, then the works page
	 * itself. History is used only while the current URL is not the works page.
	 */
	private void handleBack() {
		if(articleTemplateFragment!=null&&articleTemplateFragment.isVisible()) {
			hideTemplateFragment(true);
			return;
		}
		if(groupsFragment!=null&&groupsFragment.isVisible()) {
			hideGroupsFragment();
			return;
		}
		final WebView webView = this.webView;
		if( webView != null){
			String url = webView.getUrl();
			String originalUrl = webView.getOriginalUrl();
			if (!TextUtils.isEmpty(originalUrl) && !originalUrl.equals(url)) {
				LogUtils.d(TAG, "originalUrl:" + originalUrl +", url:" + url)
				;
			} else {
				LogUtils.d(TAG, "url:" + url)
				;
			}
			// After goBack the URL is read 50 ms later, once navigation has updated it, so an
			// article that is back on its works page shows the template button again.
			if (webView.canGoBack() && !MoneyFormatter.isWebUrl(webView.getUrl())) {
				LogUtils.i(TAG, "webView goBack:" + webView.getUrl());
				webView.goBack();

				handler.postDelayed(() -> {
					onBackHistoryDelayed();
				},50);
			}
			else {
				// On the works page the first press sends a close event to the page and arms
				// MSG_BACK for 200 ms. A second press, the timer, or onBackEvent(false) finishes;
				// onBackEvent(true) cancels it. If neither URL is a works URL, the activity
				// finishes at once.
				if(backPressedOnce) {
					backPressedOnce = false;
					finishWithCheck();
				}
				else {
					if(!(MoneyFormatter.isWebUrl(url)||MoneyFormatter.isWebUrl(originalUrl))) {
						finishWithCheck();
						return;
					}
					backPressedOnce = true;
					handler.removeMessages(MSG_BACK);
					handler.sendEmptyMessageDelayed(MSG_BACK, 200);
					CmdHelper.App2Js.sendCloseEvent(webView);
				}
			}
		}
		else {
			finishWithCheck();
		}
	}

	private void onBackHistoryDelayed() {
		if(btnChange!=null&&isArticle()&&MoneyFormatter.isWebUrl(webView.getUrl())) {
			btnChange.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Lets the base class open the main screen when this activity is the task root, then finishes.
	 */
	private void finishWithCheck() {
		finishToMainIfRoot();
		finish();
	}

	/**
	 * 隐藏 选择群界面
	 */
	private void hideGroupsFragment(){
		if(!isAlive()) return;

		if(null!=groupsFragment&&groupsFragment.isVisible()) {
			getSupportFragmentManager().beginTransaction().hide(groupsFragment).commit();
		}
	}
	
	@Override
	public void onTemplateSelected(ArticleTemplates.Template template) {
		if(null==template) return;
		
		if(null==worksItem||TextUtils.isEmpty(worksItem.getWorkUrl())) return;
		
		if(null==webView) return;
		
		if(!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
		}
		
		selectedTemplateId = template.getId();
		selectedTemplate = template;
		if (articleTemplateFragment!=null&&articleTemplateFragment.isVisible()) {
			articleTemplateFragment.setSelectedIdAndRefresh(selectedTemplateId);
		}
		String url = worksItem.getWorkUrl().concat("?tpl="+ template.getId());
		if(!url.equals(lastUrl)) {
			setCurrentUrl(url);
			MoneyFormatter.loadUrl(webView, url );
		}
	}

	/**
	 * A VIP template needs a login and an account VIP rank at least equal to the template's level,
	 * otherwise the paid page opens. With no remembered template object, the id is applied
	 * directly.
	 */
	private void selectTemplate(int templateId){
		final ArticleTemplates.Template template = selectedTemplate;
		if(null==template){
			hideTemplateFragment(false);
			applyTemplate(templateId);
			return;
		}
		if(template.getVipLevel() > 0){
			if(TextUtils.isEmpty(AccountManager.getInstance().getUid())){
				goToLogin();
				return;
			}
			AccountManager.getInstance().requestAccount(new AccountManager.LoginListener() {
				@Override
				public void onFailure2() {
					showShortToast("出错了!");
				}

				@Override
				public void onSuccess4(Account account) {
					if(null==account) {
						goToLogin();
						return;
					}
					if(account.getVipRank() < template.getVipLevel()){
						openPaidPage("VIP模板，开通会员即可使用", account.getHomepage());
						return;
					}
					hideTemplateFragment(false);
					applyTemplate(templateId);
				}
			});
		}
		else{
			hideTemplateFragment(false);
			applyTemplate(templateId);
		}
	}

	/**
	 * Persists the template on the server. The id travels in arg1 of the result message, so
	 * MSG_CHANGE_TEMPLATE_OK can store it on articleModel and the next toggle does not resend it.
	 */
	private void applyTemplate(int templateId) {
		if (TextUtils.isEmpty(this.accountId)) {
			return;
		}
		if(null==worksItem||TextUtils.isEmpty(worksItem.getWorkNo())) return;
		if(templateId<=0) return;
		
		if(!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
			return;
		}
		
		if(this.changingTemplate) return;
		this.changingTemplate = true;

		handler.sendEmptyMessage(MSG_SHOW_LOADING);

		Map<String, Object> m = DataHelper.createParams(this.accountId);
		m.put("workno", worksItem.getWorkNo());
		m.put("templateid", templateId);
		
		WeakHandler a = new WeakHandler(this);
		
		apiService().changeTemplate(m).enqueue(new retrofit2.Callback<BaseResult>() {
			@Override
			public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
				a.sendEmptyMessage(MSG_HIDE_LOADING);
				try
				{
					BaseResult data = response.body();
					if(null!=data&&data.isSuccess()) {
						a.sendMessage(a.obtainMessage(MSG_CHANGE_TEMPLATE_OK, templateId, 0));
					}
					else {
						String msg = data!=null?data.getResultdesc():null;
						a.sendMessage(a.obtainMessage(MSG_CHANGE_TEMPLATE_FAILED,msg));
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					a.sendEmptyMessage(MSG_CHANGE_TEMPLATE_FAILED);
				}
			}
			@Override
			public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
				t.printStackTrace();
				a.sendEmptyMessage(MSG_HIDE_LOADING);
				a.sendEmptyMessage(MSG_CHANGE_TEMPLATE_FAILED);
			}
		});
	}
	
	/**
	 * Tries the shared cache first: it is valid for 30 × 60 × 1000 = 1,800,000 ms after it was
	 * filled and is discarded when stale or empty. Without a list, templates load only once the
	 * article details exist.
	 */
	private void toggleTemplates() {
		if(null==templateList){
			List<ArticleTemplates> cached = WebViewWorksActivity.cachedTemplates;
			// 模板缓存30分钟
			if (cached != null && !cached.isEmpty()
					&& (WebViewWorksActivity.cachedTemplatesTime + 30 * 60 * 1000L > System.currentTimeMillis())) {
				this.templateList = WebViewWorksActivity.cachedTemplates;
			}
			else {
				WebViewWorksActivity.cachedTemplates = null;
			}
		}
		// With the panel open, a changed selection is persisted; otherwise the panel closes and
		// the original URL reloads. With it closed, the panel opens unless a change is still in
		// flight.
		if(null!=templateList) {
			if(null!=articleTemplateFragment&&articleTemplateFragment.isVisible()){
				if (selectedTemplateId>0&&(null==articleModel||articleModel.getTemplateId()!=selectedTemplateId)) {
					selectTemplate(selectedTemplateId);
					return;
				}
				hideTemplateFragment(false);
				refreshWebView();
				return;
			}
			if(changingTemplate)return;
			showTemplateFragment();
		}
		else {
			if(null==articleModel) {
				showShortToast("数据获取中!");
				refreshWorks();
				return;
			}

			loadTemplates();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Forwards results to the generated PermissionsDispatcher, which calls startRecord, the
		// rationale, denied or never-ask handlers below.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		WebViewWorksActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	/**
	 * Invoked by the dispatcher once storage permission is granted; the actual work is in
	 * startRecording.
	 */
	@NeedsPermission({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
	void startRecord(String recordUrl, String audioUrl, String audioId, String hash) {
		startRecording(recordUrl, audioUrl, audioId, hash);
	}
	
	@OnNeverAskAgain({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
	void onStorageNeverAskAgain() {
		MessageDialogFragment.showDialogWithListenerNoTitle(
		getSupportFragmentManager(), "在设置-应用-留影-权限中开启读取相册/储存卡权限，以保存录制的视频,是否现在去设置？", "取消", "去设置",new MessageDialogFragment.ButtonClickListener() {
				@Override
				public void onOkClick(String tag, String alert) {
					MoneyFormatter.openAppSettings(WebViewWorksActivity.this);			
				}
				@Override
				public void onCancelClick(String tag, String alert) {
				}
			}
		);
	}

	@OnPermissionDenied({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
	void onStorageDenied() {
		showLongToast("授权被拒绝，无法保存录制的视频!");
	}

	/**
	 * Resets all music state first. A usable audio URL starts with http and has at least 10
	 * characters. Without one, an audio id and hash are needed, taken from the article's music if
	 * none were given. Those trigger an asynchronous lookup, and the quality dialog opens later
	 * from MSG_MUSIC_READY or MSG_MUSIC_ERROR.
	 */
	private void startRecording(String recordUrl, String audioUrl, String audioId, String hash) {
		musicPaid = false;
		recordTitle = recordUrl;
		musicAudioId = null;
		musicHash = null;
		musicQuality = 0;
		musicUrl = null;

		int quality = 0;
		if(TextUtils.isEmpty(audioUrl)||!audioUrl.startsWith("http")|| audioUrl.length() < 10) {
			if (TextUtils.isEmpty(audioId)) {
				// The article music is not known before the details load, so the details are
				// fetched and recording stops; the page has to send the command again.
				if (null == articleModel) {
					refreshWorks();
					return;
				}
				ArticleModel.WorkMusic music = articleModel.getMusic();
				if (null != music) {
					audioId = music.getKgAudioId();
					hash = music.getKgHash();
					quality = FormatUtils.toInt(music.getPrivilegeType());
				}
			}
			if (!TextUtils.isEmpty(audioId) && !TextUtils.isEmpty(hash)) {
				musicAudioId = audioId;
				musicHash = hash;
				musicQuality = quality;
				musicUrl = null;
				playMusic(hash, audioId, quality, recordUrl);
				return;
			}
		}
		
		FragmentManager fm = getSupportFragmentManager();
		// The last confirmed quality is preselected, with a default of 30 when none has been
		// saved.
		int recordQuality = prefs().getInt("RECORDER_QUALITY_VALUE", 30);
		DialogFragment dialog = QualitySelectFragment.newInstance(worksItem.getWorkNo(), recordUrl, audioUrl, audioId, hash, recordQuality);
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
		dialog.show(fm, QualitySelectFragment.class.getName());
	}

	/**
	 * Skipped when the activity is not visible, since the music result may arrive after the user
	 * has left.
	 */
	private void showRecorderQuality(String title,String audioUrl) {
		if(!visible) return;
		
		FragmentManager fm =getSupportFragmentManager();
		int quality = prefs().getInt("RECORDER_QUALITY_VALUE", 30);

		DialogFragment dialog = QualitySelectFragment.newInstance(worksItem.getWorkNo(), title, audioUrl, null, null, quality);
		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
		dialog.show(fm, QualitySelectFragment.class.getName());		
	}
	
	/**
	 * Only http recording URLs are accepted. The album name falls back by type when the work has
	 * no title. Fun videos check cache space and go to ExportVideoActivity; all other types go to
	 * RecorderActivity with the photo count.
	 */
	private void recordVideo(String recordUrl, String audioUrl, int audioMode, int videoMode, int videoSize, int videoDuration) {
		if(TextUtils.isEmpty(recordUrl) || !recordUrl.toLowerCase(Locale.getDefault()).startsWith("http")) return;
		if(!BApp.isNetworkAvailable()){
			showShortToast("无法连接到网络!");
			return;
		}
		if(!MoneyFormatter.isRecordSupported()) {
			showShortToast("手机系统版本过低，无法录制视频!");
			return;
		}
		String album;
		if(null != worksItem && !TextUtils.isEmpty(worksItem.getTitle())) album = worksItem.getTitle();
		else if(isAlbum()) album = "我的音乐相册";
		else if(isMv()) album = "我的MV相册";
		else if(isTextAlbum()) album = "我的文字相册";
		else if (isQwVideo()) album = "我的趣味视频";
		else album = "我的作品";
		if (isQwVideo()) {
			if (!MoneyFormatter.hasFreeSpace(getCacheDir(), 200)) {
				showLongToast("存储空间不够!");
				return;
			}
			ExportVideoActivity.start(this, album, recordUrl, audioUrl, audioMode, videoMode, videoSize, videoDuration, 0);
		}
		else {
			RecorderActivity.launch(this, album, recordUrl, audioUrl, audioMode, videoMode, videoSize, videoDuration, worksSource);
		}
	}

	/**
	 * Keeps the requested hash and audio id so the result can be checked against them, and posts
	 * MSG_MUSIC_ERROR or MSG_MUSIC_READY to msgHandler.
	 */
	private class MusicCallback implements IMusicInfoProtocolListener{

		public String hash;
		public String audioId;
		public Handler msgHandler;
		public String title;

		MusicCallback(String hash, String audioid, Handler handler, String title){
			this.hash = hash;
			this.audioId = audioid;
			this.msgHandler = handler;
			this.title = title;
		}

		@Override
		public void onFetchDataError(int errMsg, String exceptionMsg) {
			LogUtils.e(TAG, "onFetchDataError: errMsg=" + errMsg + " exceptionMsg=" + exceptionMsg);
			if(null!=msgHandler)Message.obtain(msgHandler, MSG_MUSIC_ERROR,errMsg,0, exceptionMsg).sendToTarget();
		}

		@Override
		public void onFetchDataSuccess(KGMusicWrapper.DataBean data) {
			if(null!=data){
				LogUtils.d(TAG, "onFetchDataSuccess: displayname=" + data.getOri_audio_name() + data.getAuthor_name() + " url=" + data.getUrl());

				// An empty URL gets one retry with the hash from audio_info, when the album audio
				// id matches and that hash differs. The retry's callback carries the new hash, so
				// a second empty URL ends in an error instead of looping.
				if(TextUtils.isEmpty(data.getUrl())){
					LogUtils.w(TAG,"播放url为空，请求的hash="+ hash + " AudioId="+ audioId);
					KGMusicWrapper.DataBean.AudioInfoBean audioInfoBean = data.getAudio_info();
					if (null!=hash&&null!=audioId&&audioId.equals(data.getAlbum_audio_id())&&null != audioInfoBean && !hash.equals(audioInfoBean.getHash())) {
						LogUtils.e(TAG, "播放url为空，重新请求的hash="+ audioInfoBean.getHash()+ " AudioId="+ audioId);
						KugouMusicHelper.fetchMusicInfo(audioInfoBean.getHash(),audioId, msgHandler, null, new MusicCallback(audioInfoBean.getHash(),audioId,msgHandler, title));
					}
					else {
						if(null!=msgHandler)Message.obtain(msgHandler, MSG_MUSIC_ERROR,1,0, 6==data.getSongFeeType() ? "此歌曲无版权，无法播放!":"播放url为空").sendToTarget();
					}
					return;
				}

				// 歌曲费用类型(1.免费歌曲 2.试听免费歌曲 3.会员付费歌曲 4.单曲付费歌曲 5.专辑付费歌曲  6.无版权)
				switch (data.getSongFeeType()){
					case 1:
						LogUtils.d(TAG, "song : 免费歌曲");break;
					case 2:
						LogUtils.d(TAG, "song : 试听免费歌曲");break;
					case 3:
						LogUtils.d(TAG, "song : 会员付费歌曲");break;
					case 4:
						LogUtils.d(TAG, "song : 单曲付费歌曲");break;
					case 5:
						LogUtils.d(TAG, "song : 专辑付费歌曲");break;
					case 6:
						LogUtils.d(TAG, "song : 无版权歌曲");
						if(null!=msgHandler)Message.obtain(msgHandler, MSG_MUSIC_ERROR,"此歌曲无版权，无法播放!").sendToTarget();
						return;
					default:
						break;
				}

				// 播放权限(0.需要付费 1.用户有权限 2.已经会员购买 4.已经单曲购买)
				switch (data.getSongFeeStatus()) {
					case 1:
						LogUtils.d(TAG, "song 播放权限: 用户有权限");
						musicPaid = true;break;
					case 2:
						LogUtils.d(TAG, "song 播放权限: 已经会员购买");
						musicPaid = true;break;
					case 0:
						LogUtils.d(TAG, "song 播放权限: 需要付费");
						musicPaid = false;break;
					case 4:
						LogUtils.d(TAG, "song 播放权限: 已经单曲购买");
						musicPaid = true;break;
					default:LogUtils.w(TAG, "song 播放权限: 未知：" + data.getSongFeeStatus());musicPaid = false;break;
				}
				// The URL is kept only if this lookup is still for the current audio id, so a late
				// result for an earlier song cannot replace it.
				if(null!=musicAudioId&&musicAudioId.equals(audioId))musicUrl  = data.getUrl();
				if(null!=msgHandler)Message.obtain(msgHandler, MSG_MUSIC_READY, audioId).sendToTarget();
			}
			else {
				LogUtils.e(TAG, "接口内容为空，异常");
				if(null!=msgHandler)Message.obtain(msgHandler, MSG_MUSIC_ERROR, 1,0,"接口内容为空，异常").sendToTarget();
			}
		}
	}

	/**
	 * Quality above 1 needs the music app's quick login and authorization, and a dialog is shown
	 * when either is missing. Cancelling that dialog still fetches the song with false as the
	 * third argument. lastMessage and lastSongId are cleared before each fetch.
	 */
	private void playMusic(String hash,String audioid,int quality,String title) {
		KugouMusicHelper.initSdk(getApplication());
		if (quality > 1) {
			KugouMusicHelper.authUser = null;
			if (!KugouMusicHelper.supportsQuickLogin()) {
				// 未安装
				LogUtils.d(TAG,"Kugou NOT SupportQuickLogin");
				MessageDialogFragment.showDialogWithListener(
						getSupportFragmentManager(),"酷狗会员歌曲","听完整版需安装新版酷狗音乐","取消","安装酷狗音乐",new MessageDialogFragment.ButtonClickListener() {
							@Override
							public void onOkClick(@Nullable String tag, @Nullable String alert) {
								JumpKugouAPPUtils.openKugou(WebViewWorksActivity.this, "kugou://start.weixin");
							}
							@Override
							public void onCancelClick(@Nullable String tag, @Nullable String alert) {
								KugouMusicHelper.lastMessage = null;
								KugouMusicHelper.lastSongId = null;
								KugouMusicHelper.fetchData2(hash, audioid, false, new MusicCallback(hash, audioid, handler, title));
							}
						}
				);
				return;
			}
			LogUtils.d(TAG,"Kugou SupportQuickLogin");
			if (!KugouMusicHelper.isAuthorized()) {
				MessageDialogFragment.showDialogWithListener(
						getSupportFragmentManager(), "录制视频", "录制视频需登录酷狗账号", "取消", "登录酷狗音乐", new MessageDialogFragment.ButtonClickListener() {
							@Override
							public void onOkClick(@Nullable String tag, @Nullable String alert) {
								KugouMusicHelper.openAuthPage(WebViewWorksActivity.this);

							}

							@Override
							public void onCancelClick(@Nullable String tag, @Nullable String alert) {
								KugouMusicHelper.lastMessage = null;
								KugouMusicHelper.lastSongId = null;
								KugouMusicHelper.fetchData2(hash, audioid, false, new MusicCallback(hash, audioid, handler, title));
							}
						}
				);
				return;
			}
			KugouMusicHelper.authUser = KugouMusicHelper.getAuthInfo();
			LogUtils.d(TAG,"Kugou UserInfo " + KugouMusicHelper.describeUser(KugouMusicHelper.authUser));
		}
		KugouMusicHelper.lastMessage = null;
		KugouMusicHelper.lastSongId = null;
		KugouMusicHelper.fetchData2(hash, audioid, true, new MusicCallback(hash, audioid, handler, title));

	}
	
	/**
	 * Saves the chosen quality. audioMode stays 0 without a fetched music URL; otherwise it is 2
	 * for quality above 1 when the song is unpaid, and 1 in all other cases. For example, quality
	 * 2 and musicPaid false give 2.
	 */
	@Override
	public void onQualityConfirmed(String recordUrl, String audioUrl, String audioId, String hash, int videoMode, int videoSize, int videoDuration, int quality) {
		prefs().edit().putInt("RECORDER_QUALITY_VALUE", quality).apply();
		
		int audioMode = 0;
		if(!TextUtils.isEmpty(musicAudioId) && !TextUtils.isEmpty(this.musicUrl))
			audioMode = musicQuality > 1 && !musicPaid ? 2 : 1;
		recordVideo(recordUrl, audioUrl, audioMode, videoMode, videoSize, videoDuration);
	}	

	@Override
	public void onCancelled(String url) {
	}
	
   /**
    * Writes the same keys restoreWorksState reads, so recreation restores the work, mode flags,
    * template selection and any unconsumed launch action.
    */
   @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
		if(null!= worksItem) {
			outState.putParcelable("KEY_WORK_DETAIL", worksItem);
			outState.putString("KEY_WORK_NO", worksItem.getWorkNo());
		}
	    outState.putString("KEY_PRODUCT_TYPE", this.productType);
	    outState.putBoolean(EXTRA_INFO_FIRST_LOAD, firstLoad);
	    
	    outState.putBoolean("EXTRA_PUBLISH_TO_GROUP", publishToGroup);
	    outState.putLong("EXTRA_GROUP_ID", groupId);
	    
	    outState.putBoolean(EXTRA_IS_CREATE_MODE, createMode);
		outState.putInt(EXTRA_SelectedTemplateId, selectedTemplateId);
		outState.putParcelable(EXTRA_SelectedTemplate, selectedTemplate);
		outState.putParcelable(EXTRA_ACTION_DATA, moreAction);

        super.onSaveInstanceState(outState);
    }

	@Override
	public void onVipRequested() {
		AccountManager.getInstance().requestAccount(new AccountManager.LoginListener() {

			@Override
			public void onFailure2() {
				WebViewWorksActivity.this.showToastOrError(null);
			}

			@Override
			public void onSuccess4(Account account) {
				if(null==account||TextUtils.isEmpty(account.getHomepage())) return;
				
				WebViewWorksActivity.this.openWebPage(account.getHomepage());
			}
		});
	}
	
	/**
	 * Each type check reads productType, which is fixed from the bundle in onCreate and never
	 * changes afterwards.
	 */
	private boolean isQwVideo() {
		return FeatureConfig.isQwVideo(productType);
	}
	
	private boolean isBook() {
		return FeatureConfig.isPhotoBook(productType);
	}

	private boolean isCard() {
		return FeatureConfig.isNameCard(productType);
	}

	private boolean isMv() {
		return FeatureConfig.isMvAlbum(productType);
	}
	
	private boolean isTextAlbum() {
		return FeatureConfig.isTextAlbum(productType);
	}
	
	private boolean isArticle() {
		return FeatureConfig.isTuwen(productType);
	}
	
	private boolean isAlbum() {
		return FeatureConfig.isMusicAlbum(productType);
	}

	/**
	 * Returns null when the context, work number or type is missing; the caller decides how to
	 * start the intent.
	 */
	public static Intent createIntent(Context context,String workNo, String productType, int from) {
		if(context==null||TextUtils.isEmpty(workNo))return null;
		if (TextUtils.isEmpty(productType)) {
			return null;
		}
		Intent intent = new Intent(context, WebViewWorksActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		Bundle bundle = new Bundle(4);
		bundle.putString("KEY_WORK_NO", workNo);
		bundle.putString("KEY_PRODUCT_TYPE", productType);
		bundle.putInt("INTENT_FROM", from);
		intent.putExtras(bundle);
		
		return intent;
	}

	/**
	 * Requires a work number; the work URL and the action travel as extras.
	 */
	public static void launch(Context context, WorksItem item, MoreActionDialog.Action action) {
		if(item==null||TextUtils.isEmpty(item.getWorkNo())) return;
		launchWithAction(context,item.getWorkNo(),item.getWorkUrl(),0,action);
	}	
	
	/**
	 * Create mode makes onCreate open the settings screen first; toGroup marks the
	 * publish-to-group variant.
	 */
	public static void launchForCreate(Context context,String workNo,long groupId,boolean toGroup) {
		if(context==null) return;
		if(TextUtils.isEmpty(workNo)) return;
		Intent intent = new Intent(context, WebViewWorksActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle(5);
		bundle.putString("KEY_PRODUCT_TYPE", WorksItem.parseProductType(workNo));		
		bundle.putString("KEY_WORK_NO", workNo);
		bundle.putLong("EXTRA_GROUP_ID", groupId);
		bundle.putBoolean("EXTRA_PUBLISH_TO_GROUP", toGroup);
		bundle.putBoolean(EXTRA_IS_CREATE_MODE, true);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	
	// 从相册列表跳过来将productType直接作为参数，而不是从workNo查找得到
	public static void launchWithType(Context context, String productType, String workNo) {
		if(context==null) return;
		if(TextUtils.isEmpty(workNo)) return;
		if (TextUtils.isEmpty(productType)) {
			productType = WorksItem.parseProductType(workNo);
		}
		// Even after parsing, an unknown type ends here, because onCreate would reject it anyway.
		if (TextUtils.isEmpty(productType)) {
			return;
		}
		Intent intent = new Intent(context, WebViewWorksActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle(2);
		bundle.putString("KEY_PRODUCT_TYPE", productType);		
		bundle.putString("KEY_WORK_NO", workNo);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * The product type is parsed from the work number. The optional URL lets onCreate load the
	 * page before the details arrive.
	 */
	public static void launchWithAction(Context context, String workNo, String url, int from, MoreActionDialog.Action action) {
		if(context==null) return;
		if(TextUtils.isEmpty(workNo)) return;
		Intent intent = new Intent(context, WebViewWorksActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bundle = new Bundle(5);
		bundle.putString("KEY_PRODUCT_TYPE", WorksItem.parseProductType(workNo));
		bundle.putString("KEY_WORK_NO", workNo);
		bundle.putString(EXTRA_WORKS_URL, url);
		bundle.putInt("INTENT_FROM", from);
		bundle.putParcelable(EXTRA_ACTION_DATA, action);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * One-shot: the action is cleared before encoding, so later reloads go without it. It is Gson
	 * JSON, Base64 without line wraps, then URL-encoded as one parameter, joined with "&" if the
	 * URL already has "?". Non-http URLs are returned unchanged, and so is any URL when encoding
	 * fails.
	 */
	private String appendAction(String url) {
		if(TextUtils.isEmpty(url)) return url;
		if(this.moreAction!=null&&!TextUtils.isEmpty(moreAction.action)&&url.toLowerCase().startsWith("http")) {
			MoreActionDialog.Action action = moreAction;
			moreAction = null;
			try {
				byte[] bytes = new Gson().toJson(action).getBytes();
				String action2 = Base64.encodeToString(bytes, Base64.NO_WRAP);
				String qs = MoreActionDialog.ACTION_MORE+"="+ URLEncoder.encode(action2,"UTF-8");
				if(url.contains("?")) {
					return url + "&" + qs;
				}
				return url + "?" + qs;
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		return url;
	}

	/**
	 * The product type comes from the social item's identifier, and the work URL is passed so the
	 * page can load at once.
	 */
	public static void launchFromSocial(Context context, SocialWorksMode mode){
		if(mode==null||TextUtils.isEmpty(mode.getWorkNo())) return;

		Intent intent = new Intent(context, WebViewWorksActivity.class);
		Bundle bundle = new Bundle(4);
		bundle.putString("KEY_PRODUCT_TYPE", mode.getWorkIdentifier());
		bundle.putString("KEY_WORK_NO", mode.getWorkNo());
		bundle.putString(EXTRA_WORKS_URL, mode.getWorkUrl());
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	private void refreshWebView() {
		refreshWebView(false);
	}

	/**
	 * Loads the work URL with any pending action appended. Without force, a URL equal to lastUrl
	 * is not reloaded.
	 */
	private void refreshWebView(boolean force) {
		if(null==webView) return;
		if(null==worksItem||TextUtils.isEmpty(worksItem.getWorkUrl())) return;
		String url = worksItem.getWorkUrl();
		if(!force&&url.equals(lastUrl)) return;
		setCurrentUrl(url);
		MoneyFormatter.loadUrl(webView, appendAction(url));
	}

	/**
	 * Tells the page whether the ad template with the given id may be used.
	 */
	private void callJsLoad(String url) {
		CmdHelper.App2Js.sendUseAdTemplate(webView, url,true);
	}
	
	private void callJsLoadFalse(String url) {
		CmdHelper.App2Js.sendUseAdTemplate(webView, url,false);
	}

	/**
	 * White status bar with dark icons over a drawn system-bar background; used for articles and
	 * when the page leaves fullscreen.
	 */
	private void setFullScreen() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().setStatusBarColor(0xffffffff);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	/**
	 * Fullscreen layouts hide the status bar; the others get a white bar with dark font that fits
	 * the system windows.
	 */
	private void setStatusBar(boolean fullScreen) {
		if (fullScreen) {
			hideStatusBar();
		} else {
			ImmersionBar ib = ImmersionBar.with(this);
			ib.statusBarColor(R.color.white);
			ib.statusBarDarkFont(true);
			ib.fitsSystemWindows(true);
			ib.init();
		}
	}

	/**
	 * The account id is read again because a login may have changed while the screen was hidden. A
	 * global change or a book edit reloads the page, or, when no URL is known, refetches after a
	 * login check.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		resumed = true;
		if(null!=webView) webView.onResume();
		this.accountId = Account.getCurrentUserId();
		
		resumeTime = System.currentTimeMillis();	

		if (BApp.worksChanged||needRefreshBook) {			
			boolean book = needRefreshBook;
			needRefreshBook = false;
			BApp.worksChanged = false;
			if (TextUtils.isEmpty(worksItem.getWorkUrl())){
				if (!checkLogin()) return;
				handler.postDelayed(()->refreshWorks(), 50);					
			}
			else {
				refreshWebView(book);
			}
		}		
		
		if(needRefresh) refreshWorks();
		if (needReload) {
			needReload = false;
			refreshWebView(true);
		}
		// Name cards keep the screen on only while resumed; onPause clears the flag again.
		if(WorksItem.isNamecardType(productType)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (needUserRefresh) {
			needUserRefresh = false;
			CmdHelper.App2Js.sendUserInfo(webView, null);
		}
		// The settings-result tips come first, then the guide held back by onPageVisible.
		onResumeActions();
		onPageVisible();
    }

	/**
	 * Runs on the main thread through EventBus. The page is told when the login state or the user
	 * id changed; for example, a logged-out screen that now has a user sends the update.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserChanged(User user) {
		AppLog.log(TAG, "onUserChanged");
		
		final String userId = Account.getCurrentUserId();		
		final boolean p1 = TextUtils.isEmpty(accountId);
		final boolean p2 = TextUtils.isEmpty(userId);
		if(p1!=p2||(!p1&&!accountId.equals(userId))) {
			CmdHelper.App2Js.sendUserInfo(webView, null);
		}
		this.accountId = userId;	
	}

    /**
     * Name-card purchases use the same path as photo books.
     */
    private void openWorksPurchase() {
		openPurchase();
    }

	/**
	 * Sale info has to be loaded first and is requested otherwise. The checks need a positive
	 * product id, the product on sale, and a quantity other than 0; books also need the worksPv
	 * data. Multi-SKU products open the selector, and the rest go to preview with saleWay 1.
	 */
	private void openPurchase() {
		if(null==saleInfo){
			if(null==worksItem){
				showShortToast("数据错误!");
				return;
			}
			loadSaleInfo(true);
			showShortToast("商品信息刷新中，请稍后!");
			return;
		}

		ProductDetail productDetail = saleInfo.prodInfo;
		if(null==productDetail||productDetail.getProductid()<=0){
			showShortToast("数据错误!");
			return;
		}

		if(!productDetail.isInSale()){//已下架
			showShortToast("商品已下架!");
			return;
		}
		if(productDetail.getQuantity()==0) {
			//商品无库存
			showShortToast("商品库存不足!");
			return ;
		}
		if(isBook()&&(TextUtils.isEmpty(saleInfo.getWorksPvStr())||TextUtils.isEmpty(saleInfo.getWorksPvMap()))){
			showShortToast("数据错误!");
			return;
		}
		if(productDetail.isSkuItem()) { //多规格
			showSkuSelector(productDetail);
			return;
		}

		openPreview(saleInfo,1);
	}

	/**
	 * A tap on the product strip opens its detail screen, which can return a buy request.
	 */
	private void onProductClick(SaleInfo saleInfo, View view) {
		ProductDetail detail = saleInfo.prodInfo;
		openProductDetail(detail);
	}

	/**
	 * Shows or hides the intro text; the arrow's selected state follows it.
	 */
	private void onProductTextToggle(View view) {
		if(productIntroView.getVisibility() == View.VISIBLE){
			productIntroView.setVisibility(View.GONE);
			arrowView.setSelected(false);
		}
		else{
			productIntroView.setVisibility(View.VISIBLE);
			arrowView.setSelected(true);
		}
	}


	/**
	 * Opens the show-only detail page. A RESULT_OK comes back as REQUEST_PRODUCT_DETAIL, which
	 * posts MSG_BUY.
	 */
	private void openProductDetail(ProductDetail detail) {
		if(null==detail){
			showShortToast("数据错误");
			return;
		}
		String title = "";
		String cover = "";
		if(null!= worksItem) {
			title = worksItem.getTitle();
			cover = worksItem.getCoverPic();
		}
		Intent intent = ProductDetailActivity.createShowOnlyIntent(this, detail.getProductid(), detail.getUrl(), title, cover);
		if(null==intent) return;
		startActivityForResult(intent, REQUEST_PRODUCT_DETAIL);
	}

    /**
     * Refetches the details with showProgress true, so the page reloads once they arrive.
     */
    private void refreshWorks() {
		loadWork(true);
    }

    /**
     * Shares with the phone-binding check on.
     */
    private void shareAction() {
		shareWorks(true);
    }

	/**
	 * onGranted calls startRecord directly. onConfirm goes through the dispatcher's permission
	 * check, which runs the rationale and denied handlers.
	 */
	private void requestStoragePermissionWithCallback(String recordUrl, String audioUrl, String audioId, String hash) {
		requestAppPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
				"需要申请读写相册权限以便您能够保存录制的视频文件。",
				new BaseActivity.PermissionCallback() {
					@Override
					public void onGranted() {
						WebViewWorksActivity.this.startRecord(recordUrl, audioUrl, audioId, hash);
					}

					@Override
					public void onConfirm() {
						WebViewWorksActivityPermissionsDispatcher.startRecordWithPermissionCheck(WebViewWorksActivity.this, recordUrl, audioUrl, audioId, hash);
					}

					@Override
					public void onCancel() {
					}
				});
	}
	
	/**
	 * The dialog's buttons let the dispatcher go on with or cancel the request.
	 */
	@OnShowRationale({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void showStorageRationale(PermissionRequest req) {
    	MessageDialogFragment.showDialogWithListenerNoTitle(
				getSupportFragmentManager(), "保存视频需要读写存储卡权限，是否允许读写存储卡？", "取消", "开始授权",new MessageDialogFragment.ButtonClickListener() {
					@Override
					public void onOkClick(String tag, String alert) {
						req.proceed();
					}
					@Override
					public void onCancelClick(String tag, String alert) {
						req.cancel();
					}
				}
        );        
    }

	/**
	 * Maps page commands to activity actions; commands not overridden here use the
	 * DefaultCmdListener behaviour.
	 */
	private class CmdCallback extends CmdHelper.DefaultCmdListener {

		public CmdCallback(Activity activity) {
			super(activity);
		}

		@Override
		public void doPermission() {
			openWorksSetting(publishToGroup);
		}

		/**
		 * Previews are ignored while the template panel is open.
		 */
		@Override
		public void doPreview(String type, ArrayList<String> ids, ArrayList<String> albumNames, boolean single, boolean needUpgrade) {
			if (null != articleTemplateFragment && articleTemplateFragment.isVisible()){
				return;
			}
			super.doPreview(type, ids, albumNames, single, needUpgrade);
		}

		@Override
		public void doUploadPic(String path, int slotId, int restAddCount, String md5list, int maxImageCount) {
			addPhotos(path, slotId, restAddCount, maxImageCount);
		}

		@Override
		public void doReplace(String url) {
			pickPhoto(url);
		}

		/**
		 * Recording starts only after the storage permission flow.
		 */
		@Override
		public void doCmdRecordSrc(String recordUrl, String audioUrl, String audioId, String hash) {
			requestStoragePermissionWithCallback(recordUrl, audioUrl, audioId, hash);
		}

		@Override
		public void doDeleteWork() {
			confirmDelete();
		}
		@Override
		public void doShare(String type, String cmd, String text, String socialStatus, String msg,String workNo,String url) {
			shareAction();
		}
		@Override
		public void doSearchMusic(String url,String file,String title) {
			openNormalActivity(url,file,title);
		}

		@Override
		public void doLogin() {
			checkLogin();
		}
		@Override
		public void doContribute(String url) {
			checkPublishable(url);
		}
		/**
		 * Applies title and cover sent by the page to worksItem. The update event carries the item
		 * only when it has a create time, and null otherwise.
		 */
		@Override
		public void doSetInfo(String title,String cover,String desc) {
			if (null == worksItem) return;
			if(!TextUtils.isEmpty(title)) {
				worksItem.setTitle(title);
				worksItem.setShareTitle(title);
			}
			if(!TextUtils.isEmpty(desc)){
				worksItem.setSharePic(desc);
			}
			if(!TextUtils.isEmpty(cover)) {
				worksItem.setCoverPic(cover);
			}
			if (isAlbum()) {
				MessageEvent.postActionWithData("AlbumWorksUpdated", hasWorkExtra() ? worksItem : null);
			}
			else if (isMv()) {
				MessageEvent.postActionWithData("MvAlbumUpdated", hasWorkExtra() ? worksItem : null);
			}
			else if (isTextAlbum()) {
				MessageEvent.postActionWithData("TextAlbumUpdated", hasWorkExtra() ? worksItem : null);
			}
			else if (isQwVideo()) {
				MessageEvent.postActionWithData("QwVideoUpdated", hasWorkExtra() ? worksItem : null);
			}
		}

		/**
		 * Chooses the editor by the type encoded in the work number. Fun videos also need an edit
		 * path and a loaded item.
		 */
		@Override
		public void doEditWork(String workNo, String path) {
			if (TextUtils.isEmpty(workNo)) return;
			if (WorksItem.isTextAlbum(workNo)) {
				TextAlbumEditActivity.start(WebViewWorksActivity.this, workNo);
			}
			else if (WorksItem.isEcard(workNo)) {
				ECardEditActivity.start(WebViewWorksActivity.this,false);
			}
			else if (WorksItem.isQwVideo(workNo)) {
				if (TextUtils.isEmpty(path)) {
					LogUtils.e(TAG,"editUrl为空");
					showShortToast("数据错误!");
					return;
				}
				if (worksItem==null) {
					LogUtils.e(TAG,"mWorksItem为空");
					showShortToast("数据错误!");
					return;
				}
				WebViewMouldActivity.launchQwVideoWork(WebViewWorksActivity.this, path, WebViewWorksActivity.this.worksItem);
			}
		}

		/**
		 * The page's reply to a close event. It always cancels the pending MSG_BACK; when not
		 * forced, MSG_BACK is sent at once and the screen finishes.
		 */
		@Override
		public void onBackEvent(boolean forced) {
			backPressedOnce = false;
			WebViewWorksActivity.this.handler.removeMessages(MSG_BACK);
			if(!forced) WebViewWorksActivity.this.handler.sendEmptyMessage(MSG_BACK);
		}

		/**
		 * Ignored for layouts with a floating back button. A level above zero hides the system
		 * bars; zero restores the article status bar.
		 */
		@Override
		public void doFSChange(int level) {
			if (hasBackButton) return;
			if(level > 0){
				hideSystemUi();
			}
			else{
				setFullScreen();
			}
		}

		@Override
		public void doAdTemplate(@NonNull String url, @NonNull String g_sid, String g_id) {
			handleRewardAndPublish(url, g_sid, g_id);
		}

		@Override
		public void doWebCopyWork(@NonNull String workNo, int pageSize) {
			copyWorks(workNo, pageSize);
		}
	}

	/**
	 * Non-VIP users who may see ads and have not earned this template are first told not to use it
	 * and are offered a reward ad. rewardPending lets exactly one later request through after an
	 * ignored ad, then resets.
	 */
	private void handleRewardAndPublish(@NonNull String url, @NonNull String g_sid, String g_id) {
		if(!AccountManager.getInstance().isVip() && AdManager.isInstallTrackingAllowed() && AdManager.createAdProvider() != null
				&& !RewardAdManager.INSTANCE.isRewarded(url, g_sid) && !rewardPending)
		{
			handler.post(() -> callJsLoadFalse(g_id));
			rewardKey = g_sid;
			showRewardAd();
			return;
		}
		rewardPending = false;
		handler.post(() -> callJsLoad(g_id));
	}

	/**
	 * The red underlined third line opens the account page; confirming loads a reward ad with
	 * rewardAdListener.
	 */
	private void showRewardAd() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("开通会员，免广告使用");
		builder.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new UnderlineSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		MessageDialogFragment.showDialogWithThirdMessage(getSupportFragmentManager(), "看广告免费用",
				"精品模板，支持看广告后免费使用，不花钱！",
				new SpannedString(builder), "取消", "确定", new MessageDialogFragment.ButtonClickListener() {
					@Override
					public void onOkClick(String tag, String alert) {
						if (null == welcomeHandler) {
							welcomeHandler = AdManager.createAdProvider();
						}
						welcomeHandler.loadAd(WebViewWorksActivity.this, rewardAdListener);
					}

					@Override
					public void onCancelClick(String tag, String alert) {
					}
				}, (tag, alert) -> openAccountPage());
	}

	/**
	 * Empty until onCreate reads the current user. It is refreshed on resume, after login and on
	 * user change, and network calls check it before sending.
	 */
	private String accountId = "";
	/**
	 * WeakHandler delivering the messages posted by network and music callbacks to onMessage.
	 */
	private Handler handler = new WeakHandler(this);

	/**
	 * Parses command URLs from WebClient.onJsCommand and calls cmdCallback, which onCreate sets as
	 * its listener.
	 */
	private CmdHelper cmdHelper = new CmdHelper();
	private final CmdHelper.DefaultCmdListener cmdCallback = new CmdCallback(this);
	private final WebClient webClient = new WebClient(this, REQUEST_WEB_PERMISSION, REQUEST_WEB_FILE);
	
	/**
	 * The popup is dismissed before the WebView is destroyed. The upload listener is removed
	 * before the service is unbound, and the receiver and the keep-screen flag are released last.
	 */
	@Override
	protected void onDestroy() {
		if(skuPopup!=null){
			skuPopup.dismiss();
			skuPopup = null;
		}
		WebViewHelper.destroyWebView(this.webView, this.webContainer);

		webView = null;
		worksDetailTask = null;
		if(null!=this.uploadBinder) {
			this.uploadBinder.getService().removeCancelListener(uploadListener);
		}
		unbindSafely(serviceConnection);
		this.uploadBinder = null;
		unregisterReceiver();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

	/**
	 * Binds the upload service on each start; onServiceConnected then registers the listener.
	 */
	@Override
	public void onStart() {
		super.onStart();
		bindUploadService(serviceConnection);
	}

	/**
	 * All callbacks are empty; the listener is registered when the service connects and removed in
	 * onDestroy.
	 */
	private final UploadService.CancelListener uploadListener = new UploadService.CancelListener() {
		@Override
		public void onAppState(App app, int state, String why) {
		
		}
		@Override
		public void onAppCancel(String workNo, long imageId, int progress) {
		
		}
		@Override
		public void onAppDelete(String workNo, long imageId, int errorCode) {
		
		}
	};
	
	private UploadService.LocalBinder uploadBinder;
	
	/**
	 * Once connected, asks the service to upload for this work if it reports no pending work.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			uploadBinder = (UploadService.LocalBinder) service;
			
			uploadBinder.getService().addCancelListener(uploadListener);

			if (!uploadBinder.getService().hasPendingWork()) {
				uploadBinder.getService().requestUploadForApp(worksItem.getWorkNo());
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			uploadBinder = null;
		}
	};

	/**
	 * webView.onPause runs only after a matching onResume. The viewing time goes into a
	 * type-specific analytics event, whose failures are only logged.
	 */
	@Override
	protected void onPause() {
		if (resumed&&webView!=null) webView.onPause();
		
		resumed = false;
		
		try	{			
			int duration = (int) ((System.currentTimeMillis()-resumeTime)/1000);		
			if(isBook()) {
                FeatureConfig.UmengEvents.onEvent(this, "book_scan", new HashMap<String,String>(),duration);
            }
            else if(isArticle()) {
                FeatureConfig.UmengEvents.onEvent(this, "article_scan", new HashMap<String,String>(),duration);
            }
            else if(isCard()) {
                FeatureConfig.UmengEvents.onEvent(this, "card_scan", new HashMap<String,String>(),duration);
            }		
			else if(isMv()) {
				FeatureConfig.UmengEvents.onEvent(this, "mv_scan", new HashMap<String,String>(),duration);
			}
			else if(isTextAlbum()) {
				FeatureConfig.UmengEvents.onEvent(this, "text_album_scan", new HashMap<String,String>(),duration);
			}
			else {
				FeatureConfig.UmengEvents.onEvent(this, "album_scan", new HashMap<String,String>(),duration);
			}
				
		} catch(Exception  ex) {
			ex.printStackTrace();		
		}	
		if(WorksItem.isNamecardType(productType)) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onPause();
	}

	/**
	 * Volume keys adjust the music stream with UI and sound feedback. Back acts only when the base
	 * class's backPressed flag is set, then clears it, and it closes an open operate layer before
	 * the normal back handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
			return true;
		case KeyEvent.KEYCODE_BACK:
			boolean nKeyDown = backPressed;
			backPressed = false;
			if(nKeyDown) {
				if(operateLayout!=null&&operateLayout.getVisibility()== View.VISIBLE) {
					toggleOperateLayer(false);
					return true;
				}
				handleBack();
			}
            return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Events change the screen at once when it is visible; otherwise they set a flag that onResume
	 * handles. Draft events for this work close the screen, and share reports add one to the share
	 * count.
	 */
	@Override
	protected void onEventReceived(@NonNull MessageEvent event) {
		if(null==event.getAction()) return;
		switch (event.getAction()){
			case "WorkComment":
			case "QwVideoUpdated":{
				if(visible) {
					refreshWorks();
				}
				else {
					needRefresh = true;
				}
				break;
			}
			case "ArticleDraftSaved":
			case "ArticleDraftDeleted":
			case "ArticleDraftUpdated":{
				if(worksItem!=null&&!TextUtils.isEmpty(worksItem.getWorkNo())&&worksItem.getWorkNo().equals(event.getExtra()))finish();
				break;
			}
			case "QwVideoReload":{
				if(visible) {
					refreshWebView(true);
				}
				else {
					needReload = true;
				}
				break;
			}
			// Marks this work contributed with social state 2 and permission 4, which hides the
			// contribute button.
			case "ContributeSuccess": {
				if(worksItem!=null&&worksItem.getWorkNo().equals(event.getExtra())) {
					worksItem.setSocialState(2);
					worksItem.setPermission(4);
					updateContributeButton();
				}
				break;
			}
			case "BookWorksEdit": {
				if(event.getExtra()!=null) {
					if(null!=worksItem&&worksItem.getWorkNo()!=null&&worksItem.getWorkNo().equals(event.getExtra())) {
						if(visible) {
							refreshWebView(true);
						}
						else {
							needRefreshBook = true;
						}
					}
				}
				break;
			}
			case "UserVipChanged": {
				CmdHelper.App2Js.sendReloadPage(webView);
				if(visible)CmdHelper.App2Js.sendUserInfo(webView,null);
				else needUserRefresh = true;
				break;
			}
			case "ShareReport": {
				if(null!=event.getExtra()&&worksItem!=null&&event.getExtra().equals(worksItem.getWorkNo())) {
					worksItem.setShareCount(worksItem.getShareCount()+1);
					if(shareCount!=null){
						shareCount.setText(FormatUtils.formatCount(worksItem.getShareCount()));
						shareCount.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			default:break;
		}
	}

	/**
	 * The article template guide waits while a settings result is pending. The details are
	 * refetched when there is network, and the account is refreshed.
	 */
	@Override
	protected void onIdle() {
		if(isArticle()&&!resultPending) {
			showChangeTemplateGuide();
		}
		if (BApp.isNetworkAvailable()) {
			refreshWorks();
		}
		AccountManager.getInstance().refresh();
	}

	/**
	 * Consumes at most one tip per resume, with the share dialog taking priority. The template
	 * guide is posted 100 ms later on the button so it can lay out first.
	 */
	private void onResumeActions() {
		if(showPublishTip){
			showPublishTip = false;
			showShareDialog();
		}
		else if(showTemplateTip){
			showTemplateTip = false;
			if(null!=btnChange) {
				btnChange.postDelayed(()->showChangeTemplateGuide(),100);
			}
		}
	}

	/**
	 * Shows the template guide only once both the pending flag and the received result are set,
	 * then clears both.
	 */
	private void onPageVisible() {
		if(resultPending && resultReceived){
			resultPending = false;
			resultReceived = false;
			showChangeTemplateGuide();
		}
	}

	/**
	 * Sticky immersive mode that hides both the status and navigation bars.
	 */
	private void hideSystemUi(){
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	/**
	 * Forwards image-upload results for this work to the page as an add-photo call carrying the
	 * photo id. Results for other works, or with an empty result, are dropped.
	 */
	private void registerUploadReceiver() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null || webView == null) return;
				String action = intent.getAction();
				AppLog.log(TAG, action);
				if ("action_add_image_upload_result".equals(action) && worksItem != null
						&& !TextUtils.isEmpty(worksItem.getWorkNo())) {
					String workNo = intent.getStringExtra("KEY_WORK_NO");
					String result = intent.getStringExtra("action_add_image_upload_result");
					long photoId = intent.getLongExtra("KEY_PHOTO_ID", 0L);
					if (!TextUtils.isEmpty(workNo) && !TextUtils.isEmpty(result) && workNo.equals(worksItem.getWorkNo())) {
						CmdHelper.App2Js.sendAddPhoto(webView, photoId, result);
					}
				}
			}
		};
		ArrayList<String> actions = new ArrayList<>();
		actions.add("action_add_image_upload_result");
		BroadcastHelper.registerReceivers(this, broadcastReceiver, actions);
	}

	/**
	 * Hides the strip when there is no sale info. Tapping the strip opens the product detail, and
	 * the arrow's selected state mirrors whether the intro is visible.
	 */
	private void showProductInfo(SaleInfo saleInfo) {
		if(null==productLayout) return;
		if(null==saleInfo){
			productLayout.setVisibility(View.GONE);
			return;
		}
		TextView btnAction   = (TextView)productLayout.findViewById(R.id.txt_action_tip);
		btnAction.setText("商品详情>>");
		
		TextView textView = (TextView)productLayout.findViewById(R.id.txt_product_name);
		textView.setText(FormatUtils.nullToEmpty(saleInfo.getProductTitle()));

		ImageView iconView = (ImageView)productLayout.findViewById(R.id.img_product);
		ImageLoader.getInstance().display(saleInfo.getProductImageUrl(), iconView);

		productLayout.setVisibility(View.VISIBLE);
		productLayout.setOnClickListener(v -> onProductClick(saleInfo, v));
		arrowView.setOnClickListener(v -> onProductTextToggle(v));
		arrowView.setSelected(productIntroView.getVisibility() == View.VISIBLE);
	}

	/**
	 * Runs on the handler's thread and applies every asynchronous result, so views and flags are
	 * only changed here.
	 */
	@Override
	public void onMessage(Message msg) {
		if (null == msg) return;
		switch (msg.what) {
			case MSG_SHOW_LOADING: {
				loadingView.setVisibility(View.VISIBLE);
				break;
			}
			case MSG_HIDE_LOADING: {
				loadingView.setVisibility(View.GONE);
				break;
			}
			case MSG_WORKS_LOADED:{
				// The model replaces worksItem. Books and cards get their product type set again
				// and reload sale info; arg1 then decides between a full web reload and a count
				// sync only.
				articleModel = (ArticleModel)msg.obj;
				worksItem = articleModel;
				if(null!=articleModel) {
					if(isBook()||isCard()) {
						worksItem.setProductType(productType);
						loadSaleInfo(false);
					}
					if(msg.arg1 < 1) {
						refreshWebView();
						handler.postDelayed(()->syncLikes(),100);
					}
					else {
						syncLikes();
					}
				}
				refreshCounts();
				updateContributeButton();
				break;
			}
			case MSG_BACK: {
				finishWithCheck();
				break;
			}
			case MSG_BUY:{
				buyOrOpen();
				break;
			}
			case MSG_DELETE_OK:{
				showShortToast("删除成功");
				finish();
				break;
			}
			case MSG_DELETE_FAILED:{
				showShortToast("删除失败");
				break;
			}
			// Worked example: [default{A,B}, g1{C}, g2{D}] becomes [g1{A,C}, g2{D}]. The default
			// group is removed even when it is empty, the list is modified in place, and the
			// result fills the shared cache before the panel opens.
			case MSG_TEMPLATES_OK:{
				loadingTemplates = false;
				List<ArticleTemplates> list = (List<ArticleTemplates>)msg.obj;
				templateList = list;
				if(list!=null){

					ArticleTemplates.Template defTemplate = null;
					for(ArticleTemplates item : list){
						if(!"default".equals(item.getName()))continue;
						if(item.getTemplates()!=null&&!item.getTemplates().isEmpty()) {
							defTemplate = (ArticleTemplates.Template) item.getTemplates().get(0);
						}
						templateList.remove(item);
						break;
					}
					if(defTemplate!=null) {
						// 默认模板放到第一个有模板的分组最前面
						for(ArticleTemplates item : templateList){
							if(item.getTemplates()==null) continue;
							item.getTemplates().add(0,defTemplate);
							break;
						}
					}
					
					cachedTemplates = templateList;
					cachedTemplatesTime = System.currentTimeMillis();
				}
				showTemplateFragment();
				break;
			}
			case MSG_TEMPLATES_FAILED:{
				loadingTemplates = false;
				break;
			}
			// Storing the id on articleModel lets toggleTemplates tell that the preview is now
			// saved.
			case MSG_CHANGE_TEMPLATE_OK:{
				changingTemplate = false;
				if(null!=articleModel) {
					articleModel.setTemplateId(msg.arg1);
				}
				showShortToast("修改成功");
				break;
			}
			case MSG_CHANGE_TEMPLATE_FAILED:{
				changingTemplate = false;
				showShortToast("出错了!");
				break;
			}
			// Clears the guard first so the sale info can be requested again whatever the outcome.
			case MSG_SALE_OK:{
				loadingSaleInfo = false;
				saleInfo = (SaleInfo)msg.obj;
				if(null==saleInfo){
					showShortToast("出错了!");
					break;
				}
				showProductInfo(saleInfo);
				break;
			}
			case MSG_SALE_FAILED:{
				loadingSaleInfo = false;
				showShortToast(msg.obj != null ? msg.obj.toString() : "出错了!");
				break;
			}
			// Error 20008 at quality 1 or lower without authorization is retried once as quality
			// 2, which goes through the login prompts. Any other error offers recording without
			// music.
			case MSG_MUSIC_ERROR: {
				if(msg.arg1==20008&&musicQuality<=1&&!KugouMusicHelper.isAuthorized()) {
					musicQuality = 2;
					playMusic(musicHash,musicAudioId,2,recordTitle);
					break;
				}
				showToastOrError("无法录制音频"+ (msg.obj == null ? "" : msg.obj.toString()));
				showRecorderQuality(recordTitle, null);
				break;
			}
			// Ignores results for an audio id other than the current one.
			case MSG_MUSIC_READY: {
				if (msg.obj instanceof String) {
					if(((String) msg.obj).equals(musicAudioId)) {
						showRecorderQuality(recordTitle, musicUrl);
					}
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * The base delete dialog calls deleteWorkWithConfirm with the work number after confirmation.
	 */
	private void confirmDelete() {
		showDeleteDialog(worksItem.getWorkNo(), workNo -> deleteWorkWithConfirm(workNo));
	}

	private WorksApi worksService;
	
	/**
	 * Lazily builds and reuses the works API; applyTemplate uses it.
	 */
	private WorksApi apiService(){
		if(null==worksService){
			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl(BASE_URL)
					.addConverterFactory(GsonConverterFactory.create())
					.client(OkHttpUtil.getClient())
					.build();
			worksService = retrofit.create(WorksApi.class);
		}
		return worksService;
	}

	/**
	 * Page navigation, errors, progress, downloads and JS callbacks. clearHistoryPending makes the
	 * next history update clear the WebView history.
	 */
	private class WebClient extends WebViewHelper.FileChooserHost {
		private boolean clearHistoryPending;
		public WebClient(Activity activity, int request_permission, int request_file_choose) {
			super(activity, request_permission, request_file_choose);
		}

		/**
		 * External http links open in a separate WebViewActivity and other http links load here.
		 * Non-http schemes go to other apps, except the JS-call scheme, whose commands arrive
		 * through onJsCommand.
		 */
		private void handleUrl(String url, WebView view) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				if(MoneyFormatter.isExternalLink(url)){
					WebViewActivity.openDetail(WebViewWorksActivity.this, url);
				}
				else {
					setCurrentUrl(url);
					MoneyFormatter.loadUrl(view, url);
				}
			} else if (!url.startsWith("kdcy-js-call://")) {
				MoneyFormatter.openExternal(WebViewWorksActivity.this, url);
			}
		}

		/**
		 * This exact 404 title shows the error and marks history for clearing. Otherwise an error
		 * is shown only for the work URL itself, with the sign removed first.
		 */
		@Override
		public boolean shouldShowError(String url) {
			if ("404 - 找不到文件或目录。".equals(url)) {
				clearHistoryPending = true;
				return true;
			}
			if (TextUtils.isEmpty(url) || null == worksItem) return false;
			if (url.contains("xmsign")) {
				url = MoneyFormatter.removeSign(url);
			}
			return url.equals(worksItem.getWorkUrl());
		}

		@Override
		public void onPageStarted(WebView view, String url) {
			
		}

		@Override
		public void onJsCommand(String url) {
			if (null != cmdHelper) {
				cmdHelper.doCmdList(url);
			}

		}

		/**
		 * Non-http URLs and works URLs are handled later through a handler post, and download
		 * hosts open externally. Any other http page loads in place, and for articles the template
		 * panel and button are hidden.
		 */
		@Override
		public boolean shouldOverrideUrl(WebView view, String url) {
			if (url == null) {
				return true;
			}
			LogUtils.d(TAG, "OverrideUrl:" + url);
			if (((!url.startsWith("http://") && !url.startsWith("https://")) || MoneyFormatter.isWebUrl(url))){
				WebViewWorksActivity.this.handler.post(() -> handleUrl(url, view));
				return true;
			}
			if (url.contains("://downmobile.zaltatro.com")||url.contains("://downmobiles.zaltatro.com")) {
				MoneyFormatter.openExternal(view.getContext(), url);
				return true;
			}
			if (null != btnChange && isArticle()) {
				if (articleTemplateFragment != null && articleTemplateFragment.isVisible()) {
					hideTemplateFragment(false);
				}
				btnChange.setVisibility(View.INVISIBLE);
			}
			return false;
		}

		/**
		 * A successful file-page result arms musicPlayable, so the next "music" call from the page
		 * reloads the details.
		 */
		@Override
		public boolean handleActivityResult(int requestCode, int resultCode, Intent intent, WebView webView) {
			if (requestCode == REQUEST_WEB_FILE && Activity.RESULT_OK == resultCode) {
				musicPlayable = true;
			}
			return super.handleActivityResult(requestCode, resultCode, intent, webView);
		}
		
		/**
		 * Downloads go to whatever app handles ACTION_VIEW for the URL.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
			Uri uris = Uri.parse(url);
			Intent intents = new Intent(Intent.ACTION_VIEW, uris);
			WebViewWorksActivity.this.startActivity(intents);
		}
		
		/**
		 * Clears history once after an error reload or a 404, so back navigation cannot return to
		 * the failed entry.
		 */
		@Override
		public void onUpdateHistory(WebView view, String url, boolean canGoBack) {
			if (clearHistoryPending) {
				clearHistoryPending = false;
				if (webView != null) { 
					webView.clearHistory(); 
				}
			}
		}
		/**
		 * The bar is hidden at 100 and shown for any lower value.
		 */
		@Override
		public void onProgress(WebView webView, int newProgress) {
			if (null == progressBar){
				return;
			}
			if (newProgress >= 100)
			{
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(View.GONE);
			}
			else
			{
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}
		/**
		 * Reloads the work URL with any pending action and marks history for clearing after that
		 * load.
		 */
		@Override
		public void onErrorReload() {
			if (webView == null || worksItem == null) return;
			String url = worksItem.getWorkUrl();
			if (TextUtils.isEmpty(url))return;
			if (webView != null) {
				clearHistoryPending = true;
				setCurrentUrl(url);
				MoneyFormatter.loadUrl(webView, appendAction(url));
			}
		}

		/**
		 * "show" loads the given URL. "music" plays or pauses page audio depending on whether the
		 * activity is resumed, and refetches the details without a page reload once after a
		 * successful file-page result.
		 */
		@Override
		public void onJsFun(String action, String s2) {
			if (TextUtils.isEmpty(action)) return;
			if (action.equalsIgnoreCase("show")) {
				if (null != webView) MoneyFormatter.loadUrl(webView, s2);
			}
			else if (action.equalsIgnoreCase("music")) {
				if(null != webView) {
					if(resumed) {
						CmdHelper.App2Js.playMusic(webView);
					}
					else {
						CmdHelper.App2Js.pauseMusic(webView);
		    		}

				}
				if(musicPlayable && !TextUtils.isEmpty(accountId) && null != worksItem && !TextUtils.isEmpty(worksItem.getWorkNo())) {
					loadWork(false);
				}
				musicPlayable = false;
			}
		}
	}

	/**
	 * onConfirm3 passes the SKU's pv, the seller name as item code, the product's custom flag and
	 * the chosen quantity, with a fallback of 1, to the SKU preview.
	 */
	private class SkuListener implements SkuSelectorView.SkuSelectListener {
		@Override
		public void onConfirm3(ProductDetail detail, int quantity, ProductDetail.PvMapSku sku,String color) {
			if(null==detail) {
				showShortToast("数据错误!");
				return;
			}
			selectedSkuId = sku.getPv();
			selectedSkuName = color;
			String itemNo = null==detail.getSeller()?"":detail.getSeller().getName();
			openPreviewSku(saleInfo.getProductLabel(),sku,color,itemNo,detail.isCustom(),skuQuantity>0?skuQuantity:1);
		}

		@Override
		public void onSelectTextChanged(String detailUrl) {
		}

		/**
		 * Tracks the current choice for the next popup and swaps in the SKU image when one is
		 * available.
		 */
		@Override
		public void onSkuChanged(String sku, int quantity, String color, ProductDetail.PvMapSku pvMapSku) {
			selectedSkuId = sku;
			selectedSkuName = color;
			skuQuantity = quantity;
			if(null!=skuSelector&&null!=pvMapSku&&null !=pvMapSku.getSkuItem()&&!TextUtils.isEmpty(pvMapSku.getSkuItem().getSpuPic())) {
				skuSelector.setImage(pvMapSku.getSkuItem().getSpuPic());
			}
		}

		@Override
		public void onImagePreview(String url) {
		}
	}

	private final SkuSelectorView.SkuSelectListener skuListener = new SkuListener();

	/**
	 * Replaces any open popup. The background view dims the screen, and the focusable,
	 * outside-touchable popup sits at the bottom anchored to the buy button. The page is masked
	 * until onPopupDismiss unmasks it.
	 */
	private void showSkuSelector(ProductDetail detail) {
		if(skuPopup!=null){
			skuPopup.dismiss();
			skuPopup = null;
		}
		
		if(!BApp.isNetworkAvailable()){
			showNoNetworkToast();
			return;
		}
		if(popupBackground!=null)popupBackground.setVisibility(View.VISIBLE);
		skuSelector = new SkuSelectorView(this);
		skuSelector.setOnConfirmClickListener(skuListener);
		skuSelector.bindProduct(detail, this,selectedSkuId,skuQuantity);
		skuPopup = new PopupWindow(skuSelector,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		skuPopup.setAnimationStyle(R.style.item_sku_animation);
		skuPopup.setFocusable(true);
		skuPopup.setOutsideTouchable(true);
		skuPopup.setBackgroundDrawable(new ColorDrawable(0));
		skuPopup.showAtLocation(buyButton,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		CmdHelper.App2Js.sendMaskState(webView,true);

		skuPopup.setOnDismissListener(() -> WebViewWorksActivity.this.onPopupDismiss());
	}

	/**
	 * Clears the popup references and undoes both the dimming and the page mask.
	 */
	private void onPopupDismiss() {
		skuSelector=null;
		skuPopup = null;
		if(popupBackground!=null)popupBackground.setVisibility(View.GONE);
		CmdHelper.App2Js.sendMaskState(webView,false);
	}

	/**
	 * Starts from a fresh global App before the picker replaces a photo.
	 */
	private void pickPhoto(String path) {
		BApp.currentApp = new App();
		PickerActivity.start(this, productType, path);
	}

	/**
	 * When maxImageCount exceeds slotId, minCount = max − slot + rest; for example 20, 5 and 3
	 * give 18. Otherwise it stays 0, and a full album is rejected before the picker opens.
	 */
	private void addPhotos(String path, int slotId, int restAddCount, int maxImageCount) {
		if (restAddCount <= 0) {
			showShortToast("此相册已满，无法继续添加照片!");
			return;
		}
		
		BApp.currentApp = new App();

		int minCount = 0;
		if(maxImageCount > slotId && maxImageCount > 0) {
			minCount = maxImageCount - slotId + restAddCount;
		}

		PickerActivity.startAddPhotos(this, productType , path, 1, restAddCount, minCount, slotId, maxImageCount, CustomSize.AlbumSize);
	}

	/**
	 * The result returns as REQUEST_WEB_FILE, which WebClient uses to arm musicPlayable.
	 */
	private void openNormalActivity(String url,String id, String title) {
		Intent intent = NormalActivity.createWorkIntent(WebViewWorksActivity.this,worksItem == null ? null : worksItem.getWorkNo(),url,id, title);
		if (null==intent) return;
		startActivityForResult(intent, REQUEST_WEB_FILE);
	}

	/**
	 * The argument is parsed as a work number. Contributing goes ahead only for social types and
	 * when it equals the current work; with no item loaded, the details are refetched instead.
	 */
	private void checkPublishable(String url) {
		if(!WorksItem.isSocialType(WorksItem.parseProductType(url))) {
			LogUtils.d(TAG,"当前作品类型不允许投稿!");
			return;
		}
		if(null==worksItem) {
			refreshWorks();
		}
		else if(url.equals(worksItem.getWorkNo())){
			contribute();
		}
		else {
			showShortToast("作品数据错误!");
		}
	}

	private SaleInfo saleInfo;

	/**
	 * Keeps the downloader referenced until onDestroy while it prepares and copies the work.
	 */
	private void openWorksDetail(@NonNull String workNo, int pageSize) {
		worksDetailTask = new WorksDetailActivity.TemplateDownloader(this,workNo, pageSize);
		worksDetailTask.prepareAndCopy();
	}
	private WorksDetailActivity.TemplateDownloader worksDetailTask;

	/**
	 * Clears publishToGroup on each open. The full item is passed when hasWorkDetail holds;
	 * otherwise only the number is passed.
	 */
	private void openWorksSetting(boolean publish) {
		if (worksItem == null) {
			showShortToast("出错了!");
			return;
		}
		publishToGroup = false;
		Intent intent;
		long groupId = this.groupId>0?this.groupId:worksItem.getGroupId();
		if(hasWorkDetail()) {
			intent = WorksSettingActivity.newIntent(this, worksItem, groupId, publish);
		}
		else {
			intent = WorksSettingActivity.newIntentByWorkNo(this,worksItem.getWorkNo(),groupId, publish);
		}
		if (null == intent) {
			showShortToast("数据错误");
			return;
		}
		startActivityForResult(intent, REQUEST_WORKS_SETTING);
	}

	/**
	 * Opens comments without the validity and login checks, passing false where openComment passes
	 * true.
	 */
	private void openCommentFromGroups() {
		if(null==worksItem)return;
		CommentActivity.startForWorks(this, worksItem.getWorkNo(), worksItem.getTitle(), worksItem.getAuthorId(),false,worksItem.isCommentEnabled(),worksItem.getCommentsCount());
	}
	
	private void openComment() {
		if (!checkWorksValid()) return;
		
		if (!checkLogin())return;
		CommentActivity.startForWorks(this, worksItem.getWorkNo(), worksItem.getTitle(), worksItem.getAuthorId(), true,worksItem.isCommentEnabled(),worksItem.getCommentsCount());
	}
	
	/**
	 * A RESULT_OK from the likes screen starts sharing.
	 */
	private void openLikes() {
		if (null==worksItem) return;

    	Intent intent = LikesActivity.createIntent(this,worksItem.getWorkNo(),worksItem.getAuthorId(),worksItem.getLikesCount());
    	if (null == intent) return;
    	startActivityForResult(intent, REQUEST_LIKES);
	}

	/**
	 * Sends the current comment count to the page.
	 */
	private void syncLikes() {
		if (null==worksItem) return;
		CmdHelper.App2Js.sendCommentCount(this.webView, worksItem.getCommentsCount());
	}

	/**
	 * Shows a toast and returns false for a missing number or a deleted work.
	 */
	private boolean checkWorksValid() {
		if(null==worksItem||TextUtils.isEmpty(worksItem.getWorkNo())) {
			showShortToast("出错了!");
			return false;
		}		
		if(worksItem.isDeleted()) {
			showShortToast("作品已失效!");
			return false;
		}
		return true;
	}

	/**
	 * Starts login for a result when there is no account id; onActivityResult then either reloads
	 * or finishes.
	 */
	private boolean checkLogin() {
		if(TextUtils.isEmpty(this.accountId)) {
			showShortToast("请先登录");
			startActivityForResult(LoginActivity.createIntent(this), REQUEST_LOGIN);
			return false;
		}
		return true;
	}

	/**
	 * Needs a work URL; for permission 2, an answer must also be present.
	 */
	private boolean hasWorkDetail() {
		if(worksItem==null) return false;
		
		if(TextUtils.isEmpty(worksItem.getWorkUrl())) return false;

		return worksItem.getPermission() != 2 || !TextUtils.isEmpty(worksItem.getAnswer());
	}
	
	/**
	 * A create time is present only once the full details have been loaded.
	 */
	private boolean hasWorkExtra() {
		return worksItem!=null&&!TextUtils.isEmpty(worksItem.getCreateTime());
	}
	
	private void unregisterReceiver() {
		if (null == broadcastReceiver) return;

		BroadcastHelper.unregisterReceiver(this, broadcastReceiver);

		broadcastReceiver = null;
	}
	
	/**
	 * Starts a fresh global App with fixed size, paper and material defaults before the SKU order
	 * preview.
	 */
	private void openPreviewSku(String saleId, ProductDetail.PvMapSku sku, String color, String skuCode, boolean postFree, int skuNum) {
		BApp.currentApp = new App();

		BApp.currentApp.setSizeType(App.PrintSizeType.TWELVE_INCH.getID());
		BApp.currentApp.setPaperType(App.PrintPaperType.ArtPaper.getID());
		BApp.currentApp.setMaterialType(App.PrintMaterialType.Gloss.getID());
		BApp.currentApp.setProductType(worksItem.getProductType());
		PreviewOrderActivity.startFromSkuParams(this,saleId, sku,color,skuCode, postFree,worksItem.getWorkNo(),worksItem.getCoverPic(),skuNum,0);
	}

	/**
	 * Same defaults as the SKU path, for a single-spec product with the given sale way.
	 */
	private void openPreview(SaleInfo saleInfo, int saleWay) {
		BApp.currentApp = new App();

		BApp.currentApp.setSizeType(App.PrintSizeType.TWELVE_INCH.getID());
		BApp.currentApp.setPaperType(App.PrintPaperType.ArtPaper.getID());
		BApp.currentApp.setMaterialType(App.PrintMaterialType.Gloss.getID());
		BApp.currentApp.setProductType(worksItem.getProductType());
		PreviewOrderActivity.startFromSale(this, saleInfo,worksItem,saleWay, 0);
	}

	/**
	 * An empty URL clears lastUrl. Non-http URLs leave the previous value, so lastUrl only ever
	 * holds a real page URL for refreshWebView to compare against.
	 */
	private void setCurrentUrl(String url) {
		if(TextUtils.isEmpty(url)) {
			this.lastUrl = url;
			return ;
		}
		if(!url.toLowerCase().startsWith("http")) return ;
		
		this.lastUrl = url;
	}
}
