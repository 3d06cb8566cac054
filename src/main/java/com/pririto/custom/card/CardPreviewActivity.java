/*
 * Lets the user review and edit the pages of a name card built from a template, then renders each
 * page to a JPEG, registers the card as a work on the server and hands it to the upload service.
 * Pages live in the static pagerModels list, which outlives any one activity; setPreviewModels
 * fills it, or buildPreviewModels fills it and pre-fills labelled text slots from the stored
 * VCard. Submitting runs in a fixed order: onCreateCard checks network, login and storage,
 * saveCardImages renders on the worker thread, createCardOnServer creates the work, uploadImages
 * queues it with UploadService, and goUploadingPage moves to the upload screen. Background threads
 * and network callbacks report back only by posting the MSG_ codes handled in onMessage. Image
 * component files collected while saving are later uploaded under the card number by
 * uploadPendingImages, and files recorded through addPendingUpload are deleted after that pass.
 */
package com.pririto.custom.card;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.NoticeDialogFragment;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.article.ReqUploadImage;
import com.pririto.custom.article.ResUploadImage;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.book.BookPreviewActivity;
import com.pririto.custom.define.AppDatabaseHelper;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.LogUtils;
import com.pririto.custom.define.OssToken;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.edit.EditAssetConstants;
import com.pririto.custom.edit.MeasureTextEditFragment;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.edit.model.AlbumTemplateFactory;
import com.pririto.custom.edit.model.PageRenderer;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.edit.model.SampledBitmapCache;
import com.pririto.custom.edit.model.TemplateModel;
import com.pririto.custom.edit.model.TextFitUtils;
import com.pririto.custom.edit.model.TextInfo;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PhotoLoader;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.upload.UploadHelper;
import com.pririto.custom.upload.UploadService;
import com.pririto.custom.upload.UploadingActivity;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.Md5Utils;
import com.pririto.custom.util.TaskExecutors;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.custom.view.ProgressDialog2;
import com.pririto.custom.view.RatioDatumMode;
import com.pririto.custom.view.RatioImageView;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements the listener interfaces of the label fragments and the required-page dialog. The
 * overridden getPapers, savePapers, getVCard, getPages, getDisplayName, onSelected, onNotShow and
 * onConfirm4 are how those collaborators read this screen's pages and hand results back to it.
 */
public class CardPreviewActivity extends BaseActivity implements NoticeDialogFragment.NoticeListener, LabelsEditFragment.LabelsEditListener, PageRequiredDialog.PageRequiredListener {
    private static final String LOG_TAG = CardPreviewActivity.class.getSimpleName();

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int REQUEST_EDIT_CARD = 1;
    private static final int REQUEST_LOGIN = 2;

    /**
     * Codes posted by the server creation flow and the upload thread. MSG_CREATE_START has no case
     * in onMessage, so it reaches the default branch.
     */
    private static final int MSG_CREATE_START = 10;
    private static final int MSG_CREATE_FAILED = 210;
    private static final int MSG_CREATE_SUCCESS = 211;
    private static final int MSG_CREATE_RESULT = 212;
    private static final int MSG_UPLOAD_QUEUE_FAILED = 213;
    private static final int MSG_UPLOAD_QUEUED = 214;

    /**
     * Codes for page saving and preview loading. They are only compared with Message.what, so
     * MSG_SAVE_FAILED having the value 1, like REQUEST_EDIT_CARD, causes no clash.
     */
    private static final int MSG_SAVE_FAILED = 1;
    private static final int MSG_IMAGES_DONE = 41;
    private static final int MSG_IMAGES_CANCELLED = 42;
    private static final int MSG_LOAD_ERROR = 33;
    private static final int MSG_SHOW_LOADING = 30;
    private static final int MSG_SHOW_PREVIEW = 32;
    private static final int MSG_IMAGE_PROGRESS = 40;
    private static final int MSG_PROGRESS = 31;

    private static final int MSG_UNUSED_50 = 50;

    // 卡片列表图片改变
    private static final int MSG_NOTIFY_CHANGED = 100;

    /**
     * Bundle keys shared by onSaveInstanceState and restoreInstanceState. Each field must use the
     * same key in both methods, or it is lost on recreation.
     */
    private static final String EXTRA_TEMPLATE_KEY = "EXTRA_TEMPLATE";
    private static final String EXTRA_CARD_ID_KEY = "EXTRA_CARD_ID";
    private static final String EXTRA_LOCAL_FILE_LIST_KEY = "EXTRA_LOCAL_FILE_LIST";
    private static final String EXTRA_PAGER_MODEL_KEY = "EXTRA_PAGER_MODEL";
    private static final String EXTRA_EDIT_LIST_KEY = "EXTRA_EDIT_LIST";
    private static final String EXTRA_SHOW_VCARD_EDIT_KEY = "EXTRA_SHOW_VCARD_EDIT";

    private static final String EXTRA_TEMPLATE_BASE_KEY = "EXTRA_TEMPLATE_BASE";

    /**
     * Pages of the card being made. The list is static, so it outlives the activity instance.
     * start clears it, setPreviewModels replaces it, and goUploadingPage clears it after
     * submission. restoreInstanceState refills it from the bundle only when it is empty.
     */
    private static final ArrayList<PaperModel> pagerModels = new ArrayList<>();

    private PreviewAdapter adapter = new PreviewAdapter(this);
    private RecyclerView recyclerView;
    /**
     * Page indexes (PaperModel.getIndex, not adapter positions) that the user has opened in the
     * editor. The adapter holds this same list to decide the edit hint and which pages are
     * unfilled, and the list is saved across recreation.
     */
    private final ArrayList<Integer> editedIndexes = new ArrayList<>();
    /**
     * Pages already rendered to JPEG. saveCardImages reuses an entry by page index instead of
     * rendering that page again. onItemClick drops the entry and its file, so a page the user
     * reopens is rendered anew.
     */
    private final ArrayList<SavedImage> savedImages = new ArrayList<>();
    /**
     * Paths of files to delete at the end of the next uploadPendingImages pass. The list is static
     * so that other screens can add to it through addPendingUpload.
     */
    private static final ArrayList<String> pendingUploadPaths = new ArrayList<>();
    /**
     * Files of image components gathered by saveCardImages, which uploadPendingImages uploads
     * under the card number. The list is cleared at the start of each save pass, so it always
     * matches the pages rendered last.
     */
    private static final ArrayList<String> tempFilePaths = new ArrayList<>();

    /**
     * Receives every MSG_ code. The worker thread, the upload thread and the Retrofit callbacks
     * post here instead of touching views directly.
     */
    private Handler handler = new ActivityPresenter(this);

    private boolean backPressPending = false;

    private ProductEditItem template = null;

    private String templateId;
    /**
     * Server work number, set when MSG_CREATE_SUCCESS or MSG_CREATE_RESULT arrives. Once it is
     * set, createCardOnServer skips creation and only queues the upload again, and deleteCard uses
     * it to remove the work.
     */
    private String cardNo;

    /**
     * Background looper that runs saveCardImages so that page rendering stays off the UI thread.
     * It is started in onCreate and quit in onDestroy.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;

    private ProgressDialog2 progressDialog;

    /**
     * pageCount is fixed when onCreateCard starts a pass. savedCount is incremented on the worker
     * thread after each page and read when MSG_IMAGE_PROGRESS arrives to compute the percentage.
     */
    private int pageCount;
    private int savedCount;

    /**
     * uploadService is taken lazily from uploadBinder, which the connection stores once the bind
     * made in onStart succeeds. uploadImages reports a queue failure when neither is available.
     */
    private UploadService uploadService;
    private UploadService.LocalBinder uploadBinder;

    /**
     * True when the screen was launched through start. While it is set, back leaves without the
     * delete dialog. savePapers resets it and then opens the front cover in the editor.
     */
    private boolean showVCardEdit;

    //服务器相关
    private String userId;
    private SharedPreferences prefs;
    private App app;
    /**
     * Template settings copied by loadTemplateSettings: the paper size id, the page pixel size
     * used for assets and the preview ratio, the update time sent as the template version, the
     * template id and the minimum page count.
     */
    private String sizeType;
    private int imageWidth;
    private int imageHeight;
    //最小页数
    private int requiredPageCount;
    /**
     * Sent as the template version in the create request.
     */
    private long templateVersion;
    private int templateType;

    /**
     * Default print size. It is replaced by whatever the bundle carries under PRINT_SIZE_TYPE.
     */
    private CustomSize printSize = CustomSize.CardSize;

    private LabelsEditFragment vcardEditFragment;
    private LabelSelectFragment cardFragment;
    private View tipView;
    /**
     * Ensures the first-use label tip is considered at most once per activity instance.
     */
    private boolean tipShown;
    /**
     * Placeholder until onCreate reads the real screen width. That width sizes the preview
     * thumbnails and is passed to the editor.
     */
    private int screenWidth = 256;

    // 第一次编辑提醒保存成书
    private boolean showBookTip = true;

    /**
     * Account id for which ossToken was fetched. refreshOssToken drops the token when the current
     * account differs.
     */
    private static String cachedAccountId;

    /**
     * Upload credentials shared by every background upload pass. They are reused until
     * UploadHelper reports them expired.
     */
    private static OssToken ossToken;

    /**
     * Returns the unfilled pages stored by showTemplateSelectDialog, so the required-page dialog
     * lists exactly what the Next check found. The value is null until that dialog has been opened
     * once.
     */
    @Nullable
    @Override
    public ArrayList<PaperModel> getPages() {
        return pendingModels;
    }

