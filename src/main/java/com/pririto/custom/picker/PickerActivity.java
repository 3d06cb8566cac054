/*
 * Runs the photo picker for every product flow. The static create* and newIntent forms build a
 * result-mode Intent; the start* forms clear or preset the shared SelectedAssets, set their own
 * mode and start the picker themselves. onCreate reads the count limits and size from the extras,
 * binds a four-column grid grouped by day, a draggable strip of selected photos and a folder list,
 * then asks for storage permission. Loading runs on a worker thread and comes back through
 * presenter as MSG_FOLDERS_LOADED. Selection keeps one Asset per file path and enforces the count
 * and size checks, and onNext hands a copy of the selection on according to the mode.
 */
package com.pririto.custom.picker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.adapter.FolderAdapter;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.book.BookPreviewActivity;
import com.pririto.custom.collage.CollageEditActivity;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppDatabaseHelper;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.edit.PreviewPrintActivity;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.lomo.PreviewLomoActivity;
import com.pririto.custom.product.ProductDetail;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.textalbum.TemplateDetail;
import com.pririto.custom.textalbum.TextAlbumEditActivity;
import com.pririto.custom.upload.UploadingActivity;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.liuying.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import permissions.dispatcher.PermissionRequest;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 选择照片：设备图库的照片按文件夹和日期列出，可预览、勾选、拖动排序已选照片。
 * Started for a result (the create*Intent / newIntent forms) it hands the selection back: the first
 * photo as IMAGE_ASSET, all paths as IMAGE_ASSET_LIST, the photos themselves in SelectedAssets; a
 * single photo with a crop size goes through the image editor first. Started for a product (the
 * start* forms) it hands the photos to that product's next screen.
 */
