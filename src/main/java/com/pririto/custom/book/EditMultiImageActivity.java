/*
 * Edits the pages of a photo book one at a time on a clone of the chosen page. onCreate restores
 * the page list and the index from the saved state or the intent extras, and refreshPage binds the
 * clone to ImageEditView and starts async image loads that fill a per-path bitmap cache. Picker,
 * swap, font and text actions change only the clone. saveEdits copies it into the matching shared
 * page by uuid and sends MSG_SAVED, which onMessage turns into page navigation or finishEdit. In
 * works mode, renderAndUpload instead chains render, JPEG write, upload and submit on a background
 * HandlerThread, and each outcome comes back through the activity's message handler.
 */
package com.pririto.custom.book;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.DialogFragment;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.picker.ImageItem2;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.FontManager;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.edit.FontListFragment;
import com.pririto.custom.edit.ImageEditView;
import com.pririto.custom.edit.MeasureTextEditFragment;
import com.pririto.custom.edit.TemplateEditFragment;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.BitmapCache;
import com.pririto.custom.edit.model.Comp;
import com.pririto.custom.edit.model.PageRenderer;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.PaperModelUpdater;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.edit.model.SampledBitmapCache;
import com.pririto.custom.edit.model.TemplateModel;
import com.pririto.custom.edit.model.TextFitUtils;
import com.pririto.custom.edit.model.TextInfo;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PhotoLoader;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.custom.upload.UploadHelper;
import com.pririto.custom.upload.UploadTokenManager;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Edits the pages of a photo book one page at a time. In the default mode the pages come from
 * BookPreviewActivity and the user can step between them. In works-edit mode (EDIT_MODE_SINGLE)
 * there is only BookImagesEditActivity.sharedPaperModel; the rendered page is uploaded and submitted
 * for the works number instead of being saved locally. The page on screen is always a clone, and
 * edits reach the shared list only through saveEdits.
 */
