/*
 * Lets the user choose and crop a cover image, then returns the chosen ImageMode to the caller.
 * Candidates come from the launching intent or saved state and are shown in a grid, and the picker
 * opens on its own when there is nothing usable to show. A grid tap or a picker result leads to
 * startCrop, which configures the shared ImagePicker and launches ImageCropActivity; the crop
 * result updates selectedMode and finishes through returnResult. Remote images are first
 * downloaded on a HandlerThread into the crop cache folder, and the outcome is posted back as a
 * message so that cropping starts in onMessage. The fields imageModes, selectedMode and
 * productType are saved and restored under the same bundle keys that createIntent writes.
 */
package com.pririto.custom.article;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageCropActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.pririto.custom.account.AccountActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.GridSpacingDecoration;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.Md5Utils;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import com.lzy.imagepicker.ImagePicker;

public class CoverImageSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used twice: for the selected image in the launch extras, and for the final ImageMode in the
     * result intent built by returnResult.
     */
    public static final String SELECTED_DATA_KEY = "EXTRA_SELECTED_DATA";

    /**
     * Request codes that onActivityResult uses to tell a picker result from a crop result.
     */
    private static final int REQUEST_PICKER = 1;
    private static final int REQUEST_CROP = 2;

    private static final String IMAGE_LIST_KEY = "EXTRA_DATA";

    /**
     * Final and refilled in place by restoreSelectState, and setupAdapter hands this same list to
     * the adapter, so the grid and the activity always read one list.
     */
    private final ArrayList<ImageMode> imageModes = new ArrayList<>();

    private String productType;

    /**
     * May be null. The picker and crop results overwrite its fields in place when it exists, so
     * the adapter, which holds the same reference, sees the new values.
     */
    private ImageMode selectedMode;

    private final static String TAG = CoverImageSelectActivity.class.getSimpleName();
    // 子线程
    private HandlerThread workerThread;
    private Handler workerHandler;

    private RecyclerView recyclerView;
    private ImageAdapter adapter = new ImageAdapter();

    private static final int MSG_LOAD_SUCCESS = 1;
    private static final int MSG_LOAD_FAILED = 2;
    /**
     * Carries download outcomes from the worker thread back to the activity as MSG_LOAD_SUCCESS or
     * MSG_LOAD_FAILED.
     */
    private Handler messageHandler = new WeakHandler(this);
    /**
     * Path of the last accepted crop output; it is deleted when a newer crop succeeds.
     */
    private String previousPath;

    /**
     * Returns null when context is null, so callers must check before starting the activity;
     * selectedImage and the list may be null and are then read back as null or empty.
     */
    public static Intent createIntent(Context context, ImageMode selectedImage, ArrayList<ImageMode> imageModes, String productType) {
        if (context == null) {
            return null;
        }
        Intent i = new Intent(context, CoverImageSelectActivity.class);

        Bundle extras = new Bundle(3);
        // The same key is read back in restoreSelectState and written in onSaveInstanceState, so the
        // three must stay equal.
        extras.putString("KEY_PRODUCT_TYPE", productType);

        extras.putParcelable(SELECTED_DATA_KEY, selectedImage);

        extras.putParcelableArrayList(IMAGE_LIST_KEY, imageModes);

        i.putExtras(extras);

        return i;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent extras, so a recreated activity keeps the
        // selection made since launch instead of the original one.
        if (savedInstanceState != null) {
            restoreSelectState(savedInstanceState);
        } else {
            Bundle extras = getIntent().getExtras();
            restoreSelectState(extras);
        }

        setContentView(R.layout.activity_image_select);

        initViews();

        setupAdapter();

        adapter.setOnItemClickListener(new ItemClickHandler());

        // Must run before any download is requested, because startDownload posts to workerHandler
        // without a null check.
        workerThread = new HandlerThread(TAG);
        workerThread.start();

        workerHandler = new Handler(workerThread.getLooper());


        // Opens the picker only when there is no usable selection and the list is empty or holds a
        // single empty item; for example, one ImageMode whose four strings are all empty counts as
        // nothing to show, even if its imageId is set.
        if ((null == selectedMode || selectedMode.isEmpty())
                && (imageModes.isEmpty() || (imageModes.size() == 1 && imageModes.get(0).isEmpty()))) {
            openPicker();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        FeatureConfig.logError(TAG, "onDestroy");

        // Quitting the looper stops the worker thread, and clearing workerHandler drops any
        // download that was queued but not yet started.
        if (null != workerThread) {
            workerThread.quit();
        }
        if (null != workerHandler) {
            workerHandler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }

        // Once finishing, late download results are ignored so that no crop screen is launched
        // from a closing activity.
        if (isFinishing()) {
            return;
        }

        switch (msg.what) {
            case MSG_LOAD_SUCCESS:
                // Both outcomes call removeCoverOnUi, matching the showTransparentCover call made before a
                // download starts.
                removeCoverOnUi();

                // For MSG_LOAD_SUCCESS the payload is always a FileResult built by prepareImage or
                // downloadImage.
                FileResult result = (FileResult) msg.obj;

                if (result.file != null && result.file.exists()) {
                    // The downloaded file becomes both filePath and originalPath, and the remote
                    // imageId is kept so that the crop screen receives it.
                    selectedMode = new ImageMode(result.imageId, result.file.getAbsolutePath(), null, null, result.file.getAbsolutePath());
                    startCrop(cropWidth(), cropHeight(), selectedMode.filePath, result.imageId);
                } else {
                    showShortToast("出错了!");
                }
                break;
            case MSG_LOAD_FAILED:
                removeCoverOnUi();
                showShortToast("加载图片出错了!");
                break;
            default:
                break;
        }
    }

    private void initViews() {
        setupTitleBar();

        // The column count comes from resources and is shared by the layout manager and the
        // spacing decoration so that the two agree.
        int column = getResources().getInteger(R.integer.images_select_column);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, column);

        recyclerView = findViewById(R.id.layout_images);

        recyclerView.setHasFixedSize(true);

        int spacePx = getResources().getDimensionPixelSize(R.dimen.space_4);
        recyclerView.addItemDecoration(new GridSpacingDecoration(column, spacePx, true));

        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupAdapter() {
        adapter.setSelectedMode(selectedMode);
        adapter.setItems(imageModes);
        disableChangeAnimations(recyclerView);

        recyclerView.setAdapter(adapter);
    }

    private void openPicker() {
        // Clears the shared selection so the picker does not open with an earlier choice still
        // marked.
        SelectedAssets.getInstance().clearSelected();
        startActivityForResult(PickerActivity.createIntent(this, 1, 1, CustomSize.AlbumSize, true, productType), REQUEST_PICKER);
    }

    private void setupTitleBar() {
        final View btnBack = findViewById(R.id.btn_titlebar_back);
        final TextView tvTitle = (TextView) findViewById(R.id.tv_titlebar_title);
        final TextView btnRight = (TextView) findViewById(R.id.btn_titlebar_next);

        btnBack.setOnClickListener(v -> onBackClick(v));

        tvTitle.setText("选择封面");
        btnRight.setText("相册");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setOnClickListener(v -> onAlbumClick(v));
    }


    private void onBackClick(View v) {
        // isRapidRepeat filters double taps so that finish or the picker is not triggered twice.
        if (isRapidRepeat()) {
            return;
        }
        finish();
    }

    private void onAlbumClick(View v) {
        if (isRapidRepeat()) {
            return;
        }
        openPicker();
    }

    /**
     * A null bundle leaves all fields untouched. Otherwise the list is cleared first and filled
     * only when the bundle holds one, and a missing selected entry becomes null.
     */
    private void restoreSelectState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        imageModes.clear();
        productType = bundle.getString("KEY_PRODUCT_TYPE");
        ArrayList<ImageMode> e = bundle.getParcelableArrayList(IMAGE_LIST_KEY);
        if (e != null) {
            imageModes.addAll(e);
        }
        selectedMode = bundle.getParcelable(SELECTED_DATA_KEY);
    }

    /**
     * Deletes the whole crop cache folder, which also holds downloaded remote images named by the
     * MD5 of their URL, so the next tap on such an item downloads it again.
     */
    public static void clearCoverCache(Context context) {
        File cacheDir = ImagePicker.getInstance().getCropCacheFolder(context);
        if (cacheDir != null && cacheDir.exists()) {
            FileUtils.deleteRecursively(cacheDir);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("KEY_PRODUCT_TYPE", productType);
        outState.putParcelableArrayList(IMAGE_LIST_KEY, imageModes);
        outState.putParcelable(SELECTED_DATA_KEY, selectedMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        if (isRapidRepeat()) {
            return;
        }
        v.getId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results need RESULT_OK; a crop result is recognised by result code 1004 in the
        // second branch.
        if (requestCode == REQUEST_PICKER && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                final Bundle dat = data.getExtras();

                final Asset asset = dat.getParcelable("IMAGE_ASSET");

                if (null != asset) {
                    // Resetting imageId to 0 and uri to null drops any values left from an earlier
                    // grid item, so the result describes only the local picked file.
                    if (selectedMode == null) {
                        selectedMode = new ImageMode(0, asset.file(), null, null, asset.file());
                    } else {
                        selectedMode.imageId = 0;
                        selectedMode.filePath = asset.file();
                        selectedMode.uri = null;
                        selectedMode.originalPath = asset.file();
                    }

                    // The analytics event is sent only for the product types that
                    // FeatureConfig.isTuwen accepts.
                    if (FeatureConfig.isTuwen(productType)) {
                        MobclickAgent.onEvent(this, "article_cover_select_gallery");
                    }

                    startCrop(cropWidth(), cropHeight(), selectedMode.filePath, selectedMode.imageId);
                }
            }
        } else if (resultCode == 1004) {
            // A 1004 result is handled only for REQUEST_CROP with data present; every other case
            // shows a toast.
            if (data != null && requestCode == REQUEST_CROP) {
                // The crop screen returns a list, and only its first item is used; an empty list
                // or a path that no longer exists ends here without a result.
                ArrayList<ImageItem> data1 = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (null == data1 || data1.isEmpty()) {
                    showShortToast("没有数据");
                    return;
                }
                final ImageItem item = data1.get(0);
                if (TextUtils.isEmpty(item.path) || !new File(item.path).exists()) {
                    showShortToast("没有数据");
                    return;
                }
                // 编辑图片成功，删除上一次的
                if (!TextUtils.isEmpty(previousPath)) {
                    new File(previousPath).delete();
                }
                // The old file is deleted before previousPath is replaced, so the file just
                // produced is never the one removed.
                previousPath = item.path;
                // imageId falls back to 0 when the crop screen omits it, and origPath may be null.
                final long imageId = data.getLongExtra("extra_result_image_id", 0);
                final String origPath = data.getStringExtra("extra_result_orig_file");

                if (selectedMode == null) {
                    selectedMode = new ImageMode(imageId, item.path, null, null, origPath);
                } else {
                    selectedMode.imageId = imageId;
                    selectedMode.filePath = item.path;
                    selectedMode.uri = null;
                    selectedMode.originalPath = origPath;
                }
                returnResult();
            } else {
                showShortToast("没有数据");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int cropHeight() {
        // The result is 375 in either branch, so crops are always 750 by 375 pixels, a 2:1 ratio.
        return (FeatureConfig.isTextAlbum(productType)) ? 750 / 2 : 750 / 2;
    }

    private int cropWidth() {
        return (FeatureConfig.isTextAlbum(productType)) ? 750 : 750;
    }

    /**
     * Chooses a path from the scheme: HTTP or HTTPS goes through the download cache, FILE has its
     * scheme removed, and a bare absolute path is cropped directly. Any other value, or an empty
     * one, does nothing.
     */
    private void prepareImage(long imageId, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        final ImageLoader.ImageDownloader.Scheme scheme = ImageLoader.ImageDownloader.Scheme.ofUri(filePath);

        if ((scheme == ImageLoader.ImageDownloader.Scheme.HTTP) || (scheme == ImageLoader.ImageDownloader.Scheme.HTTPS)) {

            try {
                final File outDir = ImagePicker.getInstance().getCropCacheFolder(this);
                if (!outDir.exists()) {
                    outDir.mkdirs();
                }

                // The cache file name is the MD5 of the full URL, so the same URL always maps to
                // the same file in the crop cache folder.
                final String filename = Md5Utils.stringMd5(filePath);
                File storeFile = new File(outDir, filename);
                // A non-empty cached file is reused without network access; a zero-length file is
                // deleted and downloaded again.
                if (storeFile.exists() && storeFile.length() > 0) {
                    // Even a cache hit is posted as a message, so cropping always starts in
                    // onMessage, whether or not a download ran.
                    Message.obtain(messageHandler, MSG_LOAD_SUCCESS, new FileResult(imageId, storeFile)).sendToTarget();
                } else {
                    storeFile.delete();
                    startDownload(imageId, filePath, storeFile);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (scheme == ImageLoader.ImageDownloader.Scheme.FILE) {
            startCrop(cropWidth(), cropHeight(), ImageLoader.ImageDownloader.Scheme.FILE.crop(filePath), 0);
        } else if (filePath.startsWith("/")) {
            startCrop(cropWidth(), cropHeight(), filePath, 0);
        }
    }

    /**
     * Returns the current selectedMode, which may hold values written in place by the crop result.
     */
    private void returnResult() {
        final Intent dat = new Intent();
        dat.putExtra(SELECTED_DATA_KEY, selectedMode);

        setResult(RESULT_OK, dat);
        finish();
    }

    private void startDownload(final long imageId, final String url, final File storeFile) {
        // Without a network, only a toast is shown. showTransparentCover is not called and no message is
        // sent.
        if (!BApp.isNetworkAvailable()) {
            showShortToast("无法连接到网络!");
            return;
        }
        try {
            // The temp file is created on the UI thread before the cover is shown; if creation
            // fails, MSG_LOAD_FAILED is posted instead of starting the download.
            final File tempFile = File.createTempFile("article.pic.", null, getCacheDir());
            showTransparentCover();
            workerHandler.post(() -> downloadImage(url, storeFile, tempFile, imageId));
        } catch (Exception e) {
            e.printStackTrace();
            Message.obtain(messageHandler, MSG_LOAD_FAILED, null).sendToTarget();
        }
    }

    /**
     * Runs on the worker thread. A thrown exception is treated the same as a false return, and
     * exactly one message is posted either way.
     */
    private void downloadImage(String url, File file, File tempFile, long imageId) {
        boolean ok = false;
        try {
            ok = FileUtils.downloadFile(url, file, tempFile, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (ok) {
            Message.obtain(messageHandler, MSG_LOAD_SUCCESS, new FileResult(imageId, file)).sendToTarget();
        } else {
            Message.obtain(messageHandler, MSG_LOAD_FAILED, null).sendToTarget();
        }
    }

    /**
     * The crop starts only when the path names an existing file; otherwise a toast is shown. The
     * shared ImagePicker instance is reconfigured on every call, so settings from an earlier
     * crop do not carry over.
     */
    private void startCrop(final int width, final int height, String originalPath, long imageId) {
        if (!TextUtils.isEmpty(originalPath) && new File(originalPath).exists()) {
        } else {
            showShortToast("数据错误");
            return;
        }

        ImagePicker config = ImagePicker.getInstance();
        config.setImageLoader(new AccountActivity.PickerImageLoader());

        // Passed to ImagePicker.setSaveRectangle as false, and the crop style is always a
        // rectangle.
        boolean isSaveRectangle = false;

        config.setSaveRectangle(isSaveRectangle);
        config.setStyle(CropImageView.Style.RECTANGLE);
        config.setCrop(true);

        DisplayMetrics dm;
        dm = getResources().getDisplayMetrics();
        // The focus frame is 90% of the shorter screen side, and its height keeps the output
        // ratio; for a 1080 by 2340 screen, fw is 972 and fh is 972 * 375 / 750 = 486, using
        // integer division.
        int w = Math.min(dm.widthPixels, dm.heightPixels);
        int fw, fh;
        fw = (int) (w * 0.9);

        fh = (fw * height) / width;

        config.setFocusWidth(fw);
        config.setFocusHeight(fh);

        config.setOutPutX(width);
        config.setOutPutY(height);

        ImageItem imageItem = new ImageItem();
        imageItem.path = originalPath;
        // The selection is cleared before adding, so the crop screen receives exactly one image,
        // at index 0.
        config.clearSelectedImages();
        config.addSelectedImageItem(0, imageItem, true);

        Intent intent = ImageCropActivity.newIntent(this, true, imageId, originalPath);

        // newIntent can return null, and a toast is then shown instead of a launch.
        if (null == intent) {
            showShortToast("出错了!");
        } else {
            startActivityForResult(intent, REQUEST_CROP);
        }
    }

    /**
     * Carries the image id and the downloaded file from the worker thread to onMessage.
     */
    private static class FileResult {
        long imageId;
        File file;

        public FileResult(long imageId, File file) {
            this.imageId = imageId;
            this.file = file;
        }
    }

    /**
     * Picks the first usable source in this order: an existing originalPath, then an existing
     * filePath, then url if it starts with http, otherwise uri. Local files are cropped with
     * imageId 0, and only the remote path keeps the item's imageId.
     */
    private class ItemClickHandler implements ImageAdapter.OnItemClickListener2 {

        @Override
        public void onItemClick(ImageAdapter.ImageViewHolder holder, ImageMode mode, int position) {
            if (mode == null) {
                return;
            }

            MobclickAgent.onEvent(CoverImageSelectActivity.this, "article_cover_select_normal");

            if (!TextUtils.isEmpty(mode.originalPath) && new File(mode.originalPath).exists()) {
                startCrop(cropWidth(), cropHeight(), mode.originalPath, 0);
            } else if (!TextUtils.isEmpty(mode.filePath) && new File(mode.filePath).exists()) {
                startCrop(cropWidth(), cropHeight(), mode.filePath, 0);
            } else {
                if (!TextUtils.isEmpty(mode.url) && mode.url.toLowerCase().startsWith("http")) {
                    prepareImage(mode.imageId, mode.url);
                } else {
                    prepareImage(mode.imageId, mode.uri);
                }
            }
        }
    }

    /**
     * The candidate and result record passed through intents and saved state; the Parcel write
     * order and read order must stay identical.
     */
    public static class ImageMode implements Parcelable {
        public long imageId;
        public String uri;
        public String filePath;
        public String url;

        public String originalPath;

        public ImageMode(long imageId, String filePath, String uri, String url, String originalPath) {
            this.imageId = imageId;
            this.filePath = filePath;
            this.uri = uri;
            this.url = url;
            this.originalPath = originalPath;
        }

        /**
         * imageId is ignored here, so an item that has only an id still counts as empty.
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(uri) && TextUtils.isEmpty(url) && TextUtils.isEmpty(filePath) && TextUtils.isEmpty(originalPath);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is uri, filePath, imageId, url, originalPath; the Parcel constructor reads the
            // same sequence.
            dest.writeString(this.uri);
            dest.writeString(this.filePath);
            dest.writeLong(this.imageId);
            dest.writeString(this.url);
            dest.writeString(originalPath);
        }

        public ImageMode() {
        }

        protected ImageMode(Parcel in) {
            this.uri = in.readString();
            this.filePath = in.readString();
            this.imageId = in.readLong();
            this.url = in.readString();
            this.originalPath = in.readString();
        }

        public static final Creator<ImageMode> CREATOR = new Creator<ImageMode>() {
            @Override
            public ImageMode createFromParcel(Parcel source) {
                return new ImageMode(source);
            }

            @Override
            public ImageMode[] newArray(int size) {
                return new ImageMode[size];
            }
        };
    }

    /**
     * Shows the candidates in the grid, and reads the list and the selected mode by reference from
     * the activity.
     */
    private static class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

        private static final String TAG = "CoverImageSelectActivity$a";

        private ArrayList<ImageMode> items;

        private OnItemClickListener2 clickListener;

        private ImageOptions normalOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.ic_loading)
                .setFallbackResId(R.drawable.ic_loading)
                .setErrorResId(R.drawable.ic_loading)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        /**
         * Copies normalOptions but turns off disk caching and allows hardware bitmaps; it is used
         * only for items with a local filePath.
         */
        private ImageOptions selectedOptions = new ImageOptions.Builder().copyFrom(normalOptions)
                .setUseDiskCache(false)
                .setAllowHardware(true)
                .build();

        private ImageMode selectedMode;

        public ImageAdapter() {
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            final View view = inflater.inflate(R.layout.item_select_image, parent, false);

            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ImageViewHolder holder, int position) {
            if (items == null) {
                return;
            }
            final ImageMode mode = items.get(position);
            if (null == mode) {
                return;
            }

            holder.getMainView().setOnClickListener((View btn) -> dispatchItemClick(holder, mode, btn));

            String uri;
            ImageOptions options;
            // Items with a local filePath show that file through the FILE scheme; otherwise uri is
            // displayed, and url is never used for display.
            if (TextUtils.isEmpty(mode.filePath)) {
                uri = mode.uri;
                options = normalOptions;
            } else {
                uri = ImageLoader.ImageDownloader.Scheme.FILE.wrap(mode.filePath);
                options = selectedOptions;
            }
            ImageLoader.getInstance().displayWithOptions(uri, holder.getIconView(), options);

            if (selectedMode == null) {
                holder.getSelectTipView().setVisibility(View.GONE);
            } else {
                // Marks an item when its id matches (only ids above 0 count), or its filePath
                // matches, or its uri matches; for example, a selection with id 0 is matched only
                // through filePath or uri.
                if ((selectedMode.imageId > 0 && selectedMode.imageId == mode.imageId)
                        || (selectedMode.filePath != null && selectedMode.filePath.equals(mode.filePath))
                        || (selectedMode.uri != null && selectedMode.uri.equals(mode.uri))) {
                    holder.getSelectTipView().setVisibility(View.VISIBLE);
                } else {
                    holder.getSelectTipView().setVisibility(View.GONE);
                }
            }
        }

        public void setSelectedMode(ImageMode selectedMode) {
            this.selectedMode = selectedMode;
        }
        public void setItems(ArrayList<ImageMode> items) {
            this.items = items;
        }

        public ArrayList<ImageMode> getItems() {
            return items;
        }

        @Override
        public int getItemCount() {
            // A null list is treated as empty, so the adapter can be attached before items are
            // set.
            return items == null ? 0 : items.size();
        }

        public void setOnItemClickListener(OnItemClickListener2 listener) {
            this.clickListener = listener;
        }

        private void dispatchItemClick(ImageViewHolder holder, ImageMode item, View view) {
            if (clickListener == null) {
                return;
            }
            // NO_POSITION means the holder is no longer bound to a current position, and the click
            // is dropped; the item passed on is the one captured at bind time.
            final int pos = holder.getAdapterPosition();
            if (RecyclerView.NO_POSITION == pos) {
                return;
            }
            clickListener.onItemClick(holder, item, pos);
        }

        public ImageMode getSelectedMode() {
            return selectedMode;
        }

        public static interface OnItemClickListener2 {
            public void onItemClick(ImageViewHolder holder, ImageMode item, int position);
        }

        public static class ImageViewHolder extends RecyclerView.ViewHolder {
            private ImageView iconView;
            private View selectTipView;
            private View mainView;

            public ImageViewHolder(View itemView) {
                super(itemView);
                mainView = itemView.findViewById(R.id.item_main);
                iconView = (ImageView) itemView.findViewById(R.id.img_icon);
                selectTipView = itemView.findViewById(R.id.img_select_tip);
            }

            public ImageView getIconView() {
                return iconView;
            }

            public View getSelectTipView() {
                return selectTipView;
            }

            public View getMainView() {
                return mainView;
            }
        }
    }
}
