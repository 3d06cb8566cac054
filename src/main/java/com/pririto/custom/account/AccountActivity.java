/*
 * Runs the account settings screen for the logged-in user. It shows the nickname, masked phone,
 * account id, password state, signature, avatar and the WeChat, QQ and Weibo bind states. From
 * here the user can edit the nickname or signature, pick and upload an avatar, bind or unbind a
 * third-party account, log out, and copy their personal info. Views are filled from the `user`
 * object by bindUserInfo. Network callbacks post MSG_ codes, and onMessage handles those codes to
 * update the UI. The `requesting` flag lets only one of the nickname, signature, bind, unbind or
 * personal-info requests run at a time, and `uploadingAvatar` does the same for avatar uploads.
 * The static helpers download a third-party avatar into the cache directory and upload it as the
 * account face on a worker thread.
 */
package com.pririto.custom.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseRequest;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.cart.CartManager;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.User;
import com.pririto.custom.ecard.ECardEditActivity;
import com.pririto.custom.main.MainDataManager;
import com.pririto.custom.model.RequestBase;
import com.pririto.custom.push.PushHelper;
import com.pririto.custom.server.AccountApi;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.Md5Utils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.TaskExecutors;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import feature.FeatureGate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * TextEditListener supplies onConfirm and onCancel for the nickname and signature edit dialog.
 * ButtonClickListener supplies onOkClick and onCancelClick for the unbind or rebind confirmation
 * raised in showUnbindConfirm.
 */
public class AccountActivity extends BaseActivity implements TextEditDialog.TextEditListener, MessageDialogFragment.ButtonClickListener {

    private static final String LOG_TAG = "AccountActivity";

    /**
     * Key for the action type. restoreExtras reads it from the launch intent, or from the saved
     * bundle after recreation. Only EXTRA_AVATAR_LOCAL is written to the saved bundle, so on
     * recreation getInt returns its default 0, which equals ACTION_NONE.
     */
    private static final String EXTRA_ACTION_TYPE = "EXTRA_ACTION_TYPE";
    public static final int ACTION_NONE = 0;
    public static final int ACTION_MODIFY = 1;
    public static final int ACTION_BIND_WECHAT = 2;

    /**
     * Action strings handed to MessageDialogFragment as the dialog's action in showUnbindConfirm.
     * The dialog gives them back to onOkClick, which matches them to decide which platform to act
     * on.
     */
    private static final String EXTRA_ACCOUNT_TYPE = "EXTRA_ACCOUNT_TYPE";
    private static final String EXTRA_ACCOUNT_TYPE_WECHAT = "EXTRA_ACCOUNT_TYPE_WECHAT";
    private static final String EXTRA_ACCOUNT_TYPE_QQ = "EXTRA_ACCOUNT_TYPE_QQ";
    private static final String EXTRA_ACCOUNT_TYPE_WEIBO = "EXTRA_ACCOUNT_TYPE_WEIBO";

    /**
     * Request code for the image grid picker. onActivityResult only treats a result as an avatar
     * pick when it carries this code.
     */
    private static final int REQUEST_CODE_SELECT = 1;

    /**
     * Message codes handled in onMessage. Most operations come in a success/fail pair. The fail
     * messages carry the server result code in arg1 and the server description in obj when a
     * response body existed.
     */
    private static final int MSG_LOADING_SHOW = 1;
    private static final int MSG_LOADING_HIDE = 2;
    private static final int MSG_NICKNAME_SUCCESS = 11;
    private static final int MSG_NICKNAME_FAIL = 12;
    private static final int MSG_AVATAR_SUCCESS = 21;
    private static final int MSG_AVATAR_FAIL = 22;
    private static final int MSG_SIGN_SUCCESS = 31;
    private static final int MSG_SIGN_FAIL = 32;
    private static final int MSG_BIND_SUCCESS = 51;
    private static final int MSG_BIND_ERROR = 52;
    private static final int MSG_BIND_INFO = 53;
    private static final int MSG_UNBIND_SUCCESS = 61;
    private static final int MSG_UNBIND_FAIL = 62;
    private static final int MSG_REFRESH_USER = 111;

    /**
     * Codes for the personal-info copy flow. LOADING shows the cover, and both LOADED and ERROR
     * remove it. LOADED carries the decoded text in obj.
     */
    private static final int MSG_PERSONAL_LOADING = 71;
    private static final int MSG_PERSONAL_LOADED = 72;
    private static final int MSG_PERSONAL_ERROR = 73;

    /**
     * Bind type values. They are stored in bindType, passed as thirdPartType to
     * downloadAvatarFile, and mapped to the server's "bindtype" parameter by getBindTypeName.
     */
    public static final int BIND_TYPE_NONE = 0;
    public static final int BIND_TYPE_WECHAT = 1;
    public static final int BIND_TYPE_QQ = 2;
    public static final int BIND_TYPE_WEIBO = 3;

    /**
     * Limits passed to the edit dialog and rechecked before a request. A nickname must be
     * non-empty and at most 12 characters. A signature may be empty but must be at most 30
     * characters.
     */
    private static final int MAX_NICKNAME_LENGTH = 12;
    private static final int MAX_SIGN_LENGTH = 30;

    /**
     * Pixel size of the cropped avatar that the picker writes, used for both width and height.
     */
    public static final int OUTPUT_SIZE = 512;

    /**
     * Saved-state key for avatarLocalPath, so that a picked but not yet uploaded image survives
     * activity recreation.
     */
    private static final String EXTRA_AVATAR_LOCAL = "EXTRA_AVATAR_LOCAL";
    private static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    private static final String EXTRA_AVATAR_URL = "EXTRA_AVATAR_URL";

    /**
     * Serializes every background avatar sync in the process. All syncs reuse the same fixed cache
     * file names, "avatar" and "avatar.temp", so two syncs running at once would overwrite each
     * other's files.
     */
    private static final Object LOCK = new Object();

    /**
     * UI handler for the MSG_ codes dispatched in onMessage. The bind, personal-info and refresh
     * flows post to it directly.
     */
    private final WeakHandler handler = new WeakHandler(this);

    /**
     * BIND_TYPE_NONE,BIND_TYPE_WECHAT,BIND_TYPE_QQ,BIND_TYPE_WEIBO;
     */
    private int bindType;
    /**
     * Captured only when a bind response carries a ticket. MSG_BIND_INFO then forwards these
     * values, together with bindType, to BindInfoActivity.
     */
    private String bindId;
    private String bindOpenId;
    private String bindAvatarUrl;
    private TextEditDialog editDialog;
    private SharedPreferences preferences;
    private ImagePicker pickerConfig;

    /**
     * Shared busy flag for the nickname, signature, unbind, bind and personal-info requests, so a
     * second such request is dropped while one is running. Each callback clears it before posting
     * its result. While it is set, MSG_LOADING_HIDE leaves the loading view visible.
     */
    private boolean requesting;
    private ImageOptions avatarOptions;
    /**
     * Path of a cropped image that has been picked but not yet accepted by the server. When it is
     * non-empty, the submit button shows and loadAvatar prefers this file. The file is deleted on
     * back, on avatar success, on cancel in the submit dialog, and when a newer pick replaces it.
     */
    private String avatarLocalPath;
    private String nickname = "";
    private String phone = "";
    private String xmid = "";
    private String userSign;
    /**
     * True from the moment uploadAvatar enqueues its call until MSG_AVATAR_SUCCESS or
     * MSG_AVATAR_FAIL clears it. It blocks a second upload and keeps the loading view shown.
     */
    private boolean uploadingAvatar;
    /**
     * Makes registerAccountListener run once per activity instance, no matter how many
     * MSG_REFRESH_USER messages arrive.
     */
    private boolean accountRequested;
    /**
     * bindDialogShowing stops showBindPrompt from stacking dialogs. dialogHandled is set only when
     * the phone prompt is confirmed, so the dismiss listener skips its refresh in that case.
     */
    private boolean bindDialogShowing;
    private boolean dialogHandled;
    private String avatarUrl;

    private int actionType = ACTION_NONE;

    private String userId;
    private User user;

    ImageView avatarView;
    LinearLayout avatarLayout;
    TextView nicknameText;
    TextView nicknameDisplay;
    LinearLayout nicknameLayout;
    TextView phoneText;
    View bindPhoneTip;
    View xmidLayout;
    View passwordLayout;
    View signLayout;
    TextView signText;
    View signTip;
    TextView titleText;
    TextView nextButton;
    View loadingView;
    View wechatLayout;
    View wechatBindState;
    View qqLayout;
    View qqBindState;
    View weiboLayout;
    View weiboBindState;
    TextView xmidText;
    TextView passwordText;
    View passwordTip;

    private View personalInfoLayout;
    private TextView personalInfoText;
    /**
     * Chosen by showNicknameEditor or showSignEditor just before the shared edit dialog opens.
     * onConfirm uses it to decide which field the entered text updates.
     */
    private boolean editingSignature;
    /**
     * First non-empty personal-info text. Later taps on the copy button reuse it without another
     * request.
     */
    private String cachedPersonalInfo = null;

