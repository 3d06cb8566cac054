/*
 * Runs the editing screen for one page: it takes a serialized PaperModel, shows it in an
 * ImageEditView, lets the user replace photos, edit text and switch templates from a horizontal
 * list, and returns the edited model as the activity result. Photo bitmaps are decoded on a
 * background HandlerThread into an in-memory cache, and a task posted after them tells the UI
 * thread that drawing can start. The template list is built from local templates merged with a
 * server list. Templates not yet on the device are downloaded through TemplateManager, which
 * reports progress back into the list. Work that must reach the UI is sent as message codes that
 * onMessage switches on.
 */
package com.pririto.custom.lomo;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.edit.ImageEditView;
import com.pririto.custom.edit.MeasureTextEditFragment;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.AlbumTemplateFactory;
import com.pririto.custom.edit.model.BitmapCache;
import com.pririto.custom.edit.model.PageRenderer;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.PaperModelUpdater;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.edit.model.TemplateModel;
import com.pririto.custom.edit.model.TextInfo;
import com.pririto.custom.model.TemplateNetModel;
import com.pririto.custom.main.MainDataManager;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PhotoLoader;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TemplateApiService;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LomoEditActivity extends BaseActivity implements MeasureTextEditFragment.EditCallback {
    /**
     * Message codes that onMessage switches on. MSG_REDRAW and MSG_REDRAW_ALT share one branch,
     * and so do MSG_TEMPLATES_READY and MSG_TEMPLATES_MERGE.
     */
    private static final int MSG_IMAGES_LOADED = 2;
    private static final int MSG_COLLAPSE_BAR = 50;
    private static final int MSG_NET_LIST = 41;
    private static final int MSG_TEMPLATES_READY = 11;
    private static final int MSG_TEMPLATES_MERGE = 13;
    private static final int MSG_PARSE_FAILED = 12;
    private static final int MSG_TEMPLATE_DOWNLOADED = 52;
    private static final int MSG_REFRESH_TEMPLATES = 14;
    private static final int MSG_REDRAW = 101;
    private static final int MSG_REDRAW_ALT = 102;
    private static final int MSG_NET_ERROR = 42;
    private static final int MSG_FINISH_SAVE = 60;
    /**
     * buildPaper gives this hint to every template text comp that has no hint of its own.
     */
    public static final String ADD_TEXT_HINT = "点击添加文字";
    private static final int CHOICE_FIRST = 1;
    private static final int CHOICE_SECOND = 2;
    /**
     * Request codes that onActivityResult tells apart: the full template list screen and the photo
     * picker.
     */
    private static final int REQUEST_TEMPLATE = 2;
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * createIntent, onSaveInstanceState and restoreInstanceState all share these bundle keys. The
     * model itself travels under the literal key "ASSET_ENTITY".
     */
    private static final String KEY_TEMPLATE_ID = "EXTRA_TEMPLATE_ID";
    private static final String KEY_TEXT_EDIT_SHOW = "EXTRA_TEXT_EDIT_SHOW";
    private static final String KEY_IMAGES_CHANGED = "EXTRA_IMAGES_CHANGED";
    private static final String KEY_IMAGES = "EXTRA_IMAGES";
    private static final String KEY_EDIT_TEXT = "EXTRA_EDIT_TEXT";
    private static final String KEY_PRODUCT_TYPE = "KEY_PRODUCT_TYPE";
    private static final String KEY_CHANGE_IMAGE_INDEX = "CHANGE_IMAGE_INDEX";
    private static final String TAG = LomoEditActivity.class.getSimpleName();
    /**
     * Static, so every instance of this activity shares it. onDestroy recycles and clears all of
     * its bitmaps.
     */
    static final HashMap<String, Bitmap> sharedBitmaps = new HashMap<>();

    ImageEditView editView;
    RelativeLayout editLayout;
    View doingLayout;
    View cancelButton;
    View saveButton;
    LinearLayout bottomBar;
    ImageView changeTemplateImage;
    LinearLayout templatesLayout;
    RecyclerView templatesRecycler;

    /**
     * Handler on loadThread's looper. It is created in onCreate after the thread starts and runs
     * photo decoding and template list parsing off the UI thread.
     */
    private Handler loadHandler;
    /**
     * The model shown in editView. applyTemplateWithRefresh replaces it with a template-specific
     * model but keeps the old uuid.
     */
    private PaperModel paperModel;
    /**
     * Text of the model's first real text comp. setTemplateText copies it into each newly applied
     * template, so the caption survives a template switch.
     */
    private String templateText;
    private boolean templateApplied;
    private boolean loadingTemplates;
    private boolean listLoading;
    private boolean workObsolete;
    private boolean isTemplateListLoad;
    private boolean templateLoading;
    private boolean netFailed;
    /**
     * Code of the template the user last chose. When a download finishes for this code,
     * applyDownloadedTemplate applies it automatically.
     */
    private String pendingTemplateId;
    private String templateId;
    private String productType;
    private ArrayList<Asset> assets;

    private TemplateListPresenter templateListPresenter;

    private com.pririto.custom.edit.BitmapCache templateLoader;
    /**
     * Holds, per template code, the model last shown with that template. Switching back reuses
     * that model's text and layout instead of rebuilding it from the template pages.
     */
    private final HashMap<String, PaperModel> paperModelCache = new HashMap<>();
    /**
     * Decoded photo bitmaps keyed by file path. loadThread fills it, and the edit view and
     * PageRenderer read from it.
     */
    private final ImageBitmapCache bitmapCache = new ImageBitmapCache();
    private PaperModel.ImageComp selectedImage;
    private PaperModel.TextComp selectedText;
    private MeasureTextEditFragment measureFragment;
    private boolean textEditShown;
    private long duration;
    private boolean imagesChanged;
    /**
     * One worker thread with one looper, so tasks posted to loadHandler run one after another in
     * the order they were posted.
     */
    private HandlerThread loadThread = new HandlerThread("LomoLoadThread");
    private ActivityPresenter handler = new ActivityPresenter(this);
    /**
     * Position in paperModel's image list of the slot the picker is replacing. changeImage sets
     * it, onSaveInstanceState keeps it across recreation, and onActivityResult reads it.
     */
    private int changeImageIndex = 0;
    private boolean bottomBarShown = true;
    /**
     * Set once the user touches the template area. After that, the delayed automatic collapse of
     * the bottom bar no longer fires.
     */
    private boolean userInteracted;
    /**
     * Passed to PaperModelUpdater calls that finish later. All it does is ask for a redraw through
     * the message queue.
     */
    private PaperModelUpdater.OnFinishListener templateChangeListener = new PaperModelUpdater.OnFinishListener() {
        @Override
        public void onFinish() {
            handler.sendEmptyMessage(MSG_REDRAW);
        }
    };
    private ImageEditView.EditListener imageEditListener = new ImageEditView.EditListener() {
        @Override
        public void onTextEdit(PaperModel.ImageTextComp comp, boolean blnPrice, boolean editStartPost) {
            onTextClick(comp, 0, 0);
        }

        @Override
        public void onDragStart(PaperModel.ImageComp srcComp, PaperModel.ImageComp dstComp, int callCount, int callFrom) {
        }

        @Override
        public void onDragMove(PaperModel.ImageComp srcComp, PaperModel.ImageComp dstComp, int callCount, int callFrom) {
        }

        @Override
        public void onImageClick(PaperModel.ImageComp comp, int callCount, int callFrom) {
        }

        @Override
        public void onImageClear(PaperModel.ImageComp comp, String imgPath) {
        }

        // Runs after two photo slots swap. It finds both comps' indices and re-derives the date
        // and address comps bound to either slot from the file that comp now holds. An index stays
        // -2 when its comp is not in the list, so that comp only matches a date or address comp
        // whose picIndex is -2. Example: swapping slots 0 and 1 with a date comp at picIndex 0
        // recomputes that date from comp1's file and stores it as the paper's date.
        @Override
        public void onImageSwap(PaperModel.ImageComp comp1, PaperModel.ImageComp comp2, int callCount, int callFrom) {
            if (paperModel == null) return;
            // A comp dropped onto itself changes nothing.
            if (comp1 == comp2) return;// 相同不处理
            int index1 = -2;
            int index2 = -2;
            for (int i = 0; i < paperModel.getImages().size(); i++) {
                PaperModel.ImageComp comp = paperModel.getImages().get(i);
                if (comp1 == comp) {
                    index1 = i;
                } else if (comp2 == comp) {
                    index2 = i;
                }
            }

            // The paper's own date ends up as the last date computed in this loop.
            ArrayList<PaperModel.DateComp> dateComps = paperModel.getDateComps();
            if (dateComps != null && !dateComps.isEmpty()) {
                for (PaperModel.DateComp comp : dateComps) {
                    int picIndex = comp.picIndex;
                    if (index1 == picIndex && comp1 != null) {
                        comp1.dataTaken = PaperModelUpdater.updateDate(comp, comp1.dataTaken, comp1.file);
                        paperModel.setDate(comp1.dataTaken);
                    } else if (index2 == picIndex && comp2 != null) {
                        comp2.dataTaken = PaperModelUpdater.updateDate(comp, comp2.dataTaken, comp2.file);
                        paperModel.setDate(comp2.dataTaken);
                    }

                }
            }
            ArrayList<PaperModel.AddressComp> addressComps = paperModel.getAddressComps();
            if (addressComps != null && !addressComps.isEmpty()) {
                for (PaperModel.AddressComp comp : addressComps) {
                    int picIndex = comp.picIndex;
                    if (index1 == picIndex && comp1 != null) {
                        // Address updates may finish later; templateChangeListener then requests a
                        // redraw.
                        PaperModelUpdater.updateAddress(comp, comp1.file, templateChangeListener);
                    } else if (index2 == picIndex && comp2 != null) {
                        PaperModelUpdater.updateAddress(comp, comp2.file, templateChangeListener);
                    }
                }
            }
        }

        @Override
        public void onTextClick(PaperModel.TextComp comp, int callCount, int callFrom) {
            openTextEditor(comp);
        }

        // Remembers the tapped slot so changeImage can record its index before opening the picker.
        // A null comp is ignored.
        @Override
        public void onImageChange(PaperModel.ImageComp comp, int callCount, int callFrom) {
            if (comp == null) return;
            selectedImage = comp;
            changeImage();
        }


    };

    /**
     * Feeds download state into the template list using the same status codes as
     * templateSelectListener. Starting and progress set state 2 with the reported total, and
     * failures reset the state to 0, showing the error only when there is one. On completion the
     * callback sets state 1 with progress 100, refreshes the list and applies the template if it
     * is still the pending one.
     */
    private TemplateManager.TemplateCallback templateDownloadListener = new TemplateManager.TemplateCallback() {
        @Override
        public void onStart3(String id) {
            updateTemplateProgress(id, 2, 0);
        }

        @Override
        public void onFontSuccess(String fontID, String fontName) {
        }

        @Override
        public void onFontFailed(String fontID, String fontName, String error) {
            updateTemplateProgress(fontID, 0, 0);
            if (TextUtils.isEmpty(error)) {
                return;
            }
            showShortToast(error);
        }

        @Override
        public void onSuccess3(String id) {
        }

        @Override
        public void onDownloading(String id, String message) {
            showShortToast(message);
        }

        @Override
        public void onFailed(String id, String error) {
            updateTemplateProgress(id, 0, 0);
            if (TextUtils.isEmpty(error)) {
                return;
            }
            showShortToast(error);
        }

        @Override
        public void onProgress(String id, int total, String current) {
            updateTemplateProgress(id, 2, total);
        }

        @Override
        public void onFontDownloading(String fontID, String type) {
        }

        @Override
        public void onComplete(String id) {
            updateTemplateProgress(id, 1, 100);
            refreshTemplateList();
            applyDownloadedTemplate(id);
        }
    };

    /**
     * Rapid repeated taps are ignored. Status 1 applies the template at once. Status 0 downloads
     * directly on Wi-Fi, asks for confirmation on other networks, and only shows a toast when
     * there is no network. Status 2 just records the code as pending, so the completion callback
     * applies it.
     */
    private TemplateSelectListener templateSelectListener = new TemplateSelectListener() {
        @Override
        public void onTemplateSelected(ProductEditItem templateEntity) {
            if (isRapidRepeat()) return;
            // status: 1 已下载, 0 可下载, 2 下载中
            if (1 == templateEntity.status) {
                pendingTemplateId = templateEntity.getCode();
                applyTemplate(templateEntity);
            } else if (0 == templateEntity.status) {
                if (!BApp.isNetworkConnected()) {
                    showNoNetworkToast();
                } else {
                    if (BApp.isWifiConnected(LomoEditActivity.this)) {
                        downloadTemplate(templateEntity);
                    } else {
                        confirmDownload(templateEntity);
                    }
                }
            } else if (2 == templateEntity.status) {
                pendingTemplateId = templateEntity.getCode();
                showShortToast("模板下载中,请稍候");
            }
        }
    };

    /**
     * Slides the bar back from its collapsed offset to translationY 0. The offset is the bar
     * height minus the toggle image height, so only the toggle strip stays visible while
     * collapsed. Example: a 400 px bar with an 80 px image collapses to translationY 320.
     */
    private void showBottomBar() {
        final int off = changeTemplateImage.getHeight();
        final int height = bottomBar.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomBar, "translationY", height - off, 0);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Reverse of showBottomBar, at 1.5 times the short animation time. Example: 200 ms becomes 300
     * ms.
     */
    private void hideBottomBar() {
        final int off = changeTemplateImage.getHeight();
        final int height = bottomBar.getHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, height - off);
        animator.setDuration(duration * 3 / 2);
        animator.start();
    }

    /**
     * Applies the template only when its id matches pendingTemplateId. A download that finishes
     * for a template the user has since moved away from therefore leaves the page unchanged.
     */
    private void applyDownloadedTemplate(String id) {
        if (!TextUtils.isEmpty(id) && id.equals(pendingTemplateId)) {
            applyTemplate(TemplateManager.getInstance().findTemplate(id));
        }
    }

    private void refreshTemplateList() {
        if (templateListPresenter == null) return;
        templateListPresenter.notifyData();
    }

    /**
     * Writes state and progress into the matching list item. It does nothing when the id is empty
     * or before the list presenter exists.
     */
    private void updateTemplateProgress(String id, int state, int progress) {
        if (TextUtils.isEmpty(id)) return;
        if (templateListPresenter == null) return;
        templateListPresenter.updateItemProgress(id, state, progress);
    }

    /**
     * Runs on loadThread. Each server template becomes a ProductEditItem with a fixed product type
     * and category, and TemplateManager merges them with the local templates. The merged list is
     * posted with messageOk. A null input or any exception while wrapping or merging posts
     * messageError instead, so exactly one reply message is sent per call.
     */
    private void loadTemplates(List<TemplateNetModel> netTemplates, int messageOk, int messageError) {
        if (netTemplates == null) {
            handler.sendEmptyMessage(messageError);
            return;
        }
        try {
            List<ProductEditItem> netList = new ArrayList<>(netTemplates.size());
            for (TemplateNetModel item : netTemplates) {
                ProductEditItem temp = new ProductEditItem("pailide", "ID_LOMO", "拍立得", item, 2, 1, null, item.getVersion());
                netList.add(temp);
            }

            ArrayList<ProductEditItem> merged = TemplateManager.getInstance().mergeTemplates(netList);
            handler.sendMessage(handler.obtainMessage(messageOk, merged));
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(messageError);
        }
    }

    private void finishCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Logs an analytics event and stops the selection flash. It then records the slot index and
     * resets the global print config to fixed size, paper and material types. Last, it clears the
     * picker's selection and opens the picker for the lomo size. indexOf gives -1 when the
     * selected comp is no longer in the current model, and onActivityResult then skips the
     * replacement.
     */
    private void changeImage() {
        MobclickAgent.onEvent(this, "book_change_image");
        if (selectedImage == null) {
            return;
        }
        if (editView != null) {
            editView.stopFlash();
        }
        changeImageIndex = paperModel.getImages().indexOf(selectedImage);
        BApp.appConfig = new App();
        BApp.appConfig.setSizeType(App.PrintSizeType.FIVE_INCH.getID());
        BApp.appConfig.setPaperType(App.PrintPaperType.Fuji.getID());
        BApp.appConfig.setMaterialType(App.PrintMaterialType.Matt.getID());
        SelectedAssets.getInstance().clearSelected();
        startActivityForResult(PickerActivity.createPickerIntent(this, 1, 1, 0, CustomSize.LomoSize, true, false, "pailide"), REQUEST_PICK_IMAGE);
    }

    /**
     * Builds a model from the first template page only, fills in missing text hints and copies the
     * current images into it. It returns null when the entity, the images, the pages or the
     * converted model are missing, and applyTemplateWithRefresh then stops without changing
     * anything.
     */
    private PaperModel buildPaper(ProductEditItem entity, List<PaperModel.ImageComp> images) {
        if (entity == null || images == null) return null;
        ArrayList<TemplateModel.TemplatePage> pages = entity.getPages();
        if (pages == null || pages.isEmpty()) return null;
        PaperModel paper = AlbumTemplateFactory.toPaperModel(pages.get(0));
        if (paper == null) return null;

        List<PaperModel.TextComp> texts = paper.getTexts();
        for (PaperModel.TextComp comp : texts) {
            if (TextUtils.isEmpty(comp.hint)) {
                comp.hint = ADD_TEXT_HINT;
            }
        }

        PaperModelUpdater.copyImages(paper, images, templateChangeListener);

        return paper;
    }

    private void applyTemplate(ProductEditItem entity) {
        applyTemplateWithRefresh(entity, false);
    }

    /**
     * templateApplied is set even when the method returns early because this template is already
     * current. Otherwise it cancels the pending auto-collapse, then reuses the cached model for
     * this code with its images updated, or builds a new one. It carries over the caption, swaps
     * the model in under the old uuid, caches it and gives editView a fresh template bitmap
     * loader. The animate flag only decides whether the list scrolls to the new selection.
     */
    private void applyTemplateWithRefresh(ProductEditItem entity, boolean animate) {
        if (entity == null || paperModel == null) {
            return;
        }
        templateApplied = true;

        if (paperModel.getTemplateID() != null && paperModel.getTemplateID().equals(entity.getCode())) {
            return;
        }
        // 加载模板
        handler.removeMessages(MSG_COLLAPSE_BAR);
        PaperModel output = null;
        // 优先从缓存加载
        if (entity.getCode() != null) {
            output = paperModelCache.get(entity.getCode());
        }
        if (output != null) {
            PaperModelUpdater.applyImageChanges(output, paperModel.getImages(), templateChangeListener);
        } else {
            output = buildPaper(entity, paperModel.getImages());
        }
        if (output == null) return;
        setTemplateText(output, templateText);
        templateId = entity.getCode();
        if (templateListPresenter != null) {
            templateListPresenter.setSelectedId(templateId, animate);
        }
        String uuid = paperModel.getUuid();
        paperModel = output;
        // Draw flag 0 is kept once the text editor has been shown, otherwise 1, matching onCreate
        // and restoreInstanceState.
        paperModel.setDrawFlag(textEditShown ? 0 : 1);
        paperModel.setUuid(uuid);
        if (!TextUtils.isEmpty(templateId)) {
            paperModelCache.put(templateId, paperModel);
        }

        // Empties the old loader's bitmaps before the loader is replaced.
        clearTemplateCache();
        // Template bitmaps are requested at no less than the mean of the screen width and height.
        // Example: 1080 x 2340 gives 1710, so a 500 x 500 request becomes 1710 x 1710.
        int minSize = (MoneyFormatter.getScreenWidth(this) + MoneyFormatter.getScreenHeight(this)) / 2;
        // 请求不能小于这个尺寸
        templateLoader = new MinSizeBitmapLoader(entity, minSize);
        if (editView != null) {
            editView.setPaperModel(paperModel, bitmapCache, templateLoader, null);
        }
    }

    private void clearTemplateCache() {
        if (templateLoader == null) return;
        Hashtable<String, Bitmap> cache = templateLoader.getCache();
        cache.clear();
    }

    private void clearBitmapCache() {
        Hashtable<String, Bitmap> cache = bitmapCache.getCache();
        cache.clear();
    }

    /**
     * Renders the model with draw flag 2 into a bitmap, writes it as a JPEG, recycles the bitmap
     * and reports the outcome in a toast. Both log lines show the milliseconds elapsed since
     * start. It returns true only when the written file exists afterwards.
     */
    private boolean saveImage() {
        if (paperModel == null) {
            showShortToast("保存失败!");
            return false;
        }
        long start = System.nanoTime();
        paperModel.setDrawFlag(2);
        Bitmap result = PageRenderer.createBitmap(paperModel, bitmapCache);
        AppConstants2.logError(TAG, "create:" + (System.nanoTime() - start) / 1000000L);
        if (result == null) {
            showShortToast("保存失败!");
            return false;
        }
        File saved = saveBitmapToFile(result);
        BitmapUtils.recycleBitmap(result);
        AppConstants2.logError(TAG, "save:" + (System.nanoTime() - start) / 1000000L);

        if (saved != null && saved.exists()) {
            showShortToast("保存成功!");
            AppConstants2.logError(TAG, "保存成功:" + saved.getAbsolutePath());
            return true;
        } else {
            showShortToast("保存失败!");
            return false;
        }
    }

    /**
     * Returns null when the lomo directory is unavailable or does not exist, since nothing here
     * creates it. The time-stamped name is generated again until it names a file that does not
     * exist yet.
     */
    private File createOutputFile() {
        File dir = PhotoLoader.getLomoDir();
        if (dir == null) return null;
        if (!dir.exists()) return null;
        File targetFile = new File(dir, "lomo." + BApp.formatNow() + ".jpg");
        while (targetFile.exists()) {
            targetFile = new File(dir, "lomo." + BApp.formatNow() + ".jpg");
        }
        return targetFile;
    }

    /**
     * At most one request runs at a time, tracked by loadingTemplates. Without main data
     * (endTimeMs not above 0) or without a network, it reports MSG_NET_ERROR instead of calling
     * the server. A successful body posts MSG_NET_LIST with the list. An unsuccessful body posts
     * MSG_NET_ERROR carrying its description. Exceptions and transport failures post MSG_NET_ERROR
     * with no object. The callbacks post through a separate ActivityPresenter built for this
     * activity.
     */
    private void fetchTemplates() {
        if (loadingTemplates) return;
        if (0 >= AppConstants2.endTimeMs) {
            // 数据还没有
            MainDataManager.fetchMainData(null);
            showShortToast("数据错误!");
            handler.sendEmptyMessage(MSG_NET_ERROR);
            return;
        }
        if (!BApp.isNetworkConnected()) {
            showNoNetworkToast();
            handler.sendEmptyMessage(MSG_NET_ERROR);
            return;
        }
        loadingTemplates = true;

        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example/").addConverterFactory(GsonConverterFactory.create()).client(OkHttpUtil.getActiveClient()).build();
        TemplateApiService service = retrofit.create(TemplateApiService.class);

        final ActivityPresenter presenter = new ActivityPresenter(this);
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("prodtype", "pailide");

        Call<ResultList<TemplateNetModel>> call = service.getTemplateList2(params);
        call.enqueue(new Callback<ResultList<TemplateNetModel>>() {
            @Override
            public void onResponse(@NonNull Call<ResultList<TemplateNetModel>> call, @NonNull Response<ResultList<TemplateNetModel>> response) {
                try {
                    ResultList<TemplateNetModel> res = response.body();
                    if (res != null && res.isSuccess() && res.list != null) {
                        presenter.sendMessage(presenter.obtainMessage(MSG_NET_LIST, res.list));
                    } else {
                        String msg = null;
                        if (res != null) msg = res.getResultdesc();
                        presenter.sendMessage(presenter.obtainMessage(MSG_NET_ERROR, msg));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_NET_ERROR);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultList<TemplateNetModel>> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_NET_ERROR);
            }
        });

    }

    /**
     * Returns early when the storage check fails. pendingTemplateId changes only when
     * TemplateManager reports that it accepted the download.
     */
    private void downloadTemplate(ProductEditItem templateEntity) {
        if (!checkStorage()) return;
        boolean added = TemplateManager.getInstance().startDownload(templateEntity.getCode(), templateDownloadListener);
        if (added) {
            pendingTemplateId = templateEntity.getCode();
        }
    }

    /**
     * Does nothing when no intent could be built.
     */
    private void openTemplateList() {
        Intent intent = LomoTemplatesActivity.createStartIntent(this, true);
        if (intent == null) return;
        startActivityForResult(intent, REQUEST_TEMPLATE);
    }

    private void collapseBottomBar() {
        hideBottomBar();
        changeTemplateImage.setSelected(false);
        bottomBarShown = false;
    }

    /**
     * Every clickable view goes through onClick, so the rapid-repeat guard there covers all of
     * them.
     */
    private void bindViews() {
        cancelButton = findViewById(R.id.btn_cancel_collage);
        saveButton = findViewById(R.id.btn_save_collage);
        editLayout = (RelativeLayout) findViewById(R.id.activity_collage_edit);
        editView = (ImageEditView) findViewById(R.id.edit_view);
        doingLayout = findViewById(R.id.doing_layout);
        bottomBar = (LinearLayout) findViewById(R.id.edit_bottom_bar);
        changeTemplateImage = (ImageView) findViewById(R.id.img_change_template);
        templatesLayout = (LinearLayout) findViewById(R.id.templates_layout);
        templatesRecycler = (RecyclerView) findViewById(R.id.change_templates);
        changeTemplateImage.setOnClickListener(v -> onClick(v));
        cancelButton.setOnClickListener(v -> onClick(v));
        saveButton.setOnClickListener(v -> onClick(v));
        editLayout.setOnClickListener(v -> onClick(v));
    }

    /**
     * Also reads the intent extras passed in by onCreate. Those carry the same keys as
     * createIntent, but only the model, template id and product type are in them, so the other
     * values keep their defaults. It then recovers the caption from the first real text comp,
     * reapplies the draw flag, and seeds paperModelCache and a template loader for the current
     * template.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        productType = savedInstanceState.getString(KEY_PRODUCT_TYPE);
        assets = savedInstanceState.getParcelableArrayList(KEY_IMAGES);
        changeImageIndex = savedInstanceState.getInt(KEY_CHANGE_IMAGE_INDEX);
        paperModel = (PaperModel) savedInstanceState.getSerializable("ASSET_ENTITY");
        templateId = savedInstanceState.getString(KEY_TEMPLATE_ID);
        imagesChanged = savedInstanceState.getBoolean(KEY_IMAGES_CHANGED);
        textEditShown = savedInstanceState.getBoolean(KEY_TEXT_EDIT_SHOW);
        if (paperModel == null) return;

        PaperModel.TextComp titleText = paperModel.getFirstRealTextComp();
        if (titleText != null) {
            TextInfo textInfo = titleText.textInfo;
            if (textInfo != null) {
                templateText = textInfo.getText();
            }
        }

        paperModel.setDrawFlag(textEditShown ? 0 : 1);
        if (!TextUtils.isEmpty(templateId)) {
            int minSize = (MoneyFormatter.getScreenWidth(this) + MoneyFormatter.getScreenHeight(this)) / 2;
            templateLoader = new MinSizeBitmapLoader(templateId, minSize);
            if (paperModel != null)
                paperModelCache.put(templateId, paperModel);
        }
    }

    /**
     * Result 0 from the free-space check allows the download. Results 1 and 2 refuse it with a
     * storage toast, and any other result also refuses it, with no message.
     */
    private boolean checkStorage() {
        boolean rv = false;
        int fullFlag = TemplateManager.checkFreeSpaceMb(4);
        switch (fullFlag) {
            case 0: {
                rv = true;
                break;
            }
            case 1: {
                rv = false;
                showShortToast("存储空间不足!");
                break;
            }
            case 2: {
                rv = false;
                showShortToast("找不到存储卡!");
                break;
            }
            default:
                break;
        }
        return rv;
    }

    private boolean isBottomBarShown() {
        return bottomBarShown;
    }

    /**
     * Collapses the bar on the first touch-down while it is shown. Returning false lets editView
     * still handle the event.
     */
    private boolean onEditTouch(View v, MotionEvent event) {
        if (isBottomBarShown()) {
            int action = event.getAction();
            if (MotionEvent.ACTION_DOWN == action) {
                collapseBottomBar();
            }
        }
        return false;
    }

    /**
     * Runs on loadThread. A decode failure is only printed, so one bad photo does not stop the
     * later tasks; its slot just stays without a bitmap. The insert holds the cache's monitor.
     */
    private void loadBitmap(PaperModel.ImageComp imageComp, int maxSize) {
        try {
            Bitmap bitmap = decodeBitmap(imageComp.file, maxSize);
            if (bitmap != null) {
                synchronized (bitmapCache) {
                    bitmapCache.putBitmap(imageComp.file, bitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted after every loadBitmap task, so MSG_IMAGES_LOADED is sent only once each queued
     * decode has run.
     */
    private void onImagesLoaded() {
        handler.sendEmptyMessage(MSG_IMAGES_LOADED);
    }

    /**
     * Reads the dimensions first, then raises the sample size one step at a time until both sides
     * fit maxSize under integer division. Example: 4000 x 3000 with maxSize 1500 gives 3, since
     * 4000/2 = 2000 is too large but 4000/3 = 1333 fits. RGB_565 uses 2 bytes per pixel and has no
     * alpha. An empty path or a missing file returns null.
     */
    private Bitmap decodeBitmap(String bitmapFile, int maxSize) {
        if (TextUtils.isEmpty(bitmapFile)) return null;
        File file = new File(bitmapFile);
        if (!file.exists()) return null;
        // 先解码图片的大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;// 解码图的宽、高，而不把图片载入内存
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        int inSampleSize = 1;// '1'表示不缩放
        while (((options.outWidth / inSampleSize) > maxSize) || ((options.outHeight / inSampleSize) > maxSize)) {
            inSampleSize++;
        }
        options.inJustDecodeBounds = false;// 解码到内存
        options.inSampleSize = inSampleSize;

        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * Taps arriving too quickly after the previous one are dropped. The template toggle flips the
     * bar and closes any popup. Cancel asks whether to save when the view reports edits and
     * otherwise finishes. Save collapses the bar first, then saves. Tapping the background only
     * collapses the bar.
     */
    private void onClick(View v) {
        if (v == null) return;
        if (isRapidRepeat()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.img_change_template) {
            // 显示与隐藏底部模板栏
            if (isBottomBarShown()) {
                collapseBottomBar();
            } else {
                expandBottomBar();
            }
            editView.hidePopup();
        } else if (id == R.id.btn_cancel_collage) {
            if (editView != null && editView.isEdited()) {
                confirmSave();
            } else {
                finishEdit();
            }
        } else if (id == R.id.btn_save_collage) {
            if (isBottomBarShown()) {
                collapseBottomBar();
            }
            saveEdit();
            editView.hidePopup();
        } else if (id == R.id.activity_collage_edit) {
            if (isBottomBarShown()) {
                collapseBottomBar();
            }
        }
    }

    /**
     * Only after a photo was replaced: marks every kept asset selected, hands them to the shared
     * selection and sets RESULT_OK without data. Otherwise it finishes with the default result.
     */
    private void finishEdit() {
        if (imagesChanged) {
            if (assets != null) {
                // 勾选选中的项目
                for (Asset item : assets) {
                    item.isSeleted = true;
                }
                SelectedAssets.getInstance().replaceSelected(assets);
            }
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    private void saveEdit() {
        markSaving();
    }

    /**
     * Without a model it finishes as cancelled. Otherwise it switches the draw flag to 0,
     * invalidates and shows the progress overlay. The model is returned later, when
     * MSG_FINISH_SAVE comes through the message queue, not inline here.
     */
    private void markSaving() {
        if (paperModel == null) {
            finishCancelled();
            return;
        }
        if (paperModel.getDrawFlag() != 0) {
            paperModel.setDrawFlag(0);
            editView.postInvalidate();
        }

        doingLayout.setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(MSG_FINISH_SAVE);
    }

    /**
     * Writes a JPEG at quality 95 and closes the stream in finally, even when compress throws. A
     * successful file is passed to the media scanner. A null bitmap, an unavailable path, a failed
     * write or an error while resolving the canonical path all return null.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        if (bitmap == null) {
            AppConstants2.logError(TAG, "图片为空,保存失败");
            return null;
        }
        File targetFile = createOutputFile();
        if (targetFile == null) {
            AppConstants2.logError(TAG, "保存路径异常");
            return null;
        }
        int quality = 95;
        boolean success = false;
        try {
            OutputStream os = null;
            try {
                if (!targetFile.getParentFile().exists()) {
                    targetFile.getParentFile().mkdirs();
                }
                os = new BufferedOutputStream(new FileOutputStream(targetFile));
                success = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (success) {
                MediaScannerConnection.scanFile(this,
                        new String[]{
                                targetFile.getCanonicalPath()}, null,
                        null);
            } else {
                AppConstants2.logError(TAG, "保存失败:" + targetFile.getCanonicalPath());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return success ? targetFile : null;
    }

    /**
     * Shows only templates stored locally under the lomo category and selects the model's current
     * template id.
     */
    private void loadTemplateList() {
        ArrayList<ProductEditItem> local = TemplateManager.getInstance().getTemplatesByCategory("ID_LOMO");
        templateListPresenter.setTemplates(local, paperModel != null ? paperModel.getTemplateID() : null);
    }

    /**
     * A null caption becomes an empty string, so the target's first real text is overwritten in
     * every case except one: a model with no real text comp is left as it is. A missing TextInfo
     * is first replaced by a default clone.
     */
    private static void setTemplateText(PaperModel paper, String templateText) {
        if (paper == null) return;
        if (templateText == null) {
            templateText = "";
        }
        PaperModel.TextComp paperText = paper.getFirstRealTextComp();
        if (paperText == null) return;
        if (paperText.textInfo == null) {
            TextInfo textInfo = TextInfo.cloneDefault();
            paperText.textInfo = textInfo;
        }
        paperText.textInfo.setText(templateText);
    }

    private void expandBottomBar() {
        showBottomBar();
        changeTemplateImage.setSelected(true);
        bottomBarShown = true;
    }

    /**
     * Builds the editor model by comp kind. Label comps use fromLabelComp. Image-text comps pass
     * their shown image width, rounded (312.6 becomes 313). All other comps pass 0. The draw flag
     * goes to 0 before the dialog opens. selectedText and textEditShown are recorded, and
     * onSaveInstanceState saves textEditShown. Nothing happens when the activity is not alive or
     * the comp has no TextInfo.
     */
    private void openTextEditor(PaperModel.TextComp textComp) {
        if (!isAlive()) return;
        if (textComp == null || textComp.textInfo == null) return;
        MeasureTextEditFragment.MeasureModel model;
        if (textComp instanceof PaperModel.LabelComp) {
            model = MeasureTextEditFragment.MeasureModel.fromLabelComp((PaperModel.LabelComp) textComp);
        } else if (textComp instanceof PaperModel.ImageTextComp) {
            PaperModel.ImageTextComp imageTextComp = (PaperModel.ImageTextComp) textComp;
            int imageWidth = Math.round(imageTextComp.imageShowBoundWidth);
            model = MeasureTextEditFragment.MeasureModel.fromTextComp(textComp, imageWidth);
        } else {
            model = MeasureTextEditFragment.MeasureModel.fromTextComp(textComp, 0);
        }
        if (paperModel.getDrawFlag() != 0) {
            paperModel.setDrawFlag(0);
            if (editView != null) {
                editView.postInvalidate();
            }
        }
        selectedText = textComp;
        textEditShown = true;
        measureFragment = MeasureTextEditFragment.newInstance(model, 0, true);
        measureFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
        measureFragment.show(getSupportFragmentManager(), MeasureTextEditFragment.class.getName());
    }

    /**
     * Confirming sets BApp.forceWifi and then downloads; cancelling does nothing.
     */
    private void confirmDownload(ProductEditItem templateEntity) {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                BApp.forceWifi = true;
                downloadTemplate(templateEntity);
            }
        };
        ConfirmDialog dialog = new ConfirmDialog(this, "\r\n当前不是WiFi网络,是否下载此模板?\r\n", "取消", "下载", listener);
        dialog.show();
    }

    /**
     * Cancel leaves without saving through finishEdit, and confirm saves.
     */
    private void confirmSave() {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
                finishEdit();
            }

            @Override
            public void onConfirm() {
                saveEdit();
            }
        };
        ConfirmDialog dialog = new ConfirmDialog(this, "保存修改?", "取消", "保存", listener);
        dialog.show();
    }

    /**
     * Returns null for a null context or paper. The template id is copied from the paper, and the
     * product type is fixed.
     */
    public static Intent createIntent(Context context, PaperModel paper) {
        if (context == null || paper == null) return null;
        Intent intent = new Intent(context, LomoEditActivity.class);
        Bundle bundle = new Bundle(4);
        bundle.putSerializable("ASSET_ENTITY", paper);
        bundle.putString(KEY_TEMPLATE_ID, paper.getTemplateID());
        bundle.putString(KEY_PRODUCT_TYPE, "pailide");

        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void setupStatusBar() {
        hideStatusBar();
    }

    /**
     * Returns the selected text only when it is a label comp, and null otherwise.
     */
    @Override
    public PaperModel.LabelComp getLabelComp() {
        if (selectedText != null && selectedText instanceof PaperModel.LabelComp) {
            return (PaperModel.LabelComp) (selectedText);
        }
        return null;
    }

    @Override
    public void onModelUpdated(MeasureTextEditFragment.MeasureModel model) {

    }

    /**
     * Called when the text editor commits. If the selected comp is the model's first real text
     * comp, its new text becomes templateText. The view is marked modified. The label index and
     * text then go to selectedText when its uuid matches. Otherwise they go to the first comp in
     * the model with that uuid and a TextInfo. A matching comp without a TextInfo still gets the
     * label index, and the search goes on.
     */
    @Override
    public void updateLabelIndex(MeasureTextEditFragment.MeasureModel model, int labelIndex) {
        measureFragment = null;
        if (model == null) return;
        if (selectedText != null) {
            if (paperModel != null && paperModel.getFirstRealTextComp() == selectedText) {
                templateText = model.getText();
            }
        }
        editView.markModified();
        if (selectedText != null && selectedText.uuid != null && selectedText.uuid.equals(model.getUuid())) {
            MeasureTextEditFragment.applyLabelIndex(selectedText, labelIndex);
            if (selectedText.textInfo != null) {
                selectedText.textInfo.setText(model.getText());
                if (editView != null) {
                    editView.postInvalidate();
                }
            }
            return;
        } else {
            if (paperModel != null) {
                for (PaperModel.TextComp item : paperModel.getTexts()) {
                    if (item.uuid == null || !item.uuid.equals(model.getUuid())) {
                        continue;
                    }
                    MeasureTextEditFragment.applyLabelIndex(item, labelIndex);
                    if (item.textInfo != null) {
                        item.textInfo.setText(model.getText());
                        if (editView != null) {
                            editView.postInvalidate();
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onEditFinished(MeasureTextEditFragment.MeasureModel model) {
        measureFragment = null;
    }

    /**
     * Nothing is handled once the activity is finishing.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg == null) return;
        if (isFinishing()) return;
        switch (msg.what) {
            // Marks the load as current, hands the model and both caches to editView and hides the
            // progress overlay.
            case MSG_IMAGES_LOADED: {
                workObsolete = false;
                if (editView != null && paperModel != null) {
                    editView.setPaperModel(paperModel, bitmapCache, templateLoader, null);
                }
                doingLayout.setVisibility(View.GONE);
                break;
            }
            // Skipped once the server list has arrived, so the local-only list does not replace
            // the merged one.
            case MSG_REFRESH_TEMPLATES: {
                if (isTemplateListLoad) return;
                loadTemplateList();
                break;
            }
            case MSG_COLLAPSE_BAR: {
                if (!userInteracted) {
                    collapseBottomBar();
                }
                break;
            }
            // Parsing moves to loadThread. Setting isTemplateListLoad keeps MSG_REFRESH_TEMPLATES
            // and MSG_TEMPLATE_DOWNLOADED from replacing the merged list with the local one. A
            // missing handler or list goes straight to MSG_PARSE_FAILED.
            case MSG_NET_LIST: {
                isTemplateListLoad = true;
                listLoading = true;
                loadingTemplates = false;
                final List<TemplateNetModel> netList = (List<TemplateNetModel>) msg.obj;
                if (loadHandler != null && netList != null) {
                    loadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadTemplates(netList, MSG_TEMPLATES_READY, MSG_PARSE_FAILED);
                        }
                    });
                } else {
                    handler.sendEmptyMessage(MSG_PARSE_FAILED);
                }
                break;
            }
            // The local list is shown only while neither templateLoading nor netFailed is set.
            case MSG_NET_ERROR: {
                loadingTemplates = false;
                if (!templateLoading && !netFailed) {
                    showShortToast("获取模板失败!");
                    loadTemplateList();
                }
                break;
            }
            // Starts from the local lomo templates and appends each server item whose code is
            // non-empty and not already local. Example: local A, B and server B, C give A, B, C.
            // When the local list is null, every server item is appended, including those with
            // empty codes.
            case MSG_TEMPLATES_READY:
            case MSG_TEMPLATES_MERGE: {
                listLoading = false;
                List<ProductEditItem> syncItems = (List<ProductEditItem>) msg.obj;
                List<ProductEditItem> templates = TemplateManager.getInstance().getTemplatesByCategory("ID_LOMO");
                ArrayList<ProductEditItem> merged = new ArrayList<>();
                if (templates != null && !templates.isEmpty()) {
                    merged.addAll(templates);
                }
                if (syncItems != null) {
                    if (templates == null) {
                        merged.addAll(syncItems);
                    } else {
                        for (ProductEditItem net : syncItems) {
                            if (TextUtils.isEmpty(net.getCode())) continue;
                            boolean found = false;
                            for (ProductEditItem local : templates) {
                                if (net.getCode().equals(local.getCode())) {
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                merged.add(net);
                            }
                        }
                    }
                }
                templateListPresenter.setTemplates(merged, paperModel != null ? paperModel.getTemplateID() : null);
                // Plays the collapse again while the bar is collapsed, so it stays collapsed after
                // the list changes.
                if (!isBottomBarShown()) {
                    collapseBottomBar();
                }
                break;
            }
            case MSG_PARSE_FAILED: {
                listLoading = false;
                showShortToast("解析模板出错!");
                loadTemplateList();
                break;
            }
            case MSG_TEMPLATE_DOWNLOADED: {
                templateLoading = false;
                if (!isTemplateListLoad) {
                    loadTemplateList();
                }
                break;
            }
            case MSG_REDRAW:
            case MSG_REDRAW_ALT: {
                if (editView != null) {
                    editView.postInvalidate();
                }
                break;
            }
            // Returns the edited model under "ASSET_ENTITY" with RESULT_OK. Nothing happens
            // without a model.
            case MSG_FINISH_SAVE: {
                if (paperModel == null) return;
                AppConstants2.logError(TAG, "edit save=" + paperModel.toString());
                Intent intent = new Intent();
                Bundle bundle = new Bundle(1);
                bundle.putSerializable("ASSET_ENTITY", paperModel);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * The template branch refreshes the list whatever the result. It then applies the returned
     * template and scrolls to it, provided the id is non-empty and TemplateManager knows it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_TEMPLATE == requestCode) {
            refreshTemplateList();
            if (Activity.RESULT_OK != resultCode) return;
            if (data == null || data.getExtras() == null) {
                return;
            }
            String templateId = data.getStringExtra("TEMPLATE_ID");
            if (TextUtils.isEmpty(templateId)) {
                return;
            }
            ProductEditItem entity = TemplateManager.getInstance().findTemplate(templateId);
            if (entity == null) return;
            applyTemplateWithRefresh(entity, true);
        } else if (REQUEST_PICK_IMAGE == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            if (data == null || data.getExtras() == null) {
                return;
            }
            Asset asset = data.getExtras().getParcelable("IMAGE_ASSET");
            if (asset == null) return;
            if (TextUtils.isEmpty(asset.file())) return;
            if (changeImageIndex >= 0 && paperModel != null && changeImageIndex < paperModel.getImages().size()) {
                PaperModel.ImageComp previousImage = paperModel.getImages().get(changeImageIndex);
                selectedImage = previousImage;
                String resizedFile = previousImage.file;
                boolean stillUsed = false;
                // Several slots may share one file, so the old bitmap is removed and recycled only
                // when no other slot still uses it.
                for (PaperModel.ImageComp comp : paperModel.getImages()) {
                    if (comp == selectedImage) continue;
                    // 注意这个是多个图片可以相同图片
                    if (selectedImage.file != null && selectedImage.file.equals(comp.file)) {
                        stillUsed = true;
                        break;
                    }
                }
                if (!stillUsed && selectedImage.file != null) {
                    Bitmap bitmap = bitmapCache.remove(selectedImage.file);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        BitmapUtils.recycleBitmap(bitmap);
                    }
                }
                selectedImage.setImageCompFile(asset);
                // Only the first date comp and the first address comp bound to this slot are
                // updated.
                ArrayList<PaperModel.DateComp> dateComps = paperModel.getDateComps();
                if (dateComps != null && !dateComps.isEmpty()) {
                    for (PaperModel.DateComp comp : dateComps) {
                        if (changeImageIndex == comp.picIndex) {
                            selectedImage.dataTaken = PaperModelUpdater.updateDate(comp, selectedImage.dataTaken, selectedImage.file);
                            paperModel.setDate(selectedImage.dataTaken);
                            break;
                        }
                    }
                }
                ArrayList<PaperModel.AddressComp> addressComps = paperModel.getAddressComps();
                if (addressComps != null && !addressComps.isEmpty()) {
                    for (PaperModel.AddressComp comp : addressComps) {
                        if (changeImageIndex == comp.picIndex) {
                            PaperModelUpdater.updateAddress(comp, selectedImage.file, templateChangeListener);
                            break;
                        }
                    }
                }

                // Decoded at the paper's larger dimension, the same bound onCreate uses for its
                // loads.
                Bitmap imgBing = decodeBitmap(selectedImage.file, Math.max(paperModel.getWidth(), paperModel.getHeight()));
                if (imgBing != null && !imgBing.isRecycled()) {
                    bitmapCache.putBitmap(selectedImage.file, imgBing);
                }

                editView.markChanged();
                if (editView != null) {
                    editView.postInvalidate();
                }
                // Keeps assets in step with the model. The new asset takes the place of the asset
                // that had the old file. It is appended when there is no match or the old file was
                // empty. Example: replacing b's file in a, b, c gives a, new, c.
                if (assets != null) {
                    if (!TextUtils.isEmpty(resizedFile)) {
                        int replaceIndex = -1;
                        for (int i = 0; i < assets.size(); i++) {
                            Asset old = assets.get(i);
                            if (resizedFile.equals(old.file())) {
                                replaceIndex = i;
                                break;
                            }
                        }
                        if (replaceIndex >= 0) {
                            assets.remove(replaceIndex);
                            assets.add(replaceIndex, asset);
                        } else {
                            assets.add(asset);
                        }
                    } else {
                        assets.add(asset);
                    }
                }
                // From here on, finishEdit returns RESULT_OK with the updated selection.
                imagesChanged = true;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras from createIntent use the same keys as the saved state, so both paths go
        // through restoreInstanceState.
        restoreInstanceState(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());
        if (paperModel == null) {
            showShortToast("数据异常!");
            finish();
            return;
        }

        duration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        setContentView(R.layout.activity_lomo_edit);
        bindViews();
        applyTopPadding(cancelButton);
        applyTopPadding(saveButton);

        changeTemplateImage.setSelected(true);
        editView.setOnTouchListener((v, event) -> onEditTouch(v, event));
        editView.setOnEditListener(imageEditListener);

        templateListPresenter = new TemplateListPresenter(this);
        templateListPresenter.setListener(templateSelectListener);


        loadThread.start();
        loadHandler = new Handler(loadThread.getLooper());

        workObsolete = true;
        doingLayout.setVisibility(View.VISIBLE);
        // Each photo is decoded no larger than the paper's larger side. Example: an 1200 x 1800
        // paper gives 1800.
        int maxSize = Math.max(paperModel.getWidth(), paperModel.getHeight());
        for (PaperModel.ImageComp imageComp : paperModel.getImages()) {
            loadHandler.post(() -> loadBitmap(imageComp, maxSize));
        }
        // Posted after all decode tasks on the same looper, so it runs last.
        loadHandler.post(() -> onImagesLoaded());

        paperModel.setDrawFlag(textEditShown ? 0 : 1);

        // The bar collapses 1600 ms later unless a template has been applied or the user touches
        // the template area first.
        if (!templateApplied) {
            handler.sendEmptyMessageDelayed(MSG_COLLAPSE_BAR, 1600);
        }

        // The first touch in the template area cancels the auto-collapse and removes both
        // listeners, so later touches are not intercepted. Returning false lets the list still
        // scroll.
        View.OnTouchListener templateLayoutTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userInteracted = true;
                handler.removeMessages(MSG_COLLAPSE_BAR);
                templatesLayout.setOnTouchListener(null);
                templatesRecycler.setOnTouchListener(null);
                return false;
            }
        };
        templatesLayout.setOnTouchListener(templateLayoutTouchListener);
        templatesRecycler.setOnTouchListener(templateLayoutTouchListener);


        fetchTemplates();
    }

    /**
     * Recycles the shared static bitmaps, stops the worker thread and empties the photo, template
     * and model caches.
     */
    @Override
    protected void onDestroy() {
        for (Bitmap bitmap : sharedBitmaps.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                BitmapUtils.recycleBitmap(bitmap);
            }
        }
        sharedBitmaps.clear();
        loadThread.quit();
        clearBitmapCache();
        clearTemplateCache();
        paperModelCache.clear();
        super.onDestroy();
    }

    /**
     * backPressed is read and reset on every key-up. Back is always consumed, but it acts only
     * when that flag was set. It collapses an open bar first, then asks whether to save when the
     * view reports edits, and otherwise finishes.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean interest = backPressed;
        backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (interest) {
                if (isBottomBarShown()) {
                    collapseBottomBar();
                } else {
                    if (editView != null && editView.isEdited()) {
                        confirmSave();
                    } else {
                        finishEdit();
                    }
                }
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Writes the same keys that restoreInstanceState reads back.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(KEY_PRODUCT_TYPE, productType);
        outState.putParcelableArrayList(KEY_IMAGES, assets);
        outState.putSerializable("ASSET_ENTITY", paperModel);
        outState.putString(KEY_TEMPLATE_ID, templateId);
        outState.putInt(KEY_CHANGE_IMAGE_INDEX, changeImageIndex);
        outState.putBoolean(KEY_IMAGES_CHANGED, imagesChanged);
        outState.putBoolean(KEY_TEXT_EDIT_SHOW, textEditShown);

        super.onSaveInstanceState(outState);
    }

    /**
     * Receives a tapped template item from the list presenter.
     */
    public interface TemplateSelectListener {
        void onTemplateSelected(ProductEditItem item);
    }

    /**
     * Photo cache keyed only by file path. get ignores the requested size and config, and
     * isRecyclable reports false.
     */
    private static class ImageBitmapCache implements BitmapCache {
        private final Hashtable<String, Bitmap> cache = new Hashtable<>();

        @Override
        public boolean isRecyclable() {
            return false;
        }

        @Override
        public Bitmap get(String file, int reqWidth, int reqHeight, Bitmap.Config config) {
            if (file == null) return null;
            return cache.get(file);
        }

        public Hashtable<String, Bitmap> getCache() {
            return cache;
        }

        /**
         * Returns the bitmap previously stored for this file, or null. A null file or bitmap is
         * ignored.
         */
        public Bitmap putBitmap(String file, Bitmap bitmap) {
            if (file == null || bitmap == null) return null;
            Bitmap bitmap1 = cache.put(file, bitmap);
            return bitmap1;
        }

        @Override
        public Bitmap remove(String file) {
            if (file == null) return null;
            return cache.remove(file);
        }
    }

    /**
     * Owns the horizontal template adapter and the selected template code, and forwards item taps
     * to the activity's TemplateSelectListener.
     */
    private static class TemplateListPresenter {
        private String selectedId;
        private TemplateSelectListener listener;
        private List<ProductEditItem> templates;
        private LomoTemplateAdapter adapter = new LomoTemplateAdapter();
        private LomoEditActivity host;

        /**
         * The "more" entry opens the full template screen. Touching an item cancels the pending
         * auto-collapse, as the activity's own touch listener does.
         */
        public TemplateListPresenter(LomoEditActivity activity) {
            host = activity;
            adapter.setListener(new LomoTemplateAdapter.OnTemplateActionListener() {
                @Override
                public void onTemplateSelected(LomoTemplateAdapter.EditTemplateViewHolder holder, ProductEditItem item) {
                    if (listener != null) {
                        listener.onTemplateSelected(item);
                    }
                }

                @Override
                public void onMoreSelected() {
                    host.openTemplateList();
                }

                @Override
                public void onTemplateTouched() {
                    host.userInteracted = true;
                    host.handler.removeMessages(MSG_COLLAPSE_BAR);

                }
            });
            int spacing = activity.getResources().getDimensionPixelSize(R.dimen.space_10);
            activity.templatesRecycler.addItemDecoration(new SpaceItemDecoration(spacing));
            activity.templatesRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            BaseActivity.disableChangeAnimations(activity.templatesRecycler);
            activity.templatesRecycler.setAdapter(adapter);
        }

        public List<ProductEditItem> getTemplates() {
            return templates;
        }

        /**
         * Scrolls three items past the selected one, clamped to the item count. Example: in a list
         * of 10 items, selection at position 8 gives 11, which is clamped to 10. Nothing happens
         * when no id is selected or the id is not in the list.
         */
        private void scrollToSelected() {
            if (TextUtils.isEmpty(selectedId)) return;
            List<ProductEditItem> items = adapter.getTemplates();
            int position = -1;
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    ProductEditItem item = items.get(i);
                    if (selectedId.equals(item.getCode())) {
                        position = i;
                        break;
                    }
                }
            }
            if (position != -1) {
                // 向后多滚动3项,但不超过列表数量
                position += 3;
                while (position > adapter.getItemCount()) position--;
                host.templatesRecycler.smoothScrollToPosition(position);
            }
        }

        private void notifyData() {
            if (adapter == null) return;
            adapter.notifyDataSetChanged();
        }

        /**
         * Replaces the list and selection, redraws every item and scrolls to the selected item.
         */
        public void setTemplates(List<ProductEditItem> newTemplates, String _selectedId) {
            this.templates = newTemplates;
            this.selectedId = _selectedId;
            adapter.setTemplates(newTemplates);
            adapter.setSelectedId(selectedId);
            adapter.notifyDataSetChanged();
            scrollToSelected();
        }

        public void setListener(TemplateSelectListener listener) {
            this.listener = listener;
        }

        /**
         * Redraws every item so the old and new selections both update. It scrolls only when start
         * is true.
         */
        public void setSelectedId(String id, boolean start) {
            this.selectedId = id;
            adapter.setSelectedId(id);
            adapter.notifyDataSetChanged();
            if (start)
                scrollToSelected();
        }

        /**
         * Finds the item by code while counting its position, sets status and count, and redraws
         * only that row. Unknown ids are ignored.
         */
        private void updateItemProgress(String id, int state, int progress) {
            AppConstants2.logError(TAG, "progress:" + progress + ",id:" + id);
            if (TextUtils.isEmpty(id)) return;
            List<ProductEditItem> items = adapter.getTemplates();
            if (items == null) return;
            int index = -1;
            ProductEditItem item = null;
            for (ProductEditItem templateEntity : items) {
                index++;
                if (id.equals(templateEntity.getCode())) {
                    item = templateEntity;
                    break;
                }
            }
            if (item == null) return;
            item.status = state;
            item.count = progress;
            adapter.notifyItemChanged(index);
        }
    }

    /**
     * Template bitmap loader that raises each requested width and height to at least minSize
     * before delegating. Example: with minSize 1710, a 400 x 2000 request becomes 1710 x 2000.
     */
    private static class MinSizeBitmapLoader extends com.pririto.custom.edit.BitmapCache {
        private final int minSize;

        public MinSizeBitmapLoader(ProductEditItem item, int minSize) {
            super(item);
            this.minSize = minSize;
        }

        public MinSizeBitmapLoader(String templateId, int minSize) {
            super(templateId);
            this.minSize = minSize;
        }

        @Override
        public Bitmap get(String path, int reqWidth, int reqHeight, Bitmap.Config config) {
            return super.get(path, Math.max(reqWidth, minSize), Math.max(reqHeight, minSize), config);
        }
    }


}
