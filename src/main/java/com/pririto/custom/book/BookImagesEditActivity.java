/*
 * Lets the user replace the photos on pages of an existing photo book work. It lists the work's
 * pages from the server in a two-column grid and makes sure the book's template is available
 * locally, fetching its info and downloading the package when needed. A tapped page goes either to
 * the photo picker or straight to EditMultiImageActivity. Edited page models pass through the
 * static sharedPaperModel and are kept per page index in the static modelCache, which the list
 * reattaches after every reload. Submitting renders each edited page to a JPEG on a background
 * HandlerThread, uploads each file, then posts the page-to-key list to the server. Worker and
 * network callbacks report back as numbered messages on the UI handler, and onMessage moves the
 * chain save → upload → submit forward one stage per message.
 */
package com.pririto.custom.book;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.GridSpacingDecoration;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.AlbumTemplateFactory;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.PaperModelUpdater;
import com.pririto.custom.edit.model.PageRenderer;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.edit.model.SampledBitmapCache;
import com.pririto.custom.edit.model.TemplateModel;
import com.pririto.custom.model.TemplateNetModel;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PhotoLoader;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.custom.upload.UploadHelper;
import com.pririto.custom.upload.UploadTokenManager;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.custom.view.ProgressDialog2;
import com.pririto.custom.view.ProgressDialogFragment;
import com.pririto.liuying.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements ProgressDialogFragment.CancelListener so that the cancel button of the template
 * download progress fragment lands in onCancelClicked.
 */
public class BookImagesEditActivity extends BaseActivity implements ProgressDialogFragment.CancelListener {
    private static final String TAG = "BookImagesEditActivity";
    private static final String EXTRA_TEMPLATE_BASE = "EXTRA_TEMPLATE_BASE";

