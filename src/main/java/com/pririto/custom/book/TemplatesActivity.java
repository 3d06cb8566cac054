/*
 * Shows one of three photobook screens, picked by an int read from the launch extras or the saved
 * state: the signed-in user's works list, a paged gallery of recommended template samples, or a
 * grid of templates for one product and SKU. Each Retrofit callback posts a message to an
 * ActivityPresenter built on this activity instead of touching views, and onMessage applies the
 * result to the matching adapter and the pull-to-refresh list. A shared busy flag guards the
 * works, delete and template-list requests, while loadingMore guards only the gallery paging.
 * onCreate must restore the arguments and build the views before loadData starts the first
 * request. Later, broadcasts and bus events either reload the works or update single rows.
 */
package com.pririto.custom.book;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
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
import androidx.annotation.Nullable;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewMouldActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.adapter.TemplateAdapter;
import com.pririto.custom.album.AlbumTemplatesActivity;
import com.pririto.custom.article.ArticleInfo;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.GridSpacingDecoration;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.main.MainDataManager;
import com.pririto.custom.model.TemplateNetModel;
import com.pririto.custom.product.ProductDetail;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.custom.upload.UploadService;
import com.pririto.custom.upload.UploadingActivity;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 照片书模板（相册模式）
 */
public class TemplatesActivity extends BaseActivity {

    private static final String TAG = TemplatesActivity.class.getSimpleName();
    /**
     * Values of showType. Each instance runs in exactly one of these modes, and the mode decides
     * the adapter, the title, the loader and the receivers used.
     */
    private static final int SHOW_TYPE_WORKS = 1;// 作品列表
    private static final int SHOW_TYPE_ALBUM = 2;// 选择模板
    private static final int SHOW_TYPE_TEMPLATES = 3;// 模板欣赏
    /**
     * Items asked for per page. A returned page with at least this many items is taken to mean
     * more may follow: 20 items keeps loading more enabled, 19 turns it off.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * What-codes handled by onMessage. The MSG_TEMPLATES_LOADED and MSG_TEMPLATES_LOAD_FAILED pair
     * carries raw network results, which onMessage converts and re-posts as
     * MSG_TEMPLATES_REFRESHED or MSG_TEMPLATES_FAILED.
     */
    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_HIDE_LOADING = 2;
    private static final int MSG_SHOW_ERROR = 3;
    private static final int MSG_HIDE_ERROR = 4;
    private static final int MSG_TEMPLATES_REFRESHED = 5;
    private static final int MSG_TEMPLATES_FAILED = 6;
    private static final int MSG_WORKS_REQUEST_PENDING = 11;
    private static final int MSG_WORKS_REFRESHED = 12;
    private static final int MSG_WORKS_MORE_LOADED = 13;
    private static final int MSG_WORKS_LOAD_FAILED = 14;
    private static final int MSG_WORKS_EMPTY = 15;
    private static final int MSG_DELETE_FAILED = 21;
    private static final int MSG_DELETE_SUCCEEDED = 22;

    private static final int MSG_TEMPLATES_LOADED = 31;
    private static final int MSG_TEMPLATES_LOAD_FAILED = 32;

    private static final int MSG_NET_TEMPLATES_REFRESHED = 41;
    private static final int MSG_NET_TEMPLATES_MORE = 42;
    private static final int MSG_NET_TEMPLATES_FAILED = 43;

    /**
     * These keys are used both for the launch extras and in onSaveInstanceState, so
     * restoreArguments can read either source with the same code.
     */
    private static final String EXTRA_SHOW_TYPE = "EXTRA_SHOW_TYPE";
    private static final String EXTRA_JUMP_TO_TEMPLATE = "EXTRA_JUMP_TO_TEMPLATE";
    private static final String EXTRA_SKU_ID = "EXTRA_SKU_ID";
    private static final String EXTRA_CUSTOM_PROP = "EXTRA_CUSTOM_PROP";
    private static final String EXTRA_SKU_PV = "EXTRA_SKU_PV";
    private static final String EXTRA_GOTO_CREATE = "EXTRA_GOTO_CREATE";
    private static final String EXTRA_SHOW_WORKS_AFTER_CREATE = "EXTRA_SHOW_WORKS_AFTER_CREATE";

    /**
     * This has the same value as SHOW_TYPE_WORKS, so startForProduct opens the works list; whether
     * creation follows depends on EXTRA_GOTO_CREATE.
     */
    private static final int SHOW_TYPE_CREATE = 1;
    /**
     * Action sent by sendUpdateBooksBroadcast and handled by the receiver registered in works
     * mode; EXTRA_UPLOAD_ID may name a single upload to mark instead of reloading.
     */
    private static final String ACTION_UPDATE_BOOKS = "UPDATE_BOOKS_ACTION";
    private static final String EXTRA_UPLOAD_ID = "UPDATE_BOOKS_SUCCESS_UPLOAD_ID";
    private int showType;
    /**
     * One adapter per mode. initListeners attaches to listView only the adapter that matches
     * showType.
     */
    private final TemplateAdapter templateAdapter = new TemplateAdapter("photobook");
    private final WorksAdapter worksAdapter = new WorksAdapter();
    private final GalleryAdapter albumWorksAdapter = new GalleryAdapter();
    private PullLoadMoreRecyclerView listView;

    private View loadingView;
    private View netErrorView;

    /**
     * Backing list of the gallery mode. The sort key of its last item is the cursor for the next
     * page.
     */
    private final List<WorksItem> netWorks = new ArrayList<>();

    /**
     * Registered only in works mode; in the other modes it stays null when onDestroy unregisters
     * receivers.
     */
    protected BroadcastReceiver updateReceiver = null;
    private int itemDivider;
    private SharedPreferences preferences;
    /**
     * Registered in gallery and template modes, using the same exit action in both.
     */
    private BroadcastReceiver exitReceiver = null;
    private View createButton;

    public static void noop() {
    }

    public static final String[] testSuffixes = {
            "_test"
            , "_test1"
    };

    private long productId;
    /**
     * Template code to open automatically once a template list arrives. It is cleared on a match,
     * so the jump happens once; if nothing matches, it stays set and the next refresh tries again.
     */
    private String jumpToTemplate;// 跳转到指定模板
    private long skuId;
    private String skuPv;
    private boolean gotoCreate;
    private boolean showWorksAfterCreate;
    /**
     * When this is null, openSelectedTemplate derives the prop from the chosen item using skuPv.
     */
    private ProductDetail.CustomProp customProp;

    /**
     * Latest converted template list. It is null until the first successful load, and
     * updateDownloadProgress and jumpToPendingTemplate both search it.
     */
    private ArrayList<ProductEditItem> templateList;

