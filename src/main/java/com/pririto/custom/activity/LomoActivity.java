/*
 * Shows a grid of the user's saved lomo or collage images, read from a storage directory, and lets
 * the user select them to preview, delete, or send to printing or ordering. Scanning and deletion
 * run on a HandlerThread. Their results come back as message codes that onMessage handles on the
 * UI thread, filling the AssetGridAdapter and toggling a loading cover. Product detail is fetched
 * through Retrofit and must be present before the SKU popup opens; the SKU confirm callback then
 * builds a fresh global App config from selectedAssets. A FileObserver and posted MessageEvents
 * trigger reloads, which pendingRefresh defers while the screen is not visible.
 */
package com.pririto.custom.activity;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.adapter.AssetGridAdapter;
import com.pririto.custom.album.ImageDetailActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.define.App;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.GridSpacingDecoration2;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.edit.PreviewPrintActivity;
import com.pririto.custom.edit.model.AlbumTemplateFactory;
import com.pririto.custom.lomo.LomoTemplatesActivity;
import com.pririto.custom.order.PreviewOrderActivity;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PhotoLoader;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.product.ProductDetail;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.SkuSelectorView;
import com.pririto.liuying.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import feature.FeatureGate;

/**
 * Acts as its own click listener for the create, print, preview and delete buttons, and onClick
 * dispatches them by view id.
 */
