/*
 * Shared base for the app's screens: it manages a tap-blocking cover layer over the window, the
 * toasts, soft-keyboard and status-bar helpers, confirmation and permission dialogs, EventBus
 * delivery, and binding to the upload service. Lifecycle callbacks tie these together: onCreate
 * restores app-wide static values from the saved bundle and registers for events, onPause stamps
 * the time, onResume uses that stamp to decide whether to show the welcome ad screen, and
 * onSaveInstanceState writes the static values back out. Subclasses change behaviour through the
 * protected hooks (onEventReceived, onCoverTapHook, onIdle, requiresWelcome, allowStartupDialogs,
 * allowWelcomeOnResume, shouldSetStatusBar) rather than by overriding the lifecycle methods.
 */
package com.pririto.custom.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.main.MainActivity;
import com.pririto.custom.push.PushHelper;
import com.pririto.custom.upload.UploadService;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.OsUtils;
import permissions.dispatcher.PermissionUtils;
import com.pririto.custom.util.TimeUtils;
import com.pririto.liuying.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements MessageReceiver {
    /**
     * Handler type for subclasses; it only passes the activity, as a MessageReceiver, to the
     * WeakHandler constructor.
     */
    public static class ActivityPresenter extends WeakHandler {
        public ActivityPresenter(MessageReceiver receiver) {
            super(receiver);
        }
    }

    /**
     * Called from showDeleteConfirm only when the delete button is chosen, and receives back the
     * id given to that call.
     */
    public interface DeleteCallback {
        void onDelete(String target);
    }

    /**
     * onGranted runs at once when every permission is already held; otherwise onConfirm and
     * onCancel report the two buttons of the explanation dialog.
     */
    public interface PermissionCallback {
        void onGranted();

        void onCancel();

        void onConfirm();
    }
    private boolean initFlag = false;
    /**
     * Time of the last click that isRapidRepeat accepted; starting at 0 means the first call is
     * always accepted.
     */
    private long lastClickTime;
    /**
     * Set true in onCreate and onResume and false in onPause.
     */
    protected boolean visible;
    private boolean unusedFlag;
    private boolean started;
    /**
     * Set once the back key is pressed and never cleared in this class.
     */
    protected boolean backPressed;
    /**
     * Read in onCreate and onResume; while false, a resumed screen that does not require the
     * welcome screen sends the user to WelcomeActivity.launchMain.
     */
    public static boolean appReady;
    public static boolean appStarted;
    /**
     * Static, so the startup push-token request in onCreate runs at most once per process,
     * whichever activity is created first.
     */
    private static boolean startupDialogShown;
    /**
     * Filled in onCreate from the notch height; applyTopMargin and applyTopPadding do nothing
     * while it is 0 or less.
     */
    protected int statusBarHeight;
    /**
     * Tracks whether bindUploadService succeeded, so a second bind is skipped and unbindSafely
     * only unbinds what was bound.
     */
    protected boolean serviceBound;
    /**
     * Cleared in onSaveInstanceState and set again in onResumeFragments; isAlive reads it.
     */
    private boolean stateSaveable = true;
    /**
     * Shared by showShortToast and showLongToast so a new message cancels the one still showing
     * instead of queueing after it.
     */
    private Toast toast;
    /**
     * Non-null exactly while a cover is attached; isCoverShowing is just this null check.
     */
    private FrameLayout coverLayer;
    private boolean coverTranslucent;
    private String coverTip;
    /**
     * Static flag for the whole app, set true in onResume and false in onPause.
     */
    public static boolean foreground;
    /**
     * Static, so a pause in one activity and the resume of another are measured against each
     * other; onResume resets it to 0, which wasAwayLongEnough treats as "no pause recorded".
     */
    private static long lastPauseTime;
    /**
     * Lets restoreState copy the bundle only once per process; the first restore sets it false.
     */
    protected static boolean restoreNeeded = true;
    /**
     * The keys from here down name the bundle entries written by saveAppState and read by
     * restoreState, so each key must keep the same value type in both methods.
     */
    private  static final String KEY_TEMP_FOLDER = "BaseApplication.KEY_APP_tempdeailfolderstr";
    private  static final String KEY_CURRENT_APP = "BaseApplication.KEY_APP_currApp";

    private  static final String KEY_LAST_CART_ID = "BaseApplication.KEY_LAST_CART_ID";

    private  static final String KEY_CHECK_UPDATE = "BaseApplication.KEY_IS_CHECK_UPDATE";

    private static final String KEY_ID_PRINT = "BaseApplication.KEY_APP_ID_PRINT";
    private static final String KEY_URL_PRINT = "BaseApplication.KEY_APP_URL_PRINT";
    private static final String KEY_ID_LOMO = "BaseApplication.KEY_APP_ID_LOMO";
    private static final String KEY_ID_BOOK = "BaseApplication.KEY_APP_ID_BOOK";
    private static final String KEY_URL_BOOK = "BaseApplication.KEY_APP_URL_BOOK";
    private static final String KEY_ID_ALBUM = "BaseApplication.KEY_APP_ID_ALBUM";
    private static final String KEY_ID_ARTICLE = "BaseApplication.KEY_APP_ID_ARTICLE";
    private static final String KEY_ID_COLLAGE = "BaseApplication.KEY_APP_ID_COLLAGE";
    private static final String KEY_ID_CARD = "BaseApplication.KEY_APP_ID_CARD";

    private static final String KEY_ID_WECHAT_BOOK = "BaseApplication.KEY_APP_ID_WECHAT_BOOK";

    private static final String KEY_ID_MV = "BaseApplication.KEY_APP_ID_MV";

    private static final String KEY_ID_QW_VIDEO = "BaseApplication.KEY_APP_ID_QW_VIDEO";

    private static final String KEY_ID_TEXT_ALBUM = "BaseApplication.KEY_APP_ID_TEXT_ALBUM";

    private static final String KEY_ID_QW_COLLAGE = "BaseApplication.KEY_APP_ID_QW_COLLAGE";

    private static final String KEY_URL_QW_COLLAGE = "BaseApplication.KEY_APP_URL_QW_COLLAGE";

    private static final String KEY_NO_WIFI_ENABLE = "BaseApplication.KEY_NO_WIFI_ENABLE";

    private static final String TAG = "BaseActivity";

    /**
     * Requires both the write and read permissions for storage.
     */
    private static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Stops the cross-fade that SimpleItemAnimator plays on item-change updates; any other
     * animator, a null animator or a null list is left alone.
     */
    public static void disableChangeAnimations(RecyclerView listView) {
        if(null == listView) { return; }
        if (null != listView.getItemAnimator() && listView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Hides the keyboard through the token of the given view's window; exceptions are printed
     * rather than thrown, so callers need not guard it.
     */
    public static void hideSoftKeyboard(@NonNull Context context, @NonNull View focused) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null == imm) {
                return;
            }

            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A member is a logged-in user whose VIP rank is above 0; no user counts as a guest.
     */
    public static boolean isMember() {
        //已登录且为会员
        Account user = AccountManager.getInstance().getUser();
        return (null != user && user.getVipRank() > 0);
    }

    /**
     * Detaches the cover from the decor view and resets the cover fields, so the next updateCover
     * starts with a fresh layer and no remembered tip.
     */
    private void removeCover() {
        if (null != coverLayer) {
            try {
                ViewGroup decor = (ViewGroup) getWindow().getDecorView();
                decor.removeView(coverLayer);
                coverLayer = null;
                coverTranslucent = false;
                coverTip = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onCoverTapped(View view) {
        onCoverTapHook();
    }

    /**
     * Must run on the UI thread, which is why callers go through showCoverWithTip.
     */
    private void updateCover(boolean translucent, String tip) {
        try {
            // Skips rebuilding when a cover with the same translucency already shows the same tip,
            // counting a null and an empty tip as equal.
            if (isCoverShowing() && translucent == coverTranslucent) {
                if (TextUtils.isEmpty(tip)) {
                    if (TextUtils.isEmpty(coverTip)) {
                        return;
                    }
                } else if (tip.equals(coverTip)) {
                    return;
                }
            }

            // The first cover is created and attached to the decor view; later calls reuse it and
            // clear its old content before inflating the new content.
            if (coverLayer == null) {
                coverLayer = createCoverLayout();
                // The click listener also makes the cover consume taps, so the screen below cannot
                // be touched while it is shown.
                coverLayer.setOnClickListener(view -> onCoverTapped(view));
            } else {
                coverLayer.removeAllViews();
            }

            this.coverTranslucent = translucent;
            if(translucent){
                coverLayer.setBackgroundResource(R.color.half_transparent);
            }
            else{
                coverLayer.setBackgroundResource(android.R.color.transparent);
            }

            // 层中需要添加内容
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.loading_cover, coverLayer, false);
            view.setVisibility(View.VISIBLE);
            coverLayer.addView(view);

            // The tip view is only shown when there is text, so a cover without a tip shows just
            // the loading layout.
            if (!TextUtils.isEmpty(tip)) {
                TextView txtTip = (TextView) view.findViewById(R.id.txt_cover_tip);
                if (null != txtTip) {
                    coverTip = tip;
                    txtTip.setText(tip);
                    txtTip.setVisibility(View.VISIBLE);
                }
            }

            coverLayer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean onIdleCheck() {
        onIdle();
        // 返回false，表示不再需要IdleHandler
        return false;
    }

    /**
     * Copies app-wide static values into the bundle so restoreState can bring them back after the
     * process is recreated. The temp folder is written only when non-empty, so restoreState keeps
     * its current value when none was saved.
     */
    public static void saveAppState(Bundle save) {
        if (null == save) {
            return;
        }
        if(!TextUtils.isEmpty(BApp.tempDir))
            save.putString(KEY_TEMP_FOLDER, BApp.tempDir);

        save.putBoolean(KEY_CHECK_UPDATE, BApp.checkUpdate);

        save.putLong(KEY_ID_PRINT, FeatureConfig.lastUploadTime);
        save.putString(KEY_URL_PRINT, FeatureConfig.lastUploadId);
        save.putLong(KEY_ID_LOMO, FeatureConfig.endTimeMs);
        save.putLong(KEY_ID_BOOK, FeatureConfig.lastPauseTime);
        save.putString(KEY_URL_BOOK, FeatureConfig.lastPauseId);
        save.putLong(KEY_ID_ALBUM, FeatureConfig.startTimeMs);
        save.putLong(KEY_ID_ARTICLE, FeatureConfig.totalBytes);
        save.putLong(KEY_ID_COLLAGE, FeatureConfig.sentBytes);
        save.putLong(KEY_ID_CARD, FeatureConfig.elapsedMs);
        save.putLong(KEY_ID_WECHAT_BOOK, AppConstants2.extraGroupId);
        save.putLong(KEY_ID_MV, FeatureConfig.prevTime);
        save.putLong(KEY_ID_QW_VIDEO, FeatureConfig.freeBytes);
        save.putLong(KEY_ID_TEXT_ALBUM, FeatureConfig.cacheSize);
        save.putLong(KEY_ID_QW_COLLAGE, FeatureConfig.maxCacheBytes);
        save.putString(KEY_URL_QW_COLLAGE, FeatureConfig.currentUserId);
        save.putLong(KEY_LAST_CART_ID, BApp.lastShoppingCartItemId);
        save.putBoolean(KEY_NO_WIFI_ENABLE, BApp.noWifiEnable);
    }

    /**
     * A null text clears the view instead of passing null to setText; a null view is ignored.
     */
    public static void setTextOrEmpty(TextView view, String text) {
        if (null == view) { return; }

        if (null == text) {
            view.setText("");
        } else {
            view.setText(text);
        }
    }

    /**
     * Adds or clears the translucent-status window flag on the given activity.
     */
    static void setTranslucentStatus(Activity activity, boolean on) {
        if (null == activity) { return; }

        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private static String deleteHintMember = "删除后将在回收站保留30天，已分享链接将无法访问";

    private static String deleteHintGuest = "删除后将在回收站保留7天，已分享链接将无法访问";

    /**
     * The dialog text depends on isMember; only the delete button calls back, and cancel does
     * nothing. Any null argument makes the call do nothing.
     */
    public static void showDeleteConfirm(@NonNull FragmentManager manager, @NonNull String checkId, @NonNull DeleteCallback callback) {
        if (null == manager || null == checkId || null == callback) {
            return;
        }

        MessageDialogFragment.showDialogWithListenerNoTitle(manager, isMember() ? deleteHintMember : deleteHintGuest, "取消", "删除", new MessageDialogFragment.ButtonClickListener() {
            @Override
            public void onOkClick(String senderId, String tag) {
                callback.onDelete(checkId);
            }

            @Override
            public void onCancelClick(String senderId, String tag) {

            }
        });
    }

    /**
     * When focused is null the input method is toggled instead of shown for a view; failures are
     * printed and ignored.
     */
    public static void showSoftKeyboard(@NonNull Context context, @NonNull View focused) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null == imm) {
                return;
            }
            if (null != focused) {
                imm.showSoftInput(focused, 0);
            } else {
                imm.toggleSoftInput(2, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Permissions are checked against the fragment's context; when any is missing, the explanation
     * dialog opens in the fragment's child manager. This method makes no system permission
     * request, so a caller that needs one has to make it from onConfirm.
     */
    public static void requestPermissionsFromFragment(@NonNull Fragment fragment, @NonNull String[] permissions, @NonNull String message, @NonNull PermissionCallback callback) {
        Context context = fragment.getContext();
        if (PermissionUtils.hasSelfPermissions(context, permissions)) {
            callback.onGranted();
        } else {
            MessageDialogFragment.showCancelableDialog(fragment.getChildFragmentManager(), "提供服务时需要申请以下权限", message, "取消", "确定", false, new MessageDialogFragment.ButtonClickListener() {
                @Override
                public void onOkClick(String senderId, String tag) {
                    callback.onConfirm();
                }

                @Override
                public void onCancelClick(String senderId, String tag) {
                    callback.onCancel();
                }
            });
        }
    }

    /**
     * With no current user id the login screen opens at once; otherwise the account is fetched
     * first and the result decides between login, when no user comes back, and the user's
     * homepage.
     */
    public void openAccountPage() {
        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            goToLogin();
        } else {
            AccountManager.getInstance().requestAccount(new AccountManager.LoginListener() {
                @Override
                public void onFailure2() {
                    showShortToast("出错了!");
                }

                @Override
                public void onSuccess4(Account user) {
                    if(null == user){
                        goToLogin();
                    }
                    else{
                        openWebPage(user.getHomepage());
                    }
                }
            });
        }
    }

    /**
     * Same flow as requestPermissionsFromFragment, but with the activity as context and its
     * support fragment manager for the dialog.
     */
    public static void requestPermissionsFromActivity(@NonNull FragmentActivity activity, @NonNull String[] permissions, @NonNull String message, @NonNull PermissionCallback callback) {
        Context context = activity;
        if (PermissionUtils.hasSelfPermissions(context, permissions)) {
            callback.onGranted();
        } else {
            MessageDialogFragment.showCancelableDialog(activity.getSupportFragmentManager(), "提供服务时需要申请以下权限", message, "取消", "确定", false, new MessageDialogFragment.ButtonClickListener() {
                @Override
                public void onOkClick(String senderId, String tag) {
                    callback.onConfirm();
                }

                @Override
                public void onCancelClick(String senderId, String tag) {
                    callback.onCancel();
                }
            });
        }
    }

    /**
     * The elapsedSince result is compared with 720, so a result of 719 gives false and 720 gives
     * true; a lastPauseTime of 0 always gives false.
     */
    private boolean wasAwayLongEnough() {
        if (0L == lastPauseTime) { return false; }

        long diff = TimeUtils.elapsedSince(lastPauseTime, 1000);

        return diff >= 720;
    }

    /**
     * Only drops the references, without removing the view; it runs after super.onDestroy, when
     * the window is going away anyway.
     */
    private void clearCoverRefs() {
        if (null != coverLayer) {
            coverLayer = null;
        }
        toast = null;
    }

    /**
     * Creates a layer of full width and height (-1 is MATCH_PARENT) and attaches it on top of
     * everything in the decor view. The layout params type follows the decor type.
     */
    private FrameLayout createCoverLayout() {
        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        FrameLayout coverLayer = new FrameLayout(this);
        if (decor instanceof FrameLayout) {
            coverLayer.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        } else {
            coverLayer.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        }
        coverLayer.setBackgroundResource(android.R.color.transparent);
        decor.addView(coverLayer);
        return coverLayer;
    }

    /**
     * Safe to call from any thread; the removal is posted to the UI thread.
     */
    public void removeCoverOnUi() {
        runOnUiThread(() -> removeCover());
    }

    /**
     * Start errors are logged rather than thrown.
     */
    protected void openWebPage(@NonNull String url) {
        try {
            startActivity(WebViewActivity.createVipIntent(BaseActivity.this,url));
        } catch (Exception ex) {
            AppLog.printError(ex);
        }
    }

    protected void goToLogin() {
        LoginActivity.startLogin(this);
    }

    protected void goToLoginForResult(int requestCode) {
        Intent intent = LoginActivity.getLoginIntent(this);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returns quietly when no view has focus or the focused view has no window token yet.
     */
    protected void hideFocusedKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null == imm) {
                return;
            }
            View focused = getCurrentFocus();
            if(null == focused || null == focused.getWindowToken()) { return; }
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideKeyboardView(@NonNull View focused) {
        hideSoftKeyboard(this, focused);
    }

    public boolean shouldSetStatusBar() {
        return true;
    }

    /**
     * Runs once per activity instance from onStart: white status bar with dark icons, with content
     * fitted below the system bars.
     */
    public void setupStatusBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(R.color.white);
        immersionBar.statusBarDarkFont(true);
        immersionBar.fitsSystemWindows(true);
        immersionBar.init();
    }

    protected void hideStatusBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.hideBar(BarHide.FLAG_HIDE_STATUS_BAR);
        immersionBar.init();
    }

    /**
     * False once finishing or destroyed, and also between onSaveInstanceState and the next
     * onResumeFragments.
     */
    public boolean isAlive() {
        return stateSaveable && !isFinishing() && !isDestroyed();
    }

    public boolean isCoverShowing() {
        return null != coverLayer;
    }

    /**
     * Returns true for a call less than 400 ms after the last accepted call; rejected calls do not
     * move the window. Example: accepted at 1000, a call at 1300 is rapid, and a call at 1450 is
     * accepted and becomes the new start.
     */
    protected boolean isRapidRepeat() {
        long ms = System.currentTimeMillis() - lastClickTime;
        boolean rapid = (ms < 400);
        if (!rapid) {
            lastClickTime = System.currentTimeMillis();
        }
        return rapid;
    }

    /**
     * Hook for subclasses; _onEventBus forwards every non-null event here on the main thread.
     */
    protected void onEventReceived(@NonNull MessageEvent event) {
    }

    /**
     * Hook run when the cover layer is tapped.
     */
    protected void onCoverTapHook() {
    }

    /**
     * Hook run once when the queue goes idle after waitForIdle.
     */
    protected void onIdle() {
    }

    /**
     * The flag is cleared before unbinding and only a bound connection is unbound, so a repeated
     * call does nothing.
     */
    protected void unbindSafely(ServiceConnection conn) {
        if (null == conn) { return; }

        if(!serviceBound)
            return;

        serviceBound = false;

        unbindService(conn);
    }

    /**
     * Registration in onCreate and unregistration in onDestroy limit delivery to the activity's
     * lifetime; null events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void _onEventBus(MessageEvent event) {
        if(null == event)
            return;
        AppLog.log("onEventBus", event.getAction());
        onEventReceived(event);
    }

    /**
     * Only the first call with a non-null bundle in each process copies values back, because
     * restoreNeeded is static; later activities keep the values already in memory. A key missing
     * from the bundle gives 0, false or null.
     */
    public void restoreState(Bundle save) {

        if (null == save) {
            return;
        }

        if (!restoreNeeded) {
            return;
        } else {
            restoreNeeded = false;
        }

        if(!TextUtils.isEmpty(save.getString(KEY_TEMP_FOLDER))){
            BApp.tempDir = save.getString(KEY_TEMP_FOLDER);
        }

        BApp.checkUpdate = save.getBoolean(KEY_CHECK_UPDATE);

        FeatureConfig.lastUploadTime = save.getLong(KEY_ID_PRINT);
        FeatureConfig.lastUploadId = save.getString(KEY_URL_PRINT);
        FeatureConfig.endTimeMs = save.getLong(KEY_ID_LOMO);
        FeatureConfig.lastPauseTime = save.getLong(KEY_ID_BOOK);
        FeatureConfig.lastPauseId = save.getString(KEY_URL_BOOK);
        FeatureConfig.startTimeMs = save.getLong(KEY_ID_ALBUM);
        FeatureConfig.totalBytes = save.getLong(KEY_ID_ARTICLE);
        FeatureConfig.sentBytes = save.getLong(KEY_ID_COLLAGE);
        FeatureConfig.elapsedMs = save.getLong(KEY_ID_CARD);
        AppConstants2.extraGroupId = save.getLong(KEY_ID_WECHAT_BOOK);
        FeatureConfig.prevTime = save.getLong(KEY_ID_MV);
        FeatureConfig.freeBytes = save.getLong(KEY_ID_QW_VIDEO);
        FeatureConfig.cacheSize = save.getLong(KEY_ID_TEXT_ALBUM);
        FeatureConfig.maxCacheBytes = save.getLong(KEY_ID_QW_COLLAGE);
        FeatureConfig.currentUserId = save.getString(KEY_URL_QW_COLLAGE);
        BApp.lastShoppingCartItemId = save.getLong(KEY_LAST_CART_ID);
        BApp.noWifiEnable = save.getBoolean(KEY_NO_WIFI_ENABLE);
    }

    /**
     * Raises the top margin to at least the status bar height without lowering it. Example:
     * topMargin 10 with height 80 becomes 80, while 100 stays 100. Views whose params are not
     * margin params are left unchanged.
     */
    protected void applyTopMargin(View view) {
        if (null == view || statusBarHeight <= 0) { return; }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (null == params) { return; }

        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
            int top = Math.max(mlp.topMargin, statusBarHeight);
            mlp.setMargins(mlp.leftMargin, top, mlp.rightMargin, mlp.bottomMargin);
            view.setLayoutParams(mlp);
        }
    }

    /**
     * Uses the same rule for top padding. On a device where OsUtils.isRedmiNote8 is true, the left
     * padding is also set, to 120 px normally or to the space_50 dimension when there is no status
     * bar height.
     */
    protected void applyTopPadding(View view) {
        if(null == view || statusBarHeight <= 0) {
            if(null != view && OsUtils.isRedmiNote8()) {
                view.setPadding(getResources().getDimensionPixelSize(R.dimen.space_50), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
            }
            return;
        }
        int padding = (OsUtils.isRedmiNote8() ? 120 : view.getPaddingLeft());
        int top = Math.max(statusBarHeight, view.getPaddingTop());
        view.setPadding(padding, top, view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * Subclasses return false to keep the startup work in onCreate from running on their screen.
     */
    protected boolean allowStartupDialogs() {
        return true;
    }

    /**
     * Subclasses return false to keep onResume from showing the welcome ad screen.
     */
    protected boolean allowWelcomeOnResume() {
        return true;
    }

    /**
     * With an empty hint the URL opens straight away; otherwise a confirmation dialog is shown and
     * only its confirm button opens the URL.
     */
    public void openPaidPage(@NonNull String hint, @NonNull String url) {
        if (TextUtils.isEmpty(hint)) {
            openWebPage(url);
            return;
        }

        MessageDialogFragment.ButtonClickListener listener = new MessageDialogFragment.ButtonClickListener() {
            @Override
            public void onOkClick(String senderId, String tag) {
                openWebPage(url);
            }

            @Override
            public void onCancelClick(String senderId, String tag) {

            }
        };

        MessageDialogFragment.showDialogWithListenerNoTitle(getSupportFragmentManager(), hint, "暂不开通", "开通会员", listener);
    }

    protected void showDeleteDialog(@NonNull String checkId, @NonNull DeleteCallback callback) {
        showDeleteConfirm(getSupportFragmentManager(), checkId, callback);
    }

    protected void showSoftKeyboardView(@NonNull View focused) {
        showSoftKeyboard(this, focused);
    }

    /**
     * Restores stateSaveable once fragments can commit again after a state save.
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        stateSaveable = true;
    }

    public void showTransparentCover() {
        showCover(false);
    }

    protected void showCover(boolean traslucent) {
        showCoverWithTip(traslucent, null);
    }

    /**
     * Posts to the UI thread, so it can be called from background callbacks.
     */
    protected void showCoverWithTip(boolean traslucent, String tip) {
        runOnUiThread(() -> updateCover(traslucent, tip));
    }

    /**
     * Uses requestPermissionsFromActivity, with this activity as context and its support fragment
     * manager for the dialog.
     */
    protected void requestAppPermissions(@NonNull String[] permissions, @NonNull String message, @NonNull PermissionCallback callback) {
        requestPermissionsFromActivity(this, permissions, message, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visible = true;
        // Restores before anything else so the static values are in place for the rest of
        // creation.
        restoreState(savedInstanceState);
        statusBarHeight = OsUtils.getNotchHeight(this);
        OsUtils.allowDisplayCutoutLayout(getWindow());
        EventBus.getDefault().register(this);

        // The push-token request needs the app to be ready and the screen to allow startup work,
        // and it runs only once per process.
        if (appReady) {
            if (!startupDialogShown && allowStartupDialogs()) {
                startupDialogShown = true;

                if (PushHelper.isHuaweiPush()) {
                    PushHelper.requestHmsToken(this);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Replaces the view hierarchy with a blank view before super.onDestroy, so the old views
        // are no longer held by the window.
        resetContentView();
        super.onDestroy();
        clearCoverRefs();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Stamped before super so the static time reflects this pause even if another activity
        // resumes next.
        lastPauseTime = System.currentTimeMillis();
        super.onPause();
        visible = false;
        foreground = false;
    }

    @Override
    protected void onResume() {
        // Evaluated before lastPauseTime is reset below, because wasAwayLongEnough reads it;
        // swapping these steps would make the away check always false.
        boolean fromBg = WelcomeActivity.adAllowed && appReady &&
                allowWelcomeOnResume() &&
                null != AdManager.createAdProvider() &&
                wasAwayLongEnough() &&
                BApp.isSplashAdEnabled();
        lastPauseTime = 0L;
        foreground = true;
        super.onResume();
        visible = true;
        // A screen resumed before the app is ready, which does not itself require the welcome
        // screen, is replaced by the main flow and finished; otherwise, after a long enough
        // absence, the ad welcome screen opens with no transition animation.
        if (!appReady && !requiresWelcome()) {
            WelcomeActivity.launchMain(this);
            finish();
        } else if (fromBg) {
            WelcomeActivity.launchWithAd(this);
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        saveAppState(outState);
        super.onSaveInstanceState(outState);
        // Stays false until onResumeFragments sets it back, so isAlive reports false from here until
        // then.
        stateSaveable = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Per-instance flag, so later restarts do not apply the status bar setup again.
        if (!started) {
            started = true;
            if (shouldSetStatusBar()) {
                setupStatusBar();
            }
        }
    }

    /**
     * Ignores empty messages and finishing activities; isDestroyed is only consulted when
     * MoneyFormatter.canCheckDestroyed() returns true.
     */
    public void showShortToast(String message) {
        if (TextUtils.isEmpty(message)) { return; }

        if (isFinishing() || (MoneyFormatter.canCheckDestroyed() && isDestroyed())) { return; }

        if (null != toast) {
            toast.cancel();
            toast = null;
        }

        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Uses a local toast, so it neither cancels nor is cancelled by the shared toast of
     * showShortToast and showLongToast.
     */
    public void showCenteredToast(String message) {
        if (TextUtils.isEmpty(message)) { return; }

        if (isFinishing() || (MoneyFormatter.canCheckDestroyed() && isDestroyed())) { return; }

        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Binds with BIND_AUTO_CREATE using the application context in the intent; a bind that fails
     * or throws leaves serviceBound false, so a later call will try again.
     */
    protected void bindUploadService(ServiceConnection conn) {
        if (null == conn) { return; }

        if(serviceBound) {
            return;
        }

        Intent intent = new Intent(getApplicationContext(), UploadService.class);
        try {
            serviceBound = bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null error shows a fixed message; anything else shows its toString text.
     */
    public void showToastOrError(Object error) {
        if (null == error) {
            showShortToast("出错了!");
        } else {
            showShortToast(error.toString());
        }
    }

    public void showLongToast(String message) {
        if (TextUtils.isEmpty(message)) { return; }

        if (isFinishing() || (MoneyFormatter.canCheckDestroyed() && isDestroyed())) { return; }

        if (null != toast) {
            toast.cancel();
            toast = null;
        }

        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public void showNoNetworkToast() {
        showShortToast("无法连接到网络!");
    }

    /**
     * Subclasses return true to stay open in onResume while appReady is false.
     */
    protected boolean requiresWelcome() {
        return false;
    }

    /**
     * Like showCenteredToast but anchored at the top of the screen.
     */
    public void showTopToast(String message) {
        if (TextUtils.isEmpty(message)) { return; }

        if (isFinishing() || (MoneyFormatter.canCheckDestroyed() && isDestroyed())) { return; }

        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.show();
    }

    /**
     * Starts the main screen only when this activity is the root of its task; it does not finish
     * this activity itself.
     */
    protected void finishToMainIfRoot() {
        if(!isTaskRoot()) { return; }

        // 回到主界面
        MainActivity.start(this);
    }

    /**
     * Registers on the calling thread's message queue; because onIdleCheck returns false, the
     * handler is removed after its first run, so onIdle fires once per call.
     */
    protected void waitForIdle() {
        MessageQueue queue = Looper.myQueue();
        queue.addIdleHandler(() -> onIdleCheck());
    }

    /**
     * Called from onDestroy; failures are printed and ignored so teardown continues.
     */
    void resetContentView() {
        try {
            View dummy = new View(getApplicationContext());

            setContentView(dummy);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
