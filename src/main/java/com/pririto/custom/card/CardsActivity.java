/*
 * Shows either the signed-in user's business-card works or a grid of card templates to pick from,
 * chosen by a show-type extra, and finishes at once if that extra names neither mode. Retrofit
 * callbacks post MSG_ codes to ActivityPresenter handlers. onMessage then updates the adapters,
 * spinner, loading and error views, and clears the shared busy flag that keeps a second list fetch
 * or delete from starting while one is pending. Tapping a template opens the web editor. Template
 * downloads through TemplateManager report back to a listener that rewrites each item's status and
 * progress in templateList. The upload service binder is kept so uploads can be cancelled when a
 * work is deleted or a cart item is removed, and a local broadcast lets other screens refresh the
 * works list.
 */
package com.pririto.custom.card;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.ServiceActivity;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.activity.WebViewMouldActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.adapter.TemplateAdapter;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GridSpacingDecoration;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.main.CartFragment;
import com.pririto.custom.model.TemplateNetModel;
import com.pririto.custom.product.ProductDetail;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.custom.upload.UploadService;
import com.pririto.custom.upload.UploadingActivity;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import feature.FeatureGate;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The storage-permission callbacks below are annotated for PermissionsDispatcher, and
 * onRequestPermissionsResult passes grant results on to CardPermissions. CartHost is served by
 * getAccountId and onItemRemoved.
 */
@RuntimePermissions
public class CardsActivity extends BaseActivity implements View.OnClickListener, CartFragment.CartHost {
    //登录请求
    private static final int REQUEST_CODE_LOGIN = 1;
    //服务详情请求
    private static final int REQUEST_CODE_SERVICE = 2;
    //显示加载中
    private static final int MSG_SHOW_LOADING = 1;
    //隐藏加载中
    private static final int MSG_HIDE_LOADING = 2;
    //显示网络错误提示
    private static final int MSG_SHOW_NET_ERROR = 3;
    //隐藏网络错误提示
    private static final int MSG_HIDE_NET_ERROR = 4;
    //模板列表合并完成
    private static final int MSG_TEMPLATES_MERGED = 5;
    //模板列表处理失败
    private static final int MSG_TEMPLATES_MERGE_FAIL = 6;
    //作品列表更新成功
    private static final int MSG_LOAD_WORKS_OK = 12;
    //作品列表获取失败
    private static final int MSG_LOAD_WORKS_FAIL = 13;
    //作品列表清除
    private static final int MSG_WORKS_CLEARED = 14;
    //作品删除失败
    private static final int MSG_DELETE_FAIL = 21;
    //作品删除成功
    private static final int MSG_DELETE_OK = 22;
    //模板列表更新成功
    private static final int MSG_TEMPLATES_OK = 31;
    //模板列表获取失败
    private static final int MSG_TEMPLATES_FAIL = 32;
    //打开服务详情
    private static final int MSG_OPEN_SERVICE_URL = 114;
    //显示模式，模板选择，作品列表
    private static final String EXTRA_SHOW_TYPE_KEY = "EXTRA_SHOW_TYPE";
    /**
     * Read in readArguments and written back in onSaveInstanceState under the same key, so the SKU
     * survives activity recreation.
     */
    private static final String EXTRA_SKU_ID_KEY="EXTRA_SKU_ID";
    /**
     * Holds a Parcelable ProductDetail.CustomProp, restored the same way as the SKU id.
     */
    private static final String EXTRA_CUSTOM_PROP_KEY="EXTRA_CUSTOM_PROP";
    /**
     * 作品列表显示
     */
    private static final int SHOW_TYPE_WORKS=1;
    /**
     * 模板选择列表显示
     */
    private static final int SHOW_TYPE_TEMPLATE_SELECT=2;
    //通知更新作品列表
    private static final String ACTION_UPDATE_WORKS = "UPDATE_CARD_WORKS_ACTION";
    /**
     * Static, so it is shared by every instance. Once fetchProductInfo stores the service URL,
     * later instances skip the prefetch in onCreate and openServiceUrl opens the page at once.
     */
    private static String sServiceUrl;
    //模板状态：未下载，已就绪，下载中
    private static final int MODEL_LOSE=0;
    private static final int MODEL_READY=1;
    private static final int MODEL_DOWNING=2;

    public static final String[] TEST_TAGS = {"_test_card"};
    /**
     * SHOW_TYPE_WORKS or SHOW_TYPE_TEMPLATE_SELECT; it decides the adapter, title, receivers and
     * which list refreshCurrentList reloads. Any other value, including 0 from a missing extra,
     * makes onCreate finish.
     */
    private int showType;
    private String userId;
    /**
     * The adapter is built for the "namecard" product type and is attached to the list only in
     * template mode.
     */
    private final TemplateAdapter templateAdapter = new TemplateAdapter("namecard");
    private final CardAdapter worksAdapter = new CardAdapter();
    /**
     * A single list view serves both modes. setupViews attaches worksAdapter or templateAdapter to
     * it, and refreshItemAt casts its holders to the template holder type.
     */
    private PullLoadMoreRecyclerView worksListView;

    private BroadcastReceiver worksReceiver = null;
    private BroadcastReceiver exitReceiver = null;
    /**
     * Activity-wide handler for MSG_ codes. The fetch methods build their own ActivityPresenter on
     * this activity for each request, and onMessage posts follow-up codes back here.
     */
    private Handler handler = new ActivityPresenter(this);
    /**
     * Last works list delivered by MSG_LOAD_WORKS_OK, or null after MSG_WORKS_CLEARED.
     * updateEmptyTip reads only whether it is null or empty.
     */
    private ArrayList<WorksItem> worksItems;
    /**
     * The merged template list from TemplateManager. The same list is handed to
     * templateAdapter.setItems, so an index found here is also the adapter position used by
     * refreshItemAt.
     */
    private ArrayList<ProductEditItem> templateList;
    /**
     * Set true by fetchWorks, fetchTemplates and deleteWork before a request is sent. It is
     * cleared only in onMessage when that request's outcome arrives, so refreshes, retries and
     * deletes made meanwhile return early.
     */
    private boolean busy = false;
    private static final int MSG_RESERVED_112 = 112;
    private static final int MSG_RESERVED_113 = 113;
    private final static int MSG_RESERVED_11 = 11;

    private static final String TAG54 = CardsActivity.class.getSimpleName();
    /**
     * Default shared preferences, passed to the create-tip guide shown in onIdle.
     */
    private SharedPreferences prefs;

    private View loadingView, netErrorView;
    private View createButton;
    private View productView, productCloseView, createCardView;
    /**
     * One listener instance is passed to every startDownload call; each callback carries the
     * template code and uses it to find the item.
     */
    private TemplateManager.TemplateCallback downloadListener = new TemplateDownloadListener();

