/*
 * Shows the photos picked for a print product in a staggered grid and lets the user crop or
 * inspect each one before submitting. onCreate reads the print size and product fields from saved
 * state or launch extras. It copies BApp.appConfig.appImages into the static SELECTED_PHOTOS list,
 * tags the assets and sets the product type, then builds the title bar, grid and adapter. Item
 * taps open either a full-screen detail dialog or CropPhotosActivity, whose result is written back
 * into appConfig. The next button copies SELECTED_PHOTOS into appConfig and, after a login check,
 * an optional one-time tip and a confirm dialog, opens PreviewOrderActivity.
 */
package com.pririto.custom.edit;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.NoticeDialogFragment;
import com.pririto.custom.adapter.PrintPreviewAdapter;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.edit.model.AlbumTemplateFactory;
import com.pririto.custom.lomo.PhotoDetailDialog;
import com.pririto.custom.order.PreviewOrderActivity;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.product.ProductDetail;
import com.pririto.custom.upload.UploadService;
import com.pririto.custom.upload.UploadingActivity;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/*选择要打印的照片列表*/
public class PreviewPrintActivity extends BaseActivity implements NoticeDialogFragment.NoticeListener{
    private static final String TAG = PreviewPrintActivity.class.getSimpleName();
    /**
     * Request code for CropPhotosActivity; onActivityResult only syncs photos for this code.
     */
    private final static int REQUEST_CROP = 0x01;

    /**
     * Static, so it is shared by every instance of this screen for the whole process. It holds
     * file paths without duplicates (see addSelectedAsset), is cleared by buildIntent and
     * launchUploading, and its size drives isSelectionFull.
     */
    private static final ArrayList<String> SELECTED_FILES = new ArrayList<>();
    /*SELECTED_PHOTOS包含App.appImages list*/
    public static final ArrayList<Asset> SELECTED_PHOTOS = new ArrayList<>();

    /**
     * Layout value meaning "not set yet"; setAppImages turns it into layout 4 (crop) on load.
     */
    private final static int LAYOUT_NONE = 0;	//无布局

    /**
     * Message codes switched on in onMessage; upload ones are posted by enqueueUpload.
     */
    private final int MSG_CREATE_ORDER_FAILED = 0;
    private final int MSG_UPLOAD_START = 2;
    private final int MSG_QUEUE_FAILED = 5;
    private final int MSG_QUEUE_OK = 6;

    /**
     * Messages carrying the MSG_ codes above are posted here; onDestroy removes any still pending
     * so none arrive after the screen is gone.
     */
    private final Handler handler = new ActivityPresenter(this);

    /**
     * productDetail, productType, productId and pvMapSku come from the launch extras or saved
     * state under the keys used in buildIntent and onSaveInstanceState.
     */
    private ProductDetail productDetail;

    private String productType;

    protected BroadcastReceiver exitReceiver = null;

    /**
     * Default only; onCreate replaces it with the print_preview_column resource before the grid is
     * built.
     */
    private int columnCount = 2;

    /**
     * Required: onCreate closes the screen when it is null. Its best long and short sides give the
     * cell aspect ratio in computePreviewRect.
     */
    private CustomSize printSize;

    private int printLayoutMode = LAYOUT_NONE;

    private long productId;

    private ProductDetail.PvMapSku pvMapSku;

    private PrintPreviewAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Set in initRecyclerView; screenWidth is the fallback width when the RecyclerView has not
     * been laid out yet and reports 0.
     */
    private int screenWidth;
    private int itemSpacing;
    private TextView backButton = null;
    private TextView titleView = null;
    private TextView nextButton = null;

    /**
     * Current user id, refreshed in onCreate and onResume; when it is empty, both confirm dialogs
     * redirect to login instead.
     */
    private String accountSession;

    public final static String EXTRA_SHOW_TYPE = "EXTRA_SHOW_TYPE";
    private static final int DEFAULT_COPIES = 1;
    /**
     * Number of copies handed to PreviewOrderActivity and written to saved state.
     */
    private int copies = DEFAULT_COPIES;

