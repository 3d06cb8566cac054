/*
 * Lets the user crop, rotate, replace or delete one image using the uCrop gesture view, and
 * reports the outcome through the activity result. onCreate reads the launching intent's extras,
 * wires the four state buttons, applies crop options and loads InputUri. Rotating, or a second tap
 * on aspect ratio, takes a bitmap from the view and reloads it in place. If no bitmap is
 * available, it crops to OutputUri and reloads that file instead. Each reload resets the crop
 * view, so the views are fetched again and the options and listener are reapplied. The
 * clickBlocker view and the idle flag are set while an image loads or a crop is saved, and cleared
 * when loading completes.
 */
package com.pririto.custom.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.Asset;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.SelectedAssets;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.model.AspectRatio;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.UCropView;
import com.yalantis.ucrop.view.TransformImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Edits a single image: crop, rotate, replace or delete.
 */
public class EditImageActivity extends BaseActivity {

    private static final String  TAG = EditImageActivity.class.getSimpleName();

    private static final int LOAD_TIMEOUT_MILLIS = 15000;

    /**
     * Stays disabled until an edit is made, unless the intent sets edit mode.
     */
    private TextView doneButton;

    /**
     * A full-size view over the photo box that swallows taps while clickable. It is created at the
     * end of onCreate, and later methods dereference it without a null check.
     */
    private View clickBlocker;

    /**
     * The GESTURE_ values are bit flags combined in allowedGestures. GESTURE_ALL is
     * 0x01|0x02|0x04|0x08 = 0x0F.
     */
    public static final int GESTURE_NONE = 0x00;

    public static final int GESTURE_SCALE = 0x01;

    public static final int GESTURE_ROTATE = 0x02;

    public static final int GESTURE_DOUBLE_TAP = 0x04;

    public static final int GESTURE_MOVE = 0x08;

    public static final int GESTURE_ALL = 0x0F;

    public static final int DEFAULT_COMPRESS_QUALITY = 90;

    private UCropView cropView;

    private GestureCropImageView cropImageView;

    private OverlayView overlayView;

    private ViewGroup stateChangeView;

    private ViewGroup stateAspectRatioView;
    private ViewGroup stateRotateView;
    private ViewGroup stateDeleteView;

    /**
     * Holds one gesture bitmask per state button, indexed as selectState maps them: 0 change, 1
     * rotate, 2 aspect ratio, 3 delete. It starts with every gesture off and is replaced only by a
     * four-element array from the extras.
     */
    private int[] allowedGestures = new int[]{GESTURE_NONE, GESTURE_NONE, GESTURE_NONE, GESTURE_NONE};

    private static final int DEFAULT_REQUEST_CODE = 42;
    /**
     * onActivityResult checks only REQUEST_CODE_PICK_IMAGE.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 3, REQUEST_CODE_EDIT = 3;
    /**
     * Saved in onSaveInstanceState and read back in restoreEditedState, so the done button's
     * enabled state survives recreation.
     */
    private static final String KEY_IS_EDITED = "EXTRA_IS_EDITED";
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private String productType;
    private boolean editMode;

    private Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    private int compressQuality = DEFAULT_COMPRESS_QUALITY;

    @ColorInt
    private int backgroundColor;
    /**
     * Set to 90 by onRotateClick and reset to 0 once a rotated bitmap is created. If the rotation
     * instead falls back to saving a crop, it stays 90, and onLoadComplete rotates the reloaded
     * image by 90 degrees and then clears it.
     */
    private float rotationAngle;
    private TextView angleTextView;
    private TextView scaleTextView;

    private Uri inputUri;

    /**
     * The destination that cropAndSaveImage writes to. loadFromUri replaces inputUri but never
     * this field, so every intermediate crop and the final result go to the same URI.
     */
    private Uri outputUri;

    /**
     * deleteDisabled blocks deletion with a toast. deleteViewDisabled hides the delete button
     * altogether.
     */
    private boolean deleteDisabled;
    private boolean deleteViewDisabled;
    /**
     * Set only when the extras give a positive fixed ratio, and never cleared afterwards. While
     * set, it forces scale and move gestures on and keeps the crop mask shown in every state.
     */
    private boolean aspectRatioFixed;
    private boolean edited;
    /**
     * The file path of a replacement picked in PickerActivity, returned as ChangedFile in the
     * result.
     */
    private String changedFile;

