/*
 * Collects a one-to-five star rating, a text comment and up to nine photos for one order, and
 * posts them to the server as a multipart form. onCreate requires a logged-in account, then
 * restores order and product data from the saved state or the launch extras and builds the star
 * row, the text box and the image grid. Photos come from the album picker, which replaces the
 * whole selection, or from the camera, which appends one file. On submit, a worker thread
 * re-encodes each image as a downscaled JPEG in the cache directory and then uploads the form with
 * OkHttp. Progress and results come back as handler messages handled in onMessage, and the
 * temporary JPEGs are deleted on another thread. Cancelling the progress dialog sets a flag that
 * the compression steps poll.
 */
package com.pririto.custom.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.adapter.ImagesAdapter;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.App;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GridSpacingDecoration;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.StringHelper;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务评星页面
 */
@RuntimePermissions
public class ScoreActivity extends BaseActivity {

    /**
     * Keys for state written only by onSaveInstanceState; the order and product values reuse the
     * EXTRA_ keys so restoreInstanceState can read either bundle with one set of lookups.
     */
    private static final String SAVED_SCORE_KEY = "KEY_START";
    private static final String SAVED_MARKET_SHOWN_KEY = "KEY_MARKET_SHOWED";
    private static final String SAVED_IMAGES_KEY = "KEY_SELECTED_IMAGES";
    /**
     * Used when a bundle carries no score; setScore also turns any value outside 1 to 4 into 5.
     */
    private static final int DEFAULT_SCORE = 5;

    /**
     * Keys shared by the launch Intent extras and the saved instance state; launch and
     * createIntent write the order ID as a string.
     */
    private static final String EXTRA_START_DETAIL_KEY="EXTRA_START_DETAIL";
    private static final String EXTRA_ORDER_ID_KEY = "EXTRA_ORDER_ID";
    private static final String EXTRA_PRODUCT_ID_KEY = "EXTRA_PRODUCT_ID";
    private static final String EXTRA_PRODUCT_NAME_KEY = "EXTRA_PRODUCT_NAME";
    private static final String EXTRA_TAKE_FILE_KEY = "EXTRA_TAKE_FILE";

    private static final String TAG12 = ScoreActivity.class.getSimpleName();

    /**
     * Message codes posted to uiHandler from the worker thread and the OkHttp callback and
     * dispatched in onMessage; for success and error, msg.obj carries the toast text.
     */
    private static final int MSG_SHOW_PROCESSING = 10;
    private static final int MSG_SHOW_UPLOADING = 11;
    private static final int MSG_UPLOAD_ERROR = 12;
    private static final int MSG_UPLOAD_SUCCESS = 13;

    /**
     * Posted when compressAndUpload stops because the progress dialog was cancelled; onMessage
     * only logs it.
     */
    private static final int MSG_COMMENT_CANCELLED = 14;

    //宫格视图布局
    private static final int GRID_SPAN_COUNT = 4;
    /**
     * 临时图片文件名前缀
     */
    private static final String IMAGE_FILE_PREFIX = "COMMENT_UPLOAD_IMAGE";
    /**
     * Upper bound on either side of a compressed image; compressImageTo picks the smallest
     * whole-number divisor that brings both sides to 1242 or less.
     */
    private static final int MAX_IMAGE_SIDE_PX = 1242;
    /**
     * Quality value passed to Bitmap.compress when the temporary JPEGs are written.
     */
    private static final int JPEG_QUALITY = 80;

    /**
     * 最多选择图片数量
     */
    private static final int MAX_IMAGE_COUNT = 9;
    /**
     * Request codes that tell the album picker result apart from the camera result in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGES = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;

    /**
     * The selected state of the five star views shows the current score, and setScore is the only
     * method that sets it.
     */
    private ImageView star1View;
    private ImageView star2View;
    private ImageView star3View;
    private ImageView star4View;
    private ImageView star5View;
    private TextView scoreText;

    private EditText contentEdit;

    private RecyclerView imagesRecycler;
    private GridLayoutManager gridLayoutManager;
    private ImagesAdapter<ImagesAdapter.ImageInfo> imagesAdapter;
    /**
     * Current photo list; null means no photos. refreshImages hands it to the adapter, onRemove
     * edits it in place, and it survives recreation as a Parcelable list.
     */
    private ArrayList<ImagesAdapter.ImageInfo> selectedImages;

    /**
     * Path of the file handed to the camera app; it is saved with the instance state so the camera
     * result can still find the file if the activity was recreated while the camera ran.
     */
    private String takeFilePath;