    /**
     * Null until onServiceConnected runs and again after onDestroy; enqueueUpload reports a queue
     * failure while it is null.
     */
    private UploadService.LocalBinder uploadBinder;
    private UploadService uploadService;

    /**
     * Bound in onStart and unbound in onDestroy. onServiceDisconnected does nothing, so the last
     * binder is kept.
     */
    private ServiceConnection uploadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadBinder = (UploadService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Sent together with EXIT_PAGE by launchUploading so that other screens listening for these
     * local actions close.
     */
    private void broadcastExitLomo() {
        BroadcastHelper.sendAction(this, BroadcastHelper.LocalAction.EXIT_LOMO);
    }

    /**
     * This screen's own exitReceiver listens for EXIT_PAGE, so any other open instance closes too.
     */
    private void broadcastExitPage() {
        BroadcastHelper.sendAction(this, BroadcastHelper.LocalAction.EXIT_PAGE);
    }

    /**
     * Ignores null assets and assets with an empty file path, and never adds the same path twice.
     */
    static void addSelectedAsset(Asset asset) {
        if(null == asset || TextUtils.isEmpty(asset.file())) {
            return;
        }
        if(!SELECTED_FILES.contains(asset.file())) {
            SELECTED_FILES.add(asset.file());
        }
    }

    /**
     * Same guard as addSelectedAsset; removing a path that is not in the list changes nothing.
     */
    static void removeSelectedAsset(Asset asset) {
        if(null == asset || TextUtils.isEmpty(asset.file())) {
            return;
        }
        SELECTED_FILES.remove(asset.file());
    }

    /**
     * Computes the frame of the first grid cell. Example: width 1080, 2 columns, 3 dividers,
     * spacing 12 gives itemWidth (1080-36)/2 = 522. With best sides 1800x1200, a portrait first
     * photo gets height 1800*522/1200 = 783 and a landscape one 1200*522/1800 = 348. Integer
     * division truncates, and the top sits one spacing below the title bar.
     */
    private Rect computePreviewRect(int totalWidth, int columns, int dividers, int spacing) {
        int itemWidth = (totalWidth - dividers * spacing) / columns;
        int verticalHeight = printSize.getBestLongSide() * itemWidth / printSize.getBestShortSide();
        int itemHeight = getFirstAssetHorizontal() > 0 ? printSize.getBestShortSide() * itemWidth / printSize.getBestLongSide() : verticalHeight;
        int top = getResources().getDimensionPixelSize(R.dimen.title_bar_height) + spacing;
        return new Rect(spacing, top, itemWidth + spacing, itemHeight + top);
    }

    /**
     * Returns false when appConfig is null or has no images; onCreate then closes the screen.
     */
    private boolean loadAppImages() {
        App	app = BApp.appConfig;
        if(app != null && !app.appImages.isEmpty()) {
            setAppImages(app.appImages);
            return true;
        }
        return false;
    }

    private boolean validatePhotosSelected(){
        if (SELECTED_PHOTOS.size() <= 0) {
            showShortToast("请选择照片");
            return false;
        }
        return true;
    }

    /**
     * Preview-type products show a plain preview title; all others show the edit-preview title.
     */
    private String getPreviewTitle() {
        if(isPreviewType()) {
            return "预览";
        }
        return "编辑预览";
    }

    /*图片加入上传队列*/
    private void enqueueUpload(String appid) {
        // Results go through the handler, so the toast and launchUploading run later in onMessage
        // rather than inside this call.
        if(null == uploadBinder) {
            handler.sendEmptyMessage(MSG_QUEUE_FAILED);
            return;
        }
        // Asks the bound UploadService to queue the app id and reports success or failure as
        // MSG_QUEUE_OK or MSG_QUEUE_FAILED.
        uploadService = uploadBinder.getService();
        if(uploadService.requestUploadForApp(appid)) {
            handler.sendEmptyMessage(MSG_QUEUE_OK);
        } else {
            handler.sendEmptyMessage(MSG_QUEUE_FAILED);
        }
    }

    /**
     * True only for the first crop launch of this instance; openCrop clears it even if no intent
     * is built.
     */
    private boolean allowCrop = true;

    /**
     * current is the tapped adapter position passed on to CropPhotosActivity. A null intent from
     * createIntent means nothing is started.
     */
    private void openCrop(int current, Asset asset) {
        if (SELECTED_PHOTOS.isEmpty()) return;

        Intent intent = CropPhotosActivity.createIntent(this, current, allowCrop);
        allowCrop = false;
        if (null == intent) return;

        startActivityForResult(intent, REQUEST_CROP);
    }



    /**
     * Logs the photo total as an analytics event, then opens the order preview with the product
     * fields and copies.
     */
    private void openPreviewOrder(int photoCount) {
        HashMap<String, String> nums = new HashMap<>();
        nums.put("num_total", String.valueOf(photoCount));
        MobclickAgent.onEvent(this, "pick_photo_complete", nums);

        PreviewOrderActivity.startFromProductDetail(this, productDetail, productType, pvMapSku, copies, 0);
    }

    /**
     * Reads appConfig without a null check, so it relies on appConfig still being set. After
     * starting the upload screen it broadcasts both exits, clears the static file list and closes.
     */
    private void launchUploading() {
        App aBBapp = BApp.appConfig;

        UploadingActivity.startWithOptions(this, aBBapp.getProductType(), aBBapp.getAppid(), aBBapp.getCartId(), false, false, false);

        broadcastExitPage();
        broadcastExitLomo();
        SELECTED_FILES.clear();
        finish();
    }

    /**
     * Called during onCreate, when the RecyclerView is usually not laid out, so screenWidth is
     * normally used. columnCount+1 dividers means one gap at each edge plus one between columns,
     * the same count computePreviewRect uses. The adapter shares the static SELECTED_PHOTOS list,
     * so later edits need notifyDataSetChanged.
     */
    private void setupAdapter() {
        int viewWidth = recyclerView.getWidth() > 0 ? recyclerView.getWidth() : screenWidth;
        adapter = new PrintPreviewAdapter(this, SELECTED_PHOTOS, printSize, viewWidth, columnCount, columnCount+1, itemSpacing);
        adapter.setListener(itemListener);
        BaseActivity.disableChangeAnimations( recyclerView );
        recyclerView.setAdapter(adapter);
        titleView.setText(getPreviewTitle() + "(" + SELECTED_PHOTOS.size() + "张)");
    }

    /**
     * Missing keys leave parcelables and the product type null and the id 0; onCreate rejects a
     * null print size or empty type.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        if(null == savedInstanceState) return;

        printSize = savedInstanceState.getParcelable("PRINT_SIZE_TYPE");
        productDetail = savedInstanceState.getParcelable("KEY_PRODUCT_DETAIL");
        productType = savedInstanceState.getString("KEY_PRODUCT_TYPE");
        productId = savedInstanceState.getLong("KEY_PRODUCT_ID");
        pvMapSku = savedInstanceState.getParcelable("KEY_PVMAP");
    }

    /**
     * Both title buttons share clickListener, which dispatches on the view id.
     */
    private void initTitleBar() {
        backButton = (TextView) findViewById(R.id.btn_titlebar_back);
        titleView = (TextView) findViewById(R.id.tv_titlebar_title);
        nextButton = (TextView) findViewById(R.id.btn_titlebar_next);
        titleView.setText(getPreviewTitle());

        backButton.setOnClickListener(clickListener);

        // Make-type and preview-type products label the button "next"; others label it "make".
        if(isMakeType() || isPreviewType()) {
            nextButton.setText("下一步");
        } else {
            nextButton.setText("制作");
        }
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setOnClickListener(clickListener);

    }

    /**
     * Must run after columnCount is read from resources, because the layout manager takes the
     * column count here. Item animations are turned off.
     */
    private void initRecyclerView() {
        screenWidth = MoneyFormatter.getDisplayMetrics(this).widthPixels;
        itemSpacing = getResources().getDimensionPixelSize( R.dimen.print_preview_item_divider_span);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager( columnCount, StaggeredGridLayoutManager.VERTICAL );

        recyclerView = (RecyclerView) findViewById(R.id.grid_mould);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SpaceItemDecoration(itemSpacing));
        recyclerView.setLayoutManager( manager );
    }