    /**
     * Opens the page with only an action type. No user id or avatar URL is passed, so onCreate
     * never starts an avatar sync from this entry.
     */
    public static void launch(Context context,int actionType){
        if(null==context){
            return;
        }

        Intent intent = new Intent(context,AccountActivity.class);
        Bundle bundle = new Bundle(1);
        bundle.putInt(EXTRA_ACTION_TYPE,actionType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Opens the account page and, for the user it was asked for, replaces the avatar with the
     * WeChat one at iconUrl in the background.
     */
    public static void startWithIds(Activity activity, int actionType, String userId, String iconUrl){
        if(null==activity){
            return;
        }

        // onCreate syncs the avatar from these extras only on a fresh start, when the URL is
        // non-empty and EXTRA_USER_ID equals the logged-in user's id. Otherwise the extras just
        // open the page.
        Intent intent = new Intent(activity,AccountActivity.class);
        intent.putExtra(EXTRA_ACTION_TYPE,actionType);
        intent.putExtra(EXTRA_USER_ID,userId);
        intent.putExtra(EXTRA_AVATAR_URL,iconUrl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The page needs a logged-in user with an id. Everything below, and most click handlers,
        // dereference `user` without checking it again.
        user = AccountManager.getInstance().getUser();
        if(null==user|| TextUtils.isEmpty(user.getId())){
            finish();
            return;
        }

        userId = user.getId();

        // Shared options for every avatar load. They use the default login avatar as both error
        // and fallback image, and RGB_565 to halve the bitmap's memory.
        avatarOptions = new ImageOptions.Builder()
                .setFallbackResId(R.drawable.default_avator_login)
                .setErrorResId(R.drawable.default_avator_login)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setOverrideWidth(ImageOptions.defaultSampleSize)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        setContentView(R.layout.activity_account);
        initViews();
        initTitleBar();
        // A fresh start reads the launch extras, while recreation reads the saved bundle. That is
        // how a pending avatarLocalPath comes back after recreation.
        restoreExtras(null == savedInstanceState ? getIntent().getExtras() : savedInstanceState);

        bindUserInfo();

        String wechatAvatarUrl = getIntent().getStringExtra(EXTRA_AVATAR_URL);
        // A null savedInstanceState means this is the first creation. Without this check the sync
        // would run again on every recreation.
        if(null==savedInstanceState&&!TextUtils.isEmpty(wechatAvatarUrl)&&userId.equals(getIntent().getStringExtra(EXTRA_USER_ID))){
            syncAvatarInBackground(this,BIND_TYPE_WECHAT,userId,wechatAvatarUrl);
        }

        // Picks one follow-up after opening. ACTION_BIND_WECHAT starts WeChat authorization right
        // away. A missing phone shows the phone-binding prompt, whose dismiss listener later
        // triggers the account refresh. Otherwise the account is refreshed at once through
        // MSG_REFRESH_USER.
        if(ACTION_BIND_WECHAT==actionType){
            authorizeThirdParty(BIND_TYPE_WECHAT);
        }else if(TextUtils.isEmpty(phone)){
            showBindPrompt(false);
        }else{
            handler.sendEmptyMessage(MSG_REFRESH_USER);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API resources tied to this activity. authorizeThirdParty uses that
        // API, and onActivityResult forwards results to it.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the user's fields into the views every time the page returns to the foreground.
        bindUserInfo();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The pending avatar path is written before super so that it is part of the saved bundle
        // that restoreExtras reads back.
        outState.putString(EXTRA_AVATAR_LOCAL,avatarLocalPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called on the main thread for any posted User, such as the empty User from
     * syncAvatarBackground or the current user from bindThirdParty. The posted object is ignored.
     * If no user id is current any more, the page closes. Otherwise the user is re-read from
     * AccountManager and the views are rebound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User u) {
        if(TextUtils.isEmpty(Account.getCurrentUserId())){
            finish();
        }else {
            user = AccountManager.getInstance().getUser();
            bindUserInfo();
        }
    }

    /**
     * Every row and button listed here goes through onClick. The account id and password text
     * listeners are attached later, in bindUserInfo.
     */
    private void initViews() {
        avatarView = findViewById(R.id.account_avatar);
        avatarLayout = findViewById(R.id.layout_avatar);
        nicknameText = findViewById(R.id.account_nickname);
        nicknameDisplay = findViewById(R.id.nicknameView);
        nicknameLayout = findViewById(R.id.layout_nickname);
        phoneText = findViewById(R.id.account_phone);
        bindPhoneTip = findViewById(R.id.img_bind_phone_tip);
        xmidLayout = findViewById(R.id.layout_xmid);
        xmidText = findViewById(R.id.account_xmid);
        passwordLayout = findViewById(R.id.layout_pwd);
        passwordText = findViewById(R.id.account_pwd);
        passwordTip = findViewById(R.id.img_account_pwd_tip);
        signLayout = findViewById(R.id.layout_account_sign);
        signText = findViewById(R.id.txt_account_sign);
        signTip = findViewById(R.id.img_account_sign_tip);

        titleText = findViewById(R.id.tv_titlebar_title);
        nextButton = findViewById(R.id.btn_titlebar_next);
        loadingView = findViewById(R.id.view_loading);

        wechatLayout = findViewById(R.id.layout_wechat);
        wechatBindState = findViewById(R.id.wechatBindStateView);
        qqLayout = findViewById(R.id.layout_qq);
        qqBindState = findViewById(R.id.qqBindStateView);
        weiboLayout = findViewById(R.id.layout_weibo);
        weiboBindState = findViewById(R.id.weiboBindStateView);

        findViewById(R.id.layout_avatar).setOnClickListener(this::onClick);
        findViewById(R.id.layout_nickname).setOnClickListener(this::onClick);
        findViewById(R.id.layout_phone).setOnClickListener(this::onClick);
        findViewById(R.id.layout_wechat).setOnClickListener(this::onClick);
        findViewById(R.id.layout_qq).setOnClickListener(this::onClick);
        findViewById(R.id.layout_weibo).setOnClickListener(this::onClick);
        findViewById(R.id.layout_account_sign).setOnClickListener(this::onClick);
        findViewById(R.id.btn_titlebar_back).setOnClickListener(this::onClick);

        findViewById(R.id.btn_titlebar_next).setOnClickListener(this::onClick);
        findViewById(R.id.layout_qa).setOnClickListener(this::onClick);
        findViewById(R.id.btn_logout).setOnClickListener(this::onClick);

        personalInfoLayout = findViewById(R.id.svPersonalInfo);
        personalInfoText = findViewById(R.id.tvPersonalInfo);
        findViewById(R.id.tvCopyPersonalInfo).setOnClickListener(this::onClick);
    }

    /**
     * Must run after onCreate has confirmed that `user` is non-null. The profile fields are always
     * copied from `user`, whatever bundle is given.
     */
    private void restoreExtras(Bundle savedInstanceState) {
        if(null!=savedInstanceState){
            actionType = savedInstanceState.getInt(EXTRA_ACTION_TYPE);
            avatarLocalPath = savedInstanceState.getString(EXTRA_AVATAR_LOCAL);
        }
        nickname = user.getNiname();
        phone = user.getTel();
        xmid = user.getXmid();
        userSign = user.getUserSign();
        avatarUrl = user.getAvatarUrl();
    }

    private void initTitleBar() {
        titleText.setText("我的账号");
        nextButton.setText("提交");
    }

    /**
     * Copies the profile fields from `user` and refreshes every view, the avatar, the submit
     * button and the bind states. It returns early when the views are not inflated yet, when there
     * is no user, or when the activity is finishing or destroyed. That lets callbacks that arrive
     * late call it safely.
     */
    private void bindUserInfo() {
        if(null==phoneText){
            return;
        }
        if(null==user){
            return;
        }

        if(isFinishing() || isDestroyed()){
            return;
        }

        nickname = user.getNiname();
        phone = user.getTel();
        xmid = user.getXmid();
        userSign = user.getUserSign();

        avatarUrl = user.getAvatarUrl();

        AccountActivity.setTextOrEmpty(nicknameText,nickname);
        AccountActivity.setTextOrEmpty(nicknameDisplay,nickname);

        // With no phone, the field stays empty and the tip icon shows. Otherwise the number is
        // shown masked by FormatUtils.
        if(TextUtils.isEmpty(phone)) {
            phoneText.setText("");
            bindPhoneTip.setVisibility(View.VISIBLE);
        }else {
            phoneText.setText(FormatUtils.maskPhoneNumber(phone));
            bindPhoneTip.setVisibility(View.GONE);
        }

        // The click listeners are reattached on each bind. This is harmless because the same
        // method reference replaces the old one.
        xmidText.setOnClickListener(this::copyXmid);
        AccountActivity.setTextOrEmpty(xmidText,xmid);

        if(user.hasPassword()) {
            passwordText.setText("已设置");
            passwordTip.setVisibility(View.GONE);
        }else {
            passwordText.setText("未设置");
            passwordTip.setVisibility(View.VISIBLE);
        }
        passwordText.setOnClickListener(this::onPasswordClick);

        if(TextUtils.isEmpty(userSign)){
            signText.setText("");
            signTip.setVisibility(View.VISIBLE);
        }else {
            signText.setText(userSign);
            signTip.setVisibility(View.GONE);
        }

        // The second nickname view is kept hidden, although its text is still updated everywhere.
        nicknameDisplay.setVisibility(View.GONE);

        signLayout.setVisibility(View.VISIBLE);
        nicknameLayout.setVisibility(View.VISIBLE);

        wechatLayout.setVisibility(View.VISIBLE);
        qqLayout.setVisibility(View.VISIBLE);
        weiboLayout.setVisibility(View.VISIBLE);

        loadAvatar();
        updateNextButton();
        updateBindStates();
    }

    /**
     * A selected state view marks a bound account. With no user, all three show as unbound.
     */
    private void updateBindStates() {
        if(null==user){
            wechatBindState.setSelected(false);
            qqBindState.setSelected(false);
            weiboBindState.setSelected(false);
            return;
        }
        wechatBindState.setSelected(user.isWechatBound());
        qqBindState.setSelected(user.isQQBound());
        weiboBindState.setSelected(user.isWeiboBound());
    }

    /**
     * Picks the avatar source in order. A picked local file that still exists comes first, wrapped
     * in the file scheme. Next, an empty URL gives the default drawable. Otherwise the remote URL
     * loads. For example, if the cropped file was removed, this falls back to avatarUrl.
     */
    private void loadAvatar() {
        if(!TextUtils.isEmpty(avatarLocalPath)&&new File(avatarLocalPath).exists()){
            ImageLoader.getInstance().displayWithOptions(ImageLoader.ImageDownloader.Scheme.FILE.wrap(avatarLocalPath),avatarView,avatarOptions);
        }else if(TextUtils.isEmpty(avatarUrl)){
            avatarView.setImageResource(R.drawable.default_avator_login);
        }else {
            ImageLoader.getInstance().displayWithOptions(avatarUrl,avatarView,avatarOptions);
        }
    }

    /**
     * INVISIBLE rather than GONE, so the title bar layout does not shift when the button appears.
     */
    private void updateNextButton() {
        if(TextUtils.isEmpty(avatarLocalPath)){
            nextButton.setVisibility(View.INVISIBLE);
        }else{
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the account id to the clipboard as plain text. It does nothing when the id is empty
     * or no clipboard service is returned.
     */
    private void copyXmid(View view) {
        if(TextUtils.isEmpty(xmid)){
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = ClipData.newPlainText("账号", xmid);
            clipboard.setPrimaryClip(clipData);
            showShortToast("复制成功");
        }
    }

    private void openPhonePage(){
        if(null==user){
            return;
        }
        boolean hasPassword = user.hasPassword();
        // Passes 5 to PhoneActivity when the user already has a password, and 4 when they do not.
        PhoneActivity.launch(this, hasPassword ? 5 : 4);
    }

    private void onPasswordClick(View view) {
        openPhonePage();
    }

    /**
     * Clears the session in this order: account logout, then the cart, then the BApp flags. After
     * that comes the cleanup that needs an activity: clearing third-party auth and re-initializing
     * push. The last step is a reload of the main data with a null callback. With a null activity,
     * the auth and push steps are skipped.
     */
    public static void logout(Activity activity){
        AccountManager.getInstance().logout();
        CartManager.getInstance().clear();
        BApp.skipWelcome = true;
        BApp.enableUpload = true;
        BApp.pushRefresh = true;
        if(null!=activity){
            LoginActivity.clearThirdPartyAuth(activity);
            PushHelper.initXiaomiPush();
        }
        MainDataManager.fetchMainData(null);
    }

    /**
     * With wechatRequest true, confirming starts WeChat authorization. With false, confirming goes
     * to changePhone and marks dialogHandled. Cached third-party auth is cleared even when the
     * dialog is then not shown because the page is not visible or a prompt is already up.
     */
    private void showBindPrompt(boolean wechatRequest) {
        if(null==user){
            return;
        }

        LoginActivity.clearThirdPartyAuth(this);

        if(!visible){
            return;
        }

        if(bindDialogShowing){
            return;
        }

        bindDialogShowing = true;

        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener(){

            @Override
            public void onConfirm() {
                if(wechatRequest){
                    authorizeThirdParty(BIND_TYPE_WECHAT);
                }else{
                    dialogHandled = true;
                    changePhone();
                }
            }

            @Override
            public void onCancel() {

            }
        };


        String prompt = wechatRequest ? "体验全部功能，请先绑定微信" : "为了不影响您的账号正常使用，请尽快绑定手机";

        Dialog dialog = new ConfirmDialog(this,prompt,"取消","去绑定",listener);

        // Resets the guard and, unless the phone path was confirmed, schedules MSG_REFRESH_USER.
        // Once registerAccountListener has run, that refresh does nothing because accountRequested
        // is set. dialogHandled is reset so the next prompt starts clean.
        dialog.setOnDismissListener(dialogInterface -> {bindDialogShowing = false; if(!dialogHandled){handler.sendEmptyMessage(MSG_REFRESH_USER);} dialogHandled=false;});
        dialog.show();
    }

    /**
     * Confirming uploads the picked image. Cancelling deletes the picked file, clears its path,
     * and reverts the avatar and submit button to the server state.
     */
    private void showSubmitAvatarDialog() {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                submitAvatar();
            }

            @Override
            public void onCancel() {
                if(!TextUtils.isEmpty(avatarLocalPath)){
                    new File(avatarLocalPath).delete();
                    avatarLocalPath = null;
                }
                loadAvatar();
                updateNextButton();
            }
        };
        ConfirmDialog dialog = new ConfirmDialog(this,"提交新的头像?","取消","提交",listener);
        dialog.setContentTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_17));
        dialog.show();
    }

    /**
     * Runs each MSG_ code on the UI thread. Every success and fail case first posts
     * MSG_LOADING_HIDE, and that hide only takes effect once the relevant busy flag has been
     * cleared.
     */
    @Override
    public void onMessage(Message msg) {
        if(null==msg){
            return;
        }
        int what = msg.what;
        switch (what){
            case MSG_LOADING_SHOW:{
                loadingView.setVisibility(View.VISIBLE);
            }break;
            case MSG_LOADING_HIDE:{
                // The loading view stays up while any request or upload is still marked busy. The
                // callbacks clear `requesting` before posting their results, so the hide takes
                // effect for those requests.
                if(!requesting && !uploadingAvatar) {
                    loadingView.setVisibility(View.GONE);
                }
            }break;

            case MSG_NICKNAME_SUCCESS:{
                handler.sendEmptyMessage(MSG_LOADING_HIDE);
                // The nickname field was already set in the request callback. Setting it here
                // again from msg.obj keeps it in step with the value that succeeded.
                nickname = (String)msg.obj;
                if(null!=editDialog&&editDialog.isVisible()) {
                    editDialog.dismissAllowingStateLoss();
                    editDialog = null;
                }
                showShortToast("修改成功!");
            }break;
            case MSG_NICKNAME_FAIL:{
                handler.sendEmptyMessage(MSG_LOADING_HIDE);
                // Result code 7 gets its own toast. Other failures show the server description
                // when one was sent, or a generic error. The views are then restored to the last
                // confirmed nickname, undoing the early display set in changeNickname.
                if(7==msg.arg1){
                    showShortToast("这个昵称太受欢迎了，换一个吧");
                }else{
                    if(null!=msg.obj){
                        showShortToast((String)msg.obj);
                    }else {
                        showShortToast("出错了!");
                    }
                }
                AccountActivity.setTextOrEmpty(nicknameText,nickname);
                AccountActivity.setTextOrEmpty(nicknameDisplay,nickname);
            }break;

            case MSG_AVATAR_SUCCESS:{
                // uploadingAvatar is cleared before the hide message is posted, so the hide takes
                // effect. avatarUrl was already set to bigfacepic in the request callback, so the
                // remote image shows once the local file is deleted.
                uploadingAvatar = false;
                handler.sendEmptyMessage(MSG_LOADING_HIDE);
                ResUploadAvatar avatar = (ResUploadAvatar)msg.obj;
                if(null!=avatar&&!TextUtils.isEmpty(avatar.bigfacepic)) {
                    showShortToast("修改头像成功!");
                    ImageLoader.getInstance().displayWithOptions(avatarUrl,avatarView,avatarOptions);
                    if(!TextUtils.isEmpty(avatarLocalPath)) {
                        File file = new File(avatarLocalPath);
                        file.delete();
                    }
                    avatarLocalPath = null;
                    updateNextButton();
                }else {
                   showShortToast("修改头像失败!");
                }

            }break;
            // No toast here. avatarLocalPath is kept, so the submit button stays visible and the
            // user can retry.
            case MSG_AVATAR_FAIL:{
                uploadingAvatar = false;
                handler.sendEmptyMessage(MSG_LOADING_HIDE);
            }break;

            case MSG_SIGN_SUCCESS:{
                handler.sendEmptyMessage(MSG_LOADING_HIDE);
                if(null!=editDialog&&editDialog.isVisible()) {
                    editDialog.dismissAllowingStateLoss();
                    editDialog = null;
                }
                showShortToast("修改成功!");
                // userSign was updated in the request callback, so the tip tracks the new value.
                // For example, saving an empty signature shows the tip again.
                if(TextUtils.isEmpty(userSign)) {
                    signTip.setVisibility(View.VISIBLE);
                }else{
                    signTip.setVisibility(View.GONE);
                }
            }break;
            case MSG_SIGN_FAIL:{
                handler.sendEmptyMessage(MSG_LOADING_HIDE);
                if(null!=msg.obj){
                    showShortToast((String)msg.obj);
                }else {
                    showShortToast("出错了!");
                }
                // Reverts the signature text to the last confirmed value, undoing the early
                // display set in changeUserSign.
                AccountActivity.setTextOrEmpty(signText,userSign);
            }break;

            // A BindResult with a ticket goes on to BindInfoActivity, along with the platform ids
            // captured in bindThirdParty.
            case MSG_BIND_INFO:{
                if(msg.obj instanceof LoginActivity.BindResult){
                    BindInfoActivity.start(this, (LoginActivity.BindResult)msg.obj,bindType,bindId,bindOpenId,bindAvatarUrl);
                }
            }break;

            case MSG_BIND_SUCCESS:{
                showLongToast("绑定成功!");
                updateBindStates();
            }break;
            case MSG_BIND_ERROR:{
                String data = null == msg.obj ? "出错了!" :msg.obj.toString();
                showLongToast(data);
            }break;
            case MSG_UNBIND_SUCCESS:{
                updateBindStates();
            }break;
            case MSG_UNBIND_FAIL:{
                // Code 88 shows a toast asking the user to set a password and opens the phone
                // page. Code 85 shows the server's message in a dialog that cannot be cancelled.
                // Any other code goes to showToastOrError with the description.
                if(88==msg.arg1){
                    showLongToast("请设置密码后再解绑");
                    openPhonePage();
                }else if(85==msg.arg1){
                    String result = (String)msg.obj;
                    showUnbindError(result);
                }else{
                    showToastOrError(msg.obj);
                }
            }break;
            // Handled on the UI thread, so the account listener is only ever registered from the
            // main thread.
            case MSG_REFRESH_USER:{
                registerAccountListener();
            }break;

            case MSG_PERSONAL_LOADING:{
                showCover(true);
            }break;
            case MSG_PERSONAL_ERROR:{
                removeCoverOnUi();
                String data = null == msg.obj ? "出错了!" :msg.obj.toString();
                showLongToast(data);
            }break;
            case MSG_PERSONAL_LOADED:{
                removeCoverOnUi();
                showPersonalInfo((String) msg.obj);
            }break;
        }
    }

    /**
     * Starts at most one refresh of the account for this instance, using requestAccountWithRefresh
     * with its flag set to true. On success the views are rebound on the UI thread. If the feature
     * gate is on and WeChat is still unbound, the WeChat prompt follows, unless the page was
     * opened to bind WeChat already.
     */
    private void registerAccountListener(){
        if(accountRequested){
            return;
        }
        accountRequested = true;
        AccountManager.getInstance().requestAccountWithRefresh(new AccountManager.LoginListener(){
            @Override
            public void onSuccess4(Account account) {
                // The user is read on the callback's thread and read again inside refreshViews on
                // the UI thread, so the views use the latest value.
                user = AccountManager.getInstance().getUser();
                runOnUiThread(()->refreshViews());
            }

            private void refreshViews(){
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                user = AccountManager.getInstance().getUser();
                bindUserInfo();
                // `user` could be replaced between the two reads but is read straight from
                // AccountManager. The ACTION_BIND_WECHAT check stops a second prompt from
                // appearing when authorization was already started in onCreate.
                if(FeatureGate.isFeatureEnabled()&&!user.isWechatBound()&&ACTION_BIND_WECHAT!=actionType){
                    showBindPrompt(true);
                }
            }

            @Override
            public void onFailure2() {
            }
        },true);
    }

    /**
     * Resolves the cache directory on the calling thread, so the worker task captures only a File
     * and never the Context. Null context does nothing.
     */
    public static void syncAvatarInBackground(final Context context,final int thirdPartType, final String userId, final String avatarUrl){
        if(null==context){
            return;
        }
        final File cacheDir = new File(context.getCacheDir(),"imagesTemp");
        TaskExecutors.getSharedPool().execute(() -> syncAvatarBackground(userId,avatarUrl,cacheDir,thirdPartType));
    }

    /**
     * Runs under LOCK, one sync at a time. The steps are: download the avatar, upload it with a
     * fresh nonce, delete the file, then store the returned face and notify listeners with both an
     * EventBus User and a "UserInfoChanged" action. Empty input, a failed download or an empty
     * face stops quietly, and any exception is only printed.
     */
    private static void syncAvatarBackground(String userId,String avatarUrl,File cacheDir,int thirdPartType){
        synchronized (LOCK) {
            try {
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(avatarUrl)) {
                    return;
                }

                final File avatarFile = downloadAvatarFile(cacheDir, thirdPartType, avatarUrl);
                if (null == avatarFile || !avatarFile.exists()) {
                    return;
                }
                final String face = LoginActivity.uploadAvatar(userId, avatarFile, MoneyFormatter.newUuid());
                // The downloaded file is deleted whether or not the upload returned a face, so the
                // fixed file name is free for the next sync.
                avatarFile.delete();
                if (!TextUtils.isEmpty(face)) {
                    AccountManager.getInstance().setFace(face);
                    EventBus.getDefault().post(new User());
                    MessageEvent.postAction("UserInfoChanged");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a null cache directory or when there is no network. For WeChat and QQ it
     * first tries a rewritten URL that asks for the full-size image. If that fails, it falls back
     * to the given URL. The file returned is one that decoded as a bitmap.
     */
    public static File downloadAvatarFile(File cacheDir,int thirdPartType, String avatarUrl){
        if(null==cacheDir){
            return null;
        }
        if(!BApp.isNetworkAvailable()){
            return null;
        }
        String url = avatarUrl;

        // 优先下载原始尺寸的头像
        if (BIND_TYPE_WECHAT == thirdPartType) {
            // If the last path segment has at most 3 characters, it is replaced with 0. For
            // example, in ".../abc/132" the last slash sits 4 characters from the end, so the URL
            // becomes ".../abc/0". A longer segment such as "/abcdef" fails the check, and the URL
            // is kept.
            if(!url.endsWith("/0")){
                int pos = url.lastIndexOf("/");
                if(pos>=url.length()-4){
                    url = url.substring(0,pos).concat("/0");
                }
            }
        } else if (BIND_TYPE_QQ == thirdPartType) {
            // A trailing size parameter with up to 3 digits is replaced. For example, "...&s=100"
            // has "&s=" exactly 6 characters from the end, so it becomes "...&s=0". If "&s=" is
            // missing, lastIndexOf gives -1, the check fails, and the URL is unchanged.
            if(!url.endsWith("&s=0")){
                int pos = url.lastIndexOf("&s=");
                if(pos>=url.length()-6){
                    url = url.substring(0,pos).concat("&s=0");
                }
            }
        }

        // If the directory still does not exist after mkdirs, it could not be created, so null is
        // returned.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
            if (!cacheDir.exists()) {
                return null;
            }
        }

        // Fixed names are reused for every download. Stale copies are removed first, so a leftover
        // file cannot pass the exists check below.
        File tempFile = new File(cacheDir, "avatar.temp");
        if (tempFile.exists()) {
            tempFile.delete();
        }
        File avatarFile = new File(cacheDir, "avatar");
        if (avatarFile.exists()) {
            avatarFile.delete();
        }

        Bitmap bitmap = null;

        // The decode with a sample size of 4 only checks that the download is a readable image.
        // The bitmap is recycled before returning.
        if (FileUtils.downloadFile(url, avatarFile, tempFile, null) && avatarFile.exists()) {
            AppConstants2.logError(LOG_TAG,"download avatar:"+url);
            bitmap = BitmapUtils.decodeFileSample(avatarFile, 4);
        }

        // The original URL is retried only when a rewrite actually changed it. Otherwise the same
        // URL would simply be fetched twice.
        if (null == bitmap  && !url.equals(avatarUrl)) {
            if (tempFile.exists()) {
                tempFile.delete();
            }

            if (avatarFile.exists()) {
                avatarFile.delete();
            }

            if (FileUtils.downloadFile(avatarUrl, avatarFile, tempFile, null) && avatarFile.exists()) {
                AppConstants2.logError(LOG_TAG,"download avatar:"+avatarUrl);
                bitmap = BitmapUtils.decodeFileSample(avatarFile, 4);
            }
        }

        // Neither attempt gave a decodable image. Both files are removed so nothing partial is
        // left in the cache.
        if (null == bitmap) {
            if (tempFile.exists()) {
                tempFile.delete();
            }

            if (avatarFile.exists()) {
                avatarFile.delete();
            }
            return null;
        }

        if(!bitmap.isRecycled()) {
            BitmapUtils.recycleBitmap(bitmap);
        }
        return avatarFile;
    }

    /**
     * Both actions lead to a fresh account request followed by a rebind. Unlike
     * registerAccountListener, this is not limited to once per instance. "UserInfoChanged" is
     * posted by the avatar sync and by a successful bind.
     */
    @Override
    protected void onEventReceived(@NonNull MessageEvent evt) {
        if(TextUtils.isEmpty(evt.getAction())){
            return;
        }

        switch (evt.getAction()){
            case "UserInfoChanged":
            case "ECardContentUpdate":{
                AccountManager.getInstance().requestAccountWithRefresh(new AccountManager.LoginListener() {
                    @Override
                    public void onSuccess4(Account account) {
                        user = AccountManager.getInstance().getUser();
                        bindUserInfo();
                    }

                    @Override
                    public void onFailure2() {

                    }
                },true);
            }break;
        }
    }

    /**
     * Taps that arrive in quick succession are dropped by isRapidRepeat. Back first closes the
     * personal-info panel if it is open. Otherwise it deletes a pending picked avatar before
     * finishing, so abandoned crops are not left on disk.
     */
    public void onClick(View v) {
        if (null == v) return;

        //防止多次触发
        if (isRapidRepeat()) {
            return;
        }

        final int id = v.getId();

        if(id==R.id.btn_titlebar_back){
            if(null!=personalInfoLayout && View.VISIBLE==personalInfoLayout.getVisibility()){
                personalInfoLayout.setVisibility(View.GONE);
                return;
            }

            if(!TextUtils.isEmpty(avatarLocalPath)) {
                File file = new File(avatarLocalPath);
                file.delete();
            }
            finish();
        }else if(id==R.id.btn_logout){
            showLogoutConfirm();
        }else if (id == R.id.layout_phone) {
            // 更换手机号码
            changePhone();
        }else if(id==R.id.layout_wechat){
            // `user` is non-null here because onCreate finishes the page otherwise. A bound
            // account opens the unbind or rebind confirmation, and an unbound one starts
            // authorization.
            if(user.isWechatBound()){
                showUnbindConfirm(BIND_TYPE_WECHAT);
            }else {
                authorizeThirdParty(BIND_TYPE_WECHAT);
            }
        }else if (id == R.id.layout_account_sign) {
            // 更换签名
            showSignEditor();
        }else if(id==R.id.layout_avatar){
            // 更换头像
            if (FeatureGate.isWechatLogin()) {
                openEcardEdit();
            } else {
                openImagePicker();
            }

        }else if(id== R.id.layout_nickname){
            // 修改昵称
            showNicknameEditor();
        }else if(id==R.id.btn_titlebar_next){
            // 提交新头像
            submitAvatar();
        }else if(id==R.id.layout_weibo){
            if(user.isWeiboBound()){
                showUnbindConfirm(BIND_TYPE_WEIBO);
            }else {
                authorizeThirdParty(BIND_TYPE_WEIBO);
            }
        }else if(id==R.id.layout_qq){
            if(user.isQQBound()){
                showUnbindConfirm(BIND_TYPE_QQ);
            }else {
                authorizeThirdParty(BIND_TYPE_QQ);
            }
        }else if (id==R.id.layout_qa){
            openHelp();
        }else if(id==R.id.tvCopyPersonalInfo){
            fetchPersonalInfo();
        }
    }

    /**
     * Needs a picked file that still exists. The upload gets a fresh nonce from
     * MoneyFormatter.newUuid each time.
     */
    private void submitAvatar() {
        if(TextUtils.isEmpty(avatarLocalPath) || !new File(avatarLocalPath).exists()){
            showShortToast("出错了!");
            return;
        }
        uploadAvatar(userId,new File(avatarLocalPath),MoneyFormatter.newUuid());
    }

    private void openEcardEdit() {
        ECardEditActivity.start(this,true);
    }

    /**
     * Sets up the shared ImagePicker singleton for a single, circle-cropped pick. The crop frame
     * is 90% of the shorter screen side. For example, a 1080x1920 screen gives (int)(1080*0.9) =
     * 972 px, and the crop output is scaled to 512x512.
     */
    private void openImagePicker(){
        pickerConfig = ImagePicker.getInstance();
        pickerConfig.setImageLoader(new PickerImageLoader());
        pickerConfig.setMultiMode(false);
        pickerConfig.setStyle(CropImageView.Style.CIRCLE);
        pickerConfig.setCrop(true);


        DisplayMetrics dm = getResources().getDisplayMetrics();
        int minWidth = Math.min(dm.widthPixels,dm.heightPixels);
        int cropSize = (int)(minWidth*0.9);
        pickerConfig.setFocusWidth(cropSize);
        pickerConfig.setFocusHeight(cropSize);
        pickerConfig.setOutPutX(OUTPUT_SIZE);
        pickerConfig.setOutPutY(OUTPUT_SIZE);

        Intent intent = new Intent(AccountActivity.this, ImageGridActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT);
    }


    /**
     * In signature mode, null becomes "" so the signature can be cleared. A nickname must not be
     * empty. In both modes, unchanged text returns before any request, and the dialog is not
     * dismissed here.
     */
    @Override
    public void onConfirm(String text) {
        if(editingSignature){
            if(text==null){
                text = "";
            }
            if(text.equals(userSign)){
                return;
            }
            changeUserSign(userId,text);
        }else {
            if (TextUtils.isEmpty(text)) {
                showShortToast("昵称不能为空");
                return;
            }
            if (text.equals(nickname)) {
                return;
            }
            changeNickname(userId, text);
        }
    }

    /**
     * Cancelling only closes the dialog. No field or view is changed.
     */
    @Override
    public void onCancel() {
        AppConstants2.logError(LOG_TAG,"onEditCancel");

        if(null!=editDialog&&editDialog.isVisible()) {
            editDialog.dismissAllowingStateLoss();
            editDialog = null;
        }
    }

    /**
     * The mode flag is set before the dialog opens, so the shared onConfirm callback updates the
     * nickname.
     */
    private void showNicknameEditor() {
        editingSignature = false;
        editDialog = TextEditDialog.showTextEditDialogDefault(getSupportFragmentManager(),"修改昵称",nickname,MAX_NICKNAME_LENGTH);
    }

    /**
     * Same shared dialog, in signature mode with the 30-character limit.
     */
    private void showSignEditor() {
        editingSignature = true;
        editDialog = TextEditDialog.showTextEditDialogDefault(getSupportFragmentManager(),"修改签名",userSign,MAX_SIGN_LENGTH);
    }

    /**
     * On confirm, the static logout runs with this activity, and then the page finishes.
     */
    private void showLogoutConfirm() {

        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener(){

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                logout(AccountActivity.this);
                finish();
            }
        };

        Dialog dialog = new ConfirmDialog(this,"确定退出当前账号?","取消","退出",listener);
        dialog.show();
    }

    /**
     * With no phone on the account, this goes straight to one-key login preparation. With a phone,
     * the user must confirm before LoginActivity starts bind mode.
     */
    private void changePhone() {
        if(TextUtils.isEmpty(phone)) {
            LoginActivity.prepareOneKeyLoginIfNeeded(this);
        }else {
            ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener(){

                @Override
                public void onCancel() {

                }

                @Override
                public void onConfirm() {
                    LoginActivity.startBindMode(AccountActivity.this);
                }
            };
            Dialog dialog = new ConfirmDialog(this,"更换手机号码?","取消","更换",listener);
            dialog.show();
        }
    }

    /**
     * Rejects an empty userId, a null signature, or one over 30 characters, and stops when there
     * is no network. A running request makes it return silently. Otherwise it shows the new text
     * early and sends "usersign". Success stores the value in the field and AccountManager before
     * posting MSG_SIGN_SUCCESS. Any failure posts MSG_SIGN_FAIL, which reverts the text.
     */
    private void changeUserSign(String userId, String userSign) {
        if(TextUtils.isEmpty(userId) || null==userSign || userSign.length()>MAX_SIGN_LENGTH){
            showShortToast("数据错误!");
            return;
        }

        if(!BApp.isNetworkAvailable()){
            showNoNetworkToast();
            return;
        }

        // ActivityPresenter is created with this activity. The MSG_ codes sent through it are the
        // ones that onMessage handles.
        final ActivityPresenter presenter = new ActivityPresenter(this);

        try {
            if(requesting){
                return;
            }

            requesting = true;

            signText.setText(userSign);

            presenter.sendEmptyMessage(MSG_LOADING_SHOW);

            // A Retrofit client is built for each request, on the shared default OkHttp client.
            final AccountApi api = new Retrofit.Builder()
                    .baseUrl("https://api.photo-app.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build()
                    .create(AccountApi.class);

            Map<String,Object> data = DataHelper.createParams(userId);

            data.put("usersign",userSign);

            Call<BaseResult> call;
            call = api.modifyUserInfo(data);
            call.enqueue(new Callback<BaseResult>() {
                @Override
                public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                    requesting = false;
                    try{
                        BaseResult data = response.body();
                        if(null!=data&&data.isSuccess()){
                            AccountActivity.this.userSign = userSign;
                            AccountManager.getInstance().setUserSign(userSign);
                            presenter.sendMessage(presenter.obtainMessage(MSG_SIGN_SUCCESS,userSign));
                        }else{
                            String extra = null;
                            // Defaults to code 1 when there is no response body, so arg1 never
                            // holds code 7 or 88 by accident.
                            int code = 1;
                            if(null!=data){
                                extra = data.getResultdesc();
                                code = data.getResult();
                            }
                            presenter.sendMessage(presenter.obtainMessage(MSG_SIGN_FAIL,code,0,extra));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        presenter.sendEmptyMessage(MSG_SIGN_FAIL);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable e) {
                    requesting = false;
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_SIGN_FAIL);
                }
            });
        }catch (Exception e){
            requesting = false;
            e.printStackTrace();
            presenter.sendEmptyMessage(MSG_SIGN_FAIL);
        }
    }

    /**
     * Same flow as changeUserSign, for the nickname. The only differences are the length check,
     * the analytics event and the "nickname" parameter. MSG_NICKNAME_FAIL reverts both nickname
     * views to the last confirmed value.
     */
    private void changeNickname(String userId, String nickname) {
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(nickname) || nickname.length()>MAX_NICKNAME_LENGTH){
            showShortToast("数据错误!");
            return;
        }

        if(!BApp.isNetworkAvailable()){
            showNoNetworkToast();
            return;
        }

        final ActivityPresenter presenter = new ActivityPresenter(this);

        try {
            if(requesting){
                return;
            }

            requesting = true;

            AccountActivity.setTextOrEmpty(nicknameText,nickname);
            AccountActivity.setTextOrEmpty(nicknameDisplay,nickname);
            MobclickAgent.onEvent(this,"nickname_modify");

            presenter.sendEmptyMessage(MSG_LOADING_SHOW);

            final AccountApi api = new Retrofit.Builder()
                    .baseUrl("https://api.photo-app.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build()
                    .create(AccountApi.class);

            Map<String,Object> data = DataHelper.createParams(userId);

            data.put("nickname",nickname);

            Call<BaseResult> call;
            call = api.modifyUserInfo(data);
            call.enqueue(new Callback<BaseResult>() {
                @Override
                public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                    requesting = false;
                    try{
                        BaseResult data = response.body();
                        if(null!=data&&data.isSuccess()){
                            AccountActivity.this.nickname = nickname;
                            AccountManager.getInstance().setName(nickname);
                            presenter.sendMessage(presenter.obtainMessage(MSG_NICKNAME_SUCCESS,nickname));
                        }else{
                            String extra = null;
                            int code = 1;
                            if(null!=data){
                                extra = data.getResultdesc();
                                code = data.getResult();
                            }
                            presenter.sendMessage(presenter.obtainMessage(MSG_NICKNAME_FAIL,code,0,extra));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        presenter.sendEmptyMessage(MSG_NICKNAME_FAIL);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable e) {
                    requesting = false;
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_NICKNAME_FAIL);
                }
            });
        }catch (Exception e){
            requesting = false;
            e.printStackTrace();
            presenter.sendEmptyMessage(MSG_NICKNAME_FAIL);
        }
    }

    /**
     * Guarded by uploadingAvatar, not by `requesting`, so it can overlap the other requests. The
     * request sends the file's MD5 as "hash", the nonce as "random" and the file as the "image"
     * part, through the API OkHttp client. The callbacks never clear uploadingAvatar themselves.
     * MSG_AVATAR_SUCCESS and MSG_AVATAR_FAIL do that in onMessage.
     */
    private void uploadAvatar(String userId, File avatarFile, String nonce){

        if(uploadingAvatar){
            return;
        }

        if(TextUtils.isEmpty(userId) || null==avatarFile||TextUtils.isEmpty(nonce)){
            return;
        }

        if(!BApp.isNetworkAvailable()){
            showNoNetworkToast();
            return;
        }

        final ActivityPresenter presenter = new ActivityPresenter(this);

        try {
            // The MD5 is computed before the busy flag is set, so a file that cannot be hashed
            // leaves the upload state untouched.
            String md5 = Md5Utils.fileMd5(avatarFile);
            if(TextUtils.isEmpty(md5)){
                showShortToast("出错了!");
                return;
            }

            uploadingAvatar = true;

            final Map<String, RequestBody> params = DataHelper.buildRequestBodies(new RequestBase(userId));
            params.put("random", OkHttpUtil.createStringBody(nonce));
            params.put("hash", OkHttpUtil.createStringBody(md5));

            final MultipartBody.Part part = OkHttpUtil.createFilePart("image", avatarFile);

            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.photo-app.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getApiClient())
                    .build();

            final AccountApi api = retrofit.create(AccountApi.class);

            final Call<ResultData<ResUploadAvatar>> call = api.uploadUserFace(params,part);
            presenter.sendEmptyMessage(MSG_LOADING_SHOW);
            call.enqueue(new Callback<ResultData<ResUploadAvatar>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<ResUploadAvatar>> call, @NonNull Response<ResultData<ResUploadAvatar>> response) {
                    try {
                        ResultData<ResUploadAvatar> data = response.body();
                        if (null != data && data.isSuccess() && null != data.data) {
                            // The new URL and the AccountManager face are set on the callback
                            // thread before MSG_AVATAR_SUCCESS, which displays avatarUrl.
                            AccountActivity.this.avatarUrl = data.data.bigfacepic;
                            AccountManager.getInstance().setFace(data.data.bigfacepic);
                            presenter.sendMessage(presenter.obtainMessage(MSG_AVATAR_SUCCESS, data.data));
                        } else {
                            String extra = null;
                            int code = 1;
                            if (null != data) {
                                extra = data.getResultdesc();
                                code = data.getResult();
                            }
                            presenter.sendMessage(presenter.obtainMessage(MSG_AVATAR_FAIL, code, 0, extra));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        presenter.sendEmptyMessage(MSG_AVATAR_FAIL);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<ResUploadAvatar>> call, @NonNull Throwable e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_AVATAR_FAIL);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            presenter.sendEmptyMessage(MSG_AVATAR_FAIL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1004 with REQUEST_CODE_SELECT counts as an avatar pick. The first
        // item's file must exist. It replaces any previous pending file, which is deleted, and is
        // then shown and uploaded right away. Empty results show a toast and return early, so in
        // those cases the result is not forwarded to the share API below.
        if (resultCode == 1004) {
            if(null!=data&&requestCode== REQUEST_CODE_SELECT){
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if(null!=images&&!images.isEmpty()){
                    ImageItem image = images.get(0);
                    if(!TextUtils.isEmpty(image.path)&&new File(image.path).exists()) {
                        if(!TextUtils.isEmpty(avatarLocalPath)) {
                            File file = new File(avatarLocalPath);
                            file.delete();
                        }
                        avatarLocalPath = image.path;
                        loadAvatar();
                        updateNextButton();
                        submitAvatar();
                    }else {
                        showShortToast("没有数据");
                        return;
                    }
                }else{
                    showShortToast("没有数据");
                    return;
                }
            }else {
                showShortToast("没有数据");
            }
        }

        try{
            // Results from the third-party authorization screens reach the share API here, which
            // then calls the UMAuthListener set in authorizeThirdParty.
            UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Matches the back button in onClick. It closes the personal-info panel first, and only
     * otherwise deletes the pending crop and leaves.
     */
    @Override
    public void onBackPressed() {
        if(null!=personalInfoLayout && View.VISIBLE==personalInfoLayout.getVisibility()){
            personalInfoLayout.setVisibility(View.GONE);
            return;
        }

        if(!TextUtils.isEmpty(avatarLocalPath)) {
            File file = new File(avatarLocalPath);
            file.delete();
        }
        super.onBackPressed();
    }

    /**
     * Needs a current user id. Cached text is reused before the busy flag is checked, so a copy
     * still works while another request is running. The request is BaseRequest.encodeWithAction
     * with the "PersonalInfo" action and the account parameters. The base64 result is decoded and
     * posted as MSG_PERSONAL_LOADED. A decode that gives null, or one that throws, posts
     * MSG_PERSONAL_ERROR.
     */
    private void fetchPersonalInfo() {
        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            showShortToast("数据错误!");
            return;
        }

        if (!TextUtils.isEmpty(cachedPersonalInfo)) {
            handler.sendMessage(handler.obtainMessage(MSG_PERSONAL_LOADED, cachedPersonalInfo));
            return;
        }

        if (requesting) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        requesting = true;

        handler.sendEmptyMessage(MSG_PERSONAL_LOADING);

        Map<String, Object> params = DataHelper.createAccountParams();

        final AccountApi api = new Retrofit.Builder()
                .baseUrl("https://api.photo-app.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build()
                .create(AccountApi.class);
        Call<ResultData<String>> call = api.sendUserV3Request(BaseRequest.encodeWithAction("PersonalInfo", params));

        call.enqueue(new Callback<ResultData<String>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<String>> call, @NonNull Response<ResultData<String>> response) {
                requesting = false;
                try {
                    ResultData<String> data = response.body();
                    if (null != data && data.isSuccess() && null != data.data) {
                        try {
                            String extra = BaseRequest.decodeBase64(data.data);
                            if (null == extra) {
                                handler.sendEmptyMessage(MSG_PERSONAL_ERROR);
                                return;
                            }
                            handler.sendMessage(handler.obtainMessage(MSG_PERSONAL_LOADED, extra));
                        } catch (Exception e) {
                            handler.sendEmptyMessage(MSG_PERSONAL_ERROR);
                        }
                    } else {
                        String extra = null;
                        if (null != data) {
                            extra = data.getResultdesc();
                        }
                        // Passes the server description when there is one. A null obj makes
                        // onMessage show the generic error toast.
                        handler.sendMessage(handler.obtainMessage(MSG_PERSONAL_ERROR, extra));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_PERSONAL_ERROR);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<String>> call, @NonNull Throwable e) {
                requesting = false;
                e.printStackTrace();
                handler.sendEmptyMessage(MSG_PERSONAL_ERROR);
            }
        });
    }

    /**
     * Stores non-empty text, then tries to put it on the clipboard. On success it shows a toast
     * and returns. If there is no clipboard service or the copy throws, it shows the text in the
     * personal-info panel instead, so the user can copy it by hand. Back then closes the panel.
     */
    private void showPersonalInfo(String personalInfo) {
        if(!TextUtils.isEmpty(personalInfo)){
            cachedPersonalInfo = personalInfo;
        }

        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clipData = ClipData.newPlainText("个人信息", personalInfo);
                clipboard.setPrimaryClip(clipData);
                showLongToast("个人信息已成功复制到粘贴板");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLongToast("出错了，请联系客服处理");
        personalInfoLayout.setVisibility(View.VISIBLE);
        personalInfoText.setText(personalInfo);
    }

    private void openHelp() {
        WebViewActivity.openDetail(this,"https://www.photo-app.example/help/account");
    }

    /**
     * The action strings come from showUnbindConfirm. Under the WeChat-login gate, the WeChat
     * action reauthorizes instead of unbinding. QQ and Weibo always unbind. A null action does
     * nothing.
     */
    @Override
    public void onOkClick(String action,String extra) {
        if(null==action){
            return;
        }

        if(EXTRA_ACCOUNT_TYPE_WECHAT.equals(action)){
            if(FeatureGate.isWechatLogin()) {
                authorizeThirdParty(BIND_TYPE_WECHAT);
            }else {
                unbindThirdParty(BIND_TYPE_WECHAT);
            }
        }else if(EXTRA_ACCOUNT_TYPE_QQ.equals(action)){
            unbindThirdParty(BIND_TYPE_QQ);
        }else if(EXTRA_ACCOUNT_TYPE_WEIBO.equals(action)){
            unbindThirdParty(BIND_TYPE_WEIBO);
        }
    }

    @Override
    public void onCancelClick(String action,String extra) {

    }

    /**
     * Builds the confirmation title from a prefix plus the platform name, and passes the matching
     * action string to the dialog. For example, QQ with the gate off gives the title "解绑QQ?" with
     * EXTRA_ACCOUNT_TYPE_QQ. With the gate on, the prefix and button text change for every
     * platform, but onOkClick only reroutes WeChat. An unknown type shows nothing.
     */
    private void showUnbindConfirm(final int bindType){
        String title = null;
        String action = "解绑";
        String titlePrefix = action;
        String extraAction = EXTRA_ACCOUNT_TYPE_WECHAT;
        if(FeatureGate.isWechatLogin()){
            titlePrefix = "是否重新绑定";
        }
        if(BIND_TYPE_WECHAT==bindType){
            title = titlePrefix.concat("微信?");
            extraAction = EXTRA_ACCOUNT_TYPE_WECHAT;
        }else if(BIND_TYPE_QQ==bindType){
            title = titlePrefix.concat("QQ?");
            extraAction = EXTRA_ACCOUNT_TYPE_QQ;
        }else if(BIND_TYPE_WEIBO==bindType){
            title = titlePrefix.concat("微博?");
            extraAction = EXTRA_ACCOUNT_TYPE_WEIBO;
        }
        if(null==title){
            return;
        }

        MessageDialogFragment.showDialogWithExtraData(
                getSupportFragmentManager(),
                title,
                "取消",
                FeatureGate.isWechatLogin() ? "重新绑定" : action,
                extraAction,
                null);

    }

    /**
     * Sends "bindtype" to the unbind endpoint, guarded by `requesting`. On success the local
     * user's bind field for that platform is cleared; for WeChat the AccountManager union id is
     * cleared as well. MSG_UNBIND_SUCCESS then only refreshes the bind state views, and no
     * EventBus event is posted.
     */
    private void unbindThirdParty(final int bindType){
        if(null==user){
            return;
        }

        if(!BApp.isNetworkAvailable()){
            showNoNetworkToast();
            return;
        }

        // A new WeakHandler on this activity, used the same way as the ActivityPresenter in the
        // other requests.
        final WeakHandler presenter = new WeakHandler(this);

        try {
            if(requesting){
                return;
            }

            requesting = true;

            final AccountApi api = new Retrofit.Builder()
                    .baseUrl("https://api.photo-app.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build()
                    .create(AccountApi.class);

            Map<String,Object> data = DataHelper.createParams(user.id);

            data.put("bindtype", getBindTypeName(bindType));

            Call<BaseResult> call;
            call = api.unbindAccount(data);
            call.enqueue(new Callback<BaseResult>() {
                @Override
                public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                    requesting = false;
                    try{
                        BaseResult data = response.body();
                        if(null!=data&&data.isSuccess()){
                            if(null!=user){
                                if(BIND_TYPE_WECHAT==bindType) {
                                    user.setUnionid("");
                                    user.setWechatBound(false);
                                    AccountManager.getInstance().setPartnerUnionId("");
                                }else if(BIND_TYPE_QQ==bindType) {
                                    user.setQQbind(0);
                                }else if(BIND_TYPE_WEIBO==bindType) {
                                    user.setWeiboBind(0);
                                }
                            }
                            presenter.sendMessage(presenter.obtainMessage(MSG_UNBIND_SUCCESS,bindType,0));
                        }else{
                            String extra = null;
                            int code = 1;
                            if(null!=data){
                                extra = data.getResultdesc();
                                code = data.getResult();
                            }
                            presenter.sendMessage(presenter.obtainMessage(MSG_UNBIND_FAIL,code,0,extra));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        presenter.sendEmptyMessage(MSG_UNBIND_FAIL);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable e) {
                    e.printStackTrace();
                    requesting = false;
                    presenter.sendEmptyMessage(MSG_UNBIND_FAIL);
                }
            });
        }catch (Exception e){
            requesting = false;
            e.printStackTrace();
            presenter.sendEmptyMessage(MSG_UNBIND_FAIL);
        }
    }

    private void showUnbindError(String s) {
        MessageDialogFragment.showNoCancelDialog(getSupportFragmentManager(),"无法解绑",s,"我知道了");
    }

    /**
     * Accepts only the three bind types, and refuses a platform that is already bound. WeChat is
     * the exception: it may be reauthorized under the WeChat-login gate. Cached auth is cleared,
     * and WeChat and QQ must be installed. The platform info is then requested with a listener
     * that turns the returned map into a bindThirdParty call. Weibo has no install check.
     */
    private void authorizeThirdParty(int thirdPartyType) {
        if(BIND_TYPE_WECHAT!=thirdPartyType&&BIND_TYPE_WEIBO!=thirdPartyType&&BIND_TYPE_QQ!=thirdPartyType){
            return;
        }
        if(null==user){
            return;
        }

        if(BIND_TYPE_WECHAT==thirdPartyType){
            if(user.isWechatBound()&&!FeatureGate.isWechatLogin()){
                showShortToast("请先解绑微信!");
                return;
            }
        }else if(BIND_TYPE_QQ==thirdPartyType){
            if(user.isQQBound()){
                showShortToast("请先解绑QQ!");
                return;
            }
        }else if(BIND_TYPE_WEIBO==thirdPartyType){
            if(user.isWeiboBound()){
                showShortToast("请先解绑微博!");
                return;
            }
        }

        LoginActivity.clearThirdPartyAuth(this);

        UMShareConfig config;
        config = new UMShareConfig();
        // Sina auth type 1 is set on the config, which is applied to the share API just before
        // getPlatformInfo.
        config.setSinaAuthType(1);
        UMShareAPI mShareAPI = UMShareAPI.get(this);
        if(BIND_TYPE_WECHAT==thirdPartyType){
            if(!mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)){
                showShortToast("请先安装微信");
                return;
            }
        } else if(BIND_TYPE_QQ==thirdPartyType){
            if(!mShareAPI.isInstall(this, SHARE_MEDIA.QQ)){
                showShortToast("请先安装QQ");
                return;
            }
        }


        showShortToast("Start");

        UMAuthListener listener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // The uid is required for every platform, and WeChat also needs an openid. Missing
                // values post MSG_BIND_ERROR with a null obj, which shows the generic error toast.
                if(null==map){
                    Message.obtain(handler,MSG_BIND_ERROR).sendToTarget();
                    return;
                }
                String bindId = map.get("uid");
                String bindOpenId = null;
                if(SHARE_MEDIA.WEIXIN==share_media){
                    bindOpenId = map.get("openid");
                }

                if(TextUtils.isEmpty(bindId)){
                    Message.obtain(handler,MSG_BIND_ERROR).sendToTarget();
                    return;
                }
                if(SHARE_MEDIA.WEIXIN==share_media&&TextUtils.isEmpty(bindOpenId)){
                    Message.obtain(handler,MSG_BIND_ERROR).sendToTarget();
                    return;
                }
                String bindAvatarUrl = map.get("iconurl");
                // Nickname fallbacks differ by platform. WeChat tries "name", then "nickname".
                // Weibo tries "name", then "screen_name", then parses the "result" JSON for
                // "screen_name" and finally "name". A parse failure leaves the nickname empty, and
                // the bind still goes ahead.
                String niname = map.get("name");
                if(share_media == SHARE_MEDIA.WEIXIN){
                    if(TextUtils.isEmpty(niname)) {
                        niname = map.get("nickname");
                    }
                }else if(share_media == SHARE_MEDIA.SINA){
                    if(TextUtils.isEmpty(niname)){
                        niname = map.get("screen_name");
                        if(TextUtils.isEmpty(niname)){
                            String result = map.get("result");
                            try {
                                JSONObject obj = new JSONObject(result);
                                niname = obj.optString("screen_name");
                                if(TextUtils.isEmpty(niname)) {
                                    niname = obj.optString("name");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // For Weibo, the HD avatar is preferred, then the large one, over the default icon
                // URL. "profile_image_url" is used only when nothing else gave a URL.
                if(BIND_TYPE_WEIBO==thirdPartyType) {
                    String bigAvatarUrl = map.get("avatar_hd");
                    if(TextUtils.isEmpty(bigAvatarUrl)){
                        bigAvatarUrl = map.get("avatar_large");
                    }
                    if(!TextUtils.isEmpty(bigAvatarUrl)){
                        bindAvatarUrl = bigAvatarUrl;
                    }
                }

                if(TextUtils.isEmpty(bindAvatarUrl)){
                    bindAvatarUrl = map.get("profile_image_url");
                }
                String face = null;
                // The third-party avatar is passed on only when the account has no face yet. A
                // bind therefore never replaces an existing avatar.
                if(!TextUtils.isEmpty(bindAvatarUrl)&&TextUtils.isEmpty(AccountManager.getInstance().getFace())){
                    face = bindAvatarUrl;
                }
                bindThirdParty(thirdPartyType,userId,bindId,bindOpenId,face,niname);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                showShortToast("Authorize fail");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                showShortToast("Authorize cancel");
            }

        };

        mShareAPI.setShareConfig(config);
        if(BIND_TYPE_WECHAT==thirdPartyType){
            mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, listener);
        }else if(BIND_TYPE_QQ==thirdPartyType){
            mShareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, listener);
        }else if(BIND_TYPE_WEIBO==thirdPartyType){
            mShareAPI.getPlatformInfo(this, SHARE_MEDIA.SINA, listener);
        }
    }

    /**
     * Guarded by `requesting`, with the cover shown while the call runs. The platform ids go under
     * platform-specific keys, plus "bindtype" and "niname". A returned ticket leads to
     * BindInfoActivity. Otherwise the bind is applied locally: flags, WeChat union id, EventBus
     * and the "UserInfoChanged" action. A non-empty face URL then starts a background avatar sync.
     */
    private void bindThirdParty(final int thirdPartyType, String userId, String bindId, String bindOpenId, String facePicUrl, String niname) {

        if(requesting){
            return;
        }

        requesting = true;

        try {
            showCover(true);

            final AccountApi api = new Retrofit.Builder()
                    .baseUrl("https://api.photo-app.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build()
                    .create(AccountApi.class);

            final Map<String, Object> params = DataHelper.createParams(userId);
            if(BIND_TYPE_WECHAT==thirdPartyType){
                params.put("wx_unionid", bindId);
                params.put("wx_openid", bindOpenId);
            }else  if(BIND_TYPE_QQ==thirdPartyType){
                params.put("qq_id",bindId);
            }else  if(BIND_TYPE_WEIBO==thirdPartyType){
                params.put("weibo_id",bindId);
            }
            params.put("bindtype", getBindTypeName(thirdPartyType));
            params.put("niname", niname);

            Call<ResultData<LoginActivity.BindResult>> call = api.bindAccount(params);
            call.enqueue(new Callback<ResultData<LoginActivity.BindResult>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<LoginActivity.BindResult>> call, @NonNull Response<ResultData<LoginActivity.BindResult>> response) {
                    requesting = false;
                    removeCoverOnUi();
                    try {
                        ResultData<LoginActivity.BindResult> data = response.body();
                        if (null != data&&data.isSuccess() && null != data.data) {
                            if(!TextUtils.isEmpty(data.data.ticket)) {
                                AccountActivity.this.bindType = thirdPartyType;
                                AccountActivity.this.bindId = bindId;
                                AccountActivity.this.bindOpenId = bindOpenId;
                                AccountActivity.this.bindAvatarUrl = facePicUrl;
                                Message.obtain(handler,MSG_BIND_INFO,data.data).sendToTarget();
                            }else{
                                // If the logged-in user changed while the call was running, the
                                // result is reported as an error and is not applied to the current
                                // account.
                                if(!userId.equals(Account.getCurrentUserId())){
                                    handler.sendMessage(handler.obtainMessage(MSG_BIND_ERROR));
                                    return;
                                }
                                if(null!=user) {
                                    if(BIND_TYPE_WECHAT==thirdPartyType) {
                                        user.setUnionid(bindId);
                                        user.setWechatBound(true);
                                        AccountManager.getInstance().setPartnerUnionId(bindId);
                                    }else  if(BIND_TYPE_QQ==thirdPartyType){
                                        user.setQQbind(1);
                                    }else  if(BIND_TYPE_WEIBO==thirdPartyType){
                                        user.setWeiboBind(1);
                                    }
                                    User currentUser = AccountManager.getInstance().getUser();
                                    if(null!=currentUser) {
                                        EventBus.getDefault().post(currentUser);
                                        MessageEvent.postAction("UserInfoChanged");
                                    }
                                }
                                handler.sendEmptyMessage(MSG_BIND_SUCCESS);
                                if(!TextUtils.isEmpty(facePicUrl)){
                                    syncAvatarInBackground(AccountActivity.this, thirdPartyType, userId, facePicUrl);
                                }
                            }
                        }else {
                            String extra = null;
                            if (null != data) {
                               extra = data.getResultdesc();
                            }
                            handler.sendMessage(handler.obtainMessage(MSG_BIND_ERROR,extra));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(MSG_BIND_ERROR,"出错了!"));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<LoginActivity.BindResult>> call, @NonNull Throwable e) {
                    requesting = false;
                    removeCoverOnUi();
                    Message.obtain(handler,MSG_BIND_ERROR,e.getMessage()).sendToTarget();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            requesting = false;
            removeCoverOnUi();
        }
    }

    /**
     * Maps a bind type to the server's name for it. Any other value gives an empty string.
     */
    public static String getBindTypeName(int bindType){
        if(BIND_TYPE_WECHAT==bindType){
            return "weixin";
        }else if(BIND_TYPE_QQ==bindType){
            return "qq";
        }else if(BIND_TYPE_WEIBO==bindType){
            return "weibo";
        }
        return "";
    }

    /**
     * Image loader plugged into ImagePicker, backed by Glide. An absolute path is wrapped in the
     * file scheme. A path already in the file scheme is cropped back to a plain path to read the
     * file. For both, the file's last-modified time becomes the cache signature. Anything else,
     * including null, uses 0, so its cache key never changes.
     */
    public static class PickerImageLoader implements com.lzy.imagepicker.loader.ImageLoader {

        @Override
        public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
            long lastModified;
            if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
                lastModified = new File(path).lastModified();
                path = ImageLoader.ImageDownloader.Scheme.FILE.wrap(path);
            } else if (null != path) {
                ImageLoader.ImageDownloader.Scheme scheme = ImageLoader.ImageDownloader.Scheme.FILE;
                if (scheme.belongsTo(path)) {
                    String filePath = scheme.crop(path);
                    lastModified = new File(filePath).lastModified();
                } else {
                    lastModified = 0L;
                }
            } else {
                lastModified = 0L;
            }
            // 以文件修改时间作为缓存签名，文件变化后重新加载
            Glide.with(imageView)
                    .load(path)
                    .signature(new ObjectKey(lastModified))
                    .placeholder(R.drawable.default_img_bg)
                    .error(R.drawable.default_img_bg)
                    .fallback(R.drawable.default_img_bg)
                    .into(imageView);
        }

        /**
         * Nothing to clear; Glide manages its own memory cache.
         */
        @Override
        public void clearMemoryCache() {

        }
    }
}