    /**
     * Backing list of the works mode. The refresh path replaces its contents and the load-more
     * path appends to it; its last item's sort key pages forward.
     */
    private final ArrayList<WorksItem> works = new ArrayList<>();
    private String accountId;
    /**
     * Target for messages sent from this activity's own code. Network callbacks post to fresh
     * ActivityPresenter instances built on this activity instead.
     */
    private Handler handler = new ActivityPresenter(this);
    /**
     * True while a works, delete or template-list request is in flight. Any second request of
     * these kinds is dropped meanwhile, and each callback clears the flag before posting its
     * result.
     */
    private boolean busy = false;
    /**
     * Set when the upload service connects and cleared in onDestroy; used only to cancel the
     * upload of a work that was just deleted.
     */
    private UploadService.LocalBinder uploadBinder;
    private TemplateApiService templateApi;
    /**
     * In-flight guard for loadTemplates alone. Each of the three MSG_NET_TEMPLATES_* messages
     * resets it.
     */
    private boolean loadingMore;
    /**
     * Set when a cover change arrives while the screen is not visible; onResume consumes it with a
     * full works reload.
     */
    private boolean refreshOnResume;

    public TemplatesActivity() {
    }

    /**
     * Handed to TemplateManager.startDownload; its callbacks turn into status and percent updates
     * on rows of templateList.
     */
    private TemplateManager.TemplateCallback downloadListener = new TemplateDownloadHandler();
    private TemplateAdapter.TemplateActionListener templateClickListener = new TemplateGridClickHandler();

    private WorksAdapter.WorksItemListener worksActionListener = new WorksActionHandler();

