/*
 * Hosts a WebView that shows a template preview or an in-page editor, and sends the user from it
 * into the native creation flow for each product type. onCreate reads the extras or saved state in
 * readArguments, which sets productType, showMode and the template URL and ID; these decide which
 * page loads, which template metadata is fetched and which bottom-bar controls show. A create tap
 * runs through proceedWithTemplate and checkAccountAndProceed (login, VIP rank, reward ad) to
 * dispatchTemplateAction, or to a template-package download. Page commands arrive through
 * CmdCallbackHandler, picked photos are compressed on a worker pool, and results return as handler
 * messages to onMessage.
 */
package com.pririto.custom.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.RewardAdManager;
import com.pririto.custom.account.TextEditDialog;
import com.pririto.custom.album.MouldItem;
import com.pririto.custom.album.TemplateFavoriteManager;
import com.pririto.custom.album.TemplateStowInfo;
import com.pririto.custom.article.ArticleEditActivity;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.article.ResUploadImage;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.card.CardPreviewActivity;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.common.WebViewHelper;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.main.MainDataManager;
import com.pririto.custom.main.MainPageModel;
import com.pririto.custom.model.RequestBase;
import com.pririto.custom.model.TemplateNetModel;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.product.ProductDetail;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.custom.qw.QwVideoWorksActivity;
import com.pririto.custom.qwcollage.QwCollageActivity;
import com.pririto.custom.qwcollage.QwCollageWorksActivity;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.custom.server.TextAlbumApi;
import com.pririto.custom.textalbum.TemplateDetail;
import com.pririto.custom.textalbum.TextAlbumEditActivity;
import com.pririto.custom.upload.UploadHelper;
import com.pririto.custom.upload.UploadTokenManager;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.Md5Utils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.TaskExecutors;
import com.pririto.custom.util.TimeUtils;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.custom.view.ProgressDialogFragment;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 模板
 */
public class WebViewMouldActivity extends BaseActivity implements View.OnClickListener, ProgressDialogFragment.CancelListener, TextEditDialog.TextEditListener {
	private static final String TAG = "WebViewMouldActivity";

	/**
	 * Extra and saved-state keys. readArguments reads with the same keys that onSaveInstanceState
	 * writes, so renaming one breaks restoring the page. KEY_TEMPLATE_URL holds pageUrl,
	 * collageUrl or templateUrl, depending on showMode.
	 */
	private static final String KEY_TEMPLATE_ID = "key_template_id";
	private static final String KEY_TEMPLATE_URL = "key_template_url";
	private static final String KEY_SHOW_MODE = "key_show_mode";
	private static final String KEY_WORK_TITLE = "key_work_title";
	private static final String KEY_WORK = "key_work";
	private static final String KEY_ALBUM_MOULD = "key_album_mould";
	private static final String KEY_TEXT_ALBUM_TEMPLATE = "EXTRA_TEXT_ALBUM_TEMPLATE";
	private static final String KEY_CUSTOM_PROPS = "EXTRA_CUSTOM_PROPS";
	private static final String KEY_SKU_ID = "EXTRA_SKU_ID";
	private static final String KEY_MUSIC = "EXTRA_MUSIC";
	private static final String KEY_FROM_MAIN = "EXTRA_FROM_MAIN";
	private static final String KEY_TEMPLATE_VIP_RANK = "EXTRA_TEMPLATE_VIP_RANK";
	private static final String KEY_TEMPLATE_PAY_MODE = "EXTRA_TEMPLATE_PAY_MODE";
	private static final String KEY_CurrentSelectQwPhotoAction = "KEY_CurrentSelectQwPhotoAction";

	/**
	 * Request code for the VIP page started by openAccountPage. onActivityResult has no branch of
	 * its own for it, so the result goes to webClient and then to the superclass.
	 */
	private static final int REQUEST_ACCOUNT_LINK = 1;
	//文件选择
	private static final int REQUEST_FILE_CHOOSER = 1234;
	//音乐搜索
	private static final int REQUEST_NORMAL_ACTIVITY = 112;
	//添加照片
	private static final int REQUEST_PICK_PHOTO_ADD = 200;
	//替换照片
	private static final int REQUEST_PICK_PHOTO_REPLACE = 201;
	/**
	 * Codes handled in onMessage. The image codes come from worker threads through
	 * Message.obtain(handler, ...), and the title codes come through the ActivityPresenter.
	 */
	private static final int MSG_SHOW_LOADING = 1;
	private static final int MSG_HIDE_LOADING = 2;
	private static final int MSG_SAVE_OK = 11;
	private static final int MSG_ERROR_TOAST = 12;
	private static final int MSG_BACK_DELAY = 30;
	/**
	 * Shared delay, in milliseconds, for the back fallback timer in handleWebBack and for the
	 * music start in onResume.
	 */
	private static final int DELAY_MILLIS = 200;

	private static final int MSG_FAVORITE_OK = 41;
	private static final int MSG_FAVORITE_FAIL = 42;
	private static final int MSG_FAVORITE_REFRESH = 51;

	/**
	 * MSG_PREPARE_IMAGE opens the upload dialog. MSG_IMAGE_READY and MSG_REPLACE_READY carry an
	 * UploadResult in obj, and MSG_IMAGE_FAIL carries an optional message.
	 */
	private static final int MSG_PREPARE_IMAGE = 60;
	private static final int MSG_IMAGE_READY = 61;
	private static final int MSG_IMAGE_FAIL = 62;
	private static final int MSG_REPLACE_READY = 63;

	/**
	 * Values of showMode. getInt returns 0 when KEY_SHOW_MODE is absent, so launchers that set no
	 * mode get template mode. Modes 1 to 3 load an editable page, use black bars and hide the
	 * bottom bar.
	 */
	private static final int SHOW_MODE_TEMPLATE = 0;
	private static final int SHOW_MODE_QwVideo = 1;
	private static final int SHOW_MODE_QwVideo_Work = 2;
	private static final int SHOW_MODE_QwCollage = 3;

	/**
	 * Constant true, so onCreate adds FLAG_KEEP_SCREEN_ON for every mode and onDestroy clears it.
	 */
	private static final boolean KEEP_SCREEN_ON = true;

	/**
	 * Receives the MSG_ codes that onMessage handles. Uploads and network callbacks send their
	 * results through it instead of touching views directly.
	 */
	private final WeakHandler handler = new WeakHandler(this);

	private WebView webView;
	private RelativeLayout webContainer;
	/**
	 * Fills webContainer. The WebView itself is created in code in onCreate.
	 */
	private final RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	private ImageView backButton;
	private ProgressBar progressBar;
	private View createLayout;

	// 底部左侧区
	private View bottomLeftLayout;
	//会员模板
	private TextView rankTextView;
	private View rankSpace;
	//收藏模板
	private View favoriteView;
	private View favoriteSpace;

	/**
	 * templateUrl is the preview page. pageUrl is the editable page for QwVideo and QwCollage
	 * modes, and doCreateTemp replaces it. templateId is the template number used for metadata,
	 * favorites and reward records.
	 */
	private String templateUrl = "";
	private String pageUrl;
	private String templateId;

	//相册模板
	private MouldItem albumMould = null;

	//照片定制
	private ProductDetail.CustomProp customProp;
	/**
	 * Positive only for a photobook with a chosen SKU. loadTemplateModel refuses to run at zero,
	 * and the favorites manager is keyed with it.
	 */
	private long skuId;
	//照片规格
	private CustomSize printSize;

	/**
	 * vipRank and payMode come from the extras. checkAccountAndProceed uses them only when neither
	 * albumMould nor textAlbumTemplate supplies its own values.
	 */
	private int vipRank;
	private int payMode;
	private TemplateDetail textAlbumTemplate = null;

	private int showMode;
	//作品编辑页
	private String collageUrl;

	//作品
	private WorksItem worksItem;

	//标题控件
	private TextView titleView;
	private TextEditDialog editTitleDialog;

	/**
	 * Photobook template ID read from the TEMPLATE_ID extra. When templateId is empty it stands in
	 * for templateId in favorites, and isNeedsCreate sends such photobooks to openProductDetail.
	 */
	private String productType;
	private long productId;
	private String productTemplateId;
	private ProductDetail productDetail;

	//音乐
	private MusicCategory.Music music;

	/**
	 * Action string from the page's photo command. It is sent back with the chosen image so the
	 * page knows which slot to fill.
	 */
	private String currentPhotoAction;

	/**
	 * True when the activity was opened as a template from the main flow. It is passed on to
	 * pickers and editors, and it makes the collage and video editors close the works list first.
	 */
	private boolean fromMain;

	/**
	 * Follows onResume and onPause, so the page's music command plays only while the activity is
	 * in front.
	 */
	private boolean resumed;
	private AudioManager audioManager;
	/**
	 * Last account ID seen. onUserChanged compares against it to decide whether to push user info
	 * and re-sync favorites.
	 */
	private String lastAccountId;

	// 标记是否有数据未保存，在按返回键时提示用户是否退出编辑模式
	private boolean segmentSent;

	private ProgressDialogFragment progressFragment;
	/**
	 * Set when the user cancels the download dialog. It stops further progress dialogs and the
	 * auto-start on completion until resolveTemplateAction sees status 2 and resets it.
	 */
	private boolean downloadPending;
	/**
	 * Set by a create tap. When a download completes with this flag set, updateDownloadState
	 * re-enters proceedWithTemplate.
	 */
	private boolean autoStartPending;
	// 广告加载失败时允许直接创作一次
	private boolean adLoadFailed;
	/**
	 * True while a close event waits for the page's reply. A second back press, or MSG_BACK_DELAY,
	 * then exits through handleBack.
	 */
	private boolean backPendingFlag = false;
	/**
	 * Created in onCreate for non-VIP users on a free template, or lazily in the reward dialog.
	 * onDestroy closes it.
	 */
	private WelcomeActivity.AdProvider adController;
	/**
	 * Only onAdFailed and onAdIgnored act. The first allows one direct creation; the second
	 * records the reward for this product type and template, so the next create tap skips the ad.
	 */
	private WelcomeActivity.AdCallback adCallback = new WelcomeActivity.AdCallback() {
		@Override
		public void onAdLoaded() {

		}

		@Override
		public void onAdDismissed() {

		}

		@Override
		public void onAdFailed(String msg) {
			adLoadFailed = true;
		}

		@Override
		public void onAdPresent() {

		}

		@Override
		public void onAdTick(long millisUntilFinished) {

		}

		@Override
		public void onAdClick() {

		}

		@Override
		public void onAdIgnored() {
			// Keyed by productType and templateId, the same pair that checkAccountAndProceed
			// passes to RewardAdManager.isRewarded.
			RewardAdManager.Companion.setRewarded(productType, templateId);
		}

		@Override
		public void onADExposure() {

		}
	};

	/**
	 * Shared by loadTemplateModel, loadMouldItem and loadTemplateDetail. Only one of these
	 * requests runs at a time, and a second call returns without a message.
	 */
	private boolean templateLoading;
	/**
	 * Shared by updateWorkTitle and loadProductDetail. While either request is in flight, the
	 * other returns early.
	 */
	private boolean workRequestRunning;
	/**
	 * Blocks a second favorite toggle until the first one returns.
	 */
	private boolean favoriteRequestRunning;

	/**
	 * Upload progress dialog. Its own buttons clear it, and so does dismissUploadDialog when the
	 * result arrives.
	 */
	private DialogFragment uploadDialog;

	/**
	 * Hands the target file path from processAlbumImageAsync or processImageAsync to
	 * showUploadDialog, which reads it and clears it.
	 */
	private String pendingImagePath;

	// 添加照片
	private ArrayList<String> addedPhotoIds = new ArrayList<>();

	/**
	 * Set when a VIP change arrives while the page is not visible; onResume then sends the user
	 * info to the page.
	 */
	private boolean userChangedPending;

	/**
	 * The three editing modes get black bars with light status icons; all other modes keep the
	 * base style.
	 */
	@Override
	public void setupStatusBar() {
		if (SHOW_MODE_QwVideo_Work == showMode || SHOW_MODE_QwVideo == showMode || SHOW_MODE_QwCollage == showMode) {
			ImmersionBar.with(this).barColor(R.color.black).statusBarColor(R.color.black).statusBarDarkFont(false)
					.fitsSystemWindows(true).init();
		} else {
			super.setupStatusBar();
		}
	}

	/**
	 * Result of the title dialog. Only a non-empty title that differs from the work's current
	 * title sends a request.
	 */
	@Override
	public void onConfirm(String data) {
		if (TextUtils.isEmpty(data)) {
			showShortToast("标题不能为空");
			return;
		}
		// 不需处理
		if (data.equals(worksItem.getTitle())) {
			return;
		}
		updateWorkTitle(worksItem.getWorkNo(), data);
	}

	/**
	 * Dismisses with state loss allowed, so the call also works after the activity state has been
	 * saved.
	 */
	@Override
	public void onCancel() {
		if (editTitleDialog != null && editTitleDialog.isVisible()) {
			editTitleDialog.dismissAllowingStateLoss();
			editTitleDialog = null;
		}
	}

	/**
	 * Parses page command lists from WebClientHandler.onJsCommand and calls cmdCallback. onCreate
	 * wires in the listener, the preferences and the web view.
	 */
	private CmdHelper cmdHelper = new CmdHelper();
	private CmdHelper.DefaultCmdListener cmdCallback = new CmdCallbackHandler(this);

