/*
 * Shows the upload screen for one order or album, identified by an app id or a cart id taken from
 * the launching intent or from saved state. In onStart it binds UploadService; once connected it
 * registers an idle listener, an app listener and a cancel listener, then loads the app record and
 * its assets. Service callbacks are filtered to this screen's app, then moved to the UI thread
 * either through runOnUiThread or as MSG_ codes posted to uiHandler and handled in onMessage. The
 * app's status string decides which bottom-bar controls show, and a finished status opens a
 * follow-up screen chosen by uploadMode before the activity finishes.
 */
package com.pririto.custom.upload;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.album.AlbumWorksActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.cart.CartActivity;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.App;
import com.pririto.custom.define.Asset;
import com.pririto.custom.main.MainActivity;
import com.pririto.custom.order.DetailOrderActivity;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Activity that owns the upload grid and its bottom bar, and reacts to UploadService callbacks for
 * the single app held in currentApp.
 */
public class UploadingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = UploadingActivity.class.getSimpleName();

    /**
     * Bundle keys shared by the start helpers, readIntentExtras and onSaveInstanceState; renaming
     * one breaks both incoming intents and restored state.
     */
    private static final String APP_ID_KEY = "app_id";

    private static final String CART_ID_KEY = "app_cartid";

    private static final String MAIN_TYPE_KEY = "app_main_type";

    private static final String APP_KEY = "app_app";

    /**
     * 进入页面后立即开始上传
     */
    private static final String UPLOAD_CONTINUE_KEY = "app_upload_continue";

    /**
     * 上传完成后跳转到付款页面
     */
    private static final String JUMP_TO_PAY_KEY = "app_jump_to_pay";

    /**
     * Message codes posted to uiHandler and handled in onMessage: 20 to 22 come from onAppCancel,
     * 40 to 42 from onAppDelete, and 30 from the idle listener.
     */
    private static final int MSG_SHOW_PROGRESS = 20;
    private static final int MSG_PAUSED = 21;
    private static final int MSG_ERROR = 22;
    private static final int MSG_REFRESH = 30;

    private static final int MSG_DELETE_PROGRESS = 40;
    private static final int MSG_CANCELED = 41;
    private static final int MSG_OPERATION_FAILED = 42;
    /**
     * Both keys are read by readIntentExtras and saved by onSaveInstanceState; SHOW_WORKS_KEY only
     * matters in the MODE_MV branch of onUploadFinished.
     */
    private static final String BACK_TO_ORDER_LIST_KEY = "KEY_BACK_TO_ORDER_LIST";
    private static final String SHOW_WORKS_KEY = "EXTRA_SHOW_WORKS_AFTER_CREATE";

    /**
     * Values for uploadMode, set in onAppUpdated and branched on in onUploadFinished to pick the
     * screen opened after a finished upload.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_ALBUM = 1;
    private static final int MODE_BOOK = 2;
    private static final int MODE_MV = 4;
    private static final int MODE_CARD = 3;
    private static final int MODE_CART = 3;
    /**
     * Passed on to DetailOrderActivity.start when a finished cart upload jumps to the order
     * details.
     */
    private boolean backToOrderList;

    private GridView gridView;

    private TextView titleText;

    private TextView backButton;

    private View coverLayout;

    /**
     * Backing list for the grid; setAssets replaces its contents, and updateAssetStatus changes
     * the status of its items in place.
     */
    private final ArrayList<Asset> assets = new ArrayList<>();
    private UploadQueueAdapter galleryAdapter;
    /**
     * Read from dimension resources in onCreate before initViews, so the global layout listener
     * can use it to work out the column count.
     */
    private int thumbnailSize;

    private int thumbnailSpacing;

    private View submitButton;

    private View continueText;

    private View gprsUploadButton;

    private TextView tipsText;

    private Dialog loadingDialog;

    private View bottomBar;

    private TextView pauseButton;

    /**
     * At least one of appId and cartId must identify the upload; onCreate and onNewIntent finish
     * when appId is empty and cartId is zero or less.
     */
    private String appId;
    private long cartId;

    /**
     * Checked through AppConstants2 to pick the exit dialog texts, the pause button label and
     * whether the bottom bar hides while uploading.
     */
    private String mainType;

    /**
     * Defaults to true in readIntentExtras, so callers that do not set it, such as startWithAppId,
     * still take the order-details path.
     */
    private boolean jumpToPay;

    /**
     * One-shot flag: loadUploadData clears it before calling startUpload, so an automatic start
     * happens at most once per flag set.
     */
    private boolean uploadContinue;

    /**
     * Receives the MSG_ codes; posting through it lets callbacks from the service thread reach
     * onMessage.
     */
    private final Handler uiHandler = new ActivityPresenter(this);

    /**
     * Holds the INTENT_FROM extra; a value above zero makes the exit paths open MainActivity
     * before finishing.
     */
    private int fromSource;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected, so each use in this
     * class checks it first.
     */
    private UploadService uploadService;

    /**
     * True until the user accepts the non-WiFi warning; after that startUpload skips the warning
     * check.
     */
    private boolean checkNetwork = true;

    /**
     * Counts MSG_OPERATION_FAILED messages; the post-increment test is false for the values 0 to
     * 3, so the activity finishes on the fifth failure.
     */
    private int failCount;

    private UploadService.LocalBinder uploadBinder;
    /**
     * Starts as MODE_NONE, so a finished upload takes the else branch of onUploadFinished until
     * onAppUpdated has set a mode.
     */
    private int uploadMode = MODE_NONE;

    /**
     * Only the exit confirmation is kept here, so onDestroy can dismiss it; the WiFi warning
     * dialog is not stored.
     */
    private Dialog confirmDialog = null;

    /**
     * The record on screen: set by applyApp and refreshData, patched field by field by
     * mergeAppData, and cleared by onNewIntent so the next load starts over.
     */
    private App currentApp;

    /**
     * Cached result of findAssets; loadUploadData queries the service only while this is still
     * null.
     */
    private ArrayList<Asset> selectedAssets = null;

    /**
     * Debounces refreshes: each idle callback drops any pending MSG_REFRESH and posts a new one a
     * second later, so a burst of callbacks ends in one refresh.
     */
    private final UploadService.QueueIdleListener uploadTickListener = new UploadService.QueueIdleListener() {
        @Override
        public void onQueueIdle() {
            uiHandler.removeMessages(UploadingActivity.MSG_REFRESH);
            uiHandler.sendEmptyMessageDelayed(UploadingActivity.MSG_REFRESH, 1000);
        }
    };

    private final UploadService.CancelListener uploadResultListener = new UploadService.CancelListener() {
        @Override
        public void onAppState(App app, int progress, String msg) {
        }

        // Ignores callbacks for other uploads; for this one status 0 reports a pause, 2 shows the
        // progress cover and 1 reports an error, and any other value is dropped.
        @Override
        public void onAppCancel(String appID, long cartID, int status) {
            if (!isSameUpload(appID, cartID)) {
                return;
            }
            if (status == 0) {
                uiHandler.sendEmptyMessage(MSG_PAUSED);
            } else if (2 == status) {
                uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            } else if (1 == status) {
                uiHandler.sendEmptyMessage(MSG_ERROR);
            }
        }

        // Same filtering and status mapping as onAppCancel, but for the delete flow; status 0 ends
        // with the activity finishing through MSG_CANCELED.
        @Override
        public void onAppDelete(String appID, long cartID, int status) {
            if (!isSameUpload(appID, cartID)) {
                return;
            }
            if (status == 0) {
                uiHandler.sendEmptyMessage(MSG_CANCELED);
            } else if (2 == status) {
                uiHandler.sendEmptyMessage(MSG_DELETE_PROGRESS);
            } else if (1 == status) {
                uiHandler.sendEmptyMessage(MSG_OPERATION_FAILED);
            }
        }
    };

    /**
     * Stays false until loadUploadData asks the service whether a record exists; while false,
     * updateButtons hides every action button.
     */
    private boolean canUpload = false;

    private final UploadService.AppUploadListener appStatusListener = new UploadService.AppUploadListener() {
        @Override
        public void onAppProgress(App app, int progress, String msg) {
        }

        // Works out uploadMode on the callback thread, then merges and checks for a finished
        // status on the UI thread; updates with an empty product type are dropped.
        @Override
        public void onAppUpdated(final App app, final String msg) {
            if (!isSameApp(app)) {
                return;
            }
            if (TextUtils.isEmpty(app.getProductType())) {
                return;
            }
            if (app.isAlbum()) {
                uploadMode = MODE_ALBUM;
            } else if (app.isBook()) {
                uploadMode = MODE_BOOK;
            } else if (app.isCard()) {
                uploadMode = MODE_CARD;
            } else if (app.isMv()) {
                uploadMode = MODE_MV;
            } else {
                // For other product kinds the update counts only if it carries a positive cart id
                // equal to the current one; an empty app id then selects MODE_CARD, otherwise
                // MODE_NONE.
                if (app.getCartId() <= 0) {
                    return;
                }
                //购物车状态
                if (currentApp == null ||
                        currentApp.getCartId() != app.getCartId()) {
                    return;
                }
                if (UploadService.isEmptyId(currentApp.getAppid())) {
                    uploadMode = MODE_CARD;
                } else {
                    uploadMode = MODE_NONE;
                }
            }
            runOnUiThread(() -> handleAppStatus(app, msg));
        }

        @Override
        public void onUploadStatus(App app, String code, String msg) {
            // The code argument is not used; only a non-null msg reaches the tip text, and the
            // record is merged either way.
            if (!isSameApp(app)) {
                return;
            }
            runOnUiThread(() -> {
                handleUploadResult(msg, app);
            });
        }

        @Override
        public void onAppDeleted(App app, String message) {
            if (!isSameApp(app)) {
                return;
            }
            runOnUiThread(() -> {
                refreshApp(app);
            });
        }

        @Override
        public void onAssetChanged(App app, Asset asset) {
            // Not filtered with isSameApp; instead updateAssetStatus matches by asset uuid, so
            // assets that are not in this screen's list change nothing.
            if (asset == null) {
                return;
            }
            String assetUuid = asset.getAssetuuid();
            if (TextUtils.isEmpty(assetUuid)) {
                return;
            }
            runOnUiThread(() -> updateAssetStatus(assetUuid, asset));
        }
    };

    /**
     * Copies the new status onto the matching list item, then repaints only the visible grid cell
     * tagged with the same uuid instead of notifying the whole adapter.
     */
    private void updateAssetStatus(String assetUuid, Asset asset) {
        Asset find = null;
        for (Asset a : assets) {
            if (assetUuid.equals(a.getAssetuuid())) {
                find = a;
                find.status = asset.status;
                break;
            }
        }
        if (find == null) {
            return;
        }
        if (gridView == null || galleryAdapter == null) {
            return;
        }
        // getChildCount covers only the cells currently laid out, so an asset scrolled off screen
        // gets no view update here.
        int visible = gridView.getChildCount();
        for (int i = 0; i < visible; i++) {
            View child = gridView.getChildAt(i);
            if (child == null) {
                continue;
            }
            if (assetUuid.equals(child.getTag(R.id.AssetUuid))) {
                //at current position, need to update
                galleryAdapter.updateStatusViews(child, find.status);
                break;
            }
        }
    }

    /**
     * Merges the update, and when msg is "3009" runs onUploadFinished with the current app id,
     * which finishes the activity.
     */
    private void handleAppStatus(App app, String msg) {
        mergeAppData(app);
        if ("3009".equals(msg)) {
            onUploadFinished(currentApp.getAppid());
        } else {
            mergeAppData(app);
        }
    }

    private void refreshApp(App app) {
        mergeAppData(app);
    }

    /**
     * For app-id product types the app ids must match as strings; for the rest both cart ids must
     * match and the incoming one must be positive. For example, current cart 12 and incoming cart
     * 12 give true, and incoming cart 0 gives false.
     */
    private boolean isSameApp(App app) {
        if (app == null || currentApp == null) {
            return false;
        }
        if (isAppIdProduct(currentApp.getProductType())) {
            if (TextUtils.isEmpty(app.getAppid())) {
                return false;
            }
            if (!app.getAppid().equals(currentApp.getAppid())) {
                return false;
            }
        } else {
            if (app.getCartId() <= 0) {
                return false;
            }
            //购物车状态
            if (currentApp.getCartId() != app.getCartId()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same matching rule as isSameApp, applied to the raw ids that the cancel callbacks carry.
     */
    private boolean isSameUpload(String appID, long cartID) {
        if (currentApp == null) {
            return false;
        }
        if (isAppIdProduct(currentApp.getProductType())) {
            if (TextUtils.isEmpty(appID)) {
                return false;
            }
            if (!appID.equals(currentApp.getAppid())) {
                return false;
            }
        } else {
            if (cartID <= 0) {
                return false;
            }
            //购物车状态
            if (currentApp.getCartId() != cartID) {
                return false;
            }
        }
        return true;
    }

    private void handleUploadResult(String msg, App app) {
        if (msg != null) {
            showTipText(msg);
        }
        //刷新UI
        mergeAppData(app);
    }

    /**
     * Skips records that carry no id at all (app id empty or "0", empty uuid, cart id 0). With an
     * app id it matches by cart id when the current cart id is positive and by uuid otherwise;
     * without one it matches by uuid. setAppWithoutImages keeps the local asset list, and the
     * buttons are refreshed even when nothing matched.
     */
    private void mergeAppData(App app){
        if (currentApp == null || app == null){
            return;
        }
        if ((TextUtils.isEmpty(app.getAppid()) || "0".equals(app.getAppid()))
                && TextUtils.isEmpty(app.getUuid()) && app.getCartId() == 0){
            return;
        }
        if (!TextUtils.isEmpty(app.getAppid())){
            //通过appId 判断
            if (currentApp.getCartId() > 0){
                if (app.getCartId() == currentApp.getCartId()){
                    currentApp.setAppWithoutImages(app);
                }
            } else {
                //通过UUID判断
                if (!TextUtils.isEmpty(app.getUuid()) && app.getUuid().equals(currentApp.getUuid())){
                    currentApp.setAppWithoutImages(app);
                }
            }
        } else {
            if (!TextUtils.isEmpty(app.getUuid()) && app.getUuid().equals(currentApp.getUuid())){
                currentApp.setAppWithoutImages(app);
            }
        }
        updateButtons();
    }

    /**
     * Replaces currentApp, shows its status text (status "3008" overrides it with a continue
     * prompt), refreshes the buttons and, when the service is bound, reloads this app's assets
     * into the grid.
     */
    private void applyApp(App app) {
        if (app == null) {
            return;
        }
        this.currentApp = app;

        String status = App.getStatusStr(app.getStatus());
        showTipText(status);
        if ("3008".equals(currentApp.getStatus())) {
            showTipText("请继续上传照片");
        }
        updateButtons();
        if (uploadService != null) {
            selectedAssets = uploadService.findAssets(currentApp.getUuid(), currentApp.getCartId());
            if (selectedAssets != null) {
                setAssets(selectedAssets);
            }
        }
    }

    /**
     * Clears first, so a null list or a missing currentApp leaves the grid empty; otherwise the
     * same assets also replace currentApp.appImages, which startUpload later filters.
     */
    private void setAssets(ArrayList<Asset> assets) {
        this.assets.clear();
        if (assets == null || currentApp == null) {
            if (galleryAdapter != null) {
                galleryAdapter.notifyDataSetChanged();
            }
            return;
        }
        this.assets.addAll(assets);
        currentApp.appImages.clear();
        currentApp.appImages.addAll(assets);
        if (galleryAdapter != null) {
            galleryAdapter.setAssets(this.assets);
        }
    }

    /**
     * Handles back only when the inherited backPressed flag was set, and clears that flag on every
     * key up; the back key is consumed in both cases.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isDown = backPressed;
        backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isDown) {
                handleBack();
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * Status "3006" asks for confirmation before leaving; any other status leaves at once, through
     * finishToMainIfRoot first.
     */
    private void handleBack() {
        if (currentApp != null && "3006".equals(currentApp.getStatus())) {
            showExitConfirm();
        } else {
            finishToMainIfRoot();
            finish();
        }
    }

    /**
     * Texts depend on the music-album check. On the onCancel path a music album cancels the upload
     * and finishes later on MSG_CANCELED, while other types finish at once, opening MainActivity
     * first when fromSource is above zero. onConfirm only forgets the dialog.
     */
    private void showExitConfirm() {
        String content;
        String leftBtnStr;
        String rightBtnStr;
        if (isSpecialMainType()) {
            leftBtnStr = "取消上传";
            rightBtnStr = "继续上传";
            content = "照片正在上传，未上传完毕的照片将会取消上传";
        } else {
            leftBtnStr = "确认退出";
            rightBtnStr = "继续等待";
            content = "照片正在上传，退出程序可能造成上传中断，建议等待上传完毕。";
        }

        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                confirmDialog = null;
                if (isSpecialMainType()) {
                    cancelUpload();
                } else {
                    if (fromSource > 0) {
                        openMainActivity();
                    }
                    finish();
                }
            }

            @Override
            public void onConfirm() {
                confirmDialog = null;
            }
        };

        Dialog dialog = new ConfirmDialog(this,
                content,
                leftBtnStr, rightBtnStr, listener);
        dialog.show();
        confirmDialog = dialog;
    }

    private boolean isSpecialMainType() {
        return AppConstants2.isMusicAlbum(mainType);
    }

    /**
     * On confirm, clears checkNetwork and sets BApp.forceWifi before calling startUpload again, so
     * the second pass skips the warning; onCancel does nothing.
     */
    private void showWifiWarning() {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                checkNetwork = false;
                BApp.forceWifi = true;
                startUpload();
            }
        };

        ConfirmDialog dialog = new ConfirmDialog(this,
                "当前不是WiFi网络，是否继续上传？",
                "暂不上传", "继续上传", listener);
        dialog.show();
    }

    private void dismissLoadingDialog() {
        Dialog dialog = loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Binds the views and their listeners; must run after setContentView and after mainType is
     * known, since the pause label depends on it.
     */
    private void initViews() {
        backButton = findViewById(R.id.btn_titlebar_back);
        titleText = findViewById(R.id.tv_titlebar_title);
        titleText.setText("上传照片");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        tipsText = findViewById(R.id.textTips);

        continueText = findViewById(R.id.textClickToContinue);
        gprsUploadButton = findViewById(R.id.button_gprs_upload);
        bottomBar = findViewById(R.id.bottom_bar);

        pauseButton = findViewById(R.id.button_pause);
        pauseButton.setOnClickListener(this);
        gprsUploadButton.setOnClickListener(this);
        if (isSpecialMainType()) {
            pauseButton.setText("取消");
        }
        gridView = findViewById(R.id.gridGallery);

        galleryAdapter = new UploadQueueAdapter(getApplicationContext());
        gridView.setAdapter(galleryAdapter);

        submitButton = findViewById(R.id.button_submit);
        submitButton.setOnClickListener(this);

        // The empty click listener and a touch listener that returns true make the cover swallow
        // all touches while visible; ACTION_UP still calls performClick so the click is reported.
        coverLayout = findViewById(R.id.create_cover_layout);
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        coverLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return true;
            }
        });
        // Pauses Glide image loads during a fling and resumes them for any other scroll state, to
        // keep scrolling smooth.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Glide.with(UploadingActivity.this).pauseRequests();
                } else {
                    Glide.with(UploadingActivity.this).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // Sizes the grid cells from the measured width, falling back to the screen width before
        // layout. For example, width 1080 with size 300 and spacing 10 gives floor(1080 / 310) = 3
        // columns, each 360 - 10 = 350 wide. It keeps running until getSpacing reports non-zero.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (galleryAdapter.getSpacing() == 0) {
                    int gridWidth = gridView.getWidth() <= 0 ? MoneyFormatter.getScreenWidth(UploadingActivity.this) : gridView.getWidth();
                    int numColumns = (int) Math.floor(gridWidth * 1f
                            / (thumbnailSize + thumbnailSpacing));
                    if (numColumns > 0) {
                        int columnWidth = (gridWidth / numColumns) - thumbnailSpacing;
                        galleryAdapter.setSpacing(numColumns);
                        galleryAdapter.setItemSize(columnWidth);
                    }
                }
            }
        });
    }

    private boolean isDefaultMainType() {
        return AppConstants2.isMvAlbum(mainType);
    }

    /**
     * Music albums, books and MV albums are tracked by app id; any other type is tracked by cart
     * id in isSameApp, isSameUpload, startUpload and cancelUpload.
     */
    private boolean isAppIdProduct(String type) {
        return AppConstants2.isMusicAlbum(type)
                || BApp.isBookType(type)
                || AppConstants2.isMvAlbum(type);
    }

    /**
     * With a non-empty id the next screen depends on uploadMode: album and MV uploads in the add
     * or change upload modes just finish, the other modes open their works page only while the app
     * is in the foreground, and MODE_NONE opens order details when jumpToPay is set. With an empty
     * id only card mode goes to the cart.
     */
    private void onUploadFinished(String appId) {
        if (!UploadService.isEmptyId(appId)) {
            if (MODE_ALBUM == uploadMode) {
                if (currentApp != null && ("upload.mode.add".equals(currentApp.getUploadMode())
                        || "upload.mode.change".equals(currentApp.getUploadMode()))) {
                    finish();
                    return;
                }
                if (BaseActivity.foreground) {
                    WebViewWorksActivity.launchWithType(this, "musicalbum", appId);
                }
            } else if (MODE_BOOK == uploadMode) {
                if (BaseActivity.foreground) {
                    WebViewWorksActivity.launchWithType(this, "photobook", appId);
                }
            } else if (MODE_CARD == uploadMode) {
                if (BaseActivity.foreground) {
                    WebViewWorksActivity.launchWithType(this, "namecard", appId);
                }
            } else if (MODE_MV == uploadMode) {
                if (currentApp != null && ("upload.mode.add".equals(currentApp.getUploadMode())
                        || "upload.mode.change".equals(currentApp.getUploadMode()))) {
                    finish();
                    return;
                }
                if (BaseActivity.foreground) {
                    if (showWorksAfterCreate) {
                        AlbumWorksActivity.start(this, "mvalbum", false);
                    }
                    WebViewWorksActivity.launchWithType(this, "mvalbum", appId);
                }
            } else {
                if (jumpToPay) {
                    showTipText("照片上传成功，请尽快付款");//上传完毕，跳到订单详情。
                    long orderId;
                    // The app id doubles as the order id here; "10452" parses to 10452, and a
                    // non-numeric id falls back to order 0.
                    try {
                        orderId = Long.parseLong(appId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        orderId = 0;
                    }
                    if (BaseActivity.foreground) {
                        DetailOrderActivity.start(this, orderId, 0, fromSource, backToOrderList);
                    }
                }
            }
        } else {
            if (MODE_CARD == uploadMode) {
                exitToCart();
            }
        }

        // Reached on every path that does not return early, so the activity finishes after any
        // follow-up screen has been started.
        finish();
    }

    /**
     * Opens the cart only while the app is in the foreground, but finishes either way; exceptions
     * are printed and not rethrown.
     */
    private void exitToCart() {
        try {
            if (BaseActivity.foreground) {
                CartActivity.start(this);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openMainActivity() {
        MainActivity.start(this);
    }


    /**
     * Looks the app up in the service by appId and cartId. While work is pending or the app is in
     * the background it reschedules itself 50 ms later; otherwise it cancels the notification. A
     * "3009" status finishes, any other is applied, and a failed lookup falls back to the App
     * passed in the intent.
     */
    private void refreshData() {
        AppConstants2.logError(TAG, "refreshData");
        if (uploadService == null) {
            return;
        }
        App found = uploadService.findApp(null, appId, cartId);
        if (found != null) {
            AppConstants2.logError(TAG, found.toString());
            currentApp = found;
            if (uploadService.hasPendingWork() || !BaseActivity.foreground) {
                uiHandler.removeMessages(MSG_REFRESH);
                uiHandler.sendEmptyMessageDelayed(MSG_REFRESH, 50);
            } else {
                uploadService.cancelNotification(currentApp.getAppid(), currentApp.getCartId());
            }
            if("3009".equals(found.getStatus())){
                onUploadFinished(appId);
            } else {
                applyApp(found);
            }
        } else {
            if (intentApp != null) {
                applyApp(intentApp);
            }
        }
    }

    /**
     * Reads the same keys from an intent bundle or from saved state; a null bundle leaves the
     * fields unchanged, and a missing INTENT_FROM reads as 0.
     */
    private void readIntentExtras(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        appId = bundle.getString(APP_ID_KEY);

        mainType = bundle.getString(MAIN_TYPE_KEY);

        cartId = bundle.getLong(CART_ID_KEY, 0);

        jumpToPay = bundle.getBoolean(JUMP_TO_PAY_KEY, true);

        uploadContinue = bundle.getBoolean(UPLOAD_CONTINUE_KEY, false);

        fromSource = bundle.getInt("INTENT_FROM");

        backToOrderList = bundle.getBoolean(BACK_TO_ORDER_LIST_KEY, false);
        showWorksAfterCreate = bundle.getBoolean(SHOW_WORKS_KEY);
    }

    /**
     * Cart-only entry point; it silently does nothing for a null context or a cart id of zero or
     * less, and passes an empty app id so matching falls to the cart id.
     */
    public static void start(Context context,
                             String mainType,
                             long cartId,
                             boolean jumpToPay,
                             boolean uploadContinue) {
        if (null == context) {
            return;
        }
        if (0 >= cartId) {
            return;
        }

        Intent intent = new Intent(context, UploadingActivity.class);
        Bundle bundle = new Bundle(8);
        bundle.putString(MAIN_TYPE_KEY, mainType);
        bundle.putString(APP_ID_KEY, "");
        bundle.putLong(CART_ID_KEY, cartId);

        bundle.putBoolean(JUMP_TO_PAY_KEY, jumpToPay);

        bundle.putBoolean(UPLOAD_CONTINUE_KEY, uploadContinue);

        bundle.putBoolean(BACK_TO_ORDER_LIST_KEY, false);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Read in readIntentExtras with a default of false; only the MODE_MV branch of
     * onUploadFinished uses it.
     */
    private boolean showWorksAfterCreate;

    /**
     * Needs a positive cart id or a non-empty app id; a null app id is stored as an empty string.
     * Jump-to-pay and auto-continue are not set, so they read as true and false.
     */
    public static void startWithAppId(Context context,
                                      String mainType,
                                      String appId,
                                      long cartId,
                                      boolean showWorksAfterCreate,
                                      int imageQuality) {
        if (null == context) {
            return;
        }
        if (0 >= cartId && TextUtils.isEmpty(appId)) {
            return;
        }

        Intent intent = new Intent(context, UploadingActivity.class);
        Bundle bundle = new Bundle(5);
        bundle.putString(MAIN_TYPE_KEY, mainType);
        bundle.putString(APP_ID_KEY, appId == null ? "" : appId);
        bundle.putLong(CART_ID_KEY, cartId);

        bundle.putBoolean(SHOW_WORKS_KEY, showWorksAfterCreate);//上传完毕后是否打开作品页面,仅限 MVAlbum

        bundle.putInt("IMAGE_QUALITY", imageQuality);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same validation as startWithAppId, but the caller chooses jump-to-pay, auto-continue and the
     * back-to-order-list behaviour.
     */
    public static void startWithOptions(Context context,
                                        String mainType,
                                        String appId,
                                        long cartId,
                                        boolean jumpToPay,
                                        boolean uploadContinue,
                                        boolean backToOrderList) {

        if (null == context) {
            return;
        }
        if (0 >= cartId && TextUtils.isEmpty(appId)) {
            return;
        }

        Intent intent = new Intent(context, UploadingActivity.class);
        Bundle bundle = new Bundle(8);
        bundle.putString(MAIN_TYPE_KEY, mainType);
        bundle.putString(APP_ID_KEY, appId == null ? "" : appId);
        bundle.putLong(CART_ID_KEY, cartId);

        bundle.putBoolean(JUMP_TO_PAY_KEY, jumpToPay);

        bundle.putBoolean(UPLOAD_CONTINUE_KEY, uploadContinue);

        bundle.putBoolean(BACK_TO_ORDER_LIST_KEY, backToOrderList);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Returns null for a null context or when both ids are missing, so callers must check. A
     * positive requestMode adds FLAG_ACTIVITY_NEW_TASK and is stored as INTENT_FROM, which later
     * sets fromSource; the app id is stored as given.
     */
    public static Intent createIntent(Context context,
                                      String mainType,
                                      String appId,
                                      long cartId,
                                      int requestMode) {
        if (null == context) {
            return null;
        }
        if (0 >= cartId && TextUtils.isEmpty(appId)) {
            return null;
        }

        Intent intent = new Intent(context, UploadingActivity.class);
        if (requestMode > 0){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle(4);
        bundle.putString(MAIN_TYPE_KEY, mainType);
        bundle.putString(APP_ID_KEY, appId);
        bundle.putLong(CART_ID_KEY, cartId);
        bundle.putInt("INTENT_FROM", requestMode);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Maps the status string to a setButtonsVisible call: "3008", "3005", "3004" and "3007" pass
     * (true, false), "3001" and "3006" pass (true, true), and every other listed value hides the
     * buttons.
     */
    private void updateButtons() {
        if (currentApp == null) {
            setButtonsVisible(false, false);
            return;
        }
        if (!canUpload) {
            setButtonsVisible(false, false);
            return;
        }
        String status = currentApp.getStatus();
        AppConstants2.logError(TAG, "status:" + status);
        if (TextUtils.isEmpty(status) || status.equals("0") || status.equals("3000") || status.equals("3003") || status.equals("3011")) {
            setButtonsVisible(false, false);
        } else if (status.equals("3002") || status.equals("4") || status.equals("-1") || status.equals("3") || status
                .equals("3010") || status.equals("5") || status.equals("6") || status.equals("8") || status.equals("7")
                || status.equals("3009")
        ) {
            setButtonsVisible(false, false);
        } else if (status.equals("3008") || status.equals("3005") || status.equals("3004") || status.equals("3007")) {
            //uploading....
            setButtonsVisible(true, false);
        } else if (status.equals("3001") || status.equals("3006")) {
            //uploading paused
            setButtonsVisible(true, true);
        } else if (status.equals("2")) {
            setButtonsVisible(false, false);
        } else {
            // A status outside the known lists still hides the buttons, but also shows a toast.
            showShortToast("未知订单状态!");
            setButtonsVisible(false, false);
        }
    }


    /**
     * With visible false the bar stays shown with every button hidden. When visible, the network
     * and location check decides between the continue text with the GPRS button and the pause or
     * submit button; the second flag picks pause or submit and whether the bar may hide for music
     * albums.
     */
    private void setButtonsVisible(boolean visible, boolean uploading) {
        if (!visible) {
            bottomBar.setVisibility(View.VISIBLE);
            continueText.setVisibility(View.INVISIBLE);

            pauseButton.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            gprsUploadButton.setVisibility(View.GONE);
        } else if (uploading) {
            // 暂停可见
            submitButton.setVisibility(View.GONE);
            if (BApp.isNetworkAvailable() && !BApp.isLocationRestricted(this)) {
                bottomBar.setVisibility(View.VISIBLE);
                continueText.setVisibility(View.VISIBLE);
                gprsUploadButton.setVisibility(View.VISIBLE);

                pauseButton.setVisibility(View.GONE);
            } else {
                continueText.setVisibility(View.INVISIBLE);
                gprsUploadButton.setVisibility(View.GONE);

                pauseButton.setVisibility(View.VISIBLE);
                if (isSpecialMainType()) {
                    bottomBar.setVisibility(View.GONE);
                } else {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // 继续可见
            bottomBar.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            if (BApp.isNetworkAvailable() && !BApp.isLocationRestricted(this)) {
                continueText.setVisibility(View.VISIBLE);
                gprsUploadButton.setVisibility(View.VISIBLE);

                submitButton.setVisibility(View.GONE);
            } else {
                continueText.setVisibility(View.INVISIBLE);
                gprsUploadButton.setVisibility(View.GONE);

                submitButton.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Removes the listeners before unbinding so the service does not call back into a destroyed
     * activity; it also clears the keep-screen-on flag and dismisses a showing exit dialog so its
     * window does not leak.
     */
    @Override
    protected void onDestroy() {
        if (uploadService != null) {
            uploadService.removeAppListener(appStatusListener);
            uploadService.removeCancelListener(uploadResultListener);
            uploadService.setIdleListener(null);
        }
        unbindSafely(serviceConnection);
        uploadBinder = null;

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (null != confirmDialog && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_SHOW_PROGRESS:
                coverLayout.setVisibility(View.VISIBLE);
                break;
            case MSG_PAUSED:
                showShortToast("已暂停上传!");
                coverLayout.setVisibility(View.GONE);
                break;
            case MSG_ERROR:
                showShortToast("出错了!");
                coverLayout.setVisibility(View.GONE);
                break;
            case MSG_REFRESH:
                // The second argument comes from the service's pending work, so the bar follows
                // the queue state after the debounced idle callback.
                if (uploadService != null) {
                    setButtonsVisible(true, uploadService.hasPendingWork());
                }
                break;
            case MSG_DELETE_PROGRESS:
                coverLayout.setVisibility(View.VISIBLE);

                break;
            case MSG_CANCELED:
                showShortToast("已取消上传!");
                finish();
                break;
            case MSG_OPERATION_FAILED:
                showShortToast("操作失败!");
                coverLayout.setVisibility(View.GONE);
                // failCount is compared before it is incremented, so four failures only hide the
                // cover and the fifth also finishes.
                if (failCount++ > 3) {
                    finish();
                }
                break;
        }
    }

    /**
     * Clicks are dropped while isRapidRepeat() returns true. For statuses "3001" and "3006" the
     * GPRS button switches the bar to its uploading layout, sets BApp.forceWifi and wakes waiting
     * uploads instead of asking for a new upload.
     */
    @Override
    public void onClick(View v) {
        if (isRapidRepeat()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_titlebar_back) {
            handleBack();
        } else if (id == R.id.button_submit) {
            startUpload();
        } else if (id == R.id.button_pause) {
            cancelUpload();
        } else if (id == R.id.button_gprs_upload) {
            if (uploadService != null) {
                if (currentApp != null &&
                        ("3001".equals(currentApp.getStatus()) || "3006".equals(currentApp.getStatus()))) {
                    continueText.setVisibility(View.INVISIBLE);
                    gprsUploadButton.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    if (isSpecialMainType()) {
                        bottomBar.setVisibility(View.GONE);
                    } else {
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                    BApp.forceWifi = true;
                    uploadService.wakeWaiters();
                } else {
                    startUpload();
                }
            }
        }
    }

    /**
     * Order of checks: no network, then service not yet bound, each stopping with a message; then
     * the list is narrowed to selected assets, then the WiFi warning, then the request by app id
     * or cart id. Exceptions are printed and swallowed.
     */
    private void startUpload() {
        if (currentApp == null) {
            return;
        }
        try {
            if (!BApp.isNetworkAvailable()) {
                showNoNetworkToast();
                showTipText("无法连接到网络!");
                return;
            }
            if (uploadService == null) {
                showShortToast("后台服务正在启动中，请稍后再试!");
                showTipText("后台服务正在启动中，请稍后再试!");
                return;
            }
            // Keeps only assets with isSeleted set; through setAssets this also replaces
            // currentApp.appImages, so unselected assets leave both lists.
            ArrayList<Asset> temp = new ArrayList<>();
            for (Asset asset : currentApp.appImages) {
                if (asset.isSeleted) {
                    temp.add(asset);
                }
            }
            setAssets(temp);
            // The warning shows only on the first attempt, when the location check does not
            // restrict the app and the app or cart is not already queued in the service.
            boolean wifiAlertNeeded = checkNetwork;
            if (wifiAlertNeeded) {
                boolean isQueued;
                if (isAppIdProduct(currentApp.getProductType())) {
                    isQueued = uploadService.isAppQueued(currentApp.getAppid(), currentApp.getUuid());
                } else {
                    isQueued = uploadService.isCartQueued(currentApp.getCartId(), currentApp.getUuid());
                }
                if (!BApp.isLocationRestricted(getApplicationContext()) && !isQueued) {
                    showWifiWarning();
                    return;
                }
            }
            boolean result;
            if (isAppIdProduct(currentApp.getProductType())) {
                result = uploadService.requestUploadByAppId(currentApp.getAppid());
            } else {
                result = uploadService.requestUploadCart(currentApp.getCartId());
            }
            // The request result becomes the second flag of setButtonsVisible, so a failed request
            // shows the same layout as a paused upload.
            setButtonsVisible(true, result);
            if (result) {
                showShortToast("上传中，请稍候!");
                showTipText("上传中，请稍候!");
            } else {
                //show upload fail
                showShortToast("上传失败!");
                showTipText("上传失败!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a current app and, for cart-tracked types, a positive cart id. Albums go through
     * cancelApp with the delete-progress cover; books and cards through stopApp, and other types
     * through stopCart, both with the progress cover. A missing service posts the matching failure
     * message.
     */
    private void cancelUpload() {
        if (currentApp == null) {
            showShortToast("数据异常!");
            return;
        }
        if (0 >= currentApp.getCartId() && !isAppIdProduct(currentApp.getProductType())) {
            showShortToast("数据异常!");
            return;
        }
        if (currentApp.isAlbum()) {
            uiHandler.sendEmptyMessage(MSG_DELETE_PROGRESS);
            String deleteOid = currentApp.getAppid();
            if (uploadService != null) {
                AppConstants2.logError(TAG, "deleteOid:" + deleteOid);
                uploadService.cancelApp(deleteOid);
            } else {
                uiHandler.sendEmptyMessage(MSG_OPERATION_FAILED);
            }
        } else if (currentApp.isBook() || currentApp.isCard()) {
            uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            String cancelUploadOid = currentApp.getAppid();
            if (uploadService != null) {
                AppConstants2.logError(TAG, "cancelUploadOid:" + cancelUploadOid);
                uploadService.stopApp(cancelUploadOid);
            } else {
                uiHandler.sendEmptyMessage(MSG_ERROR);
            }
        } else {
            uiHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);
            long cancelUploadOid = currentApp.getCartId();
            if (uploadService != null) {
                uploadService.stopCart(cancelUploadOid);
            } else {
                uiHandler.sendEmptyMessage(MSG_ERROR);
            }
        }
    }

    /**
     * Does nothing until the service is bound, so the call from onCreate can return early and the
     * call from onServiceConnected does the work. With no record it shows a toast and finishes;
     * otherwise it loads assets once, sets canUpload, and runs the one-shot auto start.
     */
    private void loadUploadData() {
        if (uploadService == null) {
            return;
        }
        if (currentApp == null) {
            refreshData();
        }
        if (currentApp == null) {
            showLongToast("无照片列表数据，请删除本订单");
            if (fromSource > 0) {
                openMainActivity();
            }
            finish();
        } else {
            if (selectedAssets == null) {
                if (currentApp != null) {
                    selectedAssets = uploadService.findAssets(currentApp.getUuid(), currentApp.getCartId());
                    if (selectedAssets != null) {
                        setAssets(selectedAssets);
                    }
                }
            }
            // Must be set before the updateButtons call that follows loadUploadData in
            // onServiceConnected and onNewIntent, since false hides every action button.
            canUpload = uploadService.hasAppRecord(null, appId, cartId);
            if (uploadContinue) {
                uploadContinue = false;
                startUpload();
            }
        }
    }

    /**
     * Empty tips are ignored, so a null status text from applyApp leaves the previous tip in
     * place.
     */
    private void showTipText(String tip) {
        if (!TextUtils.isEmpty(tip) && tipsText != null) {
            tipsText.setText(tip);
        }
    }

    /**
     * Binds on every start; the listeners are registered only once the connection callback
     * delivers the service.
     */
    @Override
    public void onStart() {
        super.onStart();
        bindUploadService(serviceConnection);
    }

    /**
     * Saves the same keys readIntentExtras reads, so onCreate can rebuild from saved state; null
     * strings are skipped. intentApp is not saved, because onCreate reads it again from getIntent.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        if (appId != null){
            outState.putString(APP_ID_KEY, appId);
        }
        outState.putLong(CART_ID_KEY, cartId);
        outState.putBoolean(JUMP_TO_PAY_KEY, jumpToPay);
        outState.putBoolean(UPLOAD_CONTINUE_KEY, uploadContinue);
        outState.putInt("INTENT_FROM", fromSource);
        outState.putBoolean(BACK_TO_ORDER_LIST_KEY, backToOrderList);
        if (mainType != null){
            outState.putString(MAIN_TYPE_KEY, mainType);
        }
        outState.putBoolean(SHOW_WORKS_KEY, showWorksAfterCreate);
        super.onSaveInstanceState(outState);
    }

    /**
     * On connect it keeps the binder and service, registers the three listeners, loads data and
     * refreshes the buttons, then wakes waiting uploads when the user had already allowed mobile
     * data and the network is up. On disconnect it only drops both references.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            // 已连接后台服务，获取服务实例并注册监听
            uploadBinder = (UploadService.LocalBinder) service;
            uploadService = uploadBinder.getService();
            uploadService.setIdleListener(uploadTickListener);
            uploadService.addAppListener(appStatusListener);
            uploadService.addCancelListener(uploadResultListener);

            loadUploadData();
            updateButtons();
            if (BApp.forceWifi && BApp.isNetworkAvailable()) {
                uploadService.wakeWaiters();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            uploadService = null;
            uploadBinder = null;
        }
    };

    /**
     * Clearing currentApp makes loadUploadData run refreshData again for the new ids; the new
     * extras go through the same id validation as onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        AppConstants2.logError(TAG, "onNewIntent" + intent);
        super.onNewIntent(intent);
        if (intent != null) {
            currentApp = null;
            readIntentExtras(intent.getExtras());
            if (TextUtils.isEmpty(appId) && 0 >= cartId) {
                showShortToast("数据异常");
                finish();
            } else {
                loadUploadData();
                updateButtons();
            }
        }
    }

    /**
     * Serialized App from the APP_KEY extra, used by refreshData only when the service has no
     * matching record.
     */
    private App intentApp;

    /**
     * Extras are read first because the id check and initViews depend on them; the thumbnail
     * dimensions are read before initViews for the layout listener; updateButtons then hides the
     * buttons while currentApp is still null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConstants2.logError(TAG, "onCreate, onSaveInstanceState=" + (savedInstanceState != null));

        MobclickAgent.onEvent(this, "upload_detail");

        //recover from instance state
        readIntentExtras(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        // Always read from the launch intent, even when the other fields come from saved state.
        intentApp = (App) getIntent().getSerializableExtra(APP_KEY);
        if (TextUtils.isEmpty(appId) && 0 >= cartId) {
            showShortToast("数据异常");
            finish();
            return;
        }
        AppConstants2.logError(TAG, "appID=" + appId + ", cartID=" + cartId);
        setContentView(R.layout.activity_uploading);
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        thumbnailSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        initViews();

        updateButtons();

        if (uploadContinue) {
            loadUploadData();
        }

        AppConstants2.logError(TAG, "end onCreate()");
    }

    /**
     * Resumes Glide in case a fling paused it, and re-syncs the record through refreshData, which
     * returns at once until the service is bound.
     */
    @Override
    protected void onResume() {
        AppConstants2.logError(TAG, "onResume");
        super.onResume();
        Glide.with(this).resumeRequests();
        refreshData();
        UploadService.createNotificationChannels(this, null);
    }

    /**
     * Only logs; listeners stay registered until onDestroy.
     */
    @Override
    protected void onPause() {
        AppConstants2.logError(TAG, "onPause");
        super.onPause();
    }
}
