/*
 * Shows an e-card, an article list or a website on one screen, with three bottom tabs.
 * restoreArguments fills the URLs and numbers from the launch extras or saved state, then onCreate
 * builds the title bar, a WebView created in code and the listeners, and calls switchType.
 * switchType either loads the chosen URL into the WebView or shows the article fragment instead.
 * When a server detail arrives, applyDetail replaces the URLs and forces a fresh switch. Page
 * events come in through WebClient and in-page commands through CmdHelper, while back requests and
 * music pings travel as handler messages.
 */
package com.pririto.custom.ecard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.blog.www.guideview.GuideBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.ShareDialogFragment;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.article.ArticleEditActivity;
import com.pririto.custom.article.ArticlesActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.card.VCard;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.common.WebViewHelper;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.ShareHelper;
import com.pririto.liuying.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ECardPreviewActivity extends BaseActivity implements View.OnClickListener, ShareDialogFragment.ShareDialogListener,
        TuwenListFragment.ListHostCallback {

	protected static final String TAG34 = ECardPreviewActivity.class.getSimpleName();

	//跳转requestCode
	private static final int REQUEST_NORMAL = 112;
	
	/**
	 * Bundle keys shared by both start methods, restoreArguments and onSaveInstanceState; changing
	 * a value stops state saved under the old key from being restored.
	 */
	private static final String KEY_ECARD_URL = "KEY_ECARD_URL";
	private static final String KEY_EWEB_URL = "KEY_EWEB_URL";
	private static final String KEY_ECARD_NO = "EXTRA_ECARD_NO";
	private static final String KEY_EWEB_NO = "EXTRA_EWEB_NO";

	private static final String KEY_TITLE = "TITLE_KEY";
	private static final String KEY_WEB_TYPE="KEY_WEB_TYPE";
	private static final String LABEL_TEXT_1="名片";
	private static final String LABEL_TEXT_2="文章";
	private static final String LABEL_TEXT_3="官网";
	private static final String LABEL_TEXT_4="预览";

    /**
     * Tab types. titleForType returns an empty label for any other value, and both start methods
     * then return without launching.
     */
    public static final int TYPE_CARD = 1;
    public static final int TYPE_PROMOTION = 2;
    public static final int TYPE_WEB = 3;

	private static final String KEY_PROGRESS_BG="EXTRA_PROGRESS_BG";
	private  static final  String KEY_SHARE_URL="KEY_SHARE_URL";
	private static final String KEY_SHARE_IMAGE_URL = "KEY_SHARE_IMAGE_URL";
	private static final String KEY_SHARE_TITLE="EXTRA_SHARE_TITLE";
	private static final String KEY_SHARE_CONTENT="EXTRA_SHARE_CONTENT";
	private static final String KEY_FULL_SCREEN = "EXTRA_SHOW_FULL_SCREEN";
	private static final String KEY_HIDE_TITLE_BAR = "EXTRA_SHOW_HIDE_TITLE_BAR";
	/**
	 * onMessage handles MSG_BACK and MSG_JS_PING; BackEventListener sends the literal 30, so
	 * MSG_BACK must keep that value.
	 */
	private static final int MSG_REFRESH = 20;
	private static final int MSG_BACK=30;
	private static final int MSG_JS_PING = 40;

	/**
	 * Message handler for this activity: WebClient posts URL handling onto it, and onMessage
	 * receives what is sent to it.
	 */
	private final ActivityPresenter handler=new ActivityPresenter(this);
	protected BroadcastReceiver receiver=null;

	/**
	 * Delay before the music ping that onResume schedules.
	 */
	private static final int DELAY_MS = 200;

	private static final int REQUEST_CONTACTS_READ = 51;
	private static final int REQUEST_CONTACTS_WRITE = 52;

	private int progressBg=0;
	/**
	 * URL of the active web tab; onErrorReload reloads it and shouldShowError compares against it.
	 * Switching to the article tab leaves it unchanged.
	 */
	private String currentUrl = "";
    private String shareUrl = "";
    private String shareImageUrl = "";
	/**
	 * Starts as the card tab, but restoreArguments overwrites it from the bundle; a bundle without
	 * the key gives 0, which matches no tab.
	 */
	private int webType=1;
	/**
	 * Empty means a guest; it is read again in onCreate, onResume and onUserChanged.
	 */
	private String userId="";
	private String userToken;

	private TextView titleBackView;
	private TextView titleTextView;
	private View titleBarRoot;
	private ProgressBar progressBar;
	private WebView webView;

	private View bottomLayout;
	private View tabCardView;
	private View tabPromotionView;
	private View tabWebView;
	private ImageView editView;
	private View forbidLayout;
	private TextView forbidTipView;

	private SharedPreferences preferences;
	private ECardDetail ecardBean;

	private AudioManager audioManager;
	private ShareHelper.WebContent webContent = null;

	private CmdHelper cmdHelper = new CmdHelper();

	private static final int REQUEST_FILE_CHOOSER = 1234;
	private WebClient webClient=new WebClient(this,REQUEST_FILE_CHOOSER,REQUEST_NORMAL);
    private boolean fullScreen;

	private TuwenListFragment promotionFragment;

	private String rulesUrl;

	/**
	 * Held between saveVCards and the permission grant, so that onContactsPermissionGranted can
	 * write these entries.
	 */
	private List<VCard.VCardBean> vCards;
	private String contactsName;

    private String ecardUrl;
    private String ewebUrl;
	private String ecardNo;
	private String ewebNo;

	private String shareTitle;
	private String shareContent;

	private boolean hideTitleBar;
	private RelativeLayout webContainer;

	// 当前是否页面加载完毕显示
	private boolean pageLoaded;
	/**
	 * Set when a content-update event arrives while the screen is hidden; onResume then reloads
	 * the page and the card once.
	 */
	private boolean pendingReload;
	/**
	 * Each guide is attempted at most once per activity instance; the flag is set even when the
	 * stored prefs say the tip was already seen.
	 */
	private boolean cardGuideShown;
	private boolean promotionGuideShown;
	private boolean webGuideShown;
	/**
	 * Static pass-throughs let the inner classes and BackEventListener reach private state and
	 * methods through an explicit activity reference.
	 */
	static ProgressBar getProgressBar(ECardPreviewActivity el){return el.progressBar;}
    static String getCurrentUrl(ECardPreviewActivity el){return el.currentUrl;}
	static String getUserId(ECardPreviewActivity el){return el.userId;}
	static WebView getWebView(ECardPreviewActivity el){return el.webView;}
	static void requireBindPhone(ECardPreviewActivity el){el.promptBindPhone();}
	static void openProductDetail(ECardPreviewActivity el, String li){el.startProductDetail(li);}
	static void saveContacts(ECardPreviewActivity el, List<VCard.VCardBean> vCards, String fileName){el.saveVCards(vCards, fileName);}
	static void openShare(ECardPreviewActivity el){el.showShareDialog();}
	static void onDetailLoaded(ECardPreviewActivity el, ECardDetail e){el.applyDetail(e);}
	/**
	 * WebView callbacks for this screen: routes link clicks, load errors, progress, JS commands
	 * and history clearing back into the activity.
	 */
	private class WebClient extends WebViewHelper.FileChooserHost  {
		/**
		 * Set before an error reload or when a known error page appears; the next history update
		 * clears the WebView's back stack once, then resets the flag.
		 */
		private boolean pendingClearHistory;
		public WebClient(Activity a,int r1,int r2){super(a,r1,r2);}

		/**
		 * Runs on the handler after shouldOverrideUrl. An http(s) URL opens in a detail screen
		 * when it is an external link, opens the product screen when it is a product URL other
		 * than the page already shown, and otherwise loads in place. Any other scheme opens
		 * externally, except the JS-call scheme, which is dropped here.
		 */
		private void handleUrl(String url, WebView view){
			if(url.startsWith("http://") || url.startsWith("https://")) {
				if (MoneyFormatter.isExternalLink(url)){
					WebViewActivity.openDetail(ECardPreviewActivity.this, url);
				} else if(!url.equals(getCurrentUrl(ECardPreviewActivity.this)) && ProductDetailActivity.isProductUrl(url)) {
					openProductDetail(ECardPreviewActivity.this, url);
				} else {
					MoneyFormatter.loadUrl(view, url);
				}
			}else if(!url.startsWith("kdcy-js-call://")){
				MoneyFormatter.openExternal(ECardPreviewActivity.this, url);
			}
		}
		@Override
		public void onErrorReload(){
			// There is nothing to reload until a tab URL has been set.
			if(TextUtils.isEmpty(getCurrentUrl(ECardPreviewActivity.this))){
				return;
			}
			if(getWebView(ECardPreviewActivity.this)!=null){
				pendingClearHistory=true;
				MoneyFormatter.loadUrl(getWebView(ECardPreviewActivity.this), getCurrentUrl(ECardPreviewActivity.this));
			}
		}
		@Override
		public void onJsCommand(String url){
			if(getCmdHelper(ECardPreviewActivity.this)!=null){
				getCmdHelper(ECardPreviewActivity.this).doCmdList(url);
			}
		}
		/**
		 * Downloads go to whichever app handles a VIEW intent for the URL; the remaining arguments
		 * are ignored.
		 */
		@Override
		public void onDownloadStart(String li, String s0, String s1, String s2, long li2){
			Uri uri = Uri.parse(li);
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			ECardPreviewActivity.this.startActivity(i);
		}
		@Override
		public void onProgress(WebView view, int progress) {
			if(getProgressBar(ECardPreviewActivity.this)==null){
				return;
			}

			// At 100 the bar is filled and then hidden; any lower value shows it again, so every
			// new load makes it reappear.
			if (progress >= 100) {
				getProgressBar(ECardPreviewActivity.this).setProgress(progress);
				getProgressBar(ECardPreviewActivity.this).setVisibility(View.GONE);
			} else {
				getProgressBar(ECardPreviewActivity.this).setVisibility(View.VISIBLE);
				getProgressBar(ECardPreviewActivity.this).setProgress(progress);
			}
		}

		@Override
		public boolean shouldShowError(String url) {
			// The argument is first compared with two known error texts, and a match marks history
			// for clearing and shows the error. Otherwise the error shows only when the URL equals
			// currentUrl after removeSign strips it (applied only when it contains the marker), so
			// a failure on any other URL never replaces the view.
			if ("404 - 找不到文件或目录。".equals(url) || "无法找到资源。".equals(url)) {
				pendingClearHistory = true;
				return true;
			} else if(TextUtils.isEmpty(url)){
				return false;
			} else {
				return (url.contains("xmsign") ? MoneyFormatter.removeSign(url) : url).equals(getCurrentUrl(ECardPreviewActivity.this));
			}
		}

		@Override
		public void onUpdateHistory(WebView view, String url, boolean isReload){
			if(pendingClearHistory){
				pendingClearHistory=false;
				if(getWebView(ECardPreviewActivity.this)!=null){
					getWebView(ECardPreviewActivity.this).clearHistory();
				}
			}
		}

		@Override
		public boolean shouldOverrideUrl(final WebView view, final String url) {
			if (url==null){
				return true;
			}

			AppLog.debug(TAG34, "OverrideUrl:" + url);
			// The WebView keeps plain http(s) links that isWebUrl rejects (returns false), except
			// links to two download hosts, which open externally. Every other URL is consumed
			// (returns true) and passed to handleUrl.
			if ((url.startsWith("http://") || url.startsWith("https://")) && !MoneyFormatter.isWebUrl(url)){
				if(url.contains("://downmobile.zaltatro.com") || url.contains("://downmobiles.zaltatro.com")){
					MoneyFormatter.openExternal(view.getContext(), url);
				}
                else{
                    return false;
                }
			}
			else{
				// Posting makes handleUrl run after this callback has returned.
				getHandler(ECardPreviewActivity.this).post(() -> handleUrl(url, view));
			}
			return true;
		}

		@Override
		public void onJsFun(String name, String val){
			if(TextUtils.isEmpty(name)){
				return;
			}

			// Names match case-insensitively, and unknown names are ignored.
			if(name.equalsIgnoreCase("share")){
				openShare(ECardPreviewActivity.this);
			}else if(name.equalsIgnoreCase("show")){
				if(getWebView(ECardPreviewActivity.this)!=null && !TextUtils.isEmpty(val)){
					MoneyFormatter.loadUrl(getWebView(ECardPreviewActivity.this), val);
				}
			}else if(name.equalsIgnoreCase("music")){
				//每次点击,都重新播放音乐
				CmdHelper.App2Js.playMusic(getWebView(ECardPreviewActivity.this));
			}
		}

		@Override
		public void onPageStarted(WebView view, String title) {

		}
	}
	
	/**
	 * Result of fetchProduct. Every outcome first removes the cover that onStart put up. A detail,
	 * or the first item of a list, goes to applyDetail; null, an empty list or an error shows a
	 * toast, using the server message when there is one.
	 */
	private LoadCallback<ECardDetail> serverCallback=new LoadCallback<ECardDetail>(){
		
		@Override
		public void onSuccess(ECardDetail det){
			removeCoverOnUi();
			if(det!=null) {
				onDetailLoaded(ECardPreviewActivity.this, det);
			}else{
				showShortToast("出错了!");
			}
		}

		@Override
		public void onListSuccess(List<ECardDetail> list){
			removeCoverOnUi();
			if(list!=null && !list.isEmpty()) {
				onDetailLoaded(ECardPreviewActivity.this, list.get(0));
			}else{
				showShortToast("出错了!");
			}
		}
		
		@Override
		public void onError(int code, String msg) {
			removeCoverOnUi();
			showShortToast(TextUtils.isEmpty(msg)?"出错了!":msg);
		}

		@Override
		public void onStart() {
			showTransparentCover();
		}
	};

	/**
	 * Ties page music to audio focus: gaining focus plays it, a transient or permanent loss pauses
	 * it, and a permanent loss also gives focus up. Other codes, such as ducking, are ignored.
	 */
	private AudioManager.OnAudioFocusChangeListener audioFocusListener=new AudioManager.OnAudioFocusChangeListener(){

		@Override
		public void onAudioFocusChange(int focusChange){
			switch(focusChange){

				case AudioManager.AUDIOFOCUS_GAIN:
					//Focus gained
					CmdHelper.App2Js.playMusic(getWebView(ECardPreviewActivity.this));
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					//Lost focus for a short time
					CmdHelper.App2Js.pauseMusic(getWebView(ECardPreviewActivity.this));
					break;

				case AudioManager.AUDIOFOCUS_LOSS:
					//Lost focus for an unbounded amount of time
					CmdHelper.App2Js.pauseMusic(getWebView(ECardPreviewActivity.this));
					if(getAudioManager(ECardPreviewActivity.this)!=null) {
						getAudioManager(ECardPreviewActivity.this).abandonAudioFocus(getAudioFocusListener(ECardPreviewActivity.this));
					}
					break;
			}
		}
	};

	/**
	 * Non-static handler for commands from the page. BackEventListener extends it, which is why
	 * its constructor makes an outer-instance super call. Actions that need an account send a
	 * guest to login instead.
	 */
	class JsCallbackHandler extends CmdHelper.DefaultCmdListener{
		public static final int LEVEL_LOW = 10;
		public static final int LEVEL_MEDIUM = 20;
		public static final int LEVEL_HIGH = 30;

		public JsCallbackHandler(Context c){
			super(c);
		}
		
		//搜索页, 参数: 搜索关键字
		@Override
		public void doSearchMusic(String key, String singer, String song){
			//关键字搜索,移动到NormalActivity
			Intent i = NormalActivity.createWorkIntent(ECardPreviewActivity.this,null,key, singer, song);
			// A null intent means there is nothing to open.
			if(i == null){
				return;
			}
			ECardPreviewActivity.this.startActivityForResult(i, REQUEST_NORMAL);
		}

		//号码及姓名
		@Override
		public void doContactList(List<VCard.VCardBean> vCards, String fileName) {
			// An empty list saves nothing, and a guest is sent to login before any permission
			// request.
			if(vCards == null || vCards.isEmpty()){
				return;
			}

			if(TextUtils.isEmpty(getUserId(ECardPreviewActivity.this))){
				ECardPreviewActivity.this.goToLogin();
				return;
			}

			ECardPreviewActivity.saveContacts(ECardPreviewActivity.this, vCards, fileName);
		}

		@Override
		public void doEditWork(String workNo, String workName) {
				// An empty work number stops here; otherwise a logged-in user goes to the e-card
				// editor.
				if(TextUtils.isEmpty(workNo)){
					return;
				}

				if(TextUtils.isEmpty(getUserId(ECardPreviewActivity.this))){
					ECardPreviewActivity.this.goToLogin();
					return;
				}
				ECardEditActivity.start(ECardPreviewActivity.this,false);
		}

		@Override
		public void doBindTel() {
			ECardPreviewActivity.requireBindPhone(ECardPreviewActivity.this);
		}
		
		@Override
		public void doLogin() {
			// Reads the account directly rather than the cached userId, so a login made since the
			// last refresh counts.
			if(TextUtils.isEmpty(Account.getCurrentUserId())){
				ECardPreviewActivity.this.goToLogin();
			}
		}

		@Override
		public void doShowMoney(List<String> names) {
			if(names!=null){
				names.isEmpty();
			}
		}
	}

	/**
	 * More pass-throughs, used by BackEventListener, WebClient and the audio listener.
	 */
	static BaseActivity.ActivityPresenter getHandler(ECardPreviewActivity el){return el.handler;}
    static CmdHelper getCmdHelper(ECardPreviewActivity el){return el.cmdHelper;}
    static AudioManager getAudioManager(ECardPreviewActivity el){return el.audioManager;}
    static AudioManager.OnAudioFocusChangeListener getAudioFocusListener(ECardPreviewActivity el){return el.audioFocusListener;}
	/**
	 * Built during field initialisation with this activity as both outer instance and context;
	 * onCreate attaches it to cmdHelper and then gives it the prefs and the WebView.
	 */
	private CmdHelper.DefaultCmdListener cmdListener = new BackEventListener(this, this);

	/**
	 * 初始化点击监听
	 */
	private void initListeners(){
		// Must run after initViews, because all of these views come from findViewById there;
		// updateTabs then marks the restored tab.
		tabCardView.setOnClickListener(this);
		tabPromotionView.setOnClickListener(this);
		tabWebView.setOnClickListener(this);
		editView.setOnClickListener(this);
		forbidLayout.setOnClickListener(this);

		updateTabs();

		webClient.setCustomViewContainer(webView, (FrameLayout) findViewById(R.id.fullWebViewLayout));
	}

	/**
	 * An empty result marks the type as invalid for the start methods.
	 */
	private static String titleForType(int type){
		switch (type){
			case TYPE_CARD:
				return LABEL_TEXT_1;
			case TYPE_PROMOTION:
				return LABEL_TEXT_2;
			case TYPE_WEB:
				return LABEL_TEXT_3;
			default:
				return "";
		}
	}

	/**
	 * 尚未绑定手机
	 */
	private void promptBindPhone() {
		LoginActivity.prepareOneKeyLoginIfNeeded(this);
		showShortToast("请先绑定手机");
	}

	/**
	 * 新建提是文章,打开编辑器
	 */
	private void openArticleEdit(){
		// A guest goes to login, and the editor opens only when ArticlesActivity.checkStorageSpace
		// passes.
		if (TextUtils.isEmpty(userId)){
			goToLogin();
			return;
		}
		if(ArticlesActivity.checkStorageSpace(this)) {
			ArticleEditActivity.start(this, 0L, false, null, true, false);
		}
	}

	/**
	 * 编辑相关, 先登陆, 再调不同的接口进行跳转
	 */
	private void onEditClick(){
		if (TextUtils.isEmpty(userId)){
			goToLogin();
			return;
		}
		// The edit button acts on the current tab: the card editor, a new article, or the website
		// editor for ewebNo. Any other value does nothing.
		switch(webType){
			case TYPE_CARD:{
				ECardEditActivity.start(this,false);
			} break;

			case TYPE_PROMOTION:{
				openArticleEdit();
			} break;

			case TYPE_WEB:{
				WebEditActivity.startWithWebNo(this, ewebNo);
			} break;
			default:/*ignore*/break;
		}

	}

	/**
	 * 内容规范
	 */
	private void openRules(){
		WebViewActivity.openDetailWithTitle(this, rulesUrl, "内容规范");
	}

	private void startProductDetail(String li) {
		ProductDetailActivity.startFromUrl(this, li);
	}

	/**
	 * 隐藏掉碎片Fragment
	 */
	private void hidePromotionFragment(){
		// The banner belongs to the article tab, so it is hidden even when the activity is no
		// longer alive.
		if(forbidLayout != null){
			forbidLayout.setVisibility(View.GONE);
		}

		// No fragment transaction runs after the activity is gone, and there is nothing to hide if
		// the fragment was never shown.
		if(!isAlive()) {
			return;
		}
		if(promotionFragment == null) {
			return;
		}
		getSupportFragmentManager().beginTransaction()
								   .hide(promotionFragment)
								   .commit();
	}

	/**
	 * Reads the bundle written by a start method or by onSaveInstanceState. A null bundle keeps
	 * every default, including the card tab.
	 */
	private void restoreArguments(Bundle bd){
		if(bd==null){
			return;
		}

		shareImageUrl = bd.getString(KEY_SHARE_IMAGE_URL);
		shareUrl = bd.getString(KEY_SHARE_URL);

		shareTitle=bd.getString(KEY_SHARE_TITLE);
		shareContent=bd.getString(KEY_SHARE_CONTENT);

		// getInt returns 0 when the key is missing.
		webType=bd.getInt(KEY_WEB_TYPE);
		progressBg = bd.getInt(KEY_PROGRESS_BG, 0);
		fullScreen = bd.getBoolean(KEY_FULL_SCREEN);
		hideTitleBar = bd.getBoolean(KEY_HIDE_TITLE_BAR);

        ecardUrl = bd.getString(KEY_ECARD_URL);
        ewebUrl = bd.getString(KEY_EWEB_URL);
		ecardNo = bd.getString(KEY_ECARD_NO);
		ewebNo = bd.getString(KEY_EWEB_NO);

		// Depends on onCreate reading userId first. A guest gets the demo pages from the
		// repository's folder data, with no numbers and no detail. A logged-in user reuses the
		// cached detail when its work number equals ecardNo; otherwise a fetch starts, and its
		// result arrives through serverCallback.
		if(TextUtils.isEmpty(getUserId(ECardPreviewActivity.this))){
			ECardTemplate folder = ECardRepository.getInstance().getFolderData();
			this.ecardUrl=folder.getEcardDemoPage();
			this.ewebUrl=folder.getWebsiteDemoPage();

			this.ecardNo=null;
			this.ewebNo=null;
			ecardBean=null;
		} else {
			ECardDetail p = ECardRepository.getInstance().getProduct();
			if (p != null && p.getWorkNo().equals(ecardNo)) {
				ecardBean = p;
			} else {
				ECardRepository.getInstance().fetchProduct(getUserId(ECardPreviewActivity.this), serverCallback);
			}
		}

		// The article tab leaves currentUrl as it was (empty on a fresh start), so onIdle loads
		// nothing for it.
		if(TYPE_CARD == webType){
			currentUrl = ecardUrl;
		}else if(TYPE_WEB==webType){
			currentUrl = ewebUrl;
		}
	}

	private void initTitleBar(){
		titleBarRoot = findViewById(R.id.title_bar_root);
		titleBackView = (TextView)findViewById(R.id.txt_title_bar_back);
		titleTextView = (TextView)findViewById(R.id.txt_title_bar_title);
		progressBar=(ProgressBar)findViewById(R.id.web_progress_bar);

		titleBackView.setOnClickListener(this);

		if(hideTitleBar && titleBarRoot!=null){
			titleBarRoot.setVisibility(View.GONE);
		}

		// A value of 0 keeps the layout's background; any other value is applied as a colour int.
		if(progressBg != 0){
			progressBar.setBackgroundColor(progressBg);
		}
	}

	private void initViews(){
		bottomLayout = findViewById(R.id.bottom_layout);
		tabCardView=bottomLayout.findViewById(R.id.tabCardView);
		tabPromotionView=bottomLayout.findViewById(R.id.tabPromotionView);
		tabWebView=bottomLayout.findViewById(R.id.tabWebView);
		editView = (ImageView)findViewById(R.id.editView);
		forbidLayout = findViewById(R.id.forbidLayout);
		forbidTipView = (TextView) findViewById(R.id.forbidTipView);

		webContainer = (RelativeLayout) findViewById(R.id.web_container);
		// The WebView is built with the application context and added so that it fills
		// webContainer; onDestroy passes both to destroyWebView.
		webView = new WebView(getApplicationContext());
		webContainer.addView(webView, new RelativeLayout.LayoutParams(-1,-1));
	}

	private void initWebSettings(){
		WebViewHelper.initWebViewSetting(webView, webClient);
		//显示滚动条
		if(webView != null){
			webView.setVerticalScrollBarEnabled(true);
		}
	}

	private void goBackOrFinish(){
		// Back stays inside the WebView only while it has history and isWebUrl rejects the current
		// page; otherwise finishToMainIfRoot runs and the screen finishes.
		if (webView != null && webView.canGoBack() && !MoneyFormatter.isWebUrl(webView.getUrl())) {
			AppLog.info(TAG34, "webView goBack:" + webView.getUrl());
			webView.goBack();
		} else {
			finishToMainIfRoot();
			finish();
		}
	}

	private void handleBack() {
		goBackOrFinish();
	}

	/**
	 * For a logged-in user with either page URL missing, starts a fetch. Every switchType calls
	 * this, so the tabs can fill in after a login.
	 */
	private void reloadCardIfNeeded() {
		if (!TextUtils.isEmpty(userId)) {
			if (TextUtils.isEmpty(this.ecardUrl) || TextUtils.isEmpty(this.ewebUrl)) {
				ECardRepository.getInstance().fetchProduct(getUserId(ECardPreviewActivity.this), serverCallback);
			}
		}
	}

	/**
	 * Keeps the entries and file name for onContactsPermissionGranted, which runs only once the
	 * permissions are granted.
	 */
	private void saveVCards(List<VCard.VCardBean> vCards, String fileName) {
		this.vCards=vCards;
		this.contactsName=fileName;

		ContactsPermissions.requestContactsPermissions(this);
	}

	private void showCardGuide() {
		// Skipped when already attempted or when another tab is active; the stored pref decides
		// whether the overlay appears, and it is marked as seen before showing.
		if(cardGuideShown){
			return;
		}
		if(TYPE_CARD != webType){
			return;
		}

		cardGuideShown = true;

		if(GuideTipPrefs.shouldShowEcardCreateTip(preferences)){
			GuideTipPrefs.markEcardCreateTipShown(preferences);
			showGuide(editView, new GuideTip(R.drawable.ic_create_ecard_tip));
		}
	}

	private void showPromotionFragment(){
		if(forbidLayout!=null) {
			// A detail with a non-zero pub state shows the warning banner with its text, and takes
			// rulesUrl from the detail's chat URL for openRules. With no detail, or a zero state,
			// the banner stays hidden.
			if (ecardBean != null && ecardBean.getPubState() != 0) {
				forbidLayout.setVisibility(View.VISIBLE);
				forbidTipView.setText(ecardBean.getPubStateWarning());
				rulesUrl = ecardBean.getChatUrl();
			} else {
				forbidLayout.setVisibility(View.GONE);
			}
		}

		if(!isAlive()) {
			return;
		}

		// A fragment already found under its class-name tag is shown again and asked to retry.
		// Otherwise a new one replaces the container's content under that tag, so later lookups
		// find it.
		String tag = TuwenListFragment.class.getName();
		promotionFragment = (TuwenListFragment)getSupportFragmentManager().findFragmentByTag(tag);
		if(promotionFragment!=null){
			getSupportFragmentManager().beginTransaction()
									   .show(promotionFragment)
									   .commit();

			promotionFragment.onRetry();
		} else {
			promotionFragment = TuwenListFragment.newInstance();

			getSupportFragmentManager().beginTransaction()
									   .replace(R.id.fragment_promotions, promotionFragment, tag)
									   .commit();
		}
	}

	/**
	 *  显示引导层
	 */
	private void showGuide(View target, GuideTip component) {
		// A null target or component shows nothing; otherwise one overlay pointing at the target
		// is built with that single component.
		if(target == null){
			return;
		}
		if(component == null){
			return;
		}

		GuideBuilder builder= new GuideBuilder();
		builder.setTargetView(target)
			   .setHighTargetGraphStyle(1)
			   .setAlpha(150)
			   .setOverlayTarget(false)
			   .setOutsideTouchable(false);
		builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener(){

			@Override
			public void onShown(){

			}

			@Override
			public void onDismiss(){

			}
		});
		builder.addComponent(component);
		com.blog.www.guideview.Guide guide=builder.createGuide();
		guide.setShouldCheckLocInWindow(false);
		guide.show(this);
	}

	private void showPromotionGuide(){
		if(promotionGuideShown){
			return;
		}
		if(TYPE_PROMOTION != webType){
			return;
		}

		promotionGuideShown=true;

		if(GuideTipPrefs.shouldShowArticleTip(preferences)){
			GuideTipPrefs.markCreateArticleTipShown(preferences);
			showGuide(editView, new GuideTip(R.drawable.ic_create_promotion_tip));
		}
	}

	/**
	 * 分享
	 */
	private void showShareDialog(){
		// The share content is built once from the detail, falling back to the detail's title when
		// the share title is empty, and reused afterwards. With neither content nor a detail, no
		// dialog opens.
		if(webContent==null && ecardBean!=null){
			webContent = new ShareHelper.WebContent(ecardBean.getShareContent(), ecardBean.getSharePic(),
					TextUtils.isEmpty(ecardBean.getShareTitle()) ? ecardBean.getTitle() : ecardBean.getShareTitle(),
					ecardBean.getShareUrl(), ecardBean.getWorkNo(), ecardBean.getSharePicMini());
		}
		if(webContent==null){
			return;
		}
		FragmentManager fm = getSupportFragmentManager();
		DialogFragment df = ShareDialogFragment.newInstance(0, null, webContent, true);
		df.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogStyleBottom);
		df.setCancelable(true);
		df.show(fm, ShareDialogFragment.class.getName());
	}

	private void showWebGuide(){
		if(webGuideShown){
			return;
		}
		if(TYPE_WEB != webType){
			return;
		}

		webGuideShown=true;
		if(GuideTipPrefs.shouldShowWebCreateTip(preferences)){
			GuideTipPrefs.markWebCreateTipShown(preferences);
			showGuide(editView, new GuideTip(R.drawable.ic_create_web_tip));
		}
	}

	private void postRefresh(){
		handler.sendEmptyMessage(MSG_REFRESH);
	}

	/**
	 * Guide component that shows a single tip image in a full-width vertical layout; its anchor,
	 * fit position and offsets are fixed values handed to the guide library.
	 */
	private static class GuideTip implements com.blog.www.guideview.Component {

		private final int drawableRes;

		GuideTip(@DrawableRes int drawableRes){
			this.drawableRes = drawableRes;
		}

		@Override
		public int getAnchor() {
			return 2;
		}

		@Override
		public int getXOffset() {
			return -80;
		}

		@Override
		public int getFitPosition() {
			return 16;
		}

		@Override
		public int getYOffset() {
			return 0;
		}

		@Override
		public View getView(final LayoutInflater inflater){
			LinearLayout ll = new LinearLayout(inflater.getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setLayoutParams(params);

			ImageView iv = new ImageView(inflater.getContext());
			iv.setImageResource(drawableRes);
			ll.removeAllViews();
			ll.addView(iv);
			return ll;
		}
	}

	// 加载页面
	public static void startWithDetail(Context c, ECardDetail detail, int type) {
		// A null context or an unknown type starts nothing.
		if(c==null){
			return;
		}

		String title = titleForType(type);
		if(TextUtils.isEmpty(title)){
			return;
		}

        String ecardUrl="", ewebUrl="";
        String ecardNo="", ewebNo="";
        // A null detail launches with empty URLs and numbers, which restoreArguments replaces with
        // demo pages for a guest or a fetch otherwise. A detail that lacks either page URL cancels
        // the launch.
        if (detail!=null){
            ecardUrl=detail.getEcardPage();
            ewebUrl=detail.getWebsitePage();

            ecardNo=detail.getWorkNo();
            ewebNo=detail.getWebsiteWorkNo();

            if(TextUtils.isEmpty(ecardUrl) || TextUtils.isEmpty(ewebUrl)) {
                return;
            }
        }

        Intent i = new Intent(c, ECardPreviewActivity.class);

        Bundle bd=new Bundle(8);
        bd.putString(KEY_ECARD_URL, ecardUrl);
        bd.putString(KEY_EWEB_URL, ewebUrl);
		bd.putString(KEY_ECARD_NO, ecardNo);
		bd.putString(KEY_EWEB_NO, ewebNo);

        bd.putString(KEY_TITLE, FormatUtils.nullToEmpty(title));
        bd.putInt(KEY_WEB_TYPE, type);
        bd.putBoolean(KEY_FULL_SCREEN, false);
        bd.putBoolean(KEY_HIDE_TITLE_BAR, false);
		bd.putInt("INTENT_FROM", 0);
		i.putExtras(bd);
        c.startActivity(i);
	}

	//产品编号打开
	public static void startWithNo(Context c, String no, String url, int type) {
		// Only the card URL and number are passed, so ewebUrl arrives null. A logged-in user
		// therefore always gets a fetch from reloadCardIfNeeded on the first switchType, even when
		// the cached detail matched; a guest gets the demo pages.
		if(c==null){
			return;
		}

		String title = titleForType(type);
		if(TextUtils.isEmpty(title)){
			return;
		}

		Intent i = new Intent(c, ECardPreviewActivity.class);

		Bundle bd=new Bundle(8);
		bd.putString(KEY_ECARD_URL, url);
		bd.putString(KEY_ECARD_NO, no);

		bd.putString(KEY_TITLE, FormatUtils.nullToEmpty(title));
		bd.putInt(KEY_WEB_TYPE, type);
		bd.putBoolean(KEY_FULL_SCREEN, false);
		bd.putBoolean(KEY_HIDE_TITLE_BAR, false);
		bd.putInt("INTENT_FROM", 0);
		i.putExtras(bd);
		c.startActivity(i);
	}

	/**
	 * Every call first checks for missing URLs, and an unforced call for the same type stops
	 * there. A forced call reloads even the same tab. The card and web tabs clear history, load
	 * their URL and hide the article fragment; the article tab shows the fragment. An unknown type
	 * only deselects all tabs and clears the title.
	 */
	private void switchType(int type, boolean forced){
		if(isFinishing()){
			return;
		}
		reloadCardIfNeeded();

		//值没有变化? 不处理
		if(!forced && this.webType==type){
			return;
		}

		this.webType = type;
		updateTabs();
		titleTextView.setText(titleForType(this.webType));

		switch(this.webType){
			case TYPE_CARD:{
				if(webView==null){
					break;
				}

				webView.clearHistory();
				MoneyFormatter.loadUrl(webView, ecardUrl);
				currentUrl = ecardUrl;
				hidePromotionFragment();
				// Before onIdle sets pageLoaded, guides are left to onIdle.
				if (pageLoaded) {
					showCardGuide();
				}
			} break;

			case TYPE_WEB:{
				if(webView==null){
					break;
				}

				webView.clearHistory();
				MoneyFormatter.loadUrl(webView, ewebUrl);
				currentUrl = ewebUrl;
				hidePromotionFragment();
				if (pageLoaded) {
					showWebGuide();
				}
			} break;

			case TYPE_PROMOTION:{
				showPromotionFragment();
				if (pageLoaded) {
					showPromotionGuide();
				}
			} break;
		}
	}

	/**
	 * Replaces the detail, URLs and numbers with the server's values and updates currentUrl for a
	 * web tab. Only when both page URLs are present is the current tab reloaded with a forced
	 * switch.
	 */
	private void applyDetail(ECardDetail det){
		if(det==null){
			return;
		}

		this.ecardBean = det;

		ecardUrl = det.getEcardPage();
		ewebUrl = det.getWebsitePage();
		ecardNo = det.getWorkNo();
		ewebNo = det.getWebsiteWorkNo();

		if (TYPE_CARD == webType) {
			this.currentUrl = ecardUrl;
		}else if(TYPE_WEB==webType){
			this.currentUrl = ewebUrl;

		}
		if (!TextUtils.isEmpty(ecardUrl) && !TextUtils.isEmpty(ewebUrl)) {
			switchType(this.webType, true);
		}
	}

	private void reloadCard() {
		// Fetches again only when no detail is held or the held one has a non-zero pub state, so a
		// blocked state is checked again.
		if (ecardBean == null || ecardBean.getPubState() != 0) {
			ECardRepository.getInstance().fetchProduct(getUserId(ECardPreviewActivity.this), serverCallback);
		}
	}

	private void updateTabs(){
		// For a known type exactly one tab is selected; the edit button shows a create icon on the
		// article tab and an edit icon on the others.
		tabCardView.setSelected(TYPE_CARD == webType);
		tabPromotionView.setSelected(TYPE_PROMOTION == webType);
		tabWebView.setSelected(TYPE_WEB == webType);

		if(TYPE_PROMOTION == webType) {
			editView.setImageResource(R.drawable.ic_card_create);
		} else {
			editView.setImageResource(R.drawable.ic_card_preview_edit);
		}
	}

	/**
	 * onCreate sets this from fullScreen before calling setupStatusBar, so that call hides the
	 * status bar instead of tinting it white.
	 */
	private boolean immersive=false;

	@Override
	public void setupStatusBar(){
		if (immersive) {
			hideStatusBar();
		} else {
			ImmersionBar im = ImmersionBar.with(this);
			im.statusBarColor(R.color.white);
			im.statusBarDarkFont(true);
			im.fitsSystemWindows(true);
			im.init();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// userId must be read before restoreArguments, which chooses between the demo pages and a
		// fetch based on it.
		userId = Account.getCurrentUserId();
		userToken = Account.getCurrentOpenid();
		// After recreation the saved state is used instead of the launch extras.
		restoreArguments(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
		cmdHelper.setListener(cmdListener);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		cmdListener.setPrefs(preferences);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setContentView(R.layout.activity_ecard_preview);

		// The full-screen flag must be set before setupStatusBar reads immersive.
		if(fullScreen){
			immersive = true;
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		//沉浸式状态栏
		setupStatusBar();
		// Order matters: initViews creates the WebView that initWebSettings configures and
		// initListeners wires, and every view must exist before switchType uses it.
		initTitleBar();
		initViews();
		initWebSettings();
		initListeners();

		cmdListener.setWebView(webView);

		// After recreation the fragment manager brings back the article fragment; it is hidden
		// here so that switchType shows it only on the article tab.
		if (savedInstanceState != null) {
			promotionFragment = (TuwenListFragment)getSupportFragmentManager().
				findFragmentByTag(TuwenListFragment.class.getName());
			if (promotionFragment != null) {
				getSupportFragmentManager().beginTransaction().
					hide(promotionFragment).commit();
			}
		}

		// Forced, so the restored tab loads even though webType already equals it.
		switchType(webType, true);

		waitForIdle();
	}

	@Override
	protected void onIdle() {
		// Loads currentUrl again and tries all three guides; each guide method checks the tab
		// itself, so only the current tab's guide can appear. Setting pageLoaded afterwards lets
		// later tab switches show guides straight away.
		if (!TextUtils.isEmpty(currentUrl)) {
			MoneyFormatter.loadUrl(webView, currentUrl);
		}
		showCardGuide();
		showWebGuide();
		showPromotionGuide();
		pageLoaded = true;
	}

	@Override
	protected void onDestroy() {
		// The WebView is torn down and nulled before super, so WebClient callbacks that check
		// getWebView skip their work afterwards.
		WebViewHelper.destroyWebView(webView, webContainer);
		webView = null;
		super.onDestroy();
		UMShareAPI.get(this).release();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		// backPressed belongs to BaseActivity and is reset on every key up; back acts only when it
		// was set, and rapid repeats are swallowed. The volume keys adjust the music stream with
		// the system UI and a sound.
		boolean doBack = backPressed;
		backPressed = false;

		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				//连击返回不会多次触发
				if(isRapidRepeat()){
					return true;
				}

				if(doBack) {
					handleBack();
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the WebView and runs a pending reload once; the music ping follows after
		// DELAY_MS unless onPause removes it first.
		if(webView!=null){
			webView.onResume();

			if (pendingReload) {
				pendingReload = false;
				webView.reload();
				reloadCard();
			}
		}
		handler.sendEmptyMessageDelayed(MSG_JS_PING, DELAY_MS);

		userId = Account.getCurrentUserId();
		userToken = Account.getCurrentOpenid();
	}

	@Override
	protected void onPause() {
		// The pending ping is removed first, so music cannot restart after the pause.
		handler.removeMessages(MSG_JS_PING);
		CmdHelper.App2Js.pauseMusic(webView);
		if(webView!=null){
			webView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onMessage(Message msg){
		if(msg==null){
			return;
		}

		// MSG_BACK, sent by BackEventListener, runs the same back logic as the back key;
		// MSG_JS_PING plays the page music. Other codes are ignored.
		switch(msg.what){
		case MSG_BACK: {
			goBackOrFinish();
		}break;
		case MSG_JS_PING: {
			CmdHelper.App2Js.playMusic(webView);
		}break;
		}
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat clicks are dropped. Tab clicks switch without forcing, so tapping the
		// current tab only rechecks the URLs.
		if(isRapidRepeat()) {
			return;
		}

		int id = v.getId();
		if(id == R.id.btn_web_back || id == R.id.txt_title_bar_back){
			handleBack();
		}else if(id == R.id.tabCardView){
			switchType(TYPE_CARD, false);
		}else if(id == R.id.tabPromotionView){
			switchType(TYPE_PROMOTION, false);
		}else if(id == R.id.tabWebView){
			switchType(TYPE_WEB, false);
		}else if(id == R.id.editView) {
			onEditClick();
		}else if(id==R.id.forbidLayout){
			openRules();
		}
	}

	@Override
	protected void onEventReceived(@NonNull MessageEvent event) {
		// Both content-update events behave the same way: reload now while visible, or leave it to
		// onResume through pendingReload.
		if("ECardContentUpdate".equals(event.getAction())){
			if(visible) {
				webView.reload();
				reloadCard();
			}else{
				pendingReload=true;
			}
		}else if("EWebContentUpdate".equals(event.getAction())){
			if(visible) {
				webView.reload();
				reloadCard();
			}else{
				pendingReload=true;
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserChanged(User u) {
		// The ids are refreshed before the fetch, so it runs for the new user; its result reloads
		// the tab through applyDetail.
		userId = Account.getCurrentUserId();
		userToken = Account.getCurrentOpenid();
		ECardRepository.getInstance().fetchProduct(getUserId(ECardPreviewActivity.this), this.serverCallback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// WebClient consumes file-chooser results first. Everything else goes to the share SDK,
		// whose exceptions are caught and printed, and then to super.
		if(webClient!=null && webClient.handleActivityResult(requestCode, resultCode, data, webView)){
			return;
		}

		try {
			UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onShareSuccess(SHARE_MEDIA media){
		// Success, cancel and error each reset the stored get_active_lasttime to 0.
		preferences.edit().putLong("get_active_lasttime", 0L).apply();
		showShortToast("分享成功");
	}

	@Override
	public void onDismissRequested() {

	}

	@Override
	public void onShareCancel(SHARE_MEDIA media) {
		preferences.edit().putLong("get_active_lasttime", 0L).apply();
	}

	@Override
	public void onCreatePromotionClick() {
		openArticleEdit();
	}

	@Override
	public void onShareError(SHARE_MEDIA media) {
		preferences.edit().putLong("get_active_lasttime", 0L).apply();
	}
	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {

		// Writes the same keys that restoreArguments reads; userId is not saved, because onCreate
		// reads it again.
		outState.putString(KEY_SHARE_IMAGE_URL, shareImageUrl);
		outState.putString(KEY_SHARE_URL, shareUrl);
		outState.putInt(KEY_WEB_TYPE, webType);
		outState.putString(KEY_SHARE_TITLE, shareTitle);
		outState.putString(KEY_SHARE_CONTENT, shareContent);
		outState.putBoolean(KEY_FULL_SCREEN, fullScreen);
		outState.putBoolean(KEY_HIDE_TITLE_BAR, hideTitleBar);
		outState.putInt(KEY_PROGRESS_BG, progressBg);
        outState.putString(KEY_ECARD_URL, ecardUrl);
        outState.putString(KEY_EWEB_URL, ewebUrl);
		outState.putString(KEY_ECARD_NO, ecardNo);
		outState.putString(KEY_EWEB_NO, ewebNo);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		ContactsPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@NeedsPermission({"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"})
	void onContactsPermissionGranted() {

		//保存到联系人
		if (vCards != null && !vCards.isEmpty()) {
			MoneyFormatter.saveContacts(this.getApplicationContext(), this.vCards, this.contactsName);
		}
	}
}