public class LomoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LomoActivity.class.getSimpleName();
    /**
     * Codes 1–4 come from the image scan, 11–12 toggle the cover view, and 13–14 report the
     * product request; onMessage has a case for each, and any other code shows a generic error
     * toast.
     */
    private static final int MSG_IMAGES_LOADED = 1;
    private static final int MSG_IMAGES_FAILED = 2;
    private static final int MSG_NO_SD_CARD = 3;
    private static final int MSG_STORAGE_DIR_FAILED = 4;
    private static final int MSG_SHOW_COVER = 11;
    private static final int MSG_HIDE_COVER = 12;
    private static final int MSG_PRODUCT_LOADED = 13;
    private static final int MSG_PRODUCT_FAILED = 14;
    /**
     * REQUEST_PICKER, REQUEST_LOGIN and REQUEST_DETAIL are matched in onActivityResult;
     * REQUEST_PREVIEW_PRINT has no case there, so its result goes straight to the superclass.
     */
    private static final int REQUEST_PICKER = 1;
    private static final int REQUEST_LOGIN = 2;
    private static final int REQUEST_DETAIL = 3;
    private static final int REQUEST_PREVIEW_PRINT = 10;

    private String productType;
    private long productId;
    private String productTypeKey;
    /**
     * Guards loadProduct against overlapping requests; it is set before the call is enqueued and
     * cleared only when onMessage handles the loaded or failed code.
     */
    private boolean loadingProduct;
    /**
     * True from the moment a scan is queued until the worker finishes or fails. reloadImages,
     * loadImages and both load methods return early while it is set, and MSG_HIDE_COVER keeps the
     * cover shown while it is true.
     */
    private boolean loadingImages;
    private ProductDetail product;
    private String userId;
    private long animDuration;
    private SharedPreferences preferences;
    private View cover;
    /**
     * Select mode shows the bottom bar and per-item check icons; outside it, tapping an item opens
     * the detail viewer instead of ticking it.
     */
    private boolean selectMode;
    /**
     * Last SKU text and count reported by SkuSelectorView; both are passed back into bindProduct
     * so a reopened popup restores the choice, and quantity starts at 1 in the constructor.
     */
    private String selectedSku;
    private int quantity;
    /**
     * Set by onEventReceived when a change event arrives while the screen is not visible; onResume
     * consumes it and reloads once, so several events collapse into one reload.
     */
    private boolean pendingRefresh;
    private PopupWindow skuPopup;
    private DirectoryObserver directoryObserver;
    private View createButton;
    private TextView selectAllButton;
    private View bottomBar;
    private TextView actionButton;
    private View deleteButton;
    private View previewButton;
    private TextView printButton;
    private RecyclerView recyclerView;
    private AssetGridAdapter adapter;
    /**
     * Assets the user has ticked, kept in step with each Asset's isSeleted flag by the methods
     * that change selection, and read by print, preview and delete.
     */
    private final ArrayList<Asset> selectedAssets = new ArrayList<>();

    /**
     * Created in onCreate after workerThread starts; file scanning and deletion are posted here so
     * disk work stays off the UI thread.
     */
    private Handler workerHandler;
    private HandlerThread workerThread;
    /**
     * Used by UI and worker code to post message codes; every code it carries has a case in
     * onMessage.
     */
    private final ActivityPresenter handler = new ActivityPresenter(this);
    private BroadcastReceiver exitReceiver = null;
    /**
     * Written only by checkStorage; onCreate finishes the activity when storage is not readable,
     * and deleteSelected refuses to run when it is not writable.
     */
    private boolean storageReadable = false;
    private boolean storageWritable = false;

    private App.PrintSizeType printSizeType;
    /**
     * Volatile because deleteFiles sets it on the worker thread while DirectoryObserver reads it
     * from the FileObserver thread; while true, file events are ignored so the screen's own
     * deletions do not post update events.
     */
    private volatile boolean deleting;
    /**
     * Set once a create flow starts; while true, both scans skip pruning BApp.appConfig.appImages
     * so images gathered for that flow are kept.
     */
    private boolean pickingImages;
    private DialogInterface.OnClickListener dialogListener = this::onConfirmDialog;

    /**
     * Full refresh used for change events: drops the selection and empties the adapter before
     * scanning, unlike reloadAfterDelete, which scans without clearing. It is skipped while a scan
     * is already running, and exceptions from starting the load are only printed.
     */
    private void reloadImages() {
        if (loadingImages) {
            return;
        }
        selectedAssets.clear();
        adapter.setAssets(null, null);
        try {
            loadImages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the worker HandlerThread but does not start it; onCreate starts it and builds
     * workerHandler from its looper before the first load is posted.
     */
    public LomoActivity() {
        printSizeType = App.PrintSizeType.FIVE_INCH;
        deleting = false;
        pickingImages = false;
        workerThread = new HandlerThread(TAG);
        quantity = 1;
        skuListener = new SkuListener();
        itemListener = new ItemListener();
    }

    /**
     * Replaces the global App config with a fresh one set to the current print size type, Fuji
     * paper and Matt material, discarding any images the previous config held. Called on create,
     * before a delete and before each create flow.
     */
    private void resetAppConfig() {
        BApp.appConfig = new App();
        BApp.appConfig.setSizeType(printSizeType.getID());
        BApp.appConfig.setPaperType(App.PrintPaperType.Fuji.getID());
        BApp.appConfig.setMaterialType(App.PrintMaterialType.Matt.getID());
    }

    /**
     * Both buttons share dialogListener; onConfirmDialog tells them apart by the button constant,
     * and only the positive one triggers deleteSelected. The message embeds the selection count,
     * e.g. 3 for three ticked photos.
     */
    private void showDeleteConfirm() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除提示");
        builder.setMessage("是否删除选中的" + selectedAssets.size() + "张照片");
        builder.setPositiveButton("确定", dialogListener);
        builder.setNegativeButton("取消", dialogListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens the SKU picker only once product detail is loaded; if it is still missing, this starts
     * a reload that toasts on failure and returns, so the user has to tap print again after it
     * arrives.
     */
    private void showSkuPopup() {
        if (product == null) {
            loadProduct(true);
            return;
        }
        // Any earlier popup is dismissed first so two pickers never stack.
        if (skuPopup != null) {
            skuPopup.dismiss();
            skuPopup = null;
        }
        SkuSelectorView skuSelector = new SkuSelectorView(this);
        skuSelector.setOnConfirmClickListener(skuListener);
        // The previous SKU text and quantity are passed in so the picker reopens on the last
        // choice.
        skuSelector.bindProduct(this.product, this, selectedSku, quantity);
        this.skuPopup = new PopupWindow(skuSelector, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        this.skuPopup.setAnimationStyle(R.style.item_sku_animation);
        this.skuPopup.setFocusable(true);
        this.skuPopup.setOutsideTouchable(true);
        this.skuPopup.setBackgroundDrawable(new ColorDrawable(0));
        this.skuPopup.showAtLocation(printButton, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The dismiss listener clears the field, so later null checks in onDestroy and the exit
        // receiver see no open popup.
        skuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                skuPopup = null;
            }
        });
    }

    /**
     * Static entry point that does nothing for a null context. NEW_TASK lets a non-activity
     * context start it, and CLEAR_TOP clears activities above an existing instance; the product
     * type extra is what readArguments reads back.
     */
    public static void launch(Context context, String productType, int from) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LomoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_PRODUCT_TYPE", productType);
        intent.putExtra("INTENT_FROM", from);
        context.startActivity(intent);
    }

    /**
     * Switches the screen between browse and select mode. It returns early when actionButton is
     * null, as after clearCoverRefs. Leaving select mode clears selectedAssets and every isSeleted
     * flag in both adapter lists, then refreshes the visible check icons.
     */
    private void setSelectMode(boolean value) {
        if (actionButton == null) {
            return;
        }
        selectMode = value;
        if (selectMode) {
            showSelectBar();
            actionButton.setText("取消");
            selectAllButton.setVisibility(View.VISIBLE);
            createButton.setVisibility(View.GONE);
        } else {
            // Passing false slides the bar down using the slower 1.5x duration.
            animateBar(false);
            actionButton.setText(R.string.lomo_action_text);
            selectAllButton.setVisibility(View.INVISIBLE);
            selectedAssets.clear();
            createButton.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            adapter.setSelectMode(selectMode);
            if (!selectMode) {
                {
                    ArrayList<Asset> assets = adapter.getAssets();
                    if (assets != null) {
                        for (Asset a : assets) {
                            a.isSeleted = false;
                        }
                    }
                }
                {
                    ArrayList<Asset> assets = adapter.getExtraAssets();
                    if (assets != null) {
                        for (Asset a : assets) {
                            a.isSeleted = false;
                        }
                    }
                }
            }
            // 变换可见的item
            boolean update = false;
            // Visible holders are updated in place to avoid a full rebind. If no AssetViewHolder
            // is found, for example when the grid is empty or not yet laid out, it falls back to
            // notifyDataSetChanged.
            try {
                int count = recyclerView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = recyclerView.getChildAt(i);
                    if (child == null) {
                        continue;
                    }
                    RecyclerView.ViewHolder tag = recyclerView.getChildViewHolder(child);
                    if (tag != null && tag instanceof AssetGridAdapter.AssetViewHolder) {
                        AssetGridAdapter.AssetViewHolder holder = (AssetGridAdapter.AssetViewHolder) tag;
                        holder.selectIcon.setSelected(holder.isSelected());
                        if (selectMode) {
                            holder.selectIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.selectIcon.setVisibility(View.INVISIBLE);
                        }
                        update = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!update) {
                adapter.notifyDataSetChanged();
            }
        }
        updateActionButtons();
    }

    /**
     * When the adapter is missing or empty, shows a clickable tip whose label depends first on
     * collage mode, then on the polaroid feature gate; tapping it starts the same create flow as
     * the create button.
     */
    private void updateEmptyTip() {
        TextView noTip = findViewById(R.id.txt_no_works_tip);
        if (noTip == null) {
            return;
        }
        if (adapter == null || adapter.isEmpty()) {
            String type = isCollage() ? "拼图" : FeatureGate.isPolaroidEnabled() ? "拍立得" : "照片配字";
            noTip.setText("点击创建" + type);
            noTip.setVisibility(View.VISIBLE);
            noTip.setOnClickListener(this::onCreateClick);
        } else {
            noTip.setVisibility(View.GONE);
        }
    }

    /**
     * Delete and preview are enabled only in select mode with at least one selection, and the
     * print label then appends the count, e.g. "(2)" for two ticked photos. Returns early once
     * views are cleared.
     */
    private void updateActionButtons() {
        if (printButton == null) {
            return;
        }
        if (selectedAssets.isEmpty() || !selectMode) {
            deleteButton.setEnabled(false);
            previewButton.setEnabled(false);
            printButton.setText("开始冲印");
        } else {
            deleteButton.setEnabled(true);
            previewButton.setEnabled(true);
            printButton.setText("开始冲印(" + String.valueOf(selectedAssets.size()) + ")");
        }
    }

    /**
     * Called with the list returned by the detail viewer. Any selected asset whose file URI,
     * wrapped with the same FILE scheme used to build that list, is absent gets unticked and
     * dropped; a null list leaves the selection unchanged.
     */
    private void removeAssetsNotIn(ArrayList<String> assets) {
        if (assets == null) {
            return;
        }
        // Removals are collected first because removing from selectedAssets inside its own
        // for-each loop would throw ConcurrentModificationException.
        ArrayList<Asset> remove = new ArrayList<>();
        for (Asset asset : selectedAssets) {
            String file = ImageLoader.ImageDownloader.Scheme.FILE.wrap(asset.file());
            if (!assets.contains(file)) {
                asset.isSeleted = false;
                remove.add(asset);
            }
        }
        selectedAssets.removeAll(remove);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateActionButtons();
    }

    /**
     * Slides the bottom bar up from its own height to 0 while fading the create button out;
     * animateBar runs both animations in reverse.
     */
    private void showSelectBar() {
        int height = bottomBar.getHeight();
        ObjectAnimator bottom = ObjectAnimator.ofFloat(bottomBar, "translationY", height, 0);
        bottom.setDuration(animDuration);
        bottom.start();
        ObjectAnimator top = ObjectAnimator.ofFloat(createButton, "alpha", 1, 0);
        top.setDuration(animDuration);
        top.start();
    }

    /**
     * direct=true runs with zero duration and is used from onCreate to hide the bar before it is
     * seen. Otherwise the duration is animDuration * 3 / 2 in integer math, e.g. 200 ms gives 300
     * ms.
     */
    private void animateBar(boolean direct) {
        // The height is read at call time, which is why onCreate posts the first call until after
        // layout, when getHeight no longer returns 0.
        int height = bottomBar.getHeight();
        ObjectAnimator bottom = ObjectAnimator.ofFloat(bottomBar, "translationY", 0, height);
        bottom.setDuration(direct ? 0 : animDuration * 3 / 2);
        bottom.start();
        ObjectAnimator top = ObjectAnimator.ofFloat(createButton, "alpha", 0, 1);
        top.setDuration(!direct ? animDuration * 3 / 2 : 0);
        top.start();
    }

    /**
     * Refreshes userId from the account. When it is empty, this launches login for REQUEST_LOGIN
     * and returns false, so the caller stops and the user must tap again after signing in.
     */
    private boolean ensureLogin() {
        userId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            Intent intent = LoginActivity.getLoginIntent(this);
            startActivityForResult(intent, REQUEST_LOGIN);
            return false;
        }
        return true;
    }

    /**
     * Rechecks storage because the mount state may have changed since onCreate. It then resets the
     * global config, shows the cover and hands the actual file deletion to the worker thread.
     */
    private void deleteSelected() {
        if (selectedAssets.isEmpty()) {
            return;
        }
        checkStorage();
        if (!storageWritable) {
            showShortToast("没有权限,无法删除");
            return;
        }
        resetAppConfig();
        handler.sendEmptyMessage(MSG_SHOW_COVER);
        workerHandler.post(this::deleteFiles);
    }

    /**
     * Rebuilds selectedAssets from the isSeleted flags in the adapter's main list, then its extra
     * list, so the order follows the grid rather than tick order. Runs after each load and after
     * returning from the picker.
     */
    private void syncSelectionFromAdapter() {
        selectedAssets.clear();
        if (adapter != null) {
            ArrayList<Asset> assets = adapter.getAssets();
            if (assets != null) {
                for (Asset asset : assets) {
                    if (asset.isSeleted) {
                        selectedAssets.add(asset);
                    }
                }
            }
            assets = adapter.getExtraAssets();
            if (assets != null) {
                for (Asset asset : assets) {
                    if (asset.isSeleted) {
                        selectedAssets.add(asset);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
        updateActionButtons();
    }

    /**
     * showNet decides whether early failures (no product id, no network) show a toast: onCreate
     * passes false for a silent prefetch, and showSkuPopup passes true. A non-positive productId
     * never issues a request.
     */
    private void loadProduct(boolean showNet) {
        if (loadingProduct) {
            return;
        }
        long productid = productId;
        if (productid <= 0) {
            if (showNet) {
                this.showShortToast("数据获取失败!");
            }
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            if (showNet) {
                this.showNoNetworkToast();
            }
            return;
        }
        loadingProduct = true;
        handler.sendEmptyMessage(MSG_SHOW_COVER);

        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
        Retrofit logit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(OkHttpUtil.getActiveClient())
                .build();
        MainApiService httpsApi = logit.create(MainApiService.class);
        // Account parameters from DataHelper are merged with the product id to form the request
        // map.
        Map<String, Object> maps = DataHelper.createAccountParams();
        maps.put("productid", productid);
        Call<ResultData<ProductDetail>> call = httpsApi.fetchProductDetail(maps);
        // The callback reports only through message codes, so product and loadingProduct change
        // only when onMessage handles them.
        ActivityPresenter presenter = new ActivityPresenter(this);
        call.enqueue(new Callback<ResultData<ProductDetail>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<ProductDetail>> call, @NonNull Response<ResultData<ProductDetail>> response) {
                try {
                    ResultData<ProductDetail> result = response.body();
                    if (result != null && result.isSuccess() && result.data != null) {
                        // The detail is stamped with the requested id and its relation image flags
                        // are updated before it is handed to the UI.
                        result.data.setProductid(productid);
                        result.data.updateRelationImageFlags();
                        presenter.sendMessage(presenter.obtainMessage(MSG_PRODUCT_LOADED, result.data));
                    } else {
                        // The server's result description, when present, becomes the failure
                        // toast; a null body or description falls back to onMessage's generic
                        // text.
                        String error = result != null ? result.getResultdesc() : null;
                        presenter.sendMessage(presenter.obtainMessage(MSG_PRODUCT_FAILED, error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_PRODUCT_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<ProductDetail>> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_PRODUCT_FAILED);
            }
        });
    }

    /**
     * Clears the shared paperModels under its own lock, then opens the picker limited to 1–9
     * images at collage size. It also marks pickingImages so later scans leave appImages alone.
     */
    private void startCollageCreate() {
        resetAppConfig();
        synchronized (BApp.paperModels) {
            BApp.paperModels.clear();
        }
        PickerActivity.startPicker(this, productType, productId, 1, 9, CustomSize.CollageSize);
        pickingImages = true;
    }

    /**
     * Same preparation as the collage flow, but opens the template chooser instead of the picker.
     */
    private void startLomoTemplates() {
        resetAppConfig();
        synchronized (BApp.paperModels) {
            BApp.paperModels.clear();
        }
        LomoTemplatesActivity.start(this);
        pickingImages = true;
    }

    /**
     * Opens the detail viewer over only the selected files, starting at index 0, for
     * REQUEST_DETAIL; the list the viewer returns feeds removeAssetsNotIn.
     */
    private void previewSelected() {
        if (selectedAssets.isEmpty()) {
            return;
        }
        try {
            ArrayList<String> images = new ArrayList<>();
            for (Asset asset : selectedAssets) {
                images.add(ImageLoader.ImageDownloader.Scheme.FILE.wrap(asset.file()));
            }
            Intent intent = ImageDetailActivity.createIntent(this, 4, images, 0, isPolaroid(), productType);
            startActivityForResult(intent, REQUEST_DETAIL);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast("出错啦!");
        }
    }

    /**
     * Opens the viewer over every file in the grid, main list then extra list, positioned on the
     * tapped asset by reference equality. With 4 main assets, tapping the second extra asset gives
     * pos 5; if the asset is not found, pos stays 0.
     */
    private void showAssetDetail(Asset asset) {
        if (asset == null) {
            return;
        }
        if (adapter == null || adapter.getItemCount() <= 0) {
            return;
        }
        try {
            ArrayList<String> images = new ArrayList<>();
            ArrayList<Asset> assets = adapter.getAssets();
            int pos = 0;
            int index = 0;
            if (assets != null) {
                for (Asset a : assets) {
                    if (asset == a) {
                        pos = index;
                    }
                    images.add(ImageLoader.ImageDownloader.Scheme.FILE.wrap(a.file()));
                    index++;
                }
            }
            assets = adapter.getExtraAssets();
            if (assets != null) {
                for (Asset a : assets) {
                    if (asset == a) {
                        pos = index;
                    }
                    images.add(ImageLoader.ImageDownloader.Scheme.FILE.wrap(a.file()));
                    index++;
                }
            }
            ImageDetailActivity.launch(this, 6, images, pos, isPolaroid(), productType);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast("出错啦!");
        }
    }

    /**
     * Polaroid path of the SKU confirm. It finds the custom prop whose pv matches the chosen SKU,
     * parses its size, and fills a fresh global App config with one new Asset per selected file
     * before opening the print preview. Each failure in that chain shows the same data-error
     * toast.
     */
    private void printCustomSize(ProductDetail product, int number, ProductDetail.PvMapSku sku) {
        if (selectedAssets.isEmpty()) {
            return;
        }
        if (this.product == null) {
            return;
        }
        if (sku == null) {
            return;
        }

        // The global config is replaced rather than reset, so the images queued below are the only
        // ones the preview sees.
        BApp.appConfig = new App();
        BApp.appConfig.setNumber(String.valueOf(number));
        try {
            BApp.appConfig.setUserid(userId);
            BApp.appConfig.appImages.clear();

            ProductDetail.CustomProp cp = null;
            for (ProductDetail.CustomProp val : product.getCustomProps()) {
                if (sku.getPv().equals(val.getPv())) {
                    cp = val;
                    break;
                }
            }
            if (cp == null || cp.getProps() == null || cp.getProps().isEmpty()) {
                showShortToast("定制数据错误!");
                return;
            }
            if (!cp.isImageCustomize()) {
                showShortToast("定制数据错误!");
                return;
            }
            CustomSize cs = cp.parsSize();
            if (cs == null) {
                showShortToast("定制数据错误!");
                return;
            }
            // New Asset objects are built instead of reusing the grid's, so the crop size, ids and
            // layout set here do not alter what the grid shows.
            for (Asset asset1 : selectedAssets) {
                Asset asset = new Asset(asset1.file(), cs.getBestLongSide(), cs.getBestShortSide());
                asset.setCropSize(cs);
                asset.isSeleted = true;
                asset.setAppuuid(BApp.appConfig.getUuid());
                // Each copy gets its own random id, passed through MoneyFormatter.encode, while
                // all copies share the config's uuid.
                String uuid = UUID.randomUUID().toString();
                asset.setAssetuuid(MoneyFormatter.encode(uuid));
                // Layout 0 is used when the source dimensions pass the six-inch D size check, and
                // 1 otherwise.
                if (AlbumTemplateFactory.isSixInchDSize(asset.getSrcWidth(), asset.getSrcHeight())) {
                    asset.setPrintLayout(0);
                } else {
                    asset.setPrintLayout(1);
                }
                BApp.appConfig.appImages.add(asset);
            }
            Intent intent = PreviewPrintActivity.buildIntent(this, cs, product, productType, productId, sku);
            startActivityForResult(intent, REQUEST_PREVIEW_PRINT);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast("出错啦!");
        }
    }

    /**
     * Non-polaroid path. It uses the same prop lookup and size parsing as printCustomSize, but
     * every copy gets layout 1, and it goes straight to the order preview with the chosen count
     * and SKU.
     */
    private void orderCustomSize(ProductDetail product, int number, ProductDetail.PvMapSku sku) {
        if (selectedAssets.isEmpty()) {
            return;
        }
        if (this.product == null) {
            return;
        }
        if (sku == null) {
            return;
        }
        BApp.appConfig = new App();
        BApp.appConfig.setNumber(String.valueOf(number));
        try {
            BApp.appConfig.setUserid(userId);
            BApp.appConfig.appImages.clear();
            ProductDetail.CustomProp cp = null;
            for (ProductDetail.CustomProp c : product.getCustomProps()) {
                if (sku.getPv().equals(c.getPv())) {
                    cp = c;
                    break;
                }
            }
            if (cp == null || cp.getProps() == null || cp.getProps().isEmpty()) {
                showShortToast("定制数据错误!");
                return;
            }
            if (!cp.isImageCustomize()) {
                showShortToast("定制数据错误!");
                return;
            }
            CustomSize cs = cp.parsSize();
            if (cs == null) {
                showShortToast("定制数据错误!");
                return;
            }
            for (Asset selectedAsset : selectedAssets) {
                Asset asset = new Asset(selectedAsset.file(), cs.getBestLongSide(), cs.getBestShortSide());
                asset.setCropSize(cs);
                asset.isSeleted = true;
                asset.setAppuuid(BApp.appConfig.getUuid());
                String uuid = UUID.randomUUID().toString();
                asset.setAssetuuid(MoneyFormatter.encode(uuid));
                asset.setPrintLayout(1);
                BApp.appConfig.appImages.add(asset);
            }
            PreviewOrderActivity.startFromProductDetail(this, this.product, this.product.getProdtype(), sku, number, 0);
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast("出错啦!");
        }
    }

    /**
     * Reads the product type from the launch extras or the saved state bundle. productId does not
     * come from the bundle; it is taken from one of two FeatureConfig fields, chosen by whether
     * the type is collage.
     */
    private void readArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        productType = bundle.getString("KEY_PRODUCT_TYPE");
        if (isCollage()) {
            productId = FeatureConfig.sentBytes;
        } else {
            productId = FeatureConfig.endTimeMs;
        }
    }

    /**
     * Binds the title bar: the right-hand action button toggles select mode, and the select-all
     * button ticks every asset in both adapter lists.
     */
    private void initViews() {
        View back = findViewById(R.id.btn_titlebar_back);
        TextView title = findViewById(R.id.tv_titlebar_title);
        selectAllButton = findViewById(R.id.btn_all_select);
        actionButton = findViewById(R.id.btn_titlebar_next);
        actionButton.setText(R.string.lomo_action_text);
        actionButton.setTextColor(getResources().getColor(R.color.lomo_action_button_color));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        if (isCollage()) {
            title.setText("拼图作品");
        } else {
            title.setText(R.string.lomo_title_text);
        }
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // The selection is cleared before adding, so pressing select-all twice does
                    // not add duplicates.
                    selectedAssets.clear();
                    {
                        ArrayList<Asset> assets = adapter.getAssets();
                        if (assets != null) {
                            for (Asset asset : assets) {
                                asset.isSeleted = true;
                            }
                            selectedAssets.addAll(assets);
                        }
                    }
                    {
                        ArrayList<Asset> assets = adapter.getExtraAssets();
                        if (assets != null) {
                            for (Asset asset : assets) {
                                asset.isSeleted = true;
                            }
                            selectedAssets.addAll(assets);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    updateActionButtons();
                }
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectMode(!selectMode);
            }
        });
    }

    /**
     * Compared with the literal on the left, so a null productType is simply not a collage.
     */
    private boolean isCollage() {
        return "pintu".equals(productType);
    }

    private boolean isPolaroid() {
        return "pailide".equals(productType);
    }

    /**
     * Runs on the UI thread after a deletion; unlike reloadImages, it keeps the adapter's current
     * items on screen until the new scan result arrives.
     */
    private void reloadAfterDelete() {
        loadImages();
    }

    /**
     * Runs on the worker thread. Paths are collected in selection order and each existing file is
     * deleted; the media scanner is then given every path so media entries for removed files can
     * be refreshed.
     */
    private void deleteFiles() {
        deleting = true;
        try {
            String[] paths = new String[selectedAssets.size()];
            int last = 0;
            for (Asset asset : selectedAssets) {
                paths[last] = asset.file();
                last++;
                File file = new File(asset.file());
                if (file.exists()) {
                    file.delete();
                }
            }
            // The selection is emptied before the UI-thread reload is queued.
            selectedAssets.clear();
            MediaScannerConnection.scanFile(getApplicationContext(), paths, null, null);
            runOnUiThread(this::reloadAfterDelete);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The flag is reset even when an exception occurs, so the directory observer resumes
            // reporting changes.
            deleting = false;
            handler.sendEmptyMessage(MSG_SHOW_COVER);
        }
    }

    /**
     * Worker-thread scan of the collage directory for files with the "collage." prefix, newest
     * first. Bounds are read with inJustDecodeBounds so no pixels are decoded, and a file that
     * throws is logged and skipped. A missing directory reports no SD card; a null file list
     * reports a load with no payload.
     */
    private void scanCollageFiles(ActivityPresenter presenter) {
        try {
            // 检测sd卡文件夹是否存在
            File storageDir = PhotoLoader.getCollageDir();
            if (storageDir == null || !storageDir.exists()) {
                loadingImages = false;
                presenter.sendEmptyMessage(MSG_HIDE_COVER);
                presenter.sendEmptyMessage(MSG_NO_SD_CARD);
                return;
            }
            File[] files = PhotoLoader.listPrefixedFiles(storageDir, "collage.");
            // 没有文件
            if (files == null) {
                loadingImages = false;
                presenter.sendEmptyMessage(MSG_HIDE_COVER);
                presenter.sendEmptyMessage(MSG_IMAGES_LOADED);
                return;
            }
            ArrayList<File> list = new ArrayList<>(files.length);
            Collections.addAll(list, files);
            Collections.sort(list, new FileTimeComparator());
            ArrayList<Asset> assets = new ArrayList<>();
            BitmapFactory.Options options = new BitmapFactory.Options();
            for (File file1 : list) {
                try {
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file1.getAbsolutePath(), options);
                    // The modification date, formatted with DATE_FORMAT, is passed to each Asset
                    // as its section text.
                    String section = DATE_FORMAT.format(file1.lastModified());
                    String path = file1.getCanonicalPath();
                    Asset asset = new Asset(path, section, options.outWidth, options.outHeight, 0);
                    asset.setDetailModifyTime(file1.lastModified());
                    assets.add(asset);
                } catch (Exception e) {
                    FeatureConfig.logWarn(TAG, "decode bitmap failed: "+e.getMessage());
                }
            }
            // Drops global appImages entries whose path no longer appears in this scan; this is
            // skipped while a create flow is running, so that flow's images survive.
            if (!pickingImages && BApp.appConfig != null && BApp.appConfig.appImages != null) {
                // 清理不存在的照片
                ArrayList<Asset> remove = new ArrayList<>();
                for (Asset asset : BApp.appConfig.appImages) {
                    boolean exists = false;
                    for (Asset a : assets) {
                        if (a.file().equals(asset.file())) {
                            exists = true;
                            break;
                        }
                    }
                    if (!exists) {
                        remove.add(asset);
                    }
                }
                BApp.appConfig.appImages.removeAll(remove);
            }
            // loadingImages is cleared before posting, so the MSG_HIDE_COVER sent after the result
            // is allowed to hide the cover.
            loadingImages = false;
            presenter.sendMessage(presenter.obtainMessage(MSG_IMAGES_LOADED, assets));
            presenter.sendEmptyMessage(MSG_HIDE_COVER);
        } catch (Exception e) {
            e.printStackTrace();
            loadingImages = false;
            presenter.sendEmptyMessage(MSG_HIDE_COVER);
            presenter.sendEmptyMessage(MSG_IMAGES_FAILED);
        }
    }

    /**
     * Negative only closes the dialog; positive runs deleteSelected first, which itself returns
     * early on an empty selection.
     */
    private void onConfirmDialog(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                deleteSelected();
                dialog.dismiss();
                break;
        }
    }

    private void onCreateClick(View v) {
        createNew();
    }

    /**
     * Unlike loadLomoImages, this does not send MSG_SHOW_COVER, so it relies on the cover state
     * already current.
     */
    private void loadCollageImages() {
        if (isFinishing()) {
            return;
        }
        if (loadingImages) {
            return;
        }
        loadingImages = true;
        ActivityPresenter presenter = new ActivityPresenter(this);
        workerHandler.post(() -> scanCollageFiles(presenter));
    }

    /**
     * Dispatches on product type; the chosen loader repeats the loadingImages guard and adds a
     * finishing check.
     */
    private void loadImages() {
        if (loadingImages) {
            return;
        }
        if (isCollage()) {
            loadCollageImages();
        } else {
            loadLomoImages();
        }
    }

    /**
     * Same scan as the collage version, over the lomo directory with the "lomo." prefix. Only
     * images whose bounds pass the five-inch or six-inch D size check are kept; others are left
     * out of the grid without a message.
     */
    private void loadLomoImages() {
        if (isFinishing()) {
            return;
        }
        if (loadingImages) {
            return;
        }
        loadingImages = true;
        handler.sendEmptyMessage(MSG_SHOW_COVER);
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // 检测sd卡文件夹是否存在
                    File storageDir = PhotoLoader.getLomoDir();
                    if (storageDir == null || !storageDir.exists()) {
                        loadingImages = false;
                        handler.sendEmptyMessage(MSG_HIDE_COVER);
                        handler.sendEmptyMessage(MSG_NO_SD_CARD);
                        return;
                    }

                    File[] files = PhotoLoader.listPrefixedFiles(storageDir, "lomo.");
                    // 没有文件
                    if (files == null) {
                        loadingImages = false;
                        handler.sendEmptyMessage(MSG_HIDE_COVER);
                        handler.sendEmptyMessage(MSG_IMAGES_LOADED);
                        return;
                    }
                    ArrayList<File> list = new ArrayList<>(files.length);
                    Collections.addAll(list, files);
                    Collections.sort(list, new FileTimeComparator());
                    ArrayList<Asset> assets = new ArrayList<>();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    for (File file1 : list) {
                        try {
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file1.getAbsolutePath(), options);
                            if (AlbumTemplateFactory.isFiveInchSize(options.outWidth, options.outHeight)
                                    || AlbumTemplateFactory.isSixInchDSize(options.outWidth, options.outHeight)) {
                                String section = DATE_FORMAT.format(file1.lastModified());
                                String path = file1.getCanonicalPath();
                                Asset asset = new Asset(path, section, options.outWidth, options.outHeight, 0);
                                asset.setDetailModifyTime(file1.lastModified());
                                assets.add(asset);
                            }
                        } catch (Exception e) {
                            FeatureConfig.logWarn(TAG, "decode bitmap failed: "+e.getMessage());
                        }
                    }
                    if (!pickingImages && BApp.appConfig != null && BApp.appConfig.appImages != null) {
                        // 清理不存在的照片
                        ArrayList<Asset> remove = new ArrayList<>();
                        for (Asset asset : BApp.appConfig.appImages) {
                            boolean exists = false;
                            for (Asset a : assets) {
                                if (a.file().equals(asset.file())) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                remove.add(asset);
                            }
                        }
                        BApp.appConfig.appImages.removeAll(remove);
                    }
                    loadingImages = false;
                    handler.sendMessage(handler.obtainMessage(MSG_IMAGES_LOADED, assets));
                    handler.sendEmptyMessage(MSG_HIDE_COVER);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingImages = false;
                    handler.sendEmptyMessage(MSG_HIDE_COVER);
                    handler.sendEmptyMessage(MSG_IMAGES_FAILED);
                }
            }
        });
    }

    /**
     * Drops view, listener and data references at destroy, so later callbacks that check these
     * fields for null find nothing to act on.
     */
    private void clearCoverRefs() {
        bottomBar = null;
        exitReceiver = null;
        selectAllButton = null;
        deleteButton = null;
        actionButton = null;
        previewButton = null;
        printButton = null;
        dialogListener = null;
        adapter = null;
        skuListener = null;
        cover = null;
        product = null;
        recyclerView = null;
        itemListener = null;
        preferences = null;
        selectedSku = null;
        userId = null;
        skuPopup = null;
        directoryObserver = null;
    }

    /**
     * Back first leaves select mode; only a back press outside select mode finishes the screen.
     */
    private void handleBack() {
        if (selectMode) {
            setSelectMode(false);
        } else {
            finishToMainIfRoot();
            finish();
        }
    }

    private void createNew() {
        if (isCollage()) {
            startCollageCreate();
        } else {
            startLomoTemplates();
        }
    }

    /**
     * On the EXIT_LOMO local action, closes the SKU popup and leaves select mode, keeping the
     * screen itself open.
     */
    private void registerExitReceiver() {
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (skuPopup != null) {
                    skuPopup.dismiss();
                    skuPopup = null;
                }
                setSelectMode(false);
            }
        };
        BroadcastHelper.registerReceiver(this, exitReceiver, BroadcastHelper.LocalAction.EXIT_LOMO);
    }

    // 检测是否存在SDCARD
    void checkStorage() {
        // MEDIA_MOUNTED sets both flags, MEDIA_MOUNTED_READ_ONLY sets only readable, and every
        // other state clears both.
        String stat = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(stat)) {
            storageReadable = true;
            storageWritable = true;
            return;
        }

        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(stat)) {
            storageReadable = true;
            storageWritable = false;
            return;
        }

        storageReadable = false;
        storageWritable = false;
    }

    /**
     * Shared static formatter, used only by the scans on the single worker thread, since
     * SimpleDateFormat is not thread-safe.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());

    /**
     * Both listeners are created in the constructor and cleared in clearCoverRefs.
     */
    private ItemListener itemListener;
    private SkuListener skuListener;

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            // A null payload, sent when the directory listing is null, only rebinds the adapter
            // and keeps its current items.
            case MSG_IMAGES_LOADED:
                loadingImages = false;
                @SuppressWarnings("unchecked")
                ArrayList<Asset> assets = (ArrayList<Asset>) msg.obj;
                if (adapter != null) {
                    Glide.with(this).resumeRequests();
                    if (assets != null) {
                        // For polaroid, six-inch D images go to the main list and five-inch ones
                        // to the extra list; an image passing both checks goes to the main list,
                        // and one passing neither is dropped.
                        if (isPolaroid()) {
                            ArrayList<Asset> list = new ArrayList<>();
                            ArrayList<Asset> list2 = new ArrayList<>();
                            for (Asset a : assets) {
                                if (AlbumTemplateFactory.isSixInchDSize(a.getSrcWidth(), a.getSrcHeight())) {
                                    list.add(a);
                                } else if (AlbumTemplateFactory.isFiveInchSize(a.getSrcWidth(), a.getSrcHeight())) {
                                    list2.add(a);
                                }
                            }
                            adapter.setAssets(list, list2);
                        } else {
                            adapter.setAssets(assets, null);
                        }
                        // Selection is rebuilt from the new objects' flags before the empty tip is
                        // updated.
                        syncSelectionFromAdapter();
                        updateEmptyTip();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                updateActionButtons();
                break;
            case MSG_IMAGES_FAILED:
                loadingImages = false;
                showShortToast("获取数据失败!");
                break;
            case MSG_NO_SD_CARD:
                showShortToast("找不到SD卡");
                break;
            case MSG_STORAGE_DIR_FAILED:
                showShortToast("创建存储目录失败!");
                break;
            case MSG_SHOW_COVER:
                if (cover != null) {
                    cover.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_HIDE_COVER:
                // The cover stays up while a scan is still running, so a finished product request
                // cannot hide it early.
                if (!loadingImages && cover != null) {
                    cover.setVisibility(View.GONE);
                }
                break;
            // This is the only place product is assigned, and showSkuPopup will not open without
            // it.
            case MSG_PRODUCT_LOADED:
                loadingProduct = false;
                handler.sendEmptyMessage(MSG_HIDE_COVER);
                product = (ProductDetail) msg.obj;
                break;
            case MSG_PRODUCT_FAILED:
                loadingProduct = false;
                handler.sendEmptyMessage(MSG_HIDE_COVER);
                String message = (String) msg.obj;
                if (message != null) {
                    showShortToast(message);
                } else {
                    showShortToast("获取数据失败!");
                }
                break;
            default:
                showShortToast("出错了!");
                break;
        }
    }

    /**
     * Any lomo or collage change event reloads immediately when the screen is visible and
     * otherwise defers to onResume via pendingRefresh; other actions are ignored.
     */
    @Override
    protected void onEventReceived(@NonNull MessageEvent event) {
        if (TextUtils.isEmpty(event.getAction())) {
            return;
        }
        switch (event.getAction()) {
            case "LomoCreated":
            case "LomoUpdated":
            case "LomoDeleted":
            case "CollageCreated":
            case "CollageUpdated":
            case "CollageDeleted":
                if (visible) {
                    reloadImages();
                } else {
                    pendingRefresh = true;
                }
                break;
        }
    }

    /**
     * A non-OK REQUEST_DETAIL result returns without calling super; every other path passes the
     * result on to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PICKER:
                if (resultCode == RESULT_OK) {
                    // 选择图片后返回
                    syncSelectionFromAdapter();
                }
                break;
            case REQUEST_LOGIN:
                if (resultCode == RESULT_OK) {
                    // 登录成功
                    userId = Account.getCurrentUserId();
                }
                break;
            case REQUEST_DETAIL:
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data != null) {
                    ArrayList<String> assets = data.getStringArrayListExtra("IMAGE_ASSET_LIST");
                    removeAssetsNotIn(assets);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * isRapidRepeat filters double taps before dispatch. Print needs a login and at least one
     * selection before the SKU popup opens; delete with nothing selected does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (isRapidRepeat()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_print:
                // 冲印
                if (!ensureLogin()) {
                    return;
                }
                if (selectedAssets.isEmpty()) {
                    showShortToast("请选择照片");
                    return;
                }
                showSkuPopup();
                break;
            case R.id.btn_preview:
                // 预览
                previewSelected();
                break;
            case R.id.btn_delete:
                // 批量删除照片
                if (selectedAssets.isEmpty()) {
                    return;
                }
                showDeleteConfirm();
                break;
            case R.id.btn_create:
                // 创建
                createNew();
                break;
        }
    }

    /**
     * Storage must be readable and a product type present, or the screen finishes before any
     * layout is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeatureConfig.logError(TAG, "onCreate");
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        checkStorage();
        if (!storageReadable) {
            showShortToast("没有找到存储卡!");
            finish();
            return;
        }
        // A saved state bundle takes precedence over the launch extras.
        Bundle args = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        readArguments(args);
        if (TextUtils.isEmpty(productType)) {
            showShortToast("数据错误!");
            finish();
            return;
        }
        resetAppConfig();
        animDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        setContentView(R.layout.activity_lomo);
        initViews();
        createButton = findViewById(R.id.btn_create);
        createButton.setOnClickListener(this);

        bottomBar = findViewById(R.id.bottom_bar);
        // Posted so the bar is hidden after the first layout pass, when its height is known.
        bottomBar.post(new Runnable() {
            @Override
            public void run() {
                animateBar(true);
            }
        });
        printButton = bottomBar.findViewById(R.id.btn_print);
        deleteButton = bottomBar.findViewById(R.id.btn_delete);
        previewButton = bottomBar.findViewById(R.id.btn_preview);
        previewButton.setEnabled(false);
        previewButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
        deleteButton.setEnabled(false);
        deleteButton.setOnClickListener(this);
        cover = findViewById(R.id.cover);
        // The cover starts visible and is hidden once a scan result, with loadingImages cleared,
        // reaches onMessage.
        cover.setVisibility(View.VISIBLE);
        adapter = new AssetGridAdapter(productType);
        adapter.setListener(itemListener);

        recyclerView = findViewById(R.id.recycler_view_images);
        final int spanCount = getResources().getInteger(R.integer.template_column);
        final int spacing = getResources().getDimensionPixelSize(R.dimen.image_lomo_thumbnail_spacing);
        recyclerView.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        // With spanCount 3, an item of view type 1 or 4 spans all 3 columns, while each image
        // takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = adapter.getItemViewType(position);
                // 分组标题与整行条目占满一行
                return type == 1 || type == 4 ? spanCount : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        GridSpacingDecoration2 decoration = new GridSpacingDecoration2(spacing);
        recyclerView.addItemDecoration(decoration);
        disableChangeAnimations(recyclerView);
        recyclerView.setAdapter(adapter);
        // A FileObserver on the lomo directory posts change events that end up in onEventReceived;
        // if the canonical path cannot be resolved, the directory is simply not watched.
        try {
            File dir = PhotoLoader.getLomoDir();
            if (dir != null) {
                directoryObserver = new DirectoryObserver(dir.getCanonicalPath());
                directoryObserver.startWatching();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        loadProduct(false);
        registerExitReceiver();

        // The thread must be started and workerHandler created before loadImages, which posts to
        // it.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        loadImages();

        // A one-time guide anchored to the create button, keyed separately for collage and
        // polaroid, with version 1.
        if (isCollage()) {
            GuideTipPrefs.showGuideWithDefaultOffset(this, preferences, this.createButton, "CREATE_COLLAGE_TIP_VERSION", 1);
        } else {
            GuideTipPrefs.showGuideWithDefaultOffset(this, preferences, this.createButton, "CREATE_POLAROID_TIP_VERSION", 1);
        }
        if (TextUtils.isEmpty(BApp.localCity)) {
            ((BApp) getApplication()).startLocationUpdates();
        }
    }

    /**
     * Stops the worker thread and drops its pending tasks, closes the popup and stops the
     * observer, then unregisters the receiver before clearing references.
     */
    @Override
    public void onDestroy() {
        FeatureConfig.logError(TAG, "onDestroy");
        if (workerThread != null) {
            workerThread.quit();
        }
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (skuPopup != null) {
            skuPopup.dismiss();
            skuPopup = null;
        }
        if (directoryObserver != null) {
            directoryObserver.stopWatching();
            directoryObserver = null;
        }

        BroadcastHelper.unregisterReceiver(this, exitReceiver);
        clearCoverRefs();
        super.onDestroy();
    }

    /**
     * Back is always consumed here; handleBack runs only when the backPressed flag was set, and
     * the flag is reset on every key up.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean processed = backPressed;
        backPressed = false;
        // 返回键返回上层Activity
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (processed) {
                handleBack();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        FeatureConfig.logError(TAG, "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        FeatureConfig.logError(TAG, "onPause");
        // Debug logging in PhotoLoader is switched off while paused and back on in onResume.
        PhotoLoader.debugLogging = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        FeatureConfig.logError(TAG, "onResume");
        super.onResume();
        PhotoLoader.debugLogging = true;
        Glide.with(this).resumeRequests();
        // A deferred change event triggers a single reload on return.
        if (pendingRefresh) {
            pendingRefresh = false;
            reloadImages();
        }
    }

    /**
     * Long-press enters select mode and ticks the pressed item; a plain tap either opens the
     * viewer or toggles the tick, depending on mode.
     */
    private class ItemListener implements AssetGridAdapter.AssetActionListener {
        @Override
        public void onItemLongClick(AssetGridAdapter.AssetViewHolder holder, Asset asset) {
            if (selectMode) {
                return;
            }
            setSelectMode(true);
            // Routed through onItemClick so the long-pressed item passes the same size check as a
            // tap.
            itemListener.onItemClick(holder, asset);
        }

        @Override
        public void onItemClick(AssetGridAdapter.AssetViewHolder holder, Asset asset) {
            if (!selectMode) {
                showAssetDetail(asset);
                return;
            }
            if (asset.isSeleted) {
                asset.isSeleted = false;
                selectedAssets.remove(asset);
            } else {
                // setCropSize with the current print size returns a code: only 1 or 2 let the
                // asset be ticked, and any other code shows a size warning and leaves it unticked.
                int size = asset.setCropSize(printSizeType);
                if (2 == size || 1 == size) {
                    asset.isSeleted = true;
                    selectedAssets.add(asset);
                } else {
                    showShortToast("照片尺寸不符合要求");
                }
            }
            // The tapped holder's icon is updated directly; without a holder, the whole list is
            // rebound.
            if (holder != null && holder.selectIcon != null) {
                holder.selectIcon.setSelected(asset.isSeleted);
            } else {
                adapter.notifyDataSetChanged();
            }
            updateActionButtons();
        }
    }

    /**
     * Only SKU changes and confirmation matter here; the image-preview and text-change callbacks
     * are left empty.
     */
    private class SkuListener implements SkuSelectorView.SkuSelectListener {

        @Override
        public void onImagePreview(String color) {

        }

        @Override
        public void onSelectTextChanged(String selectList) {

        }

        @Override
        public void onSkuChanged(String selectText, int number, String skuKey, ProductDetail.PvMapSku sku) {
            selectedSku = selectText;
            quantity = number;
        }

        /**
         * Polaroid products go to the print preview path and all other types to the order path,
         * both using the confirmed count and SKU.
         */
        @Override
        public void onConfirm3(ProductDetail product, int number, ProductDetail.PvMapSku sku, String selected) {
            if (isPolaroid()) {
                printCustomSize(product, number, sku);
            } else {
                orderCustomSize(product, number, sku);
            }
        }
    }

    /**
     * FileObserver calls onEvent on its own thread. Events during a deletion are ignored; any
     * other event posts an update action chosen by FeatureConfig.isPintu or isPailide for the
     * product type, which onEventReceived turns into a reload.
     */
    private class DirectoryObserver extends FileObserver {
        // 4032
        static final int EVENT_MASK = FileObserver.CREATE | FileObserver.DELETE | FileObserver.DELETE_SELF |
                FileObserver.MOVE_SELF | FileObserver.MOVED_FROM | FileObserver.MOVED_TO;

        public DirectoryObserver(String path) {
            super(path, EVENT_MASK);
        }

        @Override
        public void onEvent(int event, String path) {
            if (!deleting) {
                if (FeatureConfig.isPintu(productType)) {
                    MessageEvent.postAction("CollageUpdated");
                } else if (FeatureConfig.isPailide(productType)) {
                    MessageEvent.postAction("LomoUpdated");
                }
            }
        }
    }

    /**
     * Orders Assets ascending by their integer section.
     */
    public static class SectionComparator implements Comparator<Asset> {

        @Override
        public int compare(Asset lhs, Asset rhs) {
            return Integer.compare(lhs.getSection(), rhs.getSection());
        }
    }

    /**
     * Orders files newest first by comparing the right-hand time to the left: lhs at 2000 and rhs
     * at 1000 gives Long.compare(1000, 2000) = -1, so lhs comes first.
     */
    public static class FileTimeComparator implements Comparator<File> {
        @Override
        public int compare(File lhs, File rhs) {
            long ltime = lhs.lastModified();
            long rtime = rhs.lastModified();
            // 新创建的在前
            return Long.compare(rtime, ltime);
        }
    }

}
