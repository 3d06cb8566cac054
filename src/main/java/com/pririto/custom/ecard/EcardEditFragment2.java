/*
 * Lets the user edit an electronic business card through a RecyclerView that always has exactly
 * one row, a ContentViewHolder with template-driven text fields, an avatar slot, a second image
 * slot and a grid of up to nine photos. The template and card detail come from ECardRepository,
 * first from its cached values and then from server callbacks, and flow into ContentAdapter, which
 * copies the detail into its SaveRequest draft. Picker and camera launches return through
 * onActivityResult, which maps each request code to adding photos, cropping, or replacing one of
 * the two single images. submitCard validates the fields, merges the typed text into the draft and
 * passes it to ECardUploader. The uploader's callbacks post messages to the handler, and onMessage
 * turns them into progress dialog changes and listener calls.
 */
package com.pririto.custom.ecard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blog.www.guideview.GuideBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.adapter.ImagesAdapter;
import com.pririto.custom.article.ResUploadImage;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.card.CardPreviewActivity;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.GridSpacingDecoration;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.edit.EditImageBuilder;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.ImageEditLauncher;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.upload.UploadHelper;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.custom.view.ProgressDialog2;
import com.pririto.liuying.R;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RuntimePermissions
public class EcardEditFragment2 extends BaseFragment {

    /**
     * 照片最大选取数量
     */
    private static final int MAX_PHOTO_COUNT = 9;
    /**
     * 照片列表网格每行展示数量
     */
    private static final int GRID_SPAN = 4;

    /**
     * 多选照片请求码
     */
    private static final int REQUEST_MULTI_PICK = 1;
    /**
     * 拍照请求码
     */
    private static final int REQUEST_TAKE_PHOTO = 2;
    /**
     * 选单张照片请求码
     */
    private static final int REQUEST_ALBUM_SINGLE = 3;
    /**
     * 拍照后进行照片编辑的请求码
     */
    private static final int REQUEST_TAKE_PHOTO_FROM_CAMERA = 4;
    /**
     * 拍照后照片裁剪的请求码
     */
    private static final int REQUEST_EDIT_IMAGE = 5;
    /**
     * 选照片并进行裁剪的请求码
     */
    private static final int REQUEST_CROP_PICK = 6;
    /**
     * 照片裁剪的请求码
     */
    private static final int REQUEST_CROP = 7;

    /**
     * 保存拍照方式的参数名
     */
    private static final String EXTRA_TAKE_PHOTO_TYPE = "EXTRA_TAKE_PHOTO_TYPE";
    /**
     * 保存拍照文件路径的参数名
     */
    private static final String EXTRA_TAKE_PHOTO_FILE = "EXTRA_TAKE_PHOTO_FILE";

    /**
     * Callbacks to the host, which onAttach picks up only when the host activity implements this
     * interface. onCardLoaded gets the uploader's result after a successful submit
     * (MSG_CARD_LOADED). onEditDone fires when the save tip view in the row is tapped.
     */
    public interface EcardEditListener {
        void onCardLoaded(ECardDetail cardDetail);

        void onEditDone();
    }

    /**
     * 删除图片marker
     */
    public static final String DELETE_MARKER = "delete";

    private static final String TAG = "x";

    /**
     * The what codes that the upload callback in submitCard posts to handler and that onMessage
     * switches on; arg1 and arg2 carry numbers only for MSG_UPDATE_PROGRESS.
     */
    private static final int MSG_RESET = 1;
    private static final int MSG_CARD_LOADED = 11;
    private static final int MSG_ERROR = 12;
    private static final int MSG_SHOW_PROGRESS = 21;
    private static final int MSG_UPDATE_PROGRESS = 22;
    private static final int MSG_DISMISS_PROGRESS = 23;
    private static final int MSG_UPLOAD_ERROR = 24;

    /**
     * Receives the upload callback's messages, which are delivered to onMessage instead of the
     * callback touching views or dialogs directly.
     */
    private final WeakHandler handler = new WeakHandler(this);

    /**
     * 尺寸类型
     */
    private final App.PrintSizeType sizeType = App.PrintSizeType.THREE_INCH;
    /**
     * Created by showSubmitDialog and set back to null by dismissProgress, so updateProgress does
     * nothing while no submit dialog exists.
     */
    private ProgressDialog2 progressDialog;

    /**
     * 登录用户id
     */
    private String userId;

    /**
     * 名片详情
     */
    private ECardDetail cardInfo;

    /**
     * 设计模板数据
     */
    private ECardTemplate cardData = ECardTemplate.defaultTemplate;

    /**
     * A single adapter instance is created with the fragment and kept across view recreation, so
     * its draft and photo list outlive onDestroyView. The listener maps row events to fragment
     * actions, and a click that isFastClick reports as a rapid repeat is dropped. Both onAlbumPick
     * and onMultiPick open the same multi picker.
     */
    private final ContentAdapter adapter = new ContentAdapter(new ContentAdapter.ContentAdapterListener() {
        /**
         * 选取多图
         */
        @Override
        public void onAlbumPick() {
            if (isFastClick()) {
                return;
            }
            openMultiPicker();
        }

        /**
         * 多图选取
         */
        @Override
        public void onMultiPick() {
            if (isFastClick()) {
                return;
            }
            openMultiPicker();
        }

        /**
         * 编辑完成
         */
        @Override
        public void onEditDone() {
            if (listener != null) {
                listener.onEditDone();
            }
        }

        /**
         * 选择图片
         */
        @Override
        public void onChooserPick() {
            if (isFastClick()) {
                return;
            }
            // Passing true means the chooser's album entry picks one image for the avatar, and its
            // camera entry sends the photo on to the square crop before it replaces the avatar.
            showPhotoChooser(true);
        }

        /**
         * 删除
         */
        @Override
        public void onDeleteClick() {
            // Deleting the second image goes through a confirm dialog first; only the dialog's
            // confirm button calls deleteImage.
            showDeleteDialog();
        }

        @Override
        public void onCropClick() {
            // Opens a single-image picker whose result (REQUEST_CROP_PICK) replaces the second
            // image slot directly, with no crop step in between.
            openCropPicker();
        }
    });

    /**
     * Only a non-null template replaces the current one and is pushed to the adapter. Errors and
     * list results are ignored, so the row keeps the template it already had.
     */
    private final LoadCallback<ECardTemplate> cardDataCallback = new LoadCallback<ECardTemplate>() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(ECardTemplate cardData) {
            if (cardData != null) {
                EcardEditFragment2.this.cardData = cardData;
                adapter.setCardData(EcardEditFragment2.this.cardData);
            }
        }

        @Override
        public void onError(int errno, String errstr) {
        }