    /**
     * True once 30 or more files are recorded, or when the file list is at least as long as the
     * photo list. With 0 photos and 0 files it is true; with 12 photos and 0 files it is false.
     */
    private boolean isSelectionFull() {
        return SELECTED_FILES.size() >= 30 || SELECTED_FILES.size() >= SELECTED_PHOTOS.size();
    }

    /**
     * These checks map product types through AppConstants as they stand: isChongyinType uses
     * isPintu, isPreviewType uses isPailide and isMakeType uses isChongyin.
     */
    private boolean isPhotobookType(){
        return AppConstants.isPhotoBook(productType);
    }
    private boolean isChongyinType() {
        return AppConstants.isPintu(productType);
    }

    private boolean isPreviewType() {
        return AppConstants.isPailide(productType);
    }

    private boolean isMakeType() {
        return AppConstants.isChongyin(productType);
    }


    /**
     * Cleared by showTipDialog, so the tip appears at most once per instance even if not yet saved
     * to preferences.
     */
    private boolean showPrintTip = true;

    // 版本内只显示一次
    private boolean shouldShowPrintTip() {
        // Creates prefs on demand, because this can be called without onCreate having set it.
        if(!showPrintTip) {
            return false;
        }
        if(null == prefs) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // A missing key reads as 0, so the tip shows until savePrintTipShown stores 1.
        int version = prefs.getInt("PRINT_TIP_VERSION", 0);
        //如果 <配置文件> 文件中没有记录  或者  旧版本号小于新版本号  则 打开对应的引导页面。
        return version < 1;
    }