    /**
     * Brings work from background threads back to onMessage; the worker thread and the OkHttp
     * callback never touch views directly.
     */
    private final Handler uiHandler = new ActivityPresenter(this);
    /**
     * Fixed print size whose best long and short sides are given to every Asset built in
     * openImagePicker.
     */
    private final App.PrintSizeType printSizeType = App.PrintSizeType.THREE_INCH;

    private String commentText = "";

    /**
     * At most one progress dialog is held; showProgress dismisses the old one before creating the
     * next, and dismissProgress clears the field.
     */
    private Dialog progressDialog = null;

    /**
     * Always 1 to 5 once setScore has run; sent as the star form field.
     */
    private int score = DEFAULT_SCORE;
    private String userId = "";
    private String userName = "";
    private String orderId = "";
    private String productName = "";

    private long productId;

    /**
     * Set by showMarketPrompt and saved across recreation, so the rating prompt appears only once
     * per screen visit, not again after a rotation.
     */
    private boolean marketShown = false;
    /**
     * 临时图片文件目录
     */
    private File cacheDir = null;

    /**
     * Reset to false by submitComment and set true by onCommentCancelled; only the compression
     * steps read it, so it has no effect once the upload has started.
     */
    private boolean commentCancelled = false;


    private boolean isCommentCancelled() {
        return commentCancelled;
    }