    /**
     * Shared by the create button, the create-card view and the empty-works tip; all of them open
     * template selection.
     */
    private View.OnClickListener clickListener =  this::onCreateClick;
    private TemplateAdapter.TemplateActionListener templateItemListener=new TemplateItemClickListener();
    private CardAdapter.OnCardActionListener worksActionListener = new WorksActionCallback();
    /**
     * Two decimal places, used only for the megabyte size text in the download confirmation.
     */
    private static final DecimalFormat SIZE_FORMAT = new DecimalFormat("0.00");
    /**
     * Set when the user closes the product panel. From then on updateEmptyTip does not show the
     * panel again for this instance.
     */
    private boolean productHidden = false;
    private boolean fetchingProduct;

    /**
     * Stores the binder when the upload service connects. cancelUpload and MSG_DELETE_OK reach
     * UploadService through it and check it for null first.
     */
    private ServiceConnection uploadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            uploadBinder = (UploadService.LocalBinder) iBinder;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    /**
     * productId is passed on to the template editor. It comes from extras or saved state and is 0
     * when absent.
     */
    private long productId;
    private ProductDetail.CustomProp customProp;
    private long skuId;
    /**
     * Null until onServiceConnected runs after bindUploadService in onStart.
     */
    private UploadService.LocalBinder uploadBinder;
    private int screenWidth;
    private int itemSpace;

    /**
     * Close handler for the product panel. It hides both views and records the choice in
     * productHidden.
     */
    private void hideProductPanel(View view) {
        this.productHidden = true;
        this.productView.setVisibility(View.GONE);
        this.productCloseView.setVisibility(View.GONE);
    }

    /**
     * Product panel tap. It opens the service detail page, fetching its URL first if none is
     * cached.
     */
    private void onServiceClick(View view) {
        openServiceUrl();
    }

    private void onTitleBackClick(View view) {
        closeActivity();
    }

    /**
     * Title-bar customer-service text in works mode; opens ServiceActivity.
     */
    private void onServiceButtonClick(View view) {
        openService();
    }

    private void onCreateClick(View view) {
        // isRapidRepeat drops taps that come too soon after the previous one, so template
        // selection is not opened twice.
        if (isRapidRepeat()){
            return;
        }
        openTemplateSelect();
    }

    /**
     * Confirmation callback from the delete dialog. It deletes with the userId field as it stands
     * when the user confirms.
     */
    private void confirmDeleteWork(String workNo) {
        deleteWork(userId, workNo);
    }

    private static void onCancelClick(DialogInterface dialog, int i) {
    }

    private boolean permissionDialogShown;

    private void onPermissionDialogDismissed(DialogInterface dialog) {
        // Cleared on dismiss so the never-ask-again dialog can be shown the next time it is
        // needed.
        this.permissionDialogShown = false;
    }

    private void onOpenSettingsClick(DialogInterface dialog, int i) {
        // Sends the user to this app's system settings, the only place a never-ask-again
        // permission can still be granted.
        MoneyFormatter.openAppSettings(this);
    }

    private static void onGrantPermission(PermissionRequest callback, DialogInterface dialog, int i) {
        // Lets PermissionsDispatcher go on with the pending system permission request after the
        // rationale dialog.
        callback.proceed();
    }

    private static void onDenyPermission(PermissionRequest callback, DialogInterface dialog, int i) {
        // Abandons the pending permission request when the user declines the rationale.
        callback.cancel();
    }

    /**
     * 下拉刷新监听
     */
    private class PullRefreshListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {
        @Override
        public void onRefresh() {
            // In works mode, a refresh first re-reads the signed-in user. When nobody is signed
            // in, it stops the spinner and starts login; onActivityResult then fetches works on
            // RESULT_OK.
            if (isWorksMode()) {
                userId = Account.getCurrentUserId();
                if (TextUtils.isEmpty(userId)) {
                    worksListView.setRefreshing(false);
                    goToLoginForResult(REQUEST_CODE_LOGIN);
                    return;
                }
            }
            // Template mode, or works mode with a user, reloads the list for the current mode.
            refreshCurrentList();
        }

        @Override
        public void onLoadMore() {
            // Load-more is a no-op; initList also disables push refresh, so this is not triggered
            // by the list.
            doNothing();
        }
    }

    private void doNothing() {
    }

    /**
     * Used by the title-bar back button and by the back key in onKeyUp. finishToMainIfRoot runs
     * before finish.
     */
    private void closeActivity() {
        finishToMainIfRoot();
        finish();
    }

    /**
     * 取消上传
     *
     * @param productId
     */
    public void cancelUpload(long productId) {
        // Does nothing until the upload service has connected or when the service is gone;
        // otherwise it cancels the cart upload for this product id.
        if (uploadBinder != null) {
            UploadService service = uploadBinder.getService();
            if (service != null) {
                service.cancelCart(productId);
            }
        }
    }

    /**
     * 模板项点击监听
     */
    private class TemplateItemClickListener implements TemplateAdapter.TemplateActionListener {
        @Override
        public void onItemLongClick(TemplateAdapter.TemplateViewHolder holder) {
        }

        @Override
        public void onItemClick(TemplateAdapter.TemplateViewHolder holder) {
            // A template tap opens the editor through openTemplateDirect. That path does not go
            // through the status checks in handleTemplateClick.
            openTemplateDirect(holder.template);
        }
    }

    /**
     * 作品操作回调
     */
    private class WorksActionCallback implements CardAdapter.OnCardActionListener {

        /**
         * 作品项点击
         *
         * @param workItem
         */
        @Override
        public void onItemClick(View view, WorksItem workItem) {
            // Opens the tapped work in WebViewWorksActivity, keyed by its work number, for the
            // "namecard" type.
            if (isRapidRepeat()){
                return;
            }
            if (workItem != null) {
                WebViewWorksActivity.launchWithType(CardsActivity.this, "namecard", workItem.getWorkNo());
            }
        }

        /**
         * 上传点击
         *
         * @param workItem
         */
        @Override
        public void onUploadClick(View view, WorksItem workItem) {
            if (isRapidRepeat()){
                return;
            }
            // A null item does nothing, and a status of 8 skips the upload request; any other work
            // starts UploadingActivity after a network check.
            if (workItem != null && workItem.getStatus() != 8) {
                uploadWorkFile(workItem.getWorkNo());
            }
        }

        /**
         * 作品删除点击
         */
        @Override
        public void onDeleteClick(View view, WorksItem workItem) {
            if (isRapidRepeat()){
                return;
            }
            // The rapid-tap guard applies here too, so one quick double tap cannot open two delete
            // dialogs.
            onWorkDeleteRequest(workItem);
        }
    }