        @Override
        public void onListSuccess(List<ECardTemplate> list) {

        }
    };

    /**
     * 名片信息加载回调
     */
    private LoadCallback<ECardDetail> cardInfoCallback = new LoadCallback<ECardDetail>() {
        // The transparent cover is shown only when the host is a BaseActivity; each outcome method
        // below removes it the same way, so the cover never outlives the request.
        @Override
        public void onStart() {
            if (listener instanceof BaseActivity) {
                ((BaseActivity) listener).showTransparentCover();
            }
        }

        @Override
        public void onSuccess(ECardDetail result) {
            if (listener instanceof BaseActivity) {
                ((BaseActivity) listener).removeCoverOnUi();
            }

            // A null result leaves the previous cardInfo and the adapter's draft unchanged and
            // only shows a toast.
            if (result != null) {
                cardInfo = result;
                adapter.setCardInfo(cardInfo);
            } else {
                showToast("出错了!");
            }
        }

        @Override
        public void onError(int errno, final String errstr) {
            if (listener instanceof BaseActivity) {
                ((BaseActivity) listener).removeCoverOnUi();
            }

            showToast(TextUtils.isEmpty(errstr) ? "出错了!" : errstr);
        }

        @Override
        public void onListSuccess(List<ECardDetail> list) {
            if (listener instanceof BaseActivity) {
                ((BaseActivity) listener).removeCoverOnUi();
            }

            // A list response uses only its first element; an empty or null list is handled the
            // same way as a null single result.
            if (list != null && !list.isEmpty()) {
                cardInfo = list.get(0);
                adapter.setCardInfo(cardInfo);
            } else {
                showToast("出错了!");
            }
        }
    };

    /**
     * 显示正在提交对话框
     */
    private void showSubmitDialog() {
        // Any dialog still showing is dismissed before a new one is built, so progressDialog
        // always refers to the only submit dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        FragmentActivity act = getActivity();
        if (act == null) {
            return;
        }
        progressDialog = new ProgressDialog2(act, 100, "", "正在提交...", "", null);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setShowButtons(false);
        // Together with the two non-cancelable flags, consuming every key, Back included, means
        // the dialog can be closed only by dismissProgress in response to an upload message.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                return true;
            }
        });
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                AppLog.logError(TAG, "dialog cancel");
            }
        });
        progressDialog.show();
    }

    /**
     * 当前拍照方式
     */
    private boolean takePhotoFromCamera;

    /**
     * 选择来源（相机、相册）
     *
     * @param single 是否选择单张
     */
    private void showPhotoChooser(boolean single) {

        // The mode is kept in a field because the camera result arrives later in onActivityResult.
        // true sends the photo through cropImage to the avatar, and false appends it to the photo
        // grid. onSaveInstanceState saves the field so the choice survives recreation.
        takePhotoFromCamera = single;

        final Context context = getContext();
        if (context == null) {
            return;
        }

        final BottomSheetDialog dialog = new BottomSheetDialog(context);

        View sheetContent = View.inflate(getContext(), R.layout.grade_take_choose, null);
        View.OnClickListener clickListener = v -> onChooserClick(single, dialog, v);
        sheetContent.findViewById(R.id.txt_choose).setOnClickListener(clickListener);
        sheetContent.findViewById(R.id.txt_take).setOnClickListener(clickListener);
        sheetContent.findViewById(R.id.txt_cancel).setOnClickListener(clickListener);
        dialog.setContentView(sheetContent);
        // setContentView has already placed the content inside the sheet's container. That
        // container sits in a CoordinatorLayout, which is why its layout params can be cast below.
        View parent = (View) sheetContent.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // measure(0, 0) uses UNSPECIFIED specs, so the measured height is the content's full
        // natural height. Using it as the peek height opens the sheet showing all three options
        // rather than only part of them.
        sheetContent.measure(0, 0);
        behavior.setPeekHeight(sheetContent.getMeasuredHeight());
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        params.gravity = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP;
        parent.setLayoutParams(params);

        dialog.show();
    }

    /**
     * The album entry opens the single or multi picker according to single, and the camera entry
     * asks for permissions before takePhoto. The cancel entry matches neither branch, and the
     * dialog is dismissed in every case.
     */
    private void onChooserClick(boolean single, BottomSheetDialog dialog, View v) {
        int id = v.getId();
        if (id == R.id.txt_choose) {
            if (single) {
                openAlbumSingle();
            } else {
                openMultiPicker();
            }
        } else if (id == R.id.txt_take) {
            requestCameraPermission();
        }
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Uses the BaseFragment permission helper with a rationale text. Once the permissions are
     * granted, takePhoto runs. The confirm path hands the request to StoragePermissions, and
     * cancel does nothing.
     */
    private void requestCameraPermission() {
        requestPermissions(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                },
                "需要申请拍摄照片权限、读写相册权限以便您能够拍摄照片保存至作品内册。",
                new BaseActivity.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        takePhoto();
                    }

                    @Override
                    public void onConfirm() {
                        StoragePermissions.requestPermissions(EcardEditFragment2.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Only the fully mounted state counts. MEDIA_MOUNTED_READ_ONLY is a different string and so
     * returns false.
     */
    private static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 创建拍照存储文件
     *
     * @param filepath     存储的路径
     * @param filePrefix   文件名前缀
     * @param fileSubfix   文件名后缀
     * @return 文件对象
     */
    public static File createImageFile(File filepath, String filePrefix, String fileSubfix) {
        // Creates the target folder when it does not exist before a file inside it is named.
        if (!filepath.exists() || !filepath.isDirectory()) {
            filepath.mkdirs();
        }
        String fileName = filePrefix;
        // The name is prefix + local-time stamp in yyyyMMdd_HHmmss + suffix, for example "IMG_" +
        // stamp + ".jpg". The stamp has one-second resolution, so two calls within the same second
        // give the same name.
        fileName += new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        fileName += fileSubfix;
        // 创建文件对象。用于存储照相后的照片
        return new File(filepath, fileName);
    }

    /**
     * 拍摄后照片存储的位置
     */
    private String photoPath;

    /**
     * 从相机拍照获取照片
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void takePhoto() {
        // The host activity serves as the context, and nothing happens once the fragment is
        // detached.
        final Context context = getActivity();
        if (context == null) {
            return;
        }

        // 跳转到调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        File sdcard = null;
        File fTemp = null;
        // A target file is prepared only when some activity can handle the capture intent.
        // Otherwise the intent has no EXTRA_OUTPUT, and startActivityForResult throws
        // ActivityNotFoundException, which the catch below turns into a toast.
        if (intent.resolveActivity(context.getPackageManager()) != null) {

            // DCIM is used when storage is mounted and the folder exists; in every other case the
            // photo goes to the public Pictures folder.
            if (isExternalStorageMounted()) {
                // 获得拍照后照片存储的位置
                sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            }

            if (sdcard == null || !sdcard.exists()) {
                // 获得拍照后照片存储的位置
                sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }

            // 创建文件对象。用于存储照相后的图片
            fTemp = createImageFile(sdcard, "IMG_", ".jpg");
            if (fTemp != null) {
                // 获取File共享文件Uri
                Uri uri = FileUtils.getUriForFile(context, fTemp);
                // 指定调用相机拍照后的照片存储的路径
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
        }
        // photoPath is set before the launch so onSaveInstanceState can keep it if the fragment is
        // recreated while the camera is in front.
        if (fTemp != null) {
            photoPath = fTemp.getAbsolutePath();
        }
        try {
            // The request code records which follow-up onActivityResult runs: crop and then
            // avatar, or append to the photo grid.
            if (takePhotoFromCamera) {
                startActivityForResult(intent, REQUEST_TAKE_PHOTO_FROM_CAMERA);
            } else {
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }
        } catch (ActivityNotFoundException e) {
            AppLog.logError(TAG, "no camera activity");
            showToast("出错了!");
        }
    }

    /**
     * Shows the rationale only while attached. The positive button lets the permission request go
     * on, and the negative button cancels it.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showCameraRationale(PermissionRequest request) {
        if (getActivity() == null) {
            return;
        }
        new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setMessage("拍照功能需要相机权限，是否允许使用相机？")
                .setPositiveButton("开始授权", (dialog, which) -> request.proceed())
                .setNegativeButton("取消", (dialog, which) -> request.cancel())
                .show();
    }

    /**
     * A denial only logs and shows a long toast; no camera launch follows.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onCameraDenied() {
        AppConstants2.logError(TAG, "OnPermissionDenied");
        showLongToast("获取相机权限、读写存储卡权限被拒绝，无法拍照!");
    }

    /**
     * After permanent denial the dialog can be closed only through its buttons. "去设置" opens the
     * app's settings page through MoneyFormatter.openAppSettings, and "取消" just closes it.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void onCameraNeverAskAgain() {
        AppConstants2.logError(TAG, "OnNeverAskAgain");
        Dialog dialog = new AlertDialog.Builder(getContext())
                .setMessage("在设置-应用-留影-权限中开启相机权限、读写存储卡权限，以正常使用拍照功能,是否现在去设置？")
                .setPositiveButton("去设置", (dialogInterface, which) -> MoneyFormatter.openAppSettings(getContext()))
                .setNegativeButton("取消", (dialogInterface, which) -> {
                })
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Clears the second image slot (userPhotoImage) of the draft, not a photo in the grid.
     */
    private void deleteImage() {
        adapter.removeImage();
    }

    private void showDeleteDialog() {

        ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "确定删除此图片?", "取消", "删除",
                new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onConfirm() {
                        deleteImage();
                    }

                    @Override
                    public void onCancel() {
                    }
                });

        confirmDialog.show();
    }

    /**
     * Adapter for the one content row, holding the draft that submitCard uploads. viewHolder is
     * kept while the row is attached. Each setter binds straight into it, or calls
     * notifyDataSetChanged so that onBindViewHolder applies the new state once a row exists. The
     * photo grid uses its own nested imageAdapter, created once here and shared by every holder.
     */
    static class ContentAdapter extends RecyclerView.Adapter<ContentViewHolder> {
        interface ContentAdapterListener {
            void onAlbumPick();

            void onMultiPick();

            void onEditDone();

            /**
             * 选择图片
             */
            void onChooserPick();

            void onDeleteClick();

            /**
             * 编辑图片
             */
            void onCropClick();
        }

        /**
         * Host activity for the guide overlay. It is set from the fragment's onAttach and cleared
         * in onDetach, and showGuide does nothing while it is null or finishing.
         */
        private BaseActivity activity;
        /**
         * 引导提示是否已处理
         */
        private boolean guideShown;
        /**
         * 照片列表
         */
        private ImagesAdapter<UploadHelper.ImageBean> imageAdapter;
        /**
         * 设计模板
         */
        private ECardTemplate cardData = ECardTemplate.defaultTemplate;
        /**
         * 名片详情
         */
        private ECardDetail cardInfo;
        /**
         * 提交草稿
         */
        private final ECardUploader.SaveRequest uploadDraft = new ECardUploader.SaveRequest();
        /**
         * One placeholder drawable covers loading, fallback and error. RGB_565 uses 2 bytes per
         * pixel instead of the 4 of ARGB_8888, at the cost of transparency.
         */
        private ImageOptions imageOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.default_img_bg)//自定义加载中显示的图片
                .setFallbackResId(R.drawable.default_img_bg)//自定义加载失败显示的图片
                .setErrorResId(R.drawable.default_img_bg)//自定义错误占位图
                .setUseMemoryCache(true)//开启内存缓存
                .setUseDiskCache(true)//开启磁盘缓存
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)//设置图片的像素格式
                .build();

        /**
         * 照片列表操作回调
         */
        private ImagesAdapter.ItemActionListener itemListener = new ImagesAdapter.ItemActionListener() {
            // The bounds check drops stale positions. The draft list is changed first and
            // imageAdapter, which was handed that list in the constructor, is notified afterward.
            @Override
            public void onRemove(int position) {
                if (position >= 0 && position < uploadDraft.photoImages.size()) {
                    uploadDraft.photoImages.remove(position);
                    imageAdapter.notifyItemRemoved(position);
                }
            }

            // Both the add tile and a tap on an existing photo open the multi picker through the
            // fragment, which works out how many more photos still fit.
            @Override
            public void onAdd(int position) {
                if (callback == null) {
                    return;
                }
                callback.onMultiPick();
            }

            @Override
            public void onItemClick(int position) {
                if (callback == null) {
                    return;
                }
                callback.onAlbumPick();
            }
        };

        /**
         * Called for each photo item imageAdapter binds. Despite the handler's name, it only
         * schedules the one-time guide tip.
         */
        private ImagesAdapter.ImageBoundListener boundListener =
                new ImagesAdapter.ImageBoundListener() {
                    @Override
                    public void onImageBound(ImagesAdapter.ImageViewHolder holder) {
                        onItemLongPress(holder);
                    }
                };
        private ContentAdapterListener callback;

        /**
         * The images passed to imageAdapter are the draft's photo list, so every add, remove and
         * reload below goes through uploadDraft.photoImages.
         */
        ContentAdapter(ContentAdapterListener callback) {
            this.callback = callback;
            this.imageAdapter = new ImagesAdapter<>(1, MAX_PHOTO_COUNT, true);
            this.imageAdapter.setItemListener(itemListener);
            this.imageAdapter.setBoundListener(boundListener);
            this.imageAdapter.setImages(this.uploadDraft.photoImages);
        }

        private void attachActivity(BaseActivity act) {
            activity = act;
        }

        /**
         * Needs a live activity and a view at least partly on screen; getGlobalVisibleRect returns
         * false otherwise. guideShown is set as soon as a visible item is found, even when the
         * preference then says the tip is not due, so later binds stop scheduling. The preference
         * is marked before the guide shows.
         */
        private void showGuide(final View bound) {
            if (bound == null) return;
            if (activity == null || activity.isFinishing()) {
                return;
            }
            Rect rect = new Rect();
            boolean b = bound.getGlobalVisibleRect(rect);
            if (!b) {
                return;
            }
            guideShown = true;
            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
            if (!GuideTipPrefs.shouldShowEcardImageSortTip(appPrefs)) {
                return;
            }
            GuideTipPrefs.markEcardImageSortTipShown(appPrefs);
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(bound)
                    .setAlpha(150)
                    .setOverlayTarget(false)
                    .setOutsideTouchable(false);
            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {

                }

                @Override
                public void onDismiss() {

                }
            });
            builder.addComponent(new EcardEditFragment.GuideTip());
            com.blog.www.guideview.Guide guide = builder.createGuide();
            guide.setShouldCheckLocInWindow(false);
            guide.show(activity);
        }

        /**
         * Nothing is scheduled once guideShown is true. The 100 ms delay on the main looper gives
         * the bound item time to be laid out before its on-screen rect is read, and each bind
         * before then posts its own attempt.
         */
        private void scheduleGuide(final ImagesAdapter.ImageViewHolder holder) {
            if (holder == null) return;
            if (guideShown) {
                return;
            }
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> guideForItem(holder), 100);
        }

        /**
         * Dropping the reference makes the setters fall back to notifyDataSetChanged until the row
         * is attached again.
         */
        @Override
        public void onViewDetachedFromWindow(@NonNull ContentViewHolder holder) {
            viewHolder = null;
            AppLog.logInfo(TAG, "onViewDetachedFromWindow");
            super.onViewDetachedFromWindow(holder);
        }

        /**
         * When attached, only the template-driven labels and length filters are refreshed.
         * Otherwise the full rebind in onBindViewHolder applies the template later.
         */
        void setCardData(ECardTemplate cardData) {
            this.cardData = cardData;
            if (viewHolder != null) {
                ContentViewHolder.bindCardData(viewHolder, this.cardData);
            } else {
                notifyDataSetChanged();
            }
        }

        /**
         * Callers pass a non-null detail. The draft is refilled from it, and the photo list is
         * rebuilt only from the detail's photo list, so photos added locally but not yet submitted
         * are dropped. imageAdapter is notified before the row is rebound.
         */
        void setCardInfo(ECardDetail result) {
            this.cardInfo = result;
            this.uploadDraft.fillFrom(this.cardInfo);
            this.uploadDraft.photoImages.clear();
            if (this.cardInfo.getPhotoList() != null) {
                for (ResUploadImage image : this.cardInfo.getPhotoList()) {
                    this.uploadDraft.photoImages.add(new UploadHelper.ImageBean(image));
                }
            }
            this.imageAdapter.notifyDataSetChanged();

            if (viewHolder != null) {
                ContentViewHolder.bindImages(viewHolder, this.uploadDraft);
            } else {
                notifyDataSetChanged();
            }
        }

        private void onItemLongPress(ImagesAdapter.ImageViewHolder holder) {
            scheduleGuide(holder);
        }

        /**
         * The avatar opens the fragment's source chooser in single mode, whose result replaces the
         * cover image.
         */
        private void onAvatarClick(View view) {
            if (callback != null) {
                callback.onChooserPick();
            }
        }

        /**
         * Tapping the second image's icon opens the crop picker, whose result replaces
         * userPhotoImage.
         */
        private void onQrIconClick(View view) {
            if (callback != null) {
                callback.onCropClick();
            }
        }

        private void onQrDeleteClick(View view) {
            if (callback != null) {
                callback.onDeleteClick();
            }
        }

        private void guideForItem(ImagesAdapter.ImageViewHolder holder) {
            showGuide(holder.itemView);
        }

        /**
         * 添加一张图片
         */
        void addImage(String image) {
            // Ignored when the grid already holds nine photos or the path is empty. A file-scheme
            // path is stored with its scheme cropped off, and loadAvatar and loadQrImage wrap such
            // plain paths again for display.
            if (this.uploadDraft.photoImages.size() >= MAX_PHOTO_COUNT) {
                return;
            }
            if (TextUtils.isEmpty(image)) {
                return;
            }
            String path = image;
            if (ImageLoader.ImageDownloader.Scheme.FILE == ImageLoader.ImageDownloader.Scheme.ofUri(path)) {
                path = ImageLoader.ImageDownloader.Scheme.FILE.crop(path);
            }
            this.uploadDraft.photoImages.add(new UploadHelper.ImageBean(path));
            this.imageAdapter.notifyDataSetChanged();
        }

        /**
         * 添加多张图片
         */
        void addImages(ArrayList<String> images) {
            // Empty entries are skipped and the loop stops at nine. For example, with 7 photos and
            // 4 incoming paths, only the first 2 non-empty ones are added. imageAdapter is
            // notified once after the loop.
            if (images == null || images.isEmpty()) {
                return;
            }
            for (String image : images) {
                if (TextUtils.isEmpty(image)) {
                    continue;
                }
                if (this.uploadDraft.photoImages.size() >= MAX_PHOTO_COUNT) {
                    break;
                }
                String path = image;
                if (ImageLoader.ImageDownloader.Scheme.FILE == ImageLoader.ImageDownloader.Scheme.ofUri(path)) {
                    path = ImageLoader.ImageDownloader.Scheme.FILE.crop(path);
                }
                this.uploadDraft.photoImages.add(new UploadHelper.ImageBean(path));
            }
            this.imageAdapter.notifyDataSetChanged();
        }

        /**
         * 替换头像
         */
        void replaceFrontImage(String image) {
            // Only an existing local file is accepted. reset runs on the cover slot before the new
            // file path is assigned, then the avatar is redrawn, directly or through a full
            // rebind.
            if (TextUtils.isEmpty(image) || !new File(image).exists()) {
                return;
            }
            this.uploadDraft.coverImage.reset();
            this.uploadDraft.coverImage.file = image;

            if (viewHolder != null) {
                viewHolder.loadAvatar(this.uploadDraft);
            } else {
                notifyDataSetChanged();
            }
        }

        /**
         * 替换微信二维码
         */
        void replaceBackImage(String image) {
            // Same steps as replaceFrontImage, applied to the second slot (userPhotoImage), and
            // the row redraws only that image and its delete view.
            if (TextUtils.isEmpty(image) || !new File(image).exists()) {
                return;
            }
            this.uploadDraft.userPhotoImage.reset();
            this.uploadDraft.userPhotoImage.file = image;

            if (viewHolder != null) {
                viewHolder.loadQrImage(this.uploadDraft);
            } else {
                notifyDataSetChanged();
            }
        }

        private void onSaveQrTipClick(View view) {
            if (callback != null) {
                callback.onEditDone();
            }
        }

        /**
         * Set in onViewAttachedToWindow and cleared in onViewDetachedFromWindow; every method that
         * reads or writes the row's views checks it for null first.
         */
        private ContentViewHolder viewHolder;

        @Override
        public void onViewAttachedToWindow(@NonNull ContentViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            AppLog.logInfo(TAG, "onViewAttachedToWindow");
            this.viewHolder = holder;
        }

        /**
         * 读取填写的文字数据。无错误时返回null否则出错的模板项，错误信息
         */
        Pair<ECardTemplate.TemplateAttr, String> collectCardInfo() {
            // Returns null both when every field passes and when no row is attached. submitCard
            // tells the two cases apart by also checking collectDraft for null.
            if (this.viewHolder == null) {
                return null;
            }
            return this.viewHolder.validateFields();
        }

        @Override
        public int getItemCount() {
            // Always exactly one row, so the holder passed to every callback is that same row.
            return 1;
        }

        /**
         * 删除图片
         */
        void removeImage() {
            // reset is followed by a null file and DELETE_MARKER in ossKey, so the draft records a
            // deletion for the uploader instead of an empty slot.
            this.uploadDraft.userPhotoImage.reset();
            this.uploadDraft.userPhotoImage.file = null;
            this.uploadDraft.userPhotoImage.ossKey = EcardEditFragment2.DELETE_MARKER;

            if (viewHolder != null) {
                viewHolder.loadQrImage(this.uploadDraft);
            } else {
                notifyDataSetChanged();
            }
        }

        /**
         * 读取填写的文字数据
         */
        ECardUploader.ContactInfo collectDraft() {
            // Returns null when no row is attached; otherwise returns a new ContactInfo with the
            // current text of each edit field.
            if (this.viewHolder == null) {
                return null;
            }
            return viewHolder.readFields();
        }

        @NonNull
        @Override
        public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ecard_edit_content, parent, false);
            // Every holder gets the adapter's shared imageAdapter and image options, so the photo
            // grid always shows the draft's list.
            return new ContentViewHolder(view, parent.getContext(), imageAdapter, imageOptions);
        }

        @Override
        public void onBindViewHolder(@NonNull ContentViewHolder holder, int position) {
            // Click listeners are set again on every bind. The edit fields are then refilled from
            // the draft's contact, so text typed since the last submitCard is replaced by the
            // draft's values on a rebind.
            holder.avatarView.setOnClickListener(this::onAvatarClick);
            holder.weixinQrIconView.setOnClickListener(this::onQrIconClick);
            holder.weixinQrDeleteView.setOnClickListener(this::onQrDeleteClick);
            holder.saveWeixinQrTipView.setOnClickListener(this::onSaveQrTipClick);
            ContentViewHolder.bindImages(holder, this.uploadDraft);
            ContentViewHolder.bindCardData(holder, this.cardData);
        }
    }

    /**
     * 模板+文本+图片
     */
    static class ContentViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nicknameView;
        EditText nicknameEditView;
        TextView jobTitleView;
        EditText jobtitleEditView;
        TextView companyView;
        EditText companyEditView;
        TextView phoneTipView;
        EditText phoneEditView;
        TextView weixinTipView;
        EditText weixinEditView;
        TextView telTipView;
        EditText telEditView;
        TextView mailTipView;
        EditText mailEditView;
        TextView addrTipView;
        EditText addrEditView;
        EditText profileEditView;
        ImageView weixinQrIconView;
        View weixinQrDeleteView;
        View saveWeixinQrTipView;
        RecyclerView photoLayout;

        /**
         * 图片
         */
        private ImagesAdapter imageAdapter;
        /**
         * 图片布局器
         */
        private GridLayoutManager gridLayoutManager;
        private ImageOptions imageOptions;
        /**
         * 适用的文字模板
         */
        private ECardTemplate cardTemplate;

        /**
         * Finds the views and sets up the photo grid: 4 columns, spacing decoration, change
         * animations disabled, and an ItemTouchHelper built on ImageTouchCallback for drag
         * gestures. The grid's adapter is the shared imageAdapter passed in.
         */
        public ContentViewHolder(@NonNull View itemView, Context context, ImagesAdapter imageAdapter, ImageOptions imageOptions) {
            super(itemView);
            this.imageAdapter = imageAdapter;
            this.imageOptions = imageOptions;

            findViews(itemView);

            gridLayoutManager = new GridLayoutManager(context, GRID_SPAN);
            photoLayout.setHasFixedSize(false);
            photoLayout.addItemDecoration(new GridSpacingDecoration(GRID_SPAN, 0, false));
            photoLayout.setLayoutManager(gridLayoutManager);
            BaseActivity.disableChangeAnimations(photoLayout);
            photoLayout.setAdapter(this.imageAdapter);
            //支持拖拽手势
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ImagesAdapter.ImageTouchCallback(this.imageAdapter));
            itemTouchHelper.attachToRecyclerView(photoLayout);
        }

        /**
         * Fills the images and edit text from the draft; bindCardData below applies only template
         * labels and limits, and onBindViewHolder calls both.
         */
        static void bindImages(ContentViewHolder viewHolder, ECardUploader.SaveRequest uploadDraft) {
            viewHolder.fillFields(uploadDraft);
        }

        static void bindCardData(ContentViewHolder viewHolder, ECardTemplate cardData) {
            viewHolder.showFields(cardData);
        }

        /**
         * Returns when the views were not found. A null draft resets every field and shows the add
         * icon with the delete view hidden. Otherwise both images are loaded and each contact
         * value is written with setTextOrEmpty, which requires draft.contact to be non-null.
         */
        private void fillFields(ECardUploader.SaveRequest uploadDraft) {
            if (this.avatarView == null) {
                return;
            }
            if (uploadDraft == null) {
                this.avatarView.setImageResource(R.drawable.default_img_bg);

                this.nicknameEditView.setText("");
                this.jobtitleEditView.setText("");
                this.companyEditView.setText("");
                this.phoneEditView.setText("");
                this.weixinEditView.setText("");
                this.telEditView.setText("");
                this.mailEditView.setText("");
                this.addrEditView.setText("");
                this.profileEditView.setText("");

                this.weixinQrIconView.setImageResource(R.drawable.ic_comment_add_image);
                this.weixinQrDeleteView.setVisibility(View.INVISIBLE);
            } else {
                loadAvatar(uploadDraft);
                loadQrImage(uploadDraft);

                ECardUploader.ContactInfo contact = uploadDraft.contact;

                BaseActivity.setTextOrEmpty(this.nicknameEditView, contact.name);
                BaseActivity.setTextOrEmpty(this.jobtitleEditView, contact.jobTitle);
                BaseActivity.setTextOrEmpty(this.companyEditView, contact.company);
                BaseActivity.setTextOrEmpty(this.phoneEditView, contact.phone);
                BaseActivity.setTextOrEmpty(this.weixinEditView, contact.weixin);
                BaseActivity.setTextOrEmpty(this.telEditView, contact.tel);
                BaseActivity.setTextOrEmpty(this.mailEditView, contact.email);
                BaseActivity.setTextOrEmpty(this.addrEditView, contact.addr);
                BaseActivity.setTextOrEmpty(this.profileEditView, contact.personalIntro);
            }
        }

        private void findViews(View itemView) {
            this.avatarView = itemView.findViewById(R.id.avatarView);
            this.nicknameView = itemView.findViewById(R.id.nicknameView);
            this.nicknameEditView = itemView.findViewById(R.id.nicknameEditView);
            this.jobTitleView = itemView.findViewById(R.id.jobTitleView);
            this.jobtitleEditView = itemView.findViewById(R.id.jobtitleEditView);
            this.companyView = itemView.findViewById(R.id.companyView);
            this.companyEditView = itemView.findViewById(R.id.companyEditView);
            this.phoneTipView = itemView.findViewById(R.id.phoneTipView);
            this.phoneEditView = itemView.findViewById(R.id.phoneEditView);
            this.weixinTipView = itemView.findViewById(R.id.weixinTipView);
            this.weixinEditView = itemView.findViewById(R.id.weixinEditView);
            this.telTipView = itemView.findViewById(R.id.telTipView);
            this.telEditView = itemView.findViewById(R.id.telEditView);
            this.mailTipView = itemView.findViewById(R.id.mailTipView);
            this.mailEditView = itemView.findViewById(R.id.mailEditView);
            this.addrTipView = itemView.findViewById(R.id.addrTipView);
            this.addrEditView = itemView.findViewById(R.id.addrEditView);
            this.profileEditView = itemView.findViewById(R.id.profileEditView);
            this.weixinQrIconView = itemView.findViewById(R.id.weixinQrIconView);
            this.weixinQrDeleteView = itemView.findViewById(R.id.weixinQrDeleteView);
            this.saveWeixinQrTipView = itemView.findViewById(R.id.saveWeixinQrTipView);

            this.photoLayout = itemView.findViewById(R.id.photoLayout);
        }

        /**
         * The template is stored before the attribute list is checked, so validateFields uses it
         * whenever it is non-null. Each known attribute name is matched to its label and edit
         * field, and personalintro has no label, so setupField receives null for it.
         */
        private void showFields(ECardTemplate template) {
            if (this.nicknameView == null) {
                return;
            }
            if (template == null) {
                return;
            }

            this.cardTemplate = template;

            List<ECardTemplate.TemplateAttr> templateAttrs = template.getAttrList();
            if (templateAttrs == null || templateAttrs.isEmpty()) {
                return;
            }

            setupField(template, "name", this.nicknameView, this.nicknameEditView);
            setupField(template, "company", this.companyView, this.companyEditView);
            setupField(template, "jobtitle", this.jobTitleView, this.jobtitleEditView);
            setupField(template, "phone", this.phoneTipView, this.phoneEditView);
            setupField(template, "weixin", this.weixinTipView, this.weixinEditView);
            setupField(template, "tel", this.telTipView, this.telEditView);
            setupField(template, "email", this.mailTipView, this.mailEditView);
            setupField(template, "addr", this.addrTipView, this.addrEditView);
            setupField(template, "personalintro", null, this.profileEditView);
        }

        /**
         * Checks fields in a fixed order (name, company, jobtitle, phone, weixin, tel, email,
         * addr, personalintro) and returns the first failure. It returns null when every field
         * passes or when the template or its attribute list is missing.
         */
        Pair<ECardTemplate.TemplateAttr, String> validateFields() {
            if (this.cardTemplate == null) {
                return null;
            }
            List<ECardTemplate.TemplateAttr> templateAttrs = this.cardTemplate.getAttrList();
            if (templateAttrs == null || templateAttrs.isEmpty()) {
                return null;
            }
            Pair<ECardTemplate.TemplateAttr, String> pair = checkField(this.cardTemplate, "name", this.nicknameEditView);
            if (pair != null) {
                return pair;
            }
            pair = checkField(this.cardTemplate, "company", this.companyEditView);
            if (pair != null) {
                return pair;
            }
            pair = checkField(this.cardTemplate, "jobtitle", this.jobtitleEditView);
            if (pair != null) {
                return pair;
            }
            pair = checkField(this.cardTemplate, "phone", this.phoneEditView);
            if (pair != null) {
                return pair;
            }
            pair = checkField(this.cardTemplate, "weixin", this.weixinEditView);
            if (pair != null) {
                return pair;
            }
            pair = checkField(this.cardTemplate, "tel", this.telEditView);
            if (pair != null) {
                return pair;
            }
            pair = checkField(this.cardTemplate, "email", this.mailEditView);
            if (pair != null) {
                return pair;
            }
            pair = checkField(this.cardTemplate, "addr", this.addrEditView);
            if (pair != null) {
                return pair;
            }
            pair = checkField(this.cardTemplate, "personalintro", this.profileEditView);
            if (pair != null) {
                return pair;
            }
            return null;
        }

        /**
         * An attribute missing from the template is not checked. A positive max length is checked
         * before the required rule. For example, with maxLen 10 and 12 characters the result is
         * "内容过长", and a required empty field gives "不能为空". The text is not trimmed, so spaces
         * count as content.
         */
        Pair<ECardTemplate.TemplateAttr, String> checkField(@NonNull ECardTemplate cardTemplate, @NonNull String attr, @NonNull EditText editText) {
            ECardTemplate.TemplateAttr templateAttr = cardTemplate.findAttr(attr);
            if (templateAttr == null) {
                return null;
            }
            String text = editText.getText().toString();
            if (templateAttr.getMaxLen() > 0 && text.length() > templateAttr.getMaxLen()) {
                return new Pair<>(templateAttr, "内容过长");
            }
            if (templateAttr.isRequired() && text.isEmpty()) {
                return new Pair<>(templateAttr, "不能为空");
            }
            return null;
        }

        /**
         * Reads the raw text of every edit field, giving empty strings rather than null for blank
         * fields, with no validation.
         */
        ECardUploader.ContactInfo readFields() {
            ECardUploader.ContactInfo contactInfo = new ECardUploader.ContactInfo();
            contactInfo.name = this.nicknameEditView.getText().toString();
            contactInfo.jobTitle = this.jobtitleEditView.getText().toString();
            contactInfo.company = this.companyEditView.getText().toString();
            contactInfo.phone = this.phoneEditView.getText().toString();
            contactInfo.weixin = this.weixinEditView.getText().toString();
            contactInfo.tel = this.telEditView.getText().toString();
            contactInfo.email = this.mailEditView.getText().toString();
            contactInfo.addr = this.addrEditView.getText().toString();
            contactInfo.personalIntro = this.profileEditView.getText().toString();
            return contactInfo;
        }

        /**
         * Paths that start with neither "http" nor "file" in any letter case are wrapped as file
         * URIs. An empty path is handed to the loader as it is, so the options' placeholder images
         * apply.
         */
        void loadAvatar(ECardUploader.SaveRequest uploadDraft) {
            String imgPath = uploadDraft.coverImage.getPath();
            if (!TextUtils.isEmpty(imgPath)) {
                String imgPath1 = imgPath.toLowerCase();
                if (!imgPath1.startsWith("http") && !imgPath1.startsWith("file")) {
                    imgPath = ImageLoader.ImageDownloader.Scheme.FILE.wrap(imgPath);
                }
            }
            ImageLoader.getInstance().displayWithOptions(imgPath, this.avatarView, this.imageOptions);
        }

        /**
         * @param cardData 数据提供
         * @param attr     字段名
         * @param tipView  提示文本控件
         * @param editView 编辑文本控件
         */
        void setupField(@NonNull ECardTemplate cardData, @NonNull String attr, TextView tipView, @NonNull EditText editView) {
            ECardTemplate.TemplateAttr templateAttr = cardData.findAttr(attr);
            if (templateAttr == null) {
                return;
            }
            if (tipView != null) {
                if (templateAttr.isRequired()) {
                    tipView.setText(Html.fromHtml("<font color='#FF0000'>*" + "</font>" + templateAttr.getFlagStr()));
                } else {
                    tipView.setText(Html.fromHtml("<font color='#FF0000'> " + "</font>" + templateAttr.getFlagStr()));
                }
            }
            if (templateAttr.getMaxLen() > 0) {
                editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(templateAttr.getMaxLen())});
            } else {
                editView.setFilters(new InputFilter[]{});
            }
        }

        /**
         * A non-empty path is wrapped the same way as the avatar, and the delete view is shown.
         * Otherwise the add-image icon returns and the delete view becomes INVISIBLE, which keeps
         * its layout space.
         */
        void loadQrImage(ECardUploader.SaveRequest uploadDraft) {
            String qrPath = uploadDraft.userPhotoImage.getPath();
            if (!TextUtils.isEmpty(qrPath)) {
                String tempPath = qrPath.toLowerCase();
                if (!tempPath.startsWith("http") && !tempPath.startsWith("file")) {
                    qrPath = ImageLoader.ImageDownloader.Scheme.FILE.wrap(qrPath);
                }
                ImageLoader.getInstance().displayWithOptions(qrPath, weixinQrIconView, imageOptions);
                this.weixinQrDeleteView.setVisibility(View.VISIBLE);
            } else {
                this.weixinQrIconView.setImageResource(R.drawable.ic_comment_add_image);
                this.weixinQrDeleteView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Sets no arguments, so restoreState in onCreate gets a null bundle on first creation and both
     * camera fields keep their defaults.
     */
    public static EcardEditFragment2 newInstance() {
        return new EcardEditFragment2();
    }

    /**
     * The result comes back as REQUEST_ALBUM_SINGLE and replaces the avatar through
     * handlePickerResult. A null intent from createSinglePickIntent cancels the launch.
     */
    private void openAlbumSingle() {
        prepareAppSettings();
        Intent intent = PickerActivity.createSinglePickIntent(getContext(), CustomSize.AlbumSize, true, 512, 512, 0, 0);
        if (intent == null) {
            return;
        }
        startActivityForResult(intent, REQUEST_ALBUM_SINGLE);
    }

    /**
     * Replaces the global BApp.appConfig with three-inch size, Fuji paper and Matt material, and
     * clears its image list and the SelectedAssets selection. It runs before every picker launch
     * in this class.
     */
    private void prepareAppSettings() {
        // 记录新的设置
        BApp.appConfig = new App();
        BApp.appConfig.setSizeType(sizeType.getID());
        BApp.appConfig.setPaperType(App.PrintPaperType.Fuji.getID());
        BApp.appConfig.setMaterialType(App.PrintMaterialType.Matt.getID());
        BApp.appConfig.appImages.clear();

        // 清除选择列表
        SelectedAssets.getInstance().clearSelected();
    }

    /**
     * Serves the single album, edit and crop-pick results. A result without data or extras ends
     * here: resultCode 96 logs the Throwable stored under the error key and shows a toast, and any
     * other code, such as a user cancel, returns silently.
     */
    private void handlePickerResult(final int requestCode, final int resultCode, final Intent data) {
        if (data == null || data.getExtras() == null) {
            if (96 == resultCode) {
                if (data != null) {
                    try {
                        Throwable throwable = (Throwable) data.getSerializableExtra("com.pririto.liuying.Error");
                        if (null != throwable) {
                            AppLog.logWarn(TAG, "message:" + throwable.getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showToast("出错了!");
            }
            return;
        }

        // Results with extras but no RESULT_OK are ignored without a message.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        Bundle extras = data.getExtras();
        String path = extras.getString("EXTRA_IMAGE_EDIT_FILE");

        // The editor's output Uri path is a fallback, used only when the extras have no path and
        // the edit-result flag is not set.
        if (TextUtils.isEmpty(path) && !EditImageBuilder.isEditResultSet(data)) {
            Uri uri = EditImageBuilder.getOutputUri(data);
            if (uri != null) {
                path = uri.getPath();
            }
        }

        // Any path that is null or not present on disk ends with a toast, so the replace methods
        // below always receive an existing file.
        if (path == null || !new File(path).exists()) {
            showToast("出错了!");
            return;
        }

        // Registers the file for later upload only when it is one of the editor's temporary files.
        previewImage(path);

        AppLog.logError(TAG, "select:" + path);

        // Only the crop-pick request targets the second image; single album and crop-edit results
        // both replace the avatar.
        if (REQUEST_CROP_PICK == (requestCode)) {
            adapter.replaceBackImage(path);
        } else {
            adapter.replaceFrontImage(path);
        }
    }

    private void previewImage(String image) {
        if (TextUtils.isEmpty(image)) {
            return;
        }
        if (ImageEditLauncher.isEditTempFile(image, getContext())) {
            CardPreviewActivity.addPendingUpload(image);
        }
    }

    /**
     * 选取多图
     */
    private void openMultiPicker() {
        // The picker is limited to the free slots, MAX_PHOTO_COUNT minus the current count. With 6
        // photos it allows 3 more, and with 9 it shows a toast without launching.
        final FragmentActivity act = getActivity();
        if (act == null) {
            return;
        }

        int maxSelectedCount = MAX_PHOTO_COUNT - adapter.uploadDraft.photoImages.size();
        if (maxSelectedCount <= 0) {
            showToast("最多只能选择9张照片");
            return;
        }

        prepareAppSettings();
        final Intent intent = PickerActivity.createMultiPickIntent(act, 1,
                maxSelectedCount, CustomSize.get(this.sizeType), true, "ecard");
        startActivityForResult(intent, REQUEST_MULTI_PICK);
    }

    /**
     * 设定新图后创建照片剪裁界面
     */
    private void cropImage(final String path) {
        // Runs only under a BaseActivity host. The launcher gets this fragment and
        // REQUEST_EDIT_IMAGE, whose result onActivityResult sends to handlePickerResult and then
        // to the avatar.
        FragmentActivity activity = getActivity();
        if (activity == null || (!(activity instanceof BaseActivity))) {
            return;
        }

        ImageEditLauncher launcher = new ImageEditLauncher(activity, this, REQUEST_EDIT_IMAGE);

        Uri uri = Uri.fromFile(new File(path));

        launcher.startCropWithAspect(uri, CROP_WIDTH, CROP_HEIGHT);
    }


    /**
     * 选取一张照片用于裁剪
     */
    private void openCropPicker() {
        // Passes 1024 where openAlbumSingle passes 512. The result skips cropping and replaces the
        // second image.
        prepareAppSettings();
        final Intent intent = PickerActivity.createSinglePickIntent(getContext(), CustomSize.AlbumSize,
                true, 1024, 1024, 0, 0);
        if (intent == null) {
            return;
        }
        startActivityForResult(intent, REQUEST_CROP_PICK);
    }

    /**
     * Equal width and height give the crop a 1:1 aspect ratio.
     */
    private static final float CROP_WIDTH = 750;
    private static final float CROP_HEIGHT = 750;

    /**
     * Reads the camera mode and pending photo path saved by onSaveInstanceState, or from the
     * fragment arguments; missing keys give false and null.
     */
    private void restoreState(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        takePhotoFromCamera = bundle.getBoolean(EXTRA_TAKE_PHOTO_TYPE);
        photoPath = bundle.getString(EXTRA_TAKE_PHOTO_FILE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Multi-pick adds the returned paths only on RESULT_OK. Camera results first require the
     * remembered photo file to exist on disk. The three single-image requests go to
     * handlePickerResult whatever the result code, so it can report picker errors.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.logError(TAG, "onActivityResult:" + requestCode);

        if (REQUEST_MULTI_PICK == (requestCode) && Activity.RESULT_OK == resultCode) {
            ArrayList<String> assets = data != null ? (data.getStringArrayListExtra("IMAGE_ASSET_LIST")) : null;
            adapter.addImages(assets);
        } else if ((resultCode == Activity.RESULT_OK) && (REQUEST_TAKE_PHOTO == requestCode)) {

            if (photoPath == null || !new File(photoPath).exists()) {
                return;
            }

            Context context = getActivity();
            if (context != null) {
                // Adds the new camera file to the media library so gallery apps list it.
                MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{photoPath}, null, null);
            }

            adapter.addImage(photoPath);
            // Clearing the path after use stops a later result from adding the same file again.
            photoPath = null;
        } else if ((resultCode == Activity.RESULT_OK) && (REQUEST_TAKE_PHOTO_FROM_CAMERA == requestCode)) {

            if (photoPath == null || !new File(photoPath).exists()) {
                return;
            }

            Context context = getActivity();
            if (context != null) {
                MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{photoPath}, null, null);
            }

            // The camera photo goes to the square crop, and the crop's result arrives as
            // REQUEST_EDIT_IMAGE and replaces the avatar.
            cropImage(photoPath);
            photoPath = null;
        } else if (REQUEST_ALBUM_SINGLE == (requestCode)) {
            handlePickerResult(requestCode, resultCode, data);
        } else if (REQUEST_EDIT_IMAGE == (requestCode)) {
            handlePickerResult(requestCode, resultCode, data);
        } else if (REQUEST_CROP_PICK == (requestCode)) {
            handlePickerResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EcardEditListener) {
            listener = (EcardEditListener) context;
        }
        if (context instanceof BaseActivity) {
            adapter.attachActivity((BaseActivity) context);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The saved state is preferred over the arguments. The selection is cleared, the template
        // and card are loaded (each from cache first), and token refresh starts before any
        // submitCard call.
        super.onCreate(savedInstanceState);
        AppLog.logInfo(TAG, "onCreate");
        restoreState(savedInstanceState == null ? getArguments() : savedInstanceState);

        this.userId = Account.getCurrentUserId();

        SelectedAssets.getInstance().clearSelected();
        loadCachedCard();
        loadCardInfo();

        ECardUploader.refreshAllTokensAsync();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is a fragment field, so a recreated view shows the draft state kept from
        // before.
        View view = inflater.inflate(R.layout.fragment_ecard_edit, container, false);

        setupRecycler(view);

        return view;
    }

    private void setupRecycler(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.mainLayout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        // Closes the submit dialog with the view so no dialog window outlives it, and
        // progressDialog returns to null.
        dismissProgress();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // The guide's activity and the listener are both cleared, so callbacks arriving after
        // detach skip them.
        adapter.attachActivity(null);
        super.onDetach();
        listener = null;
    }

    /**
     * Messages are ignored once the fragment is detached. A successful upload closes the dialog
     * before handing the result to the listener.
     */
    @Override
    public void onMessage(Message msg) {

        if (msg == null) {
            return;
        }

        if (isDetached()) {
            return;
        }

        switch (msg.what) {
            case MSG_CARD_LOADED:
                dismissProgress();
                if (listener != null) {
                    listener.onCardLoaded((ECardDetail) msg.obj);
                }
                break;
            case MSG_ERROR:
                dismissProgress();
                // The upload callback posts MSG_ERROR without an obj, so this usually falls back
                // to the generic "出错了!" toast.
                String msgText = (String) msg.obj;
                showToast(TextUtils.isEmpty(msgText) ? "出错了!" : msgText);
                break;
            case MSG_SHOW_PROGRESS:
                showSubmitDialog();
                break;
            case MSG_UPDATE_PROGRESS:
                // arg1 is the count of completed items and arg2 the total, as posted by
                // onProgress.
                updateProgress(msg.arg1, msg.arg2);
                break;
            case MSG_DISMISS_PROGRESS:
                dismissProgress();
                break;
            case MSG_UPLOAD_ERROR:
                AppLog.logError(TAG, "MESSAGE_UPLOAD_ERROR");

                dismissProgress();

                break;
            default:
                break;
        }
    }

    /**
     * Safe to call with no dialog; the reference is cleared in every case so showSubmitDialog
     * starts fresh.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * 加载模板，无缓存时从服务器获取
     */
    private void loadCachedCard() {
        // A cached template is applied at once. Only when the cache is empty is the server asked,
        // and cardDataCallback then applies the answer.
        cardData = ECardRepository.getInstance().getFolderData();
        if (cardData != null) {
            adapter.setCardData(cardData);
        } else {
            ECardRepository.getInstance().fetchFolderData(cardDataCallback);
        }
    }

    /**
     * 从服务器加载当前用户的cardInfo
     */
    /**
     * Fetches the card again (the page was shown again).
     */
    public void refresh() {
        // Reads the current user again before reloading, so a change of account is reflected in
        // the fetch and in later submits.
        this.userId = Account.getCurrentUserId();
        loadCardInfo();
    }

    /**
     * The cached product is used only while cardInfo is still null. A server fetch always follows,
     * and its callback overwrites cardInfo and the adapter's draft on success.
     */
    private void loadCardInfo() {
        if (cardInfo == null) {
            cardInfo = ECardRepository.getInstance().getProduct();
            if (cardInfo != null) {
                adapter.setCardInfo(cardInfo);
            }
        }
        ECardRepository.getInstance().fetchProduct(userId, cardInfoCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission results on to StoragePermissions, which handles the request
        // started from the permission callback's confirm path.
        StoragePermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppLog.logInfo(TAG, "onSaveInstanceState");
        // Keeps the camera mode and pending file, which onCreate's restoreState reads back if the
        // fragment is recreated while the camera app is in front.
        outState.putBoolean(EXTRA_TAKE_PHOTO_TYPE, takePhotoFromCamera);
        outState.putString(EXTRA_TAKE_PHOTO_FILE, photoPath);
        super.onSaveInstanceState(outState);
    }

    /**
     * Converts the counts to a percent with integer math: 3 of 4 gives 300 / 4 = 75. A total of 0
     * or less divides by 100 instead, so 3 gives 300 / 100 = 3.
     */
    private void updateProgress(int progress, int max) {
        if (progressDialog == null) {
            return;
        }

        progress *= 100;
        progress /= (max <= 0 ? 100 : max);

        String msg = "正在提交...";

        progressDialog.setProgressAndMessage(progress, msg);
    }

    /**
     * Host callbacks, set in onAttach and cleared in onDetach. cardInfoCallback also uses it as a
     * BaseActivity for the loading cover.
     */
    private EcardEditListener listener;

    /**
     * Checks in order: attached context, loaded card with a work number, logged-in user, network
     * access, template rules, then an attached row. The first failing check shows its toast and
     * stops before any upload.
     */
    public void submitCard() {
        final Context context = getContext();
        if (context == null) {
            showToast("出错了");
            return;
        }

        if (cardInfo == null || TextUtils.isEmpty(cardInfo.getWorkNo())) {
            showToast("数据错误!");
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            showToast("用户未登录!");
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showToast("无法连接到网络!");
            return;
        }

        Pair<ECardTemplate.TemplateAttr, String> pair = adapter.collectCardInfo();
        if (pair != null) {
            // The toast joins the attribute's flag text with the reason from checkField, for
            // example the flag followed by "不能为空".
            showToast(pair.first.getFlagStr() + pair.second);
            return;
        }

        ECardUploader.ContactInfo contact = adapter.collectDraft();
        if (contact == null) {
            showToast("出错了");
            return;
        }

        // The adapter's own draft is filled and uploaded, so the user id, card id and contact
        // written here stay in it for later submits.
        ECardUploader.SaveRequest saveRequest = adapter.uploadDraft;
        saveRequest.userId = userId;
        saveRequest.cardId = cardInfo.getWorkNo();
        saveRequest.contact.copyFrom(contact);

        // The callbacks only post messages; the dialog and toasts are handled in onMessage.
        // onItemDone is left empty.
        ECardUploader.UploadCallback callback = new ECardUploader.UploadCallback() {
            @Override
            public void onStart(int totalFiles) {
                Message.obtain(handler, MSG_SHOW_PROGRESS).sendToTarget();
            }

            @Override
            public void onError(String message) {
                // The error text is not passed along, so onMessage shows its generic message.
                Message.obtain(handler, MSG_ERROR).sendToTarget();
            }

            @Override
            public void onProgress(int completed, int total) {
                Message.obtain(handler, MSG_UPDATE_PROGRESS, completed, total).sendToTarget();
            }

            @Override
            public void onItemDone(int index, int total, String name) {

            }

            @Override
            public void onSuccess(ECardDetail cardDetail) {
                Message.obtain(handler, MSG_CARD_LOADED, cardDetail).sendToTarget();
            }

            @Override
            public void onCancel() {
                // A cancelled upload is reported through the same path as an error.
                Message.obtain(handler, MSG_ERROR).sendToTarget();
            }
        };
        new ECardUploader().startUpload(context, saveRequest, callback);
    }
}