    /**
     * Kept in step with clickBlocker: true while a load or save is pending, false once the image
     * is ready.
     */
    private boolean idle = true;

    /**
     * Attached again after every resetCropImageView, because the reset produces a new crop image
     * view.
     */
    private TransformImageView.TransformImageListener transformListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {
            updateAngleText(currentAngle);
        }

        @Override
        public void onLoadComplete() {
            cropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
            // The 50 ms post lets the freshly loaded image settle before the pending 90 degree
            // rotation is applied.
            if (rotationAngle != 0) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rotateRight90();
                        rotationAngle = 0;
                    }
                }, 50);

            }

            // Releases taps only now that the image is loaded.
            clickBlocker.setClickable(false);
            idle = false;
        }

        @Override
        public void onLoadFailure(@NonNull Exception e) {
            setErrorResult(e);
            finish();
        }

        @Override
        public void onScale(float currentScale) {
            updateScaleText(currentScale);
        }
    };

    /**
     * Creates the blocker once and reuses it afterwards. It fills the photo box below the toolbar
     * and starts out clickable.
     */
    private void addClickBlocker() {

        if (null ==clickBlocker) {

            clickBlocker = new View(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, R.id.toolbar);
            clickBlocker.setLayoutParams(lp);
            clickBlocker.setClickable(true);
        }

        // 加在 ucrop_photobox 上面
        RelativeLayout photobox = (RelativeLayout) findViewById(R.id.ucrop_photobox);
        photobox.addView(clickBlocker);

    }

    private void initPlaceholder() {

    }

    /**
     * Returns RESULT_OK with EditResultType 1 and no URI. When deleteDisabled is set, it only
     * shows a toast and the screen stays open.
     */
    private void finishAfterDelete() {
        if (deleteDisabled) {
            showShortToast("至少需要保留一张图片!");
            return;
        }
        Intent data = new Intent();
        data.putExtra("com.pririto.liuying.EditResultType", 1);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Clears the shared selection singleton so the picker starts empty. The size passed to the
     * picker depends on AppConstants2.isTuwen(productType), and the result arrives in
     * onActivityResult.
     */
    private void launchImagePicker() {
        SelectedAssets.getInstance().clearSelected();

        startActivityForResult(PickerActivity.newIntent(this, 1, 1
                , AppConstants2.isTuwen(productType) ?  CustomSize.ArticleSize :CustomSize.AlbumSize, true, productType)
                , REQUEST_CODE_PICK_IMAGE);

    }

    private void restoreEditedState(Bundle savedInstanceState) {
        if (null == savedInstanceState) return;

        edited = savedInstanceState.getBoolean(KEY_IS_EDITED);
    }

    /**
     * Sets up the title bar buttons.
     */
    private void initTitleBar() {
        TextView backButton = (TextView) findViewById(R.id.btn_titlebar_back);
        TextView titleView = (TextView) findViewById(R.id.tv_titlebar_title);

        doneButton = (TextView) findViewById(R.id.btn_titlebar_next);

        backButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        backButton.setText("取消");
        backButton.setOnClickListener(v -> EditImageActivity.this.onCancelClick(v));

        titleView.setText("编辑");
        doneButton.setText("完成");
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(v -> EditImageActivity.this.onDoneClick(v));

        if (edited || editMode) {
            doneButton.setEnabled(true);
            doneButton.setTextColor(getResources().getColor(R.color.button_text_theme));
        } else {
            doneButton.setEnabled(false);
            doneButton.setTextColor(getResources().getColor(R.color.normal_text_gray_disable));
        }
    }

    private void initStub() {
    }

    /**
     * Any crop rectangle change reported by the overlay marks the image as edited. backgroundColor
     * must already be read, because this method paints the frame with it.
     */
    private void initCropViews() {
        cropView = (UCropView) findViewById(R.id.ucrop);

        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();

        overlayView.setEditChangeListener(flag -> onEditChanged(flag));

        cropImageView.setTransformImageListener(transformListener);
        findViewById(R.id.ucrop_frame).setBackgroundColor(backgroundColor);
    }

    private void onCancelClick(View v) {
        if (isRapidRepeat()) return;

        onBackPressed();
    }

    /**
     * Saves with finishAfterSave true, so CropCallback sets the result and closes the screen once
     * the crop is written.
     */
    private void onDoneClick(View v) {
        if (isRapidRepeat()) return;

        saveCroppedImage(true);

        showCover(true);
    }

    private void onEditChanged(RectF cropRect) {
        markEdited();
    }

    /**
     * Always opens the picker, even when the change state is already selected.
     */
    private void onChangeClick(View v) {
        if (!v.isSelected()) {
            selectState(v.getId());
        }
        // 重新编辑
        launchImagePicker();
    }

    /**
     * The first tap only selects the state. A second tap commits the crop: the cropped bitmap is
     * reloaded in place, or, if it is null, the crop is written to outputUri and that file is
     * reloaded.
     */
    private void onAspectRatioClick(View v) {
        if (!v.isSelected()) {
            selectState(v.getId());
        } else {
            markEdited();
            Bitmap viewBitmap = cropImageView.getCroppedBitmap();

            if (viewBitmap != null) {
                replaceWithBitmap(viewBitmap);
            } else {
                saveCroppedImage(false);
            }
        }
    }

    private void onDeleteClick(View v) {
        if (!v.isSelected()) {
            selectState(v.getId());
        }
        showDeleteConfirm();
    }

    /**
     * On the first tap the cropped bitmap is taken, so the current crop is applied. Once the
     * rotate state is selected, the whole view bitmap is taken instead. Either one is turned by
     * rotationAngle (90) through the matrix and reloaded.
     */
    private void onRotateClick(View v) {
        markEdited();
        rotationAngle = 90;

        Bitmap viewBitmap;
        if (!v.isSelected()) {
            selectState(v.getId());

            viewBitmap = cropImageView.getCroppedBitmap();
        } else {
            viewBitmap = cropImageView.getViewBitmap();
        }
        if (viewBitmap != null) {
            Matrix flipHorizontalMatrix = new Matrix();
            flipHorizontalMatrix.postRotate(rotationAngle);

            Bitmap rotated = Bitmap.createBitmap(viewBitmap, 0, 0,
                    viewBitmap.getWidth(), viewBitmap.getHeight(),
                    flipHorizontalMatrix, true);

            if (null != rotated) {
                rotationAngle = 0;
                replaceWithBitmap(rotated);

                // replaceWithBitmap now holds the rotated bitmap. The source is recycled only when
                // createBitmap returned a separate object.
                if (viewBitmap != rotated) BitmapUtils.recycleBitmap(viewBitmap);

            } else {
                // rotationAngle is still 90 here, so the rotation is applied in onLoadComplete
                // after the saved crop reloads.
                saveCroppedImage(false);
            }
        } else {
            saveCroppedImage(false);
        }

    }

    /**
     * Runs on the first load and again after every crop view reset, always reading the launching
     * intent's extras. cropViewInit is true only for loads from a URI, and it gates the initial
     * aspect ratio.
     */
    private void applyCropOptions(Bundle extras, boolean cropViewInit) {
        if (null == extras) {
            showShortToast("数据错误!");
            finish();
            return;
        }

        String compressionFormatName = extras.getString("com.pririto.liuying.CompressionFormatName");
        Bitmap.CompressFormat format = null;
        if (!TextUtils.isEmpty(compressionFormatName)) {
            // Bitmap.CompressFormat.valueOf throws IllegalArgumentException for a name that is not
            // a CompressFormat constant. An empty or absent name falls back to JPEG.
            format = Bitmap.CompressFormat.valueOf(compressionFormatName);
        }
        compressFormat = (null == format) ? DEFAULT_COMPRESS_FORMAT : format;

        compressQuality = extras.getInt("com.pririto.liuying.CompressionQuality", DEFAULT_COMPRESS_QUALITY);

        int[] allowedGestures = extras.getIntArray("com.pririto.liuying.AllowedGestures");
        if (allowedGestures != null && allowedGestures.length == 4) {
            this.allowedGestures = allowedGestures;
        }

        deleteDisabled = extras.getBoolean("com.pririto.liuying.DeleteDisable");
        deleteViewDisabled = extras.getBoolean("com.pririto.liuying.DeleteViewDisable");

        // In onCreate, initFromIntent has already looked up this view. Hiding or showing it is
        // repeated here because deleteViewDisabled is only known at this point.
        if (null != stateDeleteView) {
            if (deleteViewDisabled) {
                stateDeleteView.setVisibility(View.GONE);
            } else {
                stateDeleteView.setVisibility(View.VISIBLE);
            }
        }

        editMode = extras.getBoolean("com.pririto.liuying.EditMode");
        if (editMode && null != doneButton) {
            doneButton.setEnabled(true);
            doneButton.setTextColor(getResources().getColor(R.color.button_text_theme));
        }

        // Crop image view options
        cropImageView.setMaxBitmapSize(extras.getInt("com.pririto.liuying.MaxBitmapSize", 0));
        cropImageView.setMaxScaleMultiplier(extras.getFloat("com.pririto.liuying.MaxScaleMultiplier", 10.0F));
        cropImageView.setImageToWrapCropBoundsAnimDuration(extras.getInt("com.pririto.liuying.ImageToCropBoundsAnimDuration", 500));

        // Overlay view options
        int freeStyleCrop = extras.getInt("com.pririto.liuying.FreeStyleCrop");
        // A value of 0 selects mode 0, and 1 or 2 pass through unchanged. Any other value, such as
        // 3, leaves the overlay's current mode as it was.
        if (freeStyleCrop != 0) {
            if (freeStyleCrop == 1) {
                overlayView.setFreestyleCropMode(1);
            } else if (freeStyleCrop == 2) {
                overlayView.setFreestyleCropMode(2);
            }
        } else {
            overlayView.setFreestyleCropMode(0);
        }

        overlayView.setDimmedColor(extras.getInt("com.pririto.liuying.DimmedLayerColor", getResources().getColor(R.color.custom_crop_color_default_dimmed)));
        overlayView.setCircleDimmedLayer(extras.getBoolean("com.pririto.liuying.CircleDimmedLayer", false));
        overlayView.setShowCropFrame(extras.getBoolean("com.pririto.liuying.ShowCropFrame", true));
        overlayView.setCropFrameColor(extras.getInt("com.pririto.liuying.CropFrameColor", getResources().getColor(R.color.custom_crop_color_default_crop_frame)));
        overlayView.setCropFrameStrokeWidth(extras.getInt("com.pririto.liuying.CropFrameStrokeWidth", getResources().getDimensionPixelSize(R.dimen.custom_crop_default_crop_frame_stoke_width)));
        overlayView.setShowCropGrid(extras.getBoolean("com.pririto.liuying.ShowCropGrid", true));
        overlayView.setCropGridRowCount(extras.getInt("com.pririto.liuying.CropGridRowCount", 2));
        overlayView.setCropGridColumnCount(extras.getInt("com.pririto.liuying.CropGridColumnCount", 2));
        overlayView.setCropGridColor(extras.getInt("com.pririto.liuying.CropGridColor", getResources().getColor(R.color.custom_crop_color_default_crop_grid)));
        overlayView.setCropGridStrokeWidth(extras.getInt("com.pririto.liuying.CropGridStrokeWidth", getResources().getDimensionPixelSize(R.dimen.custom_crop_default_crop_grid_stoke_width)));

        if (cropViewInit) {
            float aspectRatioX = extras.getFloat("com.pririto.liuying.InitAspectRatioX", 0);
            float aspectRatioY = extras.getFloat("com.pririto.liuying.InitAspectRatioY", 0);

            // Both values must be positive. For example, 3 and 4 give an initial ratio of 0.75.
            if (aspectRatioX > 0 && aspectRatioY > 0) {
                overlayView.setInitAspectRatio(aspectRatioX / aspectRatioY);
            }
        }

        float aspectRatioX = extras.getFloat("com.pririto.liuying.AspectRatioX", 0);
        float aspectRatioY = extras.getFloat("com.pririto.liuying.AspectRatioY", 0);

        int aspectRatioSelectedByDefault = extras.getInt("com.pririto.liuying.AspectRatioSelectedByDefault", 0);
        ArrayList<AspectRatio> aspectRatioList = extras.getParcelableArrayList("com.pririto.liuying.AspectRatioOptions");

        // A fixed ratio takes precedence: 16 and 9 lock the crop to about 1.778 and hide the
        // aspect ratio button. Otherwise the list entry at the default index is used, if the index
        // is below the list size. Failing both, 0.0 is passed.
        if (aspectRatioX > 0 && aspectRatioY > 0) {
            aspectRatioFixed = true;
            if (null != stateAspectRatioView) stateAspectRatioView.setVisibility(View.GONE);

            cropImageView.setTargetAspectRatio(aspectRatioX / aspectRatioY);
            overlayView.setFixedCropAspectRatio(aspectRatioX / aspectRatioY);

        } else if (aspectRatioList != null && aspectRatioSelectedByDefault < aspectRatioList.size()) {
            cropImageView.setTargetAspectRatio(aspectRatioList.get(aspectRatioSelectedByDefault).getAspectRatioX() /
                    aspectRatioList.get(aspectRatioSelectedByDefault).getAspectRatioY());
        } else {
            cropImageView.setTargetAspectRatio(0.0F);
        }

        int maxSizeX = extras.getInt("com.pririto.liuying.MaxSizeX", 0);
        int maxSizeY = extras.getInt("com.pririto.liuying.MaxSizeY", 0);

        // The result size is capped only when both limits are positive.
        if (maxSizeX > 0 && maxSizeY > 0) {
            cropImageView.setMaxResultImageSizeX(maxSizeX);
            cropImageView.setMaxResultImageSizeY(maxSizeY);
        }

        applyCropMode(true);
    }

    /**
     * Unlike loadFromUri, this unblocks taps immediately, because the bitmap is already in memory.
     * It keeps the current input and output URIs, skips the initial aspect ratio, and returns to
     * the aspect ratio state.
     */
    private void replaceWithBitmap(@NonNull Bitmap bitmap) {

        clickBlocker.setClickable(false);
        idle = false;

        cropView.resetCropImageView();

        // The crop and overlay views are fetched again after cropView.resetCropImageView(). Options and the
        // listener are then applied to the instances it now returns.
        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();

        applyCropOptions(getIntent().getExtras(), false);

        cropImageView.setTransformImageListener(transformListener);
        selectDefaultState();

        cropImageView.setImageBitmap(bitmap, inputUri, outputUri);

    }

    /**
     * Blocks taps until onLoadComplete fires. It points inputUri at the new source, so later crops
     * read from it, and reapplies the options including the initial aspect ratio.
     */
    private void loadFromUri(@NonNull Uri uri) {
        clickBlocker.setClickable(true);
        idle = true;

        inputUri = uri;

        cropView.resetCropImageView();

        cropImageView = cropView.getCropImageView();
        overlayView = cropView.getOverlayView();

        applyCropOptions(getIntent().getExtras(), true);

        cropImageView.setTransformImageListener(transformListener);

        loadImage(inputUri, outputUri);

        selectDefaultState();
    }

    private void resetRotation() {
        cropImageView.postRotate(-cropImageView.getCurrentAngle());
        cropImageView.setImageToWrapCropBounds();
    }

    private void rotateBy(float angle) {
        cropImageView.postRotate(angle);
        cropImageView.setImageToWrapCropBounds();
    }

    /**
     * After turning 90 degrees, it zooms out to the minimum scale and then wraps the image back
     * over the crop bounds, so the rotated image fills the crop area.
     */
    private void rotateRight90() {
        cropImageView.postRotate(90);
        cropImageView.zoomOutImage(cropImageView.getMinScale());
        cropImageView.setImageToWrapCropBounds();
    }

    /**
     * Each gesture is enabled by testing its bit in the mask for this button. For example, a mask
     * of 0x09 turns scale and move on and rotate and double tap off. A fixed aspect ratio forces
     * scale and move on whatever the mask says.
     */
    private void applyGestureFlags(int buttonIndex) {
        cropImageView.setScaleEnabled(aspectRatioFixed || (allowedGestures[buttonIndex] & GESTURE_SCALE) != 0);
        cropImageView.setRotateEnabled((allowedGestures[buttonIndex] & GESTURE_ROTATE) != 0);
        cropImageView.setMoveEnabled(aspectRatioFixed || (allowedGestures[buttonIndex] & GESTURE_MOVE) != 0);
        cropImageView.setDoubleTapEnabled((allowedGestures[buttonIndex] & GESTURE_DOUBLE_TAP) != 0);
    }

    private void updateAngleText(float angle) {
        // An angle of 90 is shown as "90.0°". The null check makes this a no-op when there is no
        // angle label.
        if (null != angleTextView) angleTextView.setText(String.format(Locale.getDefault(), "%.1f°", angle));
    }

    /**
     * One-way: edited only becomes true while doneButton exists, and nothing in this class sets it
     * back to false.
     */
    private void markEdited() {
        if (!edited && null != doneButton) {
            edited = true;
            doneButton.setEnabled(true);
            doneButton.setTextColor(getResources().getColor(R.color.button_text_theme));
        }
    }

    private void loadFromIntent(@NonNull Intent intent) {
        loadFromBundle(intent.getExtras());
    }

    private void loadImage(@NonNull Uri inputUri, @NonNull Uri destUri) {
        try {
            cropImageView.setImageUri(inputUri, destUri);
        } catch (Exception e) {
            setErrorResult(e);
            finish();
        }
    }

    /**
     * Both URIs are required. If either is missing, the screen finishes with error result 96.
     * productType is stored for the picker's size choice.
     */
    private void loadFromBundle(Bundle extras) {
        if (null == extras) {
            showShortToast("数据错误!");
            finish();
            return;
        }

        inputUri = extras.getParcelable("com.pririto.liuying.InputUri");
        outputUri = extras.getParcelable("com.pririto.liuying.OutputUri");

        productType = extras.getString("com.pririto.liuying.ProductType");

        if (inputUri==null || outputUri==null) {
            setErrorResult(new NullPointerException("数据错误!"));
            finish();
            return;
        }

        loadImage(inputUri, outputUri);
    }

    private void selectDefaultState() {
        selectState(R.id.state_aspect_ratio);
    }

    /**
     * A scale of 1.25 shows "125%". The int cast truncates, so 0.999 shows "99%".
     */
    private void updateScaleText(float scale) {
        if (null != scaleTextView) scaleTextView.setText(String.format(Locale.getDefault(), "%d%%",
                (int) (scale * 100)));
    }

    /**
     * Exactly one of the four buttons ends up selected. The crop mask shows only in the aspect
     * ratio state, unless the ratio is fixed. Unknown ids fall back to gesture set 0.
     */
    private void selectState(@IdRes int stateViewId) {
        stateChangeView.setSelected(stateViewId == R.id.state_change);
        stateAspectRatioView.setSelected(stateViewId == R.id.state_aspect_ratio);
        stateRotateView.setSelected(stateViewId == R.id.state_rotate);
        stateDeleteView.setSelected(stateViewId == R.id.state_delete);

        applyCropMode(stateViewId==R.id.state_aspect_ratio);

        if (stateViewId ==R.id.state_change) {
            applyGestureFlags(0);
        } else if (stateViewId == R.id.state_rotate) {
            applyGestureFlags(1);
        } else if (stateViewId == R.id.state_aspect_ratio) {
            applyGestureFlags(2);
        } else if (stateViewId == R.id.state_delete) {
            applyGestureFlags(3);
        } else {
            applyGestureFlags(0);
        }
    }

    private void initFromIntent(@NonNull Intent intent) {
        setupFromBundle(intent.getExtras());
    }

    /**
     * backgroundColor is read before initCropViews because that method applies it. The delete
     * button visibility set here uses the default deleteViewDisabled value, and applyCropOptions
     * corrects it later.
     */
    private void setupFromBundle(Bundle extras) {
        if (null == extras) {
            showShortToast("数据错误!");
            finish();
            return;
        }

        backgroundColor = extras.getInt("com.pririto.liuying.UcropRootViewBackgroundColor", ContextCompat.getColor(this, R.color.custom_crop_color_crop_background));

        initCropViews();

        stateChangeView = (ViewGroup) findViewById(R.id.state_change);
        stateChangeView.setOnClickListener(v -> onChangeClick(v));

        stateRotateView = (ViewGroup) findViewById(R.id.state_rotate);
        stateRotateView.setOnClickListener(v -> onRotateClick(v));

        stateAspectRatioView = (ViewGroup) findViewById(R.id.state_aspect_ratio);
        stateAspectRatioView.setOnClickListener(v -> onAspectRatioClick(v));

        stateDeleteView = (ViewGroup) findViewById(R.id.state_delete);
        stateDeleteView.setOnClickListener(v -> onDeleteClick(v));

        if (null != stateDeleteView) {
            if (deleteViewDisabled) {
                stateDeleteView.setVisibility(View.GONE);
            } else {
                stateDeleteView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns early if the overlay view is absent. Moving the crop outside the image is always
     * disabled, and the mask follows showMask or a fixed aspect ratio.
     */
    private void applyCropMode(boolean showMask) {
        if (null == overlayView) return;

        overlayView.setMoveOutEnable(false);
        overlayView.setCropMode(aspectRatioFixed || showMask);
        overlayView.invalidate();
    }

    private void showDeleteConfirm() {
        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                finishAfterDelete();
            }
        };
        new ConfirmDialog(this, "确定删除此图片?", "取消", "删除", listener).show();
    }

    @Override
    public void onMessage(Message msg) {

    }

    /**
     * Blocks taps until CropCallback either finishes the screen or reloads the saved file.
     */
    protected void saveCroppedImage(boolean finishAfterSave) {
        clickBlocker.setClickable(true);
        idle = true;

        cropImageView.cropAndSaveImage(compressFormat, compressQuality, new CropCallback(finishAfterSave));
    }

    /**
     * A picked image is accepted only if its file path is non-empty and the file exists. It then
     * marks the screen as edited and reloads from that file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 在PickerActivity换了一张照
        if (requestCode == REQUEST_CODE_PICK_IMAGE && RESULT_OK == resultCode
                && null != data && null != data.getExtras()) {

            Asset photo = data.getExtras().getParcelable("IMAGE_ASSET");
            if (null != photo && !TextUtils.isEmpty(photo.file()) && new File(photo.file()).exists()) {
                changedFile = photo.file();
                markEdited();
                loadFromUri(Uri.fromFile(new File(photo.file())));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order matters here. Edited state is restored before the title bar reads it, and the views
     * are looked up before applyCropOptions configures them. The image is loaded before the
     * default state sets gestures, and the click blocker is added last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        restoreEditedState(savedInstanceState);

        setContentView(R.layout.activity_edit_image);

        initTitleBar();
        initStub();

        initPlaceholder();

        Intent intent = getIntent();
        initFromIntent(intent);
        applyCropOptions(intent.getExtras(), true);
        loadFromIntent(intent);
        selectDefaultState();
        addClickBlocker();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle bundle) {
        bundle.putBoolean(KEY_IS_EDITED, edited);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Stops any running crop view animations when the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (null != cropImageView) cropImageView.cancelAllAnimations();
    }

    protected void setErrorResult(Throwable e) {
        // Result code 96 carries the throwable in the Error extra.
        setResult(96, new Intent().putExtra("com.pririto.liuying.Error", e));
    }

    /**
     * Besides the output URI, the result carries the crop ratio, the pixel size and offsets from
     * the crop, and the replacement file path, which may be null.
     */
    protected void setResultWithUri(Uri mOutputUri, float cropAspectRatio, int offsetX, int offsetY, int imageWidth, int imageHeight) {
        setResult(RESULT_OK, new Intent()
                .putExtra("com.pririto.liuying.OutputUri", mOutputUri)
                .putExtra("com.pririto.liuying.CropAspectRatio", cropAspectRatio)
                .putExtra("com.pririto.liuying.ImageWidth", imageWidth)
                .putExtra("com.pririto.liuying.ImageHeight", imageHeight)
                .putExtra("com.pririto.liuying.OffsetX", offsetX)
                .putExtra("com.pririto.liuying.OffsetY", offsetY)
                .putExtra("com.pririto.liuying.ChangedFile", changedFile)
        );
    }
    /**
     * finishOnSave decides whether a finished crop closes the screen with a result or is reloaded
     * for further editing.
     */
    private class CropCallback implements BitmapCropCallback {
        /**
         * 裁切完毕后关闭编辑界面
         */
        private final boolean finishOnSave;

        public CropCallback(boolean finishAfterSave) {
            this.finishOnSave = finishAfterSave;
        }

        /**
         * Setting the blocker to non-clickable is overridden at once by loadFromUri, which blocks
         * taps again until the reloaded image completes loading.
         */
        private void reloadCropped(Uri mOutputUri) {
            clickBlocker.setClickable(false);
            idle = false;
            loadFromUri(mOutputUri);
        }

        @Override
        public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
            if (finishOnSave) {
                EditImageActivity.this.setResultWithUri(resultUri, cropImageView.getTargetAspectRatio(), offsetX, offsetY, imageWidth, imageHeight);
                finish();
            } else {
                runOnUiThread(() -> reloadCropped(resultUri));
            }
        }

        @Override
        public void onCropFailure(@NonNull Throwable throwable) {
            // A failed crop, whether final or intermediate, ends the screen with error result 96.
            EditImageActivity.this.setErrorResult(throwable);
            finish();
        }
    }
}