    /**
     * Entry point for opening the editor for one work; the same three extras are read back by
     * readArguments and written again by onSaveInstanceState.
     */
    public static void start(Context context, String templateNo, String templateID, long productId) {
        // A missing context, template ID or work number, or a non-positive product ID, silently
        // does nothing, so no activity is started.
        if (null == context || TextUtils.isEmpty(templateID) || productId <= 0 || TextUtils.isEmpty(templateNo)) {
            return;
        }
        // Both statics outlive activity instances, so they are reset here; otherwise edits cached
        // for one work could be reattached to another work's pages.
        modelCache.clear();
        sharedPaperModel = null;
        final Intent intent = new Intent(context, BookImagesEditActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final Bundle bundle = new Bundle(4);
        bundle.putString("TEMPLATE_ID", templateID);
        bundle.putLong("KEY_PRODUCT_SKU", productId);
        bundle.putString("KEY_WORK_NO", templateNo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //template相关
    private long productSku;
    /**
     * Resolved from TemplateManager by templateId; it stays null until the template is known
     * locally, and selectItem and onCreate use that null to decide whether to fetch template info.
     */
    private ProductEditItem templateItem;
    private String templateId;
    private String workNo;
    private int pageWidth;
    private int pageHeight;
    private int templateNo;
    private int paperType;
    private int minImages;
    private int maxImages;
    private long fileSize;

    /**
     * Page index currently being picked or edited, with -1 meaning none; onActivityResult uses it
     * as the modelCache key, so it must be set before the picker or editor is launched.
     */
    private int editIndex = -1;

    private static final String EXTRA_EDIT_INDEX = "EXTRA_EDIT_INDEX";
    public static final String EXTRA_EDIT_RESULT = "EXTRA_EDIT_RESULT";

    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_EDIT_IMAGE = 2;

    private ProgressDialog2 progressDialog;

    TextView titleView;
    TextView submitButton;
    RecyclerView imageList;
    SmartRefreshLayout refreshLayout;
    /**
     * Holds the BookPage list whose paperModel field marks the pages that have been edited;
     * confirmSubmit treats a non-null paperModel as "changed".
     */
    private final BookPageAdapter photoAdapter = new BookPageAdapter();

    private static final int MSG_LIST_OK = 1;
    private static final int MSG_LIST_FAILED = 2;

    private static final int MSG_TEMPLATE_LOADED = 11;
    private static final int MSG_TEMPLATE_ERROR = 12;

    /**
     * Every background callback posts here, so onMessage always runs on the UI thread no matter
     * which thread produced the result.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Created lazily by startSaveTask and quit in onDestroy; rendering, each upload and the final
     * notifyUploadDone all run on its single looper in the order they were posted.
     */
    private HandlerThread workThread;
    private Handler workHandler;

    // 静态缓存，按页保存修改后的PaperModel
    private static final HashMap<Integer, PaperModel> modelCache = new HashMap<>();

    // 交给EditMultiImageActivity编辑的页面数据
    public static PaperModel sharedPaperModel;

    /**
     * Sets downloadCancelled so that later progress and completion callbacks neither reopen the
     * progress fragment nor open the editor.
     */
    @Override
    public void onCancelClicked(String s) {
        downloadCancelled = true;
        hideProgressFragment();
    }

    /**
     * A "BookWorksEdit" event carrying a BookPage only makes the adapter redraw that page; events
     * with any other action or payload are ignored.
     */
    @Override
    protected void onEventReceived(@NonNull MessageEvent event) {
        String action = event.getAction();
        if ("BookWorksEdit".equals(action)) {
            Object data = event.getData();
            if (data instanceof BookPageAdapter.BookPage) {
                photoAdapter.notifyPageChanged((BookPageAdapter.BookPage) data);
            }
        }
    }

    /**
     * Single UI-thread dispatcher for page-list loading, template loading, rendering, uploading
     * and submitting; each case either updates the UI or starts the next stage.
     */
    @Override
    public void onMessage(Message msg) {
        if (null == msg) {
            return;
        }

        switch (msg.what) {
            case MSG_LIST_OK: {
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshWithNoMoreData();
                }
                Object object = msg.obj;
                if (null != object) {
                    @SuppressWarnings("unchecked") List<BookPageAdapter.BookPage> data = (List<BookPageAdapter.BookPage>) object;

                    // Only the first cached model's template ID is checked, because the loop
                    // breaks after one entry. If it matches, every page is given the cached model
                    // for its index, or null when that index has none. For example, with a cache
                    // holding only index 3, page 3 gets its edited model and all other pages get
                    // null.
                    if (!modelCache.isEmpty()) {
                        for (PaperModel model : modelCache.values()) {
                            if (!TextUtils.isEmpty(model.getTemplateID()) && model.getTemplateID().equals(templateId)) {
                                for (BookPageAdapter.BookPage p : data) {
                                    p.paperModel = modelCache.get(p.getPageIndex());
                                }
                            }
                            break;
                        }
                    }

                    // Replaces the whole list and redraws everything, since the reload may have
                    // changed which pages carry an edited model.
                    photoAdapter.setPages(data);
                    photoAdapter.notifyDataSetChanged();
                }
            }
            break;
            case MSG_LIST_FAILED: {
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshWithNoMoreData();
                }
                showToastOrError(msg.obj);
            }
            break;
            case MSG_TEMPLATE_LOADED: {
                // Sent by loadTemplate after the template info has been merged into
                // TemplateManager, so findTemplate can now succeed. obj is the page the user
                // tapped, or null when the load came from onCreate; in that case nothing opens and
                // only the template values are applied.
                templateItem = TemplateManager.getInstance().findTemplate(templateId);
                if (null != templateItem) {
                    Object obj = msg.obj;
                    if (obj instanceof BookPageAdapter.BookPage) {
                        openSelectedItem(templateItem, (BookPageAdapter.BookPage) obj);
                    }
                }
                // Applied even after opening, so the adapter gets the template's page size whether
                // or not a page was tapped.
                if (null != templateItem) {
                    applyTemplate(templateItem);
                }
            }
            break;
            case MSG_TEMPLATE_ERROR:
                break;

            // 60 is sent by submitImages when the server reports success, and the screen then
            // closes; 61 is sent on any submit failure and leaves the screen open.
            case 60:
                showShortToast("成功!");
                finish();
                break;
            case 61:
                showShortToast("提交失败!");
                break;

            // Render progress and each successful upload share one progress update; saveAborted
            // stops updates once the run has been cancelled or failed.
            case MSG_SAVE_PROGRESS:
            case MSG_UPLOAD_OK:
                if (!saveAborted) {
                    // The total is one more than the page count, so rendering alone never reaches
                    // 100%. For example, with 3 pages after 2 renders: 2 * 100 / 4 = 50%, and
                    // after all 3 it stays at 75% through the uploads.
                    updateProgress(savedCount, totalCount + 1);
                }
                break;

            // Any rendered file at all moves on to uploading; an empty list means nothing was
            // produced, so the progress dialog is closed with a toast.
            case MSG_SAVE_DONE: {
                if (!savedImages.isEmpty()) {
                    uploadSavedImages();
                } else {
                    showShortToast("保存图片失败!");
                    dismissProgress();
                }
            }
            break;

            // Reached only after every queued upload has run, because notifyUploadDone is posted
            // last on the same worker looper.
            case MSG_UPLOAD_START: {
                submitImages();
            }
            break;

            // Cancel, upload failure and retry all end the run the same way: mark it aborted, drop
            // queued worker tasks and close the dialog. Only an upload failure shows a toast.
            case MSG_SAVE_CANCELLED:
            case MSG_UPLOAD_FAILED:
            case MSG_UPLOAD_RETRY: {
                saveAborted = true;
                // Clearing the worker queue also removes the pending notifyUploadDone task, so
                // submitImages is never called after an abort.
                workHandler.removeCallbacksAndMessages(null);
                dismissProgress();

                if (MSG_UPLOAD_FAILED == msg.what) {
                    showShortToast("上传图片失败!");
                }
            }
            break;

            // saveErrorFile is set by renderAndSavePage when a photo could not be read while
            // drawing; it is cleared after being shown so a later error without a file gets the
            // generic message.
            case MSG_SAVE_ERROR: {
                if (!TextUtils.isEmpty(saveErrorFile)) {
                    showLongToast("保存失败!无法读取照片:" + saveErrorFile);
                    saveErrorFile = null;
                } else {
                    showShortToast("保存失败!");
                }
            }
            break;
        }
    }

    /**
     * Adapts TemplateManager download callbacks into onItemStatusChanged calls for one template
     * item, using status 0 for failed, 1 for complete and 2 for downloading, with a percent value.
     */
    private class TemplateDownloadCallback implements TemplateManager.TemplateCallback {

        private ProductEditItem item;

        TemplateDownloadCallback(ProductEditItem item) {
            this.item = item;
        }

        /**
         * A failure resets the item to status 0, which hides the progress fragment; a toast is
         * shown only when a message was supplied.
         */
        private void downloadFailed(String key, String msg) {
            onItemStatusChanged(item, key, 0, 0);

            if (TextUtils.isEmpty(msg)) {
                return;
            }
            showShortToast(msg);
        }

        /**
         * Each progress tick is logged and pushed as status 2, which also reopens the progress
         * fragment if it was hidden.
         */
        @Override
        public void onProgress(String key, int percent, String filePath) {
            FeatureConfig.logError(TAG, "percent:" + percent);
            onItemStatusChanged(item, key, 2, percent);
        }

        @Override
        public void onFontDownloading(String key, String fontName) {
        }

        @Override
        public void onDownloading(String key, String message) {
            showShortToast(message);
        }

        @Override
        public void onStart3(String key) {
            onItemStatusChanged(item, key, 2, 0);
        }

        @Override
        public void onFontSuccess(String key, String fontPath) {
        }

        @Override
        public void onFontFailed(String key, String font, String msg) {
            downloadFailed(key, msg);
        }

        @Override
        public void onFailed(String key, String msg) {
            downloadFailed(key, msg);
        }

        @Override
        public void onSuccess3(String key) {
        }

        /**
         * Completion marks the item ready at 100%, which may open the editor for the page that
         * started the download.
         */
        @Override
        public void onComplete(String key) {

            onItemStatusChanged(item, key, 1, 100);
        }
    }

    /**
     * Guards loadImages against overlapping requests; it is cleared in each LoadCallback branch.
     */
    private boolean loadingImages;

    private void goBack() {
        finish();
    }

    /**
     * 用户选择了一个条目
     */
    private void selectItem(BookPageAdapter.BookPage pageItem) {
        // The tapped page is remembered so that onItemStatusChanged can open it once a template
        // download finishes.
        selectedItem = pageItem;

        boolean needLoadTemplate = false;

        // 1. 如果本地已有模板数据,则使用
        if (null == templateItem) {
            // A local lookup is tried first; only when TemplateManager still has no entry is a
            // network request made, and that request reopens the page later through
            // MSG_TEMPLATE_LOADED.
            templateItem = TemplateManager.getInstance().findTemplate(templateId);
            if (null == templateItem) {
                needLoadTemplate = true;
            }
        }

        if (needLoadTemplate) {
            // 从服务器加载模板
            loadTemplate(pageItem);
        } else {
            applyTemplate(templateItem);

            openSelectedItem(templateItem, pageItem);
        }
    }

    /**
     * Copies the template's page size, id and image-count limits into fields and hands the
     * template number, template ID and page size to the adapter; a null item changes nothing.
     */
    private void applyTemplate(ProductEditItem item) {
        if (null == item) {
            return;
        }

        this.pageWidth = item.getTemplateWidth();
        this.pageHeight = item.getTemplateHeight();
        this.fileSize = item.updateTime;
        this.templateNo = item.id;
        this.paperType = item.getMinPages();
        this.minImages = item.getMinImages();
        this.maxImages = item.getMaxImages();

        photoAdapter.setEditParams(this.templateNo, this.templateId, this.pageWidth, this.pageHeight);
    }

    private ProgressDialogFragment progressFragment;

    private BookPageAdapter.BookPage selectedItem;

    /**
     * Looks the fragment up by tag instead of trusting the field, because the field may still
     * point to an instance the FragmentManager no longer holds.
     */
    private void hideProgressFragment() {
        final String fragTag = ProgressDialogFragment.class.getName();
        FragmentManager fm = getSupportFragmentManager();
        progressFragment = (ProgressDialogFragment) fm.findFragmentByTag(fragTag);
        if (null == progressFragment) {
            return;
        }

        if (progressFragment.isVisible()) {
            // commitAllowingStateLoss lets this run from download callbacks that may arrive after
            // the activity state has been saved, where a plain commit would throw.
            fm.beginTransaction().hide(progressFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Reuses an existing fragment found by tag; a hidden one is shown again only while the
     * activity is visible. Otherwise a new one is placed in the progress_fragment container.
     */
    private void showProgressFragment() {
        final String fragTag = ProgressDialogFragment.class.getName();
        FragmentManager fm = getSupportFragmentManager();
        progressFragment = (ProgressDialogFragment) fm.findFragmentByTag(fragTag);

        if (null != progressFragment) {
            if (progressFragment.isVisible()) {
                return;
            } else {
                if (visible) {
                    fm.beginTransaction().show(progressFragment).commit();
                }
                return;
            }
        }

        // 进度条
        progressFragment = ProgressDialogFragment.newInstance(100, "下载模板", "模板下载中。。。", "取消", null);
        fm.beginTransaction().replace(R.id.progress_fragment, progressFragment, fragTag).commit();
    }

    /**
     * Both title bar buttons route to onClick, which filters rapid repeats and dispatches by view
     * ID.
     */
    private void bindViews() {
        titleView = findViewById(R.id.tv_titlebar_title);
        submitButton = findViewById(R.id.btn_titlebar_next);
        imageList = findViewById(R.id.data_list_layout);
        refreshLayout = findViewById(R.id.refreshLayout);

        submitButton.setOnClickListener(this::onClick);
        findViewById(R.id.btn_titlebar_back).setOnClickListener(this::onClick);
    }

    /**
     * Pull-to-refresh reloads the page list and load-more is disabled, since loadImages fetches
     * all pages in one request. Thumbnails are sized to half the screen width to match the
     * two-column grid.
     */
    private void initViews() {
        titleView.setText("图片列表");

        submitButton.setText("提交");
        submitButton.setVisibility(View.INVISIBLE);

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        GridLayoutManager mGridlayoutManager = new GridLayoutManager(BookImagesEditActivity.this, 2);
        imageList.setLayoutManager(mGridlayoutManager);
        imageList.setHasFixedSize(true);
        int space = getResources().getDimensionPixelSize(R.dimen.space_10);
        imageList.addItemDecoration(new GridSpacingDecoration(2, space, true));
        imageList.setAdapter(photoAdapter);
        photoAdapter.setThumbWidth(MoneyFormatter.getScreenWidth(BookImagesEditActivity.this) / 2);
        photoAdapter.setOnItemClickListener(this::onItemTap);
    }

    private void onItemTap(View view1, BookPageAdapter.BookPage data) {
        onItemClicked(data);
    }

    private void openItemDirect(BookPageAdapter.BookPage pageItem) {
        selectItem(pageItem);
    }

    /**
     * isRapidRepeat drops taps that arrive too soon after the previous one, so a double tap cannot
     * start two pickers or editors.
     */
    private void onItemClicked(BookPageAdapter.BookPage pageItem) {
        if (isRapidRepeat()) {
            return;
        }
        openItemDirect(pageItem);
    }

    /**
     * Page indices are 1-based here, so the index equal to the item count is the last page. For
     * example, with 20 items index 20 maps to the template's last page, while index 5 maps to
     * getPageAt(4) in openEditor and applyPickedAssets.
     */
    private boolean isLastPage(int pageIndex) {
        return pageIndex > 0 && pageIndex >= photoAdapter.getItemCount();
    }

    /**
     * Asks before downloading and shows the package size in the prompt.
     */
    private void confirmDownload(ProductEditItem item) {

        // f is in kilobytes. At 1024 KB or more the size is shown in megabytes (for example 3072
        // KB → 3.0 M, formatted by MoneyFormatter); above 1 KB it is shown as whole kilobytes (500
        // KB → "500K"); from just above 0 up to 1 it is shown as "1K". When f is 0 or less the
        // size text stays empty.
        float f = item.getTotalFileSize() / 1024;

        //K
        String sizeStr = "";
        if (f > 0) {
            float m = f / 1024.0f;
            if (m >= 1) {
                sizeStr = MoneyFormatter.format(m) + "M";
            } else if (f > 1) {
                sizeStr = (int) f + "K";
            } else {
                sizeStr = "1K";
            }
        }
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // Confirming sets the app-wide BApp.forceWifi flag before starting the download.
                BApp.forceWifi = true;
                downloadTemplate(item);
            }
        };

        ConfirmDialog dialog = new ConfirmDialog(this, "模板大小为:" + sizeStr + "\r\n当前不是WiFi网络," + "是否下载此模板?\r\n", "取消", "下载", listener);
        dialog.show();
    }

    /**
     * Branches on the template's status: 1 means ready, so the editor opens; 0 means not
     * downloaded, so a download starts once network checks pass; 2 means a download is already
     * running, so only a toast is shown. Any other status does nothing.
     */
    private void openSelectedItem(@NonNull ProductEditItem item, BookPageAdapter.BookPage pageItem) {
        if (1 == item.status) {
            openEditor(item, pageItem);
        } else if (item.status == 0) {
            // 无数据,下载
            if (!BApp.isNetworkAvailable()) {
                showNoNetworkToast();
                return;
            }
            // When BApp.isLocationRestricted returns true the download starts without a prompt;
            // otherwise the user confirms through the size dialog.
            if (BApp.isLocationRestricted(BookImagesEditActivity.this)) {
                downloadTemplate(item);
            } else {
                confirmDownload(item);
            }
        } else if (2 == item.status) {
            showShortToast("模板下载中,请稍候");
        }

    }

    /**
     * Shared sink for all download callbacks; it updates the item's status and percent and then
     * drives the progress fragment.
     */
    private void onItemStatusChanged(ProductEditItem item, String key, int status, int percent) {
        // Callbacks for a different template code are ignored, so one TemplateDownloadCallback
        // never updates another item.
        if (TextUtils.isEmpty(key) || null == item || !key.equals(item.getCode())) {
            return;
        }

        item.status = status;
        item.count = percent;

        if (1 == status) {
            hideProgressFragment();

            // The editor opens only when a page was tapped, the user did not cancel, and the
            // screen is still visible; otherwise the template is simply left ready for the next
            // tap.
            if (null != selectedItem && !downloadCancelled && visible) {
                openEditor(item, selectedItem);
            }
        } else if (2 == status) {
            // After a cancel, progress updates neither reopen nor update the fragment, although
            // item.status and item.count are still recorded above.
            if (downloadCancelled) {
                return;
            }

            if (null == progressFragment || !progressFragment.isVisible()) {
                showProgressFragment();
            }
            if (null != progressFragment) {
                progressFragment.setProgressAndMessage(percent, percent + "%");
            }

        } else if (status == 0) {
            hideProgressFragment();
        }
    }

    /**
     * Resolves the template page for the tapped index and then either reopens an earlier edit from
     * modelCache or asks the picker for exactly as many photos as the page has image slots.
     */
    private void openEditor(@NonNull ProductEditItem item, BookPageAdapter.BookPage pageItem) {
        TemplateModel.TemplatePage page;

        // For example, with 20 items page 20 uses the template's last page, while page 1 uses
        // template page 0.
        if (isLastPage(pageItem.getPageIndex())) {// 末页
            page = AlbumTemplateFactory.getLastPage(item);
        } else {
            //从下标1开始
            page = AlbumTemplateFactory.getPageAt(item, pageItem.getPageIndex() - 1);
        }
        if (null == page) {
            showShortToast("模板数据错误!");
            return;
        }

        int nImgCount = page.getImageNum();
        if (nImgCount <= 0) {
            showShortToast("此页无法修改!");
            return;
        }
        // editIndex must be set before either activity is launched, because both results in
        // onActivityResult depend on it.
        editIndex = pageItem.getPageIndex();

        // 检查缓存中是否已有该页的修改后PaperModel
        PaperModel cached = modelCache.get(editIndex);
        // Reusing the cached model keeps the user's previous edits instead of starting again from
        // freshly picked photos.
        if (cached != null) {
            startImageEditor(cached, false);
        } else {
            // 选择新照片

            pickImages(nImgCount);
        }
    }

    /**
     * The page model is passed through the static sharedPaperModel rather than the intent;
     * EditMultiImageActivity's result is read back from that same field in onActivityResult.
     */
    private void startImageEditor(PaperModel model, boolean isRePhote) {
        sharedPaperModel = model;
        Intent intent = EditMultiImageActivity.createWorksEditIntent(BookImagesEditActivity.this, MoneyFormatter.getScreenWidth(BookImagesEditActivity.this) / 2,
                CustomSize.AlbumSize, workNo, BookPageAdapter.getPageLabel(model.getIndex(), photoAdapter.getItemCount()));
        if (null == intent) {
            return;
        }
        startActivityForResult(intent, REQUEST_EDIT_IMAGE);
    }

    /**
     * Minimum and maximum are both set to count, so the picker only returns once every image slot
     * on the page can be filled.
     */
    private void pickImages(int count) {
        Intent intent = PickerActivity.newIntent(BookImagesEditActivity.this,
                count, count, CustomSize.BookSize, true, "photobook");
        if (null == intent) {
            return;
        }
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Builds a fresh page model from the template and fills its image slots with the picked assets
     * before sending it to the editor.
     */
    private void applyPickedAssets(ArrayList<Asset> assets) {

        if (null == assets || assets.isEmpty()) {
            showShortToast("数据错误！");
            return;
        }

        ProductEditItem item = TemplateManager.getInstance().findTemplate(templateId);
        if (null == item || 1 != item.status) {
            showShortToast("模板错误！");
            return;
        }

        // A template whose package files are missing is deleted locally, so the next attempt
        // treats it as not downloaded and fetches it again.
        if (!TemplateManager.getInstance().isTemplateReady(item)) {
            AppLog.error(TAG, "模板包素材文件不存在!");
            TemplateManager.getInstance().deleteLocalTemplate(item.getCode());
            showLongToast("模板包错误!");
            return;
        }

        TemplateModel.TemplatePage page;

        if (isLastPage(editIndex)) {// 末页
            page = AlbumTemplateFactory.getLastPage(item);
        } else {
            page = AlbumTemplateFactory.getPageAt(item, editIndex - 1);
        }
        if (null == page) {
            showShortToast("模板数据错误!");
            return;
        }

        // A new model is built from the template page each time, so any earlier cached edit for
        // this index is replaced once the edited result comes back.
        PaperModel model = page.toPaperModel();
        if (null == model) {
            showShortToast("模板数据错误!");
            return;
        }

        int nimgCount = assets.size();
        int nIndex = 0;

        // Assets fill the image slots in order, and the loop stops at whichever list runs out
        // first. For example, 3 slots and 2 assets fill slots 0 and 1 and leave slot 2 as
        // toPaperModel built it; extra assets are ignored.
        for (PaperModel.ImageComp comImg : model.getImages()) {
            if (nIndex >= nimgCount) {
                break;
            }

            comImg.setImageCompFile(assets.get(nIndex));
            nIndex++;
        }

        // Draw flag 0 is set here and flag 2 only while exporting in renderPages, so the editor
        // starts from the same state every time.
        model.setDrawFlag(0);
        PaperModelUpdater.refreshDates(model);

        startImageEditor(model, true);
    }

    /**
     * Back closes the screen and Next starts the submit confirmation; other views are ignored.
     */
    public void onClick(View v) {
        if (isRapidRepeat()) {
            return;
        }

        if (null == v) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_titlebar_back) {
            goBack();
        } else if (id == R.id.btn_titlebar_next) {
            confirmSubmit();
        }
    }

    /**
     * Requests the work's page list. The result comes back through CallbackDispatcher into
     * LoadCallback, which posts MSG_LIST_OK or MSG_LIST_FAILED.
     */
    private void loadImages() {
        if (TextUtils.isEmpty(templateId)) {
            showShortToast("数据错误!");
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        // While a load is in flight, further refreshes are dropped; the flag is reset in every
        // callback branch.
        if (loadingImages) {
            return;
        }

        loadingImages = true;
        showTransparentCover();

        // Each branch removes the transparent cover and clears loadingImages before any handler
        // message is posted, so a failed load can be retried right away.
        CallbackDispatcher<BookPageAdapter.BookPage> task = new CallbackDispatcher<>(new LoadCallback<BookPageAdapter.BookPage>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code, String obj) {
                removeCoverOnUi();
                loadingImages = false;
                Message.obtain(handler, MSG_LIST_FAILED, obj).sendToTarget();
            }

            @Override
            public void onListSuccess(List<BookPageAdapter.BookPage> pages) {
                removeCoverOnUi();
                loadingImages = false;
                Message.obtain(handler, MSG_LIST_OK, pages).sendToTarget();
            }

            @Override
            public void onSuccess(BookPageAdapter.BookPage data) {
                removeCoverOnUi();
                loadingImages = false;
            }
        });

        // Each request builds its own Retrofit instance around the shared default OkHttp client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.photobook.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();

        TemplateApiService service = retrofit.create(TemplateApiService.class);
        Map<String, Object> paraMap = DataHelper.createAccountParams();

        // Account parameters from DataHelper are combined with the work number, a pid of 0 and a
        // count of 400.
        paraMap.put("workno", workNo);
        paraMap.put("pid", 0);
        paraMap.put("count", 400);

        try {
            Call<ResultList<BookPageAdapter.BookPage>> call = service.getWorkPhotos(paraMap);
            call.enqueue(new retrofit2.Callback<ResultList<BookPageAdapter.BookPage>>() {
                @Override
                public void onResponse(@NonNull Call<ResultList<BookPageAdapter.BookPage>> call, @NonNull Response<ResultList<BookPageAdapter.BookPage>> response) {
                    // The body may be null on an HTTP error; handling that is left to
                    // CallbackDispatcher.handleList.
                    task.handleList(response.body());
                }

                @Override
                public void onFailure(@NonNull Call<ResultList<BookPageAdapter.BookPage>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    task.fail(1, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            task.fail(1, null);
        }
    }

    /**
     * Last stage of a submit. Each SavedImage is sent as its page index plus the value stored in
     * its errorMessage field, which uploadImage fills with the uploaded file's key.
     */
    private void submitImages() {
        if (savedImages.isEmpty()) {
            showShortToast("没有新的图片");
            return;
        }
        // submitting blocks a second request while one is pending, and every exit path of the
        // request resets it.
        if (submitting) {
            return;
        }

        submitting = true;

        PhotoBook book = new PhotoBook();
        book.workNo = workNo;
        book.photoList = new ArrayList<>();

        // The photo list follows the order of savedImages, which is the order the pages were
        // rendered.
        for (BookPreviewActivity.SavedImage image : savedImages) {
            book.photoList.add(new PhotoBook.PhotoItem(image.pageIndex, image.errorMessage));
        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.photobook.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();

        TemplateApiService service = retrofit.create(TemplateApiService.class);

        try {
            Call<BaseResult> call = service.replacePbPhoto(book);
            call.enqueue(new retrofit2.Callback<BaseResult>() {

                @Override
                public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                    // The flag is reset before the result is inspected, so a crash while parsing
                    // still permits another submit.
                    submitting = false;

                    try {
                        BaseResult result = response.body();
                        if (null != result && result.isSuccess()) {
                            savedImages.clear();
                            handler.sendEmptyMessage(60);
                            return;
                        }
                    } catch (Exception e) {
                        AppLog.printError(e);
                    }

                    handler.sendEmptyMessage(61);
                }

                @Override
                public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    submitting = false;
                    handler.sendEmptyMessage(61);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            submitting = false;
            handler.sendEmptyMessage(61);
        }
    }

    /**
     * Only pages with a non-null paperModel, meaning pages edited in this session or reattached
     * from modelCache, are offered for submission; the user must confirm before saving starts.
     */
    private void confirmSubmit() {

        List<BookPageAdapter.BookPage> list = photoAdapter.getPages();
        if (null == list || list.isEmpty()) {
            showShortToast("没有修改任何图片!");
            return;
        }

        // 获取被改变的item
        final ArrayList<BookPageAdapter.BookPage> selected = new ArrayList<>();
        // The selected list is captured before the dialog opens, so list reloads while the dialog
        // is up do not change what gets submitted.
        for (BookPageAdapter.BookPage p : list) {
            // 只提交已修改的页
            if (null != p.paperModel) {
                selected.add(p);
            }
        }
        if (selected.isEmpty()) {
            showShortToast("没有修改任何图片!");
            return;
        }

        MessageDialogFragment.ButtonClickListener listener = new MessageDialogFragment.ButtonClickListener() {
            @Override
            public void onCancelClick(String s, String s1) {
            }

            @Override
            public void onOkClick(String s, String s1) {
                onImagesSelected(selected);
            }

        };

        MessageDialogFragment.showDialogWithListenerNoTitle(getSupportFragmentManager(), "确定提交新的图片？", "取消", "提交", listener);
    }

    /**
     * Resets the abort flag, records the total for progress, opens a progress dialog with a cancel
     * button and hands the pages to the worker thread.
     */
    private void onImagesSelected(ArrayList<BookPageAdapter.BookPage> list) {
        if (null == list || list.isEmpty()) {
            showShortToast("没有新的图片!");
            return;
        }

        selectedImages = list;
        saveAborted = false;

        // totalCount is the number of edited pages; MSG_SAVE_PROGRESS reports against totalCount +
        // 1.
        totalCount = selectedImages.size();
        showProgressDialog(true);

        startSaveTask(selectedImages);
    }

    private void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
        loadImages();
    }

    /**
     * autoRefresh triggers onRefresh, which calls loadImages; the MSG_LIST_OK handler then
     * reattaches the freshly cached model.
     */
    private void refreshAfterEdit() {
        if (null != refreshLayout) {
            refreshLayout.autoRefresh();
        }
    }

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.getDefault());

    private String buildFileName(int page) {
        return "book." + BApp.formatNow();
    }

    /**
     * Returns an unused file path under the books cache "temp" directory, or null when the cache
     * directory cannot be found or created.
     */
    private File createTempFile(int page) {
        final File cacheDir = PhotoLoader.getCacheBooksDir(this);
        if (cacheDir == null) {
            return null;
        }
        File tempDir = new File(cacheDir, "temp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
            if (!tempDir.exists()) {
                return null;
            }
        }

        File file = new File(tempDir, buildFileName(page));
        // The name is generated again until no file with that name exists, so an existing export
        // is never overwritten.
        while (file.exists()) {
            file = new File(tempDir, buildFileName(page));
        }

        return file;
    }

    private static void logSaveSuccess(String filePath, Uri uri) {
        FeatureConfig.logError(TAG, "保存成功:" + filePath);
    }

    private boolean downloadCancelled;
    private boolean loadingTemplate;

    /**
     * Fetches template info for templateId and product SKU, merges it into TemplateManager as a
     * status-2 entry, then posts MSG_TEMPLATE_LOADED with the page to open, which may be null.
     */
    private void loadTemplate(BookPageAdapter.BookPage pageItem) {
        if (TextUtils.isEmpty(templateId)) {
            showShortToast("数据错误!");
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        if (loadingTemplate) {
            return;
        }
        loadingTemplate = true;
        showTransparentCover();

        CallbackDispatcher<TemplateNetModel> loadTask = new CallbackDispatcher<>(new LoadCallback<TemplateNetModel>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int code, String msg) {
                removeCoverOnUi();
                loadingTemplate = false;
                showToastOrError(msg);
            }

            @Override
            public void onListSuccess(List<TemplateNetModel> list) {
                removeCoverOnUi();
                loadingTemplate = false;
            }

            @Override
            public void onSuccess(TemplateNetModel data) {
                removeCoverOnUi();
                loadingTemplate = false;
                if (null != data) {
                    ArrayList<ProductEditItem> templateList = new ArrayList<>();
                    // The new ProductEditItem carries the download URL, selected page and custom
                    // properties from the server response; after mergeTemplates,
                    // findTemplate(templateId) in the MSG_TEMPLATE_LOADED handler can find it.
                    ProductEditItem item = new ProductEditItem(
                            "photobook", "ID_ALBUM_BOOK", "照片书", data,
                            2, 0, null, data.getVersion())
                            .setText(data.getUrl())
                            .setSelectedPage(data.getSelectedPage()).setCustomProps(data.getCustomProps());
                    item.title = data.getName();
                    templateList.add(item);
                    TemplateManager.getInstance().mergeTemplates(templateList);
                }
                // Posted even when data is null; the handler then finds no template and opens
                // nothing.
                Message.obtain(handler, MSG_TEMPLATE_LOADED, pageItem).sendToTarget();
            }
        });

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.photobook.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        TemplateApiService service = retrofit.create(TemplateApiService.class);
        Map<String, Object> paraMap = DataHelper.createAccountParams();

        paraMap.put("prodtype", "photobook");
        paraMap.put("templateno", templateId);
        paraMap.put("skuid", productSku);

        try {
            Call<ResultData<TemplateNetModel>> call = service.getTemplateInfo(paraMap);
            call.enqueue(new retrofit2.Callback<ResultData<TemplateNetModel>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<TemplateNetModel>> call, @NonNull Response<ResultData<TemplateNetModel>> response) {
                    loadTask.handleData(response.body());
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<TemplateNetModel>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    loadTask.fail(1, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loadTask.fail(1, null);
        }
    }

    /**
     * Checks free space before starting the package download through TemplateManager with a
     * callback bound to this item.
     */
    private void downloadTemplate(ProductEditItem item) {
        final int min = 30;
        // Required space is 2.5 times the package size in MB, with a floor of 30 MB. For example,
        // a 20 MB package needs 50 MB free, while a 5 MB package gives 12 and is raised to 30.
        int mb = (int) (2.5 * item.getTotalFileSize() / 1024 / 1024);

        if (mb <= min) {
            mb = min;
        }
        if (!checkStorage(mb)) {
            return;
        }
        TemplateManager.getInstance().startDownload(item.getCode(), new TemplateDownloadCallback(item));
    }

    /**
     * Queues one upload per rendered file on the worker looper, followed by notifyUploadDone, so
     * submitting starts only after every upload task has run.
     */
    private void uploadSavedImages() {
        for (final BookPreviewActivity.SavedImage image : savedImages) {
            // Images whose errorMessage already holds a value, such as a key from an earlier
            // upload, are not uploaded again.
            if (!TextUtils.isEmpty(image.errorMessage)) {
                continue;
            }

            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    uploadImage(image);
                }
            });
        }
        // Because the looper runs tasks in order, this runs after every upload posted above,
        // unless an upload failure has cleared the queue first.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyUploadDone();
            }
        });
    }

