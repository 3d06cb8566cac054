/*
 * Shows one social work in a WebView, with native controls around it: an author bar, like, comment
 * and share counters, a favorite and report menu, and a copy-to-edit entry. onCreate reads the
 * work number and any cached work from the extras or saved state, loads the cached or alternate
 * URL at once, and then loadWork fetches fresh details. Network callbacks post MSG_* codes to
 * handler, and onMessage applies them to the shared work field and the views. Page commands arrive
 * through WebClient.onJsCommand and cmdHelper into JsCallback, which can like, share, switch full
 * screen or answer the close handshake started in handleBack. TemplateDownloader runs the copy
 * flow: it requests a template, fetches the template's details, gates them by VIP rank or a
 * rewarded ad, downloads the resources and opens the matching editor.
 */
package com.pririto.custom.social;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.account.RewardAdManager;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.ShareDialogFragment;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.album.MouldItem;
import com.pririto.custom.album.SimilarTemplate;
import com.pririto.custom.album.SimilarWorkHelper;
import com.pririto.custom.article.ArticleDrafts;
import com.pririto.custom.article.ArticleEditActivity;
import com.pririto.custom.article.ArticleModel;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.article.ReqSyncWork;
import com.pririto.custom.article.SectionModel;
import com.pririto.custom.article.SimilarWorkEditActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.MessageReceiver;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.common.WebViewHelper;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.feed.CommentActivity;
import com.pririto.custom.feed.CommentLikeState;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.FeedApiService;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.SocialApi;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.custom.server.TextAlbumApi;
import com.pririto.custom.textalbum.TemplateDetail;
import com.pririto.custom.textalbum.TextAlbumWork;
import com.pririto.custom.textalbum.TextAlbumContentEdit;
import com.pririto.custom.textalbum.TextAlbumEditActivity;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.ShareHelper;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.custom.view.ProgressDialog2;
import com.pririto.liuying.R;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import feature.FeatureGate;

/**
 * Serves as the click listener for every native button. onClick filters rapid repeats once through
 * isRapidRepeat, so its individual branches need no debounce of their own.
 */