    /**
     * A success toast is followed by finish(). An error only hides the dialog and shows a toast,
     * so the user stays on the screen with the input intact and can submit again.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg == null) return;
        if (msg.what == MSG_SHOW_PROCESSING) {
            showProgress("正在处理图片");
        } else if (msg.what == MSG_SHOW_UPLOADING) {
            showProgress("正在提交");
        } else if (msg.what == MSG_UPLOAD_SUCCESS) {
            dismissProgress();
            showShortToast((String) msg.obj);
            finish();
        } else if (msg.what == MSG_UPLOAD_ERROR) {
            dismissProgress();
            showShortToast((String) msg.obj);
        } else if (msg.what == MSG_COMMENT_CANCELLED) {
            FeatureConfig.logError(TAG12, "取消评论");
        }
    }

    /**
     * Returns silently for a null context, an order ID of zero or less, or an empty product name.
     * No product ID is stored, so restoreInstanceState reads 0 and the form sends productid as
     * "0".
     */
    public static void launch(Context context, boolean starDetail, long orderId, String productName) {
        if (context == null || orderId <= 0 || TextUtils.isEmpty(productName)) return;
        Intent i = new Intent(context, ScoreActivity.class);
        Bundle bundle = new Bundle(4);
        bundle.putString(EXTRA_ORDER_ID_KEY, String.valueOf(orderId));
        bundle.putString(EXTRA_PRODUCT_NAME_KEY, productName);
        bundle.putBoolean(EXTRA_START_DETAIL_KEY, starDetail);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    /**
     * Same checks and extras as launch plus the product ID; returns null on invalid input, so
     * callers must check before starting it.
     */
    public static Intent createIntent(Context context, boolean starDetail, long orderId, String productName, long productId) {
        if (context == null || orderId <= 0 || TextUtils.isEmpty(productName)) return null;
        Intent i = new Intent(context, ScoreActivity.class);
        Bundle bundle = new Bundle(4);
        bundle.putString(EXTRA_ORDER_ID_KEY, String.valueOf(orderId));
        bundle.putString(EXTRA_PRODUCT_NAME_KEY, productName);
        bundle.putBoolean(EXTRA_START_DETAIL_KEY, starDetail);
        bundle.putLong(EXTRA_PRODUCT_ID_KEY, productId);
        i.putExtras(bundle);
        return i;
    }

    /**
     * The account check comes before setContentView, so an activity with no user finishes without
     * inflating its layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account user = AccountManager.getInstance().getUser();
        if (user == null || TextUtils.isEmpty(user.getId())) {
            finish();
            return;
        }
        this.userId = user.getId();
        this.userName = StringHelper.nullToEmpty(user.getNiname());
        // A first launch has no saved state, so the launch extras are read; because both bundles
        // use the same keys, one restore method serves both cases.
        restoreInstanceState(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        setContentView(R.layout.activity_score);
        setupViews();
        // Must follow setupViews because setScore writes to the star views and the score text; the
        // restored score is drawn here.
        setScore(score);
        // Checks marketShown first, so a recreated activity that already showed the prompt does
        // not show it again.
        showMarketPrompt();
        // Shows any images restored from saved state; when there are none, the adapter gets null.
        refreshImages();
        //清理选择过的
        SelectedAssets.getInstance().clearSelected();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ScoreActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Mirrors restoreInstanceState key by key. The image list is written only when it has items,
     * so an empty list comes back as null, which the rest of the class treats as no photos.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(EXTRA_ORDER_ID_KEY, orderId);
        outState.putString(EXTRA_PRODUCT_NAME_KEY, productName);
        outState.putLong(EXTRA_PRODUCT_ID_KEY, productId);
        outState.putInt(SAVED_SCORE_KEY, score);
        outState.putBoolean(SAVED_MARKET_SHOWN_KEY, marketShown);
        if (selectedImages != null && selectedImages.size() > 0) {
            outState.putParcelableArrayList(SAVED_IMAGES_KEY, selectedImages);
        }
        outState.putString(EXTRA_TAKE_FILE_KEY, takeFilePath);
        super.onSaveInstanceState(outState);
    }


    /**
     * A picker result replaces the selection wholesale, because openImagePicker seeded the picker
     * with the current photos. Missing data or a missing path list clears the selection. A camera
     * result appends one photo, and only if the file at takeFilePath exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_PICK_IMAGES == requestCode && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                final ArrayList<String> paths = data.getStringArrayListExtra("IMAGE_ASSET_LIST");
                if (paths == null) {
                    selectedImages = null;
                } else {
                    selectedImages = new ArrayList<>();
                    for (String item : paths) {
                        selectedImages.add(new ImagesAdapter.ImageInfo(item));
                    }
                }
            } else {
                selectedImages = null;
            }
            refreshImages();
        } else if (Activity.RESULT_OK == resultCode && REQUEST_TAKE_PHOTO == requestCode) {
            if (takeFilePath == null) return;
            if (!new File(takeFilePath).exists()) return;
            // Registers the new photo with the media store so the album picker can list it later.
            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{takeFilePath}, null, null);
            if (selectedImages == null) {
                selectedImages = new ArrayList<>();
            }
            // Wrapped in the file scheme so it has the same form as the paths that openImagePicker
            // and validateAndSubmit strip with crop.
            selectedImages.add(new ImagesAdapter.ImageInfo(ImageLoader.ImageDownloader.Scheme.FILE.wrap(takeFilePath)));
            refreshImages();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Missing keys produce a null string, a product ID of 0, a score of 5 and marketShown false;
     * selectedImages becomes null when no list was saved.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        final Bundle bundle1 = savedInstanceState;
        if (bundle1 == null) return;
        orderId = bundle1.getString(EXTRA_ORDER_ID_KEY);
        productName = bundle1.getString(EXTRA_PRODUCT_NAME_KEY);
        productId = bundle1.getLong(EXTRA_PRODUCT_ID_KEY);
        score = bundle1.getInt(SAVED_SCORE_KEY, DEFAULT_SCORE);
        marketShown = bundle1.getBoolean(SAVED_MARKET_SHOWN_KEY);
        selectedImages = bundle1.getParcelableArrayList(SAVED_IMAGES_KEY);
        takeFilePath = bundle1.getString(EXTRA_TAKE_FILE_KEY);
    }

    /**
     * All five stars share starClickListener, which maps the clicked view ID to a score.
     */
    private void bindStarViews() {
        star1View = (ImageView) findViewById(R.id.star1);
        star2View = (ImageView) findViewById(R.id.star2);
        star3View = (ImageView) findViewById(R.id.star3);
        star4View = (ImageView) findViewById(R.id.star4);
        star5View = (ImageView) findViewById(R.id.star5);

        scoreText = (TextView) findViewById(R.id.txt_score);

        star1View.setOnClickListener(starClickListener);
        star2View.setOnClickListener(starClickListener);
        star3View.setOnClickListener(starClickListener);
        star4View.setOnClickListener(starClickListener);
        star5View.setOnClickListener(starClickListener);
    }

    /**
     * The title bar's back button goes to onBackClicked and its next button, relabelled, submits
     * the comment.
     */
    private void setupTitleBar() {
        // 头部
        TextView backBtn = findViewById(R.id.btn_titlebar_back);
        backBtn.setOnClickListener(this::onBackClicked);
        // 标题
        TextView titleTv = findViewById(R.id.tv_titlebar_title);
        titleTv.setText("服务评分");
        //下一步
        TextView nextBtn = findViewById(R.id.btn_titlebar_next);
        nextBtn.setText("完成");
        nextBtn.setVisibility(View.VISIBLE);
        nextBtn.setOnClickListener(this::onSubmitClicked);
    }

    private void setupViews() {
        setupTitleBar();
        bindStarViews();
        ScrollView rootView = findViewById(R.id.scroll_view_content);
        // FOCUS_BEFORE_DESCENDANTS plus focusable-in-touch lets the scroll view take focus itself,
        // so touching empty space pulls focus out of the comment box; the listener returns false
        // so scrolling still works.
        rootView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        rootView.setOnTouchListener((view, motionEvent) -> {
            view.requestFocusFromTouch();
            return false;
        });

        contentEdit = (EditText) findViewById(R.id.content);
        gridLayoutManager = new GridLayoutManager(ScoreActivity.this, GRID_SPAN_COUNT);
        imagesRecycler = findViewById(R.id.grid_images);
        imagesRecycler.setHasFixedSize(true);
        imagesRecycler.addItemDecoration(new GridSpacingDecoration(GRID_SPAN_COUNT, 0, false));
        imagesRecycler.setLayoutManager(gridLayoutManager);

        // The adapter is built with MAX_IMAGE_COUNT and reports remove, add and item taps through
        // imageCallback.
        imagesAdapter = new ImagesAdapter<>(1, MAX_IMAGE_COUNT, false);
        imagesAdapter.setItemListener(imageCallback);

        BaseActivity.disableChangeAnimations(imagesRecycler);

        imagesRecycler.setAdapter(imagesAdapter);

        // Attaches the adapter's own touch callback to the grid so its touch gestures act on
        // imagesAdapter.
        ItemTouchHelper.Callback callback = new ImagesAdapter.ImageTouchCallback(imagesAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(imagesRecycler);
    }

    /**
     * While the progress dialog is up, the first tap only dismisses it. dismiss does not fire the
     * cancel listener, so commentCancelled stays false and the background work continues. A tap
     * with no dialog showing closes the screen.
     */
    private void onBackClicked(View view) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        } else {
            finish();
        }
    }