    /**
     * 作品删除确认
     */
    private void onWorkDeleteRequest(WorksItem itemData) {
        // showDeleteDialog receives the work number and calls confirmDeleteWork with it only if
        // the user confirms.
        if (itemData == null) {
            return;
        }
        showDeleteDialog(itemData.getWorkNo(), this::confirmDeleteWork);
    }

    /**
     * 模板选择点击
     */
    private void handleTemplateClick(final ProductEditItem item) {
        // Status decides the action. Ready opens the editor. Not downloaded needs a network, then
        // downloads at once when BApp.isLocationRestricted is true, or asks through the size
        // dialog otherwise. Downloading shows a wait toast. Other statuses do nothing.
        if (item==null){
            return;
        }
        if (MODEL_READY == item.status) {
            openWebViewMould(item, productId, customProp, skuId);
        } else if (item.status == MODEL_LOSE) {//未下载状态
            if (!BApp.isNetworkAvailable()) {
                showNoNetworkToast();
                return;
            }
            if (BApp.isLocationRestricted(this)) {
                downloadTemplate(item);
            } else {
                showDownloadConfirm(item);
            }
        } else if (MODEL_DOWNING == item.status) {//下载中状态
            showShortToast("模板下载中,请稍候");
        }
    }

    /**
     * 通知更新作品列表
     * @param context
     */
    public static void sendUpdateWorksBroadcast(Context context) {
        // Any works-mode instance alive at that moment receives this through the receiver from
        // registerWorksReceiver and reloads its works.
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_WORKS);
        BroadcastHelper.sendBroadcast(context, intent);
    }

    /**
     * Each mode has its own loader, and both respect the busy flag.
     */
    private void refreshCurrentList() {
        if (isWorksMode()) {
            fetchWorks();
        } else if (this.isTemplateMode()) {
            refreshTemplates();
        }
    }

    /**
     * 注册作品更新广播
     */
    private void registerWorksReceiver() {
        // Only works-mode instances register this receiver. It fills in userId if it was empty,
        // then calls fetchWorks. That call returns early while another request holds busy, and it
        // clears the list if nobody is signed in.
        this.worksReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isWorksMode()) {
                    if (TextUtils.isEmpty(userId)) {
                        userId = Account.getCurrentUserId();
                    }
                    fetchWorks();
                }
            }
        };
        // Paired with the unregister call in onDestroy.
        BroadcastHelper.registerReceiver(this, this.worksReceiver, ACTION_UPDATE_WORKS);

    }

    /**
     * 模板下载进度监听
     */
    private class TemplateDownloadListener implements TemplateManager.TemplateCallback {
        /**
         * 下载进度
         *
         * @param progress
         * @param code
         */
        @Override
        public void onProgress(String workNo, int progress, String code) {
            // Each progress step marks the template as downloading with the percent, so its row
            // shows progress.
            AppConstants2.logError(TAG54, "percent:" + progress);
            updateTemplateProgress(workNo, MODEL_DOWNING, progress);
        }

        @Override
        public void onFontDownloading(String workNo, String code) {
            AppConstants2.logError(TAG54, "onFontDownloadBegin:" + code);
        }

        @Override
        public void onDownloading(String workNo, String code) {
            // The code argument is shown to the user as a toast.
            showShortToast(code);
        }

        @Override
        public void onStart3(String workNo) {
            AppConstants2.logError(TAG54, "onTemplateDownloadBegin:" + workNo);
            // Start of a template download resets the row to downloading at 0.
            updateTemplateProgress(workNo, MODEL_DOWNING, 0);
        }

        @Override
        public void onFontSuccess(String workNo, String code) {
            AppConstants2.logError(TAG54, "onFontDownloadEnd:" + code);
        }

        @Override
        public void onFontFailed(String workNo, String code, String reason) {
            AppConstants2.logError(TAG54, "onFontDownloadError:" + code);
            // A font failure resets the template the same way a template failure does.
            reportDownloadError(workNo, reason);
        }

        @Override
        public void onFailed(String workNo, String reason) {
            AppConstants2.logError(TAG54, "onTemplateDownloadError:" + workNo);
            reportDownloadError(workNo, reason);
        }

        /**
         * Failure returns the item to MODEL_LOSE, so the next tap offers the download again. A
         * toast appears only when the reason is non-empty.
         */
        private void reportDownloadError(String workNo, String reason) {
            AppConstants2.logError(TAG54, "downloadError:" + workNo);
            //将MODEL_DOWNING改为MODEL_LOSE
            updateTemplateProgress(workNo, MODEL_LOSE, 0);
            if (TextUtils.isEmpty(reason)) {
                return;
            }
            showShortToast(reason);
        }

        @Override
        public void onSuccess3(String workNo) {
            // Only logged. The template is not marked ready until onComplete, which follows the
            // whole download.
            AppConstants2.logError(TAG54, "onTemplateDownloadEnd:" + workNo);
        }

        @Override
        public void onComplete(String workNo) {
            AppConstants2.logError(TAG54, "onAllDownloadEnd:" + workNo);
            //模板下载全部完成
            updateTemplateProgress(workNo, MODEL_READY, 100);
        }

    }

    /**
     * 显示下载确认框
     */
    private void showDownloadConfirm(final ProductEditItem item) {
        // The total file size is divided by 1024 twice. For example, 3,145,728 becomes 3072 and
        // then 3.0, giving "3.00M". 512,000 becomes 500, which is under 1 after the second
        // division, giving "500K". 1,500 becomes 1, which is not above 1, giving "1K". Anything
        // under 1024 becomes 0 and leaves the size text empty.
        long length =  item.getTotalFileSize();
        length = length / 1024;
        String sizeText = "";
        if (length > 0) {
            float sizeSum = length / 1024.0f;
            if (sizeSum >= 1) {
                sizeText = SIZE_FORMAT.format(sizeSum) + "M";
            } else if ((int) length > 1) {
                sizeText = (int) length + "K";
            } else {
                sizeText = "1K";
            }
        }
        ConfirmDialog.ConfirmDialogListener listener =new ConfirmDialog.ConfirmDialogListener(){

            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                // Confirming sets the app-wide BApp.allowMobileDownload flag before the download
                // starts.
                BApp.allowMobileDownload = true;
                downloadTemplate(item);
            }
        };
        new ConfirmDialog(this, "模板大小为:" + sizeText + "\r\n当前不是WiFi网络,是否下载此模板?\r\n", "取消", "下载", listener).show();
    }

    /**
     * 启动
     * @param context
     */
    public static void startWorks(Context context) {
        // Opens works mode without product id, SKU or custom properties, so those read as 0 or
        // null.
        Intent intent = new Intent(context, CardsActivity.class);
        Bundle bundle = new Bundle(1);
        bundle.putInt(EXTRA_SHOW_TYPE_KEY, SHOW_TYPE_WORKS);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 启动作品列表
     *
     * @param context     上下文
     * @param intentFrom 来源
     */
    public static void startWithProductType(Context context, String productType, int intentFrom) {
        // NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP brings back an
        // existing instance in the task instead of stacking another. Product type and source are
        // added beside the show type.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CardsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle(4);
        bundle.putInt(EXTRA_SHOW_TYPE_KEY, SHOW_TYPE_WORKS);
        bundle.putString("KEY_PRODUCT_TYPE", productType);
        bundle.putInt("INTENT_FROM", intentFrom);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 启动模板选择
     *
     * @param context
     */
    public static void startTemplateSelect(Context context) {
        // Starts a second CardsActivity in template mode. The create controls and a successful
        // service-page result reach it through openTemplateSelect.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, CardsActivity.class);
        Bundle bundle = new Bundle(2);
        bundle.putInt(EXTRA_SHOW_TYPE_KEY, SHOW_TYPE_TEMPLATE_SELECT);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 更新没有作品的提示
     */
    private void updateEmptyTip() {
        // Applies only in works mode and only when the layout has the tip view. An empty or null
        // list shows a clickable create tip and, unless closed, the product panel. A non-empty
        // list hides all three.
        if (!isWorksMode()) {
            return;
        }
        TextView txtNoTip = (TextView) findViewById(R.id.txt_no_works_tip);
        if (txtNoTip == null) {
            return;
        }
        if (worksItems == null || worksItems.isEmpty()) {
            txtNoTip.setText("点击创建名片");
            txtNoTip.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.tip_no_cards), null, null);
            txtNoTip.setVisibility(View.VISIBLE);
            txtNoTip.setOnClickListener(clickListener);
            if (!productHidden) {
                productView.setVisibility(View.VISIBLE);
                productCloseView.setVisibility(View.VISIBLE);
            }
        } else {
            txtNoTip.setVisibility(View.GONE);
            productView.setVisibility(View.GONE);
            productCloseView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新指定位置Item
     *
     * @param position 位置
     * @param state
     * @param progress 进度
     */
    private void refreshItemAt(int position, int state, int progress) {
        // A visible row has a holder and is updated in place. An off-screen row has none and is
        // rebound with notifyItemChanged when it scrolls in. Any exception, such as a holder of
        // another type, falls back to the same rebind.
        PullLoadMoreRecyclerView listView = this.worksListView;
        if (listView == null) {
            return;
        }
        try {
            TemplateAdapter.TemplateViewHolder holder = (TemplateAdapter.TemplateViewHolder) listView.
                    getRecyclerView().findViewHolderForAdapterPosition(position);
            //position位于可见范围内，存在holder
            if (holder != null) {
                templateAdapter.updateProgressState(holder, state, progress);
            } else {
                //position不位于可见范围内，不存在holder，等待显示时再处理
                templateAdapter.notifyItemChanged(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
            templateAdapter.notifyItemChanged(position);
        }
    }

    /**
     * 设置指定模板的下载进度
     *
     * @param code      模板编号
     * @param state         状态
     * @param progress 进度
     */
    private void updateTemplateProgress(String code, int state, int progress) {
        // Searches templateList by code and uses the first match. An empty code, a missing list or
        // an unknown code changes nothing. Status and progress are written on the item itself, so
        // a later rebind of that row shows them too.
        if (TextUtils.isEmpty(code) || templateList == null) {
            return;
        }
        ProductEditItem item = null;
        int position = 0;
        for (int i = 0; i < templateList.size(); i++) {
            ProductEditItem candidate = templateList.get(i);
            if (code.equals(candidate.getCode())) {
                item = candidate;
                position = i;
                break;
            }
        }
        if (item == null) {
            return;
        }
        //模板下载状态改变
        item.status = state;
        item.count = progress;
        refreshItemAt(position, state, progress);
    }

    /**
     * 设置监听
     */
    private void setupViews() {
        // With card creation disabled by FeatureGate, both create controls become INVISIBLE; the
        // later branches in works mode can make createCardView visible again.
        if (!FeatureGate.isCardCreateEnabled()) {
            this.createButton.setVisibility(View.INVISIBLE);
            this.createCardView.setVisibility(View.INVISIBLE);
        }
        this.netErrorView.setOnClickListener(this::onEmptyRetryClick);
        worksAdapter.setListener(worksActionListener);
        templateAdapter.setListener(templateItemListener);
        BaseActivity.disableChangeAnimations(worksListView.getRecyclerView());
        // In works mode, the card feature flag picks createCardView or createButton as the create
        // control, and the product panel starts shown only when nobody is signed in. Template mode
        // hides every create and product view.
        if (isWorksMode()) {
            worksListView.setAdapter(worksAdapter);
            if (FeatureGate.isCardFeatureEnabled()) {
                this.createCardView.setOnClickListener(this.clickListener);
                this.createCardView.setVisibility(View.VISIBLE);
                this.createButton.setVisibility(View.GONE);
            } else {
                this.createButton.setOnClickListener(this.clickListener);
                if (FeatureGate.isCardCreateEnabled()) {
                    this.createButton.setVisibility(View.VISIBLE);
                }
                this.createCardView.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(this.userId)) {
                this.productView.setVisibility(View.VISIBLE);
                this.productCloseView.setVisibility(View.VISIBLE);
            } else {
                this.productView.setVisibility(View.GONE);
                this.productCloseView.setVisibility(View.GONE);
            }
        } else if (isTemplateMode()) {
            worksListView.setAdapter(templateAdapter);
            this.createButton.setVisibility(View.GONE);
            this.createCardView.setVisibility(View.GONE);
            this.productView.setVisibility(View.GONE);
            this.productCloseView.setVisibility(View.GONE);
        }
        // The close and panel listeners are set in both modes, although template mode keeps these
        // views hidden.
        this.productCloseView.setOnClickListener(this::hideProductPanel);
        this.productView.setOnClickListener(this::onServiceClick);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public String getAccountId() {
        // CartHost callback. It refreshes userId from Account each time, returns null and starts
        // login for result when nobody is signed in.
        userId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            goToLoginForResult(REQUEST_CODE_LOGIN);
            return null;
        }
        return userId;
    }

    /**
     * 删除作品
     *
     * @param workno 作品no
     */
    private void deleteWork(String userId, String workno) {
        // Checks run in order: another request in flight, empty user or work number, no network.
        // Only after all pass are busy set and the loading view shown.
        if (busy) {
            return;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(workno)) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        busy = true;
        MobclickAgent.onEvent(this, "card_delete");
        handler.sendEmptyMessage(MSG_SHOW_LOADING);
        // A new Retrofit instance with the default client is built for each delete; the request
        // moves the work to the recycle bin through addToRecycleBin.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.cards.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService service = retrofit.create(MainApiService.class);
        Map<String, Object> params = DataHelper.createParams(userId);
        params.put("workno", workno);
        Call<BaseResult> call = service.addToRecycleBin(params);
        call.enqueue(new retrofit2.Callback<BaseResult>() {
            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                t.printStackTrace();
                if (handler == null) {
                    return;
                }
                // Loading is hidden before the outcome is posted on failure as well as success, so
                // the view never stays up after a finished call.
                handler.sendEmptyMessage(MSG_HIDE_LOADING);
                handler.sendEmptyMessage(MSG_DELETE_FAIL);
            }

            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                if (handler == null) {
                    return;
                }
                handler.sendEmptyMessage(MSG_HIDE_LOADING);
                try {
                    BaseResult f = response.body();
                    if (f == null || !f.isSuccess()) {
                        // A missing body gives a null message, so MSG_DELETE_FAIL shows the
                        // generic text; a failed result passes its resultdesc.
                        String message = f == null ? null : f.getResultdesc();
                        handler.sendMessage(handler.obtainMessage(MSG_DELETE_FAIL, message));
                    } else {
                        // The work number travels in the message so MSG_DELETE_OK can cancel that
                        // work's upload and remove its row.
                        handler.sendMessage(handler.obtainMessage(MSG_DELETE_OK, workno));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_DELETE_FAIL);
                }
            }
        });
    }

    /**
     * showTip marks a user-started request: offline it shows a toast, and on success it opens the
     * service page. The silent prefetch from onCreate only caches the URL. Failures are swallowed,
     * so sServiceUrl stays empty and the next tap requests it again.
     */
    private void fetchProductInfo(boolean showTip) {
        if (fetchingProduct){
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            if (showTip) {
                showNoNetworkToast();
            }
            return;
        }
        // This Gson date pattern applies to date fields parsed from the product detail response.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.cards.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(OkHttpUtil.getActiveClient())
                .build();

        MainApiService service = retrofit.create(MainApiService.class);
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("prodtype", "namecard");
        Call<ResultData<ProductDetail>> call = service.getProductDetail(params);
        ActivityPresenter presenter = new ActivityPresenter(this);
        call.enqueue(new retrofit2.Callback<ResultData<ProductDetail>>() {
            @Override
            public void onFailure(@NonNull Call<ResultData<ProductDetail>> call, @NonNull Throwable t) {
                t.printStackTrace();
                fetchingProduct = false;
            }

            @Override
            public void onResponse(@NonNull Call<ResultData<ProductDetail>> call, @NonNull Response<ResultData<ProductDetail>> response) {
                fetchingProduct = false;
                try {
                    ResultData<ProductDetail> f = response.body();
                    if (f != null && f.isSuccess()) {
                        ProductDetail detail = f.data;
                        if (detail != null) {
                            // The URL is cached statically, so later openServiceUrl calls in any
                            // instance skip the request.
                            sServiceUrl = detail.getUrl();
                            if (showTip) {
                                Message.obtain(presenter, MSG_OPEN_SERVICE_URL).sendToTarget();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private TemplateApiService apiService;

    /**
     * Built on first use and cached in apiService for template requests, using the active client
     * rather than the default one used for works and delete calls.
     */
    private TemplateApiService getApiService() {
        if (apiService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.cards.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getActiveClient())
                    .build();
            apiService = retrofit.create(TemplateApiService.class);
        }
        return apiService;
    }

    /**
     * 刷新模板
     */
    private void refreshTemplates() {
        // Offline, the spinner is stopped here because no reply will come. Otherwise the spinner
        // is shown if the pull gesture has not already started it.
        if (busy) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            worksListView.setRefreshing(false);
            return;
        }
        if (!worksListView.isRefresh()) {
            worksListView.setRefreshing(true);
        }
        fetchTemplates("namecard");
    }

    /**
     * 获取模板列表
     */
    private void fetchTemplates(final String proType) {
        // Offline, MSG_TEMPLATES_MERGE_FAIL is posted so its handler clears busy, stops the
        // spinner and shows the failure toast.
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            handler.sendEmptyMessage(MSG_TEMPLATES_MERGE_FAIL);
            return;
        }
        if (busy) {
            return;
        }
        busy = true;
        ActivityPresenter presenter = new ActivityPresenter(this);
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("prodtype", FormatUtils.nullToEmpty(proType));
        // The raw network list goes to MSG_TEMPLATES_OK, where onMessage turns it into edit items
        // and merges it with local template state.
        getApiService().getTemplateList2(params).enqueue(new retrofit2.Callback<ResultList<TemplateNetModel>>() {
            @Override
            public void onFailure(@NonNull Call<ResultList<TemplateNetModel>> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_TEMPLATES_FAIL);
            }

            @Override
            public void onResponse(@NonNull Call<ResultList<TemplateNetModel>> call, @NonNull Response<ResultList<TemplateNetModel>> response) {
                try {
                    ResultList<TemplateNetModel> f = response.body();
                    // A null body, an unsuccessful result or a null list all count as failure;
                    // only a result's resultdesc is carried along.
                    if (f == null || !f.isSuccess() || f.list == null) {
                        String message = f == null ? null : f.getResultdesc();
                        presenter.sendMessage(presenter.obtainMessage(MSG_TEMPLATES_FAIL, message));
                    } else {
                        List<TemplateNetModel> list = f.list;
                        Message.obtain(presenter, MSG_TEMPLATES_OK, list).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_TEMPLATES_FAIL);
                }
            }
        });
    }

    /**
     * 获取作品列表
     */
    private void fetchWorks() {
        // Checks run in order: another request in flight, no network, no user. With no user,
        // MSG_WORKS_CLEARED empties the list instead of making a request.
        if (busy) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            worksListView.setRefreshing(false);
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            Message.obtain(handler, MSG_WORKS_CLEARED).sendToTarget();
            return;
        }
        // busy is set only after the checks pass, so an early return leaves it unchanged.
        busy = true;
        if (!worksListView.isRefresh()) {
            worksListView.setRefreshing(true);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.cards.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService service = retrofit.create(MainApiService.class);
        Map<String, Object> params = DataHelper.createParams(userId);
        params.put("prodtype", "namecard");
        ActivityPresenter presenter = new ActivityPresenter(this);
        Call<ResultList<WorksItem>> call = service.getWorks(params);
        call.enqueue(new retrofit2.Callback<ResultList<WorksItem>>() {
            @Override
            public void onFailure(@NonNull Call<ResultList<WorksItem>> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_LOAD_WORKS_FAIL);
            }

            @Override
            public void onResponse(@NonNull Call<ResultList<WorksItem>> call, @NonNull Response<ResultList<WorksItem>> response) {
                try {
                    ResultList<WorksItem> f = response.body();
                    if (f == null || !f.isSuccess() || f.list == null) {
                        String message = f == null ? null : f.getResultdesc();
                        presenter.sendMessage(presenter.obtainMessage(MSG_LOAD_WORKS_FAIL, message));
                    } else {
                        // Carries the server list as is; MSG_LOAD_WORKS_OK casts it to ArrayList.
                        presenter.sendMessage(presenter.obtainMessage(MSG_LOAD_WORKS_OK, f.list));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_LOAD_WORKS_FAIL);
                }
            }
        });
    }

    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }
        // Replies that arrive while the activity is finishing are dropped, so late callbacks do
        // not touch views or adapters.
        if (isFinishing()) {
            return;
        }
        int flag = msg.what;
        switch (flag) {
            case MSG_OPEN_SERVICE_URL://服务详情
                // Reached only after fetchProductInfo(true) succeeds. This path opens the page
                // with openDetail, without a request code.
                if (!TextUtils.isEmpty(sServiceUrl)) {
                    WebViewActivity.openDetail(this, sServiceUrl);
                }
                break;
            case MSG_SHOW_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case MSG_HIDE_LOADING:
                loadingView.setVisibility(View.GONE);
                break;
            case MSG_SHOW_NET_ERROR:
                netErrorView.setVisibility(View.VISIBLE);
                break;
            case MSG_HIDE_NET_ERROR:
                netErrorView.setVisibility(View.GONE);
                break;
            // Logged-out state: busy and the spinner are reset, the list is emptied, the create
            // tip shows, and the network error tip is hidden.
            case MSG_WORKS_CLEARED:
                busy = false;
                worksListView.setRefreshing(false);
                worksItems = null;
                worksAdapter.setItems(null);
                worksAdapter.notifyDataSetChanged();
                updateEmptyTip();
                handler.sendEmptyMessage(MSG_HIDE_NET_ERROR);
                break;
            case MSG_LOAD_WORKS_OK:
                busy = false;
                //主动刷新
                BApp.needRefreshWorks = false;
                worksListView.setRefreshing(false);
                worksItems = (ArrayList<WorksItem>) msg.obj;
                worksAdapter.setItems(worksItems);
                worksAdapter.notifyDataSetChanged();
                updateEmptyTip();
                handler.sendEmptyMessage(MSG_HIDE_NET_ERROR);
                break;
            // On failure the previous works stay on screen; only busy and the spinner are reset.
            case MSG_LOAD_WORKS_FAIL:
                busy = false;
                worksListView.setRefreshing(false);
                showShortToast("获取失败!");
                break;
            case MSG_DELETE_FAIL:
                busy = false;
                // msg.obj is the server's resultdesc when one came back, and it is appended to the
                // failure text.
                if (msg.obj != null) {
                    showShortToast("作品删除失败:" + msg.obj);
                } else {
                    showShortToast("作品删除失败");
                }
                break;
            case MSG_DELETE_OK: {
                busy = false;
                showShortToast("作品删除成功");
                String workNo = (String) msg.obj;
                // A deleted work's pending upload is cancelled through the bound service, if it is
                // bound.
                if (uploadBinder != null && workNo != null) {
                    //作品删除的时需要把相应的上传任务清除
                    uploadBinder.getService().cancelApp(workNo);
                }
                // The row is removed locally by work number instead of reloading, and the empty
                // tip is rechecked in case that was the last work.
                if (isWorksMode()) {
                    //删除作品成功后，要在原来的列表中删除该作品项．
                    worksAdapter.removeItem(workNo);
                    updateEmptyTip();
                }
                break;
            }
            case MSG_TEMPLATES_OK: {
                List<TemplateNetModel> models = (List<TemplateNetModel>) msg.obj;
                if (models != null) {
                    try {
                        // Each server model becomes a "namecard" edit item whose text is the
                        // preview URL; openWebViewMould later passes that text to the editor. The
                        // title is copied as well.
                        List<ProductEditItem> templateList = new ArrayList<>(models.size());
                        for (TemplateNetModel model : models) {
                            ProductEditItem item = new ProductEditItem("namecard", "ID_CARD", "名片", model,
                                    2, 0, null, model.getVersion()).setText(model.getPreviewUrl());
                            item.title = model.getTitle();
                            templateList.add(item);
                        }
                        // TemplateManager merges the list with local template data. Any exception
                        // here is reported as a merge failure so busy is still cleared.
                        ArrayList<ProductEditItem> items = TemplateManager.getInstance().mergeTemplates(templateList);
                        Message.obtain(handler, MSG_TEMPLATES_MERGED, items).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_TEMPLATES_MERGE_FAIL);
                    }
                }
                break;
            }
            case MSG_TEMPLATES_FAIL:
                // A fetch failure goes through MSG_TEMPLATES_MERGE_FAIL, so both failure paths
                // reset busy and the spinner in one place.
                handler.sendEmptyMessage(MSG_TEMPLATES_MERGE_FAIL);
                break;
            case MSG_TEMPLATES_MERGED: {
                busy = false;
                PullLoadMoreRecyclerView listView = this.worksListView;
                if (listView == null) {
                    return;
                }
                listView.setRefreshing(false);
                // Replaces templateList and the adapter items with the same list, keeping
                // positions in step for updateTemplateProgress.
                this.templateList = (ArrayList<ProductEditItem>) msg.obj;
                this.templateAdapter.setItems(templateList);
                templateAdapter.notifyDataSetChanged();
                handler.sendEmptyMessage(MSG_HIDE_NET_ERROR);
                break;
            }
            case MSG_TEMPLATES_MERGE_FAIL:
                busy = false;
                worksListView.setRefreshing(false);
                showShortToast("获取模板列表失败!");
                // When an earlier list is still present, the error tip is hidden so those
                // templates stay usable.
                if (templateList != null && templateList.size() > 0) {
                    //数据还在，显示列表
                    handler.sendEmptyMessage(MSG_HIDE_NET_ERROR);
                }
                break;
            default:
                break;
        }
    }

    /**
     * TemplateManager.checkFreeSpaceMb returns 0 when there is enough room. Code 1 shows a
     * low-space toast and code 2 a no-storage toast; any non-zero code returns false without a
     * download.
     */
    private boolean checkStorageSpace(int minMb) {
        int code = TemplateManager.checkFreeSpaceMb(minMb);
        if (code != 0) {
            if (code == 1) {
                showShortToast("存储空间不足!");
            } else if (code == 2) {
                showShortToast("找不到存储卡!");
            }
            return false;
        }
        return true;
    }

    /**
     * 启动服务详情
     */
    private void openServiceUrl() {
        // With no cached URL, it fetches with showTip true and returns; the page opens later from
        // MSG_OPEN_SERVICE_URL. With a URL, it starts the page for a result with
        // REQUEST_CODE_SERVICE.
        if (TextUtils.isEmpty(sServiceUrl)) {
            fetchProductInfo(true);
            return;
        }
        Intent intent = WebViewActivity.createDetailIntent(this, sServiceUrl);
        if (intent == null) {
            return;
        }
        startActivityForResult(intent, REQUEST_CODE_SERVICE);
    }


    /**
     * 启动模板编辑
     */
    private void openTemplateDirect(final ProductEditItem item) {
        if (isRapidRepeat()) {
            return;
        }
        // No status or download check happens on this path; openWebViewMould only needs a
        // non-empty code.
        openWebViewMould(item, productId, customProp,skuId);
    }

    /**
     * 下载模板
     */
    private void downloadTemplate(final ProductEditItem item) {
        // The needed space is 2.5 times the template size in megabytes, with at least 30. For
        // example, 20,971,520 becomes 52,428,800 after multiplying and 50 MB after the two
        // divisions. A 4 MB template gives 10, which is raised to 30.
        long size = item.getTotalFileSize();
        size = (long) (size * 2.5 / 1024 / 1024);
        if (size <= 30) {
            size = 30;
        }
        if (checkStorageSpace((int) size)) {
            // The download is not started when the space check fails; the check's toast is the
            // only feedback.
            TemplateManager.getInstance().startDownload(item.getCode(), downloadListener);
        }
    }

    private void openService() {
        ServiceActivity.start(this);
    }

    private void openWebViewMould(ProductEditItem item, long productId, ProductDetail.CustomProp customProp, long skuId) {
        // Without a template code the editor cannot load a template, so nothing opens. The item's
        // text and code and the product id are passed on.
        if (item == null || TextUtils.isEmpty(item.getCode())) {
            return;
        }
        WebViewMouldActivity.launchNamecard(this, item.getText(), item.getCode(), productId);
    }

    /**
     * 模板选择列表
     */
    private void openTemplateSelect() {
        startTemplateSelect(this);
    }

    /**
     * 作品上传
     */
    private void uploadWorkFile(String workno) {
        // Uploading needs a network; offline it shows a toast and returns without opening
        // UploadingActivity.
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        UploadingActivity.startWithOptions(this, "namecard", workno, 0L, true, true ,false);
    }

    /**
     * 模板下载权限处理
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onDownloadPermissionGranted(final ProductEditItem item) {
        // Runs once both storage permissions are held, then follows the status-driven download or
        // open path.
        handleTemplateClick(item);
    }

    /**
     * 权限结果返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The base class handles the result first; CardPermissions then gets the request code and
        // grant results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CardPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * 事件处理
     */
    @Override
    protected void onEventReceived(@NonNull MessageEvent event) {
        // A local template update rebinds only the row whose id came with the event. A template
        // download event rebinds every row.
        if ("LocalTemplateUpdated".equals(event.getAction())) {//模板已清理
            AppConstants2.logVerbose(TAG54, "模板已清理：" + event.getData());
            if (event.getData() != null) {
                templateAdapter.refreshItemById(event.getData().toString());
            }
        } else if ("TemplateDownload".equals(event.getAction())) {
            templateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 读取参数
     *
     * @param bundle
     */
    private void readArguments(Bundle bundle) {
        // A null bundle leaves the fields at their defaults. Missing keys read as 0 or null, and a
        // show type of 0 makes onCreate finish.
        if (bundle == null) {
            return;
        }
        this.showType = bundle.getInt(EXTRA_SHOW_TYPE_KEY);
        this.productId = bundle.getLong("KEY_PRODUCT_ID");
        this.skuId = bundle.getLong(EXTRA_SKU_ID_KEY);
        this.customProp = (ProductDetail.CustomProp) bundle.getParcelable(EXTRA_CUSTOM_PROP_KEY);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        View backView = findViewById(R.id.btn_titlebar_back);
        TextView titleView = (TextView) findViewById(R.id.tv_titlebar_title);
        backView.setOnClickListener(this::onTitleBackClick);
        // Works mode titles the screen with the works text and shows the service button. Template
        // mode shows only the select-template title.
        if (isWorksMode()) {
            titleView.setText("名片作品");
            TextView nextView = (TextView) findViewById(R.id.btn_titlebar_next);
            nextView.setText("客服");
            nextView.setVisibility(View.VISIBLE);
            nextView.setOnClickListener(this::onServiceButtonClick);
        } else {
            titleView.setText("选择模板");
        }
    }

    /**
     * 初始化列表
     */
    private void initList() {
        // Column count and spacing come from resources. Footer height is added to the grid
        // decoration only in works mode.
        this.screenWidth = MoneyFormatter.getDisplayMetrics(this).widthPixels;
        int column = getResources().getInteger(R.integer.card_item_column);
        this.itemSpace = getResources().getDimensionPixelSize(R.dimen.template_item_divider_span);
        int footHeight = 0;
        if (isWorksMode()) {
            footHeight = getResources().getDimensionPixelSize(R.dimen.grid_create_space);
        }
        this.worksListView = (PullLoadMoreRecyclerView) findViewById(R.id.data_list_layout);
        this.worksListView.getRecyclerView().setHasFixedSize(true);
        this.worksListView.setPullRefreshEnable(true);
        // Only pull-to-refresh is enabled, so PullRefreshListener.onRefresh is the single gesture
        // that reloads.
        this.worksListView.setPushRefreshEnable(false);
        this.worksListView.setStaggeredGridLayout(column);
        this.worksListView.addItemDecoration(new GridSpacingDecoration(column, this.itemSpace, true, footHeight));
        this.worksListView.setOnPullLoadMoreListener(new PullRefreshListener());
        this.loadingView = findViewById(R.id.view_loading);
        this.netErrorView = findViewById(R.id.txt_net_error_tip);
        // Loading and network error views start hidden and are shown only by MSG_ codes.
        this.loadingView.setVisibility(View.GONE);
        this.netErrorView.setVisibility(View.GONE);
        this.createButton = findViewById(R.id.btn_create);
        this.productView = findViewById(R.id.cardProductView);
        this.productCloseView = findViewById(R.id.cardProductCloseView);
        this.createCardView = findViewById(R.id.cardCreateView);
    }

    private boolean isTemplateMode() {
        return SHOW_TYPE_TEMPLATE_SELECT == this.showType;
    }

    private boolean isWorksMode() {
        return SHOW_TYPE_WORKS == this.showType;
    }

    /**
     * 清除引用
     */
    private void clearCoverRefs() {

    }

    /**
     * 启动页面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants2.logError(TAG54, "onCreate");

        // Saved state wins over the launch extras; onSaveInstanceState writes the same four keys,
        // so a recreated screen keeps its mode and product data.
        Bundle arguments = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        readArguments(arguments);
        // A show type that is neither mode ends the screen before any layout or receiver is set
        // up, so onDestroy is the only cleanup that runs.
        if (!isWorksMode() && !isTemplateMode()) {
            //显示类型无效，结束activity
            showShortToast("数据错误");
            finish();
            return;
        }
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_cards);
        // userId is read before setupViews, which uses it to decide whether the product panel
        // starts visible.
        this.userId = Account.getCurrentUserId();
        initTitleBar();
        initList();
        setupViews();
        if (isWorksMode()) {
            // Works mode listens for the update broadcast. Template mode registers a finish
            // receiver for EXIT_TEMPLATE, so other screens can close the template picker.
            registerWorksReceiver();
        } else if (isTemplateMode()) {
            this.exitReceiver = BroadcastHelper.registerFinishReceiver(this, BroadcastHelper.LocalAction.EXIT_TEMPLATE);
        }
        // Silent prefetch of the service URL; with showTip false no toast or page appears.
        if (TextUtils.isEmpty(sServiceUrl)) {
            fetchProductInfo(false);
        }
        // Starts the first load for the current mode; waitForIdle later leads to onIdle.
        refreshCurrentList();
        waitForIdle();
    }

    /**
     * 空闲时显示创建提示
     */
    @Override
    protected void onIdle() {
        // The create-tip guide is anchored to whichever create control setupViews made visible,
        // under its own preference key and version.
        if (isWorksMode() && FeatureGate.isCardCreateEnabled()) {
            GuideTipPrefs.showGuideIfNeededWithFlag(this, this.prefs,
                    FeatureGate.isCardFeatureEnabled() ? this.createCardView : this.createButton,
                    "CREATE_CARD_TIP_VERSION",
                    1, FeatureGate.isCardFeatureEnabled());
        }
        VCardStore.getInstance().getCard();
    }

    @Override
    protected void onDestroy() {
        // Both receivers are passed; only the one matching the current mode was registered, and
        // the other is still null.
        BroadcastHelper.unregisterReceiver(this, this.exitReceiver);
        BroadcastHelper.unregisterReceiver(this, this.worksReceiver);
        unbindSafely(this.uploadConnection);
        super.onDestroy();
        this.clearCoverRefs();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent e) {
        // Every key-up clears backPressed. A back key-up closes the screen only when backPressed
        // was already set, and it always returns true, so default back handling is skipped.
        boolean lastBack = backPressed;
        backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (lastBack) {
                closeActivity();
            }
            return true;
        }
        return super.onKeyUp(keyCode, e);
    }

    /**
     * Activity回调 请求处理
     *
     * @param requestCode 请求Id
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppConstants2.logError(TAG54, "onActivityResult");
        // After a successful login, the user id is refreshed and works are fetched. After the
        // service page returns RESULT_OK, template selection opens. Anything else goes to the base
        // class.
        if (REQUEST_CODE_LOGIN == requestCode
                && Activity.RESULT_OK == resultCode) {
            //登录成功返回,获取作品列表
            userId = Account.getCurrentUserId();
            fetchWorks();
        } else if (REQUEST_CODE_SERVICE == requestCode
                && Activity.RESULT_OK == resultCode) {
            //打开模板选择列表
            openTemplateSelect();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 保存状态
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Mirrors the keys read in readArguments so onCreate can restore from this bundle.
        outState.putLong("KEY_PRODUCT_ID", productId);
        outState.putParcelable(EXTRA_CUSTOM_PROP_KEY, customProp);
        outState.putLong(EXTRA_SKU_ID_KEY, skuId);
        outState.putInt(EXTRA_SHOW_TYPE_KEY,showType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        AppConstants2.logError(TAG54, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        AppConstants2.logError(TAG54, "onResume");
        super.onResume();
        // Works are refetched on resume only when BApp.needRefreshWorks is set, since
        // MSG_LOAD_WORKS_OK clears that flag.
        if (isWorksMode() && BApp.needRefreshWorks) {
            if (TextUtils.isEmpty(userId)) {
                userId = Account.getCurrentUserId();
            }
            fetchWorks();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // bindUploadService is called on every start with the same connection; onDestroy releases
        // it through unbindSafely.
        bindUploadService(uploadConnection);
    }

    /**
     * 权限被询问
     */
    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onPermissionRationale(final PermissionRequest callback) {
        // Explains why storage access is needed. The two buttons proceed with or cancel the
        // pending request.
        AppLog.warn(TAG54, "OnShowRationale");
        new AlertDialog.Builder(this)
                .setMessage("需要读写存储卡权限才能正常下载模板")
                .setPositiveButton("开始授权", (dialog, i) -> onGrantPermission(callback, dialog, i))
                .setNegativeButton("取消", (dialog, i) -> onDenyPermission(callback, dialog, i))
                .show();
    }

    /**
     * 权限被拒绝
     */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onPermissionDenied() {
        AppLog.warn(TAG54, "OnPermissionDenied");
        showLongToast("获取读写存储卡权限被拒绝，无法正常下载模板!");
    }

    /**
     * 权限不再询问
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onPermissionNeverAskAgain() {
        AppLog.warn(TAG54, "OnNeverAskAgain");
        // permissionDialogShown keeps repeated denials from stacking dialogs. It is cleared on
        // dismiss, and the dialog cannot be cancelled by back or an outside touch, so only its two
        // buttons close it.
        if (permissionDialogShown) {
            return;
        }
        this.permissionDialogShown = true;
        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage("在设置-应用-留影-权限中开启读写存储卡权限，以正常下载模板,是否现在去设置？")
                .setPositiveButton("去设置", (dialog12, which) -> CardsActivity.this.onOpenSettingsClick(dialog12, which))
                .setNegativeButton("取消", (dialog1, which) -> CardsActivity.onCancelClick(dialog1, which)).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dialog13 -> CardsActivity.this.onPermissionDialogDismissed(dialog13));
        dialog.show();
    }

    /**
     * 列表刷新响应
     */
    private void onEmptyRetryClick(View view) {
        // Retry needs a network and no request in flight. It then hides the error tip before
        // reloading the list for the current mode.
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        if (busy) {
            return;
        }
        this.netErrorView.setVisibility(View.GONE);
        refreshCurrentList();
    }

    @Override
    public void onItemRemoved(long productId) {
        // CartHost callback: removing a cart item cancels that product's upload through
        // cancelUpload.
        cancelUpload(productId);
    }
}
