/*
 * Lets the user edit one e-card: four company text fields and up to nine photos, all shown as a
 * single RecyclerView item built by CardAdapter and CardViewHolder. On creation and on refresh it
 * reads the account id and loads the template that sets field length limits. It then finds the
 * work number (from arguments, the repository's cached product or a product fetch) and fetches the
 * card detail that fills the adapter's draft. Photos come from the picker or the camera, pass
 * through the crop editor and return through onActivityResult into the draft's image list.
 * submitCard hands the draft to ECardSubmitter, whose callbacks only post messages to the bridge
 * handler, and onMessage turns those into progress dialog changes and the ResultListener call.
 */
package com.pririto.custom.ecard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.card.CardPreviewActivity;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GridSpacingDecoration;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.edit.EditImageBuilder;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.ImageEditLauncher;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.server.CallbackDispatcher;
import com.pririto.custom.server.EcardApiService;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.upload.UploadHelper;
import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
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
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RuntimePermissions
public class EcardEditFragment extends BaseFragment {
    /**
     * Cap on photos in the draft: pickImages subtracts the current count from it, addImage and
     * addImages stop at it, and it is passed to ImagesAdapter.
     */
    private static final int MAX_PHOTO_COUNT = 9;//最多允许选择9张图片
    /**
     * Column count of the photo grid, used for both the GridLayoutManager and the spacing
     * decoration so the two agree.
     */
    private static final int GRID_SPAN = 4 ;

    /**
     * Request codes for onActivityResult. pickImages starts the picker with REQUEST_CROP, so the
     * picker's result goes straight to handleEditResult. A REQUEST_PICK result is sent on to
     * startCrop.
     */
    private static final int REQUEST_PICK = 0x01;
    private static final int REQUEST_TAKE_PHOTO = 0x02;
    private static final int REQUEST_CROP = 0x05;

    /**
     * 临时文件存储
     */
    private static final String EXTRA_TAKE_PHOTO_FILE = "EXTRA_TAKE_PHOTO_FILE" ;

    /**
     * Target crop size in pixels, a 750:550 (15:11) aspect, passed to both the picker and the crop
     * launcher.
     */
    private static final int CROP_WIDTH = 750 ; //裁切宽度
    private static final int CROP_HEIGHT = 550 ; //裁切高度

    /**
     * Key for the work number: newInstance writes it into the arguments and restoreState reads it.
     * onSaveInstanceState does not write it, so after recreation from saved state workNo starts
     * empty and fetchCardInfo resolves it again.
     */
    private static final String ARG_WORK_NO = "ARG_WEB_NO";
    private static final String TAG = "i1";

    static final private int MSG_DISMISS_PROGRESS_REQUEST = 1;

    /**
     * Codes posted by the submit callback to bridge and dispatched in onMessage;
     * MSG_SUBMIT_SUCCESS carries the returned ECardDetail2 in obj.
     */
    static final private int MSG_SUBMIT_SUCCESS = 11; //成功得到作品信息
    static final private int MSG_SUBMIT_ERROR = 12;
    static final private int MSG_SHOW_PROGRESS = 21; //等待进度显示
    /**
     * MSG_UPDATE_PROGRESS carries current in arg1 and total in arg2.
     */
    static final private int MSG_UPDATE_PROGRESS = 22; //更新进度
    static final private int MSG_HIDE_PROGRESS = 23; //等待进度隐藏
    static final private int MSG_UPLOAD_ERROR = 24; //上传出错

    /**
     * ECardSubmitter callbacks post here instead of touching views, and onMessage handles the
     * messages; the handler holds the fragment weakly.
     */
    private final WeakHandler bridge = new WeakHandler(this) ;

    /**
     * Fixed print size written into the global app config by initPrintSettings.
     */
    private final App.PrintSizeType printSizeType = App.PrintSizeType.THREE_INCH ;

    /**
     * The single active progress dialog: showProgressDialog replaces it and dismissProgressDialog
     * nulls it, so updateProgress does nothing while none exists.
     */
    private ProgressDialog2 progressDialog ;

    /**
     * Set in onAttach only when the host implements ResultListener and cleared in onDetach; it
     * receives the card after a successful submit.
     */
    private ResultListener listener ;

    /**
     * Template whose attributes set field length limits. It starts at the default and is replaced
     * by loadTemplate or by the template fetch callback.
     */
    private ECardTemplate template = ECardTemplate.defaultTemplate ;

    /**
     * The one adapter for the whole form; it owns the draft (text and photo list). onEdit does
     * nothing, and onPick opens the picker unless isFastClick reports a repeated tap.
     */
    private CardAdapter adapter = new CardAdapter(new CardAdapter.AdapterListener() {
        @Override
        public void onEdit() {

        }

        @Override
        public void onPick() {
            if (isFastClick()) {
                return;
            }
            pickImages() ;
        }
    }) ;


    /**
     * Work number of the card on the server. It comes from the arguments, the cached product or a
     * product fetch, and fetchCardInfo only requests the detail once it is set.
     */
    private String workNo ;
    private String accountId ;
    /**
     * Absolute path the camera writes to. It is saved in onSaveInstanceState so the result can
     * still be found if the fragment is recreated while the camera is open, and it is cleared once
     * cropping starts.
     */
    private String takePhotoPath ;

    /**
     * Card detail last loaded from the server; submitCard requires it and uses its work number as
     * the card id.
     */
    private ECardDetail2 cardInfo;


    /**
     * Implemented by the host activity to receive the card that a successful submit returns.
     */
    public interface ResultListener{
        /**
         * 返回提交后的作品信息
         */
        void onCardLoaded(ECardDetail2 info) ;
    }


    /**
     * Any dialog still showing is dismissed first so only one exists. Without an activity the
     * method returns and no dialog is created.
     */
    private void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        Context context = getActivity() ;
        if(context == null){
            return ;
        }