public class WorksDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "WorksDetailActivity";

    /**
     * Extra key for an alternate page URL, written by startWithUrl. readArguments falls back to it
     * only when the cached work has no social URL, and onSaveInstanceState writes it back under
     * the same key.
     */
    private static final String EXTRA_SOCIAL_URL_KEY = "EXTRA_SOCIAL_URL";
    /**
     * Extra key for the action to run once the details arrive. Its value is one of the ActionType
     * codes, and the MSG_WORK_LOADED branch consumes it.
     */
    private static final String EXTRA_ACTION_KEY="EXTRA_ACTION";

    /**
     * Message codes for handler, all handled in onMessage, which drops every message once the
     * activity is finishing. The like, favorite and follow codes carry the server result or an
     * error text in msg.obj.
     */
    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_HIDE_LOADING = 2;
    private static final int MSG_WORK_LOADED = 11;
    private static final int MSG_WORK_LOAD_FAILED = 12;

    private static final int MSG_LIKE_START = 31;
    private static final int MSG_LIKE_SUCCESS = 32;
    private static final int MSG_LIKE_FAILED = 33;

    /**
     * Exit message. handleBack posts it with EXIT_DELAY_MS as a fallback, and
     * JsCallback.onBackEvent sends it at once when the page answers with canExit false.
     */
    private static final int MSG_EXIT = 100;

    private static final int MSG_FAVORITE_SUCCESS = 41;
    private static final int MSG_FAVORITE_FAILED = 42;

    private static final int MSG_FOLLOW_SUCCESS = 61;
    private static final int MSG_FOLLOW_FAILED = 62;

    /**
     * Milliseconds handleBack waits for the page to answer its close event before MSG_EXIT closes
     * the activity anyway.
     */
    private static final int EXIT_DELAY_MS = 120;

    /**
     * Request codes handed to WebClient. REQUEST_ACTIVITY is also used by
     * JsCallback.doSearchMusic, and onActivityResult offers every result to webClient first.
     */
    private static final int REQUEST_LOGIN = 1234;
    private static final int REQUEST_ACTIVITY = 112;

    private TextView nicknameView;
    private ImageView avatarView;
    private TextView followView;
    private TextView messagesCountView;
    private TextView messagesCountView2;
    private View bottomLayout;
    private View bottomLayout2;
    private View messagesLayout;
    private View messagesLayout2;
    private TextView likesCountView;
    private TextView likesCountView2;
    private ImageView likeIconView2;
    private View likesLayout;
    private View likesLayout2;
    private View shareButton;
    private View shareTextView;
    private TextView shareCountView;
    private View copyView;
    private View operateLayout;
    private View favoriteButton;
    private View reportButton;

    private WebView webView;

    /**
     * True while the activity is in the foreground. onJsFun reads it to answer a page's music
     * request with play or pause.
     */
    private boolean resumed = true;
    private String loginUserId;
    /**
     * Set only after a detail request succeeds. checkWorkValid refuses share, like and comments
     * until then, even when a cached work came in the extras.
     */
    private boolean workLoaded;
    /**
     * Set by the page through doWorkIsDeleted. refreshCounts then hides the bottom bar, and
     * checkWorkValid rejects further actions.
     */
    private boolean workInvalid;
    /**
     * True while handleBack waits for the page to answer a close event. A second back press in
     * that window exits at once.
     */
    private boolean backPending;
    /**
     * Last http(s) URL passed to loadPage. MSG_WORK_LOADED compares it with the fresh social URL
     * by host and path so that the same page is not loaded twice.
     */
    private String currentUrl;
    private RelativeLayout webContainer;
    private ProgressBar progressBar;
    private AudioManager audioManager;
    /**
     * Busy flag for follow requests. Like likeRequesting, favoriting and loadingDetail, it makes
     * its request method return early while a call of the same kind is in flight, and that call's
     * callbacks clear it.
     */
    private boolean authorRequesting;
    /**
     * Wall-clock start of the current visit. onResume resets it, and onPause reports the elapsed
     * whole seconds.
     */
    private long browseStartTime;
    /**
     * Set in toggleLikeRequest and cleared only by the MSG_LIKE_SUCCESS and MSG_LIKE_FAILED
     * branches of onMessage, so the flag is released on the handler side and not inside the
     * network callback.
     */
    private boolean likeRequesting;
    private boolean favoriting;
    private boolean loadingDetail;
    /**
     * The work on screen. When arguments exist, readArguments always sets it to a non-null object
     * carrying the work number, and MSG_WORK_LOADED replaces it with the server copy.
     */
    private SocialWorksMode work;
    private SharedPreferences prefs;
    /**
     * Holds the latest copy flow. Each startDownload replaces it with a new downloader built for
     * the chosen copy type, and onDestroy drops it.
     */
    private TemplateDownloader templateDownloader;
    /**
     * Set when a WorkComment event arrives while the screen is not visible. onResume then calls
     * loadWork.
     */
    private boolean needsRefresh;
    /**
     * Product type parsed from workNo. Every is…Type check on the activity reads this field.
     */
    private String workType;
    private String socialUrl;
    private String openUid;
    private int fromSource;
    /**
     * Action requested through startWithAction. It is kept until the first successful detail load
     * runs it and resets it to TYPE_NONE, and it survives recreation through onSaveInstanceState.
     */
    private @ActionType int pendingAction;
    private ImageOptions imageOptions;
    private String workNo;

    /**
     * Receives the MSG_* codes sent by network callbacks and by JsCallback. onMessage handles
     * them.
     */
    private final Handler handler = new ActivityPresenter(this);
    private final CmdHelper cmdHelper = new CmdHelper();
    /**
     * bindListeners installs this listener on cmdHelper, and onCreate later gives it the prefs and
     * the WebView.
     */
    private CmdHelper.DefaultCmdListener jsCallback = new JsCallback(this);
    /**
     * Built during field initialisation with the two request codes. initWebSettings attaches it to
     * the WebView, and bindListeners gives it the full-screen container.
     */
    private WebClient webClient = new WebClient(this, REQUEST_LOGIN, REQUEST_ACTIVITY);

    /**
     * Receives the commands the page sends through cmdHelper. It holds the activity only weakly,
     * and every method returns first when the activity is gone, so a late command does nothing.
     */
    private static class JsCallback extends CmdHelper.DefaultCmdListener {
        private final WeakReference<WorksDetailActivity> activityRef;

        JsCallback(@NonNull WorksDetailActivity activity) {
            super(activity);
            this.activityRef=new WeakReference<>(activity);
        }

        @Override
        public void doSearchMusic(String uname,String singername,String songname){
            WorksDetailActivity activity=activityRef.get();
            if(activity==null){
                return;
            }
            Intent intent=NormalActivity.createWorkIntent(activity,null,uname,singername,songname);
            if(intent==null){
                return;
            }
            activity.startActivityForResult(intent,REQUEST_ACTIVITY);
        }

        @Override
        public void doWorkIsDeleted(boolean isDeleted){
            WorksDetailActivity activity=activityRef.get();
            if(activity==null){
                return;
            }
            activity.setInvalid(isDeleted);
        }

        /**
         * Copies only non-empty title and picture values onto the current work, then posts an
         * update event for album, MV and text album types. The event carries the work only when
         * hasShareUrl finds a create time; otherwise it carries null.
         */
        @Override
        public void doSetInfo(String title,String coverPic,String sharePic){
            WorksDetailActivity activity=activityRef.get();
            if(activity==null){
                return;
            }
            if(activity.work==null){
                return;
            }
            if(!TextUtils.isEmpty(title)){
                activity.work.setTitle(title);
            }
            if(!TextUtils.isEmpty(sharePic)){
                activity.work.setSharePic(sharePic);
            }
            if(!TextUtils.isEmpty(coverPic)){
                activity.work.setCoverPic(coverPic);
            }
            if(activity.isAlbumType()){
                MessageEvent.postActionWithData("AlbumWorksUpdated",activity.hasShareUrl()?activity.work:null);
            }
            else if(activity.isMvType()){
                MessageEvent.postActionWithData("MvAlbumUpdated",activity.hasShareUrl()?activity.work:null);
            }
            else if(activity.isTextAlbumType()){
                MessageEvent.postActionWithData("TextAlbumUpdated",activity.hasShareUrl()?activity.work:null);
            }
        }

        /**
         * Acts only on commands for the work on screen and only for a logged-in user. When the
         * work's like state already equals isLiked, it does nothing, so a page echoing its own
         * state sends no second request. Otherwise isLiked true sends islike 1 and false sends 0.
         */
        @Override
        public void doWebAddLike(@NonNull String workNo,long likeUserId,long bgImgId,boolean isLiked){
            WorksDetailActivity activity=activityRef.get();
            if(activity==null){
                return;
            }
            if(!workNo.equals(activity.workNo)){
                return;
            }
            if(!activity.checkLoggedIn()){
                return;
            }
            if(activity.work!=null&&activity.work.isLiked()==isLiked){
                return;
            }
            activity.toggleLikeRequest(isLiked?1:0);
        }

        /**
         * Ignores the share parameters from the page. shareWork builds the dialog from the native
         * work, and it still requires a loaded, valid work.
         */
        @Override
        public void doShare(String to,String workNo,String bgImgPath,String title,String shareUrl,String desc,String bgImgId){
            WorksDetailActivity activity=activityRef.get();
            if(activity==null){
                return;
            }
            activity.shareWork();
        }

        /**
         * A positive nfullscreen hides the system bars through applyFullScreenUi, and zero or a
         * negative value restores the white light bar. Keep-screen types skip both, because
         * onStart gives them the immersive black bar.
         */
        @Override
        public void doFSChange(int nfullscreen){
            WorksDetailActivity activity=activityRef.get();
            if(activity==null){
                return;
            }
            if(activity.isKeepScreenType()){
                return;
            }
            if(nfullscreen>0){
                activity.applyFullScreenUi();
            }
            else{
                activity.setLightStatusBar();
            }
        }

        /**
         * Answer to the close event sent in handleBack. It clears backPending and removes the
         * pending delayed MSG_EXIT. A false canExit then exits at once, while a true canExit
         * leaves the activity open.
         */
        @Override
        public void onBackEvent(boolean canExit){
            WorksDetailActivity activity=activityRef.get();
            if(activity==null){
                return;
            }
            activity.backPending=false;
            activity.handler.removeMessages(MSG_EXIT);
            if(!canExit){
                activity.handler.sendEmptyMessage(MSG_EXIT);
            }
        }

        /**
         * checkLoggedIn shows a toast and opens login when no user id is cached. When an id
         * exists, it does nothing.
         */
        @Override
        public void doLogin(){
            WorksDetailActivity activity=activityRef.get();
            if(activity==null){
                return;
            }
            activity.checkLoggedIn();
        }
    }

    /**
     * Action codes used as plain int constants for startWithAction. onMessage acts on TYPE_LIKE
     * and TYPE_COMMENT, and TYPE_RESERVED has an empty branch.
     */
    public @interface ActionType {
        int TYPE_NONE = 0;
        int TYPE_LIKE = 1;
        int TYPE_RESERVED = 2;
        int TYPE_COMMENT = 3;
    }

    /**
     * Runs one copy-to-edit flow for a work. prepareAndCopy clears the temp dir, downloadCopy asks
     * the server for a template, handleTemplateData fetches its details, checkVipAndDownload gates
     * on VIP rank or a rewarded ad, and downloadTemplateResources fetches the files behind a
     * progress dialog. openEditor then starts the editor matching the product type. Network
     * results reach handleMessage through the WeakHandler built on messageCallback.
     */
    public static class TemplateDownloader {
        /**
         * Codes for this downloader's own handler, separate from the activity's codes.
         * MSG_TEMPLATE_READY carries the SimilarTemplate, and MSG_TEMPLATE_FAILED carries an error
         * text or nothing.
         */
        private static final int MSG_TEMPLATE_READY = 71;
        private static final int MSG_TEMPLATE_FAILED = 72;
        private static final int MSG_TEMPLATE_CANCEL = 73;

        private ProgressDialog2 progressDialog;
        private final BaseActivity activity;
        private final String workNo;
        private final String prodType;
        private final int copyType;
        private WelcomeActivity.AdProvider adCallback;
        /**
         * dataPrepared makes prepareAndCopy clear the temp dir once per downloader. submitting
         * blocks duplicate copy requests, and fetching blocks duplicate detail requests.
         */
        private boolean dataPrepared;
        private boolean submitting;
        private String templateId;
        private boolean fetching;
        /**
         * Coroutine job of the running resource download. MSG_TEMPLATE_CANCEL cancels it, and it
         * is cleared when the download finishes.
         */
        private Job downloadJob;

        /**
         * The product type is parsed from workNo, so every is…Type check here follows the work,
         * not the activity's workType field. The handler is created here because it wraps
         * messageCallback, which captures the activity passed in.
         */
        public TemplateDownloader(BaseActivity activity,@NonNull String workNo, int copyType) {
            this.activity=activity;
            this.workNo =workNo;
            this.prodType = WorksItem.parseProductType(workNo);
            this.copyType=copyType;
            this.messageCallback=message -> handleMessage(activity,message);
            this.handler=new WeakHandler(messageCallback);
        }

        /**
         * Clears the similar-work temp dir only on the first call, so a retry on the same
         * downloader keeps what is already there. It stops with a toast when
         * MoneyFormatter.hasFreeSpace rejects the dir with 50, before any request is made.
         */
        public void prepareAndCopy(){
            File dir = ArticleDrafts.getSimilarTempDir(activity);
            if(!dataPrepared){
                dataPrepared=true;
                FileUtils.clearDir(dir);
            }

            if (!MoneyFormatter.hasFreeSpace(dir,50)) {
                activity.showLongToast("存储空间不足!");
                return;
            }
            downloadCopy();
        }

        private final MessageReceiver messageCallback;

        private final WeakHandler handler;

        private boolean isPhotoAlbumType(){
            return AppConstants2.isMusicAlbum(prodType);
        }

        private boolean isArticleType(){
            return AppConstants2.isTuwen(prodType);
        }

        private boolean isMvType(){
            return AppConstants2.isMvAlbum(prodType);
        }

        private boolean isTextAlbumType(){
            return AppConstants2.isTextAlbum(prodType);
        }

        /**
         * Fetches the MouldItem for photo album, article and MV types. An empty template id shows
         * a toast and stops, and the shared fetching flag drops a call while another detail fetch
         * runs. Every LoadCallback path removes the cover and clears fetching. Only a non-null
         * success continues to checkVipAndDownload, with the mould and no TemplateDetail.
         */
        private void fetchMould(SimilarTemplate template,String workNo,String templateId,boolean showLoading){
            if(TextUtils.isEmpty(templateId)){
                activity.showShortToast("数据错误!");
                return;
            }
            if(fetching){
                return;
            }
            fetching=true;
            if(showLoading){
                activity.showTransparentCover();
            }
            CallbackDispatcher<MouldItem> listener=new CallbackDispatcher<MouldItem>(new LoadCallback<MouldItem>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onListSuccess(List<MouldItem> results) {
                    activity.removeCoverOnUi();
                    fetching=false;
                }

                @Override
                public void onSuccess(MouldItem result) {
                    activity.removeCoverOnUi();
                    fetching=false;
                    if(result!=null){
                        checkVipAndDownload(template,workNo,null,result);
                    }
                    else{
                        activity.showShortToast("获取模板数据失败!");
                    }
                }

                @Override
                public void onError(int errorNo, String msg) {
                    activity.removeCoverOnUi();
                    fetching=false;
                    activity.showToastOrError(msg);
                }
            });
            // A Retrofit client is built for each call. A thrown enqueue and a transport failure
            // both end in listener.fail(1, null), and a response body, even a null one, goes to
            // listener.handleData.
            TemplateApiService apiService=new Retrofit.Builder().baseUrl("https://api.app.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build()
                    .create(TemplateApiService.class);
            Map<String,Object> para= DataHelper.createAccountParams();
            para.put("templateno",templateId);
            if(!TextUtils.isEmpty(prodType)){
                para.put("prodtype",prodType);
            }
            try {
                apiService.getMouldInfo(para).enqueue(new Callback<ResultData<MouldItem>>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultData<MouldItem>> call, @NonNull Response<ResultData<MouldItem>> response) {
                        listener.handleData(response.body());
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResultData<MouldItem>> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        listener.fail(1,null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                listener.fail(1,null);
            }
        }

        /**
         * Same shape as fetchMould, but for text albums: it asks TextAlbumApi for a TemplateDetail
         * and passes it to checkVipAndDownload with a null mould. It shares the fetching flag with
         * fetchMould, so only one of the two fetches runs at a time.
         */
        private void fetchTemplateDetail(SimilarTemplate template,String workNo,String templateId,boolean showLoading){
            if(TextUtils.isEmpty(templateId)){
                activity.showShortToast("数据错误!");
                return;
            }
            if(fetching){
                return;
            }
            fetching=true;
            if(showLoading){
                activity.showTransparentCover();
            }
            CallbackDispatcher<TemplateDetail> listener=new CallbackDispatcher<TemplateDetail>(new LoadCallback<TemplateDetail>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onListSuccess(List<TemplateDetail> results) {
                    activity.removeCoverOnUi();
                    fetching=false;
                }

                @Override
                public void onSuccess(TemplateDetail result) {
                    activity.removeCoverOnUi();
                    fetching=false;
                    if(result!=null){
                        checkVipAndDownload(template,workNo,result,null);
                    }
                    else{
                        activity.showShortToast("获取模板数据失败!");
                    }
                }

                @Override
                public void onError(int errorNo, String msg) {
                    activity.removeCoverOnUi();
                    fetching=false;
                    activity.showToastOrError(msg);
                }
            });
            TextAlbumApi apiService=new Retrofit.Builder()
                    .baseUrl("https://api.app.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build()
                    .create(TextAlbumApi.class);
            Map<String,Object> para= DataHelper.createAccountParams();
            para.put("templateno",templateId);
            if(!TextUtils.isEmpty(prodType)){
                para.put("prodtype",prodType);
            }
            try {
                apiService.getTemplateInfo(para).enqueue(new Callback<ResultData<TemplateDetail>>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultData<TemplateDetail>> call, @NonNull Response<ResultData<TemplateDetail>> response) {
                        listener.handleData(response.body());
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResultData<TemplateDetail>> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        listener.fail(1,null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                listener.fail(1,null);
            }
        }

        /**
         * READY removes the cover added in downloadCopy and continues with handleTemplateData.
         * FAILED removes the cover and shows the server text or a default. CANCEL stops an active
         * download job, closes the progress dialog and shows a toast.
         */
        private void handleMessage(BaseActivity activity,Message msg) {
            if (msg == null)
                return;
            switch (msg.what) {
                case MSG_TEMPLATE_READY:
                    activity.removeCoverOnUi();
                    handleTemplateData((SimilarTemplate) msg.obj,workNo);
                    break;
                case MSG_TEMPLATE_FAILED:
                    activity.removeCoverOnUi();
                    activity.showToastOrError(msg.obj);
                    break;
                case MSG_TEMPLATE_CANCEL:
                    if(downloadJob!=null&&downloadJob.isActive()){
                        downloadJob.cancel(new CancellationException("取消下载"));
                        downloadJob=null;
                    }
                    dismissProgress();
                    activity.showShortToast("已取消");
                    break;
            }
        }

        /**
         * Called from the progress dialog's cancel button. Posting through handler runs the
         * cancellation in handleMessage rather than inside the dialog callback.
         */
        private void cancelDownload(){
            handler.sendEmptyMessage(MSG_TEMPLATE_CANCEL);
        }

        /**
         * Requests a template copy of the work for the chosen copy type. With no user id it opens
         * login, with no network it shows a toast, and submitting drops repeated taps. The cover
         * shown here is removed by both handleMessage results that the response and failure
         * callbacks post.
         */
        private void downloadCopy(){
            if(submitting){
                return;
            }
            if(TextUtils.isEmpty(Account.getCurrentUserId())){
                LoginActivity.startLogin(activity);
                return;
            }
            if (!BApp.isNetworkAvailable()) {
                activity.showShortToast("无法连接到网络!");
                return;
            }
            submitting=true;
            activity.showTransparentCover();
            Map<String,Object> para=DataHelper.createAccountParams();
            para.put("workno", workNo);
            para.put("copytype", copyType);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.app.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();
            SocialApi api = retrofit.create(SocialApi.class);
            api.copyWork(para).enqueue(new Callback<ResultData<SimilarTemplate>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<SimilarTemplate>> call, @NonNull Response<ResultData<SimilarTemplate>> response) {
                    submitting=false;
                    try {
                        ResultData<SimilarTemplate> result=response.body();
                        // Only a successful body with data counts. A null body, a failed result or
                        // null data goes to MSG_TEMPLATE_FAILED, with the server description when
                        // there is one.
                        if(result!=null&&result.isSuccess()&&result.data!=null){
                            SimilarTemplate data=result.data;
                            handler.sendMessage(handler.obtainMessage(MSG_TEMPLATE_READY,data));
                        }
                        else{
                            String msg=result!=null?result.getResultdesc():null;
                            handler.sendMessage(handler.obtainMessage(MSG_TEMPLATE_FAILED,msg));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_TEMPLATE_FAILED);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<SimilarTemplate>> call, @NonNull Throwable t) {
                    submitting=false;
                    t.printStackTrace();
                    handler.sendEmptyMessage(MSG_TEMPLATE_FAILED);
                }
            });
        }

        /**
         * Picks the editor by product type. Text albums need a TemplateDetail with a template
         * number and a page list that builds without error. Articles go to ArticleEditActivity,
         * and photo albums and MVs go to SimilarWorkEditActivity with the template name. Any other
         * type only shows a toast.
         */
        private void openEditor(@NonNull SimilarTemplate template,String workNo,TemplateDetail textAlbum){
            if(isTextAlbumType()){
                if(textAlbum!=null&&!TextUtils.isEmpty(textAlbum.getTemplateNo())){
                    TextAlbumContentEdit content=buildTextAlbumEdit(template,textAlbum);
                    if(content!=null){
                        TextAlbumEditActivity.startSimilar(activity,workNo,textAlbum.getTemplateNo(),textAlbum,content,true);
                    }
                    else{
                        activity.showShortToast("处理数据出错!");
                    }
                }
                else{
                    activity.showShortToast("模板数据错误!");
                }
            }
            else if(isArticleType()){
                 ArticleEditActivity.startSimilar(activity,template,workNo,buildArticleModel(prodType,template));
            }
            else if(isPhotoAlbumType()||isMvType()){
                SimilarWorkEditActivity.startSimilar(activity,prodType,template,workNo,buildArticleModel(prodType,template),template.getTname());
            }
            else{
                activity.showShortToast("不支持!");
            }
        }

        /**
         * Turns the downloaded template into an article draft whose file paths point into the temp
         * dir. The cover comes from the cover file name, which sets both cover and original; else
         * from the original cover file; else from the first content item with a local path.
         */
        private ArticleModel buildArticleModel(String prodType,@NonNull SimilarTemplate template) {
            ArticleModel model = new ArticleModel();
            model.setUserId(Account.getCurrentUserId());
            model.setTitle(template.getTitle());
            model.setProductType(prodType);
            model.setCreateTime(FormatUtils.formatDateTime(new Date()));
            model.setMusic(new ArticleModel.WorkMusic(template.getMusic()));
            boolean firstImage=false;
            File dir=ArticleDrafts.getSimilarTempDir(activity);
            if(!TextUtils.isEmpty(template.getCoverPicFileName())){
                File file=new File(dir, template.getCoverPicFileName());
                String path=file.getAbsolutePath();
                model.setCoverPic(path);
                model.setCoverOriginPic(path);
                firstImage=true;
            }
            // The original cover file always replaces the original path, but it becomes the
            // displayed cover only when no cover file was named.
            if(!TextUtils.isEmpty(template.getCoverPicOrigFileName())){
                File file=new File(dir, template.getCoverPicOrigFileName());
                String path=file.getAbsolutePath();
                if(!firstImage){
                    model.setCoverPic(path);
                    firstImage=true;
                }
                model.setCoverOriginPic(path);
            }
            ArrayList<SectionModel> data=new ArrayList<>();
            List<SimilarTemplate.TemplateContentItem> photos = template.getContent();
            if (photos != null) {
                // Each item becomes one section: a video section when it has video data and a
                // cached file, a location section when both coordinates are set, and otherwise an
                // image section carrying its index k. For example, items [text only, image a.jpg]
                // with no cover names give sections 0 and 1, and the cover becomes dir/a.jpg.
                for (int k = 0; k < photos.size(); k++) {
                    SimilarTemplate.TemplateContentItem item = photos.get(k);
                    String path = null;
                    if(!TextUtils.isEmpty(item.getLocalPath())){
                        File file=new File(dir, item.getLocalPath());
                        path=file.getAbsolutePath();
                    }
                    ReqSyncWork.Video video=item.getVideo();
                    ReqSyncWork.Location location = item.getLocation();
                    if(video!=null&&!TextUtils.isEmpty(item.getLocalCachePath())){
                        File file=new File(dir, item.getLocalCachePath());
                        String pathCache=file.getAbsolutePath();
                        SectionModel section = new SectionModel();
                        section.setVideoFile(pathCache);
                        section.setVideoPicFile(path);
                        section.setVideoSrcType(video.thirdtype);
                        section.setText(item.getText());
                        data.add(section);
                    }
                    else if(location!=null&&!TextUtils.isEmpty(location.lat)&&!TextUtils.isEmpty(location.lng)){
                        // Coordinates are parsed with Double.parseDouble. When a value does not
                        // parse, the error is logged and the item gets no section, but the cover
                        // check below still runs for it and later image sections keep their own k.
                        try {
                            SectionModel section = new SectionModel();
                            section.setLocationName(location.name);
                            section.setLocationAddr(location.addr);
                            section.setLocationLat(Double.parseDouble(location.lat));
                            section.setLocationLng(Double.parseDouble(location.lng));
                            section.setLocationPicFile(path);
                            section.setText(item.getText());
                            data.add(section);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        data.add(new SectionModel(path, k, item.getText()));
                    }
                    // Covers the case where no cover file name was given: the first item with a
                    // local file, of any section kind, becomes both cover and original.
                    if (!firstImage&&path!=null) {
                        model.setCoverPic(path);
                        model.setCoverOriginPic(path);
                        firstImage = true;
                    }
                }
            }
            model.setDraftContents(data);
            return model;
        }

        /**
         * Builds the text album editor content: title, cover paths, music, and then one page per
         * template item with its background and the text of each line. A null content list returns
         * early, before setPages, so the content then has no page list.
         */
        private TextAlbumContentEdit buildTextAlbumEdit(@NonNull SimilarTemplate template,@NonNull TemplateDetail item) {
            TextAlbumContentEdit content=new TextAlbumContentEdit();
            content.setLocalId(MoneyFormatter.newId());
            content.setTitle(template.getTitle());

            File dir=ArticleDrafts.getSimilarTempDir(activity);
            if(!TextUtils.isEmpty(template.getCoverPicFileName())){
                File file=new File(dir, template.getCoverPicFileName());
                String path=file.getAbsolutePath();
                content.setCoverPic(path);
            }
            if(!TextUtils.isEmpty(template.getCoverPicOrigFileName())){
                File file=new File(dir, template.getCoverPicOrigFileName());
                String path=file.getAbsolutePath();
                content.setCoverPicOrig(path);
            }

            content.setMusic(new ArticleModel.WorkMusic(template.getMusic()));

            ArrayList<TextAlbumContentEdit.Page> pages=new ArrayList<>();
            if (template.getContent() == null) return content;

            List<SimilarTemplate.TemplateContentItem> items = template.getContent();

            // When the template detail marks backgrounds as local, each page points at its
            // background file name under the temp dir. Otherwise the page keeps the remote image
            // and original URLs. A template item with no background still gets an empty
            // BackgroundBean.
            boolean useLocalFile=item.isLocalBackground();
            for (SimilarTemplate.TemplateContentItem fileItem : items) {

                List<TextAlbumWork.TextLine> fileLineBeans = fileItem.getLines();
                SimilarTemplate.TemplateBackground fileBg = fileItem.getBackground();

                TextAlbumContentEdit.Page page=new TextAlbumContentEdit.Page();

                TextAlbumContentEdit.BackgroundBean pageBg = new TextAlbumContentEdit.BackgroundBean();
                if (fileBg != null) {
                    if(useLocalFile){
                        if(!TextUtils.isEmpty(fileBg.getLocalPath())){
                            File file=new File(dir, fileBg.getLocalPath());
                            String path=file.getAbsolutePath();
                            pageBg.setLocalPath(path);
                        }
                    }
                    else{
                        //处理背景
                        pageBg.setImgUrl(fileBg.getImgUrl());
                        pageBg.setOrigImgUrl(fileBg.getOrigImgUrl());
                    }
                }
                page.setBackground(pageBg);

                ArrayList<TextAlbumContentEdit.LinesBean> pageLines=new ArrayList<>();
                if (fileLineBeans != null) {
                    for (TextAlbumWork.TextLine fileLine : fileLineBeans) {
                        TextAlbumContentEdit.LinesBean line = new TextAlbumContentEdit.LinesBean();
                        line.setText(fileLine.getText());
                        pageLines.add(line);
                    }
                }
                page.setLines(pageLines);

                pages.add(page);
            }

            content.setPages(pages);

            return content;
        }

        /**
         * Validates the copied template before fetching details. A missing template number stops
         * with a toast, and an MV also needs music with a positive id or a song id. Text albums
         * then fetch a TemplateDetail and every other type fetches a mould, both behind the
         * loading cover.
         */
        private void handleTemplateData(SimilarTemplate data,String workNo) {
            if(data==null){
                return;
            }
            String templateId=data.getTemplateno();
            if(TextUtils.isEmpty(templateId)){
                activity.showShortToast("模板数据错误!");
                return;
            }

            if(isMvType()){
                MusicCategory.Music music = data.getMusic();
                if(music==null||(music.getId()<=0&&TextUtils.isEmpty(music.getSongId()))){
                    activity.showShortToast("音乐数据错误!");
                    return;
                }
            }

            if(isTextAlbumType()){
                fetchTemplateDetail(data,workNo,templateId,true);
            }
            else{
                fetchMould(data,workNo,templateId,true);
            }
        }

        /**
         * Decides whether the user may use the template. vipRank and payMode come from the
         * TemplateDetail when present, else from the mould; if both are missing they stay 0 and
         * the download starts at once. A positive vipRank fetches the account and compares ranks.
         * Otherwise a positive payMode may require a rewarded ad.
         */
        private void checkVipAndDownload(SimilarTemplate template,String workNo,TemplateDetail item,MouldItem mould){
            // Stored for adListener, which marks this template as rewarded when the ad reports
            // onAdIgnored.
            templateId=template.getTemplateno();
            int vipRank=0;
            int payMode=0;
            if(item!=null){
                vipRank=item.getVipRank();
                payMode=item.getPayMode();
            }
            else if(mould!=null){
                vipRank=mould.getVipRank();
                payMode = mould.getPayMode();
            }
            if(vipRank>0){
                final int vip=vipRank;
                AccountManager.LoginListener listener=new AccountManager.LoginListener() {
                    @Override
                    public void onSuccess4(Account account) {
                        if(account==null){
                            LoginActivity.startLogin(activity);
                            return;
                        }
                        //不是会员，跳转至会员页面
                        if (account.getVipRank() < vip) {
                            activity.openPaidPage("VIP模板，开通会员即可使用", account.getHomepage());
                            return;
                        }
                        downloadTemplateResources(template,workNo,item,mould);
                    }

                    @Override
                    public void onFailure2() {
                        activity.showShortToast("出错了!");
                    }
                };
                AccountManager.getInstance().requestAccount(listener);
            }
            else if(payMode >0){
                // The ad step is skipped for VIP accounts, when install tracking is not allowed,
                // when no ad provider can be created, or when this template was already marked
                // rewarded for this product type.
                if(AccountManager.getInstance().isVip()||!AdManager.isInstallTrackingAllowed()
                        ||AdManager.createAdProvider()==null
                        || RewardAdManager.INSTANCE.isRewarded(prodType, template.getTemplateno())){
                    downloadTemplateResources(template,workNo,item,mould);
                }
                // 图文不显示激励广告
                else if(isPhotoAlbumType()||isTextAlbumType()||isMvType()){
                    if (!BApp.isNetworkAvailable()) {
                        activity.showShortToast("无法连接到网络!");
                        return;
                    }
                    // rewardShown is set by adListener.onAdFailed and consumed here once, so the
                    // next attempt after a failed ad downloads without showing the dialog again.
                    if(rewardShown){
                        rewardShown=false;
                        downloadTemplateResources(template,workNo,item,mould);
                    }
                    else{
                        showVipDialog();
                    }
                }
                else{
                    downloadTemplateResources(template,workNo,item,mould);
                }
            }
            else{
                downloadTemplateResources(template,workNo,item,mould);
            }
        }

        private boolean rewardShown;

        /**
         * Offers watching an ad in exchange for using the template. The third message is a span
         * that turns its whole text red and underlined. OK loads an ad with adListener, creating
         * the default provider on first use, and Cancel does nothing. The trailing handler,
         * onVipCancel, opens the account page.
         */
        private void showVipDialog() {
            SpannableStringBuilder builder=new SpannableStringBuilder();
            builder.append("开通会员，免广告使用");
            builder.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new UnderlineSpan(), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            MessageDialogFragment.showDialogWithThirdMessage(activity.getSupportFragmentManager(),
                    "看广告免费用",
                    "精品模板，支持看广告后免费使用，不花钱！",
                    new SpannedString(builder),
                    "取消",
                    "确定", new MessageDialogFragment.ButtonClickListener() {
                        @Override
                        public void onOkClick(String title, String message) {
                            if(adCallback==null){//采用默认Provider
                                adCallback= AdManager.createAdProvider();
                            }
                            adCallback.loadAd(activity, adListener);
                        }

                        @Override
                        public void onCancelClick(String title, String message) {

                        }
                    }, this::onVipCancel);
        }

        private void onVipCancel(String title,String message) {
            activity.openAccountPage();
        }

        /**
         * Only two callbacks change state: onAdFailed sets rewardShown, and onAdIgnored records
         * the template as rewarded in RewardAdManager under this downloader's product type.
         * Neither restarts the download; the next tap reaches checkVipAndDownload, which sees the
         * new state.
         */
        private WelcomeActivity.AdCallback adListener=new WelcomeActivity.AdCallback() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdPresent() {

            }

            @Override
            public void onAdFailed(String errorMessage) {
                rewardShown=true;
            }

            @Override
            public void onAdDismissed() {

            }

            @Override
            public void onAdTick(long millisUntilFinished) {

            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdIgnored() {
                RewardAdManager.INSTANCE.setRewarded(prodType, templateId);
            }

            @Override
            public void onADExposure() {

            }
        };

        /**
         * Converts position out of total into a whole percent using integer division, so 3 of 12
         * gives 25. A total of zero or less divides by 100 instead, which shows position itself as
         * the percent and avoids dividing by zero.
         */
        private void updateProgress(int position, int total) {
            if (progressDialog == null)
                return;

            int percent = position * 100 / (total <= 0 ? 100 : total);
            progressDialog.setProgressAndMessage(percent, "处理中...");
        }

        /**
         * Also clears the field, so an updateProgress call after the dialog has closed does
         * nothing.
         */
        private void dismissProgress() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }

        /**
         * Replaces any previous dialog. The dialog ignores outside touches and cannot be
         * cancelled, and its key listener consumes every key, so only the cancel button, when
         * showCancel is true, leaves it, through cancelDownload.
         */
        private void showProgress(boolean showCancel) {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
            progressDialog = new ProgressDialog2(activity, 100, "", "正在处理中...", "", () -> cancelDownload());
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setShowButtons(showCancel);
            progressDialog.setOnKeyListener((dialog, keyCode, event) -> true);
            progressDialog.setOnCancelListener(DialogInterface::dismiss);
            progressDialog.show();
        }

        /**
         * Starts SimilarWorkHelper downloading into the temp dir and keeps the returned job for
         * cancellation. needCopyFile is true only for a TemplateDetail whose backgrounds are not
         * local, so moulds always pass false. onStart shows the cancellable dialog and onProgress
         * updates it. onFinished clears the job, closes the dialog, and then opens the editor on
         * success or shows a toast on failure.
         */
        private void downloadTemplateResources(SimilarTemplate template,String workNo,TemplateDetail item,MouldItem mould) {
            boolean needCopyFile=item!=null&&!item.isLocalBackground();
            downloadJob=SimilarWorkHelper.INSTANCE.downloadImages(template, ArticleDrafts.getSimilarTempDir(activity),
                    needCopyFile, new SimilarWorkHelper.DownloadListener() {
                        @Override
                        public void onStart() {
                            AppLog.debug(TAG, "downloadBegin");
                            showProgress(true);
                        }

                        @Override
                        public void onProgress(int position, int total) {
                            AppLog.debug(TAG, "downloadProgress:" + position + "/" + total);
                            updateProgress(position,total);
                        }

                        @Override
                        public void onFinished(boolean ok) {
                            AppLog.debug(TAG, "downloadEnd:" + ok);
                            downloadJob=null;
                            dismissProgress();
                            if (ok) {
                                openEditor(template,workNo,item);
                            } else {
                                activity.showLongToast("处理失败!");
                            }
                        }
                    });
        }

    }

    /**
     * Returns false so the touch is not consumed. Any touch on the operate overlay simply hides
     * it.
     */
    private boolean onBackgroundTouch(View v, MotionEvent event) {
        setOperateVisible(false);
        return false;
    }

    private void onBackClick(View v) {
        if(isRapidRepeat()){
            return;
        }
        handleBack();
    }

    private void onMoreClick(View v) {
        if(isRapidRepeat()){
            return;
        }
        setOperateVisible(true);
    }

    /**
     * txt_choose copies with type 2, "use all materials", and txt_take copies with type 1, "only
     * the same template and music", matching the labels set in showChooseDialog. The cancel view
     * only dismisses the sheet.
     */
    private void onChoiceClick(BottomSheetDialog dialog, View v){
        int i = v.getId();
        if (i == R.id.txt_choose) {
            startDownload(2);
        } else if (i == R.id.txt_take) {
            startDownload(1);
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * WebView host for this activity. It forwards page commands to cmdHelper, routes navigation,
     * drives the progress bar and clears back history after an error. As an inner class, it reads
     * the activity's work, webView and handler directly.
     */
    private class WebClient extends WebViewHelper.FileChooserHost {

        /**
         * Set by a not-found page or an error reload, so the next history update clears the
         * WebView's back stack and back does not return to the failed entry.
         */
        private boolean pageNotFound;

        public WebClient(Activity activity, int chooseLocalRequestCode, int pickActivityRequestCode) {
            super(activity, chooseLocalRequestCode, pickActivityRequestCode);
        }

        @Override
        public void onPageStarted(WebView view, String url) {
        }

        /**
         * Decides whether a failed URL should show the error view. The exact not-found text always
         * counts and sets pageNotFound. Otherwise only the work's own social URL counts, compared
         * after MoneyFormatter.removeSign when the URL contains xmsign. Failures for other URLs,
         * or before work exists, are ignored.
         */
        @Override
        public boolean shouldShowError(String url) {
            if("404 - 找不到文件或目录。".equals(url)){
                pageNotFound=true;
                return true;
            }
            if (!TextUtils.isEmpty(url)) {
                SocialWorksMode social=work;
                if (social != null) {
                    if(url.contains("xmsign")){
                        url=MoneyFormatter.removeSign(url);
                    }
                    return url.equals(social.getSocialUrl());
                }
            }
            return false;
        }

        @Override
        public void onJsCommand(String cmd) {
            cmdHelper.doCmdList(cmd);
        }

        private void handleUrl(String url,WebView view){
            if ((url.startsWith("http://") || url.startsWith("https://"))) {
                if (MoneyFormatter.isExternalLink(url)) {
                    WebViewActivity.openDetail(WorksDetailActivity.this, url);
                } else {
                    MoneyFormatter.loadUrl(view,url);
                }
            } else if (!url.startsWith("kdcy-js-call://")){
                MoneyFormatter.openExternal(WorksDetailActivity.this, url);
            }
        }

        /**
         * Non-http URLs and URLs matched by MoneyFormatter.isWebUrl are always overridden and
         * handled later through handler.post. URLs on the two download hosts are opened
         * externally. Any other http(s) URL returns false, so the WebView loads it itself.
         */
        @Override
        public boolean shouldOverrideUrl(WebView view, String url) {
            if (url == null)
                return true;

            AppLog.debug(TAG,"OverrideUrl:" + url);

            if (!(url.startsWith("http://") || url.startsWith("https://")) || MoneyFormatter.isWebUrl(url)) {
                handler.post(()->{
                    handleUrl(url,view);
                });
                return true;
            }

            if (url.contains("://downmobile.zaltatro.com") || url.contains("://downmobiles.zaltatro.com")) {
                MoneyFormatter.openExternal(view.getContext(),url);
                return true;
            }
            return false;
        }

        /**
         * Reloads the work's social URL after an error, and does nothing without a WebView, a work
         * or a URL. pageNotFound is set first, so the history from the failed load is cleared on
         * the next update.
         */
        @Override
        public void onErrorReload() {
            if(webView==null){
                return;
            }
            SocialWorksMode social=work;
            if (social == null) {
                return;
            }
            String url=social.getSocialUrl();
            if(TextUtils.isEmpty(url)){
                return;
            }
            if (webView != null) {
                pageNotFound=true;
                loadPage(url);
            }
        }

        /**
         * At 100 or more the bar is filled and hidden. Below that it is shown with the current
         * value, so each new load brings it back.
         */
        @Override
        public void onProgress(WebView view, int newProgress) {
            if (progressBar == null)
                return;
            if (newProgress >= 100) {
                // 加载完毕，进度条消失
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);// 设置进度值
            }
        }

        @Override
        public void onUpdateHistory(WebView view, String url, boolean isReload) {
            if (pageNotFound) {
                pageNotFound=false;
                if (webView != null) {
                    webView.clearHistory();
                }
            }
        }

        /**
         * Handles named functions from the page: show loads the given URL, and music plays or
         * pauses depending on whether the activity is resumed. Other names are ignored.
         */
        @Override
        public void onJsFun(String func, String para) {
            if (TextUtils.isEmpty(func))
                return;

            if (func.equalsIgnoreCase("show")) {
                if (webView != null) {
                    loadPage(para);
                }
            } else if (func.equalsIgnoreCase("music")) {
                if (webView != null) {
                    if (resumed) {
                        CmdHelper.App2Js.playMusic(webView);
                    } else {
                        CmdHelper.App2Js.pauseMusic(webView);
                    }
                }
            }
        }

        /**
         * Downloads are handed as an ACTION_VIEW intent on the parsed URL, so another app receives
         * them.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            WorksDetailActivity.this.startActivity(intent);
        }
    }

    /**
     * Type checks on the activity's workType. TemplateDownloader has methods with the same names
     * that apply the same AppConstants2 tests to its own prodType.
     */
    private boolean isAlbumType(){
        return AppConstants2.isMusicAlbum(workType);
    }

    private boolean isArticleType(){
        return AppConstants2.isTuwen(workType);
    }

    private boolean isVideoType(){
        return AppConstants2.isPhotoBook(workType);
    }

    private boolean isSlideType(){
        return AppConstants2.isNameCard(workType);
    }

    private boolean isMvType(){
        return AppConstants2.isMvAlbum(workType);
    }

    private boolean isTextAlbumType(){
        return AppConstants2.isTextAlbum(workType);
    }

    /**
     * Types for which WorksItem.isNamecardType is true get the black immersive bar, the second
     * bottom bar, white title bar controls, and FLAG_KEEP_SCREEN_ON while resumed.
     */
    private boolean isKeepScreenType(){
        return WorksItem.isNamecardType(workType);
    }

    /**
     * Uses the loginUserId cached in onCreate, onResume and onUserChanged rather than a fresh
     * account lookup. Without an id, it shows a toast, opens login and returns false.
     */
    private boolean checkLoggedIn(){
        if(TextUtils.isEmpty(loginUserId)){
            showShortToast("请先登录");
            goToLogin();
            return false;
        }
        return true;
    }

    /**
     * Redraws the native counters from work. An invalid work hides the first bottom bar and stops.
     * Otherwise each count above zero is shown formatted, and a zero count hides its view with
     * INVISIBLE, which keeps its layout space. The like icon on the second bar is tinted with the
     * accent colour when liked and white otherwise.
     */
    private void refreshCounts() {
        if(work==null){
            return;
        }

        if(workInvalid){
            if(bottomLayout!=null){
                if(bottomLayout.getVisibility()==View.VISIBLE){
                    bottomLayout.setVisibility(View.GONE);
                }
            }
            return;
        }

        refreshAuthor();

        if (messagesCountView != null) {
            if (work.getCommentCount() > 0) {
                messagesCountView.setText(FormatUtils.formatCount(work.getCommentCount()));
                messagesCountView.setVisibility(View.VISIBLE);
            } else {
                messagesCountView.setVisibility(View.INVISIBLE);
            }
        }

        if (likesLayout != null) {
            likesLayout.setSelected(work.isLiked());
        }

        if (likesCountView != null) {
            if (work.getLikeCount() > 0) {
                likesCountView.setText(FormatUtils.formatCount(work.getLikeCount()));
                likesCountView.setVisibility(View.VISIBLE);
            } else {
                likesCountView.setVisibility(View.INVISIBLE);
            }
        }

        if (shareCountView != null) {
            if (work.getShareCount() > 0) {
                shareCountView.setText(FormatUtils.formatCount(work.getShareCount()));
                shareCountView.setVisibility(View.VISIBLE);
            } else {
                shareCountView.setVisibility(View.INVISIBLE);
            }
        }

        if (messagesCountView2 != null) {
            if (work.getCommentCount() > 0) {
                messagesCountView2.setText(FormatUtils.formatCount(work.getCommentCount()));
                messagesCountView2.setVisibility(View.VISIBLE);
            } else {
                messagesCountView2.setVisibility(View.INVISIBLE);
            }
        }

        if (likesLayout2 != null) {
            if(likeIconView2!=null){
                likeIconView2.setImageTintList(ColorStateList.valueOf(work.isLiked()?getResources().getColor(R.color.TextAccentPrimary):0xFFFFFFFF));
            }
            likesLayout2.setSelected(work.isLiked());
        }

        if (likesCountView2 != null) {
            if (work.getLikeCount() > 0) {
                likesCountView2.setText(FormatUtils.formatCount(work.getLikeCount()));
                likesCountView2.setVisibility(View.VISIBLE);
            } else {
                likesCountView2.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called from the page. It also refreshes the counters so the bottom bar hides as soon as the
     * work is marked invalid.
     */
    private void setInvalid(boolean invalid){
        this.workInvalid=invalid;
        refreshCounts();
    }

    /**
     * Returns false so the base class leaves the status bar alone. onStart styles it according to
     * the work type.
     */
    @Override
    public boolean shouldSetStatusBar(){
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isKeepScreenType()) {
            setImmersiveStatusBar();
        } else {
            setLightStatusBar();
        }
    }

    /**
     * Setting only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR also clears the fullscreen and hide-navigation
     * flags that applyFullScreenUi sets, which is how doFSChange leaves full screen.
     */
    private void setLightStatusBar() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(0xFFFFFFFF);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * Follows or unfollows the author. It needs an author with an open uid, a logged-in user and a
     * network, and unfollowing asks for confirmation first. The request always sends the opposite
     * of the current follow state.
     */
    private void followAuthor(AuthorBean author) {
        if(authorRequesting){
            return;
        }
        if(author==null||TextUtils.isEmpty(author.getOpenUid())){
            showShortToast("数据错误!");
            return;
        }
        String userId= Account.getCurrentUserId();
        if(TextUtils.isEmpty(userId)){
            goToLogin();
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        final WeakHandler weakHandler=new WeakHandler(this);
        SocialRequests.FollowCallback callback=new SocialRequests.FollowCallback() {
            @Override
            public void onStart() {
                authorRequesting=true;
                showTransparentCover();
            }

            // Updates the author in place and posts an AuthorInfo event, which this activity's
            // onEventReceived also gets. MSG_FOLLOW_SUCCESS then redraws the follow button through
            // the weak handler.
            @Override
            public void onSuccess(FollowInfo data) {
                authorRequesting=false;
                removeCoverOnUi();
                author.setFollowStatus(data.getFollowStatus());
                author.setFansCount(data.getFollowCount());
                MessageEvent.postEvent(new MessageEvent("AuthorInfo",author));
                Message.obtain(weakHandler,MSG_FOLLOW_SUCCESS,data).sendToTarget();
            }

            @Override
            public void onFailure(int errorNo, String msg) {
                authorRequesting=false;
                removeCoverOnUi();
                Message.obtain(weakHandler,MSG_FOLLOW_FAILED,msg).sendToTarget();
            }
        };
        if (author.isFollowed()) {
            ConfirmDialog.ConfirmDialogListener listener=new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    SocialRequests.followUser(userId, author.getOpenUid(), !author.isFollowed(), callback);
                }

                @Override
                public void onCancel() {

                }
            };
            new ConfirmDialog(this,"取消关注?",listener).show();
        } else {
            SocialRequests.followUser(userId, author.getOpenUid(), !author.isFollowed(), callback);
        }
    }

    /**
     * Opens comments with the input flag set to true. It requires a loaded, valid work that allows
     * comments and a logged-in user. openCommentList opens the same screen with false and no login
     * check.
     */
    private void openComments() {
        if(!checkWorkValid()){
            return;
        }

        if(!work.isAllowComment()){
            showShortToast("未开启评论功能!");
            return;
        }
        if(!checkLoggedIn()){
            return;
        }
        CommentActivity.startForWorks(this,work.getWorkNo(),work.getTitle(),work.getAuthorExtra(),
                true,work.isAllowComment(),work.getCommentCount());
    }

    /**
     * Each call builds a fresh downloader, so dataPrepared starts false again and prepareAndCopy
     * clears the temp dir.
     */
    private void startDownload(int copyType){
        templateDownloader=new TemplateDownloader(this,workNo,copyType);
        templateDownloader.prepareAndCopy();
    }

    /**
     * Sets the sheet's peek height to the content's measured height so the sheet opens fully.
     * measure(0, 0) passes UNSPECIFIED specs, which gives the content's natural height. The
     * sheet's parent is also anchored to the top and centred horizontally.
     */
    private void showChooseDialog(){
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);

        View root = View.inflate(this, R.layout.grade_take_choose, null);

        TextView chooseBtn = root.findViewById(R.id.txt_choose);
        chooseBtn.setText("使用全部素材");
        TextView subBtn=root.findViewById(R.id.txt_take);
        subBtn.setText("仅使用同款模板和音乐");

        View.OnClickListener listener=v -> {
            onChoiceClick(bottomSheetDialog,v);
        };

        root.findViewById(R.id.txt_choose).setOnClickListener(listener);
        root.findViewById(R.id.txt_take).setOnClickListener(listener);
        root.findViewById(R.id.txt_cancel).setOnClickListener(listener);

        bottomSheetDialog.setContentView(root);

        View parent = (View) root.getParent();
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(parent);
        root.measure(0, 0);
        behavior.setPeekHeight(root.getMeasuredHeight());
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(params);
        bottomSheetDialog.show();
    }

    /**
     * A copy permission of 0 disables copying, 1 or 2 starts that copy type directly, and any
     * other value lets the user pick. When there is no work, it only starts a detail load.
     */
    private void onEditClick(){
        if(work==null){
            loadWork();
            return;
        }
        int type=work.getCopyPermission();
        if(type==0){
            showShortToast("本作品已禁止此功能");
            return;
        }
        if(1==type||2==type){
            startDownload(type);
        }
        else{
            showChooseDialog();
        }
    }

    private void setOperateVisible(boolean visible) {
        if(operateLayout==null){
            return;
        }
        if (visible) {
            operateLayout.setVisibility(View.VISIBLE);
        } else {
            operateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the current comment count to the page. It is called after each successful detail load.
     */
    private void syncWorkToJs() {
        if(work==null){
            return;
        }
        CmdHelper.App2Js.sendCommentCount(webView, work.getCommentCount());
    }

    /**
     * Hidden when social features are disabled or the author is already followed. Otherwise it is
     * shown selected, with the follow label.
     */
    private void updateFollowButton(boolean followed){
        if(followView==null){
            return;
        }
        if(FeatureGate.isSocialDisabled()){
            followView.setVisibility(View.GONE);
            return;
        }
        if(followed){
            followView.setSelected(false);
            followView.setVisibility(View.GONE);
        }
        else{
            followView.setSelected(true);
            followView.setText("+关注");
            followView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the title bar from work's author, and changes nothing when there is no author. It is
     * called from initTitleBar with cached data and again from refreshCounts after each load.
     */
    private void refreshAuthor(){
        if(work==null||work.getAuthor()==null){
            return;
        }
        if(nicknameView!=null){
            BaseActivity.setTextOrEmpty(nicknameView,work.getAuthor().getNickName());
        }
        if(avatarView!=null){
            ImageLoader.getInstance().displayWithOptions(work.getAuthor().getFacePic(), avatarView,imageOptions);
        }
        updateFollowButton(work.getAuthor().isFollowed());
    }

    /**
     * Does nothing once the WebView is destroyed, while finishing, or for an empty URL. Only URLs
     * starting with http, in any case, become currentUrl, so other schemes do not affect
     * isSameUrl.
     */
    private void loadPage(String url) {
        if (webView == null || isFinishing()) {
            return;
        }
        if(TextUtils.isEmpty(url)){
            return;
        }
        if (url.toLowerCase().startsWith("http")) {
            currentUrl = url;
        }
        MoneyFormatter.loadUrl(webView, url);
    }

    /**
     * Must run after initViews, because it dereferences the bottom bars and buttons without null
     * checks. The first bottom bar serves normal works and the second serves keep-screen types.
     * The copy button is visible only when the cached work has a positive copy permission.
     */
    private void bindListeners() {
        cmdHelper.setListener(jsCallback);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        if(isKeepScreenType()){
            bottomLayout.setVisibility(View.GONE);
            bottomLayout2.setVisibility(View.VISIBLE);
        }
        else{
            bottomLayout.setVisibility(View.VISIBLE);
            bottomLayout2.setVisibility(View.GONE);
        }

        messagesLayout.setOnClickListener(this);
        likesLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        messagesLayout2.setOnClickListener(this);
        likesLayout2.setOnClickListener(this);
        shareTextView.setOnClickListener(this);

        copyView.setOnClickListener(this);
        if(work!=null){
            if(work.getCopyPermission()>0){
                copyView.setVisibility(View.VISIBLE);
            }
            else{
                copyView.setVisibility(View.INVISIBLE);
            }
        }

        if(nicknameView!=null){
            nicknameView.setOnClickListener(this);
        }
        if(avatarView!=null){
            avatarView.setOnClickListener(this);
        }

        if(operateLayout!=null){
            operateLayout.setOnTouchListener((view,event)-> onBackgroundTouch(view,event));
        }

        if (reportButton!=null) {
            reportButton.setOnClickListener(this);
        }
        if (favoriteButton!=null) {
            favoriteButton.setOnClickListener(this);
        }

        webClient.setCustomViewContainer(webView, findViewById(R.id.fullWebViewLayout));
    }

    /**
     * Applies network and page results to the work and the views. Every message is ignored once
     * the activity is finishing, so late results cannot touch a closing screen.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg == null)
            return;

        if (isFinishing()) {
            return;
        }

        switch (msg.what) {
            case MSG_SHOW_LOADING:
                showTransparentCover();
                break;
            case MSG_HIDE_LOADING:
                removeCoverOnUi();
                break;
            case MSG_EXIT:
                exitPage();
                break;
            case MSG_LIKE_START:
                break;
            // The result replaces both the like status and the count. A success without data only
            // clears the busy flag.
            case MSG_LIKE_SUCCESS:
                likeRequesting = false;
                if(msg.obj!=null){
                    CommentLikeState data=(CommentLikeState) msg.obj;
                    if(work!=null){
                        work.setLikeStatus(data.getLikeStatus());
                        work.setLikeCount(data.getLikeCount());
                    }
                    refreshCounts();
                }
                break;
            case MSG_LIKE_FAILED:
                likeRequesting = false;
                showToastOrError(msg.obj);
                break;
            case MSG_FAVORITE_SUCCESS:
                removeCoverOnUi();
                showShortToast(work!=null&&work.getStowStatus()>0?"收藏成功":"取消收藏");
                if(favoriteButton!=null){
                    favoriteButton.setSelected(work!=null&&work.getStowStatus()>0);
                }
                break;
            case MSG_FAVORITE_FAILED:
                removeCoverOnUi();
                showToastOrError(msg.obj);
                break;
            case MSG_FOLLOW_SUCCESS:
                authorRequesting=false;
                if(work!=null&&work.getAuthor()!=null){
                    updateFollowButton(work.getAuthor().isFollowed());
                }
                break;
            case MSG_FOLLOW_FAILED:
                authorRequesting=false;
                showShortToast(msg.obj==null?"出错了":msg.obj.toString());
                break;
            // The server copy replaces the cached work. The page reloads only when its host and
            // path differ from currentUrl, so a page that is already loaded is not restarted.
            case MSG_WORK_LOADED:
                workLoaded=true;
                work=(SocialWorksMode)msg.obj;

                if(favoriteButton!=null){
                    favoriteButton.setSelected(work!=null&&work.getStowStatus()>0);
                }

                if(work!=null){
                    if(webView!=null&&!TextUtils.isEmpty(work.getSocialUrl())&&!isSameUrl(currentUrl,work.getSocialUrl())){
                        loadPage(work.getSocialUrl());
                    }

                    syncWorkToJs();

                    // The pending action runs once: 1 likes the work if the user is logged in and
                    // has not liked it yet, 2 does nothing, and 3 opens the comment list.
                    // Resetting to TYPE_NONE keeps a later reload from repeating it.
                    if(1==pendingAction){
                        if(checkLoggedIn()){
                            if(work!=null){
                                if(!work.isLiked()){
                                    toggleLikeRequest(1);
                                }
                            }
                        }
                    }
                    else if(2==pendingAction){

                    }
                    else if(3==pendingAction){
                        openCommentList();
                    }
                    pendingAction=ActionType.TYPE_NONE;

                    if(copyView!=null){
                        if(work.getCopyPermission()>0){
                            copyView.setVisibility(View.VISIBLE);
                        }
                        else{
                            copyView.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                refreshCounts();
                break;
            // The toast appears only when no page URL is known. With a cached URL the page stays
            // on screen without a message.
            case MSG_WORK_LOAD_FAILED:
                workLoaded=false;
                if(work==null||TextUtils.isEmpty(work.getSocialUrl())){
                    showShortToast("获取数据失败!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the screen in step with app events. AuthorInfo updates follow data when its open uid
     * matches the work's author extra. ShareReport adds one to this work's share count,
     * SimilarSync closes the screen, and WorkComment reloads now or on the next resume.
     */
    @Override
    protected void onEventReceived(@NonNull MessageEvent event) {
        if ("AuthorInfo".equals(event.getAction())) {
            if (event.getData() instanceof AuthorBean) {
                AuthorBean user = (AuthorBean) event.getData();
                if(this.work != null && user.getOpenUid() != null&&user.getOpenUid().equals(this.work.getAuthorExtra())){
                    this.work.getAuthor().setFansCount(user.getFansCount());
                    this.work.getAuthor().setFollowStatus(user.getFollowStatus());
                    updateFollowButton(this.work.getAuthor().isFollowed());
                }
            }
        } else if ("ShareReport".equals(event.getAction())) {
            if (event.getExtra() != null && work != null && event.getExtra().equals(work.getWorkNo())) {
                work.setShareCount(work.getShareCount() + 1);
                if(shareCountView!=null){
                    shareCountView.setText(FormatUtils.formatCount(work.getShareCount()));
                    shareCountView.setVisibility(View.VISIBLE);
                }
            }
        } else if ("SimilarSync".equals(event.getAction())) {
            finish();
        } else if ("WorkComment".equals(event.getAction())) {
            if(visible){
                loadWork();
            }
            else{
                needsRefresh=true;
            }
        }
    }

    /**
     * webClient gets the first chance at every result. A result it does not take goes to the share
     * SDK, whose errors are logged, and then to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(webClient!=null&&webClient.handleActivityResult(requestCode, resultCode, data,webView)){
            return;
        }
        try {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, e);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens with a cached work so the page can load before the detail request returns. A null work
     * or an empty work number starts nothing.
     */
    public static void start(Context context, SocialWorksMode data) {
        if (data == null || TextUtils.isEmpty(data.getWorkNo()))
            return;
        Intent intent = new Intent(context, WorksDetailActivity.class);
        Bundle bundle = new Bundle(2);
        bundle.putString("KEY_WORK_NO", data.getWorkNo());
        bundle.putParcelable("KEY_WORK_DETAIL", data);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void start(Context context, @ActionType String workNo) {
        startWithAction(context,workNo,ActionType.TYPE_NONE);
    }

    public static void startWithAction(Context context, String workNo, int action) {
        if (context == null || TextUtils.isEmpty(workNo))
            return;
        Intent intent = new Intent(context, WorksDetailActivity.class);
        Bundle bundle = new Bundle(2);
        bundle.putString("KEY_WORK_NO", workNo);
        bundle.putInt(EXTRA_ACTION_KEY,action);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * altUrl is loaded only when there is no cached work URL. A positive from also adds
     * FLAG_ACTIVITY_NEW_TASK, and the value is saved for state restore.
     */
    public static void startWithUrl(Context context, String workNo,String altUrl,int from) {
        if (context == null || TextUtils.isEmpty(workNo))
            return;
        Intent intent = new Intent(context, WorksDetailActivity.class);
        if (from > 0) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle(4);
        bundle.putString("KEY_WORK_NO", workNo);
        bundle.putString(EXTRA_SOCIAL_URL_KEY,altUrl);
        bundle.putInt("INTENT_FROM", from);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * openUid is compared in openAuthorPage: when it equals the work's author, a tap on the author
     * finishes this screen instead of opening that profile again.
     */
    public static void startWithOpenUid(Context context, String workNo, String openUid) {
        if (context == null || TextUtils.isEmpty(workNo))
            return;
        Intent intent = new Intent(context, WorksDetailActivity.class);
        Bundle bundle = new Bundle(2);
        bundle.putString("KEY_WORK_NO", workNo);
        bundle.putString("KEY_OPEN_UID", openUid);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if(v==null){
            return;
        }
        if(isRapidRepeat()){
            return;
        }

        int i = v.getId();
        if (i == R.id.txt_share || i == R.id.btn_share) {
            shareWork();
        } else if (i == R.id.txt_copy) {
            onEditClick();
        } else if (i == R.id.edit_text_view) {
            openComments();
        } else if (i == R.id.messages_layout2 || i == R.id.messages_layout) {
            openCommentList();
        } else if (i == R.id.likes_layout2 || i == R.id.likes_layout) {
            if (checkLoggedIn()) {
                if(work!=null){
                    toggleLikeRequest(work.isLiked() ? 0 : 1);
                }
            }
        } else if (i == R.id.img_avatar || i == R.id.txt_nickname) {
            if(FeatureGate.isSocialDisabled()){
                openUserCenter();
            }
            else{
                openAuthorPage();
            }
        } else if (i == R.id.txt_follow) {
            followAuthor(work.getAuthor());
        } else if (i == R.id.btn_report) {
            setOperateVisible(false);
            reportWork();
        } else if (i == R.id.btn_favorite) {
            setOperateVisible(false);
            toggleFavorite(work);
        }
    }

    /**
     * True when work has a create time. doSetInfo uses it to decide whether its update events
     * carry the work.
     */
    private boolean hasShareUrl(){
        return work!=null&&!TextUtils.isEmpty(work.getCreateTime());
    }

    /**
     * Builds the share content from the work, using the share title or, when that is empty, the
     * title. It adds the mini share URL as extra data and shows the content in a bottom dialog.
     */
    private void shareWork() {
        if(!checkWorkValid()){
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        ShareHelper.WebContent content = new ShareHelper.WebContent(work.getShareContent(),
                work.getSharePic(), TextUtils.isEmpty(work.getShareTitle())?work.getTitle():work.getShareTitle()
                , work.getShareUrl(),work.getWorkNo(),work.getSharePicMini());
        DialogFragment fragment = ShareDialogFragment.newInstance(0,null,content.withExtra(work.getShareUrlMini()),true);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogStyleBottom);
        fragment.setCancelable(true);
        fragment.show(fm, ShareDialogFragment.class.getName());
    }

    /**
     * Sticky immersive mode hides both system bars and lets them reappear briefly on a swipe.
     */
    private void applyFullScreenUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void setImmersiveStatusBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.black);
        immersionBar.statusBarDarkFont(false);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
    }

    /**
     * Reads from the extras or from saved state; both use the keys written in onSaveInstanceState.
     * A missing parcelable work becomes an empty one, and the work number from the bundle always
     * overwrites the cached copy's own. A null bundle leaves work null, which onCreate rejects.
     */
    private void readArguments(Bundle arguments){
        if(arguments==null)
            return;
        workNo=arguments.getString("KEY_WORK_NO");
        work=arguments.getParcelable("KEY_WORK_DETAIL");
        openUid=arguments.getString("KEY_OPEN_UID");
        if(work==null){
            work=new SocialWorksMode();
        }
        work.setWorkNo(workNo);
        workType= WorksItem.parseProductType(workNo);
        fromSource=arguments.getInt("INTENT_FROM");
        socialUrl=work.getSocialUrl();
        if(TextUtils.isEmpty(socialUrl)){
            socialUrl=arguments.getString(EXTRA_SOCIAL_URL_KEY);
        }
        pendingAction=arguments.getInt(EXTRA_ACTION_KEY);
    }

    /**
     * Wires the title bar, and returns early when the layout has no title bar root. Keep-screen
     * types switch the bar to black with white text and icons.
     */
    private void initTitleBar(){
        final View root = findViewById(R.id.title_bar_root);
        if(root==null){
            return;
        }
        final TextView returnBack = findViewById(R.id.txt_back);
        returnBack.setOnClickListener(v -> onBackClick(v));
        ImageView moreBtn = findViewById(R.id.img_more);
        if(moreBtn!=null){
            moreBtn.setOnClickListener(v -> onMoreClick(v));
        }

        avatarView=findViewById(R.id.img_avatar);
        nicknameView=findViewById(R.id.txt_nickname);
        followView=findViewById(R.id.txt_follow);

        if(avatarView!=null){
            avatarView.setOnClickListener(this);
        }
        if(nicknameView!=null){
            nicknameView.setOnClickListener(this);
        }
        if(followView!=null){
            followView.setOnClickListener(this);
            if(FeatureGate.isSocialDisabled()){
                followView.setVisibility(View.GONE);
            }
        }

        if (isKeepScreenType()) {
            root.setBackgroundColor(0xFF000000);
            returnBack.setCompoundDrawableTintList(ColorStateList.valueOf(0xFFFFFFFF));
            if(nicknameView!=null){
                nicknameView.setTextColor(0xFFFFFFFF);
            }
            if(followView!=null){
                followView.setTextColor(0xFFFFFFFF);
                followView.setBackgroundResource(R.drawable.bg_frame_none_round_bg_text_accent);
            }
            if(moreBtn!=null){
                moreBtn.setImageTintList(ColorStateList.valueOf(0xFFFFFFFF));
            }
            View line = findViewById(R.id.view_title_bar_line);
            if(line!=null){
                line.setBackgroundColor(0xFF000000);
            }
        }

        refreshAuthor();
    }

    /**
     * Order matters here. Arguments are read before the layout, and initViews runs before
     * bindListeners and initWebSettings because both use its views. The JS callback gets the
     * WebView only after it exists. The cached or alternate URL loads right away, and then
     * loadWork refreshes the details.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs=PreferenceManager.getDefaultSharedPreferences(this);

        // Saved state takes priority over the launch intent, so a recreated activity keeps the
        // latest work.
        readArguments(savedInstanceState==null?getIntent().getExtras():savedInstanceState);

        if(work==null|| TextUtils.isEmpty(work.getWorkNo())){
            showShortToast("数据错误!");
            finish();
            return;
        }

        // Avatar options: one placeholder for loading, missing and failed images, cached in memory
        // and on disk, and decoded as RGB_565.
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.default_avator_nologin)
                .setFallbackResId(R.drawable.default_avator_nologin)
                .setErrorResId(R.drawable.default_avator_nologin)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setOverrideWidth(ImageOptions.defaultSampleSize)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        setContentView(R.layout.activity_works_detail);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        loginUserId= Account.getCurrentUserId();

        initTitleBar();

        initViews();

        bindListeners();

        initWebSettings();

        jsCallback.setPrefs(prefs).setWebView(webView);

        if(!TextUtils.isEmpty(work.getSocialUrl())){
            loadPage(work.getSocialUrl());
        }
        else if(!TextUtils.isEmpty(socialUrl)){
            loadPage(socialUrl);
        }

        loadWork();
    }

    private void openUserCenter() {
    }

    /**
     * Requires both a work with a number and a successful load, and refuses a work that the page
     * marked invalid or the server marked deleted. Before the first successful load, the toast
     * differs only by whether likeRequesting is set.
     */
    private boolean checkWorkValid(){
        if(work!=null&&!TextUtils.isEmpty(work.getWorkNo())){
            if(!workLoaded){
                if(likeRequesting){
                    showShortToast("数据获取中!");
                }
                else{
                    showShortToast("数据获取失败!");
                }
                return false;
            }
            if(workInvalid||work.isDeleted()){
                showShortToast("作品已失效!");
                return false;
            }
            return true;
        }
        else{
            showShortToast("出错了!");
            return false;
        }
    }

    private void openAuthorPage() {
        SocialWorksMode work=this.work;
        if(work!=null&&!TextUtils.isEmpty(work.getAuthorExtra())){
            if(work.getAuthorExtra().equals(openUid)){
                finish();
            }
            else{
                UserActivity.start(this, work.getAuthor());
            }
        }
    }

    private void exitPage() {
        finishToMainIfRoot();
        finish();
    }

    /**
     * Opens the report page with the work number and, when logged in, the user id appended as
     * query parameters.
     */
    private void reportWork(){
        if(work==null|| TextUtils.isEmpty(work.getWorkNo())){
            return;
        }

        try {
            String url = "https://www.app.example/" +"public/report?workno="+work.getWorkNo();
            url+=!TextUtils.isEmpty(loginUserId)?"&userid="+loginUserId:"";
            WebViewActivity.openDetailWithTitle(this, url,"举报");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back first walks the WebView history, unless the current page matches
     * MoneyFormatter.isWebUrl. On a matching page, the first press sends a close event to the page
     * and schedules MSG_EXIT after EXIT_DELAY_MS. The page can answer through onBackEvent, and a
     * second press while waiting exits at once. Any other page exits directly.
     */
    private void handleBack() {
        if (webView != null) {
            String url = webView.getUrl();
            String originUrl = webView.getOriginalUrl();
            if (!TextUtils.isEmpty(originUrl) && !originUrl.equals(url)) {
                AppLog.debug(TAG, "originalUrl:" + originUrl + ", " + "url:" + url);
            } else {
                AppLog.debug(TAG, "url:" + url);
            }

            if (webView != null && webView.canGoBack() && !MoneyFormatter.isWebUrl(webView.getUrl())) {
                AppLog.info(TAG, "webView goBack:" + webView.getUrl());
                webView.goBack();
                return;
            }
            if(backPending){
                backPending=false;
                exitPage();
            }
            else if(MoneyFormatter.isWebUrl(url)||MoneyFormatter.isWebUrl(originUrl)){
                // let the page handle the close event first; exit if it does not answer in time
                backPending=true;
                handler.removeMessages(MSG_EXIT);
                handler.sendEmptyMessageDelayed(MSG_EXIT,EXIT_DELAY_MS);
                CmdHelper.App2Js.sendCloseEvent(webView);
            }
            else{
                exitPage();
            }
        } else {
            exitPage();
        }
    }

    private boolean isSameUrl(String oldUrl,String newUrl){
        if(TextUtils.isEmpty(oldUrl)||TextUtils.isEmpty(newUrl)){
            return false;
        }
        try {
            Uri uri1 = Uri.parse(oldUrl);
            Uri uri2 = Uri.parse(newUrl);
            String host1 = uri1.getHost();
            String path1 = uri1.getPath();
            return host1!=null&&host1.equals(uri2.getHost())&&path1!=null&&path1.equals(uri2.getPath());
        }
        catch (Exception e){
            AppLog.errorWithThrowable(TAG,e);
        }
        return false;
    }

    /**
     * The WebView is created in code with the application context and added to the container at
     * full size. operateLayout must exist, because the favorite and report buttons are looked up
     * inside it.
     */
    private void initViews() {
        progressBar = findViewById(R.id.web_progress_bar);
        webContainer = findViewById(R.id.web_container);
        webView = new WebView(getApplicationContext());
        webContainer.addView(webView,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        bottomLayout = findViewById(R.id.bottom_layout);
        messagesLayout = findViewById(R.id.messages_layout);
        messagesCountView = findViewById(R.id.txt_messages_count);
        likesLayout = findViewById(R.id.likes_layout);
        likesCountView = findViewById(R.id.txt_likes_count);
        shareButton = findViewById(R.id.btn_share);
        shareCountView = findViewById(R.id.txt_share_count);
        findViewById(R.id.edit_text_view).setOnClickListener(this);

        bottomLayout2 = findViewById(R.id.bottom_layout2);
        messagesLayout2 = findViewById(R.id.messages_layout2);
        messagesCountView2 = findViewById(R.id.txt_messages_count2);
        likesLayout2 = findViewById(R.id.likes_layout2);
        likeIconView2 = findViewById(R.id.img_like2);
        likesCountView2 = findViewById(R.id.txt_likes_count2);
        shareTextView = findViewById(R.id.txt_share);
        copyView=findViewById(R.id.txt_copy);

        operateLayout=findViewById(R.id.operate_layout);
        favoriteButton = operateLayout.findViewById(R.id.btn_favorite);
        reportButton = operateLayout.findViewById(R.id.btn_report);
    }

    /**
     * Works that are not keep-screen types get a vertical scrollbar. workNo is parsed again here
     * instead of reading workType.
     */
    private void initWebSettings(){
        WebViewHelper.initWebViewSetting(webView,webClient);
        boolean vert = !WorksItem.isNamecardType(WorksItem.parseProductType(workNo));
        if (vert && webView != null) {
            webView.setVerticalScrollBarEnabled(true);
        }
    }

    /**
     * Volume keys adjust the music stream directly, with sound and the volume UI. Back acts only
     * when backPressed was set before the key came up, and it is consumed either way; an open
     * operate overlay is closed before handleBack is tried.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // 调大音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // 调小音量
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                // 返回键
                boolean isDown=backPressed;
                backPressed=false;
                if(isDown){
                    if (operateLayout != null && operateLayout.getVisibility() == View.VISIBLE) {
                        setOperateVisible(false);
                        return true;
                    } else {
                        handleBack();
                        return true;
                    }
                }
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Opens the comment list without the input. Unlike openComments, it needs no login.
     */
    private void openCommentList() {
        if(!checkWorkValid()){
            return;
        }
        if(!work.isAllowComment()){
            showShortToast("未开启评论功能!");
            return;
        }
        CommentActivity.startForWorks(this,work.getWorkNo(),work.getTitle(),work.getAuthorExtra(),false,
                work.isAllowComment(),work.getCommentCount());
    }

    /**
     * Fetches fresh details for the work. It needs a work number and a network, and loadingDetail
     * drops calls while one is running. The response hides the loading cover and posts
     * MSG_WORK_LOADED only for a successful result with data; every other outcome posts
     * MSG_WORK_LOAD_FAILED.
     */
    private void loadWork(){
        if(work==null||TextUtils.isEmpty(work.getWorkNo())){
            showShortToast("数据错误!");
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        if(loadingDetail){
            return;
        }

        loadingDetail=true;

        handler.sendEmptyMessage(MSG_SHOW_LOADING);

        // The detail response is parsed with CmdHelper's Gson, unlike the other requests here,
        // which use the default converter.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.app.example/")
                .addConverterFactory(GsonConverterFactory.create(CmdHelper.newGson()))
                .client(OkHttpUtil.getDefaultClient())
                .build();
        SocialApi api = retrofit.create(SocialApi.class);
        Map<String, Object> data = DataHelper.createAccountParams();
        data.put("workno", this.work.getWorkNo());
        api.getSocialWorkInfo(data).enqueue(new Callback<ResultData<SocialWorksMode>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<SocialWorksMode>> call, @NonNull Response<ResultData<SocialWorksMode>> response) {
                loadingDetail=false;
                handler.sendEmptyMessage(MSG_HIDE_LOADING);
                try {
                    ResultData<SocialWorksMode> result=response.body();
                    if(result!=null&&result.isSuccess()&&result.data!=null){
                        SocialWorksMode data=result.data;
                        handler.sendMessage(handler.obtainMessage(MSG_WORK_LOADED,data));
                    }
                    else{
                        String msg=result!=null?result.getResultdesc():null;
                        handler.sendMessage(handler.obtainMessage(MSG_WORK_LOAD_FAILED,msg));
                    }
                } catch (Exception e) {
                    AppLog.printError(e);
                    handler.sendEmptyMessage(MSG_WORK_LOAD_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<SocialWorksMode>> call, @NonNull Throwable t) {
                loadingDetail=false;
                AppLog.printError(t);
                handler.sendEmptyMessage(MSG_HIDE_LOADING);
                handler.sendEmptyMessage(MSG_WORK_LOAD_FAILED);
            }
        });
    }

    /**
     * Toggles the favorite state, sending the opposite of this.work's current status, so status 0
     * sends isstow 1. On success, the count moves by one only if the same work is still on screen;
     * for example, count 5 and status 0 become 6 and 1. A FavoriteWorks action is then posted.
     */
    private void toggleFavorite(SocialWorksMode work) {
        if(work==null||TextUtils.isEmpty(work.getWorkNo())){
            showShortToast("数据错误!");
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        if(!checkLoggedIn()){
            return;
        }
        if(favoriting){
            return;
        }
        favoriting = true;
        // Both MSG_FAVORITE results remove this cover.
        showTransparentCover();


        Retrofit bdyService = new Retrofit.Builder().baseUrl("https://api.app.example/")
                .addConverterFactory(GsonConverterFactory.create()).client(OkHttpUtil.getDefaultClient()).build();
        MainApiService homeIterface = bdyService.create(MainApiService.class);

        // Read from the field, not from the parameter; onClick passes the same object.
        final int stow = this.work.getStowStatus() > 0 ? 0 : 1;
        Map<String, Object> json = new HashMap<>();

        final String workNo=work.getWorkNo();
        json.put("workno", workNo);
        json.put("isstow", stow);
        homeIterface.addWorkStow(json).enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                favoriting=false;
                try {
                    BaseResult result=response.body();
                    if(result!=null&&result.isSuccess()){
                        SocialWorksMode current=WorksDetailActivity.this.work;
                        if(current!=null&&workNo.equals(current.getWorkNo())){
                            current.setStowCount(current.getStowCount()+(stow>0?1:-1));
                            current.setStowStatus(stow);
                        }
                        MessageEvent.postAction("FavoriteWorks");
                        Message.obtain(handler,MSG_FAVORITE_SUCCESS,workNo).sendToTarget();
                    }
                    else{
                        String msg=result!=null?result.getResultdesc():null;
                        Message.obtain(handler,MSG_FAVORITE_FAILED,msg).sendToTarget();
                    }
                } catch (Exception e) {
                    AppLog.printError(e);
                    Message.obtain(handler,MSG_FAVORITE_FAILED).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                favoriting=false;
                AppLog.printError(t);
                Message.obtain(handler,MSG_FAVORITE_FAILED).sendToTarget();
            }
        });

    }

    /**
     * like is 1 to like and 0 to unlike. It needs a loaded, valid work and a network, and
     * likeRequesting drops overlapping requests. Results go to a new ActivityPresenter on this
     * activity, as MSG_LIKE_SUCCESS with the server state or MSG_LIKE_FAILED with its text.
     */
    private void toggleLikeRequest(int like) {
        if (!checkWorkValid()) {
            return;
        }
        if(likeRequesting){
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showShortToast("无法连接到网络");
            return;
        }

        likeRequesting = true;

        Map<String, Object> data = DataHelper.createAccountParams();
        data.put("workno", DataHelper.nullToEmpty(work.getWorkNo()));
        data.put("islike", like);
        ActivityPresenter presenter=new ActivityPresenter(this);
        presenter.sendEmptyMessage(MSG_LIKE_START);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.app.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        FeedApiService api=retrofit.create(FeedApiService.class);
        api.addLike(data).enqueue(new Callback<ResultData<CommentLikeState>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<CommentLikeState>> call, @NonNull Response<ResultData<CommentLikeState>> response) {
                try {
                    ResultData<CommentLikeState> result=response.body();
                    if(result!=null&&result.isSuccess()&&result.data!=null){
                        presenter.sendMessage(presenter.obtainMessage(MSG_LIKE_SUCCESS,result.data));
                    }
                    else{
                        String msg=result!=null?result.getResultdesc():null;
                        presenter.sendMessage(presenter.obtainMessage(MSG_LIKE_FAILED,msg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_LIKE_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<CommentLikeState>> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_LIKE_FAILED);
            }
        });
    }

    /**
     * The WebView is destroyed together with its container, and the field is set to null, so later
     * loadPage and handleBack calls see no WebView.
     */
    @Override
    protected void onDestroy() {
        WebViewHelper.destroyWebView(webView,webContainer);
        webView=null;
        templateDownloader=null;
        super.onDestroy();
    }

    /**
     * Writes the same keys that readArguments reads, including the possibly updated work, so
     * recreation restores the screen without the launch intent.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if(work!=null){
            outState.putParcelable("KEY_WORK_DETAIL",work);
        }
        outState.putString("KEY_OPEN_UID",openUid);
        outState.putInt("INTENT_FROM",fromSource);
        outState.putString(EXTRA_SOCIAL_URL_KEY,socialUrl);
        outState.putInt(EXTRA_ACTION_KEY,pendingAction);
        outState.putString("KEY_WORK_NO",workNo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Pauses page music and the WebView, reports the visit length in whole seconds (95,400 ms
     * gives 95), and removes FLAG_KEEP_SCREEN_ON for keep-screen types.
     */
    @Override
    protected void onPause() {
        resumed = false;
        CmdHelper.App2Js.pauseMusic(webView);
        if (webView != null) {
            webView.onPause();
        }

        try {
            int time = (int) ((System.currentTimeMillis() - browseStartTime) / 1000);
            AppConstants2.UmengEvents.onEvent(this, "social_works_browse",
                    new HashMap<String, String>(), time);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(WorksItem.isNamecardType(workType)){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        super.onPause();
    }

    /**
     * Page music resumes after a 200 ms delay through handler. The login id is refreshed so
     * checkLoggedIn sees a login made on another screen, and the visit timer restarts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (webView != null) {
            webView.onResume();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CmdHelper.App2Js.playMusic(webView);
            }
        }, 200);

        loginUserId = Account.getCurrentUserId();

        browseStartTime = System.currentTimeMillis();

        if(needsRefresh){
            loadWork();
        }
        if(WorksItem.isNamecardType(workType)){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Runs on the main thread when the user changes. A first login, or a switch to a different id,
     * tells the page and reloads the details so the like and favorite state match the new user.
     * The same id only updates the field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User user) {
        AppConstants2.logError(TAG, "onUserChanged");
        String loginId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(loginUserId) && !TextUtils.isEmpty(loginId)) {
            CmdHelper.App2Js.sendUserInfo(webView,null);
            loginUserId = loginId;
            loadWork();
        } else if (!loginUserId.equals(loginId)) {
            CmdHelper.App2Js.sendUserInfo(webView,null);
            loginUserId = loginId;
            loadWork();
        } else {
            loginUserId = loginId;
        }
    }

}