    /**
     * A rendered page file tied to its page index. It is Parcelable so that savedImages survives
     * activity recreation.
     */
    private static class SavedImage implements Parcelable {
        int pageIndex;
        String filePath;
        /**
         * Each new image gets a fresh id. An image read back from a parcel keeps its stored id
         * instead.
         */
        String uuid = MoneyFormatter.newUuid();

        long createTime;

        /**
         * When this is non-empty, onItemClick refuses to reopen the page in the editor.
         */
        String lockReason;

        public SavedImage() {

        }

        public static final Creator<SavedImage> CREATOR = new Creator<SavedImage>() {

            @Override
            public SavedImage createFromParcel(Parcel source) {
                return new SavedImage(source);
            }

            @Override
            public SavedImage[] newArray(int size) {
                return new SavedImage[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match the Parcel constructor exactly. A new field has to
            // be written and read at the same position in both methods.
            dest.writeInt(pageIndex);
            dest.writeString(filePath);
            dest.writeString(uuid);
            dest.writeLong(createTime);
            dest.writeString(lockReason);
        }

        /**
         * Reads the fields in the order writeToParcel wrote them.
         */
        protected SavedImage(Parcel in) {
            pageIndex = in.readInt();
            filePath = in.readString();
            uuid = in.readString();
            createTime = in.readLong();
            lockReason = in.readString();
        }
    }

    /**
     * Used by the progress dialog's cancel listener.
     */
    private static void dismissDialog(DialogInterface dialog) {
        dialog.dismiss();
    }

    /**
     * Snapshot of the unfilled pages for the required-page dialog, read back through getPages.
     */
    private ArrayList<PaperModel> pendingModels;

    /**
     * Only records the binder. A disconnect leaves uploadBinder and uploadService as they were.
     */
    private ServiceConnection uploadConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadBinder = (UploadService.LocalBinder) service;
        }
    };

    /**
     * Builds the template's default pages with its minimum image count, pre-fills empty keyed
     * labels from the stored VCard, and replaces the static page list. A null build posts
     * MSG_LOAD_ERROR, which closes the screen. With no stored VCard, the pages are kept exactly as
     * built.
     */
    private void buildPreviewModels() {
        ArrayList<PaperModel> previewModels = AlbumTemplateFactory.buildPages(template, template.getMinImages());
        if (previewModels == null) {
            handler.sendEmptyMessage(MSG_LOAD_ERROR);
            return;
        }
        ArrayList<PaperModel> pages = new ArrayList<>();
        VCard vcard = VCardStore.getInstance().getCard();
        for (PaperModel page : previewModels) {
            // 填入vcard内容
            if (vcard != null) {
                for (PaperModel.LabelSlot labelText : page.getLabelTexts()) {
                    // key类型
                    TemplateModel.Label label = labelText.label;
                    // Only labels that are bound to a VCard key and still empty are filled, so
                    // text the user already entered is never overwritten.
                    if (!TextUtils.isEmpty(label.key) && TextUtils.isEmpty(labelText.text.getText())) {
                        // A slot without text settings gets default ones before any text can be
                        // set on it.
                        if (labelText.text.textInfo == null) {
                            labelText.text.textInfo = TextInfo.cloneDefault();
                        }
                        labelText.text.textInfo.setText(vcard.getValueOfType(label.key, label.name));
                        if (!TextUtils.isEmpty(labelText.text.textInfo.getText())) {
                            // Single-line slots that have a minimum size simply use that size.
                            // Every other slot is measured to find the largest size that fits its
                            // box.
                            if (labelText.text.textInfo.getSizeMin() > 0 && labelText.text.lines <= 1) {
                                labelText.text.textInfo.setSize(labelText.text.textInfo.getSizeMin());
                            } else {
                                // 设置字号能显示的最大值
                                TextPaint textPaint = TextFitUtils.createPaint(labelText.text.textInfo);
                                String text = labelText.text.textInfo.getText();
                                int width = labelText.text.width;
                                // 类标签要减去标签宽度
                                if (labelText.text instanceof PaperModel.LabelComp) {
                                    PaperModel.LabelComp labelComp = (PaperModel.LabelComp) labelText.text;
                                    if (!labelComp.isBesideAlign()) {
                                        int labelWidth = labelComp.labelWidth;
                                        String labelName = label.text == null ? "" : label.text;
                                        // 指定标签宽度
                                        if (labelWidth > 0) {
                                            width -= labelWidth;
                                            if (width <= 0) {
                                                width = 0;
                                            }
                                        } else {
                                            // 非指定标签宽度
                                            // 这里只计算文本缩放
                                            text = labelName + text;
                                            width -= label.iconWidth;
                                        }
                                    }
                                }
                                // The line count is taken as at least 1, so a slot with lines set
                                // to 0 is fitted as a single line.
                                final float textSize = TextFitUtils.resolveTextSize(textPaint, labelText.text.textInfo, text, width, labelText.text.height, Math.max(1, labelText.text.lines));
                                labelText.text.textInfo.setSize(textSize);
                            }
                            // 编辑界面过滤
                            String trimText = MeasureTextEditFragment.TextFitFilter.trimToModel(labelText.text instanceof PaperModel.LabelComp ? MeasureTextEditFragment.MeasureModel.fromLabelComp((PaperModel.LabelComp) labelText.text) : MeasureTextEditFragment.MeasureModel.fromTextComp(labelText.text, 0));
                            labelText.text.textInfo.setText(trimText);
                        }
                    }
                }
            }
            // Resets the draw flag. The save render sets it to 2 only for its own duration.
            page.setDrawFlag(0);
            pages.add(page);
        }
        // The shared list is replaced only after every page is built, so the early return on a
        // failed build leaves it untouched.
        pagerModels.clear();
        pagerModels.addAll(pages);
    }

    /**
     * True until markBookTipShown stores version 1 in preferences. It is also false once
     * showBookTip has run in this instance. Preferences are loaded here if they are not loaded
     * yet.
     */
    private boolean shouldShowBookTip() {
        if (!showBookTip) {
            return false;
        }
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        int version = prefs.getInt("BOOK_TIP_VERSION", 0);
        return version < 1;
    }

    /**
     * A visible guide tip absorbs the first back press, and only the next press can leave the
     * screen.
     */
    private void onBackRequested() {
        // 先隐藏说明
        if (tipView.getVisibility() == View.VISIBLE) {
            tipView.setVisibility(View.GONE);
            return;
        }
        // vcard编辑不退出
        if (!showVCardEdit && !pagerModels.isEmpty()) {
            showExitDialog();
        } else {
            finish();
        }
    }