	/**
	 * 相册模板
	 */
	public static void launchAlbumMould(Context mCtx, MouldItem albumMould, String productType, long productId, boolean fromMain) {
		// The MouldItem is required because readArguments takes the URL and ID from it instead of
		// from the extras.
		if (mCtx == null || albumMould == null) {
			return;
		}
		Intent intent = new Intent(mCtx, WebViewMouldActivity.class);
		Bundle extras = new Bundle(4);
		extras.putString("KEY_PRODUCT_TYPE", productType);
		extras.putLong("KEY_PRODUCT_ID", productId);
		extras.putParcelable(KEY_ALBUM_MOULD, albumMould);
		// TEMPLATE_ID is read back only as productTemplateId. For an album mould the parcel
		// supplies the real ID.
		extras.putString("TEMPLATE_ID", albumMould.getTemplateNo());
		extras.putBoolean(KEY_FROM_MAIN, fromMain);

		intent.putExtras(extras);
		mCtx.startActivity(intent);
	}

	public static void launchAlbumMouldForBean(Context mCtx, MainPageModel.AlbumTemplateBean bean) {
		if (mCtx == null || bean == null) {
			return;
		}
		// Delegates with the bean's play URL, its template number, and its member level as
		// vipRank.
		launchTemplateMould(mCtx, bean.getProductType(), bean.getPlayUrl(), bean.getTemplateNo(), bean.getMemberLevel());
	}

	/**
	 * 相册模板
	 */
	public static void launchTemplateMould(Context mCtx, String productType, String templateUrl, String templateId, int vipRank) {
		if (mCtx == null || TextUtils.isEmpty(productType) || TextUtils.isEmpty(templateUrl) || TextUtils.isEmpty(templateId)) {
			return;
		}
		Intent intent = new Intent(mCtx, WebViewMouldActivity.class);
		Bundle extras = new Bundle(5);
		extras.putString("KEY_PRODUCT_TYPE", productType);
		extras.putString(KEY_TEMPLATE_URL, templateUrl);
		// Photobooks get the ID under TEMPLATE_ID, so readArguments leaves templateId empty and
		// fills productTemplateId. With a URL present, isNeedsCreate is then true and create opens
		// the product detail page.
		if (AppConstants2.isPhotoBook(productType)) {
			extras.putString("TEMPLATE_ID", templateId);
		} else {
			extras.putString(KEY_TEMPLATE_ID, templateId);
		}
		extras.putInt(KEY_TEMPLATE_VIP_RANK, vipRank);
		//作为模板
		extras.putBoolean(KEY_FROM_MAIN, true);

		intent.putExtras(extras);
		mCtx.startActivity(intent);
	}

	/**
	 * 音乐模板
	 */
	public static void launchMusicMould(Context mCtx, MusicCategory.Music music) {
		if (mCtx == null || music == null) {
			return;
		}
		Intent intent = new Intent(mCtx, WebViewMouldActivity.class);
		Bundle extras = new Bundle(4);
		// The music's preview page becomes the template URL and its template number the ID.
		// openQwVideoPicker passes the Music parcel to the picker; without it, that method opens
		// NormalActivity instead.
		extras.putString("KEY_PRODUCT_TYPE", "mvalbum");
		extras.putString(KEY_TEMPLATE_URL, music.getPreviewUrl());
		//音乐模板,作为模板
		extras.putBoolean(KEY_FROM_MAIN, true);
		extras.putParcelable(KEY_MUSIC, music);
		extras.putString(KEY_TEMPLATE_ID, music.getTemplateNo());

		intent.putExtras(extras);
		mCtx.startActivity(intent);
	}

	// 照片书
	public static void launchPhotoBook(Context mCtx, String templateUrl, String templateId, long productId,
	                                   ProductDetail.CustomProp customProps, long skuId, boolean fromMain) {
		// readArguments rejects this start if both URL and ID are empty. With an ID but no URL it
		// goes straight to the book picker and never shows a page.
		Intent intent = new Intent(mCtx, WebViewMouldActivity.class);
		Bundle extras = new Bundle(8);
		extras.putString("KEY_PRODUCT_TYPE", "photobook");
		extras.putLong("KEY_PRODUCT_ID", productId);
		extras.putString(KEY_TEMPLATE_URL, templateUrl);
		extras.putString(KEY_TEMPLATE_ID, templateId);
		extras.putParcelable(KEY_CUSTOM_PROPS, customProps);
		// A positive skuId makes onCreate fetch the template's custom props and sync favorites. A
		// zero skuId makes readArguments fall back to the book print size.
		extras.putLong(KEY_SKU_ID, skuId);
		extras.putBoolean(KEY_FROM_MAIN, fromMain);

		intent.putExtras(extras);
		mCtx.startActivity(intent);
	}

	public static void launchPhotobookPreview(Context mCtx, String templateUrl, String productTemplateId, boolean fromMain) {
		// Passes only a product template ID, so templateId stays empty and the create button leads
		// to openProductDetail.
		Intent intent = new Intent(mCtx, WebViewMouldActivity.class);
		Bundle extras = new Bundle(4);
		extras.putString("KEY_PRODUCT_TYPE", "photobook");
		extras.putString(KEY_TEMPLATE_URL, templateUrl);
		extras.putString("TEMPLATE_ID", productTemplateId);
		extras.putBoolean(KEY_FROM_MAIN, fromMain);

		intent.putExtras(extras);
		mCtx.startActivity(intent);
	}

	public static void launchNamecard(Context mCtx, String templateUrl, String templateId, long productId) {
		// With an ID but no URL, readArguments opens the card preview directly and the activity
		// finishes without showing a page.
		Intent intent = new Intent(mCtx, WebViewMouldActivity.class);
		Bundle extras = new Bundle(4);
		extras.putString("KEY_PRODUCT_TYPE", "namecard");
		extras.putLong("KEY_PRODUCT_ID", productId);
		extras.putString(KEY_TEMPLATE_URL, templateUrl);
		extras.putString(KEY_TEMPLATE_ID, templateId);

		intent.putExtras(extras);
		mCtx.startActivity(intent);
	}

	/**
	 * 精选合集编辑模式
	 */
	public static void launchQwCollage(Context mCtx, String url) {
		// Sets SHOW_MODE_QwCollage, which readArguments requires for this product type. The URL
		// becomes pageUrl.
		if (mCtx == null || TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(mCtx, WebViewMouldActivity.class);
		Bundle extras = new Bundle(3);
		extras.putString("KEY_PRODUCT_TYPE", "qwcollage");
		extras.putString(KEY_TEMPLATE_URL, url);
		extras.putInt(KEY_SHOW_MODE, SHOW_MODE_QwCollage);
		intent.putExtras(extras);
		mCtx.startActivity(intent);
	}

	/**
	 * 视频制作模式
	 */
	public static void launchQwVideo(Context mCtx, String templateUrl, String templateId, boolean fromMain) {
		// Mode 1 takes the URL as the editable pageUrl. openQwVideoFromUrl uses this launcher to
		// reopen the activity in edit mode.
		Intent intent = new Intent(mCtx, WebViewMouldActivity.class);
		Bundle extras = new Bundle(5);
		extras.putString("KEY_PRODUCT_TYPE", "qwvideo");
		extras.putString(KEY_TEMPLATE_URL, templateUrl);
		extras.putString(KEY_TEMPLATE_ID, templateId);
		extras.putInt(KEY_SHOW_MODE, SHOW_MODE_QwVideo);
		extras.putBoolean(KEY_FROM_MAIN, fromMain);

		intent.putExtras(extras);
		mCtx.startActivity(intent);
	}

	public static void launchQwVideoWork(Context mCtx, String templateUrl, WorksItem worksItem) {
		// Mode 2 reads the URL as collageUrl and needs the WorksItem, whose title the title bar
		// shows and lets the user rename.
		if (TextUtils.isEmpty(templateUrl) || worksItem == null) {
			return;
		}
		Intent intent = new Intent(mCtx, WebViewMouldActivity.class);
		Bundle extras = new Bundle(6);
		extras.putString("KEY_PRODUCT_TYPE", "qwvideo");
		extras.putString(KEY_TEMPLATE_URL, templateUrl);
		extras.putString(KEY_TEMPLATE_ID, worksItem.getTemplateNo());
		//视频作品编辑模式
		extras.putInt(KEY_SHOW_MODE, SHOW_MODE_QwVideo_Work);
		extras.putBoolean(KEY_FROM_MAIN, false);
		//携带作品数据
		extras.putParcelable(KEY_WORK, worksItem);

		intent.putExtras(extras);
		mCtx.startActivity(intent);
	}

	/**
	 * 带Vip判断信息的模板(视频制作)
	 */
	public static void launchQwVideoWithVip(Context mCtx, String templateUrl, String templateId, int vipRank, int payMode, boolean fromMain) {
		if (mCtx == null || TextUtils.isEmpty(templateUrl) || TextUtils.isEmpty(templateId)) {
			return;
		}
		Intent intent = new Intent(mCtx, WebViewMouldActivity.class);
		// Sets no show mode, so readArguments gets mode 0 and reads templateUrl, vipRank and
		// payMode. checkAccountAndProceed then uses these as the H5 template's rank and pay mode.
		Bundle extras = new Bundle(6);
		extras.putString("KEY_PRODUCT_TYPE", "qwvideo");
		extras.putString(KEY_TEMPLATE_URL, templateUrl);
		extras.putString(KEY_TEMPLATE_ID, templateId);
		extras.putInt(KEY_TEMPLATE_VIP_RANK, vipRank);
		extras.putInt(KEY_TEMPLATE_PAY_MODE, payMode);
		extras.putBoolean(KEY_FROM_MAIN, fromMain);
		intent.putExtras(extras);
		mCtx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Baseline that onUserChanged compares against.
		lastAccountId = Account.getCurrentUserId();

		cmdHelper.setListener(cmdCallback);

		//获取配置信息
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		cmdCallback.setPrefs(prefs);

		//恢复数据
		Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
		// Saved state takes priority over the intent because onSaveInstanceState writes the same
		// keys. readArguments runs before setContentView, so a rejected start, or one that already
		// opened another screen, finishes without inflating any views.
		if (!readArguments(bundle)) {
			finish();
			return;
		}

		setContentView(R.layout.activity_web_view_mould);

		webContainer = (RelativeLayout) findViewById(R.id.web_container);
		// Built with the application context and added to the container. onDestroy passes both to
		// WebViewHelper.destroyWebView.
		webView = new WebView(getApplicationContext());
		//留出底栏的高度
		int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
		// Bottom padding equal to the bar height keeps the page content clear of the bottom bar.
		webView.setPadding(0, 0, 0, bottomBarHeight);
		webContainer.addView(webView, webLayoutParams);

		//保持屏幕常亮
		if (KEEP_SCREEN_ON) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		initViews();

		// cmdCallback gets the web view here: after the view exists and before any page is loaded
		// below.
		cmdCallback.setWebView(webView);
		initWebSettings();

		// bindViewEvents relies on the views that initViews has just looked up.
		bindViewEvents();

		// Editing modes load pageUrl or collageUrl and refresh the segment upload tokens before
		// any photo is added. Every other mode loads the preview templateUrl.
		if (SHOW_MODE_QwVideo == showMode || SHOW_MODE_QwCollage == showMode) {
			//加载可编辑的模板
			loadPage(pageUrl);
			//启动段落上传
			UploadTokenManager.refreshTokens("segment");
		} else if (SHOW_MODE_QwVideo_Work == showMode) {
			//加载可编辑的作品
			loadPage(collageUrl);
			//启动段落上传
			UploadTokenManager.refreshTokens("segment");
		} else {
			loadPage(templateUrl);
		}

		// Registered after the page load and removed first in onDestroy.
		registerExitReceiver();

		//加载模板
		if (albumMould == null && (isAlbumMould() || isQwVideoType() || isQwVideoUrlType())) {
			// Prefetches template metadata without the cover (confirm false), so the rank label
			// fills in and a later create tap need not wait.
			loadMouldItem(templateId, false);
		}

		// The type matched by isMvAlbumType fetches its TemplateDetail when neither the extras nor
		// the saved state supplied one.
		if (textAlbumTemplate == null && isMvAlbumType()) {
			loadTemplateDetail(templateId, false);
		}

		//加载SKU数据
		if (isTextAlbumType()) {
			// Tuwen products need the SKU's picture limit before openArticleEditor can start.
			loadProductDetail();
		} else if (isQwVideoType()) {
			MainDataManager.getInstance().loadMvAlbumDetail();
		}

		// Runs only with a positive skuId: when customProp is null and skuId is zero,
		// readArguments has already set printSize to BookSize.
		if (isPhotobookType() && customProp == null && printSize == null && !TextUtils.isEmpty(templateId)) {
			loadTemplateModel(templateId, false);
		}

		// Photobooks with a SKU re-sync the favorite list; without a SKU only this template's
		// state is checked through preloadTemplate. QwVideo URL and collage types skip favorites.
		if (isPhotobookType()) {
			//照片书
			if (skuId > 0) {
				syncFavorite();
			} else {
				preloadTemplate();
			}
		} else if (!isQwVideoUrlType() && !isQwCollageType()) {
			syncFavorite();
		}

		// 非会员且非会员模板时预加载广告
		if (!AccountManager.getInstance().isVip() && vipRank <= 0) {
			// Preloading lets a failed load set adLoadFailed before the user taps create.
			adController = AdManager.createAdProvider();
			if (adController != null) {
				adController.preloadAd(this, adCallback);
			}
		}

	}

	@Override
	protected void onDestroy() {
		unregisterExitReceiver();

		// With webView null, the null checks in handleWebBack, onJsFun, onErrorReload and the exit
		// receiver skip the destroyed view.
		WebViewHelper.destroyWebView(webView, webContainer);
		//自己的对象防止泄露
		webView = null;

		if (KEEP_SCREEN_ON) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		// Releases the ad provider, whether it came from preloading or from the reward dialog.
		if (adController != null) {
			adController.close();
			adController = null;
		}
		super.onDestroy();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.btn_web_back);
		progressBar = (ProgressBar) findViewById(R.id.web_progress_bar);
		createLayout = findViewById(R.id.create_layout);

		bottomLeftLayout = findViewById(R.id.ll_bottom_left);
		rankTextView = (TextView) findViewById(R.id.txt_template_rank);
		rankSpace = findViewById(R.id.space_template_rank);
		favoriteView = findViewById(R.id.txt_template_favorite);
		favoriteSpace = findViewById(R.id.space_template_favorite);

		applyTopPadding(backButton);
	}

