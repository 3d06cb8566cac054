package com.pririto.custom.edit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yalantis.ucrop.model.AspectRatio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Builder class to ease Intent setup.
 */

public class EditImageBuilder {

    /**
     * Every extra key starts with this prefix. Sender and receiver must use these same constants
     * for the values to match.
     */
    private static final String PACKAGE_NAME_PREFIX = "com.pririto.liuying";

    public static final String EXTRA_INPUT_URI = PACKAGE_NAME_PREFIX + ".InputUri";
    public static final String EXTRA_OUTPUT_URI = PACKAGE_NAME_PREFIX + ".OutputUri";
    public static final String EXTRA_CHANGED_FILE= PACKAGE_NAME_PREFIX + ".ChangedFile";
    public static final String EXTRA_DELETE_DISABLED= PACKAGE_NAME_PREFIX + ".DeleteDisable";
    public static final String EXTRA_DELETE_VIEW_DISABLED= PACKAGE_NAME_PREFIX + ".DeleteViewDisable";
    public static final String EXTRA_PRODUCT_TYPE = PACKAGE_NAME_PREFIX + ".ProductType";
    public static final String EXTRA_EDIT_MODE = PACKAGE_NAME_PREFIX + ".EditMode";
    public static final String EXTRA_EDIT_RESULT_TYPE = PACKAGE_NAME_PREFIX + ".EditResultType";
    public static final String EXTRA_CROP_ASPECT_RATIO = PACKAGE_NAME_PREFIX + ".CropAspectRatio";
    public static final String EXTRA_IMAGE_WIDTH = PACKAGE_NAME_PREFIX + ".ImageWidth";
    public static final String EXTRA_IMAGE_HEIGHT = PACKAGE_NAME_PREFIX + ".ImageHeight";
    public static final String EXTRA_OFFSET_X = PACKAGE_NAME_PREFIX + ".OffsetX";
    public static final String EXTRA_OFFSET_Y = PACKAGE_NAME_PREFIX + ".OffsetY";
    public static final String EXTRA_ERROR = PACKAGE_NAME_PREFIX + ".Error";


    public static final String EXTRA_ASPECT_RATIO_X = PACKAGE_NAME_PREFIX + ".AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = PACKAGE_NAME_PREFIX + ".AspectRatioY";
    public static final String EXTRA_INIT_ASPECT_RATIO_X = PACKAGE_NAME_PREFIX + ".InitAspectRatioX";
    public static final String EXTRA_INIT_ASPECT_RATIO_Y = PACKAGE_NAME_PREFIX + ".InitAspectRatioY";

    public static final String EXTRA_MAX_SIZE_X = PACKAGE_NAME_PREFIX + ".MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = PACKAGE_NAME_PREFIX + ".MaxSizeY";

    /**
     * isEditResultSet counts any value above RESULT_TYPE_NONE, so EDITED and SAVED both count as a
     * result.
     */
    public static final int RESULT_TYPE_NONE = 0;
    public static final int RESULT_TYPE_EDITED = 1;
    public static final int RESULT_TYPE_SAVED = 2;

    public static final int RESULT_ERROR_CODE = 96;

    /**
     * This request code is used by the start and start2 overloads that take no code.
     */
    public static final int REQUEST_CODE_CROP= 69;

    /**
     * Setters write only to mExtras. The extras are copied into mIntent only when getIntent runs.
     */
    private Intent mIntent;
    private Bundle mExtras;