    private void onSubmitClicked(View view) {
        validateAndSubmit();
    }

    /**
     * 控制中间的评分
     */
    private View.OnClickListener starClickListener = this::onStarClicked;


    /**
     * Maps each star ID to its position, 1 to 5; a view with any other ID leaves the score
     * unchanged.
     */
    private void onStarClicked(View view) {
        if (view == null) return;
        final int id = view.getId();
        if (id == R.id.star1) {
            setScore(1);
        } else if (id == R.id.star2) {
            setScore(2);
        } else if (id == R.id.star3) {
            setScore(3);
        } else if (id == R.id.star4) {
            setScore(4);
        } else if (id == R.id.star5) {
            setScore(5);
        }
    }

    /**
     * No-op handler for the negative button of the settings dialog.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        MoneyFormatter.openAppSettings(this);
    }

    /**
     * Passes the user's answer to the rationale dialog back to the PermissionRequest, which then
     * requests the permissions or drops the request.
     */
    private static void onPermissionAccept(PermissionRequest callback, DialogInterface dialog, int which) {
        callback.proceed();
    }

    private static void onPermissionCancel(PermissionRequest callback, DialogInterface dialog, int which) {
        callback.cancel();
    }


    /**
     * Asks for camera and storage access through BaseActivity with an explanation. onGranted opens
     * the camera directly; onConfirm routes through takePictureWithPermissionCheck so the
     * annotated rationale, denied and never-ask handlers below can run; onCancel does nothing.
     */
    private void requestCameraPermissions() {
        requestAppPermissions(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                },
                "需要申请读取相册、摄像头拍摄权限以便您能够选择照片、拍摄照片上传发表评论。", new BaseActivity.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        takePicture();
                    }

                    @Override
                    public void onConfirm() {
                        ScoreActivityPermissionsDispatcher.takePictureWithPermissionCheck(ScoreActivity.this);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * The cancel entry has no branch of its own; the sheet is dismissed after any choice.
     */
    @SuppressLint("NonConstantResourceId")
    private void onChooserItemClicked(BottomSheetDialog dialog, View v) {
        int id = v.getId();
        if (id == R.id.txt_choose) {
            //本地相册
            openImagePicker();
        } else if (id == R.id.txt_take) {
            //拍照
            requestCameraPermissions();
        }
        if (dialog.isShowing()) dialog.dismiss();
    }

    /**
     * onRemove ignores positions outside the list and notifies only the removed slot. The add slot
     * opens the source chooser, while tapping an existing photo goes straight to the album picker.
     */
    private ImagesAdapter.ItemActionListener imageCallback = new ImagesAdapter.ItemActionListener() {
        @Override
        public void onRemove(int position) {
            if (selectedImages != null && position >= 0 && position < selectedImages.size()) {
                selectedImages.remove(position);
                imagesAdapter.notifyItemRemoved(position);
            }
        }

        @Override
        public void onAdd(int position) {
            showPhotoSourceDialog();
        }

        @Override
        public void onItemClick(int position) {
            openImagePicker();
        }
    };

    /**
     * Builds a bottom sheet with album, camera and cancel entries, all sharing one listener that
     * also dismisses the sheet.
     */
    private void showPhotoSourceDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        @SuppressLint("InflateParams")
        View sheetView = View.inflate(this, R.layout.grade_take_choose, null);
        final View.OnClickListener listener = v -> onChooserItemClicked(dialog, v);
        sheetView.findViewById(R.id.txt_choose).setOnClickListener(listener);
        sheetView.findViewById(R.id.txt_take).setOnClickListener(listener);
        sheetView.findViewById(R.id.txt_cancel).setOnClickListener(listener);
        dialog.setContentView(sheetView);


        // The parent exists only after setContentView has placed sheetView into the sheet
        // container, so this lookup must follow it.
        final View parent = (View) sheetView.getParent();
        final BottomSheetBehavior<?> behavior = BottomSheetBehavior.from(parent);
        // measure(0, 0) measures with both specs unspecified, giving the layout's natural height;
        // using it as the peek height makes the sheet open at full size.
        sheetView.measure(0, 0);

        //设置BottomSheet高度等于布局高度
        behavior.setPeekHeight(sheetView.getMeasuredHeight());
        //修改显示位置
        final CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        parent.setLayoutParams(params);
        dialog.show();
    }

