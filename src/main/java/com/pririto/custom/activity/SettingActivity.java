/*
 * Runs the settings screen. Every tappable row goes through one click handler. That handler flips
 * a toggle and saves it to default shared preferences or GuideTipPrefs, opens a web page or
 * activity, or shows a confirm dialog. Two overlay panels, permission management and ad
 * personalization, sit over the main list. The back key and the title-bar button both close
 * whichever panel is open before finishing. Permission labels are refreshed from live system
 * checks on each resume, and UploadService is bound in onStart and unbound in onDestroy.
 */
package com.pririto.custom.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountActivity;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.main.AdPolicyDialog;
import com.pririto.custom.push.PushHelper;
import com.pririto.custom.upload.UploadService;
import com.pririto.custom.util.TaskExecutors;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView backButton;
    private TextView titleView;
    private View mainLayout;
    private View networkSettingView, notifyView;
    private boolean notifyEnabled;
    private View permissionLayout;
    private TextView cameraStateView, storageStateView, locationStateView, phoneStateView, audioStateView;
    private View clearCacheView;
    private Boolean cameraGranted, locationGranted, storageGranted, phoneGranted, audioGranted;
    private View personalizedLayout;
    private View shakableToggle , personalizedToggle;
    private boolean showAgreement,personalized, shakable, personalizePanelVisible;
    private static final String EXTRA_SHOW_AGREEMENT_KEY = "EXTRA_SHOW_AGREEMENT";
    private SharedPreferences prefs;
    private boolean serviceBound2 = false;
    private UploadService.LocalBinder uploadBinder;

    /**
     * Keeps the binder once connected. If the network toggle was flipped while no binder existed,
     * serviceBound2 is true, so the deferred wakeWaiters call is made here. The flag is cleared so
     * that wake happens only once.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 连接服务成功
            uploadBinder = (UploadService.LocalBinder) service;
            if (serviceBound2) {
                serviceBound2 = false;
                uploadBinder.getService().wakeWaiters();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the binder cleared, a later network toggle sets serviceBound2 instead of
            // calling the disconnected service.
            uploadBinder = null;
        }
    };

    /**
     * Maps each given permission to whether it is granted right now. A permission listed twice
     * keeps a single entry, and an empty array gives an empty map. It is static, so it needs only
     * a Context and no activity state.
     */
    public static Map<String, Boolean> checkPermissions(Context context, String[] permissions) {
        Map<String, Boolean> permMap = new HashMap<>();
        for (String perm : permissions) {
            permMap.put(perm, ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED);
        }

        return permMap;
    }

    private void loadPermissionStates() {

        Map<String, Boolean> permMap = checkPermissions(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO
        });

        // The results are kept in fields so that onPermissionItemClick can choose between a
        // warning and system settings without querying again.
        cameraGranted = permMap.get(Manifest.permission.CAMERA);
        locationGranted = permMap.get(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The storage label reflects WRITE_EXTERNAL_STORAGE, not the read permission.
        storageGranted = permMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        phoneGranted = permMap.get(Manifest.permission.READ_PHONE_STATE);
        audioGranted = permMap.get(Manifest.permission.RECORD_AUDIO);

        // This runs only after the map is filled, so every Boolean field is set before the labels
        // unbox them.
        updatePermissionStates();
    }

    private void initTitleBar() {

        backButton = (TextView) findViewById(R.id.btn_titlebar_back);
        titleView = (TextView) findViewById(R.id.tv_titlebar_title);

        // hidePermissionPanel sets this same title back after the permission panel changes it.
        titleView.setText("设置");

        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Drops taps that isRapidRepeat flags as too soon after the previous one, so a quick
        // double tap cannot flip a toggle twice or stack dialogs.
        if (isRapidRepeat()) {
            return;
        }

        int id = view.getId();

        if (id == R.id.network_setting) {

            BApp.isLoadingLocation = true;

            // The toggle state lives in the view's selected flag. The inverse is shown and also
            // saved under is_no_wifi_enable, the key onCreate reads with a default of true.
            boolean val = networkSettingView.isSelected();
            networkSettingView.setSelected(!val);
            prefs.edit().putBoolean("is_no_wifi_enable", !val).apply();

            // Wakes the upload service's waiters so they pick up the new network setting. If the
            // service is not connected yet, the wake is deferred through serviceBound2 and
            // replayed in onServiceConnected.
            if (uploadBinder != null) {
                uploadBinder.getService().wakeWaiters();
            } else {
                serviceBound2 = true;
            }

        } else if (id == R.id.btn_titlebar_back) {

            handleBackPress();

        } else if (id == R.id.txt_notify) {
            // 通知
            notifyEnabled = !notifyView.isSelected();
            // The view is updated first. saveNotifySetting then saves notifyEnabled and pauses or
            // resumes push to match it.
            updateNotifySwitch();
            saveNotifySetting();

        } else if (id == R.id.layout_clear) {
            // 清理
            showClearCacheDialog();

        } else if (id == R.id.rl_user_agreement) {
            // 用户协议
            WebViewActivity.openUserAgreement(this);

        } else if (id == R.id.rl_privacy_agreement) {
            // 隐私政策
            WebViewActivity.openPrivacyPolicy(this);

        } else if (id == R.id.rl_user_info) {

            // 个人信息
            openUserInfo();

        } else if (id == R.id.rl_sdk_info) {

            // 三方SDK
            WebViewActivity.openSdkInfo(this);

        } else if (id == R.id.rl_privacy_revoke) {

            // 撤回同意隐私政策
            showRevokeConsentDialog();
        } else if (id == R.id.btn_logout) {
            // 退出账号
            showLogoutDialog();

        } else if (id == R.id.rl_permission_manage) {
            // 权限管理
            showPermissionPanel();

        } else if (id == R.id.rl_personalized) {
            // 广告设置
            showPersonalizePanel();

        } else if (id== R.id.img_ad_personalized){
            // 广告设置 - 个性化广告
            personalized = !personalizedToggle.isSelected();
            // Each ad toggle is mirrored in three places: the view, GuideTipPrefs (which onCreate
            // reads back), and AdManager, so the change applies without a restart.
            personalizedToggle.setSelected(personalized);
            GuideTipPrefs.getInstance().setAdPersonalizedState(personalized);
            AdManager.setPersonalizedAds(personalized);
        }else if (id==R.id.img_ad_shakable) {
            // 广告设置 - 摇一摇
            shakable = !shakableToggle.isSelected();
            // Same three-way mirroring as the personalized toggle, for the shake setting.
            shakableToggle.setSelected(shakable);
            GuideTipPrefs.getInstance().setAdShakable(shakable);
            AdManager.setShakeAd(shakable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checking again on every resume picks up permissions changed in system settings, where
        // showPermissionHint sends the user.
        loadPermissionStates();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // bindUploadService runs on every start, and the matching unbind is only in onDestroy.
        bindUploadService(serviceConnection);
    }

    @Override
    protected void onDestroy() {
        // The binder is cleared after unbinding so that no click arriving late reaches the
        // service.
        unbindSafely(serviceConnection);
        uploadBinder = null;

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The backPressed flag is read and then cleared on every key-up, so a stale value cannot
        // trigger a later back. Back key-ups are always reported as handled, and handleBackPress
        // runs only when the flag was set.
        boolean pressed = backPressed;
        backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (pressed) {
                handleBackPress();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Closes the innermost open panel first: the ad panel, then the permission panel. Only
        // when neither is open does it fall through to default back handling. handleBackPress uses
        // the same order, so any change must be made in both.
        if (personalizePanelVisible){
            personalizePanelVisible = false;
            hidePersonalizePanel();
            return;
        }
        if (permissionLayout.getVisibility() == View.VISIBLE) {
            hidePermissionPanel();
            return;
        }
        // default logic
        super.onBackPressed();
    }

    /**
     * Each label shows the enabled text when its permission is granted and the go-to-settings text
     * otherwise.
     */
    private void updatePermissionStates() {
        cameraStateView.setText(cameraGranted ? "已开启" : "去设置");
        locationStateView.setText(locationGranted ? "已开启" : "去设置");
        storageStateView.setText(storageGranted ? "已开启" : "去设置");
        phoneStateView.setText(phoneGranted ? "已开启" : "去设置");
        audioStateView.setText(audioGranted ? "已开启" : "去设置");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView. Only showAgreement survives recreation; the toggles are read
        // again from storage further down.
        restoreSettingState(savedInstanceState);

        setContentView(R.layout.activity_setting);

        // prefs has to be assigned before any click can arrive, because the network and notify
        // handlers write through it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        initTitleBar();


        mainLayout = findViewById(R.id.ll_main);
        networkSettingView = findViewById(R.id.network_setting);
        notifyView = findViewById(R.id.txt_notify);
        clearCacheView = findViewById(R.id.layout_clear);

        initPermissionViews();

        findViewById(R.id.rl_privacy_agreement).setOnClickListener(this);
        findViewById(R.id.rl_user_agreement).setOnClickListener(this);
        findViewById(R.id.rl_user_info).setOnClickListener(this);
        findViewById(R.id.rl_sdk_info).setOnClickListener(this);
        findViewById(R.id.rl_privacy_revoke).setOnClickListener(this);
        findViewById(R.id.rl_personalized).setOnClickListener(this);
        findViewById(R.id.rl_permission_manage).setOnClickListener(this);

        personalizedLayout = findViewById(R.id.ll_personalized);
        personalizedToggle = personalizedLayout.findViewById(R.id.img_ad_personalized);
        shakableToggle = personalizedLayout.findViewById(R.id.img_ad_shakable);

        personalizedLayout.setOnClickListener(this);
        personalizedToggle.setOnClickListener(this);
        shakableToggle.setOnClickListener(this);

        // An empty user id means signed out, so the logout button is hidden and gets no listener.
        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            findViewById(R.id.btn_logout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_logout).setOnClickListener(this);
        }

        networkSettingView.setOnClickListener(this);
        notifyView.setOnClickListener(this);
        clearCacheView.setOnClickListener(this);

        // Both switches default to on when nothing has been saved yet.
        boolean isNoWifiEnable = prefs.getBoolean("is_no_wifi_enable", true);
        notifyEnabled = prefs.getBoolean("IS_NOTIFY_ENABLE", true);

        networkSettingView.setSelected(isNoWifiEnable);

        personalized = GuideTipPrefs.getInstance().isAdPersonalized();
        personalizedToggle.setSelected(personalized);

        shakable = GuideTipPrefs.getInstance().isAdShakable();
        shakableToggle.setSelected(shakable);

        // Applies the loaded notifyEnabled value to its view. The other toggles were set directly
        // above.
        updateNotifySwitch();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Written before super so it is in the bundle that restoreSettingState reads on
        // recreation.
        outState.putBoolean(EXTRA_SHOW_AGREEMENT_KEY, showAgreement);
        super.onSaveInstanceState(outState);
    }

    private void restoreSettingState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        showAgreement = savedInstanceState.getBoolean(EXTRA_SHOW_AGREEMENT_KEY);
    }

    /**
     * Shared by the title-bar back button and the back key-up. It closes panels in the same order
     * as onBackPressed, but ends with finish() rather than default back handling.
     */
    private void handleBackPress() {
        if (personalizePanelVisible){
            personalizePanelVisible = false;
            hidePersonalizePanel();
            return;
        }
        if (permissionLayout.getVisibility() == View.VISIBLE) {
            hidePermissionPanel();
            return;
        }

        finish();
    }

    private void updateNotifySwitch() {
        notifyView.setSelected(notifyEnabled);
    }

    private void exitApp() {
        AppLog.debug(TAG, "exitApp");
        // Ends the whole process, not just this activity.
        System.exit(0);
    }

    // 撤回隐私政策同意并退出应用
    private void revokePrivacyConsent() {

        //清理账号信息
        AccountManager.getInstance().logout();
        // Clears the agreement flag and reports refusal to UMConfigure after the account logout,
        // all before the process is ended.
        GuideTipPrefs.getInstance().setAppAgreement(false);
        // 隐私政策：拒绝
        UMConfigure.submitPolicyGrantResult(this, false);
        BaseActivity.appReady = false;
        // The exit is posted 50 ms later instead of called directly, so the dialog callback that
        // triggered it returns first.
        new Handler().postDelayed(this::exitApp,50);
    }

    // 保存通知栏消息配置
    private void saveNotifySetting() {
        // The preference is saved first, then push is paused or resumed to match the same value.
        prefs.edit().putBoolean("IS_NOTIFY_ENABLE", notifyEnabled).apply();
        if (notifyEnabled) {
            PushHelper.resumePush();
        } else {
            // 关闭通知栏消息
            PushHelper.pausePush();
        }
    }

    /**
     * Asks for confirmation before deleting downloaded templates. Cancel does nothing; confirm
     * starts clearCacheData.
     */
    private void showClearCacheDialog() {
        //清除缓存
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                clearCacheData();
            }
        };

        ConfirmDialog dialog = new ConfirmDialog(this, "已下载的所有类型的模板都将被删除\n再次使用时需要重新下载", "取消", "清理", listener);
        dialog.setTitleText("清理模板");
        dialog.show();
    }

    private void showAdPolicyDialog(){
        // Skips the dialog when isAlive is false, so no fragment is added to a closing activity.
        if (!isAlive()){
            return;
        }
        AdPolicyDialog.show(getSupportFragmentManager(), false,true);
    }

    private void showLogoutDialog() {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                //清理账号信息
                AccountActivity.logout(SettingActivity.this);
                // Closes settings right after logout, because the screen still shows the logout
                // button and account rows.
                finish();
            }
        };

        ConfirmDialog dialog = new ConfirmDialog(this, "确定退出当前账号?", "取消", "退出", listener);
        dialog.show();
    }

    private void clearCacheData() {
        // The cover goes up before the background job so the screen cannot be used mid-clear.
        // onClearFinished takes it down on the UI thread.
        showTransparentCover();

        // The template deletion runs on the shared pool, not the main thread.
        TaskExecutors.getSharedPool().execute(this::clearTemplatesInBackground);
    }

    private void clearTemplatesInBackground() {
        TemplateManager.getInstance().clearLocalTemplates();

        // Views can be touched only on the main thread, so the finish step is posted back with
        // runOnUiThread.
        runOnUiThread(this::onClearFinished);
    }

    private void onClearFinished() {
        removeCoverOnUi();
        showShortToast("清理成功!");
    }

    private void deleteCacheAsync() {
        //异步删除模板
        File dir = BApp.getLocalAssetsDir(this);
        TaskExecutors.getSharedPool().execute(() -> deleteFile(dir));
    }

    private static void deleteFile(File dir) {
        FileUtils.deleteRecursively(dir);
    }

    @Override
    public void onMessage(Message message) {

    }

    ///////////////////////////////////////////////////////////////////////////

    @SuppressLint("SetTextI18n")
    private void initPermissionViews() {
        // The permission panel is part of this layout. Its visibility is the state that the back
        // handlers test.
        permissionLayout = findViewById(R.id.layoutPermission);
        ((TextView)findViewById(R.id.tvTip)).setText("允许“留影”");

        cameraStateView = permissionLayout.findViewById(R.id.tvCameraState);
        storageStateView = permissionLayout.findViewById(R.id.tvStorageState);
        locationStateView = permissionLayout.findViewById(R.id.tvLocationState);
        phoneStateView = permissionLayout.findViewById(R.id.tvPhoneState);
        audioStateView = permissionLayout.findViewById(R.id.tvAudioState);

        // One listener serves all five permission rows and the system-settings button, and
        // onPermissionItemClick dispatches by view id.
        View.OnClickListener listener = view -> onPermissionItemClick(view);
        findViewById(R.id.rlCamera).setOnClickListener(listener);
        findViewById(R.id.rlStorage).setOnClickListener(listener);
        findViewById(R.id.rlLocation).setOnClickListener(listener);
        findViewById(R.id.rlPhone).setOnClickListener(listener);
        findViewById(R.id.rlAudio).setOnClickListener(listener);
        findViewById(R.id.btnSystemPermissionSet).setOnClickListener(listener);
    }

    private void onPermissionItemClick(View view){
        int id = view.getId();
        // Each row passes its own warning text and the matching granted flag from the last
        // loadPermissionStates.
        if (R.id.rlCamera == id){
            showPermissionWarning("关闭后，将无法拍摄照片及无法使用与该权限相关的功能", cameraGranted);
        }else  if (R.id.rlStorage == id){
            showPermissionWarning("关闭后，可能影响发布、保存、修改作品的功能", storageGranted);
        }else  if (R.id.rlLocation == id){
            showPermissionWarning("关闭后，将无法提供基于粗略位置的功能或服务", locationGranted);
        }else  if (R.id.rlPhone == id){
            showPermissionWarning("关闭后，将降低支付、账号安全风控相关的效果", phoneGranted);
        }else  if (R.id.rlAudio == id){
            showPermissionWarning("关闭后，将无法发布音视频信息", audioGranted);
        }else  if (R.id.btnSystemPermissionSet == id){
            showPermissionHint();
        }
    }

    /**
     * A permission that is not granted goes straight to system settings. A granted one first shows
     * what turning it off costs, and settings open only if the user confirms. Example: camera
     * granted leads to the dialog, then OK, then settings; camera denied leads to settings
     * directly.
     */
    private void showPermissionWarning(String message, Boolean granted){
        if (!granted){
            showPermissionHint();
            return;
        }
        MessageDialogFragment.showDialogWithListenerNoTitle(
                getSupportFragmentManager(), message,
                "取消", "关闭",
                new MessageDialogFragment.ButtonClickListener() {
                    @Override
                    public void onOkClick(@Nullable String requestTag, @Nullable String requestExtra) {
                        showPermissionHint();
                    }

                    @Override
                    public void onCancelClick(@Nullable String requestTag, @Nullable String requestExtra) {
                    }
                }
        );
    }

    private void showPermissionHint(){
        // When openAppSettings returns false, a message gives the manual route to the app's
        // permission page instead.
        if (!MoneyFormatter.openAppSettings(this)) {
            MessageDialogFragment.showMessageDialog(getSupportFragmentManager(),
                    "出错了，请在手机 系统设置->应用设置->留影->权限管理 内设置权限");
        }
    }

    private void showPermissionPanel(){
        // The title swaps while the panel is open. hidePermissionPanel restores it.
        permissionLayout.setVisibility(View.VISIBLE);
        titleView.setText("管理设备隐私授权");
    }
    private void hidePermissionPanel(){
        permissionLayout.setVisibility(View.GONE);
        titleView.setText("设置");
    }

    private void showPersonalizePanel(){
        // The back handlers test this flag, not the layout's visibility, so it must change
        // together with the visibility here and in hidePersonalizePanel.
        personalizePanelVisible = true;
        personalizedLayout.setVisibility(View.VISIBLE);
    }
    private void hidePersonalizePanel(){
        personalizePanelVisible = false;
        personalizedLayout.setVisibility(View.GONE);
    }

    private void openUserInfo() {
        // Signed-out users are sent to login instead of the personal info page.
        if (TextUtils.isEmpty(Account.getCurrentUserId())){
            LoginActivity.startLogin(this);
        }else {
            PersonalInfoActivity.start(this);
        }
    }

    private void showRevokeConsentDialog(){
        if (!isAlive()){
            return;
        }

        // Only the confirm button calls revokePrivacyConsent, which logs out and ends the app.
        // Cancel leaves everything unchanged.
        MessageDialogFragment.showCancelableDialog(getSupportFragmentManager(),
                "撤回同意隐私政策",
                "撤回后，将无法体验"+getString(R.string.app_name)+"的全部功能",
                "取消", "撤回并退出", false,
                new MessageDialogFragment.ButtonClickListener() {
                    @Override
                    public void onOkClick(String requestTag, String requestExtra) {
                        revokePrivacyConsent();
                    }

                    @Override
                    public void onCancelClick(String requestTag, String requestExtra) {
                    }
                });
    }

    public static void launch(Context context){
        // A null context is ignored, and any failure to start is printed rather than thrown to the
        // caller.
        if (context == null) return;
        try {
            context.startActivity(new Intent(context, SettingActivity.class));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Log tag used by exitApp.
     */
    private static String TAG = "SettingActivity";
}
