/*
 * Lets the user step through the shared list of selected print photos one at a time. For each
 * photo the user can choose a crop layout (4) or a white-border layout (1), adjust the crop in
 * ImageCropView, show, hide or edit the printed date, apply a layout or date setting to every
 * photo, or remove the photo. Navigation and removal save the shown asset's crop state, move
 * imagePosition and call showCurrentAsset, which sets loading and starts asynchronous bitmap loads
 * for the photo and its neighbours. Load callbacks post messages through the handler to onMessage,
 * which displays a bitmap only if it belongs to currentAsset and then clears loading. On exit the
 * activity returns the final position and the number of removed photos as its result.
 */
package com.pririto.custom.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.Asset;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import util.DatePattern;

/**
 * 照片拉伸/裁剪/时间
 */
public class CropPhotosActivity extends BaseActivity implements View.OnClickListener, PrintModeDialogFragment.PrintModeListener, MeasureTextEditFragment.EditCallback {
    protected static final String TAG = "CropPhotosActivity";

    /** 当前浏览的照片位置 */
    public static final String EXTRA_IMAGE_POSITION_KEY="KEY_EXTRA_IMAGE_POSITION";
    private static final String EXTRA_IMAGE_URI_KEY="KEY_EXTRA_IMAGE_URI";
    private static final String EXTRA_SHOW_CROP_TIP_KEY="KEY_EXTRA_SHOW_CROP_TIP";

    private static final int MSG_PREPARE=10;
    /**
     * Image load callbacks post this code for completed, failed and cancelled loads alike; a null
     * bitmap in the result marks a failed or cancelled load.
     */
    private static final int MSG_BITMAP_LOADED=11;
    private static final int MSG_LOAD_FAILED=12;

    /** 传回移除的照片数 */
    public static String EXTRA_REMOVE_COUNT="EXTRA_REMOVE_COUNT";

    /**
     * Carries one finished load back to the UI thread so that onMessage can match it against
     * currentAsset before showing it.
     */
    private static class ImageLoadResult{
        Asset asset;
        /**
         * pairedAsset is the asset that was current before the switch, passed in by
         * showCurrentAsset; neighbour preloads pass null.
         */
        Asset pairedAsset;//仅供加载失败时，替换当前的asset，其他时候请使用asset
        Bitmap bitmap;

        public ImageLoadResult(Asset asset, Asset pairedAsset, Bitmap bitmap) {
            this.asset = asset;
            this.pairedAsset = pairedAsset;
            this.bitmap = bitmap;
        }
    }

    private View backButton;

    private ImageCropView cropView;

    private View resumeButton;
    private View clipLayout;
    private View spaceLayout;
    private TextView dateButton;

    private View nextButton;
    private View preButton;
    private View batchButton;
    private View deleteButton;

    private TextView cropAlterText;
    private TextView numberText;

    /** 当前照片位置 */
    private int imagePosition=-1;
    /** 扣除的数目 */
    private int removedCount;
    /**
     * onCreate replaces this with PreviewPrintActivity.SELECTED_PHOTOS, so the list is shared by
     * reference: removals made here change that list too.
     */
    private ArrayList<Asset> assetList = new ArrayList<Asset>();

    protected BroadcastReceiver broadcastReceiver = null;

    private MeasureTextEditFragment measureFragment;

    /** 是否正在加载 */
    private boolean loading = false;

    /**
     * The image callbacks post their results through this handler, and onMessage handles the
     * message codes they use.
     */
    private Handler handler = new ActivityPresenter(this);

    /**
     * Makes the grid fade run once, on the first crop-layout photo shown; it is saved and restored
     * across recreation.
     */
    private boolean showCropTip =true;

    private Asset currentAsset;

    /**
     * Non-null only after a bitmap for currentAsset has been displayed; onPause checks it so that
     * crop state is not saved from an empty view.
     */
    private Bitmap currentBitmap;