public class EditMultiImageActivity extends BaseActivity
        implements View.OnClickListener,
        MeasureTextEditFragment.EditCallback,
        FontListFragment.OnFontSelectedListener,
        TemplateEditFragment.EditListener {

    private static final String LOG_TAG = "EditMultiImageActivity";

    /**
     * Message codes for onMessage. MSG_SAVED carries promptContinue in arg1 and the navigation
     * direction in arg2. The upload and submit codes come from the save thread or from the network
     * callback.
     */
    private static final int MSG_SAVED = 1;
    private static final int MSG_UPLOAD_FAILED = 10;
    private static final int MSG_UPLOAD_SUCCESS = 11;
    private static final int MSG_REFRESH_VIEW = 100;
    private static final int MSG_SUBMIT_FAILED = 21;
    private static final int MSG_SUBMIT_SUCCESS = 20;

    private ImageEditView imageEditView;
    private TextView pageNameText;
    private View coverProgress;
    private View prevButton;
    private View nextButton;
    /**
     * Set when the text editor dialog is shown. Cleared when the dialog reports back through
     * onEditFinished or updateLabelIndex.
     */
    private MeasureTextEditFragment measureTextFragment;
    private FontListFragment fontFragment;

    /**
     * Print size from the launching extras or saved state. When it is null, startImagePicker
     * builds one from the template's paper size.
     */
    private CustomSize printSize;

    /**
     * Text component that the font, size and editor actions work on. refreshPage resets it to the
     * page's first text, or to null when the page has no texts.
     */
    private PaperModel.TextComp selectedText;
    private String fontName;
    /**
     * Only restoreInstanceState sets this. When it is true, refreshPage reopens the font list each
     * time it runs.
     */
    private boolean fontChanged;

    /**
     * Built from templateDocument in onCreate and handed to the edit view. Its cache is emptied on
     * every page change and in onDestroy.
     */
    private com.pririto.custom.edit.BitmapCache templateBitmapCache;

    /**
     * Image slot that the picker replaces. refreshPage sets it to the page's first image, and
     * onImageChange sets it to the tapped image.
     */
    private PaperModel.ImageComp selectedImage;

    private TemplateEditFragment templateFragment;

    /**
     * Either EDIT_MODE_DEFAULT or EDIT_MODE_SINGLE, read from the bundle. isWorksEditMode is the
     * only test of it.
     */
    private int editMode = EDIT_MODE_DEFAULT;

    private String productType;

    /**
     * Works number in works mode. renderAndUpload will not start without it, and
     * uploadCoverToServer sends it with the submitted photo.
     */
    private String worksNo;
    private boolean firstEdit;
    /**
     * Label shown for the single page in works mode, in place of the label computed from the page
     * index.
     */
    private String pageName;

    /**
     * Copy of BookPreviewActivity.pageFileCounts taken in onCreate and again after each save.
     * finishEdit restores it into the shared map.
     */
    private final SimpleArrayMap<String, Integer> imageUseCounts = new SimpleArrayMap<>(INITIAL_CACHE_SIZE);

    /**
     * Bundle keys shared by the intent builders, onSaveInstanceState and restoreInstanceState. A
     * key must be the same string wherever it is written and read, or that value silently comes
     * back as 0, false or null.
     */
    private static final String IMAGE_WIDTH_KEY = "IMAGE_WIDTH_KEY";
    private static final String CHANGE_IMAGE_INDEX = "CHANGE_IMAGE_INDEX";
    private static final String EXTRA_PAGE_NAME = "EXTRA_PAGE_NAME";
    private static final String EXTRA_FONT_CHANGE = "EXTRA_FONT_CHANGE";
    private static final String EXTRA_MODEL_LIST = "EXTRA_MODEL_LIST";
    private static final String EXTRA_MODEL_EDITED = "EXTRA_MODEL_EDITED";

    private static final int REQUEST_PICK_IMAGE = 1;

    /**
     * 默认
     */
    private static final int EDIT_MODE_DEFAULT = 0;

    /**
     * 单页修改模式
     */
    private static final int EDIT_MODE_SINGLE = 1;

    /**
     * Initial capacity of imageUseCounts.
     */
    public static final int INITIAL_CACHE_SIZE = 128;

    /**
     * Target of every MSG_ message sent in this class and of the failure runnables that renderPage
     * posts from the save thread.
     */
    private final BaseActivity.ActivityPresenter messageHandler = new ActivityPresenter(this);

    /**
     * One listener shared by every BitmapLoadTask that loadImageAsync starts.
     */
    private final BitmapUtils.ImageLoadingListener imageLoadingListener = new EditMultiImageActivity.ImageLoadListener();

    /**
     * 待编辑的文件
     */
    private final ArrayList<PaperModel> paperModels = new ArrayList<>();

    /**
     * 已经修改的页面
     */
    private final ArrayList<Integer> editedIndexes = new ArrayList<>();

    /**
     * 当前页
     */
    private PaperModel currentPaper;

    /**
     * 页面索引
     */
    private int editIndex;

    /**
     * Background thread for the works-mode render, upload and submit steps. releaseSaveThread sets
     * saveHandler back to null, and saveEdits and renderAndUpload check for that.
     */
    private HandlerThread saveThread;
    private Handler saveHandler;

    private int bookTexture;

    /**
     * Preview bitmaps for the page on screen. ImageLoadListener fills it, and every page change
     * empties it.
     */
    private HashBitmapCache bitmapCache = new HashBitmapCache();

    private int imageWidth;

    /**
     * 修改的图片的索引
     */
    private int changeImageIndex = 0;

    private int textSizeAdjust = 0;

    /**
     * Template found by the page's template id in onCreate. onCreate finishes when the lookup
     * fails, so later code treats it as non-null.
     */
    private ProductEditItem templateDocument;

    /**
     * One bitmap per path. get ignores the requested size and config, and putBitmap returns the
     * bitmap it replaced. Null paths and bitmaps are never stored.
     */
    private static class HashBitmapCache implements BitmapCache {
        private Hashtable<String, Bitmap> bitmaps = new Hashtable<>();

        @Override
        public Bitmap get(String imgPath, int w, int h, Bitmap.Config config) {
            if (imgPath == null) return null;

            return bitmaps.get(imgPath);
        }

        @Override
        public boolean isRecyclable() {
            return false;
        }

        /**
         * Returns the live table, so clearBitmapCache and onDestroy can empty it in place.
         */
        public Hashtable<String, Bitmap> getBitmaps() {
            return bitmaps;
        }

        public Bitmap putBitmap(String imgPath, Bitmap bitmap) {
            if (imgPath == null || bitmap == null) return null;

            return bitmaps.put(imgPath, bitmap);
        }

        @Override
        public Bitmap remove(String imgPath) {
            return bitmaps.remove(imgPath);
        }
    }

    /**
     * Only a non-null result is cached. The first image to arrive or fail hides the progress
     * cover, not the last.
     */
    private class ImageLoadListener implements BitmapUtils.ImageLoadingListener {

        @Override
        public void onLoadFailed(String imgPath, BitmapUtils.ImageLoadingListener.FailType failReason) {
            AppConstants2.logError(LOG_TAG, "onLoadingFailed");
            coverProgress.setVisibility(View.GONE);
        }

        @Override
        public void onLoadStart(String imgPath) {
            AppConstants2.logError(LOG_TAG, "onLoadingStarted");
        }


        @Override
        public void onLoadCancelled(String imgPath) {
            AppConstants2.logError(LOG_TAG, "onLoadingCancelled");
        }

        @Override
        public void onLoadComplete(String imgPath, Bitmap loadedImage) {
            AppConstants2.logError(LOG_TAG, "onLoadingComplete");
            if (null != loadedImage) {
                cacheBitmap(imgPath, loadedImage);
            }
            coverProgress.setVisibility(View.GONE);

        }


    }

    private void afterCreate() {

    }

    /**
     * Rebinds the screen to currentPaper after any page change. It updates the arrows, resets both
     * selections to the first components, drops the previous page's bitmaps and records the page
     * as shown. Then it starts the image loads and recomputes the selected text's size.
     */
    private void refreshPage() {
        // Example with three pages: editIndex 0 disables only previous, editIndex 2 disables only
        // next, and a single page disables both.
        if (editIndex <= 0) {
            prevButton.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
        }

        if (editIndex >= paperModels.size() - 1) {
            nextButton.setEnabled(false);
        } else {
            nextButton.setEnabled(true);
        }

        // currentPaper is null here only when restoring failed, and then the activity closes
        // instead of binding an empty page.
        if (null == currentPaper) {
            showShortToast("数据错误!");
            finish();
            return;
        }

        if (currentPaper.getImages().isEmpty()) {
            selectedImage = null;
        } else {
            selectedImage = currentPaper.getImages().get(0);
        }

        if (currentPaper.getTexts().isEmpty()) {
            selectedText = null;
        } else {
            selectedText = currentPaper.getTexts().get(0);
        }

        clearCompositeCache();
        clearBitmapCache();

        // Records the page's own index, and only once, so revisiting a page adds no duplicate.
        if (!editedIndexes.contains(currentPaper.getIndex())) {
            editedIndexes.add(currentPaper.getIndex());
        }

        imageEditView.setPaperModel(currentPaper, bitmapCache, templateBitmapCache, null);
        loadPageImages();
        if (fontChanged) {
            showFontFragment();
        }
        refreshTextSize();

        if (isWorksEditMode()) {
            pageNameText.setText(FormatUtils.nullToEmpty(pageName));
        } else {
            // Default mode labels the page from its own index and the total page count.
            pageNameText.setText(FormatUtils.nullToEmpty(BookPreviewActivity.formatPageLabel(currentPaper.getIndex(), paperModels.size(), true)));
        }
    }

    /**
     * Requests every image and image-text file of the page. With none that exists, the cover is
     * hidden here; otherwise the load listener hides it.
     */
    private void loadPageImages() {
        if (null == currentPaper) return;

        boolean mustWait = false;
        ArrayList<ImageItem2> list = new ArrayList<>();

        for (PaperModel.ImageComp comp : currentPaper.getImages()) {
            if (TextUtils.isEmpty(comp.file)) {
                continue;
            }
            ImageItem2.addTo(list, comp.file, comp.width, comp.height);
        }

        for (PaperModel.ImageTextComp comp : currentPaper.getImageTexts()) {
            if (TextUtils.isEmpty(comp.file())) {
                continue;
            }

            ImageItem2.addTo(list, comp.file(), comp.width, comp.height);
        }

        for (ImageItem2 item : list) {
            loadImageAsync(item.getPath(), item.getWidth(), item.getHeight());
            // Existence is checked separately because loadImageAsync silently skips missing files.
            // If every listed file is missing, no listener callback will ever hide the cover.
            if (null != item.getPath() && new File(item.getPath()).exists()) {
                mustWait = true;
            }
        }

        if (!mustWait) {
            coverProgress.setVisibility(View.GONE);
        }
    }


    /**
     * Asks before leaving with unsaved edits. Saving goes through saveEdits, which finishes once
     * MSG_SAVED is handled. Discarding finishes at once and restores the image counts from the
     * snapshot.
     */
    private void promptSaveOnExit() {
        ConfirmDialog.ConfirmDialogListener l = new ConfirmDialog.ConfirmDialogListener() {
            /**
             * 单击确定按钮
             */
            @Override
            public void onConfirm() {
                saveEdits(false, false);
            }

            @Override
            public void onCancel() {
                finishEdit(true);
            }
        };

        ConfirmDialog dialog = new ConfirmDialog(this, "是否保存?", "不保存", "保存", l);
        dialog.show();
    }

    /**
     * Same choice before moving to a neighbouring page. Discarding first clears the edited flag
     * through continueAfterSave, so the navigation method does not prompt again. It then rebuilds
     * the shared counts, which the picker may have changed for the discarded page.
     */
    private void promptSaveThenNavigate(boolean next) {
        ConfirmDialog.ConfirmDialogListener l = new ConfirmDialog.ConfirmDialogListener() {
            /**
             * 单击确定按钮
             */
            @Override
            public void onConfirm() {
                saveEdits(true, next);
            }

            @Override
            public void onCancel() {
                continueAfterSave(next);
                BookPreviewActivity.rebuildPageFileCounts();
            }
        };

        ConfirmDialog dialog = new ConfirmDialog(this, "是否保存修改?", "不保存", "保存", l);
        dialog.show();
    }

    /**
     * Runs after a save or a discard. next picks the direction, and the edited flag must be false
     * first, or the navigation method would prompt again.
     */
    private void continueAfterSave(boolean next) {
        imageEditView.setEdited(false);
        if (next) {
            showNextPage();
        } else {
            showPreviousPage();
        }
    }

    /**
     * Works-mode exit for both back and save. Confirming renders and uploads the page; cancelling
     * closes without setting a result.
     */
    private void confirmUploadReplace() {
        MessageDialogFragment.ButtonClickListener l = new MessageDialogFragment.ButtonClickListener() {
            @Override
            public void onOkClick(String name, String button) {
                //上传替换图片
                renderAndUpload();
            }

            @Override
            public void onCancelClick(String name, String param) {
                finish();
            }
        };

        MessageDialogFragment.showDialogWithListenerNoTitle(getSupportFragmentManager(),
                "是否上传此图替换原图？", "取消", "上传", l);
    }

    /**
     * Moves one page forward unless already on the last page. With pending edits it prompts and
     * returns, and the prompt calls back here once the edited flag is cleared.
     */
    private void showNextPage() {
        if (editIndex >= paperModels.size() - 1) {
            return;
        }

        if (imageEditView.isEdited()) {
            promptSaveThenNavigate(true);
            return;
        }

        editIndex++;
        PaperModel old = currentPaper;
        if (null != old) {
            // The outgoing page gets draw flag 0 and the new clone gets 1; renderPage sets 2 for
            // the length of a render.
            old.setDrawFlag(0);
        }

        // Each visit builds a fresh clone. Discarded edits to this page are lost, and saved ones
        // reappear because saveEdits already copied them into the shared page.
        currentPaper = this.paperModels.get(editIndex).cloneNew();
        currentPaper.setDrawFlag(1);
        refreshPage();
    }

    private void showPreviousPage() {
        if (editIndex <= 0) {
            return;
        }

        if (imageEditView.isEdited()) {
            promptSaveThenNavigate(false);
            return;
        }

        editIndex--;
        PaperModel old = currentPaper;
        if (null != old) {
            old.setDrawFlag(0);
        }

        currentPaper = this.paperModels.get(editIndex).cloneNew();
        currentPaper.setDrawFlag(1);
        refreshPage();
    }

    /**
     * Order matters here. State is restored before the checks, the count snapshot is taken before
     * a picker result can change the shared map, and the views are bound before refreshPage uses
     * them.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Resets the picker's current file; startImagePicker sets it to the slot being replaced.
        PickerActivity.currentFile = null;

        // A non-null bundle means the activity is being recreated, so saved state takes precedence
        // over the launching extras.
        restoreInstanceState(null == bundle ? getIntent().getExtras() : bundle);

        // Both template ids are required because the template lookup below and
        // showTemplateFragment depend on them.
        if (paperModels.isEmpty() || null == currentPaper
                || TextUtils.isEmpty(currentPaper.getTemplateID())
                || TextUtils.isEmpty(currentPaper.getTemplatePageID())) {
            showShortToast("数据异常!");
            finish();
            return;
        }

        templateDocument = TemplateManager.getInstance().findTemplate(currentPaper.getTemplateID());

        if (null == templateDocument) {
            showShortToast("数据异常!");
            finish();
            return;
        }
        //记录编辑之前的图片计数
        if (null != BookPreviewActivity.pageFileCounts) {
            imageUseCounts.clear();
            imageUseCounts.putAll(BookPreviewActivity.pageFileCounts);
        }
        currentPaper.setDrawFlag(1);
        templateBitmapCache = new com.pririto.custom.edit.BitmapCache(templateDocument);

        // Empties the image loader's memory cache and asks for a collection before the page
        // previews start loading.
        ImageLoader.getInstance().clearMemory(this);
        System.gc();

        setContentView(R.layout.activity_edit_multi_image);

        startSaveThread();
        bindViews();

        // After recreation the fragment manager brings back the font list. It stays hidden until
        // refreshPage decides whether to show it.
        if (bundle != null) {
            String fontTag = FontListFragment.class.getName();
            fontFragment = (FontListFragment) getSupportFragmentManager().findFragmentByTag(fontTag);
            if (fontFragment != null) {
                getSupportFragmentManager().beginTransaction().hide(fontFragment).commit();
            }
        }

        refreshPage();
        // Applied after refreshPage has bound the page, so the view that now shows the page
        // carries the restored unsaved-edit flag. Then it is reset, so it is used only once.
        if (edited) {
            imageEditView.setEdited(true);
            edited = false;
        }
        afterCreate();
    }

    private void clearCompositeCache() {
        if (templateBitmapCache != null) {
            templateBitmapCache.getCache().clear();
        }
    }

    private void clearBitmapCache() {
        if (null != bitmapCache) {
            bitmapCache.getBitmaps().clear();
        }
    }

    @Override
    public void setupStatusBar() {
        hideStatusBar();
    }

    /**
     * Gives the text editor the selected text only when it is a LabelComp; any other kind of text
     * yields null.
     */
    @Override
    public PaperModel.LabelComp getLabelComp() {
        if (null != selectedText && selectedText instanceof PaperModel.LabelComp) {
            return (PaperModel.LabelComp) selectedText;
        } else {
            return null;
        }
    }

    private void onCoverClick(View v) {

    }

    /**
     * Consumes every touch on the progress cover, so nothing underneath reacts while it is shown.
     * ACTION_UP is forwarded as a click to onCoverClick.
     */
    private boolean onCoverTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            v.performClick();
        }
        return true;
    }

    /**
     * A touch anywhere on the main content closes the edit view's popup. Returning false lets the
     * touch go on to normal handling.
     */
    private boolean onCanvasTouch(View view, MotionEvent motionEvent) {
        imageEditView.hidePopup();
        return false;
    }

    /**
     * Must run after setContentView and before refreshPage, which uses the arrows, the page label
     * and the cover.
     */
    private void bindViews() {
        findViewById(R.id.main_content).setOnTouchListener((view, motionEvent) -> onCanvasTouch(view, motionEvent));
        findViewById(R.id.btn_cancel_collage).setOnClickListener(this);
        findViewById(R.id.btn_save_collage).setOnClickListener(this);
        applyTopPadding(findViewById(R.id.btn_cancel_collage));
        applyTopPadding(findViewById(R.id.btn_save_collage));

        imageEditView = findViewById(R.id.edit_view);

        pageNameText = findViewById(R.id.txt_page_name);
        prevButton = findViewById(R.id.img_pre);
        nextButton = findViewById(R.id.img_next);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Works mode edits a single page, so the arrows are hidden but keep their layout space.
        if (isWorksEditMode()) {
            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }


        coverProgress = findViewById(R.id.process_cover);
        coverProgress.setOnClickListener(v -> onCoverClick(v));
        coverProgress.setOnTouchListener((v, event) -> onCoverTouch(v, event));
        // The cover starts visible. The first image callback hides it, or loadPageImages does when
        // there is nothing to wait for.
        coverProgress.setVisibility(View.VISIBLE);

        imageEditView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        imageEditView.setOnEditListener(editListener);


    }

    private boolean isWorksEditMode() {
        return EDIT_MODE_SINGLE == editMode;
    }

    /**
     * Does nothing if the thread already exists. Everything posted to saveHandler runs in order on
     * this one background thread.
     */
    private void startSaveThread() {
        if (null != saveThread) return;

        saveThread = new HandlerThread("EditSaveThread");
        saveThread.start();
        saveHandler = new Handler(saveThread.getLooper());
    }

    /**
     * Queued work is removed before the looper quits, so a render or upload still waiting when
     * this is called never runs. A step that is already running carries on.
     */
    private void releaseSaveThread() {
        if (null != saveHandler) {
            saveHandler.removeCallbacksAndMessages(null);
            saveHandler = null;
        }

        if (null != saveThread) {
            saveThread.quit();
            saveThread = null;
        }
    }

    /**
     * An open template editor takes back first, either by handling it itself or by being hidden.
     * After that, works mode always asks about uploading, and default mode asks only when the page
     * has edits.
     */
    private void handleBack() {
        if (null != templateFragment && templateFragment.isVisible()) {
            if (templateFragment.handleBack()) {
                return;
            }
            getSupportFragmentManager().beginTransaction().hide(templateFragment).commit();
            return;
        }

        imageEditView.hidePopup();
        if (isWorksEditMode()) {
            confirmUploadReplace();
            return;
        }

        if (imageEditView.isEdited()) {
            promptSaveOnExit();
        } else {
            finishEdit(true);
        }
    }

    /**
     * Copies the clone into the shared page: the entry at editIndex when its uuid matches,
     * otherwise the first entry with the same uuid. When no entry matches, nothing is copied but
     * the save still completes. The copy happens on the calling thread; saveHandler is only
     * checked for null. MSG_SAVED carries promptContinue and afterSave as 1 or 0.
     */
    private void saveEdits(boolean promptContinue, boolean afterSave) {
        PaperModel newModel = currentPaper;

        if (null == newModel || null == saveHandler) {
            finishEdit(true);
            return;
        }

        newModel.setDrawFlag(0);

        // Fast path, because the clone is normally taken from this very position.
        if (editIndex >= 0 && editIndex < paperModels.size() && paperModels.get(editIndex).getUuid().equals(newModel.getUuid())) {
            //替换原来的模板页面为现在编辑的页面
            PaperModel origin = paperModels.get(editIndex);
            origin.updateData(newModel);
            origin.updateTime = System.currentTimeMillis();
        } else {
            //没有找到索引
            for (PaperModel model : paperModels) {
                if (model.getUuid().equals(newModel.getUuid())) {
                    model.updateData(newModel);
                    model.updateTime = System.currentTimeMillis();
                    break;
                }
            }
        }
        // Rebuilt after the copy, so the counts match the saved page, including any picker
        // replacements. The snapshot is refreshed too, so finishEdit keeps this save's counts.
        BookPreviewActivity.rebuildPageFileCounts();
        if (null != BookPreviewActivity.pageFileCounts) {
            imageUseCounts.clear();
            imageUseCounts.putAll(BookPreviewActivity.pageFileCounts);
        }
        coverProgress.setVisibility(View.VISIBLE);
        Message.obtain(messageHandler, MSG_SAVED, promptContinue ? 1 : 0, afterSave ? 1 : 0).sendToTarget();
    }


    /**
     * Works mode never saves locally. Default mode saves only when there are edits, and otherwise
     * finishes and restores the counts from the snapshot.
     */
    private void onSaveClicked() {
        imageEditView.hidePopup();

        if (isWorksEditMode()) {
            confirmUploadReplace();
            return;
        }

        if (imageEditView.isEdited()) {
            //保存原来的页面
            saveEdits(false, false);
        } else {
            showShortToast("已保存");
            finishEdit(true);
        }

    }


    /**
     * Opens the picker for one asset to replace selectedImage. Before launching it records the
     * slot position, resets the global app config and clears any previous selection.
     */
    private void startImagePicker() {
        //change image
        MobclickAgent.onEvent(this, "book_change_image");
        if (null == selectedImage) {
            return;
        }
        if (imageEditView != null) {
            imageEditView.stopFlash();
        }

        // The position is kept rather than the object because currentPaper is serialized on
        // recreation, and the restored clone holds different objects.
        changeImageIndex = currentPaper.getImages().indexOf(selectedImage);

        PickerActivity.currentFile = selectedImage.file;

        // Replaces the global app config with the template's paper size and fixed paper and
        // material types for the picker session.
        BApp.appConfig = new App();
        BApp.appConfig.setSizeType(templateDocument.getPaperSize().getID());
        BApp.appConfig.setPaperType(App.PrintPaperType.Fuji.getID());
        BApp.appConfig.setMaterialType(App.PrintMaterialType.Matt.getID());

        SelectedAssets.getInstance().clearSelected();

        Intent intent2 = PickerActivity.newIntent(this, 1,
                1, 0, printSize == null ? CustomSize.get(templateDocument.getPaperSize()) : printSize, true, true, productType);

        this.startActivityForResult(intent2, REQUEST_PICK_IMAGE);
    }

    /**
     * Replaces the remembered slot with the picked asset and keeps the shared use counts in step.
     * The old file loses one use, and the new file gains one or starts at 1. Example: with a.jpg
     * at 2 and b.jpg absent, picking b.jpg over a.jpg gives a.jpg 1 and b.jpg 1. Picking the same
     * file decrements and then increments it, leaving its count unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (REQUEST_PICK_IMAGE == requestCode && RESULT_OK == resultCode
                && intent != null && intent.getExtras() != null) {
            //替换图片
            Asset itemSingle = intent.getExtras().getParcelable("IMAGE_ASSET");

            if (null == itemSingle) {
                return;
            }

            AppConstants2.logError(LOG_TAG, "select:" + itemSingle.file());

            if (changeImageIndex >= 0 && null != currentPaper && changeImageIndex < currentPaper.getImages().size()) {
                selectedImage = currentPaper.getImages().get(changeImageIndex);

                //跟多页图片计数
                if (null != BookPreviewActivity.pageFileCounts) {
                    Integer value;
                    //原图减少一次计数
                    if (!TextUtils.isEmpty(selectedImage.file) && BookPreviewActivity.pageFileCounts.containsKey(selectedImage.file)) {
                        value = BookPreviewActivity.pageFileCounts.get(selectedImage.file);
                        // A key that is present but mapped to null is counted as 0.
                        if (null == value) {
                            value = 0;
                        }
                        BookPreviewActivity.pageFileCounts.put(selectedImage.file, value - 1);
                    }
                    //新图片增加一次计数
                    if (!TextUtils.isEmpty(itemSingle.file())) {
                        if (BookPreviewActivity.pageFileCounts.containsKey(itemSingle.file())) {
                            value = BookPreviewActivity.pageFileCounts.get(itemSingle.file());
                            if (null == value) {
                                value = 0;
                            }
                            BookPreviewActivity.pageFileCounts.put(itemSingle.file(), value + 1);
                        } else {
                            BookPreviewActivity.pageFileCounts.put(itemSingle.file(), 1);
                        }
                    }
                }

                // The file changes only after the counts are updated, because the count update
                // reads selectedImage.file as the old file.
                selectedImage.setImageCompFile(itemSingle);
                if (null != imageEditView) {
                    imageEditView.setEdited(true);
                    imageEditView.postInvalidate();
                }
                // Loads the new preview; cacheBitmap redraws once it arrives.
                loadImageAsync(selectedImage.file, selectedImage.width, selectedImage.height);

                //更新时间
                ArrayList<PaperModel.DateComp> dates = currentPaper.getDateComps();
                if (null != dates && !dates.isEmpty()) {
                    for (PaperModel.DateComp dateComp : dates) {
                        if ( changeImageIndex == dateComp.picIndex) {
                            long dateTaken = PaperModelUpdater.updateDate(dateComp, selectedImage.dataTaken, selectedImage.file);
                            selectedImage.dataTaken = dateTaken;
                            currentPaper.setDate(dateTaken);
                            break;
                        }
                    }
                }

                //更新位置
                ArrayList<PaperModel.AddressComp> addresses = currentPaper.getAddressComps();
                if (null != addresses && !addresses.isEmpty()) {
                    for (PaperModel.AddressComp item : addresses) {
                        if ( changeImageIndex == item.picIndex) {
                            PaperModelUpdater.updateAddress(item, selectedImage.file, addressCallback);
                            break;
                        }
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private PaperModelUpdater.OnFinishListener addressCallback = () -> sendRefreshMessage();

    @Override
    public void onMessage(Message msg) {
        if (null == msg) return;

        switch (msg.what) {
            case MSG_SAVED: {
                coverProgress.setVisibility(View.GONE);
                if (null != imageEditView) {
                    imageEditView.setEdited(false);
                }

                // Decodes the saveEdits flags: arg1 of 1 means go on to a neighbouring page, and
                // arg2 of 1 means forward. Example: saveEdits(true, false) moves back a page, and
                // saveEdits(false, false) finishes with the result set and the new counts kept.
                boolean promptContinue = msg.arg1 > 0;
                boolean afterSave = msg.arg2 > 0;
                if (promptContinue) {
                    continueAfterSave(afterSave);
                } else {
                    showShortToast("已保存");
                    finishEdit(false);
                }

            }
            break;

            case MSG_UPLOAD_FAILED: {
                if (null != coverProgress) {
                    coverProgress.setVisibility(View.GONE);
                }
                showShortToast("上传图片失败!");
            }
            break;

            case MSG_REFRESH_VIEW: {
                if (null != imageEditView) {
                    imageEditView.postInvalidate();
                }
            }
            break;

            // Ends works mode with RESULT_OK and no extras once the server has accepted the photo.
            case MSG_SUBMIT_SUCCESS: {
                showShortToast("成功!");
                setResult(RESULT_OK);
                finish();
            }
            break;

            case MSG_SUBMIT_FAILED: {
                if (null != coverProgress) {
                    coverProgress.setVisibility(View.GONE);
                }
                showShortToast("提交图片失败!");
            }
            break;
        }
    }

    private void sendRefreshMessage() {
        messageHandler.sendEmptyMessage(MSG_REFRESH_VIEW);
    }

    /**
     * Each failure exit of renderPage hides the cover and shows an error toast; the save failure
     * uses its own message.
     */
    private void onRenderFailed() {
        if (null != coverProgress) {
            coverProgress.setVisibility(View.GONE);
        }
        showShortToast("生成图片失败!");
    }

    private void onRenderFailedAgain() {
        if (null != coverProgress) {
            coverProgress.setVisibility(View.GONE);
        }
        showShortToast("生成图片失败!");
    }

    private void onSaveImageFailed() {
        if (null != coverProgress) {
            coverProgress.setVisibility(View.GONE);
        }
        showShortToast("保存图片失败!");
    }

    /**
     * Gives the Retrofit callback and the save-thread steps the same handler used everywhere else.
     */
    private Handler getMessageHandler() {
        return messageHandler;
    }

    /**
     * Submits the uploaded image's key as the photo at this page index of the works. The index
     * must be at least 1, and index 1 also announces a cover change. Any failure, including a
     * response without success, sends MSG_SUBMIT_FAILED.
     */
    private void uploadCoverToServer(String worksNo, int index, String taskId) {
        if (TextUtils.isEmpty(worksNo) || index <= 0 || TextUtils.isEmpty(taskId)) {
            messageHandler.sendEmptyMessage(MSG_SUBMIT_FAILED);
            return;
        }

        PhotoBook photoBook = new PhotoBook();
        photoBook.workNo = worksNo;
        photoBook.photoList = new ArrayList<>();
        photoBook.photoList.add(new PhotoBook.PhotoItem(index, taskId));

        // Builds a new Retrofit client for each call, on the shared default OkHttp client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        TemplateApiService service = retrofit.create(TemplateApiService.class);


        try {
            // enqueue returns at once. The callback sends its outcome to the message handler, so
            // the screen updates in onMessage.
            service.replacePbPhoto(photoBook).enqueue(new Callback<BaseResult>() {
                @Override
                public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                    try {
                        BaseResult result = response.body();
                        // The events are posted before the success message, so listeners learn of
                        // the change before this activity finishes.
                        if (null != result && result.isSuccess()) {
                            //刷新我的作品
                            MessageEvent.postEvent(new MessageEvent("BookWorksEdit").setExtra(getWorksNo()));
                            if (1 == index) {
                                //刷新封面
                                MessageEvent.postEvent(new MessageEvent("BookWorksCoverChanged").setExtra(getWorksNo()));
                            }

                            getMessageHandler().sendEmptyMessage(MSG_SUBMIT_SUCCESS);
                            return;
                        }
                    } catch (Exception e) {
                        AppLog.printError(e);
                    }
                    getMessageHandler().sendEmptyMessage(MSG_SUBMIT_FAILED);
                }

                @Override
                public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    getMessageHandler().sendEmptyMessage(MSG_SUBMIT_FAILED);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(MSG_SUBMIT_FAILED);
        }

    }

    /**
     * b true means leaving without saving. In works mode that sets no result, so the caller gets
     * RESULT_CANCELED. Default mode always returns RESULT_OK with the last editIndex and the page
     * indexes shown.
     */
    private void finishEdit(boolean b) {
        SimpleArrayMap<String, Integer> pageFileCounts = BookPreviewActivity.pageFileCounts;

        // Writes back the counts captured in onCreate or at the last save, replacing whatever the
        // shared map holds at this point.
        if (null != pageFileCounts) {
            pageFileCounts.clear();
            pageFileCounts.putAll(imageUseCounts);
        }

        Intent intent = new Intent();
        Bundle extras = new Bundle(2);
        extras.putInt(EXTRA_MODEL_EDIT_INDEX, editIndex);
        extras.putIntegerArrayList(EXTRA_MODEL_EDITED_LIST, editedIndexes);

        intent.putExtras(extras);

        if (isWorksEditMode()) {
            if (!b) {
                setResult(RESULT_OK, intent);
            }
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Starts the works-mode chain on the save thread: renderPage, then uploadFile, then
     * submitUploadedImage, each posting the next step to saveHandler. The page index is captured
     * here so later steps do not read currentPaper.
     */
    private void renderAndUpload() {
        PaperModel paper = currentPaper;

        if (TextUtils.isEmpty(worksNo) || null == paper || null == saveHandler) {
            showShortToast("数据错误!");
            return;
        }
        //记录操作行为
        AppConstants2.UmengEvents.onEvent(this, "book_edit_text");

        final int index = paper.getIndex();

        coverProgress.setVisibility(View.VISIBLE);

        // Runs off the main thread; the cover shown above blocks touches until a failure hides it
        // or submit success finishes the activity.
        saveHandler.post(() -> renderPage(paper, index));
    }

    private static void onSaveSuccess(String path, Uri uri) {
        AppConstants2.logError(LOG_TAG, "保存成功:" + path);
    }


    /**
     * Renders the page to a bitmap for upload. The sampled cache size comes from the canvas
     * maximum clamped to 2048 to 4096 per side: a reported 16384 becomes 4096 and 1024 becomes
     * 2048.
     */
    private void renderPage(PaperModel model, final int index) {
        Point point = MoneyFormatter.getMaxBitmapSize(new Canvas());

        point.x = Math.max(point.x, 2048);
        point.y = Math.max(point.y, 2048);

        point.x = Math.min(point.x, 4096);
        point.y = Math.min(point.y, 4096);

        long start = System.nanoTime();
        SampledBitmapCache cache = new SampledBitmapCache(point.x, point.y, true);
        final int drawFlag = model.getDrawFlag();

        // Draw flag 2 is used only for this render, and the page's own flag is restored once
        // drawing ends.
        model.setDrawFlag(2);
        // failedImageFile is a static slot, so it is cleared before drawing and again after
        // reading. A name left from an earlier render cannot fail this one.
        PageRenderer.failedImageFile = null;

        Bitmap bitmap = PageRenderer.createBitmap(model, cache);
        String err = null;
        if (PageRenderer.failedImageFile != null) {
            err = PageRenderer.failedImageFile;
            PageRenderer.failedImageFile = null;
        }
        // Source bitmaps are released as soon as the page is drawn, before the JPEG is written.
        cache.getCache().clear();

        model.setDrawFlag(drawFlag);

        AppConstants2.logError(LOG_TAG, "create:" + (System.nanoTime() - start) / 1000000);

        if (null == bitmap) {
            //绘图失败
            messageHandler.post(() -> onRenderFailed());
            return;
        }

        // A bitmap can still come back when one source image failed to load. Such a page is
        // rejected instead of being uploaded with a missing picture.
        if (!TextUtils.isEmpty(err)) {
            //绘图失败
            AppLog.error(LOG_TAG, "导出照片书图片出错,index=" + model.getIndex() + ",file:" + err);
            messageHandler.post(() -> onRenderFailedAgain());
            return;
        }

        //保存文件
        File file = saveBitmapToFile(bitmap, model.getIndex());

        if (null == file || !file.exists()) {
            //保存失败
            messageHandler.post(() -> onSaveImageFailed());
            return;
        }

        //上传
        Handler handler = saveHandler;
        if (null != handler) {
            handler.post(() -> uploadFile(file, index));
        }
    }

    /**
     * Runs on the save thread. The second attempt runs only when the first is unsuccessful or
     * leaves no ossKey. The temporary JPEG is deleted in both outcomes, and a failure also drops
     * any work still queued on the save thread.
     */
    private void uploadFile(File file, final int index) {
        UploadHelper.ImageBean itemSingle = new UploadHelper.ImageBean(file.getAbsolutePath());

        // one retry if the first upload fails
        boolean success = UploadTokenManager.uploadTempPhoto(this, itemSingle).isSuccess() && !TextUtils.isEmpty(itemSingle.ossKey)
                || UploadTokenManager.uploadTempPhoto(this, itemSingle).isSuccess() && !TextUtils.isEmpty(itemSingle.ossKey);

        Handler handler = saveHandler;
        if (success) {
            file.delete();
            getMessageHandler().sendEmptyMessage(MSG_UPLOAD_SUCCESS);
            //提交
            if (null != handler) {
                handler.post(() -> submitUploadedImage(index, itemSingle));
            }
        } else {
            file.delete();
            getMessageHandler().sendEmptyMessage(MSG_UPLOAD_FAILED);
            if (null != handler) {
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    private void submitUploadedImage(int index, UploadHelper.ImageBean itemSingle) {
        uploadCoverToServer(worksNo, index, itemSingle.ossKey);
    }

    /**
     * The name depends only on BApp.formatNow, not on index; createTempFile retries until the name
     * is free.
     */
    private String buildTempFileName(int index) {
        return "book." + BApp.formatNow();
    }

    /**
     * Returns a file that does not yet exist in the temp folder of the books cache directory, or
     * null when that folder is missing and cannot be created.
     */
    private File createTempFile(int index) {
        File listDir;
        File cacheDir = PhotoLoader.getCacheBooksDir(this);
        if (cacheDir == null) return null;
        listDir = new File(cacheDir, "temp");
        if (!listDir.exists()) {
            listDir.mkdirs();
            if (!listDir.exists())
                return null;
        }
        File file = new File(listDir, buildTempFileName(index));
        // Asks for a fresh timestamp name for as long as the current one is taken.
        while (file.exists()) {
            file = new File(listDir, buildTempFileName(index));
        }

        return file;
    }

    /**
     * Writes a JPEG at quality 95 and returns the file only when compress reports success. The
     * stream is closed in every case, and any exception, including one from getCanonicalPath,
     * yields null.
     */
    private File saveBitmapToFile(Bitmap bitmap, int index) {
        if (null == bitmap) {
            AppConstants2.logError(LOG_TAG, "图片为空,保存失败");
            return null;
        }

        File file = createTempFile(index);
        if (null == file) {
            AppConstants2.logError(LOG_TAG, "保存路径异常");
            return null;
        }

        try {
            boolean success = false;
            BufferedOutputStream out = null;
            try {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                out = new BufferedOutputStream(new FileOutputStream(file));
                success = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (Exception e) {
                AppLog.printError(e);
            } finally {
                if (null != out) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (!success) {
                AppConstants2.logError(LOG_TAG, "保存失败:" + file.getCanonicalPath());
            }

            return success ? file : null;
        } catch (Exception e) {
            AppLog.printError(e);
        }
        return null;
    }

    /**
     * Reuses a fragment already registered under its tag. A visible one is left as it is, and a
     * hidden one is shown and reloaded with the current template page. Otherwise a new fragment
     * replaces the content of fonts_fragment, the container the font list also uses.
     */
    private void showTemplateFragment(View anchor) {
        if (null == templateDocument || null == currentPaper) {
            showShortToast("数据异常!");
            return;
        }
        TemplateModel.TemplatePage page = templateDocument.findPage(currentPaper.getTemplatePageID());
        if (null == page) {
            showShortToast("数据异常!");
            return;
        }

        String labelTag = TemplateEditFragment.class.getName();
        templateFragment = (TemplateEditFragment) getSupportFragmentManager().findFragmentByTag(labelTag);
        if (null != templateFragment) {
            if (templateFragment.isVisible()) {
                return;
            }

            getSupportFragmentManager().beginTransaction()
                    .show(templateFragment)
                    .commit();
            templateFragment.loadTemplatePage(templateDocument.getCode(), page.getPageId());
            return;
        }

        templateFragment = TemplateEditFragment.newInstance(templateDocument.getCode(), page.getPageId());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fonts_fragment, templateFragment, labelTag)
                .commit();
    }

    /**
     * Resolves the name once: the selected text's font, or DEFAULT when there is no text info.
     * After that only applyFont changes it.
     */
    private String getFontName() {

        if (TextUtils.isEmpty(fontName)) {
            fontName = selectedText != null && selectedText.textInfo != null ? selectedText.textInfo.getFont() : "DEFAULT";
        }
        return fontName;
    }

    /**
     * Uses the same fonts_fragment container as the template editor, so replacing it removes
     * whichever of the two was shown there.
     */
    private void showFontFragment() {
        if (!isAlive()) return;

        String labelTag = FontListFragment.class.getName();
        fontFragment = (FontListFragment) getSupportFragmentManager().findFragmentByTag(labelTag);
        if (null != fontFragment) {
            getSupportFragmentManager().beginTransaction()
                    .show(fontFragment)
                    .commit();
            fontFragment.setSelectedFontId(getFontName());
            return;
        }
        fontFragment = FontListFragment.newInstance(getFontName());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fonts_fragment, fontFragment, labelTag)
                .commit();
    }

    /**
     * Gives the selected text default text info on first access, so the result is null only when
     * no text is selected.
     */
    private TextInfo getSelectedTextInfo() {
        if (null == selectedText) return null;
        if (null == selectedText.textInfo) {
            selectedText.textInfo = TextInfo.cloneDefault();
        }
        return selectedText.textInfo;
    }

    private FontManager.DownloadListener fontDownloadListener = new FontDownloadListener();

    private class FontDownloadListener implements FontManager.DownloadListener {

        /**
         * Logs progress only on new multiples of 5: the sequence 3, 5, 5, 7, 10 logs only 5 and
         * 10.
         */
        private int lastPercent = 0;

        @Override
        public void onStart(String name) {
            AppConstants2.logError(LOG_TAG, "onFontDownloadBegin:" + name);
        }

        @Override
        public void onProgress(String name, int percent) {
            if (percent != lastPercent && percent % 5 == 0) {
                lastPercent = percent;
                AppConstants2.logError(LOG_TAG, "onFontDownloading:" + name + ", percent:" + percent);
            }
        }

        @Override
        public void onFailure4(String name, String msg) {
            AppConstants2.logError(LOG_TAG, "onFontDownloadError:" + name + ", msg:" + msg);
        }

        @Override
        public void onSuccess(String name) {
            AppConstants2.logError(LOG_TAG, "onFontDownloadEnd:" + name);
            // Only the most recent choice is applied; a download that finishes for an earlier pick
            // is ignored because pendingFontId has moved on.
            if (!TextUtils.isEmpty(pendingFontId) && pendingFontId.equals(name)) {
                applyFont(name);
            }
        }
    }

    /**
     * Ignores the font already in use. A font with state 0 is downloaded first and applied by the
     * download listener; any other state is applied at once.
     */
    @Override
    public void onFontSelected(FontManager.FontAsset item) {
        if (null == item || TextUtils.isEmpty(item.id)) return;

        if (item.id.equals(getFontName())) {
            //没有改变
            return;
        }

        if (item.state == 0) {
            //下载
            pendingFontId = item.id;
            FontManager.getInstance().startDownload(item.id, fontDownloadListener, true, this);
            return;
        }

        applyFont(item.id);
    }

    private String pendingFontId;

    /**
     * Clears the pending download and remembers the name, so getFontName no longer reads the text.
     * The font goes to every text component of the current page, not only the selected one.
     */
    private void applyFont(String name) {
        if (TextUtils.isEmpty(name)) return;

        imageEditView.clearSelectedFile();
        pendingFontId = null;
        fontName = name;
        applyTextToAllPages(name);
        imageEditView.invalidate();
        if (null != fontFragment) {
            fontFragment.setSelectedFontId(name);
        }
    }

    @Override
    public void onEditFinished(MeasureTextEditFragment.MeasureModel model) {
        measureTextFragment = null;
    }

    @Override
    public void onModelUpdated(MeasureTextEditFragment.MeasureModel model) {

    }

    /**
     * Applies the editor's result to the text with the matching uuid, checking the selected text
     * first and then each text of the page. The text is only written when the component has text
     * info; in the page loop, a match without it is passed over and the search continues.
     */
    @Override
    public void updateLabelIndex(MeasureTextEditFragment.MeasureModel value, int index) {
        measureTextFragment = null;
        if (null != selectedText && null != selectedText.uuid
                && selectedText.uuid.equals(value.getUuid())) {
            MeasureTextEditFragment.applyLabelIndex(selectedText, index);

            TextInfo textInfo = selectedText.textInfo;
            if (null != textInfo) {
                textInfo.setText(value.getText());
                if (null != imageEditView) {
                    imageEditView.markModified();
                    imageEditView.postInvalidate();
                }
            }
            return;
        }
        if (null == currentPaper) return;

        // find by uuid
        for (PaperModel.TextComp item : currentPaper.getTexts()) {
            if (null != item.uuid && item.uuid.equals(value.getUuid())) {
                MeasureTextEditFragment.applyLabelIndex(item, index);

                TextInfo textInfo = item.textInfo;
                if (null != textInfo) {
                    textInfo.setText(value.getText());
                    if (null != imageEditView) {
                        imageEditView.markModified();
                        imageEditView.postInvalidate();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Lays the page out again from the saved template page. For each element in order, the first
     * remaining component of the same type is updated and kept. Example: elements image, image,
     * text against components image, text keep both components; elements text alone drop the
     * image.
     */
    @Override
    public void onTemplateSaved(String productID, String pageId, TemplateModel.TemplatePage page) {
        if (null == templateFragment) return;
        getSupportFragmentManager().beginTransaction().hide(templateFragment).commit();

        ArrayList<Comp> comps = new ArrayList<>(currentPaper.getItems());
        ArrayList<TemplateModel.TemplatePage.PageElement> elements = page.getElements();
        ArrayList<Comp> comps2 = new ArrayList<>();
        for (TemplateModel.TemplatePage.PageElement element : elements) {
            for (Comp comp : comps) {
                if (element.type == comp.type) {
                    comp.update(element);
                    comps2.add(comp);
                    // Removing inside the loop is safe only because the loop breaks right after
                    // the removal.
                    comps.remove(comp);
                    break;
                }
            }
        }
        // The page's items are replaced in place, so only components that matched an element
        // survive.
        currentPaper.getItems().clear();
        currentPaper.getItems().addAll(comps2);

        if (null != imageEditView) {
            imageEditView.postInvalidate();
        }

    }

    @Override
    public void onBackToList(String productID, String pageId) {
        if (null == templateFragment) return;

        getSupportFragmentManager().beginTransaction().hide(templateFragment).commit();
    }

    /**
     * Each action closes the edit view's popup before it runs.
     */
    @Override
    public void onClick(View v) {
        if (isRapidRepeat()) return;

        int id = v.getId();

        if (id == R.id.btn_save_collage) {
            onSaveClicked();
        } else if (id == R.id.btn_cancel_collage) {
            imageEditView.hidePopup();
            handleBack();
        } else if (id == R.id.img_pre) {
            imageEditView.hidePopup();
            this.showPreviousPage();
        } else if (id == R.id.img_next) {
            imageEditView.hidePopup();
            this.showNextPage();
        }
    }

    /**
     * Back acts on key up, and only when backPressed was set; the flag is cleared on every key up.
     * A back release without the flag is still consumed.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean backKeyDon = backPressed;
        backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (backKeyDon) {
                handleBack();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Saves both the whole page list and the unsaved clone, together with the view's edited flag,
     * so both the pages and any pending edits can be rebuilt.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {

        outState.putInt(IMAGE_WIDTH_KEY, imageWidth);
        outState.putInt(CHANGE_IMAGE_INDEX, changeImageIndex);
        outState.putBoolean(EXTRA_FONT_CHANGE, fontChanged);

        PaperModel old = currentPaper;
        if (null != old) {
            outState.putSerializable("ASSET_ENTITY", old);
        }

        outState.putParcelable("PRINT_SIZE_TYPE", printSize);
        outState.putInt(EXTRA_MODEL_EDIT_INDEX, editIndex);
        outState.putSerializable(EXTRA_MODEL_LIST, paperModels);
        //已编辑的页面
        outState.putIntegerArrayList(EXTRA_MODEL_EDITED_LIST, editedIndexes);

        if (null != imageEditView) {
            outState.putBoolean(EXTRA_MODEL_EDITED, imageEditView.isEdited());
        }
        outState.putInt(EXTRA_BOOK_TEXTURE, bookTexture);

        outState.putInt(EXTRA_EDIT_MODE, editMode);
        outState.putString("KEY_PRODUCT_TYPE", productType);
        outState.putBoolean(EXTRA_FIRST_EDIT, firstEdit);
        outState.putString(EXTRA_PAGE_NAME, pageName);
        outState.putString(EXTRA_WORKS_NO, worksNo);

        super.onSaveInstanceState(outState);
    }


    /**
     * Works mode takes only BookImagesEditActivity.sharedPaperModel. Default mode prefers the static
     * pages of BookPreviewActivity and falls back to the serialized list, publishing it back. A
     * saved currentPaper is kept so unsaved edits survive recreation.
     */
    private void restoreInstanceState(Bundle bundle) {
        if (null == bundle) return;
        try {
            // Also reads the launching extras, where missing keys come back as 0, false or null.
            // createIntent sets no mode, so it opens in the default mode.
            editMode = bundle.getInt(EXTRA_EDIT_MODE);
            imageWidth = bundle.getInt(IMAGE_WIDTH_KEY);
            changeImageIndex = bundle.getInt(CHANGE_IMAGE_INDEX);
            currentPaper = (PaperModel) bundle.getSerializable("ASSET_ENTITY");
            fontChanged = bundle.getBoolean(EXTRA_FONT_CHANGE);
            printSize = bundle.getParcelable("PRINT_SIZE_TYPE");
            editIndex = bundle.getInt(EXTRA_MODEL_EDIT_INDEX);
            edited = bundle.getBoolean(EXTRA_MODEL_EDITED);
            bookTexture = bundle.getInt(EXTRA_BOOK_TEXTURE);
            productType = bundle.getString("KEY_PRODUCT_TYPE");
            firstEdit = bundle.getBoolean(EXTRA_FIRST_EDIT);
            pageName = bundle.getString(EXTRA_PAGE_NAME);
            worksNo = bundle.getString(EXTRA_WORKS_NO);
            paperModels.clear();
            ArrayList<PaperModel> pageModels;
            if (isWorksEditMode()) {
                if (null != BookImagesEditActivity.sharedPaperModel) {
                    pageModels = new ArrayList<>();
                    pageModels.add(BookImagesEditActivity.sharedPaperModel);
                } else {
                    pageModels = null;
                }
            } else {
                pageModels = BookPreviewActivity.getPages();
                if (null == pageModels || pageModels.isEmpty()) {
                    try {
                        Serializable temp = bundle.getSerializable(EXTRA_MODEL_LIST);
                        if (null != temp) {
                            // Unchecked cast. A wrong type is caught just below and leaves
                            // pageModels as it was.
                            BookPreviewActivity.setPages((ArrayList<PaperModel>) temp);
                            pageModels = BookPreviewActivity.getPages();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (null != pageModels) {
                paperModels.addAll(pageModels);
            }

            if (paperModels.isEmpty()) {
                return;
            }

            // Example: a saved index of 5 with 3 pages becomes 0.
            if (editIndex < 0 || editIndex >= paperModels.size()) {
                editIndex = 0;
            }
            if (null == currentPaper) {
                currentPaper = paperModels.get(editIndex).cloneNew();
            }

            editedIndexes.clear();
            ArrayList<Integer> integers = bundle.getIntegerArrayList(EXTRA_MODEL_EDITED_LIST);
            if (null != integers) {
                editedIndexes.addAll(integers);
            }
        } catch (Exception e) {
            AppLog.printError(e);
            currentPaper = null;
        }
    }

    /**
     * Stops the save thread first so no queued render or upload runs. Only the most recent image
     * load can be cancelled. Both caches are then emptied.
     */
    @Override
    protected void onDestroy() {
        AppConstants2.logError(LOG_TAG, "onDestroy");

        releaseSaveThread();

        if (null != imageLoadTask) {
            imageLoadTask.cancel(true);
        }
        bitmapCache.getBitmaps().clear();

        if (null != templateBitmapCache) {
            templateBitmapCache.getCache().clear();
        }

        super.onDestroy();
    }

    /**
     * Default-mode launch. index is a position in BookPreviewActivity's pages, and a null context
     * or negative index yields null.
     */
    public static Intent createIntent(Context context, int index, int imageWidth, String productType, CustomSize printSize, int texture) {
        if (null == context || index < 0) return null;

        Intent intent = new Intent(context, EditMultiImageActivity.class);
        Bundle bundle = new Bundle(8);
        //target image width
        bundle.putInt(IMAGE_WIDTH_KEY, imageWidth);
        bundle.putInt(EXTRA_MODEL_EDIT_INDEX, index);
        bundle.putParcelable("PRINT_SIZE_TYPE", printSize);
        bundle.putInt(EXTRA_BOOK_TEXTURE, texture);
        bundle.putString("KEY_PRODUCT_TYPE", "photobook");
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Works-mode launch. The page itself is not in the intent but is read from
     * BookImagesEditActivity.sharedPaperModel, which must be set before the start, or onCreate
     * finishes.
     */
    public static Intent createWorksEditIntent(Context context, int imageWidth, CustomSize printSize, String worksNo, String pageName) {
        if (null == context || TextUtils.isEmpty(worksNo)) return null;

        Intent intent = new Intent(context, EditMultiImageActivity.class);
        Bundle bundle = new Bundle(8);
        //target image width
        bundle.putInt(IMAGE_WIDTH_KEY, imageWidth);
        bundle.putParcelable("PRINT_SIZE_TYPE", printSize);
        bundle.putInt(EXTRA_EDIT_MODE, EDIT_MODE_SINGLE);
        bundle.putString(EXTRA_WORKS_NO, worksNo);
        bundle.putString(EXTRA_PAGE_NAME, pageName);
        bundle.putString("KEY_PRODUCT_TYPE", "photobook");

        intent.putExtras(bundle);
        return intent;
    }

    private String getWorksNo() {
        return worksNo;
    }


    /**
     * Stores the bitmap under its path, replacing any earlier one, then redraws.
     */
    private void cacheBitmap(String path, Bitmap bitmap) {
        bitmapCache.putBitmap(path, bitmap);
        if (null != imageEditView) {
            imageEditView.postInvalidate();
        }
    }

    /**
     * Receives the user's gestures from ImageEditView.
     */
    private class EditListenerImpl implements ImageEditView.EditListener {
        private EditListenerImpl() {
        }

        @Override
        public void onImageClick(PaperModel.ImageComp image, int x, int y) {

        }

        /**
         * Marks the page changed and opens the picker for the tapped slot.
         */
        @Override
        public void onImageChange(PaperModel.ImageComp image, int x, int y) {
            selectedImage = image;
            imageEditView.markChanged();
            startImagePicker();
        }

        /**
         * Updates the date and address components after two slots trade images. Slots are found by
         * identity, and -2 marks a slot that was not found in the page. Unlike onActivityResult,
         * every date or address tied to either slot is updated.
         */
        @Override
        public void onImageSwap(PaperModel.ImageComp image1, PaperModel.ImageComp image2, int x, int y) {
            if (null == currentPaper) {
                return;
            }

            // Swapping a slot with itself changes nothing.
            if (image1 == image2) {
                return;
            }

            int index1 = -2;
            int index2 = -2;
            for (int i = 0; i < currentPaper.getImages().size(); i++) {
                PaperModel.ImageComp f = currentPaper.getImages().get(i);
                if (image1 == f) {
                    index1 = i;
                } else if (image2 == f) {
                    index2 = i;
                }
            }

            //修改日期
            ArrayList<PaperModel.DateComp> dates = currentPaper.getDateComps();
            if (null != dates && !dates.isEmpty()) {
                for (PaperModel.DateComp dateComp : dates) {
                    if ( index1 == dateComp.picIndex && null != image1) {
                        long dateTaken = PaperModelUpdater.updateDate(dateComp, image1.dataTaken, image1.file);
                        image1.dataTaken = dateTaken;
                        currentPaper.setDate(dateTaken);
                    } else if ( index2 == dateComp.picIndex && null != image2) {
                        long dateTaken = PaperModelUpdater.updateDate(dateComp, image2.dataTaken, image2.file);
                        image2.dataTaken = dateTaken;
                        currentPaper.setDate(dateTaken);
                    }
                }
            }

            //修改地址
            ArrayList<PaperModel.AddressComp> addressComps = currentPaper.getAddressComps();
            if (null != addressComps && !addressComps.isEmpty()) {
                for (PaperModel.AddressComp item : addressComps) {
                    if ( index1 == item.picIndex && null != image1) {
                        PaperModelUpdater.updateAddress(item, image1.file, addressCallback);
                    } else if ( index2 == item.picIndex && null != image2) {
                        PaperModelUpdater.updateAddress(item, image2.file, addressCallback);
                    }
                }
            }
        }

        @Override
        public void onImageClear(PaperModel.ImageComp image, String oldFile) {

        }

        @Override
        public void onDragStart(PaperModel.ImageComp image1, PaperModel.ImageComp image2, int x, int y) {

        }

        @Override
        public void onDragMove(PaperModel.ImageComp image1, PaperModel.ImageComp image2, int x, int y) {

        }

        /**
         * Refits the text's size before opening the editor.
         */
        @Override
        public void onTextClick(PaperModel.TextComp text, int x, int y) {
            selectedText = text;
            refreshTextSize();
            showTextEditor(text);
        }

        /**
         * Image texts go through the same selection and editor path as plain texts.
         */
        @Override
        public void onTextEdit(PaperModel.ImageTextComp text, boolean purchase, boolean align) {
            onTextClick(text, 0, 0);
        }
    }

    /**
     * Holds only the latest task, so onDestroy can cancel no earlier load.
     */
    private BitmapUtils.BitmapLoadTask imageLoadTask = null;

    /**
     * Decodes a square at the smaller of the screen's longer side and the larger requested size,
     * rounded up to even. Example: a 1080x2400 screen with sizes 3000 and 2000 gives 2400; sizes
     * 1201 and 800 give 1201, rounded to 1202. A null or missing path starts nothing.
     */
    private void loadImageAsync(final String file, final int requestSize, final int previewSize) {
        if (null == file) return;

        File path = new File(file);
        if (!path.exists()) {
            return;
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int max1 = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int max2 = Math.max(requestSize, previewSize);
        int minValue = Math.min(max1, max2);

        if (minValue % 2 != 0) {
            minValue += 1;
        }

        imageLoadTask = new BitmapUtils.BitmapLoadTask(file, minValue, minValue, false, Bitmap.Config.ARGB_8888, imageLoadingListener);
        imageLoadTask.execute();
    }

    /**
     * Fits the selected text into its box and stores the result as the draw size and, except for
     * image texts, as the measure size. With no selection only textSizeAdjust is reset.
     */
    private void refreshTextSize() {
        TextInfo textInfo = getSelectedTextInfo();
        if (null == textInfo) {
            textSizeAdjust = 0;
            return;
        }

        TextPaint textPaint = TextFitUtils.createPaint(textInfo);
        String text = textInfo.getText();

        float result = TextFitUtils.resolveTextSize(textPaint, textInfo, text, selectedText.width, selectedText.height, selectedText.lines);
        if (!(selectedText instanceof PaperModel.ImageTextComp)) {
            selectedText.textInfo.setMeasureSize(result);
        }
        textInfo.setSize(result);
        if (textSizeAdjust < 0) {
            textSizeAdjust = 0;
        }
    }


    /**
     * Covers every text component of the current page only; other pages keep their fonts.
     */
    private void applyTextToAllPages(String fontName) {

        if (null == currentPaper) return;

        for (PaperModel.TextComp textComp : currentPaper.getTexts()) {
            MeasureTextEditFragment.applyFont(textComp, fontName);
        }
        if (null != imageEditView) {
            imageEditView.markModified();
        }
    }

    /**
     * Builds the editor model for each kind of text: labels keep their label data, image texts
     * pass their shown width rounded, and other texts pass 0. Nothing opens when the activity is
     * not alive or the text has no info.
     */
    private void showTextEditor(PaperModel.TextComp text) {
        if (!isAlive()) {
            return;
        }
        if (null == text || null == text.textInfo) return;

        MeasureTextEditFragment.MeasureModel value;
        if (text instanceof PaperModel.LabelComp) {
            value = MeasureTextEditFragment.MeasureModel.fromLabelComp((PaperModel.LabelComp) text);
        } else if (text instanceof PaperModel.ImageTextComp) {
            value = MeasureTextEditFragment.MeasureModel.fromTextComp(text, Math.round(((PaperModel.ImageTextComp) text).imageShowBoundWidth));
        } else {
            value = MeasureTextEditFragment.MeasureModel.fromTextComp(text, 0);
        }

        selectedText = text;

        measureTextFragment = MeasureTextEditFragment.newInstance(value, 0, true);
        measureTextFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
        measureTextFragment.show(getSupportFragmentManager(), MeasureTextEditFragment.class.getName());
    }

    /**
     * Public keys. EXTRA_MODEL_EDIT_INDEX and EXTRA_MODEL_EDITED_LIST are also the result extras
     * that finishEdit returns to the caller.
     */
    public static final String EXTRA_MODEL_EDIT_INDEX = "EXTRA_MODEL_EDIT_INDEX";
    public static final String EXTRA_MODEL_EDITED_LIST = "EXTRA_MODEL_EDITED_LIST";
    public static final String EXTRA_FIRST_EDIT = "EXTRA_FIRST_EDIT";
    public static final String EXTRA_EDIT_MODE = "EXTRA_EDIT_MODE";
    public static final String EXTRA_BOOK_TEXTURE = "EXTRA_BOOK_TEXTURE";
    public static final String EXTRA_WORKS_NO = "EXTRA_WORKS_NO";

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.getDefault());

    /**
     * Carries the edited flag from restoreInstanceState into onCreate.
     */
    private boolean edited;

    /**
     * Created during field initialisation, before onCreate, so bindViews can register it.
     */
    private EditListenerImpl editListener = new EditListenerImpl();


}