    /**
     * Bound in onStart and unbound in onDestroy.
     */
    private ServiceConnection uploadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service's binder to be an UploadService.LocalBinder, which
            // holds for a bind within the same process.
            uploadBinder = (UploadService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    /**
     * Shared by the create button and the empty-list tip, so both lead to openProductDetail.
     */
    private View.OnClickListener createClickListener = this::onCreateClick;

    /**
     * Opens a new instance in gallery mode. A null context is ignored.
     */
    public static void openTemplateSelect(Context context) {
        if (null == context) {
            return;
        }

        Intent intent = new Intent(context, TemplatesActivity.class);
        Bundle bundle = new Bundle(1);
        bundle.putInt(EXTRA_SHOW_TYPE, SHOW_TYPE_TEMPLATES);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * @param gotoCreate     为true时跳转到创建相册
     * @param skuId          gotoCreate为true时必填
     * @param skuPv          gotoCreate为true时必填
     * @param fromSource     用于标识进入的位置
     */
    public static void startForProduct(Context context, boolean gotoCreate, long skuId, String skuPv, int fromSource) {
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity context, and
        // FLAG_ACTIVITY_CLEAR_TOP removes activities stacked above an existing instance.
        Intent intent = new Intent(context, TemplatesActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle(6);
        // SHOW_TYPE_CREATE equals SHOW_TYPE_WORKS, so this opens the works list. onCreate then
        // launches template selection only if gotoCreate is set, skuId is positive and skuPv is
        // not empty.
        bundle.putInt(EXTRA_SHOW_TYPE, SHOW_TYPE_CREATE);
        bundle.putBoolean(EXTRA_GOTO_CREATE, gotoCreate);
        bundle.putLong(EXTRA_SKU_ID, skuId);
        bundle.putString(EXTRA_SKU_PV, skuPv);
        bundle.putInt("INTENT_FROM", fromSource);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Applies each posted result on the handler's thread; messages that arrive after finish() has
     * begun are dropped, so a closing screen's views are not touched.
     */
    @Override
    public void onMessage(Message msg) {
        if (null == msg) {
            return;
        }

        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case MSG_SHOW_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case MSG_HIDE_LOADING:
                loadingView.setVisibility(View.GONE);
                break;
            case MSG_SHOW_ERROR:
                netErrorView.setVisibility(View.VISIBLE);
                break;
            case MSG_HIDE_ERROR:
                netErrorView.setVisibility(View.GONE);
                break;
            // First works page: it replaces the list. For example, 20 items set hasMore to true
            // and 7 set it to false; a null or empty obj leaves the list empty and shows the empty
            // tip.
            case MSG_WORKS_REFRESHED: {
                // Clearing this flag stops onResume from reloading again for the same reason.
                BApp.enableRewardAd = false;
                if (listView != null) {
                    listView.setRefreshing(false);
                }

                works.clear();
                boolean more = false;

                Object o = msg.obj;
                if (null != o) {
                    // The obj is the result.list that loadWorks received for a first-page request.
                    ArrayList<WorksItem> items = (ArrayList<WorksItem>) o;
                    if (!items.isEmpty()) {
                        more = items.size() >= PAGE_SIZE;
                        works.addAll(items);
                    }
                }
                // The load-more path appends to works and only calls notifyDataSetChanged, so both
                // paths must keep feeding the adapter this same list.
                worksAdapter.setItems(works);
                worksAdapter.notifyDataSetChanged();

                if (listView != null) {
                    listView.setHasMore(more);
                }

                updateEmptyTip();
                handler.sendEmptyMessage(MSG_HIDE_ERROR);
            }
            break;
            // A following works page is appended. An empty or null page ends paging without a
            // notify; a page shorter than PAGE_SIZE appends and then ends paging.
            case MSG_WORKS_MORE_LOADED: {
                if (listView != null) {
                    listView.setPullLoadMoreCompleted();
                }

                boolean more = false;

                Object o = msg.obj;
                if (null != o) {
                    ArrayList<WorksItem> items = (ArrayList<WorksItem>) o;
                    if (!items.isEmpty()) {
                        works.addAll(items);
                        worksAdapter.notifyDataSetChanged();
                        more = items.size() >= PAGE_SIZE;
                    }
                }

                if (listView != null) {
                    listView.setHasMore(more);
                }
            }
            break;
            // The obj is the server's result description when one was returned.
            case MSG_DELETE_FAILED:
                if (null != msg.obj) {
                    showShortToast("作品删除失败:" + msg.obj);
                }
                else {
                    showShortToast("作品删除失败");
                }
                break;
            // The obj is the deleted work number. Its upload is cancelled through the binder if
            // the service is connected, and its row is removed only in works mode.
            case MSG_DELETE_SUCCEEDED:
                showShortToast("作品删除成功");
                String no = (String) msg.obj;

                if (null != uploadBinder && no != null) {
                    uploadBinder.getService().cancelApp(no);
                }

                if (isWorksMode()) {
                    worksAdapter.removeItem(no);
                    updateEmptyTip();
                }
                break;
            // Sent by loadWorks when no user is signed in. The list is cleared and the empty tip
            // offers creation.
            case MSG_WORKS_EMPTY:
                listView.setRefreshing(false);
                works.clear();
                worksAdapter.notifyDataSetChanged();

                updateEmptyTip();
                handler.sendEmptyMessage(MSG_HIDE_ERROR);
                break;
            // Closes whichever spinner is running and keeps the items already shown.
            case MSG_WORKS_LOAD_FAILED:
                // 错误
                if (null != listView && listView.isLoadMore()) {
                    listView.setPullLoadMoreCompleted();
                }
                else if (null != listView && listView.isRefresh()) {
                    listView.setRefreshing(false);
                }
                showShortToast("获取失败!");
                break;
            // The obj is the list built by toTemplateModels. It becomes templateList before the
            // pending jump is tried, because jumpToPendingTemplate searches templateList.
            case MSG_TEMPLATES_REFRESHED:
                if (listView == null) {
                    // This leaves onMessage entirely, so nothing below runs when the views are not
                    // built yet.
                    return;
                }
                listView.setRefreshing(false);
                templateList = (ArrayList<ProductEditItem>) msg.obj;

                templateAdapter.setItems(templateList);
                templateAdapter.notifyDataSetChanged();
                handler.sendEmptyMessage(MSG_HIDE_ERROR);

                jumpToPendingTemplate();
                break;
            // The previously shown list is kept. The error view is hidden only when such a list
            // exists.
            case MSG_TEMPLATES_FAILED: {
                listView.setRefreshing(false);
                showShortToast("获取模板列表失败!");
                if (null != templateList && templateList.size() > 0) {
                    handler.sendEmptyMessage(MSG_HIDE_ERROR);
                }
            }
            break;

            // Conversion and merging run here, on the handler's thread; any exception during them
            // is logged and turned into MSG_TEMPLATES_FAILED.
            case MSG_TEMPLATES_LOADED: {
                List<TemplateNetModel> list = (List<TemplateNetModel>) msg.obj;
                try {
                    ArrayList<ProductEditItem> items = toTemplateModels(list);
                    Message.obtain(handler, MSG_TEMPLATES_REFRESHED, items).sendToTarget();
                } catch (Exception e) {
                    AppLog.printError(e);
                    handler.sendEmptyMessage(MSG_TEMPLATES_FAILED);
                }
            }
            break;
            case MSG_TEMPLATES_LOAD_FAILED: {
                handler.sendEmptyMessage(MSG_TEMPLATES_FAILED);
            }
            break;
            // First gallery page. It stops whichever spinner is running and replaces netWorks; a
            // null list or one shorter than PAGE_SIZE (for example 12 items) disables loading
            // more, while 20 items enable it.
            case MSG_NET_TEMPLATES_REFRESHED: {
                loadingMore = false;
                if (listView.isLoadMore()) {
                    listView.setPullLoadMoreCompleted();
                } else {
                    listView.setRefreshing(false);
                }
                netWorks.clear();

                List<WorksItem> list = (List<WorksItem>) msg.obj;
                if (null != list) {
                    if (list.size() < PAGE_SIZE) {
                        listView.setPushRefreshEnable(false);
                    } else {
                        listView.setPushRefreshEnable(true);
                    }
                    netWorks.addAll(list);
                } else {
                    listView.setPushRefreshEnable(false);
                }

                albumWorksAdapter.setItems(netWorks);
                albumWorksAdapter.notifyDataSetChanged();
                break;
            }
            // Next gallery page. A null or empty page disables loading more; otherwise the grown
            // list is handed to the adapter again.
            case MSG_NET_TEMPLATES_MORE: {
                loadingMore = false;
                listView.setPullLoadMoreCompleted();
                List<WorksItem> list = (List<WorksItem>) msg.obj;
                if (null != list && !list.isEmpty()) {
                    if (list.size() < PAGE_SIZE) {
                        listView.setPushRefreshEnable(false);
                    } else {
                        listView.setPushRefreshEnable(true);
                    }
                    netWorks.addAll(list);
                    albumWorksAdapter.setItems(netWorks);
                    albumWorksAdapter.notifyDataSetChanged();
                } else {
                    listView.setPushRefreshEnable(false);
                }
            }
            break;
            // The obj is the server's description when available; otherwise a generic error toast
            // is shown.
            case MSG_NET_TEMPLATES_FAILED: {
                loadingMore = false;
                listView.setPullLoadMoreCompleted();

                showShortToast(msg.obj == null ? "出错了" : msg.obj.toString());
            }
            break;
        }
    }

    /**
     * Must run after initRecycler, because listView, netErrorView and createButton are looked up
     * there. The create button is wired only in works mode and hidden in the other two modes.
     */
    private void initListeners() {
        netErrorView.setOnClickListener(this::onRefreshClick);
        worksAdapter.setListener(worksActionListener);
        templateAdapter.setListener(templateClickListener);
        disableChangeAnimations(listView.getRecyclerView());
        if (isWorksMode()) {
            listView.setAdapter(worksAdapter);
            createButton.setOnClickListener(createClickListener);
        } else if (isTemplateListMode()) {
            albumWorksAdapter.setListener(new AlbumClickHandler());
            listView.setAdapter(albumWorksAdapter);
            createButton.setVisibility(View.GONE);
        } else if (isAlbumMode()) {
            listView.setAdapter(templateAdapter);
            createButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the same keys from the intent extras or from the saved state. A null bundle leaves
     * every field at its default, including showType 0, which onCreate then rejects.
     */
    private void restoreArguments(@Nullable Bundle bundle) {
        if (null == bundle) {
            return;
        }
        showType = bundle.getInt(EXTRA_SHOW_TYPE);
        productId = bundle.getLong("KEY_PRODUCT_ID");
        skuId = bundle.getLong(EXTRA_SKU_ID);
        skuPv = bundle.getString(EXTRA_SKU_PV);
        customProp = bundle.getParcelable(EXTRA_CUSTOM_PROP);
        gotoCreate = bundle.getBoolean(EXTRA_GOTO_CREATE);
        jumpToTemplate = bundle.getString(EXTRA_JUMP_TO_TEMPLATE);
        showWorksAfterCreate = bundle.getBoolean(EXTRA_SHOW_WORKS_AFTER_CREATE);
    }

    /**
     * Opens the pending template in two passes: an exact code match first, then a match on the
     * part before the first underscore. For example, a pending code "abc_2" with no exact match
     * still opens an item coded "abc_1" or "abc".
     */
    private void jumpToPendingTemplate() {
        String name = jumpToTemplate;
        if (TextUtils.isEmpty(name)) {
            return;
        }
        ArrayList<ProductEditItem> items = templateList;
        if (null == items || items.isEmpty()) {
            return;
        }

        for (ProductEditItem m : items) {
            if (name.equals(m.getCode())) {
                jumpToTemplate = null;
                openSelectedTemplate(m);
                return;
            }
        }

        // A pending name without an underscore gets only the exact pass.
        int pos = name.indexOf("_");
        if (pos < 0) {
            return;
        }

        String prefix = name.substring(0, pos);

        for (ProductEditItem m : items) {
            String code = m.getCode();
            if (null == code) {
                continue;
            }

            // Requiring pos > 0 means a code that starts with an underscore is compared whole.
            pos = code.indexOf("_");
            if (pos > 0) {
                code = code.substring(0, pos);
            }

            if (prefix.equals(code)) {
                jumpToTemplate = null;
                openSelectedTemplate(m);
                return;
            }
        }
    }

    //region 按钮处理

    private void onRefreshClick(View v) {
        // Does nothing when offline or while another request is in flight; otherwise it hides the
        // error view and reloads the current mode.
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        if (busy) {
            return;
        }

        netErrorView.setVisibility(View.GONE);
        loadData();
    }

    private void onBackClick(View v) {
        exitActivity();
    }

    /**
     * Opens another instance of this activity, in gallery mode.
     */
    private void onShopClick(View v) {
        TemplatesActivity.openTemplateSelect(this);
    }

    private void onCreateClick(View v) {
        if (isRapidRepeat()) {
            return;
        }
        openProductDetail();
    }

    /**
     * Uses accountId as last set by onCreate, loadWorks or a pull refresh.
     */
    private void deleteWork(String workNo) {
        deleteWorkOnServer(accountId, workNo);
    }
    //endregion

    //region 模板编辑

    private void openSelectedTemplate(ProductEditItem item) {
        // Prefers the custom prop passed in the arguments and otherwise asks the item for the one
        // matching skuPv. If both are null, openTemplateEditor opens nothing.
        if (null == item) {
            return;
        }

        long pid = productId;
        ProductDetail.CustomProp prop = customProp;
        long sku = skuId;

        if (null == prop) {
            prop = item.findCustomProp(skuPv);
        }

        openTemplateEditor(item, pid, prop, sku);
    }

    /**
     * Maps download callbacks to row states: start gives (2, 0), progress gives (2, percent),
     * completion gives (1, 100), and template or font failure gives (0, 0) plus a toast of the
     * error.
     */
    private class TemplateDownloadHandler implements TemplateManager.TemplateCallback {
        @Override
        public void onStart3(String code) {
            updateDownloadProgress(code, 2, 0);
        }

        @Override
        public void onFontDownloading(String code, String name) {
        }

        @Override
        public void onDownloading(String code, String from) {
            // The from text is shown to the user as a toast.
            showShortToast(from);
        }

        @Override
        public void onSuccess3(String code) {
        }

        @Override
        public void onFontSuccess(String code, String name) {
        }

        @Override
        public void onFontFailed(String code, String name, String err) {
            finishWithMessage(code, err);
        }

        @Override
        public void onProgress(String code, int percent, String s) {
            FeatureConfig.logError(TAG, "percent:" + percent);
            updateDownloadProgress(code, 2, percent);
        }

        @Override
        public void onFailed(String code, String err) {
            finishWithMessage(code, err);
        }

        @Override
        public void onComplete(String code) {
            updateDownloadProgress(code, 1, 100);
        }

        /**
         * Resets the row before checking the message, so the row is reset even when the error text
         * is empty.
         */
        private void finishWithMessage(String code, String err) {
            updateDownloadProgress(code, 0, 0);
            if (TextUtils.isEmpty(err)) {
                return;
            }

            showShortToast(err);
        }
    }

    /**
     * Finds the first item whose code matches and writes the status and percent onto the model
     * itself, so a later rebind shows the same state. An empty code, no list yet, or an unknown
     * code is ignored.
     */
    private void updateDownloadProgress(String code, int status, int percent) {
        if (TextUtils.isEmpty(code) || null == templateList) {
            return;
        }

        int pos = 0;
        ProductEditItem model = null;

        for (int i = 0; i < templateList.size(); ++i) {
            ProductEditItem m = templateList.get(i);
            if (code.equals(m.getCode())) {
                model = m;
                pos = i;
                break;
            }
        }

        if (model == null) {
            return;
        }

        model.status = status;
        model.count = percent;

        notifyItemChangedAt(pos, status, percent);
    }

    /**
     * Updates a visible row's holder directly and skips a full rebind; rows off screen get
     * notifyItemChanged. Any exception, such as a ClassCastException when the holder belongs to
     * another adapter, falls back to notifyItemChanged.
     */
    private void notifyItemChangedAt(int pos, int status, int percent) {
        if (listView == null) {
            return;
        }
        try {
            TemplateAdapter.TemplateViewHolder holder = (TemplateAdapter.TemplateViewHolder) listView.getRecyclerView().findViewHolderForAdapterPosition(pos);
            if (holder != null) {
                templateAdapter.updateProgressState(holder, status, percent);
            } else {
                templateAdapter.notifyItemChanged(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            templateAdapter.notifyItemChanged(pos);
        }
    }

    /**
     * A tap opens the holder's template for editing; a long press does nothing.
     */
    private class TemplateGridClickHandler implements TemplateAdapter.TemplateActionListener {

        @Override
        public void onItemClick(TemplateAdapter.TemplateViewHolder holder) {
            if (isRapidRepeat()) {
                return;
            }
            if (null == holder) {
                return;
            }
            openSelectedTemplate(holder.template);
        }

        @Override
        public void onItemLongClick(TemplateAdapter.TemplateViewHolder holder) {

        }
    }

    //endregion

    //region 打开编辑页面
    private void downloadTemplate(ProductEditItem model) {
        // Estimates the needed space as 2.5 times the template files, in whole MB: 20 MB of files
        // need 50 MB, and 8 MB gives 20, which is raised to the 30 MB floor.
        int size = (int) (model.getTotalFileSize() * 2.5 / 1024d / 1024d);
        // 空间要保守点，至少30M
        int saveAs = size > 30 ? size : 30;
        // The download starts only if checkStorage approves; otherwise checkStorage has already
        // shown the reason.
        do {
            if (checkStorage(saveAs)) {
                // 有空间
                break;
            }
            // 没空间
            return;
        } while (false);

        TemplateManager.getInstance().startDownload(model.getCode(), downloadListener);
    }

    /**
     * Returns silently when the model, its code or the prop is missing.
     */
    private void openTemplateEditor(ProductEditItem model, long productId, ProductDetail.CustomProp prop, long skuId) {
        if (null == model || TextUtils.isEmpty(model.getCode()) || null == prop) {
            return;
        }
        // model.getText() holds the template URL, as set by toTemplateModels.
        WebViewMouldActivity.launchPhotoBook(this, model.getText(), model.getCode(), productId, prop, skuId, showWorksAfterCreate);
    }
    //endregion

    //region 作品列表

    private class WorksActionHandler implements WorksAdapter.WorksItemListener {
        @Override
        public void onItemClick(View view, WorksItem item) {
            if (isRapidRepeat()) {
                return;
            }
            openWorksDetail(item);
        }

        @Override
        public void onItemDelete(View view, WorksItem item) {
            if (isRapidRepeat()) {
                return;
            }
            onDeleteClick(item);
        }

        @Override
        public void onItemUpload(View view, WorksItem item) {
            if (isRapidRepeat()) {
                return;
            }
            if (null == item) {
                return;
            }
            // 上传作品
            if (item.getStatus() != 8) {
                startUploadWork(item.getWorkNo());
            }
        }
    }

    /**
     * In works mode, a refresh without a signed-in user stops the spinner and opens login with
     * request code 1, which onActivityResult turns into a reload.
     */
    private class PullRefreshHandler implements PullLoadMoreRecyclerView.PullLoadMoreListener {
        @Override
        public void onRefresh() {
            if (isWorksMode()) {
                accountId = Account.getCurrentUserId();
                if (TextUtils.isEmpty(accountId)) {
                    listView.setRefreshing(false);
                    // 跳转到登录
                    goToLoginForResult(1);
                    return;
                }
            }
            loadData();
        }

        @Override
        public void onLoadMore() {
            loadNextPage();
        }
    }

    /**
     * Loads the first page of the current mode; a cursor of 0 means start from the top.
     */
    private void loadData() {
        if (isWorksMode()) {
            loadWorks(0);
        } else if (isTemplateListMode()) {
            loadTemplates(0);
        } else if (isAlbumMode()) {
            refreshTemplates();
        }
    }

    /**
     * Template mode has no paging, so only the works and gallery modes are handled here.
     */
    private void loadNextPage() {
        if (isWorksMode()) {
            loadNextWorks();
        } else if (isTemplateListMode()) {
            // With nothing loaded yet, loading more falls back to a full reload.
            if (netWorks.isEmpty()) {
                loadData();
            } else {
                WorksItem item = netWorks.get(netWorks.size() - 1);
                loadTemplates(item.getSortKey());
            }
        }
    }

    /**
     * A sort of 0 loads the first gallery page; otherwise it is the sort key of the last item
     * shown. It returns early while a page is in flight, when the main data is missing, or when
     * offline.
     */
    private void loadTemplates(long sort) {
        if (loadingMore) {
            return;
        }

        // Same precondition as onCreate: FeatureConfig.lastPauseTime must be positive. Otherwise a
        // main data fetch is started and this page is abandoned with an error toast.
        if (0 >= FeatureConfig.lastPauseTime) {
            MainDataManager.fetchMainData(null);

            listView.setPullLoadMoreCompleted();
            showShortToast("数据错误!");
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            listView.setPullLoadMoreCompleted();
            return;
        }

        loadingMore = true;

        // The refresh spinner is forced only for a first page; a next page keeps the load-more
        // indicator instead.
        if (0 == sort) {
            if (null != listView && !listView.isRefresh()) {
                listView.setRefreshing(true);
            }
        }
        // 请求服务器

        Map<String, Object> map = DataHelper.createAccountParams();
        map.put("prodtype", "photobook");
        map.put("sortkey", sort);
        map.put("count", PAGE_SIZE);

        // A fresh presenter built on this activity carries the callback's results back to
        // onMessage.
        ActivityPresenter presenter = new ActivityPresenter(this);

        // This builds a new Retrofit client for each call, using the Gson from CmdHelper, whereas
        // getTemplateApi caches a client that uses default Gson.
        TemplateApiService service = new Retrofit.Builder().baseUrl("https://api.app.example/")
                .addConverterFactory(GsonConverterFactory.create(CmdHelper.newGson()))
                .client(OkHttpUtil.getActiveClient())
                .build()
                .create(TemplateApiService.class);

        service.getRecommendList(map)
                .enqueue(new retrofit2.Callback<ResultList<ArticleInfo>>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultList<ArticleInfo>> call, @NonNull Response<ResultList<ArticleInfo>> response) {
                        try {
                            ResultList<ArticleInfo> result = response.body();

                            do {
                                if (null == result || !result.isSuccess()) {
                                    break;
                                }

                                if (null == result.list) {
                                    break;
                                }

                                // Only the works list of the first returned article is used; an
                                // empty article list posts null, which turns off loading more. A
                                // positive sort posts MSG_NET_TEMPLATES_MORE, and zero posts
                                // MSG_NET_TEMPLATES_REFRESHED.
                                if (sort > 0) {
                                    presenter.sendMessage(presenter.obtainMessage(MSG_NET_TEMPLATES_MORE,
                                            result.list.size() > 0 ? result.list.get(0).getWorksList() : null));
                                } else {
                                    presenter.sendMessage(presenter.obtainMessage(MSG_NET_TEMPLATES_REFRESHED,
                                            result.list.size() > 0 ? result.list.get(0).getWorksList() : null));
                                }
                                return;
                            } while (false);

                            // A failed or empty response carries the server's description to the
                            // failure toast, when there is one.
                            String s = result != null ? result.getResultdesc() : null;
                            presenter.sendMessage(presenter.obtainMessage(MSG_NET_TEMPLATES_FAILED, s));
                        } catch (Exception e) {
                            e.printStackTrace();
                            presenter.sendEmptyMessage(MSG_NET_TEMPLATES_FAILED);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResultList<ArticleInfo>> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        presenter.sendEmptyMessage(MSG_NET_TEMPLATES_FAILED);
                    }
                });
    }

    /**
     * The cursor is the sort key of the last loaded work. With no works, paging is stopped instead
     * of asking the server.
     */
    private void loadNextWorks() {
        if (works.isEmpty()) {
            if (null != listView) {
                listView.setPullLoadMoreCompleted();
                listView.setHasMore(false);
            }

            return;
        }

        WorksItem item = works.get(works.size() - 1);
        loadWorks(item.getSortKey());
    }

    /**
     * Works mode only. An empty list shows a tip that also works as a create button; otherwise the
     * tip is hidden.
     */
    private void updateEmptyTip() {
        if (!isWorksMode()) {
            return;
        }

        final TextView txtNoBooks = findViewById(R.id.txt_no_works_tip);
        if (txtNoBooks == null) {
            return;
        }

        if (works == null || works.isEmpty()) {
            txtNoBooks.setText("点击创建照片书");
            txtNoBooks.setVisibility(View.VISIBLE);
            txtNoBooks.setOnClickListener(createClickListener);
        } else {
            txtNoBooks.setVisibility(View.GONE);
        }
    }

    /**
     * Built once and then reused for template-list requests.
     */
    private TemplateApiService getTemplateApi() {
        if (templateApi == null) {
            templateApi = new Retrofit.Builder().baseUrl("https://api.app.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getActiveClient())
                    .build()
                    .create(TemplateApiService.class);
        }
        return templateApi;
    }

    /**
     * Shows the refresh spinner, then loads templates for the productId and skuId from the
     * arguments. It returns early while busy or offline.
     */
    private void refreshTemplates() {
        if (busy) {
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            listView.setRefreshing(false);
            return;
        }

        if (!listView.isRefresh()) {
            listView.setRefreshing(true);
        }

        loadTemplateList(productId, skuId);
    }

    // 获取相册模板
    private void loadTemplateList(long productId, long skuId) {
        // onCreate already rejects album mode without a positive productId, but this path still
        // reports a failure so the spinner stops.
        if (productId <= 0) {
            showShortToast("数据错误!");
            handler.sendEmptyMessage(MSG_TEMPLATES_FAILED);
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            handler.sendEmptyMessage(MSG_TEMPLATES_FAILED);
            return;
        }

        // The busy check comes after the offline check, so an offline refresh still posts a
        // failure that stops the spinner.
        if (busy) {
            // 已经在请求
            return;
        }
        busy = true;

        ActivityPresenter presenter = new ActivityPresenter(this);
        Map<String, Object> map = DataHelper.createAccountParams();
        map.put("skuid", skuId);
        map.put("prodtype", "photobook");

        getTemplateApi().getTemplateList2(map)
                .enqueue(new retrofit2.Callback<ResultList<TemplateNetModel>>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultList<TemplateNetModel>> call, @NonNull Response<ResultList<TemplateNetModel>> response) {
                        // busy is cleared before parsing, so an exception while reading the body
                        // cannot leave it set.
                        busy = false;
                        try {
                            ResultList<TemplateNetModel> result = response.body();
                            do {
                                if (null == result || !result.isSuccess()) {
                                    break;
                                }

                                if (null == result.list) {
                                    break;
                                }

                                // The raw list is posted unchanged; onMessage converts it on the
                                // handler's thread.
                                presenter.sendMessage(presenter.obtainMessage(MSG_TEMPLATES_LOADED, result.list));
                                return;
                            } while (false);

                            String s = result != null ? result.getResultdesc() : null;
                            presenter.sendMessage(presenter.obtainMessage(MSG_TEMPLATES_LOAD_FAILED, s));
                        } catch (Exception e) {
                            e.printStackTrace();
                            presenter.sendEmptyMessage(MSG_TEMPLATES_LOAD_FAILED);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResultList<TemplateNetModel>> call, @NonNull Throwable t) {
                        busy = false;
                        t.printStackTrace();
                        presenter.sendEmptyMessage(MSG_TEMPLATES_LOAD_FAILED);
                    }
                });
    }

    /**
     * Opens the photobook product detail with FeatureConfig.lastPauseTime and
     * FeatureConfig.lastPauseId.
     */
    private void openProductDetail() {
        ProductDetailActivity.start(this, "photobook",
                FeatureConfig.lastPauseTime, FeatureConfig.lastPauseId, "照片书",
                null, 0);
    }

    // 打开作品详情
    private void openWorksDetail(WorksItem item) {
        if (item == null) {
            return;
        }

        WebViewWorksActivity.launchWithType(this, "photobook", item.getWorkNo());
    }

    private void onDeleteClick(WorksItem item) {
        if (null == item) {
            return;
        }
        // No request is made here; deleteWork runs only through the callback handed to
        // showDeleteDialog.
        showDeleteDialog(item.getWorkNo(), this::deleteWork);
    }

    /**
     * A gallery tap opens a preview with the work's URL and its template number.
     */
    private class AlbumClickHandler implements GalleryAdapter.GalleryItemListener {
        @Override
        public void onItemClick(View view, WorksItem item) {
            WebViewMouldActivity.launchPhotobookPreview(TemplatesActivity.this, item.getWorkUrl(), item.getTemplateNo(), showWorksAfterCreate);
        }
    }

    /**
     * A null input gives null. Each network model becomes a photobook ProductEditItem with its URL
     * as text and its name as title, and the caller gets whatever TemplateManager.mergeTemplates
     * returns for the converted list.
     */
    public static ArrayList<ProductEditItem> toTemplateModels(List<TemplateNetModel> list) {
        if (null == list) {
            return null;
        }

        List<ProductEditItem> tempList = new ArrayList<>(list.size());
        for (TemplateNetModel m : list) {
            ProductEditItem item = new ProductEditItem("photobook", "ID_ALBUM_BOOK", "照片书", m, 2,
                    0, null, m.getVersion()
            ).setText(m.getUrl()).setSelectedPage(m.getSelectedPage()).setCustomProps(m.getCustomProps());
            item.title = m.getName();
            tempList.add(item);
        }
        return TemplateManager.getInstance().mergeTemplates(tempList);
    }

    /**
     * 删除作品
     *
     * @param accountId 登录帐号
     * @param no        要删除的作品id
     */
    private void deleteWorkOnServer(final String accountId, final String no) {
        // Returns silently while busy or when the account or the work number is empty; offline
        // shows a toast and returns.
        if (busy) {
            return;
        }
        if (TextUtils.isEmpty(accountId)) {
            return;
        }
        if (TextUtils.isEmpty(no)) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        busy = true;

        // An analytics event is logged, and the loading view is shown before the request starts.
        MobclickAgent.onEvent(this, "book_delete");
        handler.sendEmptyMessage(MSG_SHOW_LOADING);

        MainApiService service = new Retrofit.Builder().baseUrl("https://api.app.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build()
                .create(MainApiService.class);

        Map<String, Object> map = DataHelper.createParams(accountId);
        map.put("workno", no);

        // The request sends the work number to addToRecycleBin; the callback posts
        // MSG_DELETE_SUCCEEDED with that number, or MSG_DELETE_FAILED.
        service.addToRecycleBin(map)
                .enqueue(new retrofit2.Callback<BaseResult>() {
                    @Override
                    public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                        busy = false;
                        t.printStackTrace();
                        if (handler == null) {
                            return;
                        }
                        handler.sendEmptyMessage(MSG_HIDE_LOADING);
                        handler.sendEmptyMessage(MSG_DELETE_FAILED);
                    }

                    @Override
                    public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                        busy = false;
                        if (handler == null) {
                            return;
                        }
                        // The loading view is hidden before the body is parsed, so every outcome
                        // hides it.
                        handler.sendEmptyMessage(MSG_HIDE_LOADING);

                        try {
                            BaseResult result = response.body();

                            do {
                                if (null == result) {
                                    break;
                                }

                                if (result.isSuccess()) {
                                    // The work number goes with the success message so onMessage
                                    // can cancel its upload and remove its row.
                                    handler.sendMessage(handler.obtainMessage(MSG_DELETE_SUCCEEDED, no));
                                    return;
                                }
                                break;
                            } while (false);

                            String s = result != null ? result.getResultdesc() : null;
                            handler.sendMessage(handler.obtainMessage(MSG_DELETE_FAILED, s));

                        } catch (Exception e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(MSG_DELETE_FAILED);
                        }
                    }
                });
    }

    /**
     * @param reset 为0时刷新列表，否则从该位置继续加载
     */
    private void loadWorks(final long reset) {
        if (busy) {
            // 已经在请求
            if (null != listView && listView.isLoadMore()) {
                listView.setPullLoadMoreCompleted();
            } else if (null != listView && listView.isRefresh()) {
                listView.setRefreshing(false);
            }
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            if (null != listView && listView.isLoadMore()) {
                listView.setPullLoadMoreCompleted();
            } else if (null != listView && listView.isRefresh()) {
                listView.setRefreshing(false);
            }
            return;
        }

        accountId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(accountId)) {
            if (null != listView && listView.isLoadMore()) {
                listView.setPullLoadMoreCompleted();
            } else if (null != listView && listView.isRefresh()) {
                listView.setRefreshing(false);
            }
            Message.obtain(handler, MSG_WORKS_EMPTY).sendToTarget();
            return;
        }

        busy = true;
        // The refresh spinner is forced only for a first page (reset 0).
        if (0 == reset) {
            if (null != listView && !listView.isRefresh()) {
                listView.setRefreshing(true);
            }
        }

        MainApiService service = new Retrofit.Builder().baseUrl("https://api.app.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build()
                .create(MainApiService.class);
        Map<String, Object> map = DataHelper.createAccountParams();
        map.put("prodtype", "photobook");
        // The server reads the paging cursor from "key"; 0 asks for the newest page.
        map.put("key", reset);
        map.put("count", PAGE_SIZE);

        ActivityPresenter presenter = new ActivityPresenter(this);

        service.getWorks(map)
                .enqueue(new retrofit2.Callback<ResultList<WorksItem>>() {
                    @Override
                    public void onResponse(@NonNull Call<ResultList<WorksItem>> call, @NonNull Response<ResultList<WorksItem>> response) {
                        busy = false;
                        try {
                            ResultList<WorksItem> result = response.body();
                            do {
                                if (null == result) {
                                    break;
                                }
                                if (!result.isSuccess()) {
                                    break;
                                }

                                if (null == result.list) {
                                    break;
                                }

                                // One callback serves both paths: a reset of 0 replaces the list,
                                // and any other value appends to it.
                                presenter.sendMessage(presenter.obtainMessage(0 == reset ? MSG_WORKS_REFRESHED : MSG_WORKS_MORE_LOADED, result.list));
                                return;
                            } while (false);

                            String s = result != null ? result.getResultdesc() : null;
                            presenter.sendMessage(presenter.obtainMessage(MSG_WORKS_LOAD_FAILED, s));
                        } catch (Exception e) {
                            e.printStackTrace();
                            presenter.sendEmptyMessage(MSG_WORKS_LOAD_FAILED);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResultList<WorksItem>> call, @NonNull Throwable t) {
                        t.printStackTrace();
                        busy = false;
                        presenter.sendEmptyMessage(MSG_WORKS_LOAD_FAILED);
                    }
                });
    }
    //endregion

    private boolean checkStorage(int needMb) {
        int ret = TemplateManager.checkFreeSpaceMb(needMb);
        switch (ret) {
            case 0:
                return true;
            case 1:
                showShortToast("存储空间不足!");
                break;
            case 2:
                showShortToast("找不到存储卡!");
                break;
        }
        return false;
    }

    //region Upload Service
    private void startUploadWork(String no) {
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        // 跳转到上传界面
        UploadingActivity.startWithOptions(this, "photobook", no, 0, true, true, false);
    }
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FeatureConfig.logError(TAG, "onCreate");
        // Without a positive lastPauseTime the screen cannot work, so it starts a main data fetch
        // and closes at once.
        if (0 >= FeatureConfig.lastPauseTime) {
            MainDataManager.fetchMainData(null);
            finish();
            return;
        }

        // 获取参数
        final Bundle bundle = null == savedInstanceState ? getIntent().getExtras() : savedInstanceState;
        restoreArguments(bundle);

        // A missing or unknown showType, including the default 0, closes the screen.
        if (!isWorksMode() && !isAlbumMode() && !isTemplateListMode()) {
            showShortToast("数据错误");
            finish();
            return;
        }

        if (isAlbumMode()) {
            // Album mode needs both ids, because the template request is keyed by them.
            if (0 >= productId || 0 >= skuId) {
                // 必须有这个产品id和skuid
                showShortToast("数据错误");
                finish();
                return;
            }
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_templates);

        accountId = Account.getCurrentUserId();

        initTitleBar();
        initRecycler();
        initListeners();
        if (isWorksMode()) {
            registerUpdateReceiver();
        } else if (isTemplateListMode()) {
            exitReceiver = BroadcastHelper.registerFinishReceiver(this, BroadcastHelper.LocalAction.EXIT_ALBUMBOOK);
        } else if (isAlbumMode()) {
            exitReceiver = BroadcastHelper.registerFinishReceiver(this, BroadcastHelper.LocalAction.EXIT_ALBUMBOOK);
        }

        if (isWorksMode()) {
            // The creation guide tip is tied to the create button and the
            // "CREATE_BOOK_TIP_VERSION" preference with version 1.
            int space3 = getResources().getDimensionPixelSize(R.dimen.space_3);
            GuideTipPrefs.showGuideIfNeeded(this, preferences, createButton,
                    "CREATE_BOOK_TIP_VERSION", 1, space3, null, false);
        }

        // Location updates are started when BApp.localCity is still empty.
        if (isAlbumMode() && TextUtils.isEmpty(BApp.localCity)) {
            ((BApp) getApplication()).startLocationUpdates();
        }

        // The works list starts loading before template selection is launched on top of it.
        loadData();

        // gotoCreate is cleared first; because it is saved in onSaveInstanceState, a recreated
        // screen will not launch selection again.
        if (gotoCreate && skuId > 0 && !TextUtils.isEmpty(skuPv) && isWorksMode()) {
            gotoCreate = false;
            AlbumTemplatesActivity.launch(this, "photobook", skuId, null, showWorksAfterCreate);
        }
    }

    private boolean isAlbumMode() {
        return SHOW_TYPE_ALBUM == showType;
    }

    private boolean isTemplateListMode() {
        return SHOW_TYPE_TEMPLATES == showType;
    }

    private boolean isWorksMode() {
        return SHOW_TYPE_WORKS == showType;
    }

    //region 广播
    private void registerUpdateReceiver() {
        // If the broadcast names an upload that updateItemProgress can mark with 8, that row is
        // updated in place; a missing intent, no upload id, an empty list or no matching row
        // causes a full reload.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isWorksMode()) {
                    do {
                        if (null == intent) {
                            break;
                        }
                        String uploadId = intent.getStringExtra(EXTRA_UPLOAD_ID);
                        if (null == uploadId || works.isEmpty()) {
                            break;
                        }
                        if (worksAdapter.updateItemProgress(uploadId, 8)) {
                            return;
                        }
                    } while (false);

                    // 重新加载作品列表
                    if (TextUtils.isEmpty(accountId)) {
                        accountId = Account.getCurrentUserId();
                    }
                    loadWorks(0);
                }
            }
        };

        BroadcastHelper.registerReceiver(this, updateReceiver, ACTION_UPDATE_BOOKS);
    }

    /**
     * Passing a null uploadId makes the receiver reload the whole works list.
     */
    public static void sendUpdateBooksBroadcast(@NonNull Context context, @Nullable String uploadId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATE_BOOKS);
        if (uploadId != null) {
            intent.putExtra(EXTRA_UPLOAD_ID, uploadId);
        }
        BroadcastHelper.sendBroadcast(context, intent);
    }
    //endregion

    private void initTitleBar() {
        View vTitleBarBack = findViewById(R.id.btn_titlebar_back);
        TextView vTitleBarTitle = findViewById(R.id.tv_titlebar_title);

        vTitleBarBack.setOnClickListener(this::onBackClick);

        if (isWorksMode()) {
            vTitleBarTitle.setText("照片书作品");

            TextView more = findViewById(R.id.btn_titlebar_next);
            more.setText("模板欣赏");
            more.setOnClickListener(this::onShopClick);
            more.setVisibility(View.VISIBLE);
        } else if (isTemplateListMode()) {
            vTitleBarTitle.setText("模板欣赏");
        } else {
            vTitleBarTitle.setText("选择模板");
        }
    }

    /**
     * Takes the column count and spacing from resources. Works mode adds extra grid spacing for
     * the create area and starts with load-more enabled; the gallery turns load-more on only after
     * a full page arrives.
     */
    private void initRecycler() {
        int column = getResources().getInteger(R.integer.template_column);
        itemDivider = getResources().getDimensionPixelSize(R.dimen.template_item_divider_span);

        int create = isWorksMode() ? getResources().getDimensionPixelSize(R.dimen.grid_create_space) : 0;

        listView = findViewById(R.id.data_list_layout);
        listView.getRecyclerView().setHasFixedSize(true);
        listView.setPullRefreshEnable(true);
        listView.setPushRefreshEnable(isWorksMode());

        // This local decoration shadows the itemDivider field, which holds only the spacing in
        // pixels.
        final GridSpacingDecoration itemDivider =
                new GridSpacingDecoration(column, this.itemDivider, true, create);

        listView.setGridLayout(column);
        listView.addItemDecoration(itemDivider);
        listView.setOnPullLoadMoreListener(new PullRefreshHandler());

        loadingView = findViewById(R.id.view_loading);
        netErrorView = findViewById(R.id.txt_net_error_tip);

        // 初始化为隐藏
        loadingView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);

        createButton = findViewById(R.id.btn_create);
    }