    /**
     * Runs on the worker thread. The || means a second upload attempt happens only when the first
     * either fails or returns no key; for example, first attempt fails, second succeeds → the key
     * is stored and MSG_UPLOAD_OK is sent.
     */
    private void uploadImage(BookPreviewActivity.SavedImage image) {

        UploadHelper.ImageBean imageBean = new UploadHelper.ImageBean(image.filePath);
        // 失败时再重试一次
        if (UploadTokenManager.uploadTempPhoto(this, imageBean).isSuccess() && !TextUtils.isEmpty(imageBean.ossKey)
                || UploadTokenManager.uploadTempPhoto(this, imageBean).isSuccess() && !TextUtils.isEmpty(imageBean.ossKey)) {
            // The key is stored on the SavedImage itself, which both skips this image on a later
            // upload run and supplies the value that submitImages sends.
            image.errorMessage = imageBean.ossKey;
            handler.sendEmptyMessage(MSG_UPLOAD_OK);
            return;
        }

        // After two failed attempts the run is reported as failed, and all remaining queued
        // uploads and the final notifyUploadDone are dropped.
        handler.sendEmptyMessage(MSG_UPLOAD_FAILED);
        // 取消剩余的上传任务
        workHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the worker thread and hands control back to the UI thread, where MSG_UPLOAD_START
     * calls submitImages.
     */
    private void notifyUploadDone() {
        handler.sendEmptyMessage(MSG_UPLOAD_START);
    }

    /**
     * Consumes every key event so that back cannot close the progress dialog while work is
     * running.
     */
    private static boolean onDialogKey(DialogInterface di, int what, KeyEvent ev) {
        return true;
    }

    private void onEditCancelled() {
        handler.sendEmptyMessage(MSG_SAVE_CANCELLED);
    }

    /**
     * The dialog cannot be dismissed by touch or key; its cancel button calls onEditCancelled,
     * which aborts the run through MSG_SAVE_CANCELLED.
     */
    private void showProgressDialog(boolean showCancel) {
        // Any earlier dialog is closed first, so only one progress dialog exists at a time.
        dismissProgress();

        progressDialog = new ProgressDialog2(this,
                100, "", "正在处理中...", "", BookImagesEditActivity.this::onEditCancelled);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setShowButtons(showCancel);
        progressDialog.setOnKeyListener(BookImagesEditActivity::onDialogKey);
        progressDialog.setOnCancelListener(DialogInterface::dismiss);
        progressDialog.show();
    }

    /**
     * Converts a count into a percentage of totalCount; a total of 0 or less divides by 100
     * instead, so there is no division by zero.
     */
    private void updateProgress(int position, int totalCount) {
        if (null == progressDialog) {
            return;
        }
        // For example, position 3 and total 4 give 300 / 4 = 75%.
        int nProgress = position * 100 / (totalCount > 0 ? totalCount : 100);
        progressDialog.setProgressAndMessage(nProgress, "处理中...");
    }

    /**
     * Clearing the field lets updateProgress ignore late messages once the dialog is gone.
     */
    private void dismissProgress() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Rendered files keyed by page index; it survives rotation through onSaveInstanceState, and an
     * entry is removed when its page is edited again, so that page is rendered anew.
     */
    private final ArrayList<BookPreviewActivity.SavedImage> savedImages = new ArrayList<>();
    private ArrayList<BookPageAdapter.BookPage> selectedImages;
    private int totalCount;
    private int savedCount;
    private static final int MSG_SAVE_PROGRESS = 40;
    private static final int MSG_SAVE_DONE = 41;
    private static final int MSG_SAVE_CANCELLED = 42;
    private static final int MSG_SAVE_ERROR = 43;

    /**
     * Set by the cancel, upload failure and retry messages; renderPages checks it after each page
     * and stops the loop.
     */
    private boolean saveAborted;
    private static final int MSG_UPLOAD_OK = 50;
    private static final int MSG_UPLOAD_RETRY = 51;
    private static final int MSG_UPLOAD_FAILED = 52;
    private static final int MSG_UPLOAD_START = 53;

    /**
     * Written on the worker thread by renderAndSavePage and read on the UI thread by the
     * MSG_SAVE_ERROR handler.
     */
    private String saveErrorFile;

    private boolean submitting;

    /**
     * Returns true only when the chosen cache directory has at least limitMB megabytes free; it
     * prefers BApp.processCacheDir and otherwise uses the external cache directory.
     */
    private boolean checkStorage(int limitMB) {
        File dir;
        if (TextUtils.isEmpty(BApp.processCacheDir)) {
            dir = getExternalCacheDir();
        } else {
            dir = new File(BApp.processCacheDir);
        }

        if (null != dir) {
            //sd卡最小空间
            final long min = limitMB;//min memory in MB
            // Available bytes are divided down to whole megabytes, so for example 31.9 MB free
            // counts as 31 and fails a 32 MB limit.
            final long avai = MoneyFormatter.getAvailableBytes(dir.getAbsolutePath()) / 1024L / 1024L;//memory in MB
            FeatureConfig.logError(TAG, "可用空间:" + avai + "M");
            if (avai < min) {
                showShortToast("存储空间不足!");
                return false;
            }
            return true;
        } else {
            showShortToast("找不到存储卡!");
        }
        return false;
    }

    /**
     * The worker thread is started on first use and reused by later submits until onDestroy quits
     * it.
     */
    private void startSaveTask(@NonNull ArrayList<BookPageAdapter.BookPage> imageUrls) {
        if (null == workThread || null == workHandler) {
            workThread = new HandlerThread("edit_book");
            workThread.start();
            workHandler = new Handler(this.workThread.getLooper());
        }

        // 清理图片内存缓存
        ImageLoader.getInstance().clearMemory(this);
        // The image memory cache is cleared and a collection is requested before rendering,
        // because full-size page bitmaps up to 4096 pixels per side are about to be created.
        System.gc();

        // Rendering runs on the worker looper, so the UI thread stays free to show progress.
        workHandler.post(() -> renderPages(imageUrls));
    }

    /**
     * Renders and saves each edited page in order, stopping at the first failure or cancel, and
     * reports each step to the UI handler.
     */
    private void renderPages(@NonNull ArrayList<BookPageAdapter.BookPage> imagePages) {
        try {
            Canvas canvas = new Canvas();
            Point point = MoneyFormatter.getMaxBitmapSize(canvas);
            // The device's maximum bitmap size is clamped to between 2048 and 4096 pixels per
            // side. For example, a reported 16384 becomes 4096, and a reported 1024 becomes 2048.
            point.x = Math.max(point.x, 2048);
            point.y = Math.max(point.y, 2048);

            point.x = Math.min(point.x, 4096);
            point.y = Math.min(point.y, 4096);

            savedCount = 0;

            for (BookPageAdapter.BookPage page : imagePages) {
                PaperModel paperModel = page.paperModel;
                if (null == paperModel) {
                    continue;
                }

                //是否已经存在此页
                BookPreviewActivity.SavedImage savedImage = findSavedImage(paperModel.getIndex());

                // A page already rendered in an earlier run, for example before an upload failure,
                // is reused instead of being drawn again; pages without a model are skipped.
                if (null == savedImage) {
                    paperModel.setDrawFlag(2);
                    savedImage = renderAndSavePage(paperModel, point.x, point.y);
                    paperModel.setDrawFlag(0);

                    if (null != savedImage) {
                        savedImages.add(savedImage);
                    }
                }
                // A single page that cannot be rendered ends the whole run; pages saved before it
                // stay in savedImages for the next attempt.
                if (null == savedImage) {
                    handler.sendEmptyMessage(MSG_SAVE_ERROR);
                    return;
                }

                // The cancel is checked only after a page finishes, so the page being rendered at
                // that moment still completes.
                if (saveAborted) {
                    handler.sendEmptyMessage(MSG_SAVE_CANCELLED);
                    return;
                }

                ++savedCount;
                handler.sendEmptyMessage(MSG_SAVE_PROGRESS);
            }
            // Reaching here means every page has a saved file; MSG_SAVE_DONE then starts the
            // uploads.
            saveErrorFile = null;
            handler.sendEmptyMessage(MSG_SAVE_DONE);
        } catch (Exception e) {
            String errorMessage = "drawSaveImages异常";
            AppLog.errorWithThrowable(TAG, errorMessage, e);

            saveErrorFile = null;
            handler.sendEmptyMessage(MSG_SAVE_ERROR);
        }
    }

    /**
     * Linear search by page index that returns the first match or null; callers keep at most one
     * entry per index.
     */
    private BookPreviewActivity.SavedImage findSavedImage(int pageIndex) {
        if (savedImages.isEmpty()) {
            return null;
        }

        for (BookPreviewActivity.SavedImage savedImage : savedImages) {
            if (pageIndex == savedImage.pageIndex) {
                return savedImage;
            }
        }

        return null;
    }

    /**
     * Draws one page model into a bitmap limited to the given size, writes it as a JPEG and
     * returns its path and page index, or null if drawing, reading a photo or saving failed.
     */
    private BookPreviewActivity.SavedImage renderAndSavePage(PaperModel paperModel, int width, int height) {
        long ts = System.nanoTime();

        // The sampled cache is created per page and emptied after drawing, so decoded photos are
        // not kept across pages.
        SampledBitmapCache sampledCache = new SampledBitmapCache(width, height, true);
        final Bitmap bitmap;
        paperModel.setDrawFlag(2);

        // PageRenderer.failedImageFile is static. It is cleared before rendering and copied
        // afterwards, so only a file missing during this page's render is reported.
        PageRenderer.failedImageFile = null;
        saveErrorFile = null;

        bitmap = PageRenderer.createBitmap(paperModel, sampledCache);

        saveErrorFile = PageRenderer.failedImageFile;
        PageRenderer.failedImageFile = null;

        // Photo bitmaps are released right after drawing; only the page bitmap is still needed,
        // for saving.
        sampledCache.getCache().clear();

        FeatureConfig.logError(TAG, "create:" + ((System.nanoTime() - ts) / 1000000));

        if (null == bitmap) {
            return null;
        }

        // A page drawn while a photo file was missing is rejected rather than saved with a gap,
        // and saveErrorFile keeps the file name for the error toast.
        if (!TextUtils.isEmpty(saveErrorFile)) {
            AppLog.error(TAG, "导出照片书图片出错,index=" + paperModel.getIndex() + ",file:" + saveErrorFile);
            return null;
        }

        File file = saveBitmap(bitmap, paperModel.getIndex());

        // The page bitmap is recycled whether or not saving worked, so a failed save does not keep
        // the large bitmap in memory.
        BitmapUtils.recycleBitmap(bitmap);

        FeatureConfig.logError(TAG, "save:" + ((System.nanoTime() - ts) / 1000000));

        if (null == file) {
            return null;
        }

        BookPreviewActivity.SavedImage savedImage = new BookPreviewActivity.SavedImage();
        savedImage.filePath = file.getAbsolutePath();
        savedImage.pageIndex = paperModel.getIndex();

        return savedImage;
    }

    /**
     * Writes the bitmap as JPEG at quality 95 to a fresh temp file and returns it only when
     * compress reports success; every exception is logged and turns into null.
     */
    private File saveBitmap(Bitmap bitmap, int page) {
        try {
            if (null == bitmap) {
                FeatureConfig.logError(TAG, "图片为空,保存失败");
                return null;
            }

            File tempFile = createTempFile(page);
            if (null == tempFile) {
                FeatureConfig.logError(TAG, "保存路径异常");
                return null;
            }

            boolean done = false;
            OutputStream os = null;
            try {
                if (!tempFile.getParentFile().exists()) {
                    tempFile.getParentFile().mkdirs();
                }

                os = new BufferedOutputStream(new FileOutputStream(tempFile));
                // compress returns false when the encoder could not write; that result decides
                // whether the file is returned.
                done = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
            } catch (Exception e1) {
                AppLog.printError(e1);
            } finally {
                try {
                    if (null != os) {
                        os.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!done) {
                FeatureConfig.logError(TAG, "保存失败:" + tempFile.getCanonicalPath());
            }

            if (done) {
                return tempFile;
            } else {
                return null;
            }
        } catch (Exception e) {
            AppLog.printError(e);
        }

        return null;
    }

    /**
     * The back key only closes the screen when backPressed was set earlier in the same press; it
     * is reset on every key-up, and back is consumed either way.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean back = backPressed;
        backPressed = false;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (back) {
                goBack();
            }
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Handles the two child results: picked photos become a new page model sent to the editor, and
     * an edited model is cached for its page index.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (REQUEST_PICK_IMAGE == requestCode) {
            if (Activity.RESULT_OK != resultCode || null == data) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (null == bundle) {
                return;
            }

            Asset asset = bundle.getParcelable("IMAGE_ASSET");
            ArrayList<String> selectedList = bundle.getStringArrayList("IMAGE_ASSET_LIST");

            // A multi-select result is signalled by the IMAGE_ASSET_LIST extra, but the assets
            // themselves come from the SelectedAssets singleton; a single IMAGE_ASSET is the
            // fallback. The singleton is cleared in both cases, so stale selections do not carry
            // over.
            if (null != selectedList && !SelectedAssets.getInstance().getSelected().isEmpty()) {
                applyPickedAssets(SelectedAssets.getInstance().getSelected());
                SelectedAssets.getInstance().clearSelected();
            } else {
                if (null != asset) {
                    ArrayList<Asset> list = new ArrayList<>();
                    list.add(asset);
                    applyPickedAssets(list);
                    SelectedAssets.getInstance().clearSelected();
                } else {
                    AppLog.debug(TAG, "未选择图片!");
                }
            }
        } else if (REQUEST_EDIT_IMAGE == requestCode) {
            //编辑图片返回
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            // The edited model is stored under editIndex, which openEditor set before launching
            // the picker or editor; a restored editIndex keeps this working after a rotation.
            if (null != sharedPaperModel) {
                modelCache.put(editIndex, sharedPaperModel);
                // 该页已重新编辑,旧的导出图片不再使用
                BookPreviewActivity.SavedImage oldImage = findSavedImage(sharedPaperModel.getIndex());
                if (null != oldImage) {
                    // Removing the stale file forces renderPages to draw this page again on the
                    // next submit instead of reusing the old export.
                    savedImages.remove(oldImage);
                }
            }
            // 延迟刷新列表
            handler.postDelayed(() -> refreshAfterEdit(), 100);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Restores arguments, exits when the template ID or work number is missing, builds the list,
     * starts loading pages, and applies the template at once if it is local or fetches its info
     * otherwise.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over intent extras, so the editIndex and rendered files saved
        // before a recreation come back.
        final Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        readArguments(args);

        if (TextUtils.isEmpty(templateId) || TextUtils.isEmpty(workNo)) {
            showShortToast("数据错误");
            finish();
            return;
        }

        setContentView(R.layout.activity_book_images_edit);

        bindViews();
        initViews();

        // Pages are requested before the template is resolved; the two requests run independently,
        // each guarded by its own flag.
        loadImages();
        //模板图片
        if (null == templateItem) {
            //优先使用本地模板包
            templateItem = TemplateManager.getInstance().findTemplate(templateId);
            if (null == templateItem) {
                // A null page means the MSG_TEMPLATE_LOADED handler only applies the template and
                // opens nothing.
                loadTemplate(null);
            }
        }
        if (null != templateItem) {
            applyTemplate(templateItem);
        }

        UploadTokenManager.refreshTokens("temp");

        FeatureConfig.UmengEvents.onEvent(this, "book_edit");
    }

    /**
     * Reads the three core keys, resolves the template, and restores editIndex and the rendered
     * file list; a null bundle leaves every field at its default.
     */
    private void readArguments(Bundle bundle) {
        if (null == bundle) {
            return;
        }
        templateId = bundle.getString("TEMPLATE_ID");
        productSku = bundle.getLong("KEY_PRODUCT_SKU");
        workNo = bundle.getString("KEY_WORK_NO");

        // If TemplateManager doesn't know the template, a TemplateBase passed under
        // EXTRA_TEMPLATE_BASE is converted, merged and looked up again.
        templateItem = TemplateManager.getInstance().findTemplate(templateId);
        if (null == templateItem) {
            final BookPreviewActivity.TemplateBase item = bundle.getParcelable(EXTRA_TEMPLATE_BASE);
            if (null != item) {
                ArrayList<ProductEditItem> list = new ArrayList<>();
                list.add(item.toTemplateModel());
                TemplateManager.getInstance().mergeTemplates(list);

                templateItem = TemplateManager.getInstance().findTemplate(templateId);
            }
        }

        editIndex = bundle.getInt(EXTRA_EDIT_INDEX, -1);

        // Rendered files from before a recreation replace the current list, so completed renders
        // and upload keys are kept.
        ArrayList<BookPreviewActivity.SavedImage> imageList = bundle.getParcelableArrayList(EXTRA_LOCAL_FILE_LIST);
        if (null != imageList) {
            savedImages.clear();
            savedImages.addAll(imageList);
        }
    }

    private static final String EXTRA_LOCAL_FILE_LIST = "EXTRA_LOCAL_FILE_LIST";

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Saves the same three keys that start() puts in the intent, plus the edit index and rendered
     * files, so readArguments can restore either source the same way.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("TEMPLATE_ID", templateId);
        outState.putLong("KEY_PRODUCT_SKU", productSku);
        outState.putString("KEY_WORK_NO", workNo);
        outState.putInt(EXTRA_EDIT_INDEX, editIndex);

        // The list is written only when non-empty; on restore a missing list leaves savedImages
        // empty.
        if (!savedImages.isEmpty()) {
            outState.putParcelableArrayList(EXTRA_LOCAL_FILE_LIST, savedImages);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Drops queued worker tasks before quitting the thread; a render already running finishes, but
     * its later handler messages go through the WeakHandler.
     */
    @Override
    protected void onDestroy() {
        if (null != workHandler) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }

        if (null != workThread) {
            workThread.quit();
            workThread = null;
        }

        dismissProgress();

        super.onDestroy();
    }
}