    /**
     * Back during processing is ignored for the first 5 seconds after onCreate. After that it
     * finishes the screen when there are no pages, or it posts MSG_SHOW_PREVIEW, which redisplays
     * the list and dismisses the progress dialog.
     */
    private void onBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && System.currentTimeMillis() - startTime > 5000) {
            if (pagerModels.isEmpty()) {
                finish();
            } else {
                Message.obtain(handler, MSG_SHOW_PREVIEW).sendToTarget();
            }
        }
    }

    /**
     * Next first confirms whichever label fragment is visible, then requires the list to be
     * loaded. Pages not yet edited, or still missing required text, open the required-page dialog.
     * Only a complete card with a network connection reaches the submit dialog.
     */
    private void onNextClicked() {
        if (cardFragment != null && cardFragment.isVisible()) {
            cardFragment.confirmSelection();
            return;
        }
        if (vcardEditFragment != null && vcardEditFragment.isVisible()) {
            vcardEditFragment.confirm();
            return;
        }
        if (!loaded) {
            showShortToast("加载中,请稍后");
            return;
        }
        ArrayList<PaperModel> unFilledModels = adapter.getUnfilledModels();
        if (!unFilledModels.isEmpty()) {
            showTemplateSelectDialog(unFilledModels);
        } else {
            if (!BApp.isNetworkConnected()) {
                showShortToast("无法连接到网络!");
            } else {
                showSubmitDialog();
            }
        }
    }

    /**
     * Maps a 1-based page index to its title. Example with a count of 3: index 1 (and any index
     * below it) is the front, index 2 gives the title for page 1, and index 3 or higher gives the
     * back.
     */
    public static String pageLabel(int index, int count) {
        return index <= 1 ? "正面" : index < count ? ("第" + (index - 1) + "页") : "背面";
    }

    /**
     * Set once the pages are in the adapter. Until then, Next only shows a loading toast.
     */
    private boolean loaded;

    /**
     * Clears the field even when the dialog is not showing, so the next showProgress starts fresh.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        this.progressDialog = null;
    }

    /**
     * Writes the bitmap as a JPEG at quality 95 to a new temp file. Returns null when the bitmap
     * is null, no storage directory exists, or compressing or writing fails. The stream is closed
     * in every case.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        if (bitmap == null) {
            AppLog.error(LOG_TAG, "图片为空,保存失败");
            return null;
        }
        boolean succeeded;
        File file = this.createTempFile();
        if (file == null) {
            AppLog.error(LOG_TAG, "保存路径异常");
            return null;
        }
        BufferedOutputStream bos = null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            succeeded = bitmap.compress(Bitmap.CompressFormat.JPEG, 95,
                    bos);
        } catch (Exception e) {
            succeeded = false;
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!succeeded) {
            try {
                AppLog.error(LOG_TAG,
                        "保存失败:" + file.getCanonicalPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        return file;
    }

    /**
     * Records version 1 so that shouldShowBookTip returns false from then on, including in later
     * sessions.
     */
    private void markBookTipShown() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        prefs.edit().putInt("BOOK_TIP_VERSION", 1).apply();
    }

    /**
     * Replaces the shared page list with the given pages, sorted by page index with null entries
     * first. Passing the shared list itself does nothing, because clearing it first would empty
     * the source. Example: pages with indexes 3, 1, 2 end up ordered 1, 2, 3.
     */
    public static void setPreviewModels(@NonNull List<PaperModel> pages) {
        if (pagerModels != pages) {
            pagerModels.clear();
        } else {
            return;
        }
        if (!pages.isEmpty()) {
            pagerModels.addAll(pages);
            Collections.sort(pagerModels, new Comparator<PaperModel>() {
                @Override
                public int compare(PaperModel lhs, PaperModel rhs) {
                    if (lhs == null && rhs == null) {
                        return 0;
                    }
                    if (lhs == null) {
                        return -1;
                    }
                    if (rhs == null) {
                        return 1;
                    }
                    return lhs.getIndex() - rhs.getIndex();
                }
            });
        }
    }

    /**
     * Shown when creation fails with result code 51. Confirming starts the one-key login flow, and
     * cancelling does nothing.
     */
    private void showBindPhoneDialog() {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onConfirm() {
                goLogin();
            }

            @Override
            public void onCancel() {

            }
        };
        ConfirmDialog dialogFragment = new ConfirmDialog(this,
                "必须绑定手机号码才能制作\n是否绑定手机号码?", "取消", "绑定", listener);
        dialogFragment.show();
    }

    /**
     * Confirming logs an analytics event and deletes the server work if one exists. It also
     * deletes the rendered page files and the pending temporary files, then closes the screen.
     */
    private void showExitDialog() {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void onConfirm() {
                //本地统计
                MobclickAgent.onEvent(CardPreviewActivity.this, "card_cancel_create");

                deleteCard();
                deleteSavedFiles();
                clearPendingUploads();
                finish();
            }

            @Override
            public void onCancel() {

            }
        };
        ConfirmDialog dialog = new ConfirmDialog(this,
                "退出后将删除当前作品,是否退出?", "取消", "退出并删除", listener);
        dialog.show();
    }

    /**
     * The message holds only a red warning when the device is not on WiFi, and is empty otherwise.
     * Confirming starts onCreateCard.
     */
    private void showSubmitDialog() {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                onCreateCard();
            }

            @Override
            public void onCancel() {

            }
        };
        StringBuilder sb = new StringBuilder();
        if (!BApp.isWifiConnected(this)) {
            sb.append("<font color='#fa5056'>当前非WiFi网络</font><br/>");
        }
        Spanned spanned = Html.fromHtml(sb.toString());
        ConfirmDialog dialog = null;
        dialog = new ConfirmDialog(this, spanned, "返回编辑", "确认提交", listener);
        dialog.setGravity(Gravity.LEFT, Gravity.CENTER).setIconResId(R.drawable.ic_card_submit_tip).setButtonSelected(false, true);
        dialog.show();
    }

    /**
     * Clears showBookTip first, so shouldShowBookTip returns false for the rest of this instance.
     */
    private void showBookTip() {
        showBookTip = false;
        DialogFragment dialog = NoticeDialogFragment.newInstance(R.drawable.ic_card_submit_tip, "");
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
        dialog.show(getSupportFragmentManager(),
                NoticeDialogFragment.class.getName());
    }

    /**
     * Reuses the fragment found under its class-name tag, showing it and handing it the current
     * pages. Otherwise it creates one in the vcard_edit_fragment container, replacing whatever is
     * there. Does nothing when isAlive is false.
     */
    private void showVCardEditFragment() {
        if (!isAlive()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        final String fname = LabelsEditFragment.class.getName();
        vcardEditFragment = (LabelsEditFragment) fm.findFragmentByTag(fname);
        if (vcardEditFragment != null) {
            fm.beginTransaction().show(vcardEditFragment).commit();
            vcardEditFragment.setData(0, pagerModels);
        } else {
            vcardEditFragment = LabelsEditFragment
                    .newInstance(0);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.vcard_edit_fragment,
                            vcardEditFragment, fname).commit();
        }
    }

    //显示名片编辑界面
    private void showCardFragment() {
        if (!isAlive()) {
            return;
        }
        // The guide tip is considered only on the first call in this instance and is shown only if
        // GuideTipPrefs has not recorded it yet. It is marked shown before it is displayed, so it
        // appears once. A tap hides it, and so does back through onBackRequested.
        if (!tipShown) {
            tipShown = true;
            if (GuideTipPrefs.shouldShowGuideCardEditLabelTip(prefs)) {
                GuideTipPrefs.markGuideCardEditLabelTipShown(prefs);
                tipView.setVisibility(View.VISIBLE);
                tipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipView.setVisibility(View.GONE);
                    }
                });
            }
        }
        // Follows the same reuse-or-replace pattern as showVCardEditFragment. Both fragments use
        // the vcard_edit_fragment container, so adding one replaces the other.
        FragmentManager fm = getSupportFragmentManager();
        final String fname = LabelSelectFragment.class.getName();
        cardFragment = (LabelSelectFragment) fm.findFragmentByTag(fname);
        if (cardFragment != null) {
            fm.beginTransaction().show(cardFragment).commit();
            cardFragment.updatePapers(0, pagerModels);
        } else {
            cardFragment = LabelSelectFragment
                    .newInstance(0);

            getSupportFragmentManager().beginTransaction().replace(R.id.vcard_edit_fragment,
                    cardFragment, fname).commit();
        }
    }

    /**
     * 显示必填项对话框
     *
     * @param pagerModels 必填项模板列表
     */
    private void showTemplateSelectDialog(ArrayList<PaperModel> pagerModels) {
        if (!isAlive()) {
            return;
        }
        // getPages() returns this list to the dialog that is about to open.
        pendingModels = pagerModels;
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment dialog = PageRequiredDialog.newInstance();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE,
                R.style.Dialog_NoTitleNoFramePadding);
        dialog.show(fm, PageRequiredDialog.class.getName());
    }

    /**
     * Ignores empty and duplicate paths. Recorded files are deleted after the next
     * uploadPendingImages pass, which includes the one started by clearPendingUploads.
     */
    public static void addPendingUpload(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (pendingUploadPaths.contains(path)) {
            return;
        }
        pendingUploadPaths.add(path);
    }

    /**
     * Lists the names of every unfilled required text slot across all pages in one toast, then
     * opens the VCard editor. Returns quietly when nothing is missing.
     */
    private void showUnfilledFields() {
        ArrayList<PaperModel.LabelSlot> labelTexts = new ArrayList<>();
        for (PaperModel model : pagerModels) {
            labelTexts.addAll(model.getUnFilledTextComps());
        }
        if (labelTexts.isEmpty()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("请填写:");
        for (PaperModel.LabelSlot labelText : labelTexts) {
            sb.append(FormatUtils.nullToEmpty(labelText.label.name)).append(" ");
        }
        showShortToast(sb.toString());
        // vcard编辑
        showVCardEditFragment();
    }

    /**
     * Storage is checked only before the first render, when no page is saved yet, and requires 2
     * MB per page. Example: 2 pages need at least 4 MB free in the books directory. The method
     * resets cancelled and shows a progress dialog with buttons before handing rendering to the
     * worker thread.
     */
    private void onCreateCard() {
        //本地统计
        MobclickAgent.onEvent(this, "card_create");

        if (!BApp.isNetworkConnected()) {
            showNoNetworkToast();
            return;
        }

        if (!checkLogin()) {
            return;
        }
        if (savedImages.isEmpty()) {
            File booksDir = PhotoLoader.getBooksDir();
            if (booksDir == null) {
                showShortToast("找不到存储卡!");
                return;
            }
            // 剩余空间m
            long availableM = MoneyFormatter.getAvailableBytes(booksDir
                    .getAbsolutePath()) / 1024 / 1024;
            AppLog.error(LOG_TAG, "可用空间:" + availableM + "M");
            if (availableM < pagerModels.size() * 2L) {
                showShortToast("存储空间不足!");
                return;
            }
        }

        pageCount = pagerModels.size();
        cancelled = false;
        showProgress(true);
        startSaveImages();
    }

    /**
     * Volatile because the main thread sets it while the worker thread checks it after each page.
     */
    private volatile boolean cancelled;

    /**
     * Runs uploadImages on a new thread. A null card number ends the flow with a failure toast
     * instead.
     */
    private void startUploadThread(final String cardNo) {
        if (cardNo == null) {
            showShortToast("创建失败!");
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                uploadImages(cardNo);
            }
        }).start();
    }

    /**
     * Replaces any showing progress dialog with a new one that neither touch nor back can cancel.
     * Its cancel button posts MSG_IMAGES_CANCELLED, and every key press goes to onProgressKey,
     * which consumes it.
     */
    private void showProgress(boolean showButtons) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog2(this, 100,
                "", "正在处理中...", "", new ProgressDialog2.ProgressDialogListener() {

            @Override
            public void onCancel() {
                onProgressCancelled();
            }

        }
        );
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setShowButtons(showButtons);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return onProgressKey(dialog, keyCode, event);
            }
        });
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dismissDialog(dialog);
            }
        });
        progressDialog.show();
    }

    /**
     * Installs the click listener before the adapter is attached, so the first bind already has
     * it.
     */
    private void initRecycler() {
        adapter.setListener(new PreviewAdapterListener());
        disableChangeAnimations(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Entry point for the screen. Clearing the shared pages and setting the VCard-edit flag make
     * onCreate build fresh pages from the template. Does nothing without a context or a template
     * id.
     */
    public static void start(final Context context, final String templateId,
                             final CustomSize printSize) {
        if (context == null || TextUtils.isEmpty(templateId)) {
            return;
        }
        pagerModels.clear();
        final Intent intent = new Intent(context, CardPreviewActivity.class);
        Bundle extras = new Bundle(4);
        extras.putString("TEMPLATE_ID", templateId);
        extras.putParcelable("PRINT_SIZE_TYPE", printSize);
        extras.putBoolean(EXTRA_SHOW_VCARD_EDIT_KEY, true);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Without a user id, the user is sent to login. onActivityResult refreshes userId when login
     * succeeds, and the user must submit again.
     */
    private boolean checkLogin() {
        if (TextUtils.isEmpty(userId)) {
            showShortToast("请先登录");
            // 跳转登录界面
            this.startActivityForResult(LoginActivity.getLoginIntent(this), REQUEST_LOGIN);
            return false;
        }
        return true;
    }

    private void goLogin() {
        LoginActivity.prepareOneKeyLoginIfNeeded(this);
    }

    /**
     * Opens the editor for each page flagged as front cover. If several pages carry the flag, each
     * one is launched in turn.
     */
    private void editFrontCover() {
        for (PaperModel model : pagerModels) {
            if (model.isFrontCover()) {
                openEditor(model, false);
            }
        }
    }

    /**
     * Passes the page's adapter position, not its page index. The page index is recorded in
     * editedIndexes before the editor opens, so the page counts as edited even if the user returns
     * without changes. A null intent from CardEditActivity stops the method before anything is
     * recorded.
     */
    private void openEditor(PaperModel pagerModel, boolean fromSelection) {
        if (pagerModel == null) {
            return;
        }
        int outIndex = adapter.models.indexOf(pagerModel);
        Intent intent = CardEditActivity.newIntent(this, outIndex, screenWidth, adapter.pageTitle(pagerModel), printSize, fromSelection);
        if (intent == null) {
            return;
        }
        if (!editedIndexes.contains(pagerModel.getIndex())) {
            editedIndexes.add(pagerModel.getIndex());
        }
        startActivityForResult(intent, REQUEST_EDIT_CARD);
    }

    /**
     * Converts current of count into a percentage, dividing by 100 when count is 0 or less.
     * Example: 3 of 12 gives 25.
     */
    private void updateUploadProgress(int current, int count) {
        if (progressDialog == null) {
            return;
        }
        int progress = current * 100 / (count <= 0 ? 100 : count);
        progressDialog.setProgressAndMessage(progress, "加载中...");
    }

    /**
     * Starts uploading the collected component images under the work id. It then clears the shared
     * pages so that a later start begins fresh, opens the upload screen, broadcasts EXIT_TEMPLATE
     * and finishes.
     */
    private void goUploadingPage(App app) {
        uploadPendingImages(app.getAppid(), getApplicationContext());
        pagerModels.clear();
        UploadingActivity.startWithOptions(this,
                app.getProductType(), app.getAppid(), app.getCartId(), true, false, false);
        BroadcastHelper.sendAction(this, BroadcastHelper.LocalAction.EXIT_TEMPLATE);
        finish();
    }

    /**
     * Opens the works page only when a card number exists. The broadcast and finish happen either
     * way.
     */
    private void openWorks() {
        BroadcastHelper.sendAction(this, BroadcastHelper.LocalAction.EXIT_TEMPLATE);
        if (!TextUtils.isEmpty(cardNo)) {
            WebViewWorksActivity.launchWithType(CardPreviewActivity.this, "namecard", cardNo);
        }
        finish();
    }

    /**
     * May be called from any thread, because the dialog and toast are moved onto the UI thread.
     */
    private void onUploadFailed() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissProgress();
                showShortToast("上传失败!");
            }
        });

    }

    /**
     * With no card number and no context, uploadPendingFiles skips uploading and only deletes the
     * recorded pending files. The collected temp paths are discarded.
     */
    public static void clearPendingUploads() {
        uploadPendingImages(null, null);
    }

    // 上传收集到的图片并删除临时文件
    public static void uploadPendingImages(final String cardNo, final Context context) {
        // Both lists are copied and cleared on the calling thread, so the background pass works on
        // copies and later additions go to the next pass. When no pending path is recorded, no
        // pass runs, although the temp list has already been cleared.
        final ArrayList<String> tempPaths = new ArrayList<>(tempFilePaths);
        tempFilePaths.clear();
        final ArrayList<String> uploadPaths = new ArrayList<>(pendingUploadPaths);
        if (uploadPaths.isEmpty()) {
            return;
        }
        pendingUploadPaths.clear();
        TaskExecutors.getSharedPool().execute(new Runnable() {
            @Override
            public void run() {
                uploadPendingFiles(context, tempPaths, cardNo, uploadPaths);
            }
        });
    }

    /**
     * Called once per file during an upload pass. An empty cached id, or a change of account,
     * discards the token. A missing or expired token is then fetched again with the argument
     * "card".
     */
    private static void refreshOssToken() {
        if (TextUtils.isEmpty(cachedAccountId)) {
            cachedAccountId = Account.getCurrentUserId();
            ossToken = null;
        } else {
            String accountId = Account.getCurrentUserId();
            if (!cachedAccountId.equals(accountId)) {
                cachedAccountId = accountId;
                ossToken = null;
            }
        }
        if (UploadHelper.isTokenExpired(ossToken)) {
            if (ossToken != null) {
                OSSLog.logDebug(" token expired: " + ossToken.expiration);
            }
            ossToken = UploadHelper.fetchUploadToken("card");
        }
    }

    /**
     * 是否有未填写完整的页
     */
    private boolean hasUnfilledModels() {
        // True as soon as one page reports that its required components are not all filled.
        for (PaperModel page : pagerModels) {
            if (!page.isNeedCompAllFilled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the thread from startUploadThread. It takes the service from the binder if the
     * connection has already arrived. If there is no service, or the service declines the request,
     * it posts MSG_UPLOAD_QUEUE_FAILED; otherwise it posts MSG_UPLOAD_QUEUED with the card number.
     */
    private void uploadImages(final String cardNo) {
        if (uploadService == null) {
            if (uploadBinder != null) {
                uploadService = uploadBinder.getService();
            }
        }
        boolean succeeded = false;
        if (uploadService != null) {
            succeeded = uploadService.requestUploadForApp(cardNo);
        }
        if (succeeded) {
            Message.obtain(handler, MSG_UPLOAD_QUEUED, cardNo).sendToTarget();
        } else {
            handler.sendEmptyMessage(MSG_UPLOAD_QUEUE_FAILED);
        }
    }

    /**
     * The parameters shadow the static lists of the same names and hold the copies taken by
     * uploadPendingImages. Uploads happen only when there is a context, a card number and at least
     * one temp file. Each file's exception is caught so the remaining files continue, and the
     * deletion loop runs in every case.
     */
    private static void uploadPendingFiles(Context context, final ArrayList<String> tempFilePaths, String cardNo,
                                           ArrayList<String> pendingUploadPaths) {
        try {
            if (context != null && !tempFilePaths.isEmpty() && !TextUtils.isEmpty(cardNo)) {
                for (String path : tempFilePaths) {
                    try {
                        File tempFile = new File(path);
                        if (!tempFile.exists()) {
                            continue;
                        }
                        AppLog.info(LOG_TAG, "upload used temp file:" + path);
                        // The token is checked for each file, so a long pass renews it once it
                        // expires or the account changes.
                        refreshOssToken();
                        if (ossToken == null) {
                            AppLog.info(LOG_TAG, "sts failed:" + path);
                            continue;
                        }
                        UploadHelper.ImageBean imageBean = new UploadHelper.ImageBean();
                        imageBean.file = path;

                        // 以原图大小最小为3000压缩后上传
                        Bitmap bitmap = BitmapUtils.decodeScaledToFit(tempFile.getPath(), 3000, 3000, true, true);
                        // The scaled copy sits beside the original file. When it is written, it
                        // replaces the original in the upload and is added to the deletion list.
                        // Otherwise the original file is uploaded unchanged.
                        String smallPath = path + ".small.temp";
                        if (bitmap != null && !bitmap.isRecycled()) {
                            BufferedOutputStream bos;
                            boolean succeeded;
                            bos = new BufferedOutputStream(
                                    new FileOutputStream(smallPath));
                            succeeded = bitmap.compress(
                                    Bitmap.CompressFormat.JPEG, 90, bos);
                            try {
                                bos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 回收掉
                            BitmapUtils.recycleBitmap(bitmap);
                            if (succeeded) {
                                // 如果生成成功，使用生成的文件
                                File small = new File(smallPath);
                                if (small.exists()) {
                                    imageBean.file = smallPath;
                                    //回收时删除
                                    pendingUploadPaths.add(smallPath);
                                }
                            }
                        }

                        // Waits 1 s before each upload, and 1 s more before the single retry. A
                        // second failure is only logged.
                        Thread.sleep(1000);

                        // Files are stored in the res folder under the card number.
                        final String cardPath = cardNo + "/res";
                        BaseResult ret = UploadHelper.uploadImage(context, ossToken,
                                null, cardPath, imageBean);
                        if (!ret.isSuccess()) {
                            // 重试
                            Thread.sleep(1000);
                            ret = UploadHelper.uploadImage(context, ossToken,
                                    null, cardPath, imageBean);
                        }
                        AppLog.info(LOG_TAG, "uploadImage :" + ret.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // 清除图片
            for (String filePath : pendingUploadPaths) {
                // The deletion list also contains the scaled copies made above, so those are
                // removed together with the recorded pending files.
                if (TextUtils.isEmpty(filePath)) {
                    continue;
                }
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //异步处理
    private void startSaveImages() {
        // 释放缓存，降低内存占用率
        ImageLoader.getInstance().clearMemory(this);
        System.gc();

        // Rendering runs on the worker looper, where tasks run in the order they were posted.
        // MSG_IMAGES_CANCELLED removes any task that has not started yet.
        workerHandler.post(new Runnable() {

            @Override
            public void run() {
                saveCardImages();
            }
        });
    }

    /**
     * 保存图片,创建保存信息
     */
    private void saveCardImages() {
        // Runs on the worker thread. Any failure or cancellation posts a single message and stops
        // the pass. Success posts MSG_IMAGE_PROGRESS after each page and then MSG_IMAGES_DONE.
        try {
            Canvas canvas = new Canvas();
            // Clamps the canvas's maximum bitmap size to between 2048 and 4096 on each axis.
            // Example: a reported 8192 x 1024 becomes 4096 x 2048.
            Point size = MoneyFormatter.getMaxBitmapSize(canvas);
            // 至少为2048
            size.x = Math.max(size.x, 2048);
            size.y = Math.max(size.y, 2048);

            int max = 4096;
            size.x = Math.min(size.x, max);
            size.y = Math.min(size.y, max);
            // The counter restarts with each pass, so progress reflects only the current pass.
            savedCount = 0;
            tempFilePaths.clear();
            for (PaperModel pagerModel : pagerModels) {
                // 保存图片
                SavedImage image = findSavedImage(pagerModel.getIndex());
                if (image == null) {
                    // The draw flag is 2 during the save render and goes back to 0, the value used
                    // for previews, right after it.
                    pagerModel.setDrawFlag(2);
                    image = renderPageImage(pagerModel, size.x, size.y);
                    pagerModel.setDrawFlag(0);
                    if (image != null) {
                        savedImages.add(image);
                    }
                }
                if (image == null) {
                    handler.sendEmptyMessage(MSG_SAVE_FAILED);
                    return;
                }
                // Cancellation is checked after each page, so the page in progress still finishes
                // and stays in savedImages for reuse.
                if (cancelled) {
                    handler.sendEmptyMessage(MSG_IMAGES_CANCELLED);
                    return;
                }

                // 收集图片组件路径
                for (PaperModel.ImageTextComp comp : pagerModel.getImageTexts()) {
                    if (TextUtils.isEmpty(comp.file())) {
                        continue;
                    }
                    if (tempFilePaths.contains(comp.file())) {
                        continue;
                    }
                    tempFilePaths.add(comp.file());
                }

                savedCount++;
                // 消息通知更新进度
                handler.sendEmptyMessage(MSG_IMAGE_PROGRESS);
            }
            // 直接创建
            handler.sendEmptyMessage(MSG_IMAGES_DONE);
        } catch (Exception e) {
            LogUtils.errorWithThrowable(LOG_TAG, "doSaveCardImages异常", e);
            handler.sendEmptyMessage(MSG_SAVE_FAILED);
        }

    }

    /**
     * 必须工作线程中调用
     *
     * @param model  : 图片模型
     * @param width  :宽
     * @param height :高
     * @return 渲染的图片
     */
    private SavedImage renderPageImage(PaperModel model, int width, int height) {
        final long startTime = System.nanoTime();
        // A sampled bitmap cache sized to the target is created for this render only and cleared
        // right after it, before the JPEG is written.
        SampledBitmapCache cache = new SampledBitmapCache(width, height, true);
        model.setDrawFlag(2);
        Bitmap saveBitmap = PageRenderer.createBitmap(model, cache);
        cache.getCache().clear();
        // Logs the milliseconds spent rendering. The second log gives the total including the
        // save.
        AppLog.error(LOG_TAG, "create:" + (System.nanoTime() - startTime) / 1000000);
        if (saveBitmap == null) {
            return null;
        }
        File file = saveBitmapToFile(saveBitmap);
        // The bitmap is recycled once the write is attempted, whether or not it succeeded, because
        // only the file is kept.
        BitmapUtils.recycleBitmap(saveBitmap);
        AppLog.error(LOG_TAG, "save:" + (System.nanoTime() - startTime) / 1000000);
        if (file != null) {
            SavedImage savedImage = new SavedImage();
            savedImage.filePath = file.getAbsolutePath();
            savedImage.pageIndex = model.getIndex();
            return savedImage;
        } else {
            return null;
        }
    }

    /**
     * Deletes every rendered page file and forgets the entries, so a later submit renders all
     * pages again. Exceptions are only printed.
     */
    private void deleteSavedFiles() {
        try {
            new ArrayList<>(savedImages.size());
            for (SavedImage image : savedImages) {
                new File(image.filePath).delete();
            }
            savedImages.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each time the activity starts. onDestroy unbinds through unbindSafely.
     */
    @Override
    public void onStart() {
        super.onStart();
        bindUploadService(uploadConnection);
    }

    /**
     * Builds the local work record: a namecard product on art paper with a gloss finish. It holds
     * one selected asset per rendered page, sized to the template's pixel size and indexed by page
     * index, and a photo count equal to the number of rendered pages. The app's uuid links every
     * asset and is sent in the create request.
     */
    private App buildApp() {
        App app = new App();
        app.setSizeType(sizeType);
        app.setPaperType(App.PrintPaperType.ArtPaper.getID());
        app.setMaterialType(App.PrintMaterialType.Gloss.getID());
        app.setUserid(userId);
        app.setProductType("namecard");

        for (SavedImage image : savedImages) {
            Asset asset = new Asset(image.filePath, imageWidth, imageHeight);
            asset.setIndex(String.valueOf(image.pageIndex));
            asset.setPrintLayout(2);
            asset.isSeleted = true;
            asset.setAppuuid(app.getUuid());
            asset.setAssetuuid(MoneyFormatter.newUuid());
            app.appImages.add(asset);
        }

        app.setPhotocount("" + savedImages.size());
        app.setTemplateno(templateId);
        return app;
    }

    /**
     * 生成作品
     */
    private void createCardOnServer() {
        // Once a card number exists the work is already created, so only the upload is queued
        // again.
        if (!TextUtils.isEmpty(cardNo)) {
            startUploadThread(cardNo);
            return;
        }
        // The app is built once and kept. After a successful create it carries the work id, and a
        // repeated call posts MSG_CREATE_RESULT instead of creating a second work.
        if (app == null) {
            app = buildApp();
        }
        if (app == null) {
            showShortToast("数据异常");
            finish();
            return;
        } else if (!TextUtils.isEmpty(app.getAppid())) {
            // 已创建则不再创建
            handler.sendMessage(handler.obtainMessage(MSG_CREATE_RESULT, app.getAppid()));
            return;
        }
        if (!BApp.isNetworkConnected()) {
            showNoNetworkToast();
            return;
        }

        // An app built before login has no user id. Login opens, and the user has to submit again
        // afterwards.
        if (TextUtils.isEmpty(app.getUserid())) {
            this.startActivityForResult(LoginActivity.getLoginIntent(this), REQUEST_LOGIN);
            return;
        }

        if (TextUtils.isEmpty(app.getTemplateno())) {
            showShortToast("模板数据错误!");
            finish();
            return;
        }
        // Values are copied into finals before the asynchronous call, so the request carries the
        // state as it was at submit time.
        final String uploaderId = app.getUserid();
        final String templateId = app.getTemplateno();
        final String uuid = app.getUuid();
        final long templateVersion = this.templateVersion;
        handler.sendEmptyMessage(MSG_CREATE_START);
        // A new service is built for each creation. The instance cached by getCardApi is used only
        // for deletion.
        MainApiService cardApi = new Retrofit.Builder().baseUrl("https://api.service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build().create(MainApiService.class);
        // Failures are posted through a separate presenter created for this activity, while
        // successes go through handler.
        ActivityPresenter presenter = new ActivityPresenter(this);
        cardApi.createWork(new ReqCreateCard(
                uploaderId, "namecard",
                templateVersion, templateId,
                uuid, buildVCardBeans())
        ).enqueue(new Callback<ResultData<WorksItem>>() {
            @Override
            public void onResponse(@NonNull Call<ResultData<WorksItem>> call, @NonNull Response<ResultData<WorksItem>> response) {
                try {
                    ResultData<WorksItem> resultData = response.body();
                    // A missing body, a failed result, missing data or an empty work number all
                    // count as failure. Without a body, code 1 and no description are sent. Code
                    // 51 from the server leads to the bind-phone dialog in onMessage.
                    if (resultData == null || !resultData.isSuccess()
                            || resultData.data == null || TextUtils.isEmpty(resultData.data.getWorkNo())) {
                        String desc = null;
                        int code = 1;
                        if (resultData != null) {
                            desc = resultData.getResultdesc();
                            code = resultData.result;
                        }
                        presenter.sendMessage(presenter.obtainMessage(MSG_CREATE_FAILED, code, 0, desc));
                    } else {
                        // On success, the work number becomes the app id and the app is stored
                        // with status 3004. A failed insert, meaning a row id of 0 or less, is
                        // reported as a storage failure.
                        app.setAppid(resultData.data.getWorkNo());
                        app.setStatus("3004");
                        //本地统计
                        MobclickAgent.onEvent(CardPreviewActivity.this, "card_create_success");
                        long rowId = AppDatabaseHelper.getInstance(CardPreviewActivity.this).insertApp(app);
                        if (rowId > 0) {
                            handler.sendMessage(handler.obtainMessage(MSG_CREATE_SUCCESS, app.getAppid()));
                        } else {
                            presenter.sendMessage(presenter.obtainMessage(MSG_CREATE_FAILED, "存储失败!"));
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or storing the result resets the flow through
                    // MSG_CREATE_FAILED, with no message and code 0.
                    e.printStackTrace();
                    // 重置状态
                    presenter.sendEmptyMessage(MSG_CREATE_FAILED);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResultData<WorksItem>> call, @NonNull Throwable t) {
                t.printStackTrace();
                // 重置状态
                presenter.sendEmptyMessage(MSG_CREATE_FAILED);
            }
        });
    }

    /**
     * Synchronous multipart upload of one page file. It blocks on execute, so it belongs on a
     * background thread. Returns null when an argument is empty, there is no network, the MD5
     * cannot be computed, an exception occurs, or the server reports anything other than success
     * with data.
     */
    private ResUploadImage uploadImage(String workNo, int pageIndex, File file, String hash) {
        if (TextUtils.isEmpty(workNo) || file == null || TextUtils.isEmpty(hash)) {
            return null;
        }
        if (!BApp.isNetworkConnected()) {
            return null;
        }
        try {
            String md5 = Md5Utils.fileMd5(file);
            if (TextUtils.isEmpty(md5)) {
                return null;
            }
            ReqUploadImage reqUploadImage = new ReqUploadImage(userId, workNo, md5, hash);
            MultipartBody.Part part = null;
            Map<String, RequestBody> stringStringMap = DataHelper.buildRequestBodies(reqUploadImage);

            // Adds or overwrites the fields the server reads by name, next to those built by
            // DataHelper. The page index goes as an integer part and the file as the "image" part.
            stringStringMap.put("random", OkHttpUtil.createStringBody(reqUploadImage.getRandom()));
            stringStringMap.put("hash", OkHttpUtil.createStringBody(reqUploadImage.getHash()));
            stringStringMap.put("workno", OkHttpUtil.createStringBody(reqUploadImage.getWorkno()));
            stringStringMap.put("pageindex", OkHttpUtil.createIntBody(pageIndex));
            part = OkHttpUtil.createFilePart("image", file);
            Call<ResultData<ResUploadImage>> callData = getUploadApi().uploadWorkPhoto(stringStringMap, part);
            Response<ResultData<ResUploadImage>> response = callData.execute();
            if (response != null && response.isSuccessful()) {
                ResultData<ResUploadImage> resultData = response.body();
                if (resultData != null && resultData.isSuccess() && resultData.data != null) {
                    return resultData.data;
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private MainApiService imageApi;

    /**
     * Created on first use and cached. It uses the API client, not the default client used for
     * creating and deleting works.
     */
    private MainApiService getUploadApi() {
        if (imageApi == null) {
            imageApi = new Retrofit.Builder().baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getApiClient())
                    .build().create(MainApiService.class);
        }
        return imageApi;
    }

    /**
     * Linear search by page index that returns the first match, or null.
     */
    private SavedImage findSavedImage(int index) {
        if (savedImages.isEmpty()) {
            return null;
        }
        for (SavedImage image : savedImages) {
            if (index == image.pageIndex) {
                return image;
            }
        }
        return null;
    }

    /**
     * Picks a file named card.<unique id> that does not exist yet, in the temp folder of the books
     * directory, and creates that folder if needed. Returns null without storage, or if the folder
     * cannot be made. The file itself is not created here.
     */
    private File createTempFile() {
        File booksDir = PhotoLoader.getBooksDir();
        if (booksDir == null)
            return null;
        File titleRootDir = new File(booksDir, "temp");
        if (!titleRootDir.exists()) {
            titleRootDir.mkdirs();
            if (!titleRootDir.exists()) {
                return null;
            }
        }
        File file = new File(titleRootDir, "card." + BApp.uniqueId());
        while (file.exists()) {
            file = new File(titleRootDir, "card." + BApp.uniqueId());
        }
        return file;
    }

    /**
     * Returns a new list holding the same page objects. Callers can reorder it without touching
     * the shared list, but changes to the pages themselves are shared.
     */
    public static @NonNull
    ArrayList<PaperModel> getPreviewModels() {
        return PreviewAdapter.copyModels(pagerModels);
    }

    /**
     * Collects key and value pairs from every text component whose main or sub label has a key and
     * whose text is non-empty. The pairs are sent with the create request, and repeated keys
     * across pages are all kept.
     */
    @NonNull
    private ArrayList<VCard.VCardBean> buildVCardBeans() {
        ArrayList<VCard.VCardBean> beans = new ArrayList<>();
        for (PaperModel pagerModel : pagerModels) {
            for (PaperModel.TextComp comp : pagerModel.getTexts()) {
                TemplateModel.Label currentLabel = comp.getCurrentLabel();
                if (currentLabel != null && !TextUtils.isEmpty(currentLabel.key) && !TextUtils.isEmpty(comp.getText())) {
                    beans.add(new VCard.VCardBean(currentLabel.key, comp.getText()));
                }
                TemplateModel.Label subLabel = comp.getSubLabel();
                if (subLabel != null && !TextUtils.isEmpty(subLabel.key) && comp.getSubText() != null
                        && !TextUtils.isEmpty(comp.getSubText().getText())) {
                    beans.add(new VCard.VCardBean(subLabel.key, comp.getSubText().getText()));
                }
            }
        }
        return beans;
    }

    /**
     * A static nested class, so it holds the activity only through the reference passed in. It
     * shows one rendered thumbnail per page together with its title and an edit hint.
     */
    private static class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Activity activity;

        private PreviewItemListener listener;
        /**
         * Thumbnail size passed to each EditAssetEntry. onCreate sets it to the screen width.
         */
        private int imageSize = 512;
        private final ArrayList<PaperModel> models = new ArrayList<>();
        private final ImageOptions imageOptions;
        /**
         * The same list as the activity's editedIndexes once setData has run. While it is null,
         * every page shows the edit hint.
         */
        private ArrayList<Integer> editedIndexes;

        /**
         * Template settings passed to each thumbnail loader and, for the datum size, to new view
         * holders.
         */
        private int templateType;
        private String templateId;
        private int datumWidth;
        private int datumHeight;

        @NonNull
        public static ArrayList<PaperModel> copyModels(List<PaperModel> list) {
            ArrayList<PaperModel> items = new ArrayList<>();
            if (list != null && !list.isEmpty()) {
                items.addAll(list);
            }
            return items;
        }

        PreviewAdapter(Activity activity) {
            this.activity = activity;
            imageOptions = new ImageOptions.Builder().setPlaceholderResId(R.drawable.ic_card_loading).setFallbackResId(R.drawable.ic_card_loading).setErrorResId(R.drawable.ic_card_loading).setUseMemoryCache(true).setUseDiskCache(false).setBitmapConfig(Bitmap.Config.RGB_565).build();
        }

        public ArrayList<PaperModel> getModels() {
            return models;
        }

        /**
         * A page counts as unfilled if it has not been opened in the editor, or if it still has an
         * unfilled required text slot. Example: with three pages where only the front was edited
         * and it is complete, the other two are returned. Before setData provides an edited list,
         * only missing text counts.
         */
        public @NonNull
        ArrayList<PaperModel> getUnfilledModels() {
            ArrayList<PaperModel> list = new ArrayList<>();
            for (PaperModel model : models) {
                if (this.editedIndexes != null
                        && !this.editedIndexes.contains(model.getIndex())) {
                    list.add(model);
                } else {
                    if (model.getUnFilledTextComps().size() > 0) {
                        list.add(model);
                    }
                }
            }
            return list;
        }

        /**
         * 背面是否已编辑，单页返回正常
         */
        public boolean isBackCoverEdited() {
            int count = models.size();
            if (count <= 1) {
                return true;
            }
            PaperModel paperModel = models.get(1);
            return this.editedIndexes != null
                    && this.editedIndexes.contains(paperModel.getIndex());
        }

        /**
         * Checks the first adapter position. An empty list counts as edited.
         */
        public boolean isFrontCoverEdited() {
            int count = models.size();
            if (count <= 0) {
                return true;
            }
            PaperModel paperModel = models.get(0);
            return this.editedIndexes != null
                    && this.editedIndexes.contains(paperModel.getIndex());
        }

        void setData(@NonNull List<PaperModel> pagerModels, final ArrayList<Integer> editedIndexes) {
            // The caller's list is kept by reference rather than copied, so edits recorded later
            // by the activity are seen here. The pages themselves are copied into the adapter's
            // own list, replacing any earlier ones.
            this.editedIndexes = editedIndexes;
            models.clear();
            models.addAll(copyModels(pagerModels));
        }

        public void setListener(PreviewItemListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        void setImageSize(int imageSize) {
            this.imageSize = imageSize;
        }

        public void setLabelStyle(int type, String templateId, int datumWidth, int datumHeight) {
            this.templateType = type;
            this.templateId = templateId;
            this.datumWidth = datumWidth;
            this.datumHeight = datumHeight;
        }

        /**
         * The view's ratio is changed only when the page's size differs from the datum the view
         * already holds. The thumbnail is loaded by Glide from an EditAssetEntry whose key is
         * built from the page uuid, with the loading drawable used as placeholder, error and
         * fallback image.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final PreviewHolder viewHolder = (PreviewHolder) holder;
            final PaperModel model = models.get(position);
            int width = model.getWidth();
            int height = model.getHeight();
            if (width > 0 && height > 0) {
                if (width != viewHolder.imageView.getDatumWidth() || height != viewHolder.imageView.getDatumHeight()) {
                    viewHolder.imageView.setRatio(
                            RatioDatumMode.DATUM_WIDTH,
                            width, height);
                }
            }
            String memoryKey = model != null ? "edit_asset://" + model.getUuid() : null;
            EditAssetConstants.EditAssetEntry loader = new EditAssetConstants.EditAssetEntry(
                    memoryKey,
                    model,
                    imageSize,
                    this.templateType,
                    this.templateId);
            Glide.with(activity)
                    .load(loader)
                    .placeholder(R.drawable.ic_card_loading)
                    .error(R.drawable.ic_card_loading)
                    .fallback(R.drawable.ic_card_loading)
                    .into(viewHolder.imageView);

            viewHolder.titleView.setText(pageTitle(model));
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(model);
                    }
                }
            });
            // onItemBound runs every time position 0 is bound. The listener installed by
            // initRecycler does nothing with it.
            if (position == 0) {
                listener.onItemBound(viewHolder);
            }
            if (editedIndexes == null || !editedIndexes.contains(model.getIndex())) {
                // 没编辑过的页才显示提示
                viewHolder.editTip.setVisibility(View.VISIBLE);
            } else {
                viewHolder.editTip.setVisibility(View.GONE);
            }
        }

        /**
         * Titles compare the page index with the adapter's item count through pageLabel.
         */
        private String pageTitle(PaperModel model) {
            if (model == null) {
                return "";
            }
            int index = model.getIndex();
            int count = this.getItemCount();

            return pageLabel(index, count);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_preview, parent, false);
            PreviewHolder viewHolder = new PreviewHolder(v);
            if (datumWidth > 0 && datumHeight > 0 && (datumWidth != viewHolder.imageView.getDatumWidth() || datumHeight != viewHolder.imageView.getDatumHeight())) {
                viewHolder.imageView.setRatio(
                        RatioDatumMode.DATUM_WIDTH,
                        datumWidth, datumHeight);
            }
            return viewHolder;
        }
    }

    /**
     * Holds the thumbnail view, the title and the edit-hint view of one list row.
     */
    private static class PreviewHolder extends RecyclerView.ViewHolder {
        RatioImageView imageView;
        TextView titleView;
        View editTip;

        PreviewHolder(View itemView) {
            super(itemView);
            imageView = (RatioImageView) itemView.findViewById(R.id.img_icon);
            titleView = (TextView) itemView.findViewById(R.id.item_tips);
            editTip = itemView.findViewById(R.id.image_edit_tip);
        }
    }

    private MainApiService cardApi;

    /**
     * Created on first use and cached. It is used only by deleteCard.
     */
    private MainApiService getCardApi() {
        if (cardApi == null) {
            cardApi = new Retrofit.Builder().baseUrl("https://api.service.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build().create(MainApiService.class);
        }
        return cardApi;
    }

    /**
     * 删除服务器作品
     */
    private void deleteCard() {
        // Nothing exists on the server before a card number is assigned. Without network a toast
        // is shown and the work remains. The result of the request is only logged.
        if (TextUtils.isEmpty(cardNo)) {
            return;
        }
        if (!BApp.isNetworkConnected()) {
            showNoNetworkToast();
            return;
        }
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        MainApiService dataApi = getCardApi();
        Map<String, Object> params = DataHelper.createParams(userId);
        params.put("workno", cardNo);
        dataApi.deleteWork(params).enqueue(new Callback<BaseResult>() {

            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                try {
                    BaseResult resultData = response.body();
                    if (resultData == null || !resultData.isSuccess()) {
                        String error = resultData != null ? resultData.getResultdesc() : null;
                        AppLog.error(LOG_TAG, "delete error:" + error);
                    } else {
                        AppLog.error(LOG_TAG, "delete success");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Does nothing. The list is refreshed through savePapers and onActivityResult instead.
     */
    @Override
    public void notifyPapersChanged(ArrayList<PaperModel> items) {
    }

    private class PreviewAdapterListener implements PreviewItemListener {

        PreviewAdapterListener() {

        }

        @Override
        public void onItemClick(PaperModel item) {
            if (item == null) {
                return;
            }
            // A page that already has a render is either locked by lockReason, or has its file
            // deleted and its entry removed so that the next submit renders it again with the
            // edits.
            SavedImage image = findSavedImage(item.getIndex());
            if (image != null && !TextUtils.isEmpty(image.lockReason)) {
                showShortToast("无法再次编辑此页");
                return;
            }

            if (image != null) {
                if (!TextUtils.isEmpty(image.filePath)) {
                    File file = new File(image.filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                savedImages.remove(image);
            }

            openEditor(item, false);
        }

        @Override
        public void onItemBound(PreviewHolder viewHolder) {
        }
    }

    /**
     * Scrolls to the page the editor ended on when it is a valid position other than 0, and merges
     * the editor's list of edited page indexes without duplicates. The adapter is refreshed even
     * when the editor returned no data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case REQUEST_EDIT_CARD:
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    int editIndex = extras.getInt(
                            "EXTRA_MODEL_EDIT_INDEX", -1);
                    if (editIndex > 0 && editIndex < adapter.getItemCount()) {
                        recyclerView.smoothScrollToPosition(editIndex);
                    }
                    List<Integer> edited = extras
                            .getIntegerArrayList("EXTRA_MODEL_EDITED_LIST");
                    if (edited != null) {
                        for (Integer e : edited) {
                            if (!editedIndexes.contains(e)) {
                                editedIndexes.add(e);
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            // A successful login refreshes userId and returns. Any other result falls through to
            // the default branch.
            case REQUEST_LOGIN:
                if (Activity.RESULT_OK == resultCode) {
                    userId = Account.getCurrentUserId();
                    return;
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Time at which onCreate ran. onBackKey ignores back within 5 seconds of it.
     */
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is the saved state after recreation and the launch extras otherwise. Without
        // a template id, or without a template found for it, the screen closes at once.
        restoreInstanceState(savedInstanceState == null ? getIntent().getExtras()
                : savedInstanceState);
        if (TextUtils.isEmpty(templateId) || template == null) {
            showShortToast("模板数据异常!");
            finish();
            return;
        }
        loadTemplateSettings(template);

        startTime = System.currentTimeMillis();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setContentView(R.layout.activity_card_preview);
        userId = Account.getCurrentUserId();
        screenWidth = MoneyFormatter.getScreenWidth(this);
        adapter.setImageSize(screenWidth);
        adapter.setLabelStyle(templateType, templateId, imageWidth, imageHeight);
        initTitleBar();
        initList();
        initRecycler();
        workerThread = new HandlerThread("preview_card");
        workerThread.start();
        // The handler is bound to the worker looper, so tasks posted to it run on that thread and
        // not on the UI thread.
        workerHandler = new Handler(workerThread.getLooper());

        // After recreation, the fragment manager brings back both label fragments. They are hidden
        // here so that the page list is visible first.
        if (savedInstanceState != null) {
            final String fname = LabelsEditFragment.class.getName();
            this.vcardEditFragment = (LabelsEditFragment) getSupportFragmentManager()
                    .findFragmentByTag(fname);
            if (vcardEditFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .hide(vcardEditFragment).commit();
            }
        }
        if (savedInstanceState != null) {
            final String fname = LabelSelectFragment.class.getName();
            this.cardFragment = (LabelSelectFragment) getSupportFragmentManager()
                    .findFragmentByTag(fname);
            if (cardFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .hide(cardFragment).commit();
            }
        }

        // When the VCard step is done and the shared list already holds the template's minimum
        // number of pages, those pages are shown. Otherwise the pages are rebuilt from the
        // template and the label selection fragment opens. Example: with a minimum of 2 and a
        // restored list of 2 pages, the screen goes straight to the preview.
        if (!showVCardEdit && pagerModels.size() >= requiredPageCount) {
            handler.sendEmptyMessage(MSG_SHOW_PREVIEW);
        } else {
            pagerModels.clear();
            buildPreviewModels();
            this.loaded = true;
            // 显示创建名片界面
            adapter.setData(pagerModels, editedIndexes);
            adapter.notifyDataSetChanged();
            showCardFragment();
        }
    }

    @SuppressWarnings("unchecked")
    private void restoreInstanceState(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        templateId = bundle.getString("TEMPLATE_ID");
        template = TemplateManager.getInstance().findTemplate(templateId);
        showVCardEdit = bundle.getBoolean(EXTRA_SHOW_VCARD_EDIT_KEY);
        if (template == null) {
            BookPreviewActivity.TemplateBase templateBase = (BookPreviewActivity.TemplateBase) bundle.getParcelable(EXTRA_TEMPLATE_BASE_KEY);
            if (templateBase != null) {
                ArrayList<ProductEditItem> templates = new ArrayList<>();
                templates.add(templateBase.toTemplateModel());
                TemplateManager.getInstance().mergeTemplates(templates);
                template = TemplateManager.getInstance().findTemplate(templateId);
            }
        }
        if (template == null) {
            return;
        }
        printSize = (CustomSize) bundle.getParcelable("PRINT_SIZE_TYPE");
        ArrayList<PaperModel> savedModels = (ArrayList<PaperModel>) bundle.getSerializable(EXTRA_PAGER_MODEL_KEY);
        if (savedModels != null) {
            // The static list is refilled only when it is empty, so pages still in memory are kept
            // over the serialized copy.
            if (pagerModels.isEmpty()) {
                pagerModels.addAll(savedModels);
            }
        }
        ArrayList<SavedImage> localFiles = bundle.getParcelableArrayList(EXTRA_LOCAL_FILE_LIST_KEY);
        if (localFiles != null) {
            savedImages.clear();
            savedImages.addAll(localFiles);
        }
        cardNo = bundle.getString(EXTRA_CARD_ID_KEY);
        ArrayList<Integer> edited = bundle.getIntegerArrayList(EXTRA_EDIT_LIST_KEY);
        if (edited != null) {
            editedIndexes.clear();
            editedIndexes.addAll(edited);
        }
    }

    /**
     * Pending worker tasks are removed and the thread is quit before the dialog is dismissed and
     * the service unbound.
     */
    @Override
    protected void onDestroy() {
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (workerThread != null) {
            workerThread.quit();
            workerThread = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        unbindSafely(uploadConnection);
        adapter = null;
        super.onDestroy();
    }

    /**
     * The back key is always consumed. onBackRequested runs only when the backPressed flag was
     * set, and the flag is cleared on every key release.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean backPressed = this.backPressed;
        this.backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (backPressed) {
                onBackRequested();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Saves every field restoreInstanceState reads, including a TemplateBase copy of the template
     * so it can be merged back into TemplateManager. Rendered images and the card number are
     * written only when present.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("TEMPLATE_ID", templateId);
        outState.putParcelable("PRINT_SIZE_TYPE", printSize);
        outState.putSerializable(EXTRA_PAGER_MODEL_KEY, pagerModels);
        if (!savedImages.isEmpty()) {
            outState.putParcelableArrayList(EXTRA_LOCAL_FILE_LIST_KEY,
                    savedImages);
        }
        if (!TextUtils.isEmpty(this.cardNo)) {
            outState.putString(EXTRA_CARD_ID_KEY, cardNo);
        }
        outState.putIntegerArrayList(EXTRA_EDIT_LIST_KEY, editedIndexes);
        if (template != null) {
            outState.putParcelable(EXTRA_TEMPLATE_BASE_KEY, new BookPreviewActivity.TemplateBase(template));
        }
        outState.putBoolean(EXTRA_SHOW_VCARD_EDIT_KEY, showVCardEdit);
        super.onSaveInstanceState(outState);
    }

    /**
     * The tip view found here is the one that onBackRequested and showCardFragment show and hide.
     */
    private void initList() {
        final int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.space_4);
        recyclerView = (RecyclerView) findViewById(R.id.data_list_layout);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        tipView = findViewById(R.id.img_select_label_tip);
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // Back runs the same path as the hardware back key. Next runs onNextClicked.
        View btnBack = findViewById(R.id.btn_titlebar_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_titlebar_title);
        TextView tvNext = (TextView) findViewById(R.id.btn_titlebar_next);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CardPreviewActivity.this.onBackRequested();
            }
        });
        tvTitle.setText("编辑预览");
        {
            tvNext.setText("下一步");
            tvNext.setVisibility(View.VISIBLE);
            tvNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CardPreviewActivity.this.onNextClicked();
                }
            });
        }
    }

    /**
     * Opens the page chosen in the required-page dialog in the editor, marked as coming from that
     * selection.
     */
    @Override
    public void onSelected(PaperModel viewObject) {
        if (viewObject != null) {
            openEditor(viewObject, true);
        }
    }

    /**
     * Callbacks from the list rows: clicks on a page, and the binding of the first row.
     */
    interface PreviewItemListener {

        void onItemClick(PaperModel model);

        void onItemBound(PreviewHolder viewHolder);
    }

    /**
     * Called before the layout is set, because onCreate passes these values to the adapter right
     * after.
     */
    private void loadTemplateSettings(@NonNull ProductEditItem template) {
        sizeType = template.getTemplatePaperSize().getID();
        imageWidth = template.getTemplateWidth();
        imageHeight = template.getTemplateHeight();
        templateVersion = template.updateTime;
        templateType = template.id;
        requiredPageCount = template.getMinPages();
    }

    /**
     * Reached from the progress dialog's cancel button. The message stops the save pass on the
     * main thread.
     */
    private void onProgressCancelled() {
        handler.sendEmptyMessage(MSG_IMAGES_CANCELLED);
    }

    /**
     * Returns true, so the dialog never handles a key itself, back included. onBackKey decides
     * what back does.
     */
    private boolean onProgressKey(DialogInterface dialog, int keyCode,
                                  KeyEvent event) {
        // 返回键直接退出
        onBackKey(keyCode, event);
        return true;
    }

    /**
     * Dispatcher for every MSG_ code posted by this screen. Codes without a case are ignored.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
            case MSG_LOAD_ERROR:
                dismissProgress();
                showShortToast("出错了!");
                this.finish();
                break;
            // Used both for the first display and after a late back press during processing. It
            // also marks the list as loaded.
            case MSG_SHOW_PREVIEW:
                // 展示所有,保存图片
                adapter.setData(pagerModels, editedIndexes);
                adapter.notifyDataSetChanged();
                this.loaded = true;
                dismissProgress();
                break;
            case MSG_PROGRESS:
                updateUploadProgress(msg.arg1, msg.arg2);
                break;
            // Shows a progress dialog without buttons unless one is already showing.
            case MSG_SHOW_LOADING:
                if (progressDialog == null || !progressDialog.isShowing()) {
                    showProgress(false);
                }
                break;
            // Progress divides by pageCount + 1, so the bar stays below 100 while saving. Example:
            // with 3 pages it shows 25, then 50, then 75.
            case MSG_IMAGE_PROGRESS:
                if (!cancelled) {
                    updateSaveProgress(savedCount, pageCount + 1);
                }
                break;
            // The progress dialog stays up after this toast.
            case MSG_SAVE_FAILED:
                showShortToast("保存失败!");
                break;
            // Server creation starts only when at least one page was rendered.
            case MSG_IMAGES_DONE:
                if (!savedImages.isEmpty()) {
                    createCardOnServer();
                } else {
                    showShortToast("制作失败!");
                    dismissProgress();
                }
                break;

            // Posted by the worker on cancellation and by the dialog's cancel button. Removing the
            // worker callbacks drops any save pass that has not started yet.
            case MSG_IMAGES_CANCELLED:
                cancelled = true;
                workerHandler.removeCallbacksAndMessages(null);
                dismissProgress();
                break;
            // The result code is in arg1. Code 51 asks the user to bind a phone number.
            case MSG_CREATE_FAILED: {
                dismissProgress();
                if (msg.obj != null && msg.obj instanceof String) {
                    showShortToast("创建名片失败， " + msg.obj);
                } else {
                    showShortToast("创建名片失败!");
                }
                onBindPhoneKey(msg.arg1);
            }
            break;
            // A new creation and an already-created app continue the same way: the card number is
            // stored and the upload is queued.
            case MSG_CREATE_SUCCESS:
            case MSG_CREATE_RESULT:
                BApp.cardCreated = true;
                cardNo = (String) msg.obj;
                startUploadThread(cardNo);
                break;
            case MSG_UPLOAD_QUEUE_FAILED: {
                showShortToast("加入上传队列失败!");
                onUploadFailed();
            }
            break;
            case MSG_UPLOAD_QUEUED: {
                showShortToast("加入上传队列成功");
                // Uses the app built in createCardOnServer, or rebuilds it when it is missing. Its
                // app id is the card number under which pending images are uploaded.
                if (app == null) {
                    app = buildApp();
                    app.setAppid((String) msg.obj);
                }
                goUploadingPage(app);
            }
            break;
            case MSG_NOTIFY_CHANGED:
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only for code 51, after showing the bind-phone dialog.
     */
    private boolean onBindPhoneKey(int code) {
        switch (code) {
            case 51:
                // 提示绑定电话号
                showBindPhoneDialog();
                return true;

            default:
                break;
        }
        return false;
    }

    @Override
    public VCard getVCard() {
        // Shared with the label fragments, which read and fill the same stored card.
        return VCardStore.getInstance().getCard();
    }

    // 每页保存后
    private void updateSaveProgress(int pageIndex, int pageCount) {
        // A page count of 0 or less is replaced with 100.
        if (progressDialog == null)
            return;
        int countSize = pageCount <= 0 ? 100 : pageCount;

        int progress = pageIndex * 100 / countSize;

        progressDialog.setProgressAndMessage(progress, "处理中...");
    }

    @Override
    public String getDisplayName(PaperModel model) {
        // Gives the fragments the same page titles the list shows.
        return adapter.pageTitle(model);
    }

    @Override
    public ArrayList<PaperModel> getPapers() {
        // Returns the shared list itself, so a fragment that changes it changes this screen's
        // pages.
        return pagerModels;
    }

    /**
     * Called when a label fragment finishes. It hides both fragments, writes each keyed main and
     * sub text back into the stored VCard, and refreshes the list. If this ended the first VCard
     * step, that step is turned off and the front cover opens in the editor.
     */
    @Override
    public void savePapers(@Nullable ArrayList<PaperModel> papers) {
        if (isAlive()) {
            if (cardFragment != null && cardFragment.isVisible()) {
                getSupportFragmentManager().beginTransaction().hide(cardFragment).commit();
            }
        }
        if (isAlive()) {
            if (vcardEditFragment != null && vcardEditFragment.isVisible()) {
                getSupportFragmentManager().beginTransaction().hide(vcardEditFragment)
                        .commit();
            }
        }
        if (papers != null && !papers.isEmpty()) {
            VCard card = VCardStore.getInstance().getCard();
            if (card != null) {
                for (PaperModel pagerModel : papers) {
                    for (PaperModel.TextComp comp : pagerModel.getTexts()) {
                        // key类型
                        TemplateModel.Label label = comp.getCurrentLabel();
                        if (label != null && !TextUtils.isEmpty(label.key)) {
                            // The text is passed as it is, including when it is empty.
                            card.setValueOfType(label.key, comp.getText(), label.name);
                        }
                        label = comp.getSubLabel();
                        if (label != null && !TextUtils.isEmpty(label.key) && comp.getSubText() != null) {
                            card.setValueOfType(label.key, comp.getSubText().getText(), label.name);
                        }
                    }
                }
            }
        }
        boolean vcardEdit = showVCardEdit;
        // 返回重新显示后清除显示
        showVCardEdit = false;
        if (papers != null) adapter.notifyDataSetChanged();
        if (vcardEdit) {
            editFrontCover();
        }
    }

    /**
     * Records that the book tip was shown, then posts the submit dialog so that it opens after the
     * current callback returns.
     */
    @Override
    public void onNotShow() {
        markBookTipShown();
        handler.post(new Runnable() {
            @Override
            public void run() {
                showSubmitDialog();
            }
        });
    }

    /**
     * Posts the submit dialog so that it opens after the current callback returns, without
     * recording the book tip.
     */
    @Override
    public void onConfirm4() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showSubmitDialog();
            }
        });
    }

}