    private SharedPreferences prefs;
    private boolean showGuide = false;
    /**
     * Time the guide overlay appeared; taps within 1200 ms of it do not dismiss the guide.
     */
    private long guideShowTime;

    /**
     * Needs prefs to be non-null; onCreate sets it before showGuideOverlay calls this. The stored
     * value becomes 1 through saveGuideShown.
     */
    private void loadGuideState() {
        int versionShowed = prefs.getInt("GUIDE_PRINT_PREVIEW_VERSION", 0);
        showGuide = versionShowed < 1;
    }

    /**
     * Only applies to preview-type products with at least one photo.
     */
    private boolean shouldWarnOversized() {
        if(!isPreviewType()) {
            return false;
        }
        if(SELECTED_PHOTOS.isEmpty()) {
            return false;
        }
        Asset first = SELECTED_PHOTOS.get(0);
        App.PrintSizeType smallSize = App.PrintSizeType.FOUR_INCH;
        int smallLongSide = smallSize.getBestLongSide();
        int smallShortSide = smallSize.getBestShortSide();
        App.PrintSizeType bigSize = App.PrintSizeType.SIX_INCH_D;
        int bigLongSide = bigSize.getBestLongSide();
        int bigShortSide = bigSize.getBestShortSide();

        // If the first photo already has exactly the best sides of the four-inch or six-inch D
        // size, no warning is given.
        if((smallLongSide == first.getLongSide() && smallShortSide == first.getShortSide()) ||
                (bigLongSide == first.getLongSide() && bigShortSide == first.getShortSide())){
            return false;
        }

        // Otherwise a warning is due as soon as any photo's source size counts as six-inch D
        // according to AlbumTemplateFactory.
        for(Asset asset : SELECTED_PHOTOS) {
            if(AlbumTemplateFactory.isSixInchDSize( asset.getSrcWidth(), asset.getSrcHeight())) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null BApp.appConfig leaves nothing to sync results into, so the screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CROP) {
            if (null == BApp.appConfig) {
                finish();
                return;
            }

            // No result data: only the grid is redrawn, and the early return skips the toast and
            // guide flag below.
            if (null == data) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }


            // Position to scroll back to; -1 when it is absent, which skips the scroll below.
            int selected = data.getIntExtra("KEY_EXTRA_IMAGE_POSITION", -1);

            int removed = data.getIntExtra(CropPhotosActivity.EXTRA_REMOVE_COUNT, 0);
            // When the crop screen reports removed photos, appImages is rebuilt from
            // SELECTED_PHOTOS and the count and title are updated to match.
            if (removed > 0) {
                BApp.appConfig.appImages.clear();
                BApp.appConfig.appImages.addAll(SELECTED_PHOTOS);

                int pcount = BApp.appConfig.appImages.size();
                BApp.appConfig.setPhotocount(String.valueOf(pcount));

                if (titleView != null) {
                    titleView.setText(getPreviewTitle() + "(" + SELECTED_PHOTOS.size() + "张)");
                }
                // Marks the change so that a later back press ends with RESULT_OK through
                // finishWithResult.
                resultChanged = true;
                setResult(resultCode, data);
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // Scrolls only to a position that still exists after the removals.
            if(selected >=0 && adapter != null && selected < adapter.getItemCount()) {
                recyclerView.smoothScrollToPosition(selected);
            }
        }
        // Runs for any request code that reaches here. Saving the guide flag means the guide
        // overlay will not show on later visits.
        showShortToast("修改已保存");
        saveGuideShown();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean resultChanged = false;

    /**
     * Sets RESULT_OK only if a crop result removed photos; otherwise the result stays whatever was
     * set before, if anything.
     */
    private void finishWithResult() {
        if(resultChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the launch extras. Both use the same keys, so
        // restoreInstanceState reads either one.
        Bundle bundle = savedInstanceState;
        if(null == bundle) {
            bundle = getIntent().getExtras();
        }
        restoreInstanceState(bundle);

        // Print size and product type are required; without them the grid cannot be sized or
        // typed.
        if(null == printSize || TextUtils.isEmpty(productType)) {
            showShortToast("数据错误!");
            finish();
            return;
        }

        // Every later step assumes BApp.appConfig is non-null and holds images, so the screen closes
        // when it does not.
        if(!loadAppImages()) {
            showShortToast("数据错误!");
            finish();
            return;
        }
        // Set before showGuideOverlay, whose loadGuideState reads prefs without a null check.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_preview_print);

        accountSession = Account.getCurrentUserId();

        columnCount = getResources().getInteger(R.integer.print_preview_column);

        // Tags each image with the app uuid and sets appConfig's product type; this depends on
        // loadAppImages having confirmed appConfig is present.
        applyProductType();

        // The title bar must exist before setupAdapter, which writes the photo count into
        // titleView.
        initTitleBar();
        initRecyclerView();

        setupAdapter();

        // Closes this screen when EXIT_PAGE is broadcast, including the broadcast sent by
        // launchUploading.
        exitReceiver = BroadcastHelper.registerFinishReceiver(this, BroadcastHelper.LocalAction.EXIT_PAGE);

        //显示新手指引
        showGuideOverlay();
    }

    /**
     * Returns the first photo's isH value, or 1 when the list is empty, so computePreviewRect uses
     * the landscape height in that case.
     */
    private int getFirstAssetHorizontal() {
        if(SELECTED_PHOTOS.isEmpty()) {
            return 1;
        }
        return SELECTED_PHOTOS.get(0).isH();
    }

    /**
     * Draws a one-time dimmed overlay with a thumbnail over the first grid cell and a hint image
     * below it. It is skipped for preview-type products and once the guide flag is saved.
     */
    private void showGuideOverlay() {
        if(isPreviewType()) {
            return;
        }
        try {
            loadGuideState();
            if (!showGuide) {
                return;
            }
            final RelativeLayout layout = (RelativeLayout) findViewById(R.id.main_content);
            if(null == layout) {
                return;
            }
            final RelativeLayout viewGuide = new RelativeLayout(this);
            // Black at alpha 188 of 255 dims the screen behind the guide.
            viewGuide.setBackgroundColor(Color.argb(188, 0, 0, 0));
            layout.addView(viewGuide, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Fallback top for the hint image when there is no photo to frame.
            int positionY = 100;
            if(!SELECTED_PHOTOS.isEmpty()) {
                Asset data = SELECTED_PHOTOS.get(0);
                ImageView thumbImage = new ImageView(this);
                ColorDrawable dim = new ColorDrawable(Color.GRAY);
                thumbImage.setImageDrawable(dim);
                thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

                int viewWidth = recyclerView.getWidth() > 0 ? recyclerView.getWidth() : screenWidth;
                // Uses the same width, column and divider inputs as the adapter, so the thumbnail
                // lines up with the real first cell.
                Rect first = computePreviewRect(viewWidth, columnCount, columnCount + 1, itemSpacing);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( first.width(), first.height() );
                params.leftMargin = first.left;
                params.topMargin = first.top;
                thumbImage.setLayoutParams(params);
                positionY = params.topMargin + first.height();
                viewGuide.addView(thumbImage);

                // Loads the thumbnail from memory cache only, without disk cache or cross-fade, in
                // RGB_565.
                ImageOptions options = new ImageOptions.Builder()
                        .setUseMemoryCache(true)
                        .setUseDiskCache(false)
                        .setAllowHardware(true)
                        .setCrossFade(false)
                        .setBitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                ImageLoader.getInstance().displayWithOptions(ImageLoader.ImageDownloader.Scheme.FILE.wrap(data.file()), thumbImage, options);
            }

            ImageView compareImageView = new ImageView(this);
            RelativeLayout.LayoutParams tipParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //首图下方
            tipParms.topMargin = positionY + itemSpacing*2/3;
            tipParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
            compareImageView.setLayoutParams( tipParms );
            compareImageView.setImageResource(R.drawable.print_preview_guid);
            viewGuide.addView(compareImageView);
            // Recorded after the overlay is built; the click handler compares against it.
            guideShowTime = System.currentTimeMillis();
            layout.postInvalidate();
            viewGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 刚显示时的点击不关闭引导
                    if( System.currentTimeMillis() - guideShowTime > 1200L ) {
                        // Removing the overlay view is the only way the guide closes; the flag is
                        // saved separately in onActivityResult.
                        layout.removeView(viewGuide);
                    }
                }
            });

        } catch( Exception e ) {
            // Any failure is only printed, and the screen carries on without the guide.
            e.printStackTrace();
        }
    }

