/*
 * Shows a pull-to-refresh grid of "pailide" templates and either opens the photo picker with a
 * downloaded template or returns one to the caller, depending on the select mode read at creation.
 * onCreate starts a background HandlerThread that loads local templates once and then posts
 * MSG_RELOAD, which starts the network fetch. Network results arrive as messages handled in
 * onMessage. There each server model becomes a ProductEditItem, is merged with the local cache by
 * TemplateManager, and then MSG_LOAD_CACHE reloads the "ID_LOMO" category into the adapter. Clicks
 * act on item status (1 downloaded, 0 not downloaded, 2 downloading), and download callbacks write
 * status and progress back into the shared templates list and the visible row.
 */
package com.pririto.custom.lomo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GridSpacingDecoration2;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.model.TemplateNetModel;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 选择拍立得模板
 */
public class LomoTemplatesActivity extends BaseActivity implements View.OnClickListener {



    /**
     * 刷新下拉列表完成
     */
    private static final int MSG_REFRESH_COMPLETE = 0;

    /**
     * 加载本地数据完成
     */
    private static final int MSG_LOAD_CACHE = 1;

    /**
     * 加载网络模板列表完成
     */
    private static final int MSG_NETWORK_LIST = 2;

    /**
     * 加载网络模板列表出错
     */
    private static final int MSG_NETWORK_ERROR = 3;

    /**
     * 首次加载
     */
    private static final int MSG_RELOAD = 10;

    /**
     * Formats megabyte sizes in the download warning with two decimals, e.g. 3.5 becomes "3.50".
     */
    private static final DecimalFormat SIZE_FORMAT = new DecimalFormat("0.00");

    private static final String TAG = LomoTemplatesActivity.class.getSimpleName();

    /**
     * The same key is read from the launch intent extras and from saved instance state, so both
     * paths restore the select mode.
     */
    private static final String EXTRA_SELECT_TEMPLATE_KEY = "EXTRA_SELECT_TEMPLATE";

    /**
     * 是否为选择模板模式
     */
    private boolean selectTemplate;

    /**
     * One adapter instance lives for the whole activity; it is handed the templates list on each
     * MSG_LOAD_CACHE.
     */
    private final LomoSimpleTemplateAdapter adapter = new LomoSimpleTemplateAdapter();

    private PullLoadMoreRecyclerView pullLoadView;

    private TemplateApiService templateApi;
    /**
     * A single listener serves every download; each callback identifies its template by code, not
     * by position.
     */
    private TemplateDownloadListener downloadListener = new TemplateDownloadListener();
    /**
     * Set while a request is in flight so fetchTemplates does not start a second one; every result
     * message clears it.
     */
    private boolean loading;
    private HandlerThread cacheThread;
    private Handler cacheHandler;
    /**
     * The list last passed to the adapter, so an index here is also the adapter position used for
     * progress updates.
     */
    private ArrayList<ProductEditItem> templates;

    /**
     * The message codes posted to this presenter are the ones handled in onMessage.
     */
    private final ActivityPresenter uiHandler = new ActivityPresenter(this);

    private void setItemClickListener() {
        adapter.setListener(new TemplateClickListener());
    }

    private class TemplateClickListener implements LomoSimpleTemplateAdapter.OnTemplateClickListener {

        @Override
        public void onItemClicked(LomoSimpleTemplateAdapter.TemplateViewHolder vh, ProductEditItem item) {
            onTemplateSelected(item);
        }
    }