	private void initWebSettings() {
		WebViewHelper.initWebViewSetting(webView, webClient);
	}

	/**
	 * Sets up the bottom bar by product type. Photobooks hide the rank and relabel the create
	 * button; album and text-album types show the rank; QwVideo and Tuwen hide favorites;
	 * namecards hide the left group; QwVideo URL and collage types swap the bottom bar for a black
	 * title bar.
	 */
	private void bindViewEvents() {
		backButton.setOnClickListener(this);
		createLayout.setOnClickListener(this);
		favoriteView.setOnClickListener(this);
		rankTextView.setOnClickListener(this);

		if (isPhotobookType()) {
			rankTextView.setVisibility(View.GONE);
			rankSpace.setVisibility(View.GONE);
			// isNeedsCreate means a URL but no templateId, as launchPhotobookPreview produces;
			// create then opens the product detail page.
			if (isNeedsCreate()) {
				((TextView) findViewById(R.id.txt_create)).setText("去制作");
			} else if (isPhotobookType()) {
				((TextView) findViewById(R.id.txt_create)).setText("开始制作");
			}
		} else if (isAlbumMould() || isMvAlbumType()) {
			updateRankLabel();
		} else if (isQwVideoType() || isTextAlbumType()) {
			favoriteView.setVisibility(View.GONE);
			favoriteSpace.setVisibility(View.GONE);
			updateRankLabel();
		} else if (isNamecardType()) {
			bottomLeftLayout.setVisibility(View.GONE);
		} else if (isQwVideoUrlType() || isQwCollageType()) {
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
			// Only the three editing modes restyle the window. In mode 0 these types just lose the
			// bottom bar.
			if (SHOW_MODE_QwVideo_Work == showMode || SHOW_MODE_QwVideo == showMode || SHOW_MODE_QwCollage == showMode) {
				getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
				View containerLayout = findViewById(R.id.container_layout);
				if (containerLayout != null) {
					containerLayout.setBackgroundColor(Color.BLACK);
				}
				View titleBar = findViewById(R.id.title_bar_root);
				if (titleBar != null) {
					backButton.setVisibility(View.GONE);
					titleBar.setVisibility(View.VISIBLE);
					titleBar.findViewById(R.id.btn_titlebar_back).setOnClickListener(this);
					TextView titleText = (TextView) titleBar.findViewById(R.id.tv_titlebar_title);
					titleView = titleText;
					// Only work mode (2) makes the title tappable for renaming. Create modes show
					// a fixed title with the edit icon removed.
					if (SHOW_MODE_QwVideo != showMode && SHOW_MODE_QwCollage != showMode) {
						// 作品模式可修改标题
						titleText.setOnClickListener(this);
						titleView.setText(FormatUtils.nullToEmpty(worksItem.getTitle()));
					} else {
						titleText.setCompoundDrawables(null, null, null, null);
						titleView.setText("创建作品");
					}
				}
			}
		} else {
			favoriteView.setVisibility(View.GONE);
			favoriteSpace.setVisibility(View.GONE);
		}
		// The first favorite state comes from the local favorites manager; syncFavorite,
		// preloadTemplate and MSG_FAVORITE_REFRESH update it later.
		if (favoriteView != null && favoriteView.getVisibility() == View.VISIBLE) {
			favoriteView.setSelected(isFavorite() > 0);
		}
		webClient.setCustomViewContainer(webView, (FrameLayout) findViewById(R.id.fullWebViewLayout));
	}

	/**
	 * Product-type predicates, each delegating to an AppConstants2 check. The check's name can
	 * differ from the predicate's: isMvAlbumType uses isTextAlbum, and isQwVideoType uses
	 * isMvAlbum.
	 */
	private boolean isAlbumMould() {
		return AppConstants2.isMusicAlbum(productType);
	}

	private boolean isPhotobookType() {
		return AppConstants2.isPhotoBook(productType);
	}

	private boolean isTextAlbumType() {
		return AppConstants2.isTuwen(productType);
	}

	private boolean isMvAlbumType() {
		return AppConstants2.isTextAlbum(productType);
	}

	private boolean isNamecardType() {
		return AppConstants2.isNameCard(productType);
	}

	private boolean isQwVideoType() {
		return AppConstants2.isMvAlbum(productType);
	}

	private boolean isQwVideoUrlType() {
		return AppConstants2.isQwVideo(productType);
	}

	private boolean isQwCollageType() {
		return AppConstants2.isQwCollage(productType);
	}

	private boolean isNeedsCreate() {
		return isPhotobookType() && !TextUtils.isEmpty(templateUrl) && TextUtils.isEmpty(templateId);
	}

	/**
	 * 是否缺少定制数据
	 *
	 * @return
	 */
	private boolean isCustomPropsMissing() {
		return false;
	}

	private void noOp() {
	}

	/**
	 * Ignores an empty URL and any call after onDestroy has nulled webView. Loading goes through
	 * MoneyFormatter.loadUrl.
	 */
	private void loadPage(String url) {
		if (null != webView && !TextUtils.isEmpty(url)) {
			AppConstants2.logError(TAG, "load:" + url);

			MoneyFormatter.loadUrl(webView, url);
		}
	}

	/**
	 * Copies the extras or saved state into fields and validates them per product type. It returns
	 * false, which finishes the activity, when data is missing (after a toast), or when a
	 * photobook or namecard has an ID but no URL; in that case it has already opened the picker or
	 * the preview.
	 */
	private boolean readArguments(Bundle args) {
		if (args == null) {
			return false;
		}
		productType = args.getString("KEY_PRODUCT_TYPE");
		productId = args.getLong("KEY_PRODUCT_ID");
		skuId = args.getLong(KEY_SKU_ID);
		fromMain = args.getBoolean(KEY_FROM_MAIN);

		// Read for every type. For photobooks the branch below may overwrite it.
		printSize = (CustomSize) args.getParcelable("PRINT_SIZE_TYPE");

		// An album mould parcel wins over the URL and ID extras.
		if (isAlbumMould()) {
			albumMould = (MouldItem) args.getParcelable(KEY_ALBUM_MOULD);
			if (albumMould == null) {
				templateUrl = args.getString(KEY_TEMPLATE_URL);
				templateId = args.getString(KEY_TEMPLATE_ID);
			} else {
				templateUrl = albumMould.getPlayUrl();
				templateId = albumMould.getTemplateNo();
			}

			if (TextUtils.isEmpty(templateId)) {
				showShortToast("数据错误!");
				return false;
			}
		} else if (isTextAlbumType() || isMvAlbumType()) {
			templateUrl = args.getString(KEY_TEMPLATE_URL);
			templateId = args.getString(KEY_TEMPLATE_ID);

			vipRank = args.getInt(KEY_TEMPLATE_VIP_RANK);
			textAlbumTemplate = (TemplateDetail) args.getParcelable(KEY_TEXT_ALBUM_TEMPLATE);

			if (TextUtils.isEmpty(templateId)) {
				showShortToast("数据错误!");
				return false;
			}
		} else if (isPhotobookType()) {
			customProp = (ProductDetail.CustomProp) args.getParcelable(KEY_CUSTOM_PROPS);
			templateUrl = args.getString(KEY_TEMPLATE_URL);
			templateId = args.getString(KEY_TEMPLATE_ID);
			productTemplateId = args.getString("TEMPLATE_ID");

			// Without custom props and with no positive skuId, photo picking falls back to the
			// book print size.
			if (customProp == null && (isCustomPropsMissing() || skuId <= 0)) {
				printSize = CustomSize.BookSize;
			}
			// Missing both URL and ID is an error. An ID alone means the template package is
			// opened right away.
			if (TextUtils.isEmpty(templateUrl) && TextUtils.isEmpty(templateId)) {
				showShortToast("数据错误!");
				return false;
			} else if (TextUtils.isEmpty(templateUrl) && !TextUtils.isEmpty(templateId)) {
				// 模板URL不存在,直接进入选图
				openBookPicker();
				return false;
			}
		} else if (isNamecardType()) {
			templateUrl = args.getString(KEY_TEMPLATE_URL);
			templateId = args.getString(KEY_TEMPLATE_ID);
			if (TextUtils.isEmpty(templateUrl) && TextUtils.isEmpty(templateId)) {
				showShortToast("数据错误!");
				return false;
			}

			// 模板URL不存在,直接进入预览
			if (TextUtils.isEmpty(templateUrl) && !TextUtils.isEmpty(templateId)) {
				openCardPreview();
				return false;
			}
		} else if (isQwVideoType()) {
			// Only the URL is required. A missing Music parcel later sends create to
			// NormalActivity.
			templateUrl = args.getString(KEY_TEMPLATE_URL);
			music = (MusicCategory.Music) args.getParcelable(KEY_MUSIC);
			templateId = args.getString(KEY_TEMPLATE_ID);
			if (TextUtils.isEmpty(templateUrl)) {
				showShortToast("数据错误!");
				return false;
			}
		} else if (isQwVideoUrlType()) {
			// The mode decides where the URL goes: mode 1 puts it in pageUrl, mode 2 in collageUrl
			// together with the WorksItem, and any other mode in templateUrl together with rank
			// and pay mode.
			templateId = args.getString(KEY_TEMPLATE_ID);
			if (TextUtils.isEmpty(templateId)) {
				showShortToast("数据错误!");
				return false;
			}
			showMode = args.getInt(KEY_SHOW_MODE);
			currentPhotoAction = args.getString(KEY_CurrentSelectQwPhotoAction);
			if (SHOW_MODE_QwVideo == showMode) {
				pageUrl = args.getString(KEY_TEMPLATE_URL);
				if (TextUtils.isEmpty(pageUrl)) {
					showShortToast("数据错误!");
					return false;
				}
			} else if (SHOW_MODE_QwVideo_Work == showMode) {
				collageUrl = args.getString(KEY_TEMPLATE_URL);
				worksItem = (WorksItem) args.getParcelable(KEY_WORK);
				if (TextUtils.isEmpty(collageUrl) || worksItem == null) {
					showShortToast("数据错误!");
					return false;
				}
			} else {
				templateUrl = args.getString(KEY_TEMPLATE_URL);
				vipRank = args.getInt(KEY_TEMPLATE_VIP_RANK);
				payMode = args.getInt(KEY_TEMPLATE_PAY_MODE);
				if (TextUtils.isEmpty(templateUrl)) {
					showShortToast("数据错误!");
					return false;
				}
			}

		} else if (isQwCollageType()) {
			// The collage type is accepted only in SHOW_MODE_QwCollage.
			showMode = args.getInt(KEY_SHOW_MODE);
			if (SHOW_MODE_QwCollage != showMode) {
				showShortToast("数据错误!");
				return false;
			}
			currentPhotoAction = args.getString(KEY_CurrentSelectQwPhotoAction);
			pageUrl = args.getString(KEY_TEMPLATE_URL);
			if (TextUtils.isEmpty(pageUrl)) {
				showShortToast("数据错误!");
				return false;
			}
		}
		// A type that matches no branch is accepted with whatever fields were read above.
		return true;
	}

	/*
	 *  根据模板检测创作模式
	 */
	private void onCreateClicked() {
		autoStartPending = true;
		proceedWithTemplate();
	}

	/**
	 * Entry point for create. updateDownloadState also re-enters it when a download completes.
	 */
	private void proceedWithTemplate() {
		if (isAlbumMould() || isTextAlbumType() || isMvAlbumType()) {
			checkAccountAndProceed();
		} else if (isPhotobookType()) {
			// 照片书，特殊处理
			if (isNeedsCreate()) {
				openProductDetail();
			} else {
				resolveTemplateAction();
			}
		} else if (isNamecardType()) {
			resolveTemplateAction();
		} else if (isQwVideoType()) {
			openQwVideoPicker();
		}
	}

	/**
	 * 本地模板包：已下载则进入制作，否则下载
	 */
	private void resolveTemplateAction() {
		// A photobook needs custom props or a print size before its template is even looked up.
		if (customProp == null && printSize == null && isPhotobookType()) {
			showShortToast("定制数据错误!");
			return;
		}
		if (TextUtils.isEmpty(templateId)) {
			showShortToast("模板ID错误!");
			return;
		}
		ProductEditItem template = TemplateManager.getInstance().findTemplate(templateId);
		if (template == null) {
			showShortToast("模板数据错误!");
			return;
		}
		// Works from the package status known locally: 1 means downloaded and opens the preview or
		// picker, 0 starts a download, and 2 means a download is running and resets
		// downloadPending so its progress dialog can show again.
		if (1 == template.status) {
			if (isNamecardType()) {
				openCardPreview();
			} else {
				openBookPicker();
			}
		} else if (template.status == 0) {
			// No download starts without a network connection.
			if (!BApp.isNetworkAvailable()) {
				showNoNetworkToast();
				return;
			}
			// On Wi-Fi the download starts directly. On mobile data the confirm dialog asks first.
			if (BApp.isWifiConnected(this)) {
				downloadTemplate(template);
			} else {
				showDownloadConfirm(template);
			}
		} else if (2 == template.status) {
			showShortToast("模板下载中,请稍候");
			downloadPending = false;
		}
	}