    /**
     * Opens the full-screen detail dialog over the shared SELECTED_PHOTOS list, starting at the
     * tapped position.
     */
    private void openLomoEditor(int position) {
        PhotoDetailDialog dialog = PhotoDetailDialog.newInstance(position);
        dialog.setAssets(SELECTED_PHOTOS);
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_FullScreen);
        dialog.show(getSupportFragmentManager(), PhotoDetailDialog.class.getName());
    }

    @Override
    protected void onDestroy() {
        // Unbinds the connection bound in onStart, then clears the binder so enqueueUpload cannot
        // reach a stale service.
        unbindSafely(uploadConnection);
        uploadBinder = null;
        BroadcastHelper.unregisterReceiver(this, exitReceiver);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // backPressed is read and reset on every key-up; the back key-up is always consumed, but
        // the screen closes only when the flag was set.
        boolean bBackPressed = backPressed;
        backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {	//返回键
            if(bBackPressed) {
                finishWithResult();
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

        accountSession = Account.getCurrentUserId();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Uses the same keys restoreInstanceState reads, so a recreated screen passes the checks
        // in onCreate.
        outState.putParcelable("PRINT_SIZE_TYPE", printSize);
        outState.putParcelable("KEY_PRODUCT_DETAIL", productDetail);
        outState.putLong("KEY_PRODUCT_ID", productId);
        outState.putString("KEY_PRODUCT_TYPE", productType);
        outState.putParcelable("KEY_PVMAP", pvMapSku);
        outState.putInt("KEY_COPIES", copies);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binds on every start; the matching unbind happens only in onDestroy.
        bindUploadService(uploadConnection);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (null == view) return;
            // Taps that isRapidRepeat flags are ignored, so a double tap does not submit twice.
            if (isRapidRepeat()) return;

            switch (view.getId()) {
                //监听返回按钮点击事件
                case R.id.btn_titlebar_back:
                    finishWithResult();
                    break;
                case R.id.btn_titlebar_next:
                    submitPhotos();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onMessage(Message msg) {
        if (null == msg) return;

        switch (msg.what) {
            case MSG_CREATE_ORDER_FAILED:
                // A String payload is shown as the order-failure reason; any other payload gets a
                // generic failure toast.
                if (null != msg.obj && msg.obj instanceof String) {
                    showShortToast("创建订单失败，" + msg.obj);
                } else {
                    showShortToast("创建相册失败!");
                }
                break;
            case MSG_UPLOAD_START:	//加入上传队列
                // The payload is expected to be the app id String for the upload queue.
                enqueueUpload((String) msg.obj);
                break;
            case MSG_QUEUE_OK:
                showShortToast("加入上传队列成功");
                launchUploading();
                break;
            case MSG_QUEUE_FAILED:
                showShortToast("加入上传队列失败!");
                break;
            default:
                break;
        }
    }

    /**
     * Positive applies layout 4 (crop to frame, no white border) and neutral applies layout 1
     * (whole image with white border) to every photo.
     */
    private void showBatchEditDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("全部裁剪：冲印裁剪框内区域,无白边\n全部留白：冲印原图,留有白边");
        builder.setTitle("批量编辑");

        builder.setPositiveButton("全部裁剪", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyPrintLayout(4);
                dialog.dismiss();
            }
        });

        builder.setNeutralButton("全部留白", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applyPrintLayout(1);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /*批量设置打印效果*/
    private void applyPrintLayout(int layoutType) {
        // Only layouts 0, 1 and 4 are applied; any other value leaves the photos unchanged.
        switch (layoutType) {
            case 1:	//不裁剪
            case LAYOUT_NONE:
            case 4:	//裁剪
                for(Asset asset : SELECTED_PHOTOS) {
                    asset.setPrintLayout(layoutType);
                }
                if(null != adapter) {
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void savePrintTipShown() {
        if(null == prefs) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        // Storing 1 makes shouldShowPrintTip return false from now on.
        prefs.edit().putInt("PRINT_TIP_VERSION", 1).apply();
    }

    private void saveGuideShown() {
        if(null == prefs) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("GUIDE_PRINT_PREVIEW_VERSION", 1);
        editor.apply();
    }

    @Override
    public void onNotShow() {

        // The tip dialog's "don't show again" choice stores the tip flag.
        savePrintTipShown();
    }

    @Override
    public void onConfirm4() {
        // Submits again. Since showTipDialog already cleared showPrintTip, the tip is skipped this
        // time and the confirm dialog opens.
        submitPhotos();
    }

    private void showTipDialog() {
        // Cleared before the dialog shows, so resubmitting from the dialog cannot bring it back.
        showPrintTip = false;

        FragmentManager manager = getSupportFragmentManager();
        DialogFragment dialog = NoticeDialogFragment.newInstance(R.drawable.tip_photo, " 请检查全部照片，避免脸部被遮挡\n" +
                "点击照片进行编辑，提交后无法修改");
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
        dialog.show(manager, NoticeDialogFragment.class.getName());
    }

    private void showEditConfirmDialog(final int count) {
        // Without a logged-in user, submission goes to login instead.
        if (TextUtils.isEmpty(accountSession)) {
            goToLogin();
            return;
        }

        // The tip shows only when it is still due and the selection is not full. For example, 12
        // photos with no recorded files shows the tip and stops here.
        if (showPrintTip && shouldShowPrintTip()) {
            if (!isSelectionFull()) {
                showTipDialog();
                return;
            }
        }

        ConfirmDialog.ConfirmDialogListener handler = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                openPreviewOrder(count);
            }
        };

        String msg = "共" + count + "张照片\r\n预览效果既实际冲印效果\r\n是否编辑完毕确认提交?";
        ConfirmDialog dialog = new ConfirmDialog(this, msg, "返回编辑", "确认提交", handler);
        dialog.setIconResId(R.drawable.print_tip);
        dialog.show();
    }

    /*提交订单*/
    private void submitPhotos(){
        // Without appConfig there is nothing to write the selection into.
        if (null == BApp.appConfig) {
            showShortToast("数据异常!");
            return;
        }

        if(!validatePhotosSelected()){
            return;
        }

        // Replaces appImages with the current selection so removals and edits made here carry into
        // the order.
        BApp.appConfig.appImages.clear();
        BApp.appConfig.appImages.addAll(SELECTED_PHOTOS);

        int count = BApp.appConfig.appImages.size();
        BApp.appConfig.setPhotocount(String.valueOf(count));

        // Preview-type products confirm directly; others go through the edit confirm, which may
        // first show the tip.
        if(isPreviewType()) {
            showPreviewConfirmDialog(count);
        } else {
            showEditConfirmDialog(count);
        }
    }

    private void showPreviewConfirmDialog(final int count) {
        // Same login check as the edit path, but without the tip step.
        if (TextUtils.isEmpty(accountSession)) {
            goToLogin();
            return;
        }

        ConfirmDialog.ConfirmDialogListener handler = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                openPreviewOrder(count);
            }
        };

        String msg = "共"+count+"张照片\r\n预览效果既实际冲印效果\r\n是否确认提交?";
        new ConfirmDialog(this, msg, "返回", "提交", handler).show();
    }

    /**
     * Returns null when context, print size or product type is missing; a null product or pvMapSku
     * is simply left out of the extras. It also clears the static file list as soon as the intent
     * is built.
     */
    public static Intent buildIntent(Context context, CustomSize printSize, ProductDetail product, String productType,
                                     long productId, ProductDetail.PvMapSku pvMapSku) {
        if (null == context || null == printSize || TextUtils.isEmpty(productType)) {
            return null;
        }
        Intent intent = new Intent(context, PreviewPrintActivity.class);

        Bundle data = new Bundle(6);
        data.putParcelable("PRINT_SIZE_TYPE", printSize);
        if(null != product) {
            data.putParcelable("KEY_PRODUCT_DETAIL", product);
        }
        data.putString("KEY_PRODUCT_TYPE", productType);
        data.putLong("KEY_PRODUCT_ID", productId);
        if(null != pvMapSku) {
            data.putParcelable("KEY_PVMAP", pvMapSku);
        }
        intent.putExtras(data);
        SELECTED_FILES.clear();

        return intent;
    }

    private void applyProductType() {
        App	app = BApp.appConfig;

        // Tags every image with the app uuid before the product type is set.
        for (Asset asset : app.appImages) {
            asset.setAppuuid(app.getUuid());
        }

        // Photobooks become "photobook"; make, preview and pintu-checked types become "chongyin";
        // any other type is stored unchanged.
        if(isPhotobookType()) {
            app.setProductType("photobook");
        } else if(isMakeType() || isPreviewType() || isChongyinType()) {
            app.setProductType("chongyin");
        } else {
            app.setProductType( productType );
        }
    }

    private void setAppImages(ArrayList<Asset> assets) {
        for(Asset asset : assets) {
            // Unset photos take their rotation from their orientation and default to layout 4
            // (crop).
            if(asset.getPrintLayout() == LAYOUT_NONE) {
                asset.rotate = asset.getOrientation();
                asset.setPrintLayout(4);
            }
        }

        // The list is refilled with the same asset objects as appImages, so layout and crop edits
        // reach both lists.
        SELECTED_PHOTOS.clear();
        SELECTED_PHOTOS.addAll(assets);
        // titleView is still null during the onCreate load; setupAdapter writes the count there
        // later.
        if(null != titleView) {
            titleView.setText(getPreviewTitle() + "(" + SELECTED_PHOTOS.size() + "张)");
        }
    }

    /*图片点击事件处理*/
    private PrintPreviewAdapter.PreviewActionListener itemListener = new PrintPreviewAdapter.PreviewActionListener() {
        // Selection changes need no handling on this screen.
        @Override
        public void onItemSelected(int position) {
        }

        @Override
        public void onItemClick(int position, Asset asset) {

            // 排列冲印时，单独预览每张图片
            if(isPreviewType()) {
                // Preview-type products only show the final print in the detail dialog, and the
                // tap is not treated as an edit.
                openLomoEditor(position);
                showShortToast("当前为最终冲印效果");
                return;
            }

            //裁剪
            openCrop( position , asset);
        }
    };

    public PreviewPrintActivity() {
    }
}