    /**
     * Builds the launch intent with the start position and tip flag; the activity later reports
     * its result through finishWithResult. A null context returns null rather than an intent.
     */
    public static Intent createIntent(Context context, int position,boolean showCropTip)
    {
        if (context == null) return null;
        Intent intent = new Intent(context, CropPhotosActivity.class);
        Bundle bundle = new Bundle(2);
        bundle.putInt(EXTRA_IMAGE_POSITION_KEY,position);
        bundle.putBoolean(EXTRA_SHOW_CROP_TIP_KEY, showCropTip);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Used for both the saved state and the launch extras. A missing position key gives 0, and a
     * missing removed count gives 0, which is the normal case on a fresh launch.
     */
    private void restoreInstanceState(Bundle bundle) {
        if(bundle==null)return;
        this.imagePosition=bundle.getInt(EXTRA_IMAGE_POSITION_KEY, 0);
        this.showCropTip=bundle.getBoolean(EXTRA_SHOW_CROP_TIP_KEY,true);
        this.removedCount=bundle.getInt(EXTRA_REMOVE_COUNT);
    }

    /**
     * Returns the current position and removed count with result code -1, which is
     * Activity.RESULT_OK, so the caller can resync its list.
     */
    private void finishWithResult()
    {
        Intent intent = new Intent();
        Bundle bundle = new Bundle(2);
        bundle.putInt(EXTRA_IMAGE_POSITION_KEY,imagePosition);
        bundle.putInt(EXTRA_REMOVE_COUNT,removedCount);
        intent.putExtras(bundle);
        setResult(-1,intent);
        finish();
    }

    private void showPrevious()
    {
        // Navigation is blocked while the current photo's bitmap is still loading, so
        // saveCropState never reads a view that holds a stale image.
        if(loading)return;

        if(imagePosition>0)
        {
            final Asset previous=currentAsset;
            if(previous!=null)
            {
                //保存之前的缩放
                saveCropState();
            }

            imagePosition--;
            // The view is cleared before the new load starts, so the old photo is not shown while
            // the next bitmap decodes.
            cropView.clearImage();
            showCurrentAsset();
        }
        else
        {
            showShortToast("\u6ca1\u6709\u4e0a\u4e00\u5f20\u4e86");
        }
    }

    private void showNext()
    {
        if(loading)return;

        // The last valid index is size-1; with five photos, next works only from positions 0 to 3.
        if(imagePosition<assetList.size()-1)
        {
            final Asset previous=currentAsset;
            if(previous!=null)
            {
                //保存之前的缩放
                saveCropState();
            }

            imagePosition++;
            cropView.clearImage();
            showCurrentAsset();
        }
        else
        {
            showShortToast("\u6ca1\u6709\u4e0b\u4e00\u5f20\u4e86");
        }
    }

    /**
     * Syncs the date button text, layout selection, reset button and hint text with currentAsset.
     * Layouts other than 4 and 1, such as the unset value 0, only update the date button.
     */
    private void updateLayoutUi() {
        final Asset asset=currentAsset;
        if(asset==null)
        {
            return;
        }
        if(asset.isDrawDate())
        {
            dateButton.setText("\u9690\u85cf\u65e5\u671f");
        }
        else
        {
            dateButton.setText("\u663e\u793a\u65e5\u671f");
        }

        if(asset.getPrintLayout()==4)//裁剪
        {
            clipLayout.setSelected(true);
            resumeButton.setVisibility(View.VISIBLE);
            spaceLayout.setSelected(false);
            cropView.refreshLayout();

            // The hint text differs between album and non-album configurations.
            if(isNotAlbum())
            {
                cropAlterText.setText("\u9009\u62e9\u51b2\u5370\u533a\uff0c\u65e0\u767d\u8fb9");
            }
            else
            {
                cropAlterText.setText("\u9009\u62e9\u7167\u7247\u663e\u793a\u533a\u57df");
            }
        }
        else if(asset.getPrintLayout()==1)//留白
        {
            clipLayout.setSelected(false);
            resumeButton.setVisibility(View.INVISIBLE);
            spaceLayout.setSelected(true);
            cropView.refreshLayout();
            cropAlterText.setText("\u4fdd\u6301\u539f\u56fe\uff0c\u7559\u6709\u767d\u8fb9");
        }
    }

    /**
     * A missing app configuration counts as not an album, so the print wording and the batch
     * button are the defaults.
     */
    private boolean isNotAlbum() {
        final App config=BApp.appConfig;
        return config==null|| !config.isAlbum();
    }

    /**
     * Flag 0 hides the date and flag 1 shows it. When the date is turned on, the default date
     * string is refreshed, so a previously edited text may be replaced.
     */
    private void toggleDateVisibility() {
        final Asset asset=currentAsset;
        if(asset==null)return;

        if(asset.isDrawDate())
        {
            asset.setDateFlag(0);
        }
        else
        {
            asset.setDateFlag(1);
            asset.updateDefaultDateStr();
        }

        updateLayoutUi();
    }

    private void resumeCrop() {
        final ImageCropView cropView= this.cropView;
        if(cropView ==null)return;

        // Only the transform is reset; the asset's saved crop is overwritten the next time
        // saveCropState runs.
        cropView.resetTransform();
        showShortToast("\u5df2\u5c45\u4e2d\u88c1\u526a");
    }


    /**
     * Clears the selection mark, removes the asset from the shared list and from
     * PreviewPrintActivity, and counts the removal. It then keeps the same index if it is still
     * valid; otherwise it steps back one.
     */
    private void removeCurrentAsset() {
        final Asset asset=currentAsset;
        if(asset!=null)
        {
            asset.isSeleted = false;

            assetList.remove(asset);
            PreviewPrintActivity.removeSelectedAsset(asset);

            ++removedCount;

            // currentAsset is nulled first, so showCurrentAsset passes null as the paired asset
            // and a failed load cannot restore the removed photo.
            currentAsset=null;

            if(assetList.isEmpty())
            {
                //移除后没有数据，直接退出
                finishWithResult();
            }
            else
            {
                // Example: with three photos at position 0, removal leaves two and index 0 now
                // holds the former second photo. At position 2, index 2 is out of range, so it
                // becomes 1, the new last photo.
                if(imagePosition<assetList.size())
                {
                    cropView.clearImage();
                    showCurrentAsset();
                }
                else
                {
                    imagePosition--;
                    cropView.clearImage();
                    showCurrentAsset();
                }
            }
        }
    }

    /**
     * The dialog reports its choice through the PrintModeListener callbacks below, which change
     * every asset in the list.
     */
    private void showBatchDialog() {
        final FragmentManager fm = getSupportFragmentManager();
        final DialogFragment newFragment = PrintModeDialogFragment.newInstance();
        newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
        newFragment.show(fm, PrintModeDialogFragment.class.getName());
    }

    private void showDeleteDialog() {
        ConfirmDialog.ConfirmDialogListener dialogListener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                removeCurrentAsset();
            }

            @Override
            public void onCancel() {

            }
        };