    /**
     * 获取网络接口
     */
    private TemplateApiService getTemplateApi() {
        // Built lazily on first use and then reused for all later requests.
        if (templateApi == null) {
            Retrofit retrofit2 = new Retrofit.Builder()
                    .baseUrl("https://api.templates.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getActiveClient())
                    .build();
            templateApi = retrofit2.create(TemplateApiService.class);
        }
        return templateApi;
    }

    /**
     * 获取网络模板数据
     */
    private void fetchTemplates() {
        // Without a positive end time no request is made; the refresh is just ended.
        if (AppConstants2.endTimeMs <= 0) {
            showShortToast("数据错误!");
            uiHandler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            // The text goes in msg.obj, so onMessage shows it as the toast and then falls back to
            // cached templates.
            Message.obtain(uiHandler, MSG_NETWORK_ERROR, "无法连接到网络!").sendToTarget();
            return;
        }
        // A refresh that arrives during a request returns here without posting any message.
        if (loading) return;
        loading = true;

        final ActivityPresenter presenter = new ActivityPresenter(this);

        Map<String, Object> requestMap = DataHelper.createAccountParams();

        // 拍立得
        requestMap.put("prodtype", "pailide");

        // The request runs asynchronously, and each outcome is turned into a message.
        getTemplateApi().getTemplateList2(requestMap).enqueue(new retrofit2.Callback<ResultList<TemplateNetModel>>() {
            @Override
            public void onFailure(@NonNull Call<ResultList<TemplateNetModel>> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_NETWORK_ERROR);
            }

            @Override
            public void onResponse(@NonNull Call<ResultList<TemplateNetModel>> call, @NonNull Response<ResultList<TemplateNetModel>> response) {
                try {
                    ResultList<TemplateNetModel> result = response.body();
                    // Only a non-null body that reports success and carries a non-null list counts
                    // as success; anything else becomes an error whose text may be null, which
                    // onMessage replaces with a generic toast.
                    if (result != null && result.isSuccess()
                            && result.list != null) {
                        // 获取远程模板
                        presenter.sendMessage(presenter.obtainMessage(MSG_NETWORK_LIST, result.list));
                    } else {
                        String errorMsg = result != null ? result.getResultdesc() : null;
                        presenter.sendMessage(presenter.obtainMessage(MSG_NETWORK_ERROR, errorMsg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_NETWORK_ERROR);
                }
            }
        });
    }

    // 处理点击事件
    private void onTemplateClick(ProductEditItem item) {
        // Status values other than 0, 1 and 2 fall through with no action.
        if (item == null) return;

        // 1:本地已下载的模板
        if (1 == item.status) {
            if (selectTemplate) {
                returnSelectedTemplate(item);
            } else {
                openPicker(item);
            }

            // 0:未下载
        } else if (item.status == 0) {
            // 网络不可用
            if (!BApp.isNetworkAvailable()) {
                showNoNetworkToast();
                return;
            }

            // 4G网络时,下载模板提示用户
            if (BApp.isLocationRestricted(this)) {
                downloadTemplate(item);
            } else {
                showDownloadWarning(item);
            }
        } else if (2 == item.status) {
            // 下载中
            showShortToast("模板下载中,请稍候");
        }
    }

    // 处理点击事件
    // 防止频繁点击
    private void onTemplateSelected(ProductEditItem item) {
        // Throttles rapid repeat taps before any status handling.
        if (isRapidRepeat()) return;
        onTemplateClick(item);
    }

    /**
     * 模板下载回调接口
     */
    private class TemplateDownloadListener implements TemplateManager.TemplateCallback {
        @Override
        public void onProgress(String code, int percent, String text) {
            // Progress keeps the item in state 2 and stores the percent.
            AppConstants2.logError(TAG, "percent:" + percent);
            updateTemplateState(code, 2, percent);
        }

        @Override
        public void onFontDownloading(String tag, String text) {

        }

        @Override
        public void onDownloading(String tag, String msg) {
            showShortToast(msg);
        }

        @Override
        public void onStart3(String code) {
            // A started download is shown as state 2 at 0 percent.
            updateTemplateState(code, 2, 0);
        }

        @Override
        public void onFontSuccess(String tag, String msg) {

        }

        @Override
        public void onFontFailed(String tag, String msg, String text) {
            // Font failures reset the template just like a template failure.
            onDownloadEnded(tag, text);
        }

        @Override
        public void onFailed(String code, String text) {
            onDownloadEnded(code, text);
        }

        @Override
        public void onSuccess3(String code) {

        }

        /**
         * Resets the item to state 0 (not downloaded); the toast is skipped for an empty message.
         */
        private void onDownloadEnded(String code, String msg) {
            updateTemplateState(code, 0, 0);
            if (TextUtils.isEmpty(msg)) return;
            showShortToast(msg);
        }

        @Override
        public void onComplete(String code) {
            // Completion marks the item downloaded (state 1) at 100, so the next tap opens or
            // returns it.
            updateTemplateState(code, 1, 100);
        }

    }

    private void downloadTemplate(ProductEditItem item) {
        // Requires 4 MB of free storage; checkStorage has already shown the toast when it fails.
        if (!checkStorage()) return;
        // 开始下载
        TemplateManager.getInstance().startDownload(item.getCode(), downloadListener);
    }

    private void openPicker(ProductEditItem item) {
        if (item == null) return;

        // Replaces the global print configuration and clears BApp.paperModels before the picker
        // opens.
        initPrintConfig();

        String code = item.getCode();
        BApp.paperModels.clear();

        PickerActivity.startWithTemplate(this,
                "pailide",
                AppConstants2.endTimeMs, code, -1, -1, CustomSize.LomoSize);
    }

    private void readArguments(Bundle savedInstanceState) {
        // Receives either the intent extras or the saved state; when it is null, selectTemplate
        // stays false.
        if (savedInstanceState == null) return;
        selectTemplate = savedInstanceState.getBoolean(EXTRA_SELECT_TEMPLATE_KEY);
    }

    private void initTitleBar() {
        View btnBack = findViewById(R.id.btn_titlebar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_titlebar_title);
        btnBack.setOnClickListener(v -> onBackClicked(v));
        tvTitle.setText("选择模板");
    }

    /**
     * 初始化模板列表
     */
    private void initRecyclerView() {
        pullLoadView = (PullLoadMoreRecyclerView) findViewById(R.id.data_list_layout);

        // Column count and spacing come from resources; the decoration applies the same offset at
        // the bottom of each cell.
        int columnCount = getResources().getInteger(R.integer.lomo_templates_column);
        int offset = getResources().getDimensionPixelSize(R.dimen.image_lomo_thumbnail_spacing);

        pullLoadView.getRecyclerView().setHasFixedSize(true);
        pullLoadView.setGridLayout(columnCount);
        GridSpacingDecoration2 decoration = new GridSpacingDecoration2(offset).setSpacingBottom(offset);
        pullLoadView.addItemDecoration(decoration);

        // Only pull-down refresh is on; push loading is disabled.
        pullLoadView.setPullRefreshEnable(true);
        pullLoadView.setPushRefreshEnable(false);
        pullLoadView.setOnPullLoadMoreListener(new PullRefreshListener());

        // 关闭modify动画
        disableChangeAnimations(pullLoadView.getRecyclerView());

        // The adapter is attached last, after the layout and decoration are configured.
        pullLoadView.setAdapter(adapter);
    }

    // 检测存储空间
    private boolean checkStorage() {
        // A result of 0 means enough space, 1 means too little space and 2 means no storage card;
        // any other value returns false with no toast.
        int result = TemplateManager.checkFreeSpaceMb(4);
        switch (result) {
            case 0:
                return true;

            case 1:
                // 存储空间不足
                showShortToast("存储空间不足!");
                break;

            case 2:
                // 找不到存储卡
                showShortToast("找不到存储卡!");
                break;
        }
        return false;
    }

    /**
     * Called on cacheThread, so the local template scan happens off the main thread.
     */
    private void clearCache() {
        TemplateManager.getInstance().loadLocalTemplatesOnce();
    }

    private class PullRefreshListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

        @Override
        public void onLoadMore() {
            // With an empty list this refreshes; otherwise it passes the first template's code,
            // which loadMoreTemplates ignores before running the same full fetch.
            if (adapter.getItemCount() <= 0) {
                refreshTemplates();
            } else {
                // 第一个Item
                loadMoreTemplates(adapter.getTemplates().get(0).getCode());
            }
        }

        @Override
        public void onRefresh() {
            refreshTemplates();
        }
    }

    private void loadMoreTemplates(String code) {
        fetchTemplates();
    }

    private void refreshTemplates() {
        fetchTemplates();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void initPrintConfig() {
        BApp.appConfig = new App();

        // Fixes the print options at five inch, Fuji paper and matt material.
        BApp.appConfig.setSizeType(App.PrintSizeType.FIVE_INCH.getID());
        BApp.appConfig.setPaperType(App.PrintPaperType.Fuji.getID());
        BApp.appConfig.setMaterialType(App.PrintMaterialType.Matt.getID());
    }

    /**
     * 返回选择的模板
     *
     * @param item 模板
     */
    private void returnSelectedTemplate(ProductEditItem item) {
        if (item == null) return;

        String code = item.getCode();

        // The caller reads the chosen template code under "TEMPLATE_ID" from the RESULT_OK data.
        Intent intent = new Intent();
        Bundle bundle = new Bundle(1);
        bundle.putString("TEMPLATE_ID", code);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showDownloadWarning(final ProductEditItem item) {
        // Bytes are divided by 1024 for kilobytes: 3,670,016 bytes gives 3584K and then 3.5M,
        // shown as "3.50M"; 512,000 gives "500K"; 1K or less shows "1K"; a size of zero leaves the
        // text empty.
        float sizeK = item.getTotalFileSize() / 1024L;
        String sizeText = "";

        if (sizeK > 0) {
            float sizeM = sizeK / 1024;
            if (sizeM >= 1) {
                sizeText = SIZE_FORMAT.format(sizeM) + "M";
            } else if (sizeK > 1) {
                sizeText = (int) sizeK + "K";
            } else {
                sizeText = "1K";
            }
        }

        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                // BApp.forceWifi is set before the download starts, only after the user confirms.
                BApp.forceWifi = true;
                downloadTemplate(item);
            }

            @Override
            public void onCancel() {

            }
        };
        ConfirmDialog cd = new ConfirmDialog(LomoTemplatesActivity.this,
                "模板大小为:" + sizeText + "\r\n当前不是WiFi网络,是否下载此模板?\r\n",
                "取消", "下载",
                listener);
        cd.show();
    }

    /**
     * Starts without extras, so selectTemplate stays false and a downloaded template opens the
     * picker.
     */
    public static void start(Context context) {
        if (context == null) return;
        context.startActivity(new Intent(context, LomoTemplatesActivity.class));
    }

    /**
     * 选择拍立得模板
     */
    public static Intent createStartIntent(Context context, boolean select) {
        // Returns null for a null context; callers must check for it before starting the activity.
        if (context == null) return null;
        Intent startIntent = new Intent(context, LomoTemplatesActivity.class);
        Bundle args = new Bundle(1);
        args.putBoolean(EXTRA_SELECT_TEMPLATE_KEY, select);
        startIntent.putExtras(args);
        return startIntent;
    }

    /**
     * 刷新进度
     *
     * @param pos   位置
     * @param state 状态
     */
    private void updateItemProgress(int pos, int state, int process) {
        // A visible row is rebound directly with the new state; an off-screen row, or any failure,
        // falls back to notifyItemChanged.
        if (pullLoadView == null) return;

        try {
            LomoSimpleTemplateAdapter.TemplateViewHolder vh = (LomoSimpleTemplateAdapter.TemplateViewHolder) pullLoadView
                    .getRecyclerView()
                    .findViewHolderForAdapterPosition(pos);
            if (vh != null) {
                adapter.bindDownloadState(vh, state, process);
            } else {
                adapter.notifyItemChanged(pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
            adapter.notifyItemChanged(pos);
        }
    }

    private void updateTemplateState(String code, int state, int process) {
        // An empty code or an unloaded list is ignored.
        if (TextUtils.isEmpty(code) || templates == null) {
            return;
        }

        // 找出pid所在的位置
        int pos = 0;
        ProductEditItem item = null;
        // A linear search by code takes the first match; pos keeps 0 only until item proves the
        // match exists.
        for (int i = 0; i < templates.size(); i++) {
            ProductEditItem candidate = templates.get(i);
            if (code.equals(candidate.getCode())) {
                pos = i;
                item = candidate;
                break;
            }
        }

        if (item == null) return;

        // modify item state,更新下载进度
        item.status = state;
        // The progress is stored on the item so a later rebind shows the same value.
        item.count = process;
        updateItemProgress(pos, state, process);
    }

    // 处理消息
    @Override
    public void onMessage(Message msg) {
        // Messages that arrive after the activity starts finishing are dropped.
        if (msg == null || isFinishing()) return;
        switch (msg.what) {
            case MSG_REFRESH_COMPLETE:
                loading = false;
                // 下啦加载
                if (pullLoadView.isRefresh()) {
                    pullLoadView.setPullLoadMoreCompleted();
                }
                break;

            // 服务器取模板成功
            case MSG_NETWORK_LIST:
                loading = false;

                // 下啦加载
                pullLoadView.setPullLoadMoreCompleted();

                // 取到了网络列表
                List<TemplateNetModel> list = (List<TemplateNetModel>) msg.obj;
                // A null list clears loading and stops the indicator but leaves the grid as it
                // was.
                if (list != null) {
                    try {
                        List<ProductEditItem> tpls = new ArrayList<>(list.size());
                        for (TemplateNetModel net : list) {
                            // Every server model is wrapped with the same fixed product type and
                            // "ID_LOMO" category, so getTemplatesByCategory("ID_LOMO") finds them
                            // after the merge.
                            ProductEditItem item = new ProductEditItem("pailide",
                                    "ID_LOMO", "拍立得", net, 2,
                                    0, null, net.getVersion()).setText(net.getPreviewUrl());
                            item.title = net.getTitle();
                            tpls.add(item);
                        }

                        // 从本地缓存中合并状态
                        TemplateManager.getInstance().mergeTemplates(tpls);

                        // The grid is redrawn from TemplateManager after the merge, not from tpls
                        // directly.
                        uiHandler.sendEmptyMessage(MSG_LOAD_CACHE);

                    } catch (Exception e) {
                        e.printStackTrace();
                        uiHandler.sendEmptyMessage(MSG_REFRESH_COMPLETE);
                    }
                }
                break;

            // 服务器取模板出错
            case MSG_NETWORK_ERROR:
                loading = false;

                // 下啦加载
                pullLoadView.setPullLoadMoreCompleted();
                Object errorMsg = msg.obj;
                showShortToast(errorMsg == null ? "出错了!" : errorMsg.toString());
                // Even after an error the locally cached templates are loaded into the grid.
                uiHandler.sendEmptyMessage(MSG_LOAD_CACHE);
                break;

            case MSG_LOAD_CACHE:
                loading = false;
                // Returning here skips the reload if the list view was never set up.
                if (pullLoadView == null) return;

                // 下啦加载
                pullLoadView.setPullLoadMoreCompleted();

                // The same list reference goes to the adapter, keeping the positions used by
                // updateTemplateState aligned with the rows.
                templates = TemplateManager.getInstance().getTemplatesByCategory("ID_LOMO");
                adapter.setTemplates(templates);
                adapter.notifyDataSetChanged();
                break;

            case MSG_RELOAD:
                // Sent once from the cacheThread task after local templates are loaded.
                refreshTemplates();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the repeat-tap throttle runs; no view is dispatched.
        if (view == null) return;
        if (isRapidRepeat()) {
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the launch extras when the activity is recreated.
        readArguments(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);

        setContentView(R.layout.activity_lomo_templates);

        initTitleBar();
        initRecyclerView();
        setItemClickListener();

        // 使用单线程
        cacheThread = new HandlerThread("cacheThread");
        cacheThread.start();
        cacheHandler = new Handler(cacheThread.getLooper());

        // 从缓存取到数据
        pullLoadView.setRefreshing(true);
        cacheHandler.post(new Runnable() {
            @Override
            public void run() {
                // Local templates are loaded first, so the later merge and category reads see the
                // cache.
                clearCache();
                uiHandler.sendEmptyMessage(MSG_RELOAD);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pending cache tasks are removed before the thread quits, so none run after destruction.
        if (cacheHandler != null) {
            cacheHandler.removeCallbacksAndMessages(null);
        }

        if (cacheThread != null) {
            cacheThread.quit();
            cacheThread = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Keeps the select mode across recreation; readArguments reads it back in onCreate.
        outState.putBoolean(EXTRA_SELECT_TEMPLATE_KEY, selectTemplate);
        super.onSaveInstanceState(outState);
    }
}