    @Override
    protected void onResume() {
        FeatureConfig.logError(TAG, "onResume");
        super.onResume();

        // The works list reloads when the reward-ad flag is set or a cover change arrived while
        // hidden; refreshOnResume is reset first.
        if (isWorksMode()) {
            if (BApp.enableRewardAd || refreshOnResume) {
                refreshOnResume = false;
                if (TextUtils.isEmpty(accountId)) {
                    accountId = Account.getCurrentUserId();
                }
                loadWorks(0);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle bundle) {
        bundle.putLong("KEY_PRODUCT_ID", productId);
        bundle.putParcelable(EXTRA_CUSTOM_PROP, customProp);
        bundle.putLong(EXTRA_SKU_ID, skuId);
        bundle.putInt(EXTRA_SHOW_TYPE, showType);
        bundle.putString(EXTRA_SKU_PV, skuPv);
        bundle.putBoolean(EXTRA_GOTO_CREATE, gotoCreate);
        bundle.putString(EXTRA_JUMP_TO_TEMPLATE, jumpToTemplate);
        bundle.putBoolean(EXTRA_SHOW_WORKS_AFTER_CREATE, showWorksAfterCreate);

        super.onSaveInstanceState(bundle);
    }

    // 退出页面
    private void exitActivity() {
        finishToMainIfRoot();
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean back = backPressed;
        backPressed = false;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (back) {
                exitActivity();
            }
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers and the upload binding are released here, matching the registrations made
        // in onCreate and onStart.
        BroadcastHelper.unregisterReceiver(this, exitReceiver);
        BroadcastHelper.unregisterReceiver(this, updateReceiver);

        unbindSafely(uploadConnection);
        uploadBinder = null;

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        FeatureConfig.logError(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FeatureConfig.logError(TAG, "onActivityResult");

        if (1 == requestCode && RESULT_OK == resultCode) {
            // 登录成功直接加载列表
            accountId = Account.getCurrentUserId();
            loadWorks(0);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding happens on each onStart, while unbinding happens only in onDestroy.
        bindUploadService(uploadConnection);
    }

    @Override
    public void onEventReceived(@NonNull MessageEvent event) {
        if ("LocalTemplateUpdated".equals(event.getAction())) {
            FeatureConfig.logVerbose(TAG, "模板已清理：" + event.getData());
            if (event.getData() != null) {
                templateAdapter.refreshItemById(event.getData().toString());
            }
        } else if ("TemplateDownload".equals(event.getAction())) {
            templateAdapter.notifyDataSetChanged();
        } else if ("BookWorksCoverChanged".equals(event.getAction())) {
            // A cover event whose extra names a work not in the list is ignored; an empty extra
            // always leads to a reload. The reload runs now if the screen is visible, otherwise on
            // the next onResume.
            if (isWorksMode()) {
                boolean fromLocal = false;
                if (!TextUtils.isEmpty(event.getExtra())) {
                    for (WorksItem item : works) {
                        if (event.getExtra().equals(item.getWorkNo())) {
                            fromLocal = true;
                            break;
                        }
                    }

                    if (!fromLocal) {
                        return;
                    }
                }
                if (visible) {
                    loadWorks(0);
                } else {
                    refreshOnResume = true;
                }
            }
        }
    }
}