        progressDialog = new ProgressDialog2(context, 100, "", "正在提交...", "", null);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setShowButtons(false);
        // Returning true consumes every key event, including back, so together with
        // setCancelable(false) the dialog only closes through dismissProgressDialog.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                //屏蔽所有按键
                return true;
            }
        });
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                AppConstants2.logError(TAG,"dialog cancel");
            }
        });
        progressDialog.show() ;
    }

    /**
     * Bottom sheet with choose-from-album, take-photo and cancel rows; all three go through
     * onSheetItemClick, which also dismisses the sheet.
     */
    private void showChooseSheet() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        View view = View.inflate(getContext(), R.layout.grade_take_choose, null);
        view.findViewById(R.id.txt_choose).setOnClickListener(v -> {
            onSheetItemClick(dialog, v);
        });
        view.findViewById(R.id.txt_take).setOnClickListener(v -> {
            onSheetItemClick(dialog, v);
        });
        view.findViewById(R.id.txt_cancel).setOnClickListener(v -> {
            onSheetItemClick(dialog, v);
        });
        dialog.setContentView(view) ;

        // The parent is the sheet container that setContentView created, so this must run after
        // setContentView. Measuring with 0,0 (unspecified) gives the full content height, which
        // becomes the peek height so the whole sheet shows on open.
        View parent = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        view.measure(0, 0);
        behavior.setPeekHeight(view.getMeasuredHeight());

        // Places the sheet container at top centre within its CoordinatorLayout.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        parent.setLayoutParams(lp);

        dialog.show();
    }


    /**
     * On onGranted it calls takePhoto directly. onConfirm hands off to PermissionHelper, and
     * results come back through onRequestPermissionsResult. onCancel does nothing.
     */
    private void requestCameraPermission() {
        String message = "需要申请拍摄照片权限、读写相册权限以便您能够拍摄照片保存至作品内册。";
        // The same three permissions appear on the annotated methods at the end of the class, and
        // the lists must stay in sync.
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        requestPermissions(permissions, message,
                new BaseActivity.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        takePhoto();
                    }

                    @Override
                    public void onConfirm() {
                        PermissionHelper.requestCameraPermissions(EcardEditFragment.this);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * 更新进度
     */
    private void updateProgress( int current, int total) {
        // With no dialog there is nothing to update, for example when progress arrives after
        // dismissal or before MSG_SHOW_PROGRESS.
        if (progressDialog == null) {
            return;
        }

        // A total of zero or less falls back to 100 to avoid dividing by zero, so current is then
        // read as a percentage. Example: current 3 and total 9 give 3*100/9 = 33, because integer
        // division truncates.
        if (total <= 0) {
            total = 100;
        }

        //1..total -> 1..100
        int val = current * 100 / total;

        String message = "正在提交...";
        progressDialog.setProgressAndMessage(val, message);
    }

    /**
     * Choose opens the picker and take starts the permission flow; cancel only reaches the
     * dismissal below.
     */
    private void onSheetItemClick(BottomSheetDialog dialog, View v) {
        int id = v.getId();
        if (id == R.id.txt_choose) {
            pickImages() ;
        } else if (id == R.id.txt_take) {
            //检查相机权限
            requestCameraPermission();
        }

        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Only files the crop editor wrote to its temp area are queued through
     * CardPreviewActivity.addPendingUpload. Empty paths and other files are ignored.
     */
    private void previewCard(String filePath) {
        if(TextUtils.isEmpty(filePath)){
            return;
        }

        if(ImageEditLauncher.isEditTempFile(filePath,getContext())){
            //已检查剪切工作文件夹
            CardPreviewActivity.addPendingUpload(filePath);
        }
    }

    /**
     * 初始化打印和相册上传等功能
     */
    private void initPrintSettings() {
        // Replaces the global app config with a new one holding this fragment's fixed size and the
        // paper and material types named here. It also empties that config's image list and the
        // shared selection, so the picker opens with nothing pre-selected.
        BApp.appConfig = new App();
        BApp.appConfig.setSizeType(printSizeType.getID());
        BApp.appConfig.setPaperType(App.PrintPaperType.Fuji.getID());
        BApp.appConfig.setMaterialType(App.PrintMaterialType.Matt.getID());
        BApp.appConfig.appImages.clear();

        //清空待上传的选择图片对象
        SelectedAssets.getInstance().clearSelected();
    }


    /**
     * True only when the external storage state equals MEDIA_MOUNTED; a read-only mount counts as
     * unavailable.
     */
    private static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns, without creating it, a File named prefix plus a yyyyMMdd_HHmmss stamp plus tail in
     * dir, creating dir first when missing. Two calls in the same second give the same name, and
     * the result of mkdirs is not checked.
     */
    public static File createImageFile(File dir,String prefix, String tail) {
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String timeStamp = timeStampFormat.format(new Date(System.currentTimeMillis()));
        String fileName = prefix + timeStamp + tail;
        File tempFile = new File(dir, fileName);
        return tempFile;
    }

    /**
     * Reloads the template and the card (the page was shown again).
     */
    public void refresh() {
        // The account id is read again first because both loads below use it. A workNo that is
        // already known is kept, so only the detail is fetched again.
        accountId = Account.getCurrentUserId();
        loadTemplate();
        fetchCardInfo();
    }

    /**
     * Uses the repository's cached template and binds it at once. Otherwise it starts an async
     * fetch whose callback binds the template later, and in the meantime template is null, which
     * applyTemplate ignores.
     */
    private void loadTemplate() {
        //使用活动作品模板
        ECardTemplate tpl = ECardRepository.getInstance().getFolderData();
        template = tpl;
        if (template != null) {
            adapter.bindTemplate(template);
        } else {
            ECardRepository.getInstance().fetchFolderData(templateCallback);
        }
    }

    /**
     * @see ECardRepository#fetchProduct(String, LoadCallback)
     */
    private LoadCallback<ECardDetail> cardCallback = new LoadCallback<ECardDetail>() {
        @Override
        public void onStart() {
            hideLoading();
        }

        @Override
        public void onSuccess(ECardDetail info) {
            // Reached when fetchCardInfo had no work number. It stores the product's work number
            // and calls fetchCardInfo again, which this time goes straight to the detail request.
            notifyBaseActivity();

            // A product without a work number is shown as an error instead of being fetched again,
            // which stops a fetch loop.
            if (info != null && !TextUtils.isEmpty(info.getWebsiteWorkNo())) {
                workNo = info.getWebsiteWorkNo();
                fetchCardInfo();
            } else {
                showToast("出错了!");
            }
        }

        @Override
        public void onListSuccess(List<ECardDetail> list) {
            notifyBaseActivity();
            // Only the first product in the list is used.
            if (list != null && !list.isEmpty()) {
                ECardDetail info = list.get(0);
                if (info != null && !TextUtils.isEmpty(info.getWebsiteWorkNo())) {
                    workNo = info.getWebsiteWorkNo();
                    fetchCardInfo();
                    return;
                }
            }

            showToast("出错了!");
        }

        @Override
        public void onError(int code, String msg) {
            notifyBaseActivity();
            showToast(TextUtils.isEmpty(msg)?"出错了!":msg);
        }
    };

    /**
     * @see ECardRepository#fetchFolderData(LoadCallback)
     */
    private final LoadCallback<ECardTemplate> templateCallback = new LoadCallback<ECardTemplate>() {
        @Override
        public void onStart() {

        }

        // Only a non-null success replaces the template; errors and list results leave the current
        // one in place.
        @Override
        public void onSuccess(ECardTemplate info) {
            if(info!=null){
                template = info ;
                adapter.bindTemplate(template);
            }
        }

        @Override
        public void onListSuccess(List<ECardTemplate> list) {

        }

        @Override
        public void onError(int code, String msg) {

        }
    };


    /**
     * 请求作品信息的接口
     */
    private void fetchCardInfo() {
        // Finds workNo in order: the existing value, then the repository's cached product, then a
        // product fetch whose callback calls back here. The detail is requested only once a work
        // number exists.
        if (TextUtils.isEmpty(workNo)) {
            ECardDetail info = ECardRepository.getInstance().getProduct();
            if (info == null) {
                ECardRepository.getInstance().fetchProduct(accountId,cardCallback);
                return;
            } else {
                workNo = info.getWebsiteWorkNo();

                //检查workNo,没有则重新请求
                if (TextUtils.isEmpty(workNo)) {
                    // A cached product without a work number is treated like no cache and fetched
                    // from the network.
                    ECardRepository.getInstance().fetchProduct(accountId, cardCallback);
                    return;
                }
            }
        }

        fetchCardInfoFromServer(accountId, workNo, new LoadCallback<ECardDetail2>() {
            @Override
            public void onStart() {
                hideLoading();
            }

            @Override
            public void onSuccess(ECardDetail2 info) {
                notifyBaseActivity();

                // A null detail is shown as an error and the previous cardInfo stays bound.
                if (info != null) {
                    cardInfo = info;

                    adapter.bindCardInfo(cardInfo);
                } else {
                    showToast("数据错误!");
                }
            }

            @Override
            public void onListSuccess(List<ECardDetail2> list) {
                notifyBaseActivity();
                // Only the first element of a non-empty list is used.
                if (list != null && !list.isEmpty() && list.get(0) != null) {
                    cardInfo = list.get(0);

                    adapter.bindCardInfo(cardInfo);
                } else {
                    showToast("出错了!");
                }
            }

            @Override
            public void onError(int code, String msg) {
                notifyBaseActivity();
                showToast(TextUtils.isEmpty(msg)?"出错了!":msg);
            }
        });
    }


    /**
     * Opens the crop editor on a local file at the 750x550 aspect with REQUEST_CROP, so the result
     * reaches handleEditResult. Nothing happens unless the host is a BaseActivity.
     */
    private void startCrop(String photoPath) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof BaseActivity) {
            ImageEditLauncher imageEditLauncher = new ImageEditLauncher((BaseActivity) activity, this, REQUEST_CROP);
            Uri sourceUri = Uri.fromFile(new File(photoPath));
            imageEditLauncher.startCropWithAspect(sourceUri, 
                    CROP_WIDTH, CROP_HEIGHT);
        }
    }


    /**
     * Free slots are 9 minus the photos already in the draft: 7 photos leave 2, and 9 leave 0,
     * which shows the limit toast.
     */
    private void pickImages() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        //需要减去已选图片数量
        int count = MAX_PHOTO_COUNT - adapter.imageInfo.images.size();
        if(count <= 0){
            showToast("最多只能选择" + MAX_PHOTO_COUNT + "张照片");
            return ;
        }

        initPrintSettings();
        // The picker is asked to crop to 750x550. Because it is started with REQUEST_CROP, its
        // result is handled by handleEditResult like an editor result, and a null intent means
        // nothing is launched.
        Intent intent = PickerActivity.createIntent(getContext(), CustomSize.AlbumSize, true, CROP_WIDTH, CROP_HEIGHT, 0, 0);
        if(intent == null){
            return ;
        }
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The field is nulled even when the dialog is not showing, so later progress updates are
     * ignored until showProgressDialog creates a new dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onMessage(Message msg) {
        // Null messages, and any message arriving while isDetached() is true, are dropped.
        if (msg == null) {
            return;
        }
        if (isDetached()) {
            //不处理
            return;
        }
        int what = msg.what;
        if (what == MSG_SUBMIT_SUCCESS) {
            dismissProgressDialog();

            if (listener != null) {
                // obj is the ECardDetail2 that the submit callback's onSuccess posted.
                listener.onCardLoaded((ECardDetail2) msg.obj);
            }
        } else if (what == MSG_SUBMIT_ERROR) {
            dismissProgressDialog();

            // The error and cancel callbacks post without obj, so str is null here and the generic
            // message is shown.
            String str = (String) msg.obj;
            if (TextUtils.isEmpty(str)) {
                str = "出错了!";
            }
            showToast(str);
        } else if (what == MSG_SHOW_PROGRESS) {
            //启动进度显示
            showProgressDialog() ;
        } else if (what == MSG_UPDATE_PROGRESS) {
            updateProgress(msg.arg1, msg.arg2);
        } else if (what == MSG_HIDE_PROGRESS) {
            //关闭
            dismissProgressDialog();
        } else if (what == MSG_UPLOAD_ERROR) {
            AppConstants2.logError(TAG, "MESSAGE_UPLOAD_ERROR");
            dismissProgressDialog();
        }
    }


    /**
     * Checks, in order, the context, a loaded card with a work number, a logged-in account and the
     * network, and each failure shows a toast. It then copies the visible text fields, the account
     * and the card id into the adapter's draft and starts ECardSubmitter.
     */
    public void submitCard() {
        Context ctx = getContext();
        if (ctx == null) {
            showToast("出错了");
            return;
        }
        if (cardInfo == null  || TextUtils.isEmpty(cardInfo.getWorkNo())) {
            showToast("数据错误!");
            return;
        }
        final String cardId = cardInfo.getWorkNo();

        if (TextUtils.isEmpty(accountId)) {
            showToast("用户未登录!");
            return;
        }

        //检查网络
        if (BApp.isNetworkAvailable()) {
            //构建作品信息，开启上传
            ECardSubmitter.CompanyInfo formCardInfo = adapter.getEditInfo() ;
            // getEditInfo returns null when the card item is not attached to the window, and then
            // nothing is submitted.
            if(formCardInfo == null){
                showToast("出错了");

                return ;
            }
            //更新编辑信息
            ECardSubmitter.ECardDraft draft = adapter.imageInfo ;
            // The draft is the adapter's own object, so the photo list submitted is the one shown
            // in the grid, and these fields stay set after submitting.
            draft.accountKey = accountId ;
            draft.cardId = cardId ;
            //拷贝作品信息
            draft.company.copyFrom(formCardInfo);

            // Each callback only posts to bridge. onPendingCount shows the dialog whatever the
            // count, onUploadStatus is ignored, and onError and onCancel both become
            // MSG_SUBMIT_ERROR without the reason text.
            ECardSubmitter.ECardCallback callback = new ECardSubmitter.ECardCallback() {
                @Override
                public void onPendingCount(int count) {
                    Message.obtain(bridge, MSG_SHOW_PROGRESS).sendToTarget();
                }

                @Override
                public void onError(String reason) {
                    Message.obtain(bridge, MSG_SUBMIT_ERROR).sendToTarget();
                }

                @Override
                public void onProgress(int current, int total) {
                    Message.obtain(bridge, MSG_UPDATE_PROGRESS, current, total).sendToTarget();
                }

                @Override
                public void onUploadStatus(int current, int total, String result) {
                }

                @Override
                public void onSuccess(ECardDetail2 info) {
                    Message.obtain(bridge, MSG_SUBMIT_SUCCESS, info).sendToTarget();
                }

                @Override
                public void onCancel() {
                    Message.obtain(bridge, MSG_SUBMIT_ERROR).sendToTarget();
                }
            } ;

            // A new submitter is created for each submission.
            ECardSubmitter submitter = new ECardSubmitter() ;
            submitter.start(ctx,draft,callback);

        } else {
            showToast("无法连接到网络!");
        }
    }

    //----------------------logic ---------------------------//


    /**
     * 从服务器获取作品信息
     */
    public void fetchCardInfoFromServer(@NonNull String accountKey, @NonNull String webNo, final LoadCallback<ECardDetail2> callback){
        // Every outcome reaches callback through the dispatcher. Missing account, missing work
        // number and no network fail at once with code -1, before start is called.
        final CallbackDispatcher<ECardDetail2> dispatcher = new CallbackDispatcher<ECardDetail2>(callback) ;

        if (TextUtils.isEmpty(accountKey)) {
            dispatcher.fail(-1,"用户未登录!");
            return;
        }
        if (TextUtils.isEmpty(webNo)) {
            dispatcher.fail(-1,"数据错误!");
            return;
        }
        if (!BApp.isNetworkAvailable()) {
            dispatcher.fail(-1,"无法访问到网络!");
            return ;
        }

        try {
            // start runs before the request, so the callback's onStart comes before any data or
            // failure.
            dispatcher.start();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.ecard.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build();

            EcardApiService service = retrofit.create(EcardApiService.class);
            // The request parameters are the shared account parameters plus the work number under
            // "workno".
            Map<String, Object> params = DataHelper.createAccountParams() ;
            params.put("workno", webNo);

            Call<ResultData<ECardDetail2>> call = service.getEcardWorkInfo(params);

            call.enqueue(new Callback<ResultData<ECardDetail2>>() {
                @Override
                public void onResponse(@NonNull Call<ResultData<ECardDetail2>> call, @NonNull Response<ResultData<ECardDetail2>> response) {
                    // Retrofit gives a null body for non-2xx responses, and handleData receives
                    // the body as it is.
                    dispatcher.handleData(response.body());
                }

                @Override
                public void onFailure(@NonNull Call<ResultData<ECardDetail2>> call, @NonNull Throwable t) {
                    t.printStackTrace();
                    dispatcher.fail(-1,"出错了!");
                }
            });
        } catch (Exception ex) {
            // Any exception while building the client or enqueuing ends as a -1 failure instead of
            // propagating to the caller.
            ex.printStackTrace();
            dispatcher.fail(-1,"出错了!");
        }
    }

    /**
     * note 显示到页面
     */
    static class CardAdapter extends RecyclerView.Adapter<CardViewHolder>{

        /**
         * The draft shared with the fragment. Its images list is also the list behind
         * imagesAdapter, so changes here appear in the grid once that adapter is notified.
         */
        private final ECardSubmitter.ECardDraft imageInfo = new ECardSubmitter.ECardDraft();
        /**
         * Set through attachActivity from onAttach and cleared in onDetach; showGuide needs it to
         * read preferences and show the overlay.
         */
        private BaseActivity activity;

        /**
         * Set once a guide attempt finds its target visible, even when preferences then skip the
         * tip, so later image binds schedule no more attempts.
         */
        private boolean guideShown;

        interface AdapterListener{
            void onEdit() ;
            void onPick() ;
        }

        private ECardDetail2 cardInfo ;
        private ECardTemplate template = ECardTemplate.defaultTemplate ;

        /**
         * The photo grid adapter, created once in the constructor and passed to each
         * CardViewHolder.
         */
        private ImagesAdapter<UploadHelper.ImageBean> imagesAdapter ;
        /**
         * The form's holder while it is attached to the window, otherwise null; bindTemplate,
         * bindCardInfo and getEditInfo depend on it.
         */
        private CardViewHolder holder;

        private ImageOptions displayOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.default_img_bg)
                .setFallbackResId(R.drawable.default_img_bg)
                .setErrorResId(R.drawable.default_img_bg)
                .setUseMemoryCache(true).setUseDiskCache(true)
                .setCrossFade(false).setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        private ImagesAdapter.ItemActionListener imageCallback = new ImagesAdapter.ItemActionListener() {
            @Override
            public void onRemove(int pos) {
                // A position outside the list, such as a stale one, is ignored.
                if(pos<0 || pos >= imageInfo.images.size()){
                    return ;
                }

                //删除图片
                imageInfo.images.remove(pos);
                imagesAdapter.notifyItemRemoved(pos);
            }

            @Override
            public void onAdd(int pos) {
                if(listener==null){
                    return ;
                }
                listener.onPick();
            }

            @Override
            public void onItemClick(int pos) {
                if(listener==null){
                    return ;
                }
                listener.onEdit();
            }


        };

        private void onImageBound(ImagesAdapter.ImageViewHolder viewHolder) {
            scheduleGuide(viewHolder);
        }

        /**
         * Called whenever ImagesAdapter binds an image cell, and used to schedule the sorting
         * guide.
         */
        private ImagesAdapter.ImageBoundListener dragCallback = (ImagesAdapter.ImageViewHolder viewHolder) -> onImageBound(viewHolder);

        private AdapterListener listener ;

        /**
         * The draft's images list is handed to ImagesAdapter by reference, so both adapters work
         * on the same list.
         */
        CardAdapter(AdapterListener listener ){
            this.listener = listener;

            imagesAdapter = new ImagesAdapter<>(1, MAX_PHOTO_COUNT,true);
            imagesAdapter.setItemListener(imageCallback);
            imagesAdapter.setBoundListener(dragCallback);
            imagesAdapter.setImages(imageInfo.images);
        }

        private void attachActivity(BaseActivity activity) {
            this.activity = activity;
        }

        /**
         * Nothing is scheduled without a holder or once guideShown is set.
         */
        private void scheduleGuide(final ImagesAdapter.ImageViewHolder viewHolder) {
            if (viewHolder == null) return;
            if (guideShown) return;

            // The 100 ms delay on the main looper lets layout finish, so that getGlobalVisibleRect
            // in showGuide reflects the cell's real position on screen.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> showGuideForHolder(viewHolder), 100);
        }

        private void showGuideForHolder(ImagesAdapter.ImageViewHolder viewHolder) {
            showGuide(viewHolder.itemView);
        }

        private void showGuide(View targetView) {
            if (targetView == null || activity == null || activity.isFinishing()) return;

            // Only show the guide when the view is visible on screen
            Rect r = new Rect();
            // A cell that is not visible on screen gets no guide, and guideShown stays false so a
            // later bind can try again.
            if (!targetView.getGlobalVisibleRect(r)) return;

            guideShown = true;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
            if (!GuideTipPrefs.shouldShowWebImageSortTip(sp)) {
                return;
            }
            // The tip is recorded as shown before it is displayed, so the preference check above
            // decides whether it ever appears again.
            GuideTipPrefs.markWebImageSortTipShown(sp);
            GuideBuilder builder = new GuideBuilder();
            builder.setTargetView(targetView)
                    .setAlpha(150)
                    .setOverlayTarget(false)
                    .setOutsideTouchable(false);

            builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
                @Override
                public void onShown() {
                    // no-op
                }

                @Override
                public void onDismiss() {
                    // no-op
                }
            });

            builder.addComponent(new GuideTip());

            com.blog.www.guideview.Guide guide = builder.createGuide();
            guide.setShouldCheckLocInWindow(false);
            guide.show(activity);
        }

        /**
         * Ignored when the draft is full or uri is empty; a file-scheme uri is passed through
         * FILE.crop before it is stored.
         */
        void addImage(String uri){

            if(imageInfo.images.size() >= MAX_PHOTO_COUNT){
                return ;
            }

            if(TextUtils.isEmpty(uri)){
                return ;
            }

            ImageLoader.ImageDownloader.Scheme scheme = ImageLoader.ImageDownloader.Scheme.ofUri(uri);
            if(scheme == ImageLoader.ImageDownloader.Scheme.FILE){
                uri = ImageLoader.ImageDownloader.Scheme.FILE.crop(uri) ;
            }

            imageInfo.images.add(new UploadHelper.ImageBean(uri)) ;
            imagesAdapter.notifyDataSetChanged();
        }

        /**
         * Follows the same rules as addImage for each entry and skips empty ones. It stops at the
         * cap, so with 7 photos and 4 paths given only the first 2 non-empty paths are added, and
         * the grid is notified once at the end.
         */
        void addImages(ArrayList<String> fileList) {
            if(fileList == null || fileList.isEmpty()){
                return ;
            }

            for (String str : fileList) {
                if (TextUtils.isEmpty(str)) {
                    continue;
                }
                if (imageInfo.images.size() >= MAX_PHOTO_COUNT) {
                    break;
                }
                ImageLoader.ImageDownloader.Scheme scheme = ImageLoader.ImageDownloader.Scheme.ofUri(str);
                if (scheme == ImageLoader.ImageDownloader.Scheme.FILE) {
                    str = ImageLoader.ImageDownloader.Scheme.FILE.crop(str);
                }
                imageInfo.images.add(new UploadHelper.ImageBean(str));
            }
            imagesAdapter.notifyDataSetChanged();
        }

        /**
         * Returns null while the form is not attached, otherwise a fresh snapshot of the four text
         * fields.
         */
        ECardSubmitter.CompanyInfo getEditInfo() {
            if(holder == null){
                return null ;
            }
            return holder.readFields() ;
        }


        @Override
        public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
            // position is ignored because there is only one item. Text is filled first, then the
            // template's length filters are applied.
            holder.bindInfo(imageInfo);
            holder.applyTemplate(template);
        }

        @NonNull
        @Override
        public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_web_edit, parent, false);
            // Each new holder gets the same shared imagesAdapter and display options.
            CardViewHolder viewHolder = new CardViewHolder(view,parent.getContext(),imagesAdapter,displayOptions);
            return viewHolder ;
        }

        @Override
        public void onViewAttachedToWindow(@NonNull CardViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            AppConstants2.logInfo(TAG,"onViewAttachedToWindow");
            // Tracks the attached holder so later data can be pushed into its views directly.
            this.holder = holder ;
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull CardViewHolder holder) {
            this.holder = null ;
            AppConstants2.logInfo(TAG,"onViewDetachedFromWindow");
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public int getItemCount() {
            // The adapter always has exactly one item: the whole card form.
            return 1;
        }

        /**
         * Stores the template. With no attached holder it requests a rebind so onBindViewHolder
         * applies it later; otherwise it sets the filters at once.
         */
        void bindTemplate(ECardTemplate tpl) {
            this.template = tpl ;

            if(holder == null){
                notifyDataSetChanged();
                return ;
            }
            holder.applyTemplate(tpl);
        }

        /**
         * cardInfo must not be null, because getPhotoList is called on it; both callers check for
         * null first.
         */
        void bindCardInfo(ECardDetail2 cardInfo) {
            this.cardInfo = cardInfo ;
            imageInfo.loadFrom(cardInfo);

            // The image list is cleared after loadFrom, so it ends up holding only the server's
            // photos. For example, 2 local photos and 3 on the server leave 3.
            imageInfo.images.clear();
            if(cardInfo.getPhotoList()!=null){
                for (ResUploadImage info : cardInfo.getPhotoList()) {
                    UploadHelper.ImageBean bean = new UploadHelper.ImageBean(info);
                    imageInfo.images.add(bean);
                }
            }
            imagesAdapter.notifyDataSetChanged();

            if(holder == null){
                notifyDataSetChanged();
                return ;
            }

            holder.bindInfo(imageInfo);
        }
    }


    /**
     * note 显示到页面
     */
    static class CardViewHolder extends RecyclerView.ViewHolder{

        RecyclerView photoList ;

        EditText nameEdit ;
        EditText productEdit ;
        EditText telEdit ;
        EditText addrEdit ;


        private ImageOptions displayOptions ;

        private ImagesAdapter imagesAdapter ;

        private GridLayoutManager gridLayout ;

        /**
         * Sets up the photo grid with GRID_SPAN columns, spacing, change animations turned off and
         * the shared adapter. It also attaches an ItemTouchHelper driven by
         * ImagesAdapter.ImageTouchCallback.
         */
        public CardViewHolder(@NonNull View itemView, Context context, ImagesAdapter adapter, ImageOptions displayOptions) {
            super(itemView);

            this.imagesAdapter = adapter;
            this.displayOptions = displayOptions ;
            bindViews(itemView) ;


            gridLayout = new GridLayoutManager(context,GRID_SPAN);
            photoList.setHasFixedSize(false);
            photoList.addItemDecoration(new GridSpacingDecoration(GRID_SPAN, 0, false));
            photoList.setLayoutManager(gridLayout);
            BaseActivity.disableChangeAnimations(photoList);
            photoList.setAdapter(adapter);

            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ImagesAdapter.ImageTouchCallback(adapter));
            itemTouchHelper.attachToRecyclerView(photoList);
        }

        private void bindViews(@NonNull View itemView) {
            nameEdit = (EditText) itemView.findViewById(R.id.profileEditView);
            productEdit = (EditText) itemView.findViewById(R.id.productEditView);
            telEdit = (EditText) itemView.findViewById(R.id.telEditView);
            addrEdit = (EditText) itemView.findViewById(R.id.addrEditView);
            photoList = (RecyclerView) itemView.findViewById(R.id.photoLayout) ;
        }


        private void bindInfo(ECardSubmitter.ECardDraft info){
            // A null nameEdit means the layout lacked the fields, so nothing is bound.
            if(nameEdit == null){
                return ;
            }
            // A null draft clears all four fields.
            if(info == null){
                productEdit.setText("") ;
                nameEdit.setText("");
                telEdit.setText("");
                addrEdit.setText("");
                return ;
            }

            // nameEdit shows companyIntro, productEdit prodIntro, telEdit companyTel and addrEdit
            // companyAddr; readFields reverses this same mapping.
            ECardSubmitter.CompanyInfo data = info.company ;
            BaseActivity.setTextOrEmpty(nameEdit, data.companyIntro);
            BaseActivity.setTextOrEmpty(productEdit, data.prodIntro);
            BaseActivity.setTextOrEmpty(telEdit, data.companyTel);
            BaseActivity.setTextOrEmpty(addrEdit, data.companyAddr);
        }

        private void applyTemplate(ECardTemplate tpl) {
            // With no template or no fields, nothing is changed.
            if(tpl == null || nameEdit == null) {
                return ;
            }
            List<ECardTemplate.TemplateAttr> list = tpl.getAttrList();
            // A template without attributes leaves whatever filters the fields already have.
            if (list == null || list.isEmpty()) {
                return;
            }

            // Each field is paired with the template attribute key that limits it.
            applyMaxLength(tpl, "companyintro",nameEdit);
            applyMaxLength(tpl, "prodintro",productEdit);
            applyMaxLength(tpl, "companytel",telEdit);
            applyMaxLength(tpl, "companyaddr",addrEdit);
        }

        /**
         * Builds a new CompanyInfo from the current text; the views must be bound, since nameEdit
         * and the others are read directly.
         */
        ECardSubmitter.CompanyInfo readFields() {
            ECardSubmitter.CompanyInfo data = new ECardSubmitter.CompanyInfo() ;
            data.companyIntro = nameEdit.getText().toString();;
            data.prodIntro = productEdit.getText().toString();;
            data.companyTel = telEdit.getText().toString();;
            data.companyAddr = addrEdit.getText().toString();;
            return data ;
        }

        void applyMaxLength(@NonNull ECardTemplate tpl, @NonNull String key, @NonNull EditText target) {
            ECardTemplate.TemplateAttr attr = tpl.findAttr(key);
            // A missing attribute leaves the field's filters unchanged.
            if (attr == null) {
                return;
            }
            // A positive maxLen such as 30 limits input to 30 characters; zero or less removes
            // every filter from the field.
            if (attr.getMaxLen() > 0) {
                target.setFilters(new InputFilter[]{new InputFilter.LengthFilter(attr.getMaxLen())});
            } else {
                target.setFilters(new InputFilter[]{});
            }
        }
    }

    /**
     * 图片排序提示
     */
    static class GuideTip implements com.blog.www.guideview.Component {
        /**
         * The values returned by getAnchor, getXOffset, getYOffset and getFitPosition are passed as-is to the guide library. getView builds a
         * vertical layout that holds only the ic_sort_tip image.
         */
        @Override
        public int getAnchor() {
            return 2;
        }

        @Override
        public int getXOffset() {
            return 30;
        }

        @Override
        public int getYOffset() {
            return -6;
        }

        @Override
        public View getView(LayoutInflater inflater) {
            LinearLayout layout = new LinearLayout(inflater.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(params);
            ImageView tipView = new ImageView(inflater.getContext());
            tipView.setImageResource(R.drawable.ic_sort_tip);
            layout.removeAllViews();
            layout.addView(tipView);
            return layout;
        }

        @Override
        public int getFitPosition() {
            return 16;
        }
    }

    /**
     * Stores the work number in the arguments, where restoreState reads it in onCreate. A null or
     * empty value makes fetchCardInfo take it from the repository.
     */
    public static EcardEditFragment newInstance(String webNo) {
        EcardEditFragment fragment = new EcardEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_WORK_NO, webNo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With extras present, only RESULT_OK goes on. Without data or extras, only result code 96 is
     * reported, and other codes such as a plain cancel are silent.
     */
    private void handleEditResult(int requestCode,int resultCode,@Nullable Intent data) {
        if(data!=null && data.getExtras()!=null) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
            String filePath = data.getExtras().getString("EXTRA_IMAGE_EDIT_FILE");
            // When the path extra is empty and isEditResultSet is false, the path is taken from
            // EditImageBuilder's output URI instead.
            if(TextUtils.isEmpty(filePath) && !EditImageBuilder.isEditResultSet(data)){
                Uri outUri = EditImageBuilder.getOutputUri(data);
                if(outUri!=null){
                    filePath = outUri.getPath();
                }
            }

            // The file must exist on disk. It is then queued for preview upload and added to the
            // draft, and a missing file shows an error.
            if(filePath != null && new File(filePath).exists()){
                previewCard(filePath);
                AppConstants2.logError(TAG, "select:" + filePath);
                //添加到上传队列
                adapter.addImage(filePath);
            }else{
                showToast("出错了!");
            }
        }else if (96 == resultCode) {
            // The error extra is read inside a try, so a failed cast or read is caught and the
            // toast still shows.
            if(data!=null) {
                try {
                    Throwable ex = (Throwable) data.getSerializableExtra("com.pririto.liuying.Error");
                    if(ex!=null){
                        AppConstants2.logWarn(TAG, "message:" + ex.getMessage());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            showToast("出错了!");
        }
    }

    private void initRecycler(View view) {
        // A vertical list holding the single form item; fixed size is set because the item count
        // never changes.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.mainLayout) ;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker result is cropped, a camera result is scanned and then cropped, and a
        // REQUEST_CROP result of any result code goes to handleEditResult.
        AppConstants2.logError(TAG, "onActivityResult:"+requestCode);
        //选图结果
        if (REQUEST_PICK == requestCode && Activity.RESULT_OK == resultCode) {
            String path = null ;

            ArrayList<String> assetList = null ;
            Asset asset = null ;

            if(data!=null){
                assetList = data.getStringArrayListExtra("IMAGE_ASSET_LIST");
                asset = (Asset) data.getParcelableExtra("IMAGE_ASSET") ;
            }

            // A single asset's file is preferred, otherwise the first entry of the list is used;
            // with neither, nothing happens.
            if(asset!=null){
                path = asset.file() ;
            }else if(assetList!=null && !assetList.isEmpty()){
                path = assetList.get(0) ;
            }

            if(TextUtils.isEmpty(path)){
                return ;
            }

            //提交到编辑
            startCrop(path);
        }else if (Activity.RESULT_OK == resultCode && REQUEST_TAKE_PHOTO == requestCode) {
            //拍照结果，启动剪切
            if (takePhotoPath != null && new File(takePhotoPath).exists()) {
                //扫描图片路径并加入到媒体库
                Context context = getActivity() ;
                // Adds the new photo to the media store; no completion callback is used.
                if(context!=null) {
                    MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{takePhotoPath}, null, null);
                }

                //裁切启动
                startCrop(takePhotoPath);
                // The path is cleared once cropping starts, so a repeated result cannot crop the
                // same file twice; if the file was missing the path is kept.
                takePhotoPath = null ;
            }
        }else if(REQUEST_CROP == requestCode){
            //剪切
            handleEditResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements ResultListener, so submit results are
        // otherwise dropped.
        if(context instanceof ResultListener){
            listener = (ResultListener) context;
        }

        if(context instanceof BaseActivity){
            adapter.attachActivity((BaseActivity) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConstants2.logInfo(TAG, "onCreate");

        // With saved state present the arguments are not read, and saved state holds only the
        // photo path, so workNo stays null and fetchCardInfo finds it again.
        restoreState(savedInstanceState != null ? savedInstanceState
                : getArguments());

        accountId = Account.getCurrentUserId() ;

        //清空待上传的选择图片对象
        SelectedAssets.getInstance().clearSelected();

        // Both loads start before the view exists. Their results are stored in the adapter and
        // reach the views when the holder is bound.
        loadTemplate() ;
        fetchCardInfo() ;

        ECardSubmitter.refreshOnAccountChange();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is set up here with the adapter field created at construction, so data loaded
        // in onCreate is already in it.
        View view = inflater.inflate(R.layout.fragment_ecard_edit, container, false) ;
        initRecycler(view);
        return view ;
    }

    @Override
    public void onDestroyView() {
        // The dialog is closed together with the view; later progress messages then find no dialog
        // and are ignored.
        dismissProgressDialog();

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Clearing the activity and the listener stops guides and submit results from reaching a
        // host that has gone.
        adapter.attachActivity(null);
        super.onDetach();
        this.listener = null ;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed to PermissionHelper, which completes the flow that
        // onConfirm started.
        PermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppConstants2.logInfo(TAG, "onSaveInstanceState");
        // Only the camera path is saved, so a capture that finishes after recreation can still be
        // cropped.
        outState.putString(EXTRA_TAKE_PHOTO_FILE,takePhotoPath);
        super.onSaveInstanceState(outState);
    }

    //---------------权限申请------------------//

    private void restoreState(Bundle bundle){
        // A null bundle leaves workNo and takePhotoPath unchanged.
        if(bundle == null){
            return ;
        }
        workNo = bundle.getString(ARG_WORK_NO);
        takePhotoPath = bundle.getString(EXTRA_TAKE_PHOTO_FILE);
    }

    private void openAppSettings(DialogInterface dialog, int which){
        MoneyFormatter.openAppSettings(getContext());
    }

    private static void ignoreDialog(DialogInterface dialog, int which){
        // 取消
    }

    /**
     * Offers to continue or cancel the pending request. With no activity no dialog is shown and
     * the request is left unanswered.
     */
    @OnShowRationale({Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE})
    void showCameraRationale(PermissionRequest callback) {

        if(getActivity()==null){
            return ;
        }

        new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setMessage("拍照功能需要相机权限，是否允许使用相机？")
                .setPositiveButton("开始授权", (dialog, which) -> confirmCameraRationale(callback,dialog,which))
                .setNegativeButton("取消", (dialog, which) -> cancelCameraRationale(callback,dialog,which))
                .show();
    }

    /**
     * Denial only shows a long toast; the photo is not taken.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE})
    void onCameraPermissionDenied() {
        AppLog.warn(TAG, "OnPermissionDenied");
        showLongToast("获取相机权限、读写存储卡权限被拒绝，无法拍照!");
    }

    /**
     * proceed continues the system permission request, and cancel in the next helper ends it as
     * denied.
     */
    private static void confirmCameraRationale(PermissionRequest callback,DialogInterface dialog, int which){
        callback.proceed() ;
    }

    private static void cancelCameraRationale(PermissionRequest callback,DialogInterface dialog, int which){
        callback.cancel() ;
    }

    /**
     * After a permanent denial only the system settings screen can grant access, so this
     * non-cancellable dialog offers to open it.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE})
    void onCameraNeverAskAgain() {
        AppLog.warn(TAG, "OnNeverAskAgain");

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setMessage("在设置-应用-留影-权限中开启相机权限、读写存储卡权限，以正常使用拍照功能,是否现在去设置？")
                        .setPositiveButton("去设置", (dialog1, which) -> openAppSettings(dialog1, which))
                        .setNegativeButton("取消", (dialog1, which) -> ignoreDialog(dialog1, which))
                        .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds the system camera intent. When a camera app resolves, the output file goes to DCIM if
     * storage is mounted, otherwise to Pictures. The path is remembered for onActivityResult.
     */
    @NeedsPermission({Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE})
    public void takePhoto() {
        Context ctx = getActivity();
        if (ctx == null) {
            return;
        }
        //系统相机
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) ;

        File photoFile = null ;
        // Ensure that there's a camera activity to handle the intent
        if (captureIntent.resolveActivity(ctx.getPackageManager()) != null) {
            final File storageDir;
            if (isSdCardMounted()) {
                storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            } else {
                storageDir = null;
            }

            File baseFile = storageDir;
            // Falls back to Pictures when DCIM is null (storage not mounted) or does not exist.
            if (baseFile == null || !baseFile.exists()) {
                baseFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            }
            photoFile = createImageFile(baseFile, "IMG_", ".jpg");

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The file is passed as a URI from FileUtils.getUriForFile in EXTRA_OUTPUT, so the
                // full-size image is written to photoFile.
                Uri photoURI = FileUtils.getUriForFile(ctx, photoFile);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
        }

        // takePhotoPath is only updated when an output file was prepared.
        if(photoFile!=null){
            takePhotoPath = photoFile.getAbsolutePath() ;
        }

        // If no camera app resolved, the intent is still started, and ActivityNotFoundException is
        // caught and shown as an error toast.
        try {
            startActivityForResult(captureIntent,REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            AppLog.logError(TAG, "no camera activity");
            showToast("出错了!");
        }
    }
}