    /**
     * Return the error stored in the result Intent.
     *
     * @param result Intent obtained in onActivityResult method
     * @return the error or null if there is no such an argument in provided Intent
     */
    @Nullable
    public static Throwable getError(@NonNull Intent result) {
        // If a Serializable under this key is not a Throwable, the cast throws ClassCastException.
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    /**
     * Return a URI reference to a cropped image file.
     *
     * @param result Intent obtained in onActivityResult method
     * @return Cropped bitmap's Uri or null if there is no such an argument in provided Intent
     */
    @Nullable
    public static Uri getOutputUri(@NonNull Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    /**
     * Return a float value of a selected aspect ratio.
     *
     * @param result Intent obtained in onActivityResult method
     * @return selected aspect ratio of the resulting cropped file
     */
    public static float getCropAspectRatio(@NonNull Intent result) {
        // Returns 0 when the extra is absent.
        return result.getFloatExtra(EXTRA_CROP_ASPECT_RATIO, 0);
    }

    /**
     * Return the width of the resulting cropped file.
     *
     * @param result Intent obtained in onActivityResult method
     * @return width of the resulting cropped file
     */
    public static int getImageWidth(@NonNull Intent result) {
        // Returns -1 when the extra is absent, which no real width can be.
        return result.getIntExtra(EXTRA_IMAGE_WIDTH, -1);
    }

    /**
     * Return the height of the resulting cropped file.
     *
     * @param result Intent obtained in onActivityResult method
     * @return height of the resulting cropped file
     */
    public static int getImageHeight(@NonNull Intent result) {
        return result.getIntExtra(EXTRA_IMAGE_HEIGHT, -1);
    }

    /**
     * Is edit result set int the input result
     *
     * @param result Intent obtained in onActivityResult method
     * @return is edit result set
     */
    public static boolean isEditResultSet(@NonNull Intent result) {
        // A missing extra is read as RESULT_TYPE_NONE, so this returns false.
        return result.getIntExtra(EXTRA_EDIT_RESULT_TYPE, RESULT_TYPE_NONE)>RESULT_TYPE_NONE;
    }

    private EditImageBuilder(@NonNull Uri source, @NonNull Uri destination) {
        this(source, destination, null);
    }

    /**
     * This method creates new Intent builder and initializes it with the source and destination image Uris.
     *
     * @param source large image, selected by user, that he wants to edit
     * @param destination edit image file
     * @return EditImageBuilder instance
     */
    public static EditImageBuilder of(@NonNull Uri source, @NonNull Uri destination) {
        // The product type extra is stored as an explicit null string.
        return ofWithProductType(source, destination,null );
    }


    /**
     * This method creates new Intent builder and initializes it with the source and destination image Uris.
     *
     * @param source large image, selected by user, that he wants to edit
     * @param destination edit image file
     * @param productType product type name
     * @return EditImageBuilder instance
     */
    public static EditImageBuilder ofWithProductType(@NonNull Uri source, @NonNull Uri destination, String productType) {
        return new EditImageBuilder(source, destination, productType);
    }

    private EditImageBuilder(@NonNull Uri source, @NonNull Uri destination, String productType) {
        mIntent = new Intent();
        // The 3 is only a starting capacity hint. The bundle grows as more setters add keys.
        mExtras = new Bundle(3);
        mExtras.putParcelable(EXTRA_INPUT_URI, source);
        mExtras.putParcelable(EXTRA_OUTPUT_URI, destination);
        mExtras.putString(EXTRA_PRODUCT_TYPE, productType);
    }

    /**
     * This returns the same Intent object on every call. Setters called afterwards have no effect
     * until getIntent is called again.
     */
    public Intent getIntent(@NonNull Context context) {
        mIntent.setClass(context, EditImageActivity.class);
        mIntent.putExtras(mExtras);
        return mIntent;
    }

    /**
     * Set aspect ratio for crop bounds.
     *
     * @param x aspect ratio X
     * @param y aspect ratio Y
     */
    public EditImageBuilder setAspectRatio(float x, float y) {
        // Passing 0 for both values means "use the source image's ratio" (see
        // useSourceAspectRatio).
        mExtras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        mExtras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    /**
     * Set initial aspect ratio for crop bounds.
     *
     * @param x aspect ratio X
     * @param y aspect ratio Y
     */
    public EditImageBuilder setInitAspectRatio(float x, float y) {
        mExtras.putFloat(EXTRA_INIT_ASPECT_RATIO_X, x);
        mExtras.putFloat(EXTRA_INIT_ASPECT_RATIO_Y, y);
        return this;
    }

    /**
     * Set maximum size for result cropped image.
     *
     * @param width  max cropped image width
     * @param height max cropped image height
     */
    public EditImageBuilder setMaxResultSize(@IntRange(from = 100) int width,
                                             @IntRange(from = 100) int height) {
        // The IntRange annotations are lint hints only. Values below 100 are stored without any
        // check at run time.
        mExtras.putInt(EXTRA_MAX_SIZE_X, width);
        mExtras.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    /**
     * Setter for all cropping options
     *
     * @param options EditImageBuilder.EditOptions class instance.
     *                It can be used to set multiple options at once.
     */
    public EditImageBuilder setOptions(@NonNull EditOptions options) {
        // putAll overwrites keys that builder setters already stored. Whichever of setOptions or a
        // direct setter runs last decides the value.
        mExtras.putAll(options.getBundle());
        return this;
    }

    public EditImageBuilder setDeleteDisabled(boolean deleteDisabled) {
        mExtras.putBoolean(EXTRA_DELETE_DISABLED, deleteDisabled);
        return this;
    }

    public EditImageBuilder setDeleteViewDisabled(boolean deleteDisabled) {
        mExtras.putBoolean(EXTRA_DELETE_VIEW_DISABLED, deleteDisabled);
        return this;
    }

    public EditImageBuilder setEditMode(boolean editMode) {
        mExtras.putBoolean(EXTRA_EDIT_MODE, editMode);
        return this;
    }

    /**
     * This writes the same key as EditOptions.setFreeStyleCrop, so the later call wins.
     */
    public EditImageBuilder setFreeStyleCrop(int mode) {
        mExtras.putInt(EditOptions.EXTRA_FREE_STYLE_CROP, mode);
        return this;
    }

    public void start(@NonNull Activity context) {
        start(context, REQUEST_CODE_CROP);
    }

    public void start(@NonNull Activity context, int requestCode) {
        context.startActivityForResult(getIntent(context), requestCode);
    }

    @SuppressWarnings("ConstantConditions")
    public void start(@NonNull Context context, @NonNull Fragment fragment) {
        start(context, fragment, REQUEST_CODE_CROP);
    }

    /**
     * This overload is for the framework Fragment. Use start2 for androidx fragments.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void start(@NonNull Context context, @NonNull Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getIntent(context), requestCode);
    }

    public void start2(@NonNull Context context, @NonNull androidx.fragment.app.Fragment fragment) {
        start2(context, fragment, REQUEST_CODE_CROP);
    }

    public void start2(@NonNull Context context, @NonNull androidx.fragment.app.Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getIntent(context), requestCode);
    }

    /**
     * Use the source image's aspect ratio for crop bounds.
     */
    public EditImageBuilder useSourceAspectRatio() {
        // Zero for both ratio parts marks "use the source ratio" rather than a real ratio.
        mExtras.putFloat(EXTRA_ASPECT_RATIO_X, 0);
        mExtras.putFloat(EXTRA_ASPECT_RATIO_Y, 0);
        return this;
    }

    public EditImageBuilder useSourceInitAspectRatio() {
        //使用原始图像宽高比
        mExtras.putFloat(EXTRA_INIT_ASPECT_RATIO_X, 0);
        mExtras.putFloat(EXTRA_INIT_ASPECT_RATIO_Y, 0);
        return this;
    }

    /**
     * Collects settings in its own bundle, which setOptions copies into the builder. Changes made
     * to this object after setOptions do not reach the builder.
     */
    @SuppressWarnings("unused")
    public static class EditOptions {

        // Constants for Bundle properties
        public static final String EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT = PACKAGE_NAME_PREFIX + ".AspectRatioSelectedByDefault";
        public static final String EXTRA_ASPECT_RATIO_OPTIONS = PACKAGE_NAME_PREFIX + ".AspectRatioOptions";

        public static final String EXTRA_ROOT_VIEW_BACKGROUND_COLOR = PACKAGE_NAME_PREFIX + ".UcropRootViewBackgroundColor";
        public static final String EXTRA_COMPRESSION_FORMAT_NAME = PACKAGE_NAME_PREFIX + ".CompressionFormatName";
        public static final String EXTRA_COMPRESSION_QUALITY = PACKAGE_NAME_PREFIX + ".CompressionQuality";
        public static final String EXTRA_ALLOWED_GESTURES = PACKAGE_NAME_PREFIX + ".AllowedGestures";
        public static final String EXTRA_MAX_BITMAP_SIZE = PACKAGE_NAME_PREFIX + ".MaxBitmapSize";
        public static final String EXTRA_MAX_SCALE_MULTIPLIER = PACKAGE_NAME_PREFIX + ".MaxScaleMultiplier";
        public static final String EXTRA_IMAGE_TO_CROP_BOUNDS_ANIM_DURATION = PACKAGE_NAME_PREFIX + ".ImageToCropBoundsAnimDuration";
        public static final String EXTRA_DIMMED_LAYER_COLOR = PACKAGE_NAME_PREFIX + ".DimmedLayerColor";
        public static final String EXTRA_CIRCLE_DIMMED_LAYER = PACKAGE_NAME_PREFIX + ".CircleDimmedLayer";
        public static final String EXTRA_SHOW_CROP_FRAME = PACKAGE_NAME_PREFIX + ".ShowCropFrame";
        public static final String EXTRA_CROP_FRAME_COLOR = PACKAGE_NAME_PREFIX + ".CropFrameColor";
        public static final String EXTRA_CROP_FRAME_STROKE_WIDTH = PACKAGE_NAME_PREFIX + ".CropFrameStrokeWidth";
        public static final String EXTRA_SHOW_CROP_GRID = PACKAGE_NAME_PREFIX + ".ShowCropGrid";
        public static final String EXTRA_CROP_GRID_ROW_COUNT = PACKAGE_NAME_PREFIX + ".CropGridRowCount";
        public static final String EXTRA_CROP_GRID_COLUMN_COUNT = PACKAGE_NAME_PREFIX + ".CropGridColumnCount";
        public static final String EXTRA_CROP_GRID_COLOR = PACKAGE_NAME_PREFIX + ".CropGridColor";
        public static final String EXTRA_CROP_GRID_STROKE_WIDTH = PACKAGE_NAME_PREFIX + ".CropGridStrokeWidth";
        public static final String EXTRA_FREE_STYLE_CROP = PACKAGE_NAME_PREFIX + ".FreeStyleCrop";

        public static final String EXTRA_TOOLBAR_COLOR = PACKAGE_NAME_PREFIX + ".ToolbarColor";
        public static final String EXTRA_STATUS_BAR_COLOR = PACKAGE_NAME_PREFIX + ".StatusBarColor";
        public static final String EXTRA_COLOR_WIDGET_ACTIVE = PACKAGE_NAME_PREFIX + ".UcropColorWidgetActive";
        public static final String EXTRA_TOOLBAR_WIDGET_COLOR = PACKAGE_NAME_PREFIX + ".UcropToolbarWidgetColor";
        public static final String EXTRA_TOOLBAR_TITLE_TEXT = PACKAGE_NAME_PREFIX + ".UcropToolbarTitleText";
        public static final String EXTRA_TOOLBAR_CANCEL_DRAWABLE = PACKAGE_NAME_PREFIX + ".UcropToolbarCancelDrawable";
        public static final String EXTRA_TOOLBAR_CROP_DRAWABLE = PACKAGE_NAME_PREFIX + ".UcropToolbarCropDrawable";
        public static final String EXTRA_LOGO_COLOR = PACKAGE_NAME_PREFIX + ".UcropLogoColor";
        public static final String EXTRA_HIDE_BOTTOM_CONTROLS = PACKAGE_NAME_PREFIX + ".HideBottomControls";

        /**
         * The 32 is only a capacity hint and places no limit on how many options can be stored.
         */
        private final Bundle bundle = new Bundle(32);

        public void setToolbarTitle(@Nullable String title) {
            bundle.putString(EXTRA_TOOLBAR_TITLE_TEXT, title);
        }

        public void setToolbarWidgetColor(@ColorInt int color) {
            bundle.putInt(EXTRA_TOOLBAR_WIDGET_COLOR, color);
        }

        /**
         * Zeros are stored rather than the keys removed. When merged, these zeros override a ratio
         * that was set earlier on the builder.
         */
        public void clearAspectRatio() {
            bundle.putFloat(EXTRA_ASPECT_RATIO_X, 0);
            bundle.putFloat(EXTRA_ASPECT_RATIO_Y, 0);
        }

        public void clearInitAspectRatio() {
            //使用原始图像宽高比
            bundle.putFloat(EXTRA_INIT_ASPECT_RATIO_X, 0);
            bundle.putFloat(EXTRA_INIT_ASPECT_RATIO_Y, 0);
        }

        /**
         * Set aspect ratio for crop bounds.
         *
         * @param x aspect ratio X
         * @param y aspect ratio Y
         */
        public void setAspectRatio(float x, float y) {
            bundle.putFloat(EXTRA_ASPECT_RATIO_X, x);
            bundle.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        }

        /**
         * Set initial aspect ratio for crop bounds.
         *
         * @param x aspect ratio X
         * @param y aspect ratio Y
         */
        public void setInitAspectRatio(float x, float y) {
            bundle.putFloat(EXTRA_INIT_ASPECT_RATIO_X, x);
            bundle.putFloat(EXTRA_INIT_ASPECT_RATIO_Y, y);
        }

        /**
         * Set maximum size for result cropped image.
         *
         * @param width  max cropped image width
         * @param height max cropped image height
         */
        public void setMaxResultSize(@IntRange(from = 100) int width,
                                     @IntRange(from = 100) int height) {
            bundle.putInt(EXTRA_MAX_SIZE_X, width);
            bundle.putInt(EXTRA_MAX_SIZE_Y, height);
        }

        @NonNull
        public Bundle getBundle() {
            return bundle;
        }

        public void setColorWidgetActive(@ColorInt int color) {
            bundle.putInt(EXTRA_COLOR_WIDGET_ACTIVE, color);
        }

        public void setAspectRatioOptions(int selectedByDefault, AspectRatio... ratios) {
            // Only a value greater than ratios.length is rejected; anything else is stored as
            // given.
            if (selectedByDefault > ratios.length) {
                throw new IllegalArgumentException(String.format(Locale.US, "Index [selectedByDefault = %d] " +
                        "cannot be higher than aspect ratio options count [count = %d].", selectedByDefault, ratios.length));
            }

            bundle.putInt(EXTRA_ASPECT_RATIO_SELECTED_BY_DEFAULT, selectedByDefault);

            // Arrays.asList does not return an ArrayList, and putParcelableArrayList requires one,
            // so the list is copied.
            ArrayList<AspectRatio> ratioList = new ArrayList<>(Arrays.asList(ratios));

            bundle.putParcelableArrayList(EXTRA_ASPECT_RATIO_OPTIONS, ratioList);
        }

        public void setCircleDimmedLayer(boolean value) {
            bundle.putBoolean(EXTRA_CIRCLE_DIMMED_LAYER, value);
        }

        public void setCompressionFormat(@NonNull Bitmap.CompressFormat format) {
            // The format is stored by enum name, so the reader must map the name back to a
            // CompressFormat.
            bundle.putString(EXTRA_COMPRESSION_FORMAT_NAME, format.name());
        }

        public void setCompressionQuality(@IntRange(from = 0) int compressionQuality) {
            bundle.putInt(EXTRA_COMPRESSION_QUALITY, compressionQuality);
        }

        public void setCropFrameColor(@ColorInt int color) {
            bundle.putInt(EXTRA_CROP_FRAME_COLOR, color);
        }

        public void setCropFrameStrokeWidth(@IntRange(from = 0) int width) {
            bundle.putInt(EXTRA_CROP_FRAME_STROKE_WIDTH, width);
        }

        public void setCropGridColor(@ColorInt int color) {
            bundle.putInt(EXTRA_CROP_GRID_COLOR, color);
        }

        public void setCropGridColumnCount(@IntRange(from = 0) int count) {
            bundle.putInt(EXTRA_CROP_GRID_COLUMN_COUNT, count);
        }

        public void setCropGridRowCount(@IntRange(from = 0) int count) {
            bundle.putInt(EXTRA_CROP_GRID_ROW_COUNT, count);
        }

        public void setCropGridStrokeWidth(@IntRange(from = 0) int width) {
            bundle.putInt(EXTRA_CROP_GRID_STROKE_WIDTH, width);
        }

        public void setDimmedLayerColor(@ColorInt int color) {
            bundle.putInt(EXTRA_DIMMED_LAYER_COLOR, color);
        }

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean(EXTRA_HIDE_BOTTOM_CONTROLS, hide);
        }

        public void setImageToCropBoundsAnimDuration(@IntRange(from = 100) int duration) {
            bundle.putInt(EXTRA_IMAGE_TO_CROP_BOUNDS_ANIM_DURATION, duration);
        }

        public void setLogoColor(@ColorInt int color) {
            bundle.putInt(EXTRA_LOGO_COLOR, color);
        }

        public void setMaxBitmapSize(@IntRange(from = 100) int maxBitmapSize) {
            bundle.putInt(EXTRA_MAX_BITMAP_SIZE, maxBitmapSize);
        }

        /**
         * The value must be strictly greater than 1.0, per the annotation.
         */
        public void setMaxScaleMultiplier(@FloatRange(from = 1.0, fromInclusive = false) float maxScaleMultiplier) {
            bundle.putFloat(EXTRA_MAX_SCALE_MULTIPLIER, maxScaleMultiplier);
        }

        public void setRootViewBackgroundColor(@ColorInt int color) {
            bundle.putInt(EXTRA_ROOT_VIEW_BACKGROUND_COLOR, color);
        }

        public void setShowCropFrame(boolean value) {
            bundle.putBoolean(EXTRA_SHOW_CROP_FRAME, value);
        }

        public void setShowCropGrid(boolean value) {
            bundle.putBoolean(EXTRA_SHOW_CROP_GRID, value);
        }

        public void setStatusBarColor(@ColorInt int color) {
            bundle.putInt(EXTRA_STATUS_BAR_COLOR, color);
        }

        public void setFreeStyleCrop(int mode) {
            bundle.putInt(EXTRA_FREE_STYLE_CROP, mode);
        }

        public void setToolbarCancelIcon(@DrawableRes int icon) {
            bundle.putInt(EXTRA_TOOLBAR_CANCEL_DRAWABLE, icon);
        }

        public void setToolbarColor(@ColorInt int color) {
            bundle.putInt(EXTRA_TOOLBAR_COLOR, color);
        }

        public void setToolbarCropIcon(@DrawableRes int icon) {
            bundle.putInt(EXTRA_TOOLBAR_CROP_DRAWABLE, icon);
        }
    }

}