    /**
     * Replaces the shared BApp.appConfig with a fresh config, then turns every current photo into
     * an Asset, with the file scheme stripped and a new encoded UUID, and hands the list to
     * SelectedAssets before opening the picker. The result arrives under REQUEST_PICK_IMAGES.
     */
    private void openImagePicker() {
        BApp.appConfig = new App();
        BApp.appConfig.setSizeType(App.PrintSizeType.THREE_INCH.getID());
        BApp.appConfig.setPaperType(App.PrintPaperType.Fuji.getID());
        BApp.appConfig.setMaterialType(App.PrintMaterialType.Matt.getID());
        BApp.appConfig.appImages.clear();
        // 如果已经选择了多个
        if (selectedImages != null) {
            for (ImagesAdapter.ImageInfo info : selectedImages) {
                if (TextUtils.isEmpty(info.getPath())) continue;
                String path = info.getPath();
                ImageLoader.ImageDownloader.Scheme scheme = ImageLoader.ImageDownloader.Scheme.FILE;
                if (scheme == ImageLoader.ImageDownloader.Scheme.ofUri(path)) {
                    path = scheme.crop(path);
                }
                final Asset asset = new Asset(path, printSizeType.getBestLongSide(), printSizeType.getBestShortSide());
                asset.isSeleted = true;
                asset.setAppuuid(BApp.appConfig.getUuid());
                asset.setAssetuuid(MoneyFormatter.encode(UUID.randomUUID().toString()));
                asset.setPrintLayout(2);
                BApp.appConfig.appImages.add(asset);
            }
        }
        SelectedAssets.getInstance().replaceSelected(BApp.appConfig.appImages);

        final Intent intent = PickerActivity.createPickerIntent(this,
                0, MAX_IMAGE_COUNT, CustomSize.AlbumSize, true, null);

        startActivityForResult(intent, REQUEST_PICK_IMAGES);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Any earlier dialog is dismissed first, so at most one progress dialog is on screen; the new
     * one is shown only if createProgressDialog returned one.
     */
    private void showProgress(String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = createProgressDialog(this, msg);
        if (progressDialog != null) progressDialog.show();
    }

    /**
     * Text length is counted in Java chars, so five Chinese characters pass while "good" (4) is
     * rejected. Each photo path loses its file scheme before being handed to the upload.
     */
    private void validateAndSubmit() {
        commentText = contentEdit.getText().toString();
        if (TextUtils.isEmpty(commentText)) {
            showShortToast("评论不能为空");
            return;
        } else if (commentText.length() < 5) {
            showShortToast("评论不能少于5个字");
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        if (selectedImages != null) {
            for (ImagesAdapter.ImageInfo item : selectedImages) {
                list.add(ImageLoader.ImageDownloader.Scheme.FILE.crop(item.getPath()));
            }
        }
        submitComment(list, userId, userName, orderId, productName, commentText, score);
    }

    /**
     * Rebinds the whole grid; a null list is passed to the adapter unchanged.
     */
    private void refreshImages() {
        imagesAdapter.setImages(selectedImages);
        imagesAdapter.notifyDataSetChanged();
    }

    /**
     * @param pathList 文件列表
     * @param userid   用户ID
     * @param username 用户名
     * @param orderid  订单ID
     * @param content  评论文本
     * @param star     评分
     *                 提交评论
     */
    private void submitComment(final ArrayList<String> pathList,
                               final String userid, final String username, final String orderid, final String goodsname,
                               final String content, final int star) {
        // Clears any earlier cancellation so a new submit is not aborted by a stale flag; the
        // processing dialog is requested before the worker thread starts.
        commentCancelled = false;
        uiHandler.sendEmptyMessage(MSG_SHOW_PROCESSING);
        new Thread(() -> compressAndUpload(pathList, userid, username, orderid, goodsname, content, star)).start();
    }

    /**
     * 压缩后上传评论
     *
     * @param pathList 图片文件列表
     */
    private void compressAndUpload(final ArrayList<String> pathList, final String userid, final String username, final String orderid,
                                   final String goodsname, final String content, final int star) {
        //自定义压缩后图片
        final ArrayList<String> compressList = new ArrayList<>();
        // Each source image gets its own new cache file. When compression fails or writes nothing,
        // the original path is uploaded instead, so an image that cannot be decoded still goes up
        // unchanged.
        if (pathList != null) {
            for (String path : pathList) {
                if (isCommentCancelled()) break;
                //生成的指定文件名
                File toFile = createTempImageFile();
                if (compressImageTo(path, MAX_IMAGE_SIDE_PX, toFile)) {
                    if (toFile.exists()) compressList.add(toFile.getAbsolutePath());
                    else compressList.add(path);
                } else {
                    compressList.add(path);
                }
            }
        }
        // On cancellation, only what was produced so far is handed to cleanup; deleteTempFiles
        // removes only paths under the cache directory, so original photos in the list are kept.
        if (isCommentCancelled()) {
            cleanUpTempImagesAsync(compressList);
            uiHandler.sendEmptyMessage(MSG_COMMENT_CANCELLED);
        } else {
            uploadComment(compressList, userid, username, orderid, goodsname, content, star);
        }
    }

    /**
     * 上传评论
     *
     * @param pathList 文件列表
     * @param userId   用户ID
     * @param userName 用户名
     * @param orderId  订单ID
     * @param content  评论文本
     * @param star     评分
     */
    private void uploadComment(final ArrayList<String> pathList, final String userId, final String userName, final String orderId,
                               final String goodsname, final String content, final int star) {
        // Runs on the worker thread; the form carries the snapshot values passed in, except
        // productid, which is read from the field.
        uiHandler.sendEmptyMessage(MSG_SHOW_UPLOADING);
        final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        MultipartBody.Builder builder = multipartBuilder.setType(MultipartBody.FORM)
                .addFormDataPart("userid", userId)
                .addFormDataPart("username", userName)
                .addFormDataPart("orderid", orderId)
                .addFormDataPart("goodsname", goodsname)
                .addFormDataPart("content", content)
                .addFormDataPart("star", String.valueOf(star))
                .addFormDataPart("clienttype", "1")
                .addFormDataPart("clientversion", BApp.getVersionString())
                .addFormDataPart("productid", String.valueOf(productId));
        final ArrayList<String> images = pathList;
        if (pathList != null) {
            int i = 0;
            // Parts are numbered from 1 in list order, because i is incremented before use: two
            // images become image1 and image2, each named after its file and sent with no media
            // type.
            for (String path : pathList) {
                final File file = new File(path);
                i++;
                builder.addFormDataPart("image" + i, file.getName(), RequestBody.create(null, file));
            }
        }
        MultipartBody requestBody = builder.build();
        String uri = DataHelper.buildSignedUrl("addcomment", null);
        Request request = new Request.Builder().url(uri).addHeader("Accept", "application/json, */*").post(requestBody).build();
        // Both callbacks run off the main thread, so they only post messages. The temporary images
        // are cleaned up after a failure and after any response, whatever its HTTP status.
        OkHttpUtil.enqueue2(request, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_UPLOAD_ERROR, "出错了!"));
                cleanUpTempImagesAsync(images);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final ResponseBody body = response.body();
                if (body != null) {
                    handleCommentResponse(body.string());
                }
                cleanUpTempImagesAsync(images);
            }
        });
    }

    /**
     * A result field of 0 posts success; any other integer posts a failure. Invalid JSON or a
     * missing or non-integer result throws JSONException and posts the exception text. For example
     * {"result":0} succeeds and {"result":2} fails.
     */
    private void handleCommentResponse(final String result) {
        try {
            FeatureConfig.logError(TAG12, "comment:" + result);
            final JSONObject json = new JSONObject(result);
            final int ret = json.getInt("result");
            if (0 == ret) {
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_UPLOAD_SUCCESS, "评价成功"));
            } else {
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_UPLOAD_ERROR, "提交失败"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            uiHandler.sendMessage(uiHandler.obtainMessage(MSG_UPLOAD_ERROR, "提交异常"));
        }
    }

    /**
     * 自定义压缩后图片
     *
     * @param fromPath 图片文件路径
     * @param maxSize  宽或高的最大值
     * @param toFile   目标文件
     * @return 是否成功
     */
    private boolean compressImageTo(@NonNull final String fromPath, int maxSize, @NonNull final File toFile) {
        // Returns false for an empty path, a missing source file, a cancellation or a failed
        // decode. When the decoder check is on and the image is animated, the file is copied byte
        // for byte instead of being re-encoded; an error reading the metadata is logged and normal
        // compression continues.
        if (TextUtils.isEmpty(fromPath) || toFile == null) return false;
        if (isCommentCancelled()) return false;
        final File file = new File(fromPath);
        if (!file.exists()) return false;
        try {
            if (MoneyFormatter.shouldUseDecoder()) {
                final BitmapUtils.ImageMeta meta = BitmapUtils.readImageMeta(fromPath);
                if (meta != null && meta.animated) {
                    // 动图不做压缩, 直接拷贝
                    FileUtils.copyFile(file, toFile);
                    return toFile.exists();
                }
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG12, e);
        }
        int w = 1;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        while ((options.outWidth / w) > maxSize || (options.outHeight / w) > maxSize) w++;
        options.inJustDecodeBounds = false;
        options.inSampleSize = w;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (isCommentCancelled()) return false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) return false;
        if (isCommentCancelled()) {
            BitmapUtils.recycleBitmap(bitmap);
            return false;
        }
        // A null result keeps the decoded bitmap; a different bitmap replaces it, and the
        // unrotated one is recycled so only one copy stays in memory.
        final Bitmap b2 = BitmapUtils.rotateByExif(file.getAbsolutePath(), bitmap);
        //如果旋转了，就回收之前的
        if (b2 != null) {
            if (b2 != bitmap) {
                BitmapUtils.recycleBitmap(bitmap);
            }
            bitmap = b2;
        }
        // Each cancellation check after decoding recycles the bitmap before returning so a
        // cancelled run does not hold image memory.
        if (isCommentCancelled()) {
            BitmapUtils.recycleBitmap(bitmap);
            return false;
        }
        boolean success = false;
        OutputStream stream = null;
        try {
            // The cache directory can be missing, so it is created before the stream opens; the
            // finally block closes the stream and recycles the bitmap whether or not writing
            // worked.
            if (!toFile.getParentFile().exists()) {
                toFile.getParentFile().mkdirs();
            }
            stream = new BufferedOutputStream(new FileOutputStream(toFile));
            success = bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (!bitmap.isRecycled()) {
                BitmapUtils.recycleBitmap(bitmap);
            }
        }
        return success;
    }

    /**
     * Touching outside the dialog is disabled, but any cancel, such as the back key if the dialog
     * allows it, goes to onCommentCancelled.
     */
    private Dialog createProgressDialog(Activity activity, String text) {
        final Dialog dialog = BApp.createLoadingDialog(activity, text);
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);//点击外部不取消
            dialog.setOnCancelListener(this::onCommentCancelled);
        }
        return dialog;
    }

    /**
     * Only raises the flag; the worker sees it at its next check, between images or between the
     * decode, rotate and write steps.
     */
    private void onCommentCancelled(DialogInterface dialog) {
        this.commentCancelled = true;
        FeatureConfig.logVerbose(TAG12, "cancel comment");
    }

    /**
     * Null or empty lists do nothing; deletion runs on its own thread so the OkHttp callback and
     * worker threads return at once.
     */
    private void cleanUpTempImagesAsync(final ArrayList<String> pathList) {
        if (pathList == null || pathList.isEmpty()) return;
        new Thread(() -> deleteTempFiles(pathList)).start();
    }

    /**
     * The prefix test restricts deletion to files under the comment cache directory, so a DCIM
     * camera photo or album image used unchanged is never deleted.
     */
    private void deleteTempFiles(ArrayList<String> paths) {
        String cacheDir = getCacheDirectory().getAbsolutePath();
        for (String path : paths) {
            if (!path.startsWith(cacheDir)) continue;
            FeatureConfig.logError(TAG12, "delete comment temp image file:" + path);
            File file = new File(path);
            file.delete();
        }
    }

    /**
     * 用于存储评论临时图片
     */
    private File getCacheDirectory() {
        // Resolved once and reused, so createTempImageFile and deleteTempFiles compare against the
        // same root; internal cache is the fallback when no external cache directory exists.
        if (cacheDir == null) {
            cacheDir = getExternalCacheDir();
            if (cacheDir == null) {//没有外部存储
                cacheDir = getCacheDir();
            }
        }
        return cacheDir;
    }

    /**
     * Returns only a name for a file that does not exist yet; compressImageTo creates the file.
     * The name has no extension and comes from BApp.formatNow, retried until it is unused.
     */
    private File createTempImageFile() {
        final File dir = getCacheDirectory();
        File file = new File(dir, IMAGE_FILE_PREFIX + BApp.formatNow());
        //不断获取不重复的文件名
        while (file.exists()) {
            try {
                //这里必须Sleep一段时间，否则文件时间会因为太快而相同
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            file = new File(dir, IMAGE_FILE_PREFIX + BApp.formatNow());
        }
        return file;
    }

    /***
     * 设置分数
     */
    private void setScore(int score) {
        // Any value outside 1 to 4, such as 0, 6 or -1, is stored and shown as 5. Stars are filled
        // from the left: score 3 selects stars 1 to 3 and clears 4 and 5.
        this.score = score;
        switch (score) {
            case 1:
                scoreText.setText("非常差");
                break;
            case 2:
                scoreText.setText("较差");
                break;
            case 3:
                scoreText.setText("一般");
                break;
            case 4:
                scoreText.setText("较好");
                break;
            case 5:
            default:
                this.score = 5;
                scoreText.setText("非常好");
                break;
        }
        star1View.setSelected(this.score > 0);
        star2View.setSelected(this.score > 1);
        star3View.setSelected(this.score > 2);
        star4View.setSelected(this.score > 3);
        star5View.setSelected(this.score > 4);
    }

    /**
     * Runs once per screen visit: the flag is set before the dialog so a recreation does not show
     * it again.
     */
    private void showMarketPrompt() {
        if (marketShown) return;
        marketShown = true;
        showMarketDialog(this);
    }


    /**
     * Confirming opens the app market through BApp.openMarket; declining does nothing.
     */
    private void showMarketDialog(final Context context) {
        if (context == null) return;
        final ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                BApp.openMarket(context);
            }
        };
        final ConfirmDialog dialog = new ConfirmDialog(context, "去应用市场给我们好评\r\n小印会非常感谢你哒~(≧▽≦)/~", "呵呵不给", "给个好评", listener);
        dialog.setTitleText("鼓(gěi)励(gē)我(miàn)们(zī)");
        dialog.show();
    }

    /**
     * Chooses DCIM when external storage is mounted, otherwise Pictures, and passes a content Uri
     * from FileUtils as EXTRA_OUTPUT. takeFilePath is set before the camera starts so
     * onActivityResult can find the photo. If no camera activity resolves, the intent is still
     * started, and any exception is logged.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            File takeFile = null;
            ComponentName componentName = takePictureIntent.resolveActivity(getPackageManager());
            if (componentName != null) {
                // Create the File where the photo should go
                if (isExternalStorageMounted()) {
                    takeFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                }
                if (takeFile == null || !takeFile.exists())
                    takeFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                takeFile = createImageFile(takeFile, "IMG_", ".jpg");
                // Continue only if the File was successfully created
                if (takeFile != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(this, takeFile));
                }
            }
            if (takeFile != null) takeFilePath = takeFile.getAbsolutePath();
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG12, "TakePicture异常", e);
        }
    }

    /**
     * path must be non-null. Names use the pattern yyyyMMdd_HHmmss, so two calls within the same
     * second return the same file name.
     */
    public static File createImageFile(File path, String prefix, String suffix) {
        if (!(path.exists() && path.isDirectory())) {
            path.mkdirs();
        }
        String uuidStr = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        return new File(path, prefix + uuidStr + suffix);
    }

    /**
     * True only when the external storage state is exactly MEDIA_MOUNTED; read-only storage counts
     * as not mounted.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Called when the user denies camera or storage access; shows a long toast and takes no
     * further action.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onCameraPermissionDenied() {
        AppLog.warn(TAG12, "OnPermissionDenied");
        showLongToast("获取相机权限、读写存储卡权限被拒绝，无法拍照!");
    }


    /**
     * With the system prompt suppressed, the only way forward is the settings screen; the dialog
     * cannot be dismissed by back or outside touch, so the user must pick a button.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onCameraPermissionNeverAskAgain() {
        AppLog.warn(TAG12, "OnNeverAskAgain");
        Dialog dialog = new AlertDialog.Builder(this).setMessage("在设置-应用-留影-权限中开启相机权限、读写存储卡权限，以正常使用拍照功能,是否现在去设置？")
                .setPositiveButton("去设置", this::openAppSettings).setNegativeButton("取消", ScoreActivity::ignoreDialogClick).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shown before the system prompt when an explanation is due; the two buttons continue or
     * cancel the pending PermissionRequest.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showCameraPermissionRationale(PermissionRequest callback) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setMessage("拍照功能需要相机权限，是否允许使用相机？")
                .setPositiveButton("开始授权", (dialog, which) -> onPermissionAccept(callback, dialog, which))
                .setNegativeButton("取消", (dialog, which) -> onPermissionCancel(callback, dialog, which))
                .show();
    }
}