        // The message wording depends on isNotAlbum; confirming goes to removeCurrentAsset.
        String msg=isNotAlbum()?"\u79fb\u9664\u540e\u672c\u5f20\u7167\u7247\u5c06\u4e0d\u4f1a\u88ab\u51b2\u5370\uff0c\u662f\u5426\u79fb\u9664\uff1f":"\u662f\u5426\u79fb\u9664\u6b64\u7167\u7247\uff1f";
        ConfirmDialog dialog = new ConfirmDialog(this, msg, "\u53d6\u6d88", "\u79fb\u9664", dialogListener);
        dialog.show();
    }

    /**
     * An out-of-range index, including the -1 left when no extras arrived, ends the activity with
     * a result instead of loading.
     */
    private void showCurrentAsset()
    {
        if(imagePosition<0||imagePosition>=assetList.size())
        {
            finishWithResult();
            return;
        }

        // loading stays true until onMessage handles a load result, which blocks previous and next
        // in the meantime.
        loading=true;
        currentBitmap=null;

        // The previously shown asset travels with the load as pairedAsset, so the load-failed
        // branch of onMessage can restore it.
        final Asset previous=currentAsset;

        currentAsset=assetList.get(imagePosition);

        // Re-registers the shown asset with PreviewPrintActivity; removeCurrentAsset is the
        // counterpart.
        PreviewPrintActivity.addSelectedAsset(currentAsset);

        cropAlterText.setVisibility(View.VISIBLE);

        loadAssetImage(currentAsset,previous,false);

        // Neighbour preloads reuse the same callback path, but their results do not match
        // currentAsset, so onMessage does not display them.
        if(imagePosition>0&&(imagePosition-1)<assetList.size())
        {
            Asset preAsset=assetList.get(imagePosition-1);
            loadAssetImage(preAsset,null,true);
        }

        if((imagePosition+1)<assetList.size())
        {
            Asset nextAsset=assetList.get(imagePosition+1);
            loadAssetImage(nextAsset,null,true);
        }
    }

    /**
     * The ensure argument is not read here. Assets without a file path are skipped and no callback
     * is made.
     */
    private void loadAssetImage(Asset asset, Asset pairedAsset,boolean ensure) {
        if(asset==null)return;

        final String file= asset.file();
        if(TextUtils.isEmpty(file))return;
        String uri=ImageLoader.ImageDownloader.Scheme.FILE.wrap(file);
        // memoryClassMb is used as both target width and height; if it is not yet positive, the
        // application computes it first.
        if (BApp.memoryClassMb<=0) ((BApp)getApplication()).initImageQuality();
        ImageLoader.getInstance().loadBitmap(CropPhotosActivity.this,uri,new ImageLoader.ImageSize(BApp.memoryClassMb,BApp.memoryClassMb), new ImageLoadCallback(handler,asset,pairedAsset));
     }

    private ImageCropView.OnEditListener editListener=new ImageCropView.OnEditListener() {
        @Override
        public void onEdit(PaperModel.ImageComp pic, int moveX, int moveY) {
        }

        // Opens the editor for currentAsset, not for the asset argument.
        @Override
        public void onDateClick(Asset asset) {
            openMeasureDialog(currentAsset);
        }
    };

    /**
     * Sizes the date label from the asset's short and long sides and from whether isH() is
     * positive, then wraps it in a model for the text editor.
     */
    private MeasureTextEditFragment.MeasureModel loadMeasureModel(Asset asset) {
        Rect labelSize= DatePattern.getDateRect(asset.getShortSide(),asset.getLongSide(),asset.isH()>0);
        return MeasureTextEditFragment.MeasureModel.forAsset(asset,labelSize.width(),labelSize.height());
    }

    /**
     * The editor opens only while the activity is alive and the asset's date is drawn; its result
     * arrives in updateLabelIndex or onEditFinished.
     */
    private void openMeasureDialog(Asset asset) {
        if(!isAlive())return;

        if (asset != null && asset.isDrawDate()) {
            final MeasureTextEditFragment.MeasureModel measureModel=loadMeasureModel(asset);
            measureFragment=MeasureTextEditFragment.newInstance(measureModel,12,false);
            measureFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
            measureFragment.show(getSupportFragmentManager(), MeasureTextEditFragment.class.getName());
        }
    }

    /**
     * The batch layout callbacks overwrite every photo in the shared list, including photos never
     * viewed, and then refresh the controls for the current photo.
     */
    @Override
    public void onClipModeSelected() {
        final ArrayList<Asset> array = assetList;
        if (array == null) return;
        for (Asset assetItem : array) {
            assetItem.setPrintLayout(4);
        }
        updateLayoutUi();
        showLongToast("\u5168\u90e8\u7167\u7247\u5df2\u8bbe\u4e3a\u88c1\u526a\u6a21\u5f0f");
    }

    @Override
    public void onSpaceModeSelected() {
        final ArrayList<Asset> array = assetList;
        if (array == null) return;
        for (Asset assetItem : array) {
            assetItem.setPrintLayout(1);
        }
        updateLayoutUi();
        showLongToast("\u5168\u90e8\u7167\u7247\u5df2\u8bbe\u4e3a\u7559\u767d\u6a21\u5f0f");
    }

    /**
     * Showing dates in batch also refreshes each asset's default date string, replacing any edited
     * text.
     */
    @Override
    public void onSetDateModeSelected() {
        final ArrayList<Asset> array = assetList;
        if (array == null) return;
        for (Asset assetItem : array) {
            assetItem.setDateFlag(1);
            assetItem.updateDefaultDateStr();
        }
        showLongToast("\u5168\u90e8\u7167\u7247\u5df2\u663e\u793a\u62cd\u6444\u65e5\u671f");
    }

    @Override
    public void onUnsetDateModeSelected() {
        final ArrayList<Asset> array = assetList;
        if (array == null) return;
        for (Asset assetItem : array) {
            assetItem.setDateFlag(0);
        }
        showLongToast("\u5168\u90e8\u7167\u7247\u5df2\u9690\u85cf\u62cd\u6444\u65e5\u671f");
    }

    @Override
    public void setupStatusBar() {
        hideStatusBar();
    }

    @Override
    public void onEditFinished(MeasureTextEditFragment.MeasureModel mLabel) {
        measureFragment=null;
    }

    @Override
    public void onModelUpdated(MeasureTextEditFragment.MeasureModel mLabel) {

    }

    /**
     * The dialog may belong to an earlier photo, so the text is written only when the label's uuid
     * matches currentAsset. The view is redrawn in either case.
     */
    @Override
    public void updateLabelIndex(MeasureTextEditFragment.MeasureModel mLabel, int pencilComponentIndex) {
        measureFragment=null;
        if(mLabel==null|| currentAsset ==null||currentAsset.getAssetuuid()==null)return;

        if(currentAsset.getAssetuuid().equals(mLabel.getUuid()))
        {
            //同一张照片时更新日期文字
            currentAsset.setDateStr(mLabel.getText());
        }
        cropView.postInvalidate();
    }

    @Override
    public PaperModel.LabelComp getLabelComp() {
        return null;
    }


    /**
     * Handles load results on the UI thread. Load-failed messages put the previous asset back as
     * current and show an error toast.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg == null) return;
        if (msg.what == MSG_BITMAP_LOADED) {
            final Asset asset=currentAsset;
            if(asset==null)return;

            final ImageCropView cropView = this.cropView;
            if (cropView==null) return;

            final Object c = msg.obj;
            if (c != null && c instanceof ImageLoadResult) {
                final ImageLoadResult result=(ImageLoadResult)c;
                final Bitmap bitmap= result.bitmap;
                // A null bitmap means the load failed or was cancelled; only the loading flag is
                // cleared, and the view stays empty.
                if(bitmap==null)
                {
                    //显示图片出错了
                    loading=false;

                }
                else
                {
                    // Comparison is by identity, so neighbour preloads and loads for photos
                    // already left behind are dropped here.
                    if(result.asset!=asset)
                    {
                        //防误操作,当前设置的asset和加载的不一致，则无需显示了。
                        return;
                    }
                    loading=false;

                    currentBitmap=bitmap;
                    cropView.setImage(bitmap,asset);

                    // The tip is skipped on layout 1, which shows the whole photo, and is used up
                    // the first time any other layout appears.
                    if(showCropTip&&(1!=currentAsset.getPrintLayout()))
                    {
                        //仅首次有效
                        showCropTip=false;
                        cropView.startGridFade();
                    }
                    refreshPosition();
                    updateLayoutUi();
                }

            }
        }
        else if (msg.what == MSG_LOAD_FAILED) {
            final Object obj=msg.obj;
            if(obj!=null&&obj instanceof ImageLoadResult)
            {
                currentAsset = ((ImageLoadResult)obj).pairedAsset;
                showShortToast("\u663e\u793a\u7167\u7247\u51fa\u9519\u4e86");
            }
            loading=false;
        }
    }

    /**
     * Also reselects currentAsset from the index. Example: position 2 in a list of five shows
     * "3/5".
     */
    private void refreshPosition() {
        if(imagePosition<0||assetList==null||(imagePosition>=assetList.size()))return;

        currentAsset=assetList.get(imagePosition);
        if(currentAsset==null)return;

        numberText.setText(String.valueOf(imagePosition+1)+"/"+String.valueOf(assetList.size()));
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        // isRapidRepeat filters quick repeated taps so that one tap does not navigate or open a
        // dialog twice.
        if (isRapidRepeat()) return;

        int id = v.getId();
        if(id == R.id.btn_titlebar_back){
            finishWithResult();
        }
        else if(id ==R.id.btn_resume)
        {
            resumeCrop();
        }
        else if(id ==R.id.btn_time)
        {
            toggleDateVisibility();
        }
        else if(id== R.id.title_clip_layout)
        {
            final Asset asset=currentAsset;
            if(asset==null)return;

            // The layout changes only if it differs from the current one; any layout change stops
            // the grid fade.
            if(asset.getPrintLayout()!=4)
            {
                asset.setPrintLayout(4);
                cropView.stopGridFade();
                updateLayoutUi();
            }
        }
        else if(id==R.id.title_space_layout)
        {
            final Asset asset=currentAsset;
            if(asset==null)return;

            if(asset.getPrintLayout()!=1)
            {
                asset.setPrintLayout(1);
                cropView.stopGridFade();
                updateLayoutUi();
            }
        }
        else if(id==R.id.btn_pre)
        {
            showPrevious();
        }
        else if(id==R.id.btn_piliang)
        {
            showBatchDialog();
        }
        else if(id==R.id.btn_next)
        {
            showNext();
        }
        else if(id==R.id.btn_delete_photo)
        {
            showDeleteDialog();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run before the empty check below, which reads the shared list.
        assetList = PreviewPrintActivity.SELECTED_PHOTOS;
        setContentView(R.layout.activity_crop_photos);

        backButton = findViewById(R.id.btn_titlebar_back);
        resumeButton = findViewById(R.id.btn_resume);
        dateButton = (TextView) findViewById(R.id.btn_time);
        clipLayout = findViewById(R.id.title_clip_layout);
        spaceLayout = findViewById(R.id.title_space_layout);
        numberText = (TextView) findViewById(R.id.num);

        applyTopPadding(backButton);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);
        clipLayout.setOnClickListener(this);
        spaceLayout.setOnClickListener(this);

        nextButton=findViewById(R.id.btn_next);
        preButton=findViewById(R.id.btn_pre);

        batchButton=findViewById(R.id.btn_piliang);
        deleteButton=findViewById(R.id.btn_delete_photo);
        cropAlterText =(TextView) findViewById(R.id.crop_alter_text);

        nextButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        batchButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // With no photos the activity finishes without a result, before the crop view and receiver
        // are set up.
        if(assetList.isEmpty())
        {
            //数据异常
            showShortToast("\u6570\u636e\u5f02\u5e38!");
            finish();
            return;
        }

        if(!isNotAlbum())
        {
            batchButton.setVisibility(View.INVISIBLE);
            cropAlterText.setText("\u9009\u62e9\u7167\u7247\u663e\u793a\u533a\u57df");
        }

        cropView =(ImageCropView) findViewById(R.id.crop_view);
        cropView.setOnEditListener(editListener);

        // Saved state takes precedence over the launch extras, so recreation resumes at the last
        // viewed position.
        Bundle bundle= savedInstanceState;
        if(bundle==null)
        {
            bundle=getIntent().getExtras();
        }

        restoreInstanceState(bundle);

        showCurrentAsset();

        // The receiver finishes this page when the EXIT_PAGE local broadcast is sent; onDestroy
        // unregisters it.
        broadcastReceiver = BroadcastHelper.registerFinishReceiver(this, BroadcastHelper.LocalAction.EXIT_PAGE);

        MobclickAgent.onEvent(this,"show_photo_detail");
    }

    @Override
    protected void onDestroy() {
        AppConstants2.logError(TAG, "onDestroy");

        currentBitmap=null;

        // Frees the loader's memory cache for this context, since full-size bitmaps were cached
        // while browsing.
        ImageLoader.getInstance().clearMemory(this);

        BroadcastHelper.unregisterReceiver(this, broadcastReceiver);

        super.onDestroy();
    }

    /**
     * Reads and clears the inherited backPressed flag, so the back key finishes with a result only
     * when that flag was set; the back key is consumed either way.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean doBack=backPressed;
        backPressed=false;
        if(KeyEvent.KEYCODE_BACK==keyCode)
        {
            if(doBack)finishWithResult();
            return true;
        }
        else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        AppConstants2.logError(TAG, "onPause");
        // Crop state is saved only when a bitmap is on screen, so leaving during a load does not
        // save the empty view's geometry.
        if(currentAsset!=null&&currentBitmap!=null)
        {
            saveCropState();
        }

        super.onPause();
    }

    /**
     * Precondition: currentAsset is non-null; every caller checks this first. The chosen rectangle
     * and transform are copied onto the asset for printing.
     */
    private void saveCropState() {
        //未设置版式时默认为裁剪
        if(currentAsset.getPrintLayout()==0)
        {
            currentAsset.setPrintLayout(4);
        }

        final Rect chooseRect=cropView.getChooseRect();
        currentAsset.setCropRect(chooseRect);

        ImageCropView.CompMatrix cm=cropView.getCompMatrix();
        if(cm!=null)
        {
            currentAsset.setCompMatrix(cm.translateX,cm.translateY,cm.scale,cm.degree);
        }
        else
        {
            // With no matrix from the view, an identity transform (no offset, scale 1) is stored
            // with the asset's own orientation as its rotation.
            currentAsset.setCompMatrix(0f,0f,1f,currentAsset.getOrientation());
        }
    }

    @Override
    protected void onResume() {
        AppConstants2.logError(TAG, "onResume");

        super.onResume();
    }

    /**
     * Uses the same keys that restoreInstanceState reads back.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(EXTRA_SHOW_CROP_TIP_KEY,showCropTip);
        outState.putInt(EXTRA_IMAGE_POSITION_KEY,imagePosition);
        outState.putInt(EXTRA_REMOVE_COUNT,removedCount);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Regaining focus, for example after a dialog closes, resyncs the counter and layout
        // controls with any batch changes.
        if(hasFocus) {
            refreshPosition();
            updateLayoutUi();
        }
    }

    /**
     * Static, and it holds the handler rather than the activity; every outcome is posted back to
     * the UI thread as a message.
     */
    private static class ImageLoadCallback implements BitmapUtils.ImageLoadingListener {

        private final Handler handler;
        private final Asset asset;
        private final Asset pairedAsset;

        public ImageLoadCallback(Handler handler,Asset asset,Asset pairedAsset) {
            this.handler=handler;
            this.asset=asset;
            this.pairedAsset=pairedAsset;
        }

        @Override
        public void onLoadStart(String imageUri) {

        }

        @Override
        public void onLoadFailed(String imageUri, BitmapUtils.ImageLoadingListener.FailType type) {
            if (handler==null) return;
            handler.sendMessage(handler.obtainMessage(MSG_BITMAP_LOADED,new ImageLoadResult(asset,pairedAsset,null)));
        }

        @Override
        public void onLoadCancelled(String imageUri) {
            if (handler==null) return;
            handler.sendMessage(handler.obtainMessage(MSG_BITMAP_LOADED,new ImageLoadResult(asset,pairedAsset,null)));
        }

        @Override
        public void onLoadComplete(String imageUri, Bitmap bitmap) {
            if (handler==null) return;
            handler.sendMessage(handler.obtainMessage(MSG_BITMAP_LOADED,new ImageLoadResult(asset,pairedAsset,bitmap)));
        }
    }
}
