/*
 * Shows one work with its cover image, editable share title and permission label, and shares it to
 * QQ, WeChat, Moments, SMS, Weibo or a plain-text chooser. onCreate restores the item from the
 * saved state or the launch extras, and finishes with a toast if that fails; only after that are
 * the views built and bound. loadWorkImage fills shareBitmap and clears imageLoading, and shareTo
 * picks its share form from those fields and avatarLocalPath. The picker and the modify page
 * report back through onActivityResult, which rebinds the page. When the item was changed, leaving
 * the page returns it as an OK result.
 */
package com.pririto.custom.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ShareHelper;
import com.pririto.liuying.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

import feature.FeatureGate;

/**
 * The screen's state lives in worksItem, shareBitmap, imageLoading and avatarLocalPath, and the
 * load, share and result handlers below all read or change these fields.
 */
public class WorksShareActivity extends BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = WorksShareActivity.class.getSimpleName();
    private final static String EXTRA_FLAG_CHANGED = "EXTRA_FLAG_CHANGED";
    private static final String EXTRA_AVATAR_LOCAL = "EXTRA_AVATAR_LOCAL";
    /**
     * Request code for the modify page; it differs from REQUEST_PICK_IMAGE, so onActivityResult
     * can tell the two results apart.
     */
    private static final int REQUEST_MODIFY_WORK = 0X14C6;
    private WorksItem worksItem = null;
    private String productType;
    /**
     * Becomes true once the modify page returns an edited item, and is kept across recreation;
     * while it is true, both back paths hand worksItem back to the caller.
     */
    private boolean flagChanged = false;

    /**
     * Returns null rather than an Intent when context or data is null, so callers must check the
     * result before starting the activity.
     */
    public static Intent newIntent(Context context, WorksItem data, String productType) {
        if (context == null || data == null) {
            return null;
        }
        Intent intent = new Intent(context, WorksShareActivity.class);
        // These keys must match the ones read in restoreInstanceState and written in onSaveInstanceState.
        Bundle bundle = new Bundle(2);
        bundle.putParcelable("KEY_WORK_DETAIL", data);
        bundle.putString("KEY_PRODUCT_TYPE", productType);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 作品图片
     */
    private ImageView workImage;
    /**
     * 编辑分享标题
     */
    private EditText editShareTitle;
    /**
     * 作品权限文字
     */
    private TextView permissionText;
    /**
     * True while a remote cover URL is loading; shareTo refuses to share during this time, so an
     * image share never goes out before its bitmap is ready.
     */
    private boolean imageLoading;
    /**
     * The last accepted decoded cover, used for Weibo and bitmap web-page shares as long as it has
     * not been recycled.
     */
    private Bitmap shareBitmap;
    /**
     * File path of a cover the user picked; when the file exists it wins over the remote share
     * picture, both for loading and as the share thumbnail.
     */
    private String avatarLocalPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeatureConfig.logError(LOG_TAG, "onCreate");
        // A fresh launch reads the Intent extras, and a recreated page reads its own saved bundle;
        // both use the same keys.
        if (!restoreInstanceState(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState)) {
            showShortToast("数据错误!");
            finish();
            return;
        }
        setContentView(R.layout.activity_shareworks);
        initViews();
        bindWorkInfo();
    }

    /**
     * Returns false when the bundle is null, holds no item, or yields an empty product type, and
     * onCreate then finishes the page.
     */
    private boolean restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return false;
        }
        worksItem = savedInstanceState.getParcelable("KEY_WORK_DETAIL");
        productType = savedInstanceState.getString("KEY_PRODUCT_TYPE");
        // When an item is present, its own resolved product type replaces the string from the
        // bundle, so the stored KEY_PRODUCT_TYPE only counts if the item is missing.
        if (worksItem != null) {
            productType = worksItem.resolveProductType();
        }
        if (worksItem == null || TextUtils.isEmpty(productType)) {
            return false;
        }
        flagChanged = savedInstanceState.getBoolean(EXTRA_FLAG_CHANGED);
        avatarLocalPath = savedInstanceState.getString(EXTRA_AVATAR_LOCAL);
        return true;
    }

    private void initViews() {
        View btnBack = this.findViewById(R.id.btn_titlebar_back);
        TextView title = (TextView) this.findViewById(R.id.tv_titlebar_title);
        title.setText("分享");
        View btnNext = this.findViewById(R.id.btn_titlebar_next);

        this.findViewById(R.id.share_top_line).setVisibility(View.GONE);
        View layout_qq = this.findViewById(R.id.share_qq_layout);
        View layout_space = this.findViewById(R.id.share_pyq_layout);
        View layout_wx = this.findViewById(R.id.share_weixin_layout);
        View layout_sms = this.findViewById(R.id.share_sms_layout);
        View layout_weibo = this.findViewById(R.id.share_weibo_layout);
        View layout_more = this.findViewById(R.id.share_more_layout);
        workImage = (ImageView) this.findViewById(R.id.workimg);
        editShareTitle = (EditText) this.findViewById(R.id.edit_share_title);

        View permission_layout = this.findViewById(R.id.rl_permission);
        permissionText = (TextView) this.findViewById(R.id.txt_permission);
        // Under a restricted feature gate, the permission row is hidden while its click listener
        // is still attached.
        if (FeatureGate.isRestricted()) {
            permission_layout.setVisibility(View.GONE);
        }

        btnBack.setOnClickListener(this);
        // The title-bar next button is never shown here, but it keeps this class as its listener.
        btnNext.setVisibility(View.GONE);
        btnNext.setOnClickListener(this);

        layout_qq.setOnClickListener(this);
        layout_space.setOnClickListener(this);
        layout_wx.setOnClickListener(this);
        layout_sms.setOnClickListener(this);
        layout_weibo.setOnClickListener(this);
        layout_more.setOnClickListener(this);

        permission_layout.setOnClickListener(this);
        workImage.setOnClickListener(this);
    }

    /**
     * Puts the caret after the last character, so the user can append to the prefilled title.
     */
    private void moveCursorToEnd(EditText mText) {
        if (mText == null) return;
        mText.setSelection(mText.getText().toString().length());
    }

    /**
     * One listener shared by every channel; only a successful share reports the work number back
     * through DataHelper, and only when the number is not empty.
     */
    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onCancel(SHARE_MEDIA p1) {
            AppLog.debug(LOG_TAG, "share onCancel");
            showShortToast("分享取消了");
        }

        @Override
        public void onError(SHARE_MEDIA p1, Throwable error) {
            AppLog.errorWithThrowable(LOG_TAG, "share onError", error);
            showShortToast("分享失败");
        }

        @Override
        public void onResult(SHARE_MEDIA p1) {
            AppLog.debug(LOG_TAG, "share onResult");
            showShortToast("分享成功");

            if (worksItem != null && !TextUtils.isEmpty(worksItem.getWorkNo())) {
                DataHelper.reportShare(worksItem.getWorkNo());
            }
        }

        @Override
        public void onStart(SHARE_MEDIA p1) {
            AppLog.debug(LOG_TAG, "share onStart");
        }
    };

    /**
     * 拼接分享信息
     *
     * @param media 渠道
     */
    private void shareTo(SHARE_MEDIA media) {
        // Blocks sharing while a remote cover is still loading, so the user is asked to wait.
        if (imageLoading) {
            showShortToast("分享图片获取中，请稍后!");
            return;
        }
        String shareTitle = getShareTitle();
        if (TextUtils.isEmpty(shareTitle)) {
            // An empty title becomes a single space; a title longer than
            // AppConstants2.maxRecentItems keeps only its first maxRecentItems - 1 characters.
            shareTitle = " ";
        } else if (shareTitle.length() > AppConstants2.maxRecentItems) {
            shareTitle = shareTitle.substring(0, AppConstants2.maxRecentItems - 1);
        }
        // Branch order matters: QQ always shares a web page, Weibo uses the bitmap plus text only
        // when a live bitmap exists, and MORE sends plain text. Weibo without a bitmap falls
        // through to the local-file or image-URL web page forms, as the remaining channels do.
        // Here getWorkUrl supplies the share picture and getWorkAuthor the share URL.
        if (SHARE_MEDIA.QQ == media) {
            ShareHelper.shareQqWebPage(this, getWorkUrl(), getWorkAuthor(), shareTitle, getWorkDescription(), new ShareHelper.QQShareListener(shareListener));
        } else if (SHARE_MEDIA.SINA == media && shareBitmap != null && !shareBitmap.isRecycled()) {
            ShareHelper.shareBitmapWithText(this, media, shareBitmap, shareTitle + "  " + getWorkAuthor() + SHARE_SUFFIX, shareListener);
        } else if (SHARE_MEDIA.MORE == media) {
            ShareHelper.shareText(this, "分享作品", shareTitle + ":" + getWorkAuthor());
        } else if (shareBitmap != null && !shareBitmap.isRecycled()) {
            ShareHelper.shareWebPageWithBitmap(this, media, shareTitle, getWorkDescription(), shareBitmap, getWorkAuthor(), shareListener);
        } else if (!TextUtils.isEmpty(avatarLocalPath) && new File(avatarLocalPath).exists()) {
            ShareHelper.shareWebPageWithFile(this, media, shareTitle, getWorkDescription(), new File(avatarLocalPath), getWorkAuthor(), shareListener);
        } else {
            ShareHelper.shareWebPageWithImageUrl(this, media, shareTitle, getWorkDescription(), getWorkUrl(), getWorkAuthor(), shareListener);
        }
    }

    // Weibo share suffix
    private static final String SHARE_SUFFIX = "  (使用@示例应用 创作)";

    private String getWorkDescription() {
        return worksItem.getShareContent();
    }

    /**
     * The typed title wins; when the field is empty, the item's stored share title is used
     * instead.
     */
    private String getShareTitle() {
        String shareTitle = editShareTitle.getText().toString();
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = worksItem.getShareTitle();
        }
        return shareTitle;
    }

    /**
     * Returns the item's share URL, which the share calls pass in their author slot.
     */
    private String getWorkAuthor() {
        return worksItem.getShareUrl();
    }

    /**
     * Returns the item's share picture address, which is used as the image or page URL in the
     * share calls.
     */
    private String getWorkUrl() {
        return worksItem.getSharePic();
    }


    @Override
    public void onClick(View p1) {
        // Taps that isRapidRepeat flags as repeats are dropped, so one tap cannot start a share or
        // another page twice.
        if (isRapidRepeat()) {
            return;
        }
        int resID = p1.getId();
        if (resID == R.id.btn_titlebar_back) {
            // Matches the hardware back path in onKeyUp: an OK result carrying the edited item is
            // set only after a change, otherwise the caller gets the default result.
            if (flagChanged) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle(1);
                bundle.putParcelable("KEY_WORK_DETAIL", worksItem);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }
            this.finish();
        } else if (resID == R.id.share_qq_layout) {
            //qq分享
            shareTo(SHARE_MEDIA.QQ);
        } else if (resID == R.id.share_weixin_layout) {
            //微信分享
            shareTo(SHARE_MEDIA.WEIXIN);
        } else if (resID == R.id.share_sms_layout) {
            //短信分享
            shareTo(SHARE_MEDIA.SMS);
        } else if (resID == R.id.share_weibo_layout) {
            //微博
            shareTo(SHARE_MEDIA.SINA);
        } else if (resID == R.id.share_more_layout) {
            //其他
            shareTo(SHARE_MEDIA.MORE);
        } else if (resID == R.id.share_pyq_layout) {
            //朋友圈
            shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
        } else if (resID == R.id.workimg) {
            //封面图片
            openImagePicker();
        } else if (resID == R.id.rl_permission) {
            //作品权限
            openModifyPage();
        }
    }

    private static final int REQUEST_PICK_IMAGE = 0X1;

    /**
     * 选择封面图片
     */
    private void openImagePicker() {
        // Clears the shared selection singleton first, so choices from an earlier picker session
        // do not carry over into this one.
        SelectedAssets.getInstance().clearSelected();
        startActivityForResult(PickerActivity.createIntent(this, 1, 1, CustomSize.AlbumSize, true, null), REQUEST_PICK_IMAGE);
    }

    /**
     * 打开作品信息修改页
     */
    private void openModifyPage() {
        Intent intent = WorksModifyActivity.createIntent(this, worksItem);
        if (intent == null) {
            showShortToast("数据错误");
            return;
        }
        startActivityForResult(intent, REQUEST_MODIFY_WORK);
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the share SDK first, so channel callbacks still reach
        // shareListener; any error from it is printed and then ignored.
        try {
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A picked image stores its file path and reloads the cover, so the next share uses the
        // local file.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                Asset selected = data.getExtras().getParcelable("IMAGE_ASSET");
                if (selected != null) {
                    avatarLocalPath = selected.file();
                    loadWorkImage();
                }
            }
        }
        if (requestCode != REQUEST_MODIFY_WORK) {
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        Bundle extras = data.getExtras();
        if (extras == null) {
            return;
        }
        // The flag is set once the modify page returns extras, before the new item is read, so
        // both back paths will return worksItem to the caller.
        flagChanged = true;
        try {
            worksItem = extras.getParcelable("KEY_WORK_DETAIL");
            bindWorkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载作品图片
     */
    private void loadWorkImage() {
        // Adapts the load result to the shared loading listener, which decides whether a finished
        // bitmap may become shareBitmap.
        BitmapUtils.ImageLoadingListener listener = new BitmapUtils.ImageLoadingListener() {
            @Override
            public void onLoadFailed(String uri, FailType failType) {
                imageLoading = false;
            }

            @Override
            public void onLoadStart(String uri) {

            }

            @Override
            public void onLoadCancelled(String uri) {
                imageLoading = false;
            }

            @Override
            public void onLoadComplete(String uri, Bitmap loadedImage) {
                // With no usable local file, any loaded bitmap is accepted. Otherwise only the
                // load whose URI equals the wrapped local path counts, so a slower remote load
                // that finishes after a file was picked cannot replace the chosen cover.
                if (TextUtils.isEmpty(avatarLocalPath) || !new File(avatarLocalPath).exists()) {
                    shareBitmap = loadedImage;
                    imageLoading = false;
                } else if (ImageLoader.ImageDownloader.Scheme.FILE.wrap(avatarLocalPath).equals(uri)) {
                    shareBitmap = loadedImage;
                    imageLoading = false;
                }
            }
        };
        RequestBuilder<Bitmap> load;
        // Captured per request, so each Glide callback reports the source it actually loaded, and
        // the check above can compare against it.
        final String loadUri;
        // A local file load does not set imageLoading, so sharing stays allowed while it decodes,
        // and the other share forms cover that window. Only the remote URL path blocks sharing.
        if (!TextUtils.isEmpty(avatarLocalPath) && new File(avatarLocalPath).exists()) {
            loadUri = ImageLoader.ImageDownloader.Scheme.FILE.wrap(avatarLocalPath);
            load = Glide.with(this).asBitmap().load(new File(avatarLocalPath));
        } else {
            imageLoading = true;
            String url = worksItem.getSharePic();
            loadUri = url;
            load = Glide.with(this).asBitmap().load(url);
        }
        // Both callbacks return false, so Glide still shows the result or its failure in workImage
        // after the listener runs.
        load.listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                listener.onLoadComplete(loadUri, resource);
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // A failure clears imageLoading, so sharing is unblocked and shareTo moves on to
                // the file or URL forms.
                listener.onLoadFailed(null, null);
                return false;
            }
        }).into(workImage);
    }

    /**
     * 绑定数据
     */
    private void bindWorkInfo() {
        // Called at startup and again after the modify page returns. It refreshes the permission
        // label, the cover and the title, then puts the caret at the end of the title.
        if (worksItem != null) {
            permissionText.setText(WorksItem.getPermissionName(worksItem.getPermission()));
            loadWorkImage();
            BaseActivity.setTextOrEmpty(editShareTitle, worksItem.getTitle());
            moveCursorToEnd(editShareTitle);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Same keys restoreInstanceState reads, so a recreated page restores the item, the changed flag
        // and the local cover path.
        outState.putParcelable("KEY_WORK_DETAIL", worksItem);
        outState.putString("KEY_PRODUCT_TYPE", productType);
        outState.putBoolean(EXTRA_FLAG_CHANGED, flagChanged);
        outState.putString(EXTRA_AVATAR_LOCAL, avatarLocalPath);
        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Reads and clears the backPressed flag from the base class, so a back key-up only acts
        // when that flag was set, and acts once.
        boolean backPressedNow = this.backPressed;
        this.backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (backPressedNow) {
                if (flagChanged) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle(1);
                    bundle.putParcelable("KEY_WORK_DETAIL", worksItem);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                }
                this.finish();
            }
            // The back key is always consumed here, even when no finish happens.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity once the page is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