	private void showDownloadConfirm(ProductEditItem template) {
		// The size shows in MB through MoneyFormatter.format from 1 MB up, otherwise in whole KB
		// with 1K as the minimum, and as empty text when the KB value is zero. Example: 3,145,728
		// bytes gives 3072 KB, which is 3.0 MB and shows as format(3.0) plus M; 512,000 bytes
		// gives 500 KB, about 0.49 MB, and shows as 500K.
		float sizeKb = template.getTotalFileSize() / 1024L;
		String sizeText;
		if (sizeKb > 0.0F) {
			float sizeMb = sizeKb / 1024.0F;
			sizeText = sizeMb >= 1.0F ? MoneyFormatter.format(sizeMb) + "M" : sizeKb > 1.0F ? (int) sizeKb + "K" : "1K";
		} else {
			sizeText = "";
		}
		ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				// Records consent to mobile-data downloads in BApp.allowMobileDownload before
				// starting.
				BApp.allowMobileDownload = true;
				downloadTemplate(template);
			}
		};
		new ConfirmDialog(this,
				"模板大小为:" + sizeText + "\r\n当前不是WiFi网络,是否下载此模板?\r\n",
				"取消", "下载", listener).show();
	}

	private void downloadTemplate(ProductEditItem template) {
		// 预留模板大小2.5倍的空间，至少30M
		int needSize = (int) (template.getTotalFileSize() * 2.5 / 1024.0 / 1024.0);
		if (!checkStorageSpace(needSize <= 30 ? 30 : needSize)) {
			return;
		}
		// The listener holds this ProductEditItem, so updateDownloadState can update its status
		// and progress in place.
		TemplateManager.getInstance().startDownload(template.getCode(), new TemplateDownloadListener(template));
	}

	/**
	 * Ignores callbacks for another package code. State 1 (done) hides the dialog and, if create
	 * was tapped, the dialog was not cancelled and the page is visible, repeats
	 * proceedWithTemplate, which now finds status 1. State 2 shows or updates the dialog (percent
	 * 42 shows as 42%). State 0 hides it.
	 */
	private void updateDownloadState(ProductEditItem template, String code, int state, int progress) {
		if (TextUtils.isEmpty(code) || template == null || !code.equals(template.getCode())) {
			return;
		}
		template.status = state;
		template.progress = progress;
		if (1 == state) {
			hideProgressFragment();
			if (autoStartPending && !downloadPending && visible) {
				proceedWithTemplate();
			}
		} else if (2 == state && !downloadPending) {
			if (progressFragment == null || !progressFragment.isVisible()) {
				showProgressFragment();
			}
			if (progressFragment != null) {
				progressFragment.setProgressAndMessage(progress, progress + "%");
			}
		} else if (state == 0) {
			hideProgressFragment();
		}
	}

	/**
	 * Does nothing once state is saved, because a commit would then throw. An existing fragment is
	 * found by its class-name tag and shown again only while visible; otherwise a new one is
	 * placed in R.id.progress_fragment.
	 */
	private void showProgressFragment() {
		String tag = ProgressDialogFragment.class.getName();
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.isStateSaved()) {
			return;
		}
		progressFragment = (ProgressDialogFragment) fragmentManager.findFragmentByTag(tag);
		if (progressFragment != null) {
			if (progressFragment.isVisible()) {
				return;
			}
			if (visible) {
				fragmentManager.beginTransaction().show(progressFragment).commit();
			}
			return;
		}
		progressFragment = ProgressDialogFragment.newInstance(100, "下载模板", null, "取消", null);
		fragmentManager.beginTransaction().replace(R.id.progress_fragment, progressFragment, tag).commit();
	}

	/**
	 * Hides the fragment instead of removing it, so showProgressFragment can find it by tag and
	 * show it again.
	 */
	private void hideProgressFragment() {
		String tag = ProgressDialogFragment.class.getName();
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.isStateSaved()) {
			return;
		}
		progressFragment = (ProgressDialogFragment) fragmentManager.findFragmentByTag(tag);
		if (progressFragment != null && progressFragment.isVisible()) {
			fragmentManager.beginTransaction().hide(progressFragment).commitAllowingStateLoss();
		}
	}

	/**
	 * 相册模板
	 */
	private void openAlbumPicker() {
		// Checks in order: metadata, product type, login, and 10 MB of free space. It then clears
		// the app config and starts the picker with the mould's minimum, maximum and photo-size
		// limits.
		if (TextUtils.isEmpty(templateId) || albumMould == null) {
			showShortToast("数据异常");
			return;
		}
		if (!isAlbumMould()) {
			return;
		}

		String sid = AccountManager.getInstance().getUid();
		if (TextUtils.isEmpty(sid)) {
			goToLogin();
			return;
		}

		if (!checkStorageSpace(10)) {
			return;
		}

		int min = albumMould.getMinCount();
		int max = albumMould.getMaxCount();
		int maxPhotoSize = albumMould.getMaxPhotoCount();

		//创作模式时清除APP配置
		resetAppState();

		PickerActivity.startAlbumMould(this, min, max, maxPhotoSize, albumMould.getTemplateNo(), fromMain);
	}

	private void openQwVideoPicker() {
		if (!isQwVideoType()) {
			return;
		}
		// Without a Music parcel, the music is chosen in NormalActivity first.
		if (music == null) {
			NormalActivity.startMvAlbum(this, templateId);
			return;
		}
		String sid = AccountManager.getInstance().getUid();
		if (TextUtils.isEmpty(sid)) {
			goToLogin();
			return;
		}

		if (!checkStorageSpace(10)) {
			return;
		}

		// The SKU supplies the picker's maximum picture count and VIP power. If the SKU is not
		// loaded yet, the data is requested and the user has to tap create again.
		ProductDetail sku = MainDataManager.getInstance().mvAlbumDetail;
		if (sku == null) {
			if (!BApp.isNetworkAvailable()) {
				showNoNetworkToast();
				return;
			}
			MainDataManager.fetchMainData(null);
			MainDataManager.getInstance().loadMvAlbumDetail();
			showShortToast("数据获取中!");
			return;
		}
		PickerActivity.startMvAlbum(this, music, templateId, 1, sku.getMaxPicCount(), sku.getMaxVipPower(), fromMain);
	}

	/**
	 * Gate before creation. Rank and pay mode come from albumMould, textAlbumTemplate or the H5
	 * extras; if that metadata is missing it is fetched behind a cover and this call ends, so the
	 * user taps again once it arrives. Then login is required, a positive rank is checked against
	 * the account's VIP rank, and a free template may require a reward ad.
	 */
	private void checkAccountAndProceed() {
		int vr;
		int pm;
		if (isAlbumMould() || isQwVideoType()) {
			// 相册模板
			if (albumMould == null) {
				if (templateLoading) {
					showShortToast("数据获取中!");
					showTransparentCover();
				} else {
					//网络获取template数据
					loadMouldItem(templateId, true);
				}
				return;
			}
			vr = albumMould.getVipRank();
			pm = albumMould.getPayMode();
		} else if (isMvAlbumType()) {
			if (textAlbumTemplate == null) {
				if (templateLoading) {
					showShortToast("数据获取中!");
					showTransparentCover();
				} else {
					//网络获取template数据
					loadTemplateDetail(templateId, true);
				}
				return;
			}
			vr = textAlbumTemplate.getVipRank();
			pm = textAlbumTemplate.getPayMode();
		} else {
			//H5模板
			vr = vipRank;
			pm = payMode;
		}
		if (TextUtils.isEmpty(AccountManager.getInstance().getUid())) {
			goToLogin();
			return;
		}

		// Example: with vr 2, an account rank of 1 shows the VIP dialog, while rank 2 or higher
		// dispatches.
		if (0 < vr) {
			//先检测是否登录，再判断是否VIP
			final int vipLevel = vr;
			AccountManager.getInstance().requestAccount(new AccountManager.LoginListener() {
				@Override
				public void onFailure2() {
					showShortToast("出错了!");
				}

				@Override
				public void onSuccess4(Account account) {
					if (account == null) {
						goToLogin();
					} else {
						int vip = account.getVipRank();
						if (vip < vipLevel) {
							showVipDialog(account);
						} else {
							dispatchTemplateAction();
						}
					}
				}
			});
		} else {
			// 非VIP模板
			if (AccountManager.getInstance().isVip() || !AdManager.isInstallTrackingAllowed() || 0 == pm || RewardAdManager.Companion.isRewarded(productType, templateId)) {
				// No ad is needed for VIP users, when install tracking is not allowed, for pay
				// mode 0, or once this template has been rewarded.
				dispatchTemplateAction();
			} else if (isAlbumMould() || isMvAlbumType() || isQwVideoType() || isQwVideoUrlType()) {
				// Only these types ask for an ad; the rest dispatch directly. Example: a non-VIP
				// user on an album mould with rank 0 and pay mode 1, not yet rewarded, online, and
				// with no failed ad load, gets the reward dialog.
				if (!BApp.isNetworkAvailable()) {
					showNoNetworkToast();
					return;
				}
				// 广告加载失败时直接进入
				if (adLoadFailed) {
					// Cleared on use, so each failed ad load lets exactly one creation through.
					adLoadFailed = false;
					dispatchTemplateAction();
					return;
				}
				// 需要看广告
				showAdRewardDialog();
			} else {
				dispatchTemplateAction();
			}
		}
	}

	/**
	 * Routes by product type once access is granted. A type with no branch here does nothing.
	 */
	private void dispatchTemplateAction() {
		if (isAlbumMould()) {
			openAlbumPicker();
		} else if (isTextAlbumType()) {
			openArticleEditor();
		} else if (isQwVideoType()) {
			openQwVideoPicker();
		} else if (isMvAlbumType()) {
			openTextAlbumEditor();
		} else if (isQwVideoUrlType()) {
			openQwVideoFromUrl();
		}
	}

	/**
	 * Needs templateId and the fetched TemplateDetail. Photo-mode templates start from the picker
	 * after 10 MB of free space is confirmed and the app config is cleared; other templates open
	 * the text album editor directly.
	 */
	private void openTextAlbumEditor() {
		if (!TextUtils.isEmpty(templateId) && textAlbumTemplate != null) {
			if (textAlbumTemplate.isPhotoMode()) {
				if (checkStorageSpace(10)) {
					//创作模式时清除APP配置
					resetAppState();

					PickerActivity.startTextAlbum(this, textAlbumTemplate, fromMain);
				}
			} else {
				TextAlbumEditActivity.start(this, templateId, textAlbumTemplate, fromMain);
			}
		}
	}

	/**
	 * Needs 60 MB free, a network connection and a loaded productDetail; if productDetail is
	 * missing it is requested and the user taps again. A maximum picture count of zero or less
	 * counts as bad data.
	 */
	private void openArticleEditor() {
		if (!checkStorageSpace(60)) {
			return;
		}
		if (!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
			return;
		}
		if (productDetail == null) {
			//加载SKU数据
			loadProductDetail();
			showShortToast("信息获取中，请稍后!");
			return;
		}
		int photoCount = productDetail.getMaxPicCount();
		productDetail.getMaxVipPower();

		if (photoCount > 0) {
			ArticleEditActivity.start(this, 0L, false, templateId, fromMain, false);
		} else {
			showShortToast("数据错误!");
		}
	}

	/**
	 * pageUrl here is the editable URL set by doCreateTemp. The new instance opens in
	 * SHOW_MODE_QwVideo.
	 */
	private void openQwVideoFromUrl() {
		// 录制模板
		if (!TextUtils.isEmpty(templateId) && !TextUtils.isEmpty(pageUrl)) {
			launchQwVideo(this, pageUrl, templateId, fromMain);
		} else {
			showShortToast("数据错误!");
		}
	}

	/**
	 * Installs a fresh app config carrying the product type, starts the preview and finishes. It
	 * can run from readArguments before any view exists.
	 */
	private void openCardPreview() {
		App product = new App();
		BApp.appConfig = product;
		product.setProductType(productType);
		CardPreviewActivity.start(this, templateId, CustomSize.CardSize);
		finish();
	}

	/**
	 * Needs a work number and a URL. It closes the works list when opened from the main flow,
	 * opens the collage editor, deletes the downloaded assets in the background, and finishes.
	 */
	private void openCollageEditor(String workNo, String title, String url) {
		if (!TextUtils.isEmpty(workNo) && !TextUtils.isEmpty(url)) {
			if (fromMain) {
				QwCollageWorksActivity.close(this, false);
			}
			//编辑作品
			QwCollageActivity.start(this, url, workNo);
			//删除下载的资源文件
			clearCacheFolder();
			finish();
		}
	}

	/**
	 * Opens the saved video work by its number in WebViewWorksActivity, after closing the works
	 * list when fromMain is set.
	 */
	private void openVideoEditor(String workNo, String title) {
		if (fromMain) {
			//关闭作品页面
			QwVideoWorksActivity.close(this, false);
		}
		finish();
		//编辑作品
		WebViewWorksActivity.launchWithType(this, productType, workNo);
	}

	/**
	 * Clears any earlier selection and asks for exactly one photo. The request code tells
	 * onActivityResult whether the photo is an addition or a replacement.
	 */
	private void openPhotoPicker(boolean newAdd) {
		//照片模板选择照片
		SelectedAssets.getInstance().clearSelected();
		Intent pickerIntent = PickerActivity.createSinglePickIntent(this, 1, 1, CustomSize.AlbumSize, true, productType);
		//返回结果
		startActivityForResult(pickerIntent, newAdd ? REQUEST_PICK_PHOTO_ADD : REQUEST_PICK_PHOTO_REPLACE);
	}

	/**
	 * Unsaved segments (segmentSent) ask before leaving. Otherwise web history is used unless the
	 * current URL passes MoneyFormatter.isWebUrl, and leaving collage mode deletes the local
	 * assets folder.
	 */
	private void handleBack() {
		// 有未保存的修改时提示是否退出
		if (segmentSent) {
			confirmExit();
		} else if (webView != null && webView.canGoBack() && !MoneyFormatter.isWebUrl(webView.getUrl())) {
			AppLog.info(TAG, "webView goBack:" + webView.getUrl());
			webView.goBack();
		} else {
			if (SHOW_MODE_QwCollage == showMode) {
				// 清除下载资源文件
				clearCacheFolder();
			}
			finish();
		}
	}

	/**
	 * Runs on the shared pool. This is the same folder that processImageAsync writes replaced
	 * backgrounds to.
	 */
	private void clearCacheFolder() {
		final File assetsDir = BApp.getLocalAssetsDir(this);
		TaskExecutors.getSharedPool().execute(() -> deleteFileAsync(assetsDir));
	}

	private static void deleteFileAsync(File dir) {
		FileUtils.deleteRecursively(dir);
	}

	/**
	 * Handles back from the buttons and the back key. In editing modes on a URL that isWebUrl
	 * accepts, the page is asked first: the close event goes out, backPendingFlag is set, and
	 * MSG_BACK_DELAY runs handleBack after 200 ms unless onBackEvent cancels it. A second back
	 * while the flag is set goes straight to handleBack.
	 */
	private void handleWebBack() {
		if (webView != null) {
			String url = webView.getUrl();
			String originalUrl = webView.getOriginalUrl();
			if (!TextUtils.isEmpty(originalUrl) && !originalUrl.equals(url)) {
				AppLog.debug(TAG, "originalUrl:" + originalUrl + ", url:" + url);
			} else {
				AppLog.debug(TAG, "url:" + url);
			}
			if (backPendingFlag) {
				backPendingFlag = false;
				handleBack();
			} else if (SHOW_MODE_QwVideo == showMode || SHOW_MODE_QwVideo_Work == showMode || SHOW_MODE_QwCollage == showMode) {
				if (MoneyFormatter.isWebUrl(url) || MoneyFormatter.isWebUrl(originalUrl)) {
					backPendingFlag = true;
					handler.removeMessages(MSG_BACK_DELAY);
					handler.sendEmptyMessageDelayed(MSG_BACK_DELAY, DELAY_MILLIS);
					//检测页面是否需要返回，并进行处理
					CmdHelper.App2Js.sendCloseEvent(webView);
				} else {
					handleBack();
				}
			} else {
				handleBack();
			}
		} else {
			handleBack();
		}
	}

	/**
	 * Rapid repeated taps are dropped. Both back buttons share handleWebBack.
	 */
	@Override
	public void onClick(View v) {
		if (isRapidRepeat()) {
			return;
		}
		final int viewId = v.getId();
		if (viewId == R.id.btn_titlebar_back || viewId == R.id.btn_web_back) {
			handleWebBack();
		} else if (viewId == R.id.create_layout) {
			// 创作
			onCreateClicked();
		} else if (viewId == R.id.txt_template_favorite) {
			// 收藏
			favoriteTemplate();
		} else if (viewId == R.id.tv_titlebar_title) {
			// 标题
			showEditTitleDialog();
		}
	}

	private void resetAppState() {
		BApp.appConfig = new App();
	}

	/**
	 * 修改作品标题
	 */
	private void showEditTitleDialog() {
		// AppConstants2.maxRecentItems is also the length limit that updateWorkTitle enforces.
		editTitleDialog = TextEditDialog.showTextEditDialogDefault(getSupportFragmentManager(), "修改标题", worksItem.getTitle(), AppConstants2.maxRecentItems);
	}

	/**
	 * Sends the rename request, one at a time. On success, the local WorksItem title and share
	 * title change, a QwVideoUpdated event carries the item to the works list, and MSG_SAVE_OK
	 * updates the title bar. Otherwise MSG_ERROR_TOAST carries the server description and result
	 * code, or code 1 when there is no body.
	 */
	private void updateWorkTitle(final String workNo, final String data) {
		if (TextUtils.isEmpty(workNo) || TextUtils.isEmpty(data) || data.length() > AppConstants2.maxRecentItems) {
			showShortToast("数据错误!");
			return;
		}
		if (!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
			return;
		}
		// Callbacks post through this presenter instead of touching views from inside the
		// callback.
		final BaseActivity.ActivityPresenter presenter = new BaseActivity.ActivityPresenter(this);
		try {
			// Checked after the presenter is created. A second tap while a request runs is
			// ignored.
			if (workRequestRunning) {
				return;
			}
			workRequestRunning = true;
			presenter.sendEmptyMessage(MSG_SHOW_LOADING);

			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl("https://api.app.example/")
					.addConverterFactory(GsonConverterFactory.create())
					.client(OkHttpUtil.getDefaultClient())
					.build();
			TemplateApiService myApiService = retrofit.create(TemplateApiService.class);

			Map<String, Object> data1 = DataHelper.createAccountParams();
			data1.put("title", data);
			data1.put("workno", workNo);

			Call<BaseResult> callback = myApiService.modifyWork(data1);
			callback.enqueue(new Callback<BaseResult>() {
				@Override
				public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
					workRequestRunning = false;
					try {
						BaseResult result = response.body();
						if (result != null && result.isSuccess()) {
							if (worksItem != null) {
								worksItem.setTitle(data);
								//同步分享名称
								worksItem.setShareTitle(data);
							}
							// 刷新作品列表
							MessageEvent.postActionWithData("QwVideoUpdated", worksItem);
							presenter.sendMessage(presenter.obtainMessage(MSG_SAVE_OK, data));
						} else {
							String reason = result != null ? result.getResultdesc() : null;
							int resultCode = result != null ? result.getResult() : 1;
							presenter.sendMessage(presenter.obtainMessage(MSG_ERROR_TOAST, resultCode, 0, reason));
						}
					} catch (Exception e) {
						e.printStackTrace();
						presenter.sendEmptyMessage(MSG_ERROR_TOAST);
					}
				}

				@Override
				public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable e) {
					workRequestRunning = false;
					e.printStackTrace();
					presenter.sendEmptyMessage(MSG_ERROR_TOAST);
				}
			});
		} catch (Exception error) {
			workRequestRunning = false;
			error.printStackTrace();
			presenter.sendEmptyMessage(MSG_ERROR_TOAST);
		}
	}

	private void openProductDetail() {
		ProductDetailActivity.openPhotoBook(this, productTemplateId, false, fromMain);
	}

	/**
	 * Needs a downloaded package (status 1) with pages. Missing asset files delete the package and
	 * finish the activity. Otherwise it builds a fresh app config with the package's paper size
	 * and fixed paper and material types, then starts the book picker with the custom prop's size
	 * for an image customization, or printSize otherwise.
	 */
	private void openBookPicker() {
		if (customProp == null && printSize == null) {
			showShortToast("定制数据错误!");
			return;
		}
		if (TextUtils.isEmpty(templateId)) {
			showShortToast("模板ID错误!");
			return;
		}
		final ProductEditItem template = TemplateManager.getInstance().findTemplate(templateId);
		if (template != null && 1 == template.status &&
				template.getPages() != null && template.getPages().size() > 0) {
			// 检查模板文件是否OK
			if (!TemplateManager.getInstance().isTemplateReady(template)) {
				//模板错误，删除模板
				AppLog.error(TAG, "模板包素材文件不存在!");
				TemplateManager.getInstance().deleteLocalTemplate(template.getCode());
				showLongToast("模板包错误!");
				finish();
				return;
			}
			if (!checkStorageSpace(60)) {
				return;
			}

			MobclickAgent.onEvent(this, "book_select_template", new HashMap<String, String>() {
				{
					put("template_id", template.getCode());
				}
			});
			App appConfig = new App();
			BApp.appConfig = appConfig;
			appConfig.setSizeType(template.getPaperSize().getID());
			appConfig.setPaperType(App.PrintPaperType.Fuji.getID());
			appConfig.setMaterialType(App.PrintMaterialType.Matt.getID());

			CustomSize customSize;
			if (this.customProp != null && this.customProp.isImageCustomize()) {
				customSize = this.customProp.parsSize();
			} else {
				customSize = printSize;
			}

			// 选择照片，开始制作
			PickerActivity.startBookPicker(this, template, productType, productId,
					"ID_ALBUM_BOOK", customSize, skuId,
					template.getSelectedPage(), fromMain);
		} else {
			// A package without template data is reset to status 0, so resolveTemplateAction
			// downloads it again.
			if (template != null && template.getTemplate() == null) {
				template.status = 0;
			}
			AppConstants2.logError(TAG, "模板数据异常!");
			showShortToast("模板数据异常!");
		}
	}

	/**
	 * Handles the messages sent through handler and the presenter. Messages that arrive while the
	 * activity is finishing are dropped.
	 */
	@Override
	public void onMessage(Message msg) {
		if (msg == null || isFinishing()) {
			return;
		}
		switch (msg.what) {
			case MSG_HIDE_LOADING:
				break;
			case MSG_SAVE_OK:
				// MSG_HIDE_LOADING has no work in this class, so only the dialog and the title
				// change here.
				handler.sendEmptyMessage(MSG_HIDE_LOADING);
				if (editTitleDialog != null && editTitleDialog.isVisible()) {
					editTitleDialog.dismissAllowingStateLoss();
					editTitleDialog = null;
				}
				//更新界面标题
				setTextOrEmpty(titleView, worksItem.getTitle());
				showLongToast("修改成功!");
				break;
			case MSG_ERROR_TOAST:
				showToastOrError(msg.obj);
				break;
			case MSG_FAVORITE_OK:
				// isFavorite already reflects the manager update made in the network callback, so
				// the toast matches the new state.
				removeCoverOnUi();
				showShortToast(isFavorite() > 0 ? "收藏成功" : "取消收藏");
				if (favoriteView != null) {
					favoriteView.setSelected(isFavorite() > 0);
				}
				break;
			case MSG_FAVORITE_FAIL:
				removeCoverOnUi();
				showToastOrError(msg.obj);
				break;
			// Fallback when the page did not answer the close event within DELAY_MILLIS.
			// onBackEvent also sends it when the page does not exit by itself.
			case MSG_BACK_DELAY:
				handleBack();
				break;
			case MSG_PREPARE_IMAGE:
				showUploadDialog();
				break;
			case MSG_IMAGE_FAIL:
				dismissUploadDialog();
				showToastOrError(msg.obj);
				break;
			// Skipped when the upload dialog's ok callback has listed this path in addedPhotoIds.
			// Otherwise the page gets the uploaded image for currentPhotoAction, and segmentSent
			// marks unsaved changes for handleBack.
			case MSG_IMAGE_READY:
				dismissUploadDialog();
				if (msg.obj instanceof UploadResult) {
					UploadResult result = (UploadResult) msg.obj;
					// 已取消的上传不再添加
					if (!addedPhotoIds.contains(result.path)) {
						//添加照片
						segmentSent = true;
						AppLog.debug(TAG, "sendAddPhotoSegment");
						CmdHelper.App2Js.sendPreSegmentPhoto(webView, currentPhotoAction, result.image);
					}
				} else {
					showToastOrError("出错了!");
				}
				break;
			// Backgrounds reach the page the same way, but they neither set segmentSent nor check
			// addedPhotoIds.
			case MSG_REPLACE_READY:
				dismissUploadDialog();
				if (msg.obj instanceof UploadResult) {
					UploadResult result = (UploadResult) msg.obj;
					//替换背景
					AppLog.debug(TAG, "sendReplaceBgPhoto");
					CmdHelper.App2Js.sendPreSegmentPhoto(webView, currentPhotoAction, result.image);
				} else {
					showToastOrError("出错了!");
				}
				break;
			case MSG_FAVORITE_REFRESH:
				if (favoriteView != null) {
					favoriteView.setSelected(isFavorite() > 0);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Captures and clears pendingImagePath, so each dialog belongs to one upload. The ok callback
	 * records that path, and MSG_IMAGE_READY then skips the result because its path is the same
	 * absolute target path.
	 */
	private void showUploadDialog() {
		final String path = pendingImagePath;
		pendingImagePath = null;
		MessageDialogFragment.ButtonClickListener callback = new MessageDialogFragment.ButtonClickListener() {
			@Override
			public void onOkClick(String tag, String action) {
				uploadDialog = null;
				if (path != null && !addedPhotoIds.contains(path)) {
					addedPhotoIds.add(path);
				}
			}

			@Override
			public void onCancelClick(String tag, String action) {
				uploadDialog = null;
			}
		};

		uploadDialog = MessageDialogFragment.showDialogAndReturn(getSupportFragmentManager(),
				null, "上传中", "取消", null, true, false, callback);
	}

	/**
	 * Called before each image result is handled. The dialog's own callbacks also clear the field.
	 */
	private void dismissUploadDialog() {
		if (uploadDialog != null) {
			uploadDialog.dismiss();
			uploadDialog = null;
		}
	}

	/**
	 * Picker results are consumed here even when cancelled. Any other result is offered to the web
	 * client's file-chooser handling first, then to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_PHOTO_ADD || REQUEST_PICK_PHOTO_REPLACE == requestCode) {
			if (Activity.RESULT_OK == resultCode && data != null) {
				handlePickResult(requestCode, data);
			}
			return;
		} else if (webClient != null && webClient.handleActivityResult(requestCode, resultCode, data, webView)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The chosen Asset must name a file that exists. Processing is posted to the handler rather
	 * than run inside onActivityResult.
	 */
	private void handlePickResult(final int requestCode, @NonNull Intent data) {
		Bundle extras = data.getExtras();
		if (extras == null) {
			return;
		}
		Asset imageAsset = (Asset) extras.getParcelable("IMAGE_ASSET");
		if (imageAsset == null || TextUtils.isEmpty(imageAsset.file()) || !new File(imageAsset.file()).exists()) {
			return;
		}
		if (REQUEST_PICK_PHOTO_REPLACE == requestCode) {
			//替换背景
			handler.post(() -> processReplacedAsset(imageAsset));
		} else {
			//添加照片
			handler.post(() -> processPickedAsset(imageAsset));
		}
	}

	private void processPickedAsset(final Asset imageAsset) {
		//上传相册图片
		processAlbumImageAsync(imageAsset.file());
	}

	/**
	 * Added photos are compressed into the segment directory under a time-plus-random name and
	 * uploaded on the shared pool. pendingImagePath is set before MSG_PREPARE_IMAGE so
	 * showUploadDialog can pick it up.
	 */
	private void processAlbumImageAsync(final String uri) {
		final File segmentDir = BApp.getSegmentDir(this);
		String fileName = TimeUtils.nowString() + "." + MoneyFormatter.randomString(3) + ".jpg";
		final File targetFile = new File(segmentDir, fileName);
		final String filePath = targetFile.getAbsolutePath();
		pendingImagePath = filePath;
		//显示对话框
		handler.sendEmptyMessage(MSG_PREPARE_IMAGE);

		TaskExecutors.getSharedPool().execute(() -> uploadAlbumImage(uri, filePath, targetFile));
	}

	private void processReplacedAsset(final Asset imageAsset) {
		//处理背景图片
		processImageAsync(imageAsset.file());
	}

	/**
	 * Replaced backgrounds are written into the local assets directory, which handleBack and
	 * openCollageEditor clear when collage editing ends.
	 */
	private void processImageAsync(final String uri) {
		final String fileName = TimeUtils.nowString() + "." + MoneyFormatter.randomString(3) + ".jpg";
		final File targetFile = new File(BApp.getLocalAssetsDir(this), fileName);
		final String filePath = targetFile.getAbsolutePath();

		pendingImagePath = filePath;
		//显示对话框
		handler.sendEmptyMessage(MSG_PREPARE_IMAGE);

		TaskExecutors.getSharedPool().execute(() -> uploadPickedImage(uri, filePath, fileName, targetFile));
	}

	/**
	 * Runs on a worker thread: compresses to at most 2000 by 2000 and 3 MB, uploads as a segment
	 * image, deletes the local copy, then looks up the server record by ossKey. Only a record with
	 * photoid above zero becomes MSG_IMAGE_READY.
	 */
	private void uploadAlbumImage(final String sourcePath, final String destPath, final File destFile) {
		try {
			//处理并压缩图片
			boolean result = BitmapUtils.compressToFile(sourcePath, destPath, 2000, 2000, 3 * 1024 * 1024);
			if (!result) {
				Message.obtain(handler, MSG_IMAGE_FAIL, "处理图片失败!").sendToTarget();
				return;
			}
			String newName = destPath;
			//上传图片，失败时重试一次
			UploadHelper.ImageBean record = new UploadHelper.ImageBean(newName);
			// The second upload runs only if the first reports failure or leaves ossKey empty,
			// because || short-circuits, so there are at most two attempts.
			if ((UploadTokenManager.uploadSegmentImage(this, record).isSuccess() && !TextUtils.isEmpty(record.ossKey))
					|| (UploadTokenManager.uploadSegmentImage(this, record).isSuccess() && !TextUtils.isEmpty(record.ossKey))) {
				// The compressed copy is no longer needed once the upload has succeeded.
				FileUtils.deleteRecursively(destFile);
				//新的上传记录ID
				final ResultData<ResUploadImage> ret = UploadHelper.querySegmentRecord(record.ossKey);
				if (ret != null && ret.isSuccess() && ret.data != null && ret.data.photoid > 0) {
					Message.obtain(handler, MSG_IMAGE_READY, new UploadResult(newName, ret.data)).sendToTarget();
				} else {
					final String remsg = (ret == null) ? null : ret.getResultdesc();
					Message.obtain(handler, MSG_IMAGE_FAIL, remsg).sendToTarget();
				}
			} else {
				handler.sendEmptyMessage(MSG_IMAGE_FAIL);
				FileUtils.deleteRecursively(destFile);
			}
		} catch (Exception e) {
			AppLog.errorWithThrowable(TAG, "上传图片异常", e);
			handler.sendEmptyMessage(MSG_IMAGE_FAIL);
		}
	}

	/**
	 * Compresses to at most 4096 by 4096 and 10 MB and uploads nothing. The image record points
	 * pic, smallpic and tinypic at the local-assets address ending in destName, with photoid 0.
	 */
	private void uploadPickedImage(final String sourcePath, final String destPath, final String destName, final File destFile) {
		try {
			//处理并压缩图片
			boolean result = BitmapUtils.compressToFile(sourcePath, destPath, 4096, 4096, 10 * 1024 * 1024);
			if (!result) {
				Message.obtain(handler, MSG_IMAGE_FAIL, "处理图片失败!").sendToTarget();
				return;
			}
			// 使用本地资源地址
			ResUploadImage iamge = new ResUploadImage();
			iamge.photoid = 0L;
			iamge.smallpic = "https://ly.app.example/app_local_assets/" + destName;
			iamge.name = destName;
			iamge.pic = "https://ly.app.example/app_local_assets/" + destName;
			iamge.tinypic = "https://ly.app.example/app_local_assets/" + destName;
			iamge.ext = 0L;

			Message.obtain(handler, MSG_REPLACE_READY, new UploadResult(destPath, iamge)).sendToTarget();
		} catch (Exception e) {
			AppLog.errorWithThrowable(TAG, "上传图片异常", e);
			handler.sendEmptyMessage(MSG_IMAGE_FAIL);
		}
	}

	/**
	 * 上传图片到服务器
	 */
	private void uploadImageToServer(final File file, String random) {
		String sid = Account.getCurrentUserId();
		if (TextUtils.isEmpty(sid) || file == null || TextUtils.isEmpty(random)) {
			handler.sendEmptyMessage(MSG_IMAGE_FAIL);
			return;
		}
		try {
			String hash = Md5Utils.fileMd5(file);
			if (TextUtils.isEmpty(hash)) {
				showShortToast("出错了!");
				handler.sendEmptyMessage(MSG_IMAGE_FAIL);
				return;
			}
			Map<String, RequestBody> map = DataHelper.buildRequestBodies(new RequestBase(sid));
			map.put("prodtype", OkHttpUtil.toRequestBody("qwcollage"));
			map.put("random", OkHttpUtil.toRequestBody(random));
			map.put("hash", OkHttpUtil.toRequestBody(hash));
			MultipartBody.Part part = OkHttpUtil.createFilePart("image", file);

			Retrofit retrofit = new Retrofit.Builder()
					.baseUrl("https://api.app.example/")
					.addConverterFactory(GsonConverterFactory.create())
					.client(OkHttpUtil.getUploadClient())
					.build();
			MainApiService myApiService = retrofit.create(MainApiService.class);
			myApiService.uploadTempPhoto(map, part).enqueue(new Callback<ResultData<ResUploadImage>>() {
				@Override
				public void onFailure(@NonNull Call<ResultData<ResUploadImage>> call, @NonNull Throwable e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_IMAGE_FAIL);
				}

				@Override
				public void onResponse(@NonNull Call<ResultData<ResUploadImage>> call,
						@NonNull Response<ResultData<ResUploadImage>> response) {
					try {
						ResultData<ResUploadImage> data = response.body();
						if (data != null && data.isSuccess() && data.data != null) {
							Message.obtain(handler, MSG_REPLACE_READY,
									new UploadResult(file.getAbsolutePath(), data.data)).sendToTarget();
							return;
						}
						String reason = data != null ? data.getResultdesc() : null;
						int resultCode = data != null ? data.getResult() : 1;
						Message.obtain(handler, MSG_IMAGE_FAIL, resultCode, 0, reason).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(MSG_IMAGE_FAIL);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(MSG_IMAGE_FAIL);
		}
	}

	/**
	 * 获取模板的定制数据
	 */
	private void loadTemplateModel(String templateNo, final boolean confirm) {
		// Needs a template number and a positive skuId. On success, the custom prop whose SKU ID
		// equals skuId becomes customProp; on failure, printSize falls back to BookSize so picking
		// can still go ahead.
		if (TextUtils.isEmpty(templateNo) || 0 >= skuId) {
			showShortToast("数据错误!");
			return;
		}
		if (templateLoading) {
			return;
		}
		templateLoading = true;
		if (confirm) {
			showTransparentCover();
		}
		// Both callback paths clear templateLoading and the cover. The Retrofit failures below go
		// through dispatcher.fail with code 1.
		final CallbackDispatcher<TemplateNetModel> dispatcher = new CallbackDispatcher<>(new LoadCallback<TemplateNetModel>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(TemplateNetModel data) {
				removeCoverOnUi();
				templateLoading = false;

				if (data != null) {
					// 获取定制数据
					List<ProductDetail.CustomProp> priceList = data.getCustomProps();
					if (priceList != null && !priceList.isEmpty()) {
						for (ProductDetail.CustomProp prop : priceList) {
							// Example: a skuId of 305 picks the prop whose getSku_id() is 305.
							// With no match, customProp stays as it was.
							if (skuId == prop.getSku_id()) {
								customProp = prop;
								break;
							}
						}
					}
				}

				updateRankLabel();
			}

			@Override
			public void onError(int code, String msg) {
				removeCoverOnUi();
				templateLoading = false;

				showToastOrError(msg);
				AppLog.warn(TAG, "获取模板信息失败:" + msg + ",使用默认选图尺寸");

				printSize = CustomSize.BookSize;
			}

			@Override
			public void onListSuccess(List<TemplateNetModel> data) {
				removeCoverOnUi();
				templateLoading = false;
			}
		});

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://api.app.example/")
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpUtil.getDefaultClient())
				.build();
		TemplateApiService myApiService = retrofit.create(TemplateApiService.class);

		Map<String, Object> map = DataHelper.createAccountParams();
		map.put("templateno", templateNo);
		if (!TextUtils.isEmpty(productType)) {
			map.put("prodtype", productType);
		}
		map.put("skuid", skuId);

		try {
			//请求模板信息
			Call<ResultData<TemplateNetModel>> callback = myApiService.getTemplateInfo(map);
			callback.enqueue(new Callback<ResultData<TemplateNetModel>>() {
				@Override
				public void onResponse(@NonNull Call<ResultData<TemplateNetModel>> call, @NonNull Response<ResultData<TemplateNetModel>> response) {
					dispatcher.handleData(response.body());
				}

				@Override
				public void onFailure(@NonNull Call<ResultData<TemplateNetModel>> call, @NonNull Throwable e) {
					e.printStackTrace();
					dispatcher.fail(1, null);
				}
			});
		} catch (Exception error) {
			error.printStackTrace();
			dispatcher.fail(1, null);
		}
	}

	/**
	 * 加载相册模板
	 */
	private void loadMouldItem(String templateNo, final boolean confirm) {
		// Fetches the album MouldItem. Success stores it and refreshes the rank label but does not
		// continue the create flow; the user taps create again.
		if (TextUtils.isEmpty(templateNo)) {
			showShortToast("数据错误!");
			return;
		}
		if (templateLoading) {
			return;
		}
		templateLoading = true;
		if (confirm) {
			showTransparentCover();
		}
		final CallbackDispatcher<MouldItem> dispatcher = new CallbackDispatcher<>(new LoadCallback<MouldItem>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(MouldItem data) {
				removeCoverOnUi();
				templateLoading = false;

				albumMould = data;
				//根据模板更新界面
				updateRankLabel();
			}

			@Override
			public void onError(int code, String msg) {
				removeCoverOnUi();
				templateLoading = false;
				showToastOrError(msg);
			}

			@Override
			public void onListSuccess(List<MouldItem> data) {
				removeCoverOnUi();
				templateLoading = false;
			}
		});

		TemplateApiService myApiService = null;

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://api.app.example/")
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpUtil.getDefaultClient())
				.build();
		myApiService = retrofit.create(TemplateApiService.class);

		Map<String, Object> map = DataHelper.createAccountParams();
		map.put("templateno", templateNo);
		if (!TextUtils.isEmpty(productType)) {
			map.put("prodtype", productType);
		}

		try {
			//请求模板信息
			Call<ResultData<MouldItem>> callback = myApiService.getMouldInfo(map);
			callback.enqueue(new Callback<ResultData<MouldItem>>() {
				@Override
				public void onResponse(@NonNull Call<ResultData<MouldItem>> call, @NonNull Response<ResultData<MouldItem>> response) {
					dispatcher.handleData(response.body());
				}

				@Override
				public void onFailure(@NonNull Call<ResultData<MouldItem>> call, @NonNull Throwable e) {
					e.printStackTrace();
					dispatcher.fail(1, null);
				}
			});
		} catch (Exception error) {
			error.printStackTrace();
			dispatcher.fail(1, null);
		}
	}

	/**
	 * 加载精品相册模板
	 */
	private void loadTemplateDetail(String templateNo, final boolean confirm) {
		// Same pattern for the TemplateDetail used by isMvAlbumType products, requested through
		// TextAlbumApi.
		if (TextUtils.isEmpty(templateNo)) {
			showShortToast("数据错误!");
			return;
		}
		if (templateLoading) {
			return;
		}
		templateLoading = true;
		if (confirm) {
			showTransparentCover();
		}
		final CallbackDispatcher<TemplateDetail> dispatcher = new CallbackDispatcher<>(new LoadCallback<TemplateDetail>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(TemplateDetail data) {
				removeCoverOnUi();
				templateLoading = false;

				textAlbumTemplate = data;
				//根据模板更新界面
				updateRankLabel();
			}

			@Override
			public void onError(int code, String msg) {
				removeCoverOnUi();
				templateLoading = false;
				showToastOrError(msg);
			}

			@Override
			public void onListSuccess(List<TemplateDetail> data) {
				removeCoverOnUi();
				templateLoading = false;
			}
		});

		TextAlbumApi myApiService = null;

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://api.app.example/")
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpUtil.getDefaultClient())
				.build();
		myApiService = retrofit.create(TextAlbumApi.class);

		Map<String, Object> map = DataHelper.createAccountParams();
		map.put("templateno", templateNo);
		if (!TextUtils.isEmpty(productType)) {
			map.put("prodtype", productType);
		}

		try {
			//请求模板信息
			Call<ResultData<TemplateDetail>> callback = myApiService.getTemplateInfo(map);
			callback.enqueue(new Callback<ResultData<TemplateDetail>>() {
				@Override
				public void onResponse(@NonNull Call<ResultData<TemplateDetail>> call, @NonNull Response<ResultData<TemplateDetail>> response) {
					dispatcher.handleData(response.body());
				}

				@Override
				public void onFailure(@NonNull Call<ResultData<TemplateDetail>> call, @NonNull Throwable e) {
					e.printStackTrace();
					dispatcher.fail(1, null);
				}
			});
		} catch (Exception error) {
			error.printStackTrace();
			dispatcher.fail(1, null);
		}
	}

	/**
	 * Measures free space in whole MB in BApp.processCacheDir, or in the external cache dir when
	 * that is empty. Example: 52,428,800 bytes free is 50 MB, which is enough for a 30 MB need but
	 * not for 60. A null directory counts as no storage.
	 */
	private boolean checkStorageSpace(int needSize) {
		File dir;
		if (TextUtils.isEmpty(BApp.processCacheDir)) {
			dir = getExternalCacheDir();
		} else {
			dir = new File(BApp.processCacheDir);
		}
		if (dir != null) {
			long size = MoneyFormatter.getAvailableBytes(dir.getAbsolutePath());

			size = size / 1024 / 1024;

			AppConstants2.logError(TAG, "可用空间:" + size + "M");

			if (size < needSize) {
				showShortToast("存储空间不足!");
				return false;
			}
			return true;
		} else {
			showShortToast("找不到存储卡!");
			return false;
		}
	}

	/**
	 * 拉取Sku数据
	 */
	private void loadProductDetail() {
		// Fetches the Tuwen SKU, using AppConstants2.totalBytes as the product ID. When that value
		// is zero or less, the main data is fetched instead and nothing is stored here. Failures
		// are silent.
		if (workRequestRunning) {
			return;
		}
		if (!BApp.isNetworkAvailable()) {
			return;
		}
		long articleProductId = AppConstants2.totalBytes;
		if (0L >= articleProductId) {
			MainDataManager.fetchMainData(null);
			return;
		}
		workRequestRunning = true;
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://api.app.example/")
				.addConverterFactory(GsonConverterFactory.create(gson))
				.client(OkHttpUtil.getPlainClient())
				.build();
		MainApiService myApiService = retrofit.create(MainApiService.class);

		Map<String, Object> map = DataHelper.createAccountParams();
		map.put("productid", articleProductId);
		myApiService.getProductDetail(map).enqueue(new Callback<ResultData<ProductDetail>>() {
			@Override
			public void onFailure(@NonNull Call<ResultData<ProductDetail>> call, @NonNull Throwable e) {
				e.printStackTrace();
				workRequestRunning = false;
			}

			@Override
			public void onResponse(@NonNull Call<ResultData<ProductDetail>> call,
					@NonNull Response<ResultData<ProductDetail>> response) {
				workRequestRunning = false;
				ResultData<ProductDetail> data = response.body();
				if (data != null && data.isSuccess() && data.data != null) {
					productDetail = data.data;
					// A positive maximum picture count is also stored, together with the VIP
					// power, in GuideTipPrefs.
					if (productDetail.getMaxPicCount() > 0) {
						GuideTipPrefs.getInstance().setMvImageMaxCounts(data.data.getMaxPicCount(), data.data.getMaxVipPower());
					}
				}
			}
		});
	}

	/**
	 * Labels the template as member or free from the fetched metadata or, for Tuwen and QwVideo
	 * types, from the vipRank extra. While metadata is still missing it returns before the
	 * favorite refresh.
	 */
	private void updateRankLabel() {
		if (isAlbumMould()) {
			if (albumMould == null) {
				return;
			}
			final int rank = albumMould.getVipRank();

			if (rank > 0) {
				rankTextView.setText("会员模板");
			} else {
				rankTextView.setText("免费使用");
			}
		} else if (isMvAlbumType()) {
			if (textAlbumTemplate == null) {
				return;
			}
			final int rank = textAlbumTemplate.getVipRank();

			if (rank > 0) {
				rankTextView.setText("会员模板");
			} else {
				rankTextView.setText("免费使用");
			}
		} else if (isTextAlbumType() || isQwVideoType()) {
			if (vipRank > 0) {
				rankTextView.setText("会员模板");
			} else {
				rankTextView.setText("免费使用");
			}
		}
		if (favoriteView != null && favoriteView.getVisibility() == View.VISIBLE) {
			favoriteView.setSelected(isFavorite() > 0);
		}
	}

	/**
	 * Confirm loads a rewarded ad with adCallback, creating the provider if preloading did not.
	 * The red underlined third line opens the account page through onVipLinkClicked.
	 */
	private void showAdRewardDialog() {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append("开通会员，免广告使用");
		builder.setSpan(new ForegroundColorSpan(Color.RED), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new UnderlineSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		MessageDialogFragment.showDialogWithThirdMessage(getSupportFragmentManager(), "看广告免费用",
				"精品模板，支持看广告后免费使用，不花钱！",
				new SpannedString(builder), "取消", "确定", new MessageDialogFragment.ButtonClickListener() {
					@Override
					public void onOkClick(String tag, String action) {
						if (adController == null) {
							adController = AdManager.createAdProvider();
						}
						if (adController != null) {
							adController.loadAd(WebViewMouldActivity.this, adCallback);
						}
					}

					@Override
					public void onCancelClick(String tag, String action) {
					}
				}, (tag, action) -> onVipLinkClicked(tag, action));
	}

	private void onVipLinkClicked(String tag, String action) {
		openAccountPage();
	}

	/**
	 * Only confirming exits and drops the unsaved segments; cancel leaves the editor open.
	 */
	private void confirmExit() {
		MessageDialogFragment.ButtonClickListener listener = new MessageDialogFragment.ButtonClickListener() {
			@Override
			public void onOkClick(String tag, String action) {
				finish();
			}

			@Override
			public void onCancelClick(String tag, String action) {
			}
		};
		MessageDialogFragment.showDialogWithListenerNoTitle(getSupportFragmentManager(),
				"作品未保存，是否退出编辑？", "取消", "退出", listener);
	}

	/**
	 * Shown when the account's VIP rank is below the template's rank.
	 */
	private void showVipDialog(final Account account) {
		ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				openAccountPage(account);
			}
		};
		ConfirmDialog dialog = new ConfirmDialog(WebViewMouldActivity.this, "VIP模板，开通会员即可使用", "暂不开通", "开通会员",
				listener);
		dialog.show();
	}

	/**
	 * Needs the account's homepage. The VIP page is started for a result with
	 * REQUEST_ACCOUNT_LINK.
	 */
	private void openAccountPage(final Account account) {
		if (account == null || TextUtils.isEmpty(account.getHomepage())) {
			return;
		}
		Intent intent = WebViewActivity.createVipIntent(this, account.getHomepage());
		if (intent == null) {
			return;
		}
		startActivityForResult(intent, REQUEST_ACCOUNT_LINK);
	}

	/**
	 * Pairs the local target path with the image record. path is the value MSG_IMAGE_READY matches
	 * against addedPhotoIds.
	 */
	public static class UploadResult {
		public UploadResult(String path, ResUploadImage image) {
			this.path = path;
			this.image = image;
		}

		public String path;
		public ResUploadImage image;
	}

	/**
	 * 收藏模板
	 */
	private void favoriteTemplate() {
		// Toggles the favorite on the server, using templateId or else productTemplateId. The
		// local TemplateFavoriteManager changes only after success, and MSG_FAVORITE_OK then reads
		// the new state. Example: an already favorited template sends isstow 0 and is removed
		// locally.
		if (TextUtils.isEmpty(templateId) && TextUtils.isEmpty(productTemplateId)) {
			showShortToast("数据错误!");
			return;
		}
		if (!BApp.isNetworkAvailable()) {
			showNoNetworkToast();
			return;
		}
		if (TextUtils.isEmpty(Account.getCurrentUserId())) {
			goToLogin();
			return;
		}
		if (favoriteRequestRunning) {
			return;
		}
		favoriteRequestRunning = true;
		showTransparentCover();

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://api.app.example/")
				.addConverterFactory(GsonConverterFactory.create())
				.client(OkHttpUtil.getDefaultClient())
				.build();
		MainApiService myApiService = retrofit.create(MainApiService.class);

		final int favorite = isFavorite() > 0 ? 0 : 1;
		Map<String, Object> map = DataHelper.createAccountParams();
		final String id = TextUtils.isEmpty(templateId) ? productTemplateId : templateId;
		final String type = productType;
		// Captured so the callback updates the favorite under the SKU that this request used.
		final long skuId = this.skuId;

		map.put("prodtype", type);
		map.put("templateno", id);
		map.put("isstow", favorite);

		Call<BaseResult> callback = myApiService.addTemplateStow(map);
		callback.enqueue(new Callback<BaseResult>() {
			@Override
			public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
				favoriteRequestRunning = false;
				try {
					BaseResult result = response.body();
					if (result != null && result.isSuccess()) {
						if (favorite > 0) {
							TemplateFavoriteManager.getInstance().addFavorite(type, id, skuId);
						} else {
							TemplateFavoriteManager.getInstance().removeFavorite(type, id, skuId);
						}
						// 发送消息
						MessageEvent.postAction("FavoriteTemplate");
						//收藏成功
						handler.sendMessage(handler.obtainMessage(MSG_FAVORITE_OK));
					} else {
						String message = result != null ? result.getResultdesc() : null;
						//收藏失败
						handler.sendMessage(handler.obtainMessage(MSG_FAVORITE_FAIL, message));
					}
				} catch (Exception e) {
					AppLog.printError(e);
					handler.sendMessage(handler.obtainMessage(MSG_FAVORITE_FAIL));
				}
			}

			@Override
			public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
				favoriteRequestRunning = false;
				AppLog.printError(t);
				//收藏失败
				handler.sendMessage(handler.obtainMessage(MSG_FAVORITE_FAIL));
			}
		});
	}

	/**
	 * 获取模板收藏状态
	 */
	private int isFavorite() {//收藏数据不针对SKU
		// Returns 1 or 0 from the local manager, with productTemplateId standing in when
		// templateId is empty.
		final String id = TextUtils.isEmpty(templateId) ? productTemplateId : templateId;
		return TemplateFavoriteManager.getInstance().isFavorite(productType, id) ? 1 : 0;
	}

	/**
	 * 同步收藏
	 */
	private void syncFavorite() {
		// Skipped when logged out and for Tuwen and collage types. Otherwise it refreshes this
		// product type's favorite list for skuId.
		if (TextUtils.isEmpty(Account.getCurrentUserId()) || TextUtils.isEmpty(productType)
				|| isTextAlbumType() || isQwCollageType()) {
			return;
		}
		TemplateFavoriteManager.getInstance().refreshTemplateFavorites(productType, skuId, false);
	}

	/**
	 * 查询模板收藏状态并刷新显示
	 */
	private void preloadTemplate() {
		// Only a result triggers a refresh; an error leaves the current selection as it is.
		final String id = TextUtils.isEmpty(templateId) ? productTemplateId : templateId;

		TemplateFavoriteManager.checkTemplateFavorite(productType, id,
				new TemplateFavoriteManager.FavoriteCallback() {
					@Override
					public void onResult(TemplateStowInfo item) {
						Message.obtain(handler, MSG_FAVORITE_REFRESH).sendToTarget();
					}

					@Override
					public void onError() {

					}
				});
	}

	//=======Web视图相关========================================================================================================================================

	private WebClientHandler webClient = new WebClientHandler(this, REQUEST_FILE_CHOOSER, REQUEST_NORMAL_ACTIVITY);

	/**
	 * Connects WebView callbacks to the activity: page commands go to cmdHelper, plus URL routing,
	 * error display, the progress bar and history cleanup. clearHistoryPending is set on an error
	 * or reload and consumed by the next onUpdateHistory, which clears history so back does not
	 * return to the failed page.
	 */
	private class WebClientHandler extends WebViewHelper.FileChooserHost {
		private boolean clearHistoryPending;

		public WebClientHandler(Activity ctx, int filDialogRequestCode, int imageRequestCode) {
			super(ctx, filDialogRequestCode, imageRequestCode);
		}

		@Override
		public void onPageStarted(WebView view, String url) {

		}

		/**
		 * Shows the error page for the fixed 404 description, and history is then cleared.
		 * Otherwise it shows it only when the description, with any xmsign part removed, equals
		 * the URL this mode loaded, so errors from other resources are ignored.
		 */
		@Override
		public boolean shouldShowError(String description) {
			if ("404 - 找不到文件或目录。".equals(description)) {
				clearHistoryPending = true;
				return true;
			} else if (TextUtils.isEmpty(description)) {
				return false;
			} else {
				if (description.contains("xmsign")) {
					description = MoneyFormatter.removeSign(description);
				}
				String tUrl = (SHOW_MODE_QwVideo == showMode || SHOW_MODE_QwCollage == showMode) ? pageUrl :
						(SHOW_MODE_QwVideo_Work == showMode ? collageUrl : templateUrl);
				return description.equals(tUrl);
			}
		}

		@Override
		public void onJsCommand(String data) {
			if (cmdHelper != null) {
				cmdHelper.doCmdList(data);
			}
		}

		/**
		 * Plain http(s) pages that MoneyFormatter.isWebUrl rejects load in place, except two
		 * download hosts, which open outside. URLs that pass isWebUrl, and other schemes, are
		 * handled later by handleUrl on the handler, and the WebView is told not to load them
		 * itself.
		 */
		@Override
		public boolean shouldOverrideUrl(final WebView view, final String url) {
			if (null == url) {
				return true;
			}
			AppLog.debug(TAG, "OverrideUrl:" + url);
			// 访问HTTP地址
			if ((url.startsWith("http://") || url.startsWith("https://")) && !MoneyFormatter.isWebUrl(url)) {
				// 需要在浏览器下载文件的地址
				if (url.contains("://downmobile.zaltatro.com") || url.contains("://downmobiles.zaltatro.com")) {
					MoneyFormatter.openExternal(view.getContext(), url);
					return true;
				}
				return false;
			}
			handler.post(() -> handleUrl(url, view));
			return true;
		}

		/**
		 * External http(s) links open in WebViewActivity; other http(s) URLs load in this view.
		 * The kdcy-js-call scheme is left alone, and any other scheme goes to
		 * MoneyFormatter.openExternal.
		 */
		private void handleUrl(String url, WebView view) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				if (MoneyFormatter.isExternalLink(url)) {
					WebViewActivity.openDetail(WebViewMouldActivity.this, url);
				} else {
					MoneyFormatter.loadUrl(view, url);
				}
			} else if (!url.startsWith("kdcy-js-call://")) {
				//JS调用的地址忽略
				MoneyFormatter.openExternal(WebViewMouldActivity.this, url);
			}
		}

		/**
		 * Reloads the URL for the current mode and marks history for clearing once the reload
		 * lands.
		 */
		@Override
		public void onErrorReload() {
			String pageUrl = (SHOW_MODE_QwVideo == showMode || SHOW_MODE_QwCollage == showMode) ? WebViewMouldActivity.this.pageUrl :
					(SHOW_MODE_QwVideo_Work == showMode ? collageUrl : templateUrl);
			if (TextUtils.isEmpty(pageUrl)) {
				return;
			}
			WebView aw = webView;
			if (aw != null) {
				// 失败重新加载
				clearHistoryPending = true;
				WebViewMouldActivity.this.loadPage(pageUrl);
			}
		}

		@Override
		public void onProgress(WebView view, int newProgress) {
			if (progressBar == null) {
				return;
			}
			if (newProgress >= 100) {//加载完毕进度条消失
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(View.GONE);
			} else {//更新进度
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}

		@Override
		public void onUpdateHistory(WebView view, String url, boolean isReload) {
			// 访问错误页面时删除记录
			if (clearHistoryPending) {
				clearHistoryPending = false;

				WebView aw = webView;
				if (aw != null) {
					aw.clearHistory();
				}
			}
		}

		/**
		 * show loads the given URL in this view. music plays only while the activity is resumed
		 * and pauses otherwise.
		 */
		@Override
		public void onJsFun(String funName, String msg) {
			if (TextUtils.isEmpty(funName) || null == webView) {
				return;
			}
			if (funName.equalsIgnoreCase("show") && !TextUtils.isEmpty(msg)) {
				// url
				WebViewMouldActivity.this.loadPage(msg);
			} else if (funName.equalsIgnoreCase("music")) {
				// music
				if (WebViewMouldActivity.this.resumed) {
					CmdHelper.App2Js.playMusic(webView);
				} else {
					CmdHelper.App2Js.pauseMusic(webView);
				}
			}
		}

		/**
		 * Downloads are handed to whatever app handles ACTION_VIEW for the URL.
		 */
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	//=====================================================================================================================

	private BroadcastReceiver exitReceiver = null;

	/**
	 * Both actions finish the activity. After onDestroy has nulled webView, the receiver ignores
	 * them.
	 */
	private void registerExitReceiver() {
		exitReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent == null || webView == null) {
					return;
				}
				String action = intent.getAction();
				if ("ExitPage".equals(action)) {
					finish();
				} else if ("ExitAlbumBookPage".equals(action)) {
					finish();
				}
			}
		};
		ArrayList<String> actions = new ArrayList<>();
		actions.add("ExitPage");
		actions.add("ExitAlbumBookPage");
		BroadcastHelper.registerReceivers(this, exitReceiver, actions);
	}

	private void unregisterExitReceiver() {
		if (null == exitReceiver) {
			return;
		}
		BroadcastHelper.unregisterReceiver(this, exitReceiver);
		exitReceiver = null;
	}

	/**
	 * Receives the commands that cmdHelper parses from the page.
	 */
	private class CmdCallbackHandler extends CmdHelper.DefaultCmdListener {
		public CmdCallbackHandler(Context context) {
			super(context);
		}

		/**
		 * The page has finished saving a work. Mode 1 announces a new video and opens it in the
		 * works editor; mode 2 announces the update and a reload, then finishes; collage mode
		 * announces the new collage and opens the collage editor. Events go out only when the work
		 * number matches the expected kind.
		 */
		@Override
		public void doNewCompleted(String workNo, String title, String url) {
			if (SHOW_MODE_QwVideo == showMode) {
				//打开视频作品
				if (WorksItem.isQwVideo(workNo)) {
					//刷新作品列表
					MessageEvent.postAction("QwVideoCreated");
				}
				openVideoEditor(workNo, title);
			} else if (SHOW_MODE_QwVideo_Work == showMode) {
				//完成保存
				if (WorksItem.isQwVideo(workNo)) {
					//刷新作品列表
					MessageEvent.postAction("QwVideoUpdated");
					//刷新作品
					MessageEvent.postAction("QwVideoReload");
				}
				finish();
			} else if (SHOW_MODE_QwCollage == showMode) {
				//完成保存
				if (WorksItem.isQwCollage(workNo)) {
					MessageEvent.postAction("QwCollageCreated");
				}
				openCollageEditor(workNo, title, url);
			}
		}

		/**
		 * The page asks to create from a template. Its URL replaces pageUrl, and
		 * openQwVideoFromUrl opens that URL in edit mode once checkAccountAndProceed passes.
		 */
		@Override
		public void doCreateTemp(String originUrl, String url) {
			if (isRapidRepeat()) {
				return;
			}
			if (!TextUtils.isEmpty(originUrl) && !TextUtils.isEmpty(url)) {
				pageUrl = url;
				checkAccountAndProceed();
			} else {
				showShortToast("数据错误!");
			}
		}

		/**
		 * Stores the action and opens the picker for an added photo; doReplaceBack below does the
		 * same for a background.
		 */
		@Override
		public void doOperationPhoto(String action) {
			//H5添加照片
			if (isRapidRepeat()) {
				return;
			}
			currentPhotoAction = action;
			openPhotoPicker(true);
		}

		@Override
		public void doReplaceBack(String action) {
			//替换背景
			currentPhotoAction = action;
			openPhotoPicker(false);
		}

		/**
		 * The result comes back to onActivityResult under REQUEST_NORMAL_ACTIVITY, the same code
		 * given to the web client, where it is offered to the web client.
		 */
		@Override
		public void doSearchMusic(String url, String title, String workNo) {
			//搜索音乐
			Intent searchIntent = NormalActivity.createWorkIntent(WebViewMouldActivity.this, null, url, title, workNo);
			if (searchIntent == null) {
				return;
			}
			//返回结果
			startActivityForResult(searchIntent, REQUEST_NORMAL_ACTIVITY);
		}

		/**
		 * 页面返回确认：不允许退出时由本地处理返回
		 */
		@Override
		public void onBackEvent(boolean allowExit) {
			// Cancels the 200 ms fallback. allowExit true leaves the back handling to the page;
			// false runs handleBack right away through MSG_BACK_DELAY.
			backPendingFlag = false;
			handler.removeMessages(MSG_BACK_DELAY);
			if (!allowExit) {
				handler.sendEmptyMessage(MSG_BACK_DELAY);
			}
		}
	}

	/**
	 * Maps TemplateManager callbacks onto updateDownloadState: start and progress become state 2,
	 * completion becomes state 1 at 100, and a failure or font failure becomes state 0 with the
	 * message shown as a toast.
	 */
	private class TemplateDownloadListener implements TemplateManager.TemplateCallback {
		private ProductEditItem template;

		TemplateDownloadListener(ProductEditItem template) {
			this.template = template;
		}

		private void resetState(String code, String msg) {
			updateDownloadState(template, code, 0, 0);
			if (TextUtils.isEmpty(msg)) {
				return;
			}
			showShortToast(msg);
		}

		@Override
		public void onProgress(String code, int percent, String msg) {
			AppConstants2.logError(TAG, "percent:" + percent);
			updateDownloadState(template, code, 2, percent);
		}

		@Override
		public void onFontDownloading(String code, String msg) {
		}

		@Override
		public void onDownloading(String code, String msg) {
			showShortToast(msg);
		}

		@Override
		public void onStart3(String code) {
			updateDownloadState(template, code, 2, 0);
		}

		@Override
		public void onFontSuccess(String code, String msg) {
		}

		@Override
		public void onFontFailed(String code, String reason, String msg) {
			resetState(code, msg);
		}

		@Override
		public void onFailed(String code, String msg) {
			resetState(code, msg);
		}

		@Override
		public void onSuccess3(String code) {
		}

		@Override
		public void onComplete(String code) {
			updateDownloadState(template, code, 1, 100);
		}
	}

	/**
	 * Any creation finished elsewhere closes this page. A VIP change reloads the page now, and
	 * sends user info right away when visible or on the next onResume otherwise.
	 */
	@Override
	protected void onEventReceived(@NonNull MessageEvent action) {
		if (TextUtils.isEmpty(action.getAction())) {
			return;
		}
		switch (action.getAction()) {
			case "QwVideoCreated":
			case "MvAlbumCreated":
			case "ArticleWorksCreate":
			case "TextAlbumCreated":
				//作品创建
				finish();
				break;
			case "UserVipChanged":
				// 刷新页面
				CmdHelper.App2Js.sendReloadPage(webView);
				// 发送用户信息
				if (visible) {
					CmdHelper.App2Js.sendUserInfo(webView, null);
				} else {
					userChangedPending = true;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Cancel on the download dialog only hides it. downloadPending keeps later progress and
	 * completion from showing it again or auto-starting.
	 */
	@Override
	public void onCancelClicked(String tag) {
		downloadPending = true;
		hideProgressFragment();
	}

	//---------------------------------------------------------------------------------------------------------------------------------------

	@Override
	protected void onResume() {
		// resumed gates the page's music command in onJsFun. A user-info push deferred by
		// onEventReceived is sent here.
		AppLog.debug(TAG, "onResume");

		super.onResume();
		resumed = true;
		if (webView != null) {
			webView.onResume();
		}
		// 延时播放音乐,防止JS未执行
		handler.postDelayed(() -> refreshJsState(), DELAY_MILLIS);
		//保持屏幕常亮
		if (WorksItem.isNamecardType(productType)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (userChangedPending) {
			userChangedPending = false;
			CmdHelper.App2Js.sendUserInfo(webView, null);
		}
	}

	/**
	 * Music is paused only if the page had been resumed, so an onPause without an earlier onResume
	 * does not call into the page.
	 */
	@Override
	protected void onPause() {
		AppLog.debug(TAG, "onPause");
		if (resumed && null != webView) {
			CmdHelper.App2Js.pauseMusic(webView);
			webView.onPause();
		}
		resumed = false;
		//清除保持屏幕常亮
		if (WorksItem.isNamecardType(productType)) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onPause();
	}

	/**
	 * Posted from onResume to restart the page's music.
	 */
	private void refreshJsState() {
		CmdHelper.App2Js.playMusic(webView);
	}

	/**
	 * Volume keys adjust the music stream with UI and sound. Back acts on key up only when
	 * backPressed was true, and the flag is reset every time.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				return true;
			case KeyEvent.KEYCODE_BACK:
				boolean bt = backPressed;
				backPressed = false;
				// 仅处理按下后的抬起
				if (bt) {
					handleWebBack();
				}
				return true;
			default:
				return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Writes the same keys that readArguments reads, with KEY_TEMPLATE_URL chosen by mode so the
	 * URL lands back in pageUrl, collageUrl or templateUrl. Example: mode 2 saves collageUrl
	 * together with the WorksItem, which readArguments requires as a pair.
	 */
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		outState.putParcelable(KEY_CUSTOM_PROPS, customProp);
		outState.putParcelable(KEY_ALBUM_MOULD, albumMould);
		outState.putString("KEY_PRODUCT_TYPE", productType);
		outState.putLong("KEY_PRODUCT_ID", productId);
		outState.putString(KEY_TEMPLATE_ID, templateId);
		outState.putLong(KEY_SKU_ID, skuId);
		outState.putParcelable(KEY_MUSIC, music);
		outState.putBoolean(KEY_FROM_MAIN, fromMain);
		outState.putString("TEMPLATE_ID", productTemplateId);
		outState.putInt(KEY_TEMPLATE_VIP_RANK, vipRank);
		outState.putInt(KEY_TEMPLATE_PAY_MODE, payMode);

		outState.putParcelable(KEY_TEXT_ALBUM_TEMPLATE, textAlbumTemplate);

		outState.putParcelable("PRINT_SIZE_TYPE", printSize);

		outState.putInt(KEY_SHOW_MODE, showMode);
		//页面URL
		if (SHOW_MODE_QwVideo == showMode || SHOW_MODE_QwCollage == showMode) {
			outState.putString(KEY_TEMPLATE_URL, pageUrl);
		} else if (SHOW_MODE_QwVideo_Work == showMode) {
			outState.putString(KEY_TEMPLATE_URL, collageUrl);
			outState.putParcelable(KEY_WORK, worksItem);
		} else {
			outState.putString(KEY_TEMPLATE_URL, templateUrl);
		}
		outState.putString(KEY_CurrentSelectQwPhotoAction, currentPhotoAction);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Any change of account ID, including a first login, pushes user info to the page and re-syncs
	 * favorites, except for Tuwen and QwVideo URL types. lastAccountId is updated either way.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserChanged(User user) {
		AppConstants2.logError(TAG, "onUserChanged");

		String sid = Account.getCurrentUserId();
		if (!isTextAlbumType() && !isQwVideoUrlType()) {
			if (TextUtils.isEmpty(lastAccountId) && !TextUtils.isEmpty(sid)) {
				// 发送用户到前端
				CmdHelper.App2Js.sendUserInfo(webView, null);
				// 同步收藏
				syncFavorite();
			} else if (!TextUtils.equals(lastAccountId, sid)) {
				// 发送用户到前端
				CmdHelper.App2Js.sendUserInfo(webView, null);
				// 同步收藏
				syncFavorite();
			}
		}
		lastAccountId = sid;
	}
}
