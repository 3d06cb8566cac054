/*
 * A preview screen that turns the user's selected photos into single-image pages from one
 * template, shows them in a two-column grid, and renders them to JPEG files. A worker thread
 * builds the pages, reusing existing single-image pages for the same file, and reports progress
 * through messages handled in onMessage. When loading finishes, the built pages replace the
 * contents of the shared BApp.paperModels list, which the adapter then displays. Tapping a cell
 * opens the editor, and the edited page is merged back by uuid. Saving renders every page on a
 * second thread and then returns to the main screen.
 */
package com.pririto.custom.lomo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.blog.www.guideview.GuideBuilder;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.LomoActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.GridSpacingDecoration2;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.edit.EditAssetConstants;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.AlbumTemplateFactory;
import com.pririto.custom.edit.model.PageRenderer;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.PaperModelUpdater;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.edit.model.SampledBitmapCache;
import com.pririto.custom.edit.model.TemplateModel;
import com.pririto.custom.picker.PhotoLoader;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.custom.view.ProgressDialog2;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class PreviewLomoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PreviewLomoActivity.class.getSimpleName();

    /**
     * Each text serves as both the dialog title and the progress message, depending on whether a
     * load or a save is running.
     */
    private static final String LOADING_TEXT = "加载中...";
    private static final String SAVING_TEXT = "保存中...";

    /**
     * Codes carried in Message.what. Worker threads and UI callbacks post them to the presenter,
     * and onMessage dispatches them. Load codes and save codes are kept in separate ranges.
     */
    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_LOAD_ERROR = 2;
    private static final int MSG_LOAD_DONE = 3;
    private static final int MSG_LOAD_PROGRESS = 4;

    private static final int MSG_SHOW_SAVING = 10;
    private static final int MSG_SAVE_PROGRESS = 11;
    private static final int MSG_SAVE_DONE = 12;
    private static final int MSG_ERROR = 13;

    private static final int MSG_FINISH = 14;

    private static final int MSG_CHECK_GUIDE = 20;

    private static final int MSG_TOAST = 100;

    /**
     * While the state is LOADING or SAVING, the title-bar back button and the back key do nothing.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_SAVING = 2;

    private int state = STATE_IDLE;

    /**
     * Handler that receives every message this activity posts. Message.obtain(presenter, …)
     * requires a Handler target.
     */
    private final BaseActivity.ActivityPresenter presenter = new BaseActivity.ActivityPresenter(this);

    private ProgressDialog2 progressDialog;

    private TextView titleView;
    private TextView backButton;
    private TextView nextButton;
    private RecyclerView recyclerView;

    private String templateId;
    private Thread loadThread;
    private Thread saveThread;

    private PreviewAdapter adapter;

    private SharedPreferences preferences;

    /**
     * Filled by the load thread, then moved into BApp.paperModels and cleared when MSG_LOAD_DONE
     * is handled.
     */
    private ArrayList<PaperModel> pendingModels = new ArrayList<PaperModel>();

    /**
     * Passed to PaperModelUpdater.setSingleImage. Its callback does nothing.
     */
    private final PaperModelUpdater.OnFinishListener finishListener = () -> onFinishNoop();

    /**
     * Cleared as soon as the guide is scheduled, so one activity instance requests the guide at
     * most once.
     */
    private boolean showGuide = false;

    /**
     * A null context is ignored. The template id travels as the "TEMPLATE_ID" extra, which
     * restoreInstanceState reads back.
     */
    public static void start(Context context, String templateId) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, PreviewLomoActivity.class);
        Bundle bundle = new Bundle(1);
        bundle.putString("TEMPLATE_ID", templateId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * A missing key reads as 0, so the guide stays due until GuideShownSaver stores 1 under this
     * key.
     */
    private void loadGuideFlag() {
        int version = preferences.getInt("GUIDE_LOMO_CREATE_PREVIEW_VERSION", 0);
        showGuide = version < 1;
    }

    /**
     * 通过模板和指定资源，创建单页模板
     */
    private PaperModel buildPaperFromTemplate(ProductEditItem productEditItem, Asset asset) {
        // Only the template's first page is used. A null result means the caller gets no page for
        // this asset and drops it.
        if (productEditItem == null || asset == null) {
            return null;
        }
        ArrayList<TemplateModel.TemplatePage> pages = productEditItem.getPages();
        if (pages == null || pages.isEmpty()) {
            return null;
        }
        TemplateModel.TemplatePage page = pages.get(0);
        PaperModel paperModel = AlbumTemplateFactory.toPaperModel(page);
        if (paperModel == null) {
            return null;
        }
        // Text slots without a hint get a prompt, so an empty slot is still visible and tappable
        // in the preview.
        ArrayList<PaperModel.TextComp> textComps = paperModel.getTexts();
        for (PaperModel.TextComp textComp : textComps) {
            if (TextUtils.isEmpty(textComp.hint)) {
                textComp.hint = "点击添加文字";
            }
        }
        // Places the asset as the page's only image. Single-image pages are what
        // loadSelectedImages later recognises for reuse.
        PaperModelUpdater.setSingleImage(
                paperModel, asset, finishListener);
        return paperModel;
    }

    /**
     * The field is nulled even when no dialog was showing. Until a new dialog is created,
     * updateProgress does nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = null;
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_titlebar_title);
        backButton = findViewById(R.id.btn_titlebar_back);
        nextButton = findViewById(R.id.btn_titlebar_next);

        titleView.setText("预览");
        backButton.setText("添加照片");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        nextButton.setText("保存");
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setEnabled(true);
        nextButton.setOnClickListener(this);
    }

    /**
     * Two-column grid. The same spacing is applied between cells and below them.
     */
    private void initRecycler() {
        adapter = new PreviewAdapter();
        adapter.setOnItemClickListener((holder, paperModel) -> {
            onItemSelected(holder, paperModel);
        });

        int spacing = getResources().getDimensionPixelSize(R.dimen.image_lomo_preview_spacing);

        recyclerView = findViewById(R.id.data_list_layout);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration2(spacing).setSpacingBottom(spacing));
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        BaseActivity.disableChangeAnimations(recyclerView);

        recyclerView.setAdapter(adapter);
    }

    /**
     * MSG_SHOW_LOADING shows the dialog and disables saving. Any exception from the worker becomes
     * MSG_LOAD_ERROR, which closes the activity.
     */
    private void startLoading() {
        presenter.sendEmptyMessage(MSG_SHOW_LOADING);
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    loadSelectedImages();
                    presenter.sendEmptyMessage(MSG_LOAD_DONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_LOAD_ERROR);
                }
            }
        });
        loadThread.start();
    }

    /**
     * The state and the disabled save button are set here, on the calling thread, before the
     * worker starts. A second tap therefore cannot launch a second save, and the back button is
     * blocked at once.
     */
    private void startSaving() {
        try {
            state = STATE_SAVING;
            nextButton.setEnabled(false);
            Message.obtain(presenter, MSG_SHOW_SAVING).sendToTarget();
            saveThread = new Thread(() -> {
                runBatchJob();
            });
            saveThread.start();
        } catch (Exception e) {
            AppLog.printError(e);
            Message.obtain(presenter, MSG_ERROR).sendToTarget();
        }
    }

    /**
     * Renders every page in BApp.paperModels on the worker thread. Progress messages carry the
     * processed count in arg1 and the total in arg2. Null entries are skipped without being
     * counted: with 4 entries and one null, the last progress is 3/4, shown as 75. MSG_SAVE_DONE
     * follows even when the list is empty. An exception stops the remaining pages and posts
     * MSG_ERROR. Both outcomes end in exitToMain.
     */
    private void runBatchJob() {
        try {
            ArrayList<PaperModel> models = BApp.paperModels;
            if (!models.isEmpty()) {
                int processed = 0;
                int total = models.size();
                Message.obtain(presenter, MSG_SAVE_PROGRESS, processed, total).sendToTarget();

                // The reported maximum bitmap size is clamped per axis into 2048..4096. For
                // example, 8192×1024 becomes 4096×2048.
                Point size = MoneyFormatter.getMaxBitmapSize(new Canvas());
                size.x = Math.max(size.x, 2048);
                size.y = Math.max(size.y, 2048);
                size.x = Math.min(size.x, 4096);
                size.y = Math.min(size.y, 4096);

                for (PaperModel model : models) {
                    if (model == null) {
                        continue;
                    }
                    // The action is posted once per non-null page, before that page is rendered.
                    MessageEvent.postAction("LomoCreated");

                    // Draw flag 2 is set for the duration of rendering and reset to 0 afterwards.
                    // renderAndSave sets 2 again itself.
                    model.setDrawFlag(2);

                    renderAndSave(model, size.x, size.y);

                    model.setDrawFlag(0);

                    processed++;
                    Message.obtain(presenter, MSG_SAVE_PROGRESS, processed, total).sendToTarget();
                }
            }
            Message.obtain(presenter, MSG_SAVE_DONE).sendToTarget();
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, "doBackgroundBatchJob", e);
            Message.obtain(presenter, MSG_ERROR).sendToTarget();
        }
    }

    /**
     * The scan runs while holding the shared list's monitor. If BApp.appConfig is null, it returns
     * before any progress message, so MSG_LOAD_DONE sees no pages and the activity closes.
     */
    private void loadSelectedImages() {
        if (BApp.appConfig == null) {
            return;
        }

        synchronized (BApp.paperModels) {
            int total = BApp.appConfig.appImages.size();
            // The first message, 0 of total, opens the progress at zero before any page is built.
            Message.obtain(presenter, MSG_LOAD_PROGRESS, 0, total).sendToTarget();

            int loaded = 0;
            for (Asset asset : BApp.appConfig.appImages) {
                PaperModel targetModel = null;

                for (PaperModel model : BApp.paperModels) {
                    // 找到匹配项
                    if( 1 == model.getImages().size() && asset.file().equals(model.getImages().get(0).file)){
                        targetModel = model;
                        break;
                    }
                }
                if(targetModel == null) {
                    // The template is looked up again for every unmatched asset. An unknown id
                    // yields no page for that asset.
                    ProductEditItem productEditItem = TemplateManager.getInstance().findTemplate(templateId);
                    if(productEditItem != null) {
                        targetModel = buildPaperFromTemplate(productEditItem, asset);
                    }
                }

                // The progress count advances for every asset, including those that produced no
                // page.
                loaded += 1;
                Message.obtain(presenter, MSG_LOAD_PROGRESS, loaded, total).sendToTarget();

                if (targetModel != null) {
                    pendingModels.add(targetModel);
                }
            }
        }
    }

    /**
     * Empties the shared page list, broadcasts EXIT_PAGE, opens LomoActivity and closes this
     * screen. Afterwards, no stale pages remain for the next session.
     */
    private void exitToMain() {
        BApp.paperModels.clear();
        BroadcastHelper.sendAction(this, BroadcastHelper.LocalAction.EXIT_PAGE);
        LomoActivity.launch(this, "pailide", 0);
        finish();
    }

    private static void onFinishNoop() {}

    /**
     * Runs 200 ms after loading finishes, giving the grid time to lay out its first cell. If no
     * child exists yet, nothing is shown, but the flag stays set. The guide is anchored to the
     * first cell.
     */
    private void showGuideIfNeeded() {
        if (!showGuide) {
            return;
        }
        if (recyclerView.getChildCount() <= 0) {
            return;
        }
        View childView = recyclerView.getChildAt(0);
        if (childView == null) {
            return;
        }
        showGuide = false;
        // The space_1 offset is passed on as the highlight padding around the cell.
        int spaceOffset = getResources().getDimensionPixelOffset(R.dimen.space_1);
        GuideHelper.showGuideDelayed(this, preferences, childView, "GUIDE_LOMO_CREATE_PREVIEW_VERSION", 1, spaceOffset);
    }

    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            // Saving is disabled for as long as the load runs. MSG_LOAD_DONE re-enables it.
            case MSG_SHOW_LOADING: {
                state = STATE_LOADING;
                nextButton.setEnabled(false);
                showProgressDialog(true);
            }
            break;
            case MSG_SHOW_SAVING: {
                // The state was already set by startSaving; setting it here covers the case where
                // the message arrives without it.
                showProgressDialog(false);
                state = STATE_SAVING;
            }
            break;
            case MSG_SAVE_PROGRESS:
            {
                updateProgress(msg.arg1, msg.arg2, false);
            }
            break;
            case MSG_LOAD_PROGRESS: {
                updateProgress(msg.arg1, msg.arg2, true);
            }
            break;
            // A load failure is fatal to this screen. The user is told and the activity closes.
            case MSG_LOAD_ERROR: {
                dismissProgress();
                loadThread = null;
                state = STATE_IDLE;
                showShortToast("数据异常!");
                finish();
            }
            break;
            // The shared list is refilled in place rather than replaced, so every holder of that
            // list object sees the new pages. The adapter is bound to the same list.
            case MSG_LOAD_DONE: {
                loadThread = null;
                state = STATE_IDLE;
                ArrayList<PaperModel> targets = BApp.paperModels;
                targets.clear();
                targets.addAll(pendingModels);
                pendingModels.clear();
                adapter.setModels(targets);
                adapter.notifyDataSetChanged();
                // An empty result closes the screen, but the remaining steps below still run on
                // this pass.
                if (targets.isEmpty()) {
                    showShortToast("数据异常!");
                    finish();
                }
                nextButton.setEnabled(true);
                dismissProgress();
                presenter.sendEmptyMessageDelayed(MSG_CHECK_GUIDE, 200);
            }
            break;

            // A finished save, a finish request and any error all dismiss the dialog and leave for
            // the main screen, which clears the shared pages.
            case MSG_SAVE_DONE:
            case MSG_FINISH:
            case MSG_ERROR: {
                dismissProgress();
                state = STATE_IDLE;
                exitToMain();
            }
            break;
            case MSG_CHECK_GUIDE: {
                showGuideIfNeeded();
            }
            break;
            case MSG_TOAST: {
                if (msg.obj != null) {
                    showShortToast(msg.obj.toString());
                }
            }
            break;
        }
    }

    /**
     * The template id comes from saved state after recreation, otherwise from the launch extras.
     * Without it, the screen closes before any layout or loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restoreInstanceState(savedInstanceState != null ? savedInstanceState : getIntent().getExtras());

        if (TextUtils.isEmpty(templateId)) {
            showShortToast("数据错误!");
            finish();
            return;
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.activity_preview_lomo);

        // Half the screen width, the size of one grid column. onBindViewHolder passes it with
        // every thumbnail request.
        EditAssetConstants.assetCounter = MoneyFormatter.getScreenWidth(this) / 2;

        loadGuideFlag();

        initViews();
        initRecycler();

        startLoading();
    }

    private void restoreInstanceState(Bundle inState) {
        if (inState == null) {
            return;
        }
        templateId = inState.getString("TEMPLATE_ID");
    }

    @Override
    protected void onPause() {
        // PhotoLoader.pageVisible is true only while this screen is resumed.
        PhotoLoader.pageVisible = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        PhotoLoader.pageVisible = true;
        Glide.with(this).resumeRequests();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saving the id lets onCreate restore it after the activity is recreated.
        outState.putString("TEMPLATE_ID", templateId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Repeated rapid taps are dropped. The back button is ignored during loading or saving, and
     * the save button starts a save.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (isRapidRepeat()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_titlebar_back) {
            if (STATE_LOADING == state || STATE_SAVING == state) {
                return;
            }
            finish();
        } else if (id == R.id.btn_titlebar_next) {
            // Not guarded by the state here. The button is disabled while loading or saving, so it
            // cannot be tapped then.
            startSaving();
        }
    }

    /**
     * "Save" starts the batch save. "Don't save" closes the screen without rendering.
     */
    private void confirmExit() {
        ConfirmDialog.ConfirmDialogListener l = new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onConfirm() {
                startSaving();
            }

            @Override
            public void onCancel() {
                finish();
            }
        };
        new ConfirmDialog(this, "当前作品未保存，是否保存？", "不保存", "保存", l).show();
    }

    private void onItemSelected(PreviewAdapter.PreviewViewHolder viewHolder, PaperModel paperModel) {
        if (paperModel == null) {
            return;
        }
        openEditor(paperModel);
    }

    /**
     * The result arrives in onActivityResult under REQUEST_EDIT. A null intent or a failure to
     * start leaves the preview unchanged.
     */
    private void openEditor(PaperModel paperModel) {
        try {
            Intent intent = LomoEditActivity.createIntent(this, paperModel);
            if (intent == null) {
                return;
            }
            this.startActivityForResult(intent, REQUEST_EDIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the grid to the list passed in setModels. The adapter keeps that reference and does
     * not copy it, so changes to the list show after a notify call. A null list counts as zero
     * items.
     */
    public static class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {
        private static final String TAG = PreviewLomoActivity.TAG + "$d";

        public interface OnItemClickListener2 {
            void onItemClick(PreviewViewHolder viewHolder, PaperModel data);
        }

        public static class PreviewViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;

            public PreviewViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.img_icon);
            }
        }

        private ArrayList<PaperModel> models;
        private OnItemClickListener2 listener;


        public ArrayList<PaperModel> getModels() {
            return models;
        }

        public void setModels(ArrayList<PaperModel> models) {
            this.models = models;
        }

        private void dispatchClick(PreviewViewHolder viewHolder, PaperModel data, View v) {
            if (listener != null) {
                listener.onItemClick(viewHolder, data);
            }
        }

        @Override
        public @NonNull PreviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_lomo_preview, viewGroup, false);
            return new PreviewViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull PreviewViewHolder viewHolder, int pos) {
            // A null entry leaves the cell unbound.
            PaperModel paperModel = models.get(pos);
            if (paperModel == null) {
                return;
            }
            // The listener captures this position's page, so a click reports the page that was
            // bound last.
            viewHolder.itemView.setOnClickListener((v)->{
                dispatchClick(viewHolder, paperModel, v);
            });
            // The key is built from the page's uuid, so each page has its own entry. The entry
            // also carries the page itself, the column width and a default template id.
            String assetUri = "edit_asset://" + paperModel.getUuid();
            ImageView imageView = viewHolder.iconView;
            EditAssetConstants.EditAssetEntry assetEntry = new EditAssetConstants.EditAssetEntry(assetUri, paperModel, EditAssetConstants.assetCounter, 0, "TEMPLATE_ID_DEFAULT");

            Glide.with(imageView)
                    .load(assetEntry)
                    .placeholder(R.drawable.default_img_bg_v)
                    .error(R.drawable.default_img_bg_v)
                    .into(imageView);
        }

        public void setOnItemClickListener(OnItemClickListener2 listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return models == null ? 0 : models.size();
        }
    }

    /**
     * Any open dialog is replaced by a new one with a maximum of 100. It cannot be cancelled by
     * touch or back. Its cancel callback posts MSG_ERROR, which leaves the screen.
     */
    private void showProgressDialog(boolean loading) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        progressDialog = new ProgressDialog2(this, 100, "", loading ? LOADING_TEXT : SAVING_TEXT, "", this::sendCancelMessage);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setShowButtons(false);
        progressDialog.setOnKeyListener(PreviewLomoActivity::onDialogKey);
        progressDialog.setOnCancelListener(PreviewLomoActivity::dismissDialog);
        progressDialog.show();
    }

    private void sendCancelMessage() {
        presenter.sendEmptyMessage(MSG_ERROR);
    }

    /**
     * Returning true consumes every key while the dialog is open, not only back.
     */
    private static boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 按下back键无效，不让退出
        return true;
    }

    private static void dismissDialog(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }

    /**
     * Converts a count into a percentage with integer division. For example, 3 of 4 gives 75, and
     * 1 of 3 gives 33. A maximum of 0 or less divides by 100 instead, so 0 of 0 gives 0.
     */
    private void updateProgress(int progress, int max, boolean loading) {
        if (progressDialog == null) {
            return;
        }
        int value = progress * 100 / (max <= 0 ? 100 : max);
        progressDialog.setProgressAndMessage(value, loading ? LOADING_TEXT : SAVING_TEXT);
    }


    private static final int REQUEST_EDIT = 0x01;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The edited page comes back as a Serializable under "ASSET_ENTITY". It is matched by uuid
        // and copied into the existing instance with updateData, so the shared list keeps the same
        // object. Only the matching cell is refreshed, and the new updateTime marks it as changed.
        if (REQUEST_EDIT == requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null){
                    return;
                }
                PaperModel paperModel = (PaperModel) bundle.getSerializable("ASSET_ENTITY");
                if(paperModel == null){
                    return;
                }
                if (adapter != null && adapter.getModels() != null) {
                    ArrayList<PaperModel> models = adapter.getModels();
                    for (int idx = 0; idx < models.size(); idx++) {
                        PaperModel entity = models.get(idx);
                        if(entity.getUuid().equals(paperModel.getUuid())){
                            entity.updateData(paperModel);
                            entity.updateTime = System.currentTimeMillis();
                            adapter.notifyItemChanged(idx);
                            break;
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The flag is read and cleared on every key-up, so it affects only this one event.
        boolean pressed = backPressed;
        backPressed = false;

        // The back key is always consumed. The save prompt appears only when the flag was set and
        // no load or save is running.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (pressed) {
                if (STATE_LOADING == state || STATE_SAVING == state) {
                } else {
                    confirmExit();
                }
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Logs an analytics event with the page's template id, using an empty string for null. It then
     * renders the page into a bitmap bounded by width and height and writes it out. The
     * sampled-image cache is cleared right after rendering, and the bitmap is recycled after
     * saving. Save failures are reported from saveBitmap, not thrown.
     */
    private void renderAndSave(@NonNull PaperModel model, int width, int height) {

        HashMap<String, String> eventAttribute = new HashMap<String, String>();
        eventAttribute.put("lomo_template_id", model.getTemplateID() == null ? "" : model.getTemplateID());
        MobclickAgent.onEvent(this, "lomo_use_template", eventAttribute);

        SampledBitmapCache cache = new SampledBitmapCache(width, height, true);
        model.setDrawFlag(2);

        Bitmap bitmap = PageRenderer.createBitmap(model, cache);
        cache.getCache().clear();

        saveBitmap(bitmap);
        if (bitmap != null && !bitmap.isRecycled()) {
            BitmapUtils.recycleBitmap(bitmap);
        }
    }

    /**
     * File names take the form lomo.<formatNow()>.jpg. A taken name is retried until formatNow
     * yields an unused one. A missing directory returns null; it is not created here.
     */
    private File createOutputFile() {
        File outDir = PhotoLoader.getLomoDir();
        if (outDir == null || !outDir.exists()) {
            return null;
        }
        File file = new File(outDir, "lomo." + BApp.formatNow() + ".jpg");
        while (file.exists()) {
            file = new File(outDir, "lomo." + BApp.formatNow() + ".jpg");
        }
        return file;
    }

    /**
     * Writes the bitmap as JPEG at quality 95. The stream is closed in finally whether or not
     * compression succeeds. On success the file is passed to the media scanner so it appears in
     * the gallery. On failure the path is logged and a toast is posted through MSG_TOAST. Returns
     * whether compression succeeded.
     */
    private boolean saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            AppConstants2.logError(TAG,"图片为空,保存失败");
            return false;
        }
        File outputPath = createOutputFile();
        if (outputPath == null) {
            AppConstants2.logError(TAG,"保存路径异常");
            return false;
        }
        boolean result = false;
        OutputStream out = null;
        try {
            if (!outputPath.getParentFile().exists()) {
                outputPath.getParentFile().mkdirs();
            }
            out = new BufferedOutputStream(new FileOutputStream(outputPath));

            result = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            if (result) {
                // 更新图库
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{outputPath.getCanonicalPath()}, null, null);
            } else {
                AppConstants2.logError(TAG,"保存失败:" + outputPath.getCanonicalPath());
                Message.obtain(presenter, MSG_TOAST, "保存失败:" + outputPath).sendToTarget();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static class GuideHelper {
        private GuideHelper() {
        }

        /**
         * Skips the guide if any argument is missing or the key is empty. Otherwise it shows the
         * guide from the view's own message queue after 5 ms.
         */
        public static void showGuideDelayed(final Activity activity, final SharedPreferences preferences, final View view, final String field, final int value, final int spaceHor) {
            if (activity == null || preferences == null || view==null || TextUtils.isEmpty(field)) {
                return;
            }
            view.postDelayed(() -> {
                showGuideNow(activity, view, spaceHor, preferences, field, value);
            }, 5);
        }

        /**
         * Does nothing once the activity is finishing. GuideShownSaver stores the value under the
         * key when the guide appears, which stops later screens from showing it again. Exceptions
         * are printed and swallowed.
         */
        private static void showGuideNow(final Activity activity, final View view, int spaceHor,
                              final SharedPreferences preferences, final String field, final int value){
            try {
                if (activity.isFinishing()) {
                    return;
                }
                GuideBuilder builder = new GuideBuilder();
                // The highlight padding is the caller's offset; the other values are passed to the
                // library as given.
                builder.setTargetView(view).setHighTargetPadding(spaceHor).setAlpha(180).setOverlayTarget(false).setOutsideTouchable(false).setHighTargetGraphStyle(0);
                builder.setOnVisibilityChangedListener(new GuideShownSaver(preferences, field, value));
                builder.addComponent(new GuideOverlayLayout());
                com.blog.www.guideview.Guide comp = builder.createGuide();
                comp.setShouldCheckLocInWindow(false);
                comp.show(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Overlay content: a vertical LinearLayout holding one guide image, padded on the left by
         * space_30. Anchor, fit position and offsets are fixed values handed to the guide library.
         */
        private static class GuideOverlayLayout implements com.blog.www.guideview.Component {

            @Override
            public int getAnchor() {
                return 4;
            }

            @Override
            public int getXOffset() {
                return 0;
            }

            @Override
            public int getYOffset() {
                return 0;
            }

            @Override
            public int getFitPosition() {
                return 16;
            }

            @Override
            public View getView(LayoutInflater inflater) {
                LinearLayout linearLayout = new LinearLayout(inflater.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(params);

                ImageView imageView = new ImageView(inflater.getContext());
                imageView.setPadding(inflater.getContext().getResources().getDimensionPixelOffset(R.dimen.space_30), 0, 0, 0);
                imageView.setImageResource(R.drawable.lomo_preview_guid);

                linearLayout.removeAllViews();
                linearLayout.addView(imageView);
                return linearLayout;
            }
        }

    }
}