public class PickerActivity extends BaseActivity implements PickerPreviewFragment.PickerHost,
        SmallSizeTipDialog.SmallSizeTipListener {
    private static final String TAG = "PickerActivity";

    /**
     * File of the photo being replaced; its cell shows the "selected" count look.
     */
    public static String currentFile;
    /**
     * Upload quality of the photos of the last album or MV made here (1 = high quality for VIPs).
     */
    public static int savedQuality;

    /**
     * MODE_RESULT is also the default when the extra is missing. The other modes are set only by
     * the start* forms, through buildProductIntent, and they pick the branch taken in onNext.
     */
    private static final int MODE_RESULT = 0;
    private static final int MODE_BOOK = 1;
    private static final int MODE_COLLAGE = 2;
    private static final int MODE_LOMO = 3;
    private static final int MODE_PRINT = 4;
    private static final int MODE_TEXT_ALBUM = 5;
    private static final int MODE_ALBUM = 6;
    private static final int MODE_MV = 7;
    private static final int MODE_WORKS_ADD = 8;
    private static final int MODE_WORKS_CHANGE = 9;

    /**
     * Keys read back from args in onCreate, onNext and the hand-on methods. The count limits, size
     * and product type use the literal keys written in buildResultIntent.
     */
    private static final String EXTRA_MODE = "PICKER_MODE";
    private static final String EXTRA_SHOW_SIZE_WARNING = "SHOW_SIZE_WARNING";
    private static final String EXTRA_SHOW_SELECTION_COUNT = "SHOW_SELECTION_COUNT";
    private static final String EXTRA_CROP_WIDTH = "CROP_WIDTH";
    private static final String EXTRA_CROP_HEIGHT = "CROP_HEIGHT";
    private static final String EXTRA_CROP_MAX_WIDTH = "CROP_MAX_WIDTH";
    private static final String EXTRA_CROP_MAX_HEIGHT = "CROP_MAX_HEIGHT";
    private static final String EXTRA_SKU_ID = "SKU_ID";
    private static final String EXTRA_BOOK_TEXTURE = "EXTRA_BOOK_TEXTURE";
    private static final String EXTRA_FROM_MAIN = "FROM_MAIN";
    private static final String EXTRA_PATH = "WORKS_PATH";
    private static final String EXTRA_SLOT_ID = "SLOT_ID";
    private static final String EXTRA_MUSIC = "MUSIC";
    private static final String EXTRA_TEXT_ALBUM = "TEXT_ALBUM_TEMPLATE";
    private static final String EXTRA_SKU = "KEY_PVMAP";
    private static final String EXTRA_CUSTOM_PROP = "CUSTOM_PROP";

    /**
     * REQUEST_EDIT_IMAGE is the request code of the crop screen started in returnResult. The MSG
     * codes are the what values of messages sent to presenter and dispatched in onMessage.
     */
    private static final int REQUEST_EDIT_IMAGE = 1;
    private static final int MSG_FOLDERS_LOADED = 1;
    private static final int MSG_WORK_CREATED = 2;
    private static final int MSG_WORK_FAILED = 3;

    // ---------------------------------------------------------------- intents of the result forms

    private static Intent buildResultIntent(Context context, int min, int max, int vipMax, CustomSize size,
                                            boolean showSizeWarning, boolean showSelectionCount, String productType) {
        // A null context gives a null Intent. buildProductIntent uses the Intent without a check,
        // so its callers check their activity first.
        if (null == context) {
            return null;
        }
        Intent intent = new Intent(context, PickerActivity.class);
        intent.putExtra(EXTRA_MODE, MODE_RESULT);
        intent.putExtra("LIMIT_NUMBER_MIN", min);
        intent.putExtra("LIMIT_NUMBER_MAX", max);
        // A vipMax of 0 never raises the limit, because onCreate uses it only when it is larger
        // than the normal max.
        intent.putExtra("LIMIT_NUMBER_VIP_MAX", vipMax);
        // The cast selects the Parcelable putExtra overload, which matches the getParcelable read
        // in onCreate.
        intent.putExtra("PRINT_SIZE_TYPE", (android.os.Parcelable) size);
        intent.putExtra(EXTRA_SHOW_SIZE_WARNING, showSizeWarning);
        intent.putExtra(EXTRA_SHOW_SELECTION_COUNT, showSelectionCount);
        intent.putExtra("KEY_PRODUCT_TYPE", productType);
        return intent;
    }

    public static Intent newIntent(Context context, int min, int max, CustomSize size, boolean showSizeWarning, String productType) {
        // The short form passes vipMax 0 and turns off the selection count.
        return buildResultIntent(context, min, max, 0, size, showSizeWarning, false, productType);
    }

    public static Intent newIntent(Context context, int min, int max, int vipMax, CustomSize size,
                                   boolean showSizeWarning, boolean showSelectionCount, String productType) {
        return buildResultIntent(context, min, max, vipMax, size, showSizeWarning, showSelectionCount, productType);
    }

    public static Intent createIntent(Context context, int min, int max, CustomSize size, boolean showSizeWarning, String productType) {
        return newIntent(context, min, max, size, showSizeWarning, productType);
    }

    /**
     * One photo, then cropped: to the ratio width:height when both are set, else within
     * maxWidth x maxHeight.
     */
    public static Intent createIntent(Context context, CustomSize size, boolean showSizeWarning,
                                      int width, int height, int maxWidth, int maxHeight) {
        // Exactly one photo and no product type. The crop extras take effect in returnResult, and
        // only when a single photo is handed back.
        Intent intent = buildResultIntent(context, 1, 1, 0, size, showSizeWarning, false, null);
        if (null == intent) {
            return null;
        }
        intent.putExtra(EXTRA_CROP_WIDTH, width);
        intent.putExtra(EXTRA_CROP_HEIGHT, height);
        intent.putExtra(EXTRA_CROP_MAX_WIDTH, maxWidth);
        intent.putExtra(EXTRA_CROP_MAX_HEIGHT, maxHeight);
        return intent;
    }

    public static Intent createSinglePickIntent(Context context, int min, int max, CustomSize size, boolean showSizeWarning, String productType) {
        return newIntent(context, min, max, size, showSizeWarning, productType);
    }

    public static Intent createSinglePickIntent(Context context, CustomSize size, boolean showSizeWarning,
                                                int width, int height, int maxWidth, int maxHeight) {
        return createIntent(context, size, showSizeWarning, width, height, maxWidth, maxHeight);
    }

    public static Intent createMultiPickIntent(Context context, int min, int max, CustomSize size, boolean showSizeWarning, String productType) {
        return newIntent(context, min, max, size, showSizeWarning, productType);
    }

    public static Intent createPickerIntent(Context context, int min, int max, CustomSize size, boolean showSizeWarning, String productType) {
        return newIntent(context, min, max, size, showSizeWarning, productType);
    }

    public static Intent createPickerIntent(Context context, int min, int max, int vipMax, CustomSize size,
                                            boolean showSizeWarning, boolean showSelectionCount, String productType) {
        return newIntent(context, min, max, vipMax, size, showSizeWarning, showSelectionCount, productType);
    }

    // ---------------------------------------------------------------- starts of the product forms

    private static Intent buildProductIntent(Context context, int mode, String productType, int min, int max, CustomSize size) {
        // Product forms always warn about small photos, then replace the result mode written by
        // buildResultIntent with their own mode.
        Intent intent = buildResultIntent(context, min, max, 0, size, true, false, productType);
        intent.putExtra(EXTRA_MODE, mode);
        return intent;
    }

    /**
     * Photos of a photobook; done opens BookPreviewActivity. The photo count limits are the
     * template's, as BookPreviewActivity checks them.
     */
    public static void startBookPicker(Activity activity, ProductEditItem template, String productType, long productId,
                                       String key, CustomSize size, long skuId, int texture, boolean fromMain) {
        if (null == activity || null == template) {
            return;
        }
        // Clearing the shared selection opens the picker with nothing checked, because
        // onFoldersLoaded re-checks whatever SelectedAssets holds.
        SelectedAssets.getInstance().clearSelected();
        Intent intent = buildProductIntent(activity, MODE_BOOK, productType, template.getMinImages(),
                template.getMaxImages(), size);
        intent.putExtra("TEMPLATE_ID", template.getCode());
        intent.putExtra("KEY_PRODUCT_ID", productId);
        intent.putExtra(EXTRA_SKU_ID, skuId);
        intent.putExtra(EXTRA_BOOK_TEXTURE, texture);
        intent.putExtra(EXTRA_FROM_MAIN, fromMain);
        activity.startActivity(intent);
    }

    /**
     * Photos of a collage; done opens CollageEditActivity.
     */
    public static void startPicker(Activity activity, String productType, long productId, int min, int max, CustomSize size) {
        if (null == activity) {
            return;
        }
        SelectedAssets.getInstance().clearSelected();
        Intent intent = buildProductIntent(activity, MODE_COLLAGE, productType, min, max, size);
        intent.putExtra("KEY_PRODUCT_ID", productId);
        activity.startActivity(intent);
    }

    /**
     * Photos of Polaroid prints on one template; done opens PreviewLomoActivity. A limit below 1
     * means none.
     */
    public static void startWithTemplate(Activity activity, String productType, long productId, String templateId,
                                         int min, int max, CustomSize size) {
        if (null == activity) {
            return;
        }
        SelectedAssets.getInstance().clearSelected();
        // Example: min 0 and max 0 become 1 and Integer.MAX_VALUE, meaning at least one photo and
        // no upper bound; min 3 and max 9 pass through unchanged.
        Intent intent = buildProductIntent(activity, MODE_LOMO, productType, Math.max(min, 1),
                max > 0 ? max : Integer.MAX_VALUE, size);
        intent.putExtra("KEY_PRODUCT_ID", productId);
        intent.putExtra("TEMPLATE_ID", templateId);
        activity.startActivity(intent);
    }

    /**
     * Photos of a custom print product; done opens PreviewPrintActivity with the prop's size.
     */
    public static void start(Activity activity, ProductDetail product, ProductDetail.PvMapSku sku,
                             ProductDetail.CustomProp customProp, ArrayList<Asset> selected) {
        if (null == activity || null == product || null == customProp) {
            return;
        }
        // Unlike the other forms, this one presets the given photos, so they come back checked and
        // in their order once the folders load.
        SelectedAssets.getInstance().replaceSelected(selected);
        Intent intent = buildProductIntent(activity, MODE_PRINT, product.getProdtype(),
                Math.max(customProp.getImageCountMin(), 1),
                customProp.getImageCountMax() > 0 ? customProp.getImageCountMax() : Integer.MAX_VALUE,
                customProp.parsSize());
        intent.putExtra("KEY_PRODUCT_DETAIL", product);
        intent.putExtra("KEY_PRODUCT_ID", product.getProductid());
        intent.putExtra(EXTRA_SKU, sku);
        intent.putExtra(EXTRA_CUSTOM_PROP, (android.os.Parcelable) customProp);
        activity.startActivity(intent);
    }

    /**
     * Photos of a text album in photo mode, one page each; done opens TextAlbumEditActivity.
     */
    public static void startTextAlbum(Activity activity, TemplateDetail template, boolean fromMain) {
        if (null == activity || null == template) {
            return;
        }
        SelectedAssets.getInstance().clearSelected();
        Intent intent = buildProductIntent(activity, MODE_TEXT_ALBUM, "textalbum", 1,
                template.getMaxPageCount() > 0 ? template.getMaxPageCount() : Integer.MAX_VALUE, CustomSize.AlbumSize);
        intent.putExtra(EXTRA_TEXT_ALBUM, template);
        intent.putExtra(EXTRA_FROM_MAIN, fromMain);
        activity.startActivity(intent);
    }

    /**
     * Photos of a new music album on a template; done makes the work and uploads the photos.
     * VIPs may pick up to vipMax.
     */
    public static void startAlbumMould(Activity activity, int min, int max, int vipMax, String templateNo, boolean fromMain) {
        if (null == activity) {
            return;
        }
        SelectedAssets.getInstance().clearSelected();
        Intent intent = buildProductIntent(activity, MODE_ALBUM, "musicalbum", min, max, CustomSize.AlbumSize);
        // Written after buildResultIntent put vipMax 0, so this is the value onCreate reads.
        intent.putExtra("LIMIT_NUMBER_VIP_MAX", vipMax);
        intent.putExtra("APP_TEMPLATENO", templateNo);
        intent.putExtra(EXTRA_FROM_MAIN, fromMain);
        activity.startActivity(intent);
    }

    /**
     * Photos of a new MV album with its music; done makes the work and uploads the photos.
     */
    public static void startMvAlbum(Activity activity, MusicCategory.Music music, String templateNo,
                                    int min, int max, int vipMax, boolean fromMain) {
        if (null == activity) {
            return;
        }
        SelectedAssets.getInstance().clearSelected();
        Intent intent = buildProductIntent(activity, MODE_MV, "mvalbum", min, max, CustomSize.AlbumSize);
        intent.putExtra("LIMIT_NUMBER_VIP_MAX", vipMax);
        intent.putExtra("APP_TEMPLATENO", templateNo);
        intent.putExtra(EXTRA_MUSIC, music);
        intent.putExtra(EXTRA_FROM_MAIN, fromMain);
        activity.startActivity(intent);
    }

    /**
     * One photo that replaces a photo of the work at path; done uploads it in change mode.
     */
    public static void start(Activity activity, String productType, String path) {
        if (null == activity) {
            return;
        }
        SelectedAssets.getInstance().clearSelected();
        // A min and max of 1 make select swap the photo instead of refusing a second one.
        Intent intent = buildProductIntent(activity, MODE_WORKS_CHANGE, productType, 1, 1, CustomSize.AlbumSize);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivity(intent);
    }

    /**
     * Photos added to the work at path from slot slotId on; done uploads them in add mode.
     */
    public static void startAddPhotos(Activity activity, String productType, String path, int min, int max,
                                      int minCount, int slotId, int maxImageCount, CustomSize size) {
        if (null == activity) {
            return;
        }
        SelectedAssets.getInstance().clearSelected();
        Intent intent = buildProductIntent(activity, MODE_WORKS_ADD, productType, min, max, size);
        intent.putExtra(EXTRA_PATH, path);
        // The slot id becomes the first upload index in uploadToWork.
        intent.putExtra(EXTRA_SLOT_ID, slotId);
        activity.startActivity(intent);
    }

    // ---------------------------------------------------------------- state

    private int mode;
    /**
     * After onCreate, minCount is never negative and maxCount is never 0 or below;
     * Integer.MAX_VALUE means no upper limit.
     */
    private int minCount;
    private int maxCount;
    /**
     * Null turns off the too-large and too-small checks in select.
     */
    private CustomSize customSize;
    private boolean showSizeWarning;
    private String productType;
    /**
     * Never null after onCreate. An Intent without extras gets an empty Bundle, so every read
     * falls back to its default.
     */
    private Bundle args;

    private TextView titleView;
    private TextView nextButton;
    private TextView selectedCountView;
    private RecyclerView imageList;
    private RecyclerView selectedList;
    private ListView folderList;

    private RequestManager requestManager;
    private PickerAdapter pickerAdapter;
    private SelectedAssetAdapter selectedAdapter;
    private FolderAdapter folderAdapter;

    /**
     * Replaced on each load. Its indexes match the folder list rows, because folderAdapter is
     * given the same list.
     */
    private ArrayList<ImageFolder> folders = new ArrayList<>();
    private ImageFolder currentFolder;
    /**
     * One Asset per file, shared by all folders, so a photo is selected in every folder at once.
     */
    private final HashMap<String, Asset> assetsByPath = new HashMap<>();
    /**
     * The Assets of the folder on screen, in folder order; the grid and the non-selection preview
     * index into this list.
     */
    private final ArrayList<Asset> currentAssets = new ArrayList<>();
    /**
     * previewAsset is the page the preview opens on, pendingSmallAsset the photo awaiting the
     * small-size dialog, and editingAsset the single photo sent to the crop screen.
     */
    private Asset previewAsset;
    private Asset pendingSmallAsset;
    private Asset editingAsset;
    /**
     * Set while a makework request is running, so a second tap on next does not send another one.
     */
    private boolean creatingWork;
    /**
     * Filled in onCreate for product modes and unregistered in onDestroy.
     */
    private final ArrayList<BroadcastReceiver> finishReceivers = new ArrayList<>();

    private final ActivityPresenter presenter = new ActivityPresenter(this);

    /**
     * Turns each photo's add time into the day string that groups the grid.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(PhotoLoader.dateFormat, Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        mode = args.getInt(EXTRA_MODE, MODE_RESULT);
        // Example: a min of -2 becomes 0, and a missing min means 1.
        minCount = Math.max(args.getInt("LIMIT_NUMBER_MIN", 1), 0);
        maxCount = args.getInt("LIMIT_NUMBER_MAX", 1);
        int vipMax = args.getInt("LIMIT_NUMBER_VIP_MAX", 0);
        Account user = AccountManager.getInstance().getUser();
        // Example: max 50 and vipMax 100 give 100 for a VIP user; for a user who is not VIP, or
        // with vipMax 0, the max stays 50.
        if (vipMax > maxCount && user != null && user.isVip()) {
            maxCount = vipMax;
        }
        // A max of 0 or below means no upper limit, and updateSelectionUi then shows the count
        // without a "/max".
        if (maxCount <= 0) {
            maxCount = Integer.MAX_VALUE;
        }
        customSize = args.getParcelable("PRINT_SIZE_TYPE");
        // A missing extra means the small-size warning is on.
        showSizeWarning = args.getBoolean(EXTRA_SHOW_SIZE_WARNING, true);
        productType = args.getString("KEY_PRODUCT_TYPE");

        setContentView(R.layout.activity_picker);
        bindViews();

        // The next screens of the products close this picker when their work is made.
        if (MODE_RESULT != mode) {
            // Each receiver finishes this activity when its action arrives; result mode registers
            // none and returns its photos through setResult instead.
            finishReceivers.add(BroadcastHelper.registerFinishReceiver(this, BroadcastHelper.LocalAction.EXIT_PAGE));
            finishReceivers.add(BroadcastHelper.registerFinishReceiver(this, BroadcastHelper.LocalAction.EXIT_ALBUMBOOK));
        }

        // Comes after bindViews, so the grid, strip and count already show their empty state while
        // the permission is pending.
        PickerPermissions.requestStoragePermissions(this);
    }

    private void bindViews() {
        titleView = findViewById(R.id.tv_titlebar_title);
        nextButton = findViewById(R.id.btn_titlebar_next);
        selectedCountView = findViewById(R.id.txt_selected_count);
        imageList = findViewById(R.id.recycler_view_images);
        selectedList = findViewById(R.id.recycler_selected);
        folderList = findViewById(R.id.list_folders);

        findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> onBackPressed());
        nextButton.setOnClickListener(v -> onNext());
        titleView.setOnClickListener(v -> toggleFolders());
        findViewById(R.id.btn_preview_selected).setOnClickListener(v -> showPreview(0, true));

        requestManager = Glide.with(this);
        // Four columns, each a quarter of the screen width (1080 px / 4 = 270 px). The same size
        // is used for the strip and folder thumbnails.
        int spanCount = 4;
        int cellSize = getResources().getDisplayMetrics().widthPixels / spanCount;
        // DefaultSize is only the adapter's fallback; the size checks in select still use
        // customSize and are skipped when it is null.
        pickerAdapter = new PickerAdapter(requestManager, customSize != null ? customSize : CustomSize.DefaultSize,
                showSizeWarning, false, cellSize);
        pickerAdapter.setShowSelectionCount(args.getBoolean(EXTRA_SHOW_SELECTION_COUNT, false));
        pickerAdapter.setListener(new PickerAdapter.PickerListener() {
            @Override
            public void onAssetClicked(PickerAdapter.AssetViewHolder viewHolder, int position, Asset asset) {
                // The adapter position also counts date headers, so the photo is looked up in
                // currentAssets. A photo not found gives -1, which showPreview ignores.
                showPreview(currentAssets.indexOf(asset), false);
            }

            @Override
            public void onSelectToggled(PickerAdapter.AssetViewHolder viewHolder, int position, Asset asset) {
                PickerActivity.this.onSelectToggled(asset);
            }

            @Override
            public void onGroupClicked(PickerAdapter.HeaderViewHolder viewHolder, PickerAdapter.DateGroup group) {
                selectGroup(group);
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Date headers span the whole row; photos take one column each.
                return pickerAdapter.getItemViewType(position) == PickerAdapter.VIEW_TYPE_HEADER ? spanCount : 1;
            }
        });
        imageList.setLayoutManager(layoutManager);
        imageList.setAdapter(pickerAdapter);
        imageList.addOnScrollListener(new RecyclerScrollListener(requestManager));

        selectedAdapter = new SelectedAssetAdapter(requestManager);
        selectedAdapter.setThumbSize(cellSize);
        selectedAdapter.setListener(new SelectedAssetAdapter.ItemActionListener() {
            @Override
            public void onDataChanged() {
                // Dragging or removing in the strip changes the selection, so the count and the
                // next button are refreshed.
                updateSelectionUi();
            }

            @Override
            public void onItemClick(View itemMain, int index, Asset asset) {
                if (index >= 0) showPreview(index, true);
            }

            @Override
            public void onCloseClick(View itemClose, int index, Asset asset) {
                deselect(asset);
            }
        });
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedList.setAdapter(selectedAdapter);
        // Drag reordering sets the order in which onNext hands the photos on.
        new ItemTouchHelper(new SelectedAssetAdapter.AssetDragCallback(selectedAdapter)).attachToRecyclerView(selectedList);

        folderAdapter = new FolderAdapter(requestManager);
        folderAdapter.setThumbnailSize(cellSize);
        folderList.setAdapter(folderAdapter);
        // The row position indexes folders directly, because the adapter holds the same list.
        folderList.setOnItemClickListener((parent, view, position, id) -> {
            showFolder(folders.get(position));
            folderList.setVisibility(View.GONE);
        });

        // The label is also passed to the preview fragment as its next-button text.
        nextButton.setText(MODE_RESULT == mode ? "完成" : "下一步");
        updateSelectionUi();
    }

    // ---------------------------------------------------------------- permission (PickerPermissions)

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PickerPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Reads the device's photos on a worker thread; the folders come back in MSG_FOLDERS_LOADED.
     */
    void loadImages() {
        // The loading cover stays until MSG_FOLDERS_LOADED swaps in the transparent cover.
        showCover(true);
        new Thread(() -> {
            // The result goes back through presenter, so onFoldersLoaded runs from onMessage and
            // not on this thread.
            ArrayList<ImageFolder> result = PhotoLoader.loadFolders(getApplicationContext());
            Message.obtain(presenter, MSG_FOLDERS_LOADED, result).sendToTarget();
        }, "picker_load").start();
    }

    void showWriteRationale(final PermissionRequest request) {
        // proceed or cancel continues the pending permission request. The dialog cannot be
        // dismissed without choosing one of them.
        new android.app.AlertDialog.Builder(this)
                .setMessage("需要读取相册权限，才能选择照片")
                .setPositiveButton("确定", (d, w) -> request.proceed())
                .setNegativeButton("取消", (d, w) -> request.cancel())
                .setCancelable(false)
                .show();
    }

    void showSettingsRationale() {
        new android.app.AlertDialog.Builder(this)
                .setMessage("读取相册权限已被禁止，请在设置中允许后再选择照片")
                .setPositiveButton("去设置", (d, w) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                    // The picker finishes after opening the settings screen; opening it again runs
                    // onCreate, which asks for the permission again.
                    finish();
                })
                .setNegativeButton("取消", (d, w) -> finish())
                .setCancelable(false)
                .show();
    }

    void onStoragePermissionDenied() {
        showShortToast("没有读取相册的权限");
        finish();
    }

    // ---------------------------------------------------------------- loading and showing

    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_FOLDERS_LOADED: {
                // The transparent cover takes the place of the loading cover from loadImages.
                showTransparentCover();
                @SuppressWarnings("unchecked") ArrayList<ImageFolder> result = (ArrayList<ImageFolder>) msg.obj;
                onFoldersLoaded(result);
            }
            break;
            case MSG_WORK_CREATED:
                onWorkCreated((String) msg.obj);
                break;
            case MSG_WORK_FAILED:
                // Cleared so the next onNext can try again. The toast shows the server's
                // resultdesc when there is one, and the default text otherwise.
                creatingWork = false;
                showTransparentCover();
                showToastOrError(msg.obj != null ? msg.obj : "创建作品失败!");
                break;
        }
    }

    private void onFoldersLoaded(ArrayList<ImageFolder> result) {
        // A null result counts as an empty folder list.
        folders = result != null ? result : new ArrayList<>();
        folderAdapter.setFolders(folders);
        folderAdapter.notifyDataSetChanged();

        // The photos already in the shared selection come back checked, in their order.
        ArrayList<Asset> selected = new ArrayList<>();
        for (Asset preset : SelectedAssets.getInstance().getSelected()) {
            if (preset == null || TextUtils.isEmpty(preset.file())) continue;
            // A preset with no Asset yet for its path becomes the shared Asset for that path.
            // toAsset then returns this very object, so the grid shows it checked. Duplicate paths
            // are listed only once.
            Asset asset = assetsByPath.get(preset.file());
            if (asset == null) {
                asset = preset;
                assetsByPath.put(preset.file(), preset);
            }
            asset.isSeleted = true;
            if (!selected.contains(asset)) selected.add(asset);
        }
        selectedAdapter.setAssets(selected);

        // Folder 0 is the all-photos folder whenever loadFolders produced the list.
        showFolder(folders.isEmpty() ? null : folders.get(0));
        if (showSizeWarning && customSize != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The tip shows while the preference is still true, which is also its default.
            if (prefs.getBoolean("first_alter_photo", true)) {
                PhotoTipDialog.newInstance().show(getSupportFragmentManager(), "PhotoTipDialog");
            }
        }
    }

    private void showFolder(ImageFolder folder) {
        currentFolder = folder;
        // Rebuilt from scratch, but Assets are reused by path, so photos selected in another
        // folder stay checked here.
        currentAssets.clear();
        if (folder != null && folder.items != null) {
            for (ImageItem2 item : folder.items) {
                currentAssets.add(toAsset(item));
            }
        }
        // A null folder leaves an empty grid titled 所有照片 and shows the no-photo text.
        titleView.setText(folder != null ? folder.getName() : "所有照片");
        pickerAdapter.setAssets(currentAssets);
        pickerAdapter.notifyDataSetChanged();
        findViewById(R.id.txt_no_photo).setVisibility(currentAssets.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private Asset toAsset(ImageItem2 item) {
        Asset asset = assetsByPath.get(item.getPath());
        if (asset != null) {
            // A preset Asset created elsewhere may have no smallUri; it gets the URI of the loaded
            // item.
            if (asset.smallUri == null) asset.smallUri = item.getUri();
            return asset;
        }
        // getDateAdded is in seconds and is multiplied by 1000 into milliseconds before it becomes
        // the day string.
        asset = new Asset(item.getPath(), DATE_FORMAT.format(new Date(item.getDateAdded() * 1000L)),
                item.getWidth(), item.getHeight(), item.getRotation());
        asset.smallUri = item.getUri();
        asset.setMime(item.getMimeType());
        asset.setAnimate(item.isGif());
        assetsByPath.put(item.getPath(), asset);
        return asset;
    }

    private void toggleFolders() {
        // With no folders the list never opens.
        if (folders.isEmpty()) return;
        folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void showPreview(int position, boolean selectedOnly) {
        if (position < 0) return;
        // The selection preview does not open while nothing is selected.
        if (selectedOnly && selectedAdapter.getAssets().isEmpty()) return;
        ArrayList<Asset> list = selectedOnly ? selectedAdapter.getAssets() : currentAssets;
        // A position past the end of the list gives a null previewAsset, but the preview still
        // opens.
        previewAsset = position < list.size() ? list.get(position) : null;
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.preview_container);
        // Only one preview fragment is added, on the back stack, so back or onBack closes it.
        // executePendingTransactions attaches it before setData is called.
        if (!(fragment instanceof PickerPreviewFragment)) {
            fragment = PickerPreviewFragment.newInstance(nextButton.getText().toString(), position, selectedOnly, false);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.preview_container, fragment)
                    .addToBackStack("preview")
                    .commit();
            getSupportFragmentManager().executePendingTransactions();
        }
        // setData fills the title (position/count) and the selection state of the page shown
        ((PickerPreviewFragment) fragment).setData(nextButton.getText().toString(), position, selectedOnly, false);
    }

    // ---------------------------------------------------------------- selection

    private void selectGroup(PickerAdapter.DateGroup group) {
        if (group == null) return;
        // The click flips the group: if isGroupSelected is true every photo is deselected,
        // otherwise the unchecked ones are added.
        boolean select = !PickerAdapter.isGroupSelected(group);
        for (Asset asset : group.assets) {
            if (asset.isSeleted == select) continue;
            if (select) {
                // select runs without the small-size dialog. The first photo it refuses ends the
                // loop, because of the limit, a size type of 4, or a small size with warnings on,
                // so later photos of that day stay unchecked.
                if (!select(asset, false)) break;
            } else {
                deselect(asset);
            }
        }
        pickerAdapter.notifyDataSetChanged();
    }

    /**
     * Checks count and size; a photo under the size's minimum is taken only after the user
     * confirms (onConfirm). Returns whether it is selected now.
     */
    private boolean select(Asset asset, boolean askSmall) {
        if (asset.isSeleted) return true;
        // Example with max 1: photo A is checked, and tapping B removes A first, so B takes its
        // place instead of hitting the limit.
        if (1 == maxCount && 1 == selectedAdapter.getCount()) {
            // a single pick swaps the photo
            deselect(selectedAdapter.getAssets().get(0));
        }
        if (selectedAdapter.getCount() >= maxCount) {
            showShortToast("最多只能选择" + maxCount + "张照片");
            return false;
        }
        if (customSize != null) {
            int sizeType = customSize.calculateSizeType(asset.getSrcWidth(), asset.getSrcHeight());
            // A size type of 4 is refused with the too-large toast.
            if (4 == sizeType) {
                showShortToast("照片尺寸过大,无法使用!");
                return false;
            }
            // A size type of 0 with warnings on is never selected here. With askSmall it waits in
            // pendingSmallAsset for the dialog; a later ask replaces it.
            if (0 == sizeType && showSizeWarning) {
                if (askSmall) {
                    pendingSmallAsset = asset;
                    SmallSizeTipDialog.newInstance("照片尺寸过小,打印可能不清晰,确定使用此照片吗?", null)
                            .show(getSupportFragmentManager(), "SmallSizeTipDialog");
                }
                return false;
            }
        }
        asset.isSeleted = true;
        // The photo is appended to the end of the strip, which then scrolls to show it.
        selectedAdapter.getAssets().add(asset);
        selectedAdapter.notifyItemInserted(selectedAdapter.getCount() - 1);
        selectedList.scrollToPosition(selectedAdapter.getCount() - 1);
        refreshAsset(asset);
        updateSelectionUi();
        return true;
    }

    private void deselect(Asset asset) {
        if (asset == null) return;
        asset.isSeleted = false;
        selectedAdapter.remove(asset);
        refreshAsset(asset);
        updateSelectionUi();
    }

    private void refreshAsset(Asset asset) {
        int index = currentAssets.indexOf(asset);
        if (index >= 0) {
            // The whole grid is refreshed, but only when the photo belongs to the folder on
            // screen.
            pickerAdapter.notifyDataSetChanged();
        }
    }

    private void updateSelectionUi() {
        int count = selectedAdapter.getCount();
        // Example: 3 photos of max 9 read 已选3/9张; with no limit they read 已选3张.
        String limit = maxCount == Integer.MAX_VALUE ? "" : ("/" + maxCount);
        selectedCountView.setText("已选" + count + limit + "张");
        // With minCount 0 the button is enabled even when nothing is selected.
        nextButton.setEnabled(count >= minCount);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.preview_container);
        // An open preview's next button follows the same rule.
        if (fragment instanceof PickerPreviewFragment) {
            ((PickerPreviewFragment) fragment).setNextEnabled(count >= minCount);
        }
    }

    @Override
    public void onConfirm() {
        dismissSmallTip();
        Asset asset = pendingSmallAsset;
        pendingSmallAsset = null;
        // The count is checked again because the selection may have changed while the dialog was
        // open. The size check is skipped, since the user accepted the small photo.
        if (asset == null || asset.isSeleted) return;
        if (selectedAdapter.getCount() >= maxCount) {
            showShortToast("最多只能选择" + maxCount + "张照片");
            return;
        }
        asset.isSeleted = true;
        selectedAdapter.getAssets().add(asset);
        selectedAdapter.notifyItemInserted(selectedAdapter.getCount() - 1);
        refreshAsset(asset);
        updateSelectionUi();
    }

    @Override
    public void onCancel() {
        dismissSmallTip();
        pendingSmallAsset = null;
    }

    private void dismissSmallTip() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("SmallSizeTipDialog");
        // dismissAllowingStateLoss also works after the activity state has been saved.
        if (f instanceof SmallSizeTipDialog) ((SmallSizeTipDialog) f).dismissAllowingStateLoss();
    }

    // ---------------------------------------------------------------- PickerHost

    @Override
    public ArrayList<Asset> getPickerAssets() {
        // The preview pages over the live folder list, not a copy of it.
        return currentAssets;
    }

    @Override
    public ArrayList<Asset> getSelectedAssets() {
        return selectedAdapter.getAssets();
    }

    @Override
    public boolean shouldHideNext() {
        return false;
    }

    @Override
    public void onBack() {
        // Pops the preview fragment that showPreview put on the back stack.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onNext() {
        // A copy, so later changes in the strip do not change what is handed on.
        ArrayList<Asset> selected = new ArrayList<>(selectedAdapter.getAssets());
        // Checked again because the preview's next button also calls this method.
        if (selected.size() < minCount) {
            showShortToast("请至少选择" + minCount + "张照片");
            return;
        }
        switch (mode) {
            case MODE_BOOK:
                openBookPreview(selected);
                break;
            case MODE_COLLAGE:
                // The picker stays open after this; the editor's finish broadcasts close it.
                SelectedAssets.getInstance().replaceSelected(selected);
                startActivity(CollageEditActivity.createIntent(this, selected));
                break;
            case MODE_LOMO:
                setAppImages(selected);
                PreviewLomoActivity.start(this, args.getString("TEMPLATE_ID"));
                break;
            case MODE_PRINT:
                openPrintPreview(selected);
                break;
            case MODE_TEXT_ALBUM:
                SelectedAssets.getInstance().replaceSelected(selected);
                TemplateDetail template = args.getParcelable(EXTRA_TEXT_ALBUM);
                // The template extra is always put by startTextAlbum. This mode finishes the
                // picker right away.
                TextAlbumEditActivity.start(this, template.getTemplateNo(), template, args.getBoolean(EXTRA_FROM_MAIN));
                finish();
                break;
            case MODE_ALBUM:
            // Album and MV share the makework path; only MV sends a music id and shows the works
            // after creation.
            case MODE_MV:
                createAlbumWork(selected);
                break;
            case MODE_WORKS_ADD:
            case MODE_WORKS_CHANGE:
                uploadToWork(args.getString(EXTRA_PATH), selected);
                break;
            default:
                returnResult(selected);
                break;
        }
    }

    @Override
    public void onSelectToggled(Asset asset) {
        if (asset == null) return;
        if (asset.isSeleted) {
            deselect(asset);
        } else {
            // Unchecked photos go through select with the small-size dialog allowed.
            select(asset, true);
        }
    }

    @Override
    public Asset getCurrentAsset() {
        return previewAsset;
    }

    // ---------------------------------------------------------------- handing the photos on

    private void returnResult(ArrayList<Asset> selected) {
        SelectedAssets.getInstance().replaceSelected(selected);
        if (1 == selected.size()) {
            int cropW = args.getInt(EXTRA_CROP_WIDTH), cropH = args.getInt(EXTRA_CROP_HEIGHT);
            int maxW = args.getInt(EXTRA_CROP_MAX_WIDTH), maxH = args.getInt(EXTRA_CROP_MAX_HEIGHT);
            Uri uri = Uri.fromFile(new File(selected.get(0).file()));
            // With one photo, a crop ratio takes precedence over a maximum size. editingAsset
            // waits for onActivityResult, and the picker does not finish here.
            if (cropW > 0 && cropH > 0) {
                editingAsset = selected.get(0);
                new ImageEditLauncher(this, REQUEST_EDIT_IMAGE).startCropWithAspect(uri, cropW, cropH);
                return;
            } else if (maxW > 0 && maxH > 0) {
                editingAsset = selected.get(0);
                new ImageEditLauncher(this, REQUEST_EDIT_IMAGE).startCropWithSize(uri, maxW, maxH);
                return;
            }
        }
        Intent data = new Intent();
        ArrayList<String> paths = new ArrayList<>();
        for (Asset asset : selected) {
            paths.add(asset.file());
        }
        // With minCount 0 an empty selection returns only an empty path list and no IMAGE_ASSET.
        if (!selected.isEmpty()) {
            data.putExtra("IMAGE_ASSET", (android.os.Parcelable) selected.get(0));
        }
        data.putStringArrayListExtra("IMAGE_ASSET_LIST", paths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed crop with data, for the photo kept in returnResult, reaches
        // handleEditResult.
        if (REQUEST_EDIT_IMAGE == requestCode && RESULT_OK == resultCode && data != null && editingAsset != null) {
            ImageEditLauncher.handleEditResult(this, editingAsset, data);
        }
    }

    /**
     * The photos become the images of the current app config, stamped with its uuid.
     */
    private App setAppImages(ArrayList<Asset> selected) {
        App app = BApp.appConfig;
        // A missing app config is created and installed as BApp.appConfig.
        if (app == null) {
            app = new App();
            BApp.appConfig = app;
        }
        // The config's images are replaced, not appended to.
        app.appImages.clear();
        for (Asset asset : selected) {
            asset.setAppuuid(app.getUuid());
            app.appImages.add(asset);
        }
        SelectedAssets.getInstance().replaceSelected(selected);
        return app;
    }

    private void openBookPreview(ArrayList<Asset> selected) {
        setAppImages(selected);
        // BookSize is used when the picker was started without a size.
        CustomSize size = customSize != null ? customSize : CustomSize.BookSize;
        BookPreviewActivity.launch(this, args.getString("TEMPLATE_ID"), size, args.getLong(EXTRA_SKU_ID),
                args.getInt(EXTRA_BOOK_TEXTURE), args.getBoolean(EXTRA_FROM_MAIN));
    }

    /**
     * Each photo is printed whole on the custom size: layout 0 for six-inch-D photos, 1 otherwise.
     */
    private void openPrintPreview(ArrayList<Asset> selected) {
        ProductDetail product = args.getParcelable("KEY_PRODUCT_DETAIL");
        ProductDetail.PvMapSku sku = args.getParcelable(EXTRA_SKU);
        CustomSize cs = customSize;
        if (product == null || cs == null) {
            showShortToast("定制数据错误!");
            return;
        }
        // A fresh App replaces both appConfig and app, so images of an earlier config are not
        // carried over.
        App app = new App();
        app.setProductType(product.getProdtype());
        BApp.appConfig = app;
        BApp.app = app;
        ArrayList<Asset> copies = new ArrayList<>();
        for (Asset source : selected) {
            // Each copy is a new Asset sized to the size's best long and short sides with its crop
            // size; the grid's own Assets stay unchanged.
            Asset asset = new Asset(source.file(), cs.getBestLongSide(), cs.getBestShortSide());
            asset.setCropSize(cs);
            asset.isSeleted = true;
            asset.setPrintLayout(1);
            copies.add(asset);
        }
        setAppImages(copies);
        // setAppImages stored the copies in SelectedAssets; this call puts the originals back
        // there, so the copies live only in the app config.
        SelectedAssets.getInstance().replaceSelected(selected);
        Intent intent = PreviewPrintActivity.buildIntent(this, cs, product, product.getProdtype(),
                product.getProductid(), sku);
        // A null intent starts nothing.
        if (intent != null) {
            startActivity(intent);
        }
    }

    private MainApiService createApi() {
        return new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build()
                .create(MainApiService.class);
    }

    /**
     * Makes the album or MV work on the server (makework with the template and, for an MV, its
     * music); MSG_WORK_CREATED carries the new work number.
     */
    private void createAlbumWork(ArrayList<Asset> selected) {
        // Login and network are checked before the flag is set, so a refused attempt leaves
        // creatingWork clear.
        if (creatingWork) return;
        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            goToLogin();
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }
        creatingWork = true;
        // The images are stored before the request, so onWorkCreated finds them in BApp.appConfig.
        setAppImages(selected);
        showCover(true);
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("prodtype", productType);
        params.put("templateno", DataHelper.nullToEmpty(args.getString("APP_TEMPLATENO")));
        MusicCategory.Music music = args.getParcelable(EXTRA_MUSIC);
        // Only startMvAlbum puts a music extra, so only MV works send a musicid.
        if (music != null) {
            params.put("musicid", music.getId());
        }
        createApi().createWorkByForm(params).enqueue(new Callback<ResultData<WorksItem>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<WorksItem>> call, @NonNull Response<ResultData<WorksItem>> response) {
                ResultData<WorksItem> result = response.body();
                // Success needs the success flag, data and a non-empty work number. Anything else
                // sends MSG_WORK_FAILED with the server's resultdesc, which may be null.
                if (result != null && result.isSuccess() && result.data != null && !TextUtils.isEmpty(result.data.getWorkNo())) {
                    Message.obtain(presenter, MSG_WORK_CREATED, result.data.getWorkNo()).sendToTarget();
                } else {
                    Message.obtain(presenter, MSG_WORK_FAILED, result != null ? result.resultdesc : null).sendToTarget();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<WorksItem>> call, @NonNull Throwable t) {
                AppLog.printError(t);
                // A transport failure carries no text, so onMessage shows its default message.
                Message.obtain(presenter, MSG_WORK_FAILED).sendToTarget();
            }
        });
    }

    private void onWorkCreated(String workNo) {
        creatingWork = false;
        showTransparentCover();
        App app = BApp.appConfig;
        // BApp.appConfig was filled by setAppImages in createAlbumWork before the request went
        // out.
        app.setAppid(workNo);
        app.setProductType(productType);
        app.setTemplateno(args.getString("APP_TEMPLATENO"));
        app.setUserid(Account.getCurrentUserId());
        // A new work's photos are indexed from 0.
        queueUpload(app, App.UPLOAD_MODE_NORMAL, 0);
        // Only an MV shows the works list once the upload screen finishes creating it.
        openUploading(workNo, MODE_MV == mode);
        finish();
    }

    /**
     * Photos added to, or replacing one of, the work whose number the page passed as path; their
     * index is their slot in the work.
     */
    private void uploadToWork(String workNo, ArrayList<Asset> selected) {
        if (TextUtils.isEmpty(workNo)) {
            showShortToast("作品数据错误!");
            return;
        }
        // The current app is reused when there is one, but its images are replaced by this
        // selection.
        App app = BApp.currentApp != null ? BApp.currentApp : new App();
        BApp.currentApp = app;
        app.appImages.clear();
        for (Asset asset : selected) {
            asset.setAppuuid(app.getUuid());
            app.appImages.add(asset);
        }
        app.setAppid(workNo);
        app.setProductType(productType);
        app.setUserid(Account.getCurrentUserId());
        // Example: slot 5 with three photos gives indexes 5, 6 and 7. The change form puts no slot
        // id, so its single photo gets index 0.
        queueUpload(app, MODE_WORKS_ADD == mode ? App.UPLOAD_MODE_ADD : App.UPLOAD_MODE_CHANGE,
                args.getInt(EXTRA_SLOT_ID));
        openUploading(workNo, false);
        finish();
    }

    /**
     * The work's upload screen as startWithAppId opens it, with "continue upload" set as the other
     * screens that start an upload set it (startWithOptions), so the screen starts the upload.
     */
    private void openUploading(String workNo, boolean showWorksAfterCreate) {
        Intent intent = UploadingActivity.createIntent(this, productType, workNo, 0, 0);
        intent.putExtra("app_upload_continue", true);
        intent.putExtra("EXTRA_SHOW_WORKS_AFTER_CREATE", showWorksAfterCreate);
        startActivity(intent);
    }

    /**
     * Stores the app and its photos for UploadService: print layout 3 (uploaded compressed),
     * indexes from firstIndex on.
     */
    private void queueUpload(App app, String uploadMode, int firstIndex) {
        app.setUploadMode(uploadMode);
        int index = firstIndex;
        for (Asset asset : app.appImages) {
            // Example: firstIndex 2 with two photos sets indexes "2" and "3", both with print
            // layout 3. An Asset that already has an asset uuid keeps it.
            asset.setPrintLayout(3);
            asset.setIndex(String.valueOf(index++));
            if (TextUtils.isEmpty(asset.getAssetuuid())) {
                asset.setAssetuuid(com.pririto.custom.util.MoneyFormatter.newUuid());
            }
        }
        // The photo count is stored as a string of the image list size.
        app.setPhotocount(String.valueOf(app.appImages.size()));
        AppDatabaseHelper.getInstance(this).addNewAsset(app);
    }

    @Override
    public void onBackPressed() {
        // An open folder list takes the first back press; otherwise super handles it, which also
        // pops an open preview.
        if (folderList.getVisibility() == View.VISIBLE) {
            folderList.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregisters every finish receiver added in onCreate.
        for (BroadcastReceiver receiver : finishReceivers) {
            BroadcastHelper.unregisterReceiver(this, receiver);
        }
        finishReceivers.clear();
        super.onDestroy();
    }
}
