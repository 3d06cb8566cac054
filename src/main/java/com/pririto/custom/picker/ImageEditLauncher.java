/*
 * Starts the image editor to crop a source Uri, writing the edited image to a new temp file, and
 * later turns the editor's returned Intent into this activity's result. Both start methods build
 * an EditImageBuilder, apply the shared styling, then launch through the fragment if one was
 * given, else through the activity. Temp files share a name prefix, suffix and one cached
 * directory, which isEditTempFile uses to recognise them.
 */
package com.pririto.custom.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pririto.custom.define.Asset;
import com.pririto.custom.edit.EditImageBuilder;
import com.pririto.custom.util.MoneyFormatter;

import java.io.File;

public class ImageEditLauncher {
    /**
     * File.createTempFile uses these name parts and isEditTempFile matches them again, so changing
     * one side alone stops temp files from being recognised.
     */
    private static String tmp_suffix=".tmp";

    private static String edit_prefix = "edit.";

    private final Activity activity;

    private final Fragment fragment;

    private final int requestCode;

    public ImageEditLauncher(@NonNull Activity a, @NonNull Fragment f, int requestCode) {
        this.activity = a;
        this.fragment = f;
        this.requestCode = requestCode;
    }

    public ImageEditLauncher(@NonNull Activity a, int requestCode) {
        this.activity = a;
        this.fragment = null;
        this.requestCode = requestCode;
    }

    /**
     * Fixed-ratio crop. When both parts are positive, e.g. 16 and 9, the builder's
     * setFreeStyleCrop(0) is called after applyStyle has set 1 in the options. With 0 or a
     * negative part that call is skipped.
     */
    public void startCropWithAspect(@NonNull Uri uri, final float aspectX, final float aspectY) {
        File tempFile = createTempFile();
        Uri outUri = Uri.fromFile(tempFile);
        EditImageBuilder b = EditImageBuilder.of(uri, outUri);
        b.setDeleteViewDisabled(true).setEditMode(true);
        EditImageBuilder editImageBuilder = applyStyle(b);
        editImageBuilder.setAspectRatio(aspectX, aspectY);
        if (aspectX > 0 && aspectY > 0) {
            editImageBuilder.setFreeStyleCrop(0);
        }
        if (null != fragment) {
            editImageBuilder.start2(activity, fragment, requestCode);
        } else {
            editImageBuilder.start(activity, requestCode);
        }
    }

    /**
     * Sets the ratio with setInitAspectRatio and makes no setFreeStyleCrop(0) call, so the options
     * keep the value 1 from applyStyle.
     */
    public void startCropWithSize(@NonNull Uri uri, final float aspectX, final float aspectY) {
        File tempFile = createTempFile();
        Uri outUri = Uri.fromFile(tempFile);
        EditImageBuilder b = EditImageBuilder.of(uri, outUri);
        b.setDeleteViewDisabled(true).setEditMode(true);
        EditImageBuilder editImageBuilder = applyStyle(b);

        editImageBuilder.setInitAspectRatio(aspectX, aspectY);

        if (null != fragment) {
            editImageBuilder.start2(activity, fragment, requestCode);
        } else {
            editImageBuilder.start(activity, requestCode);
        }
    }

    /**
     * Both start paths use these options: lossless PNG at quality 100, bitmaps capped at 4096,
     * zoom up to 20x, and the same colour for grid and frame.
     */
    private EditImageBuilder applyStyle(@NonNull EditImageBuilder b) {
        final EditImageBuilder.EditOptions o = new EditImageBuilder.EditOptions();
        o.setCompressionFormat(Bitmap.CompressFormat.PNG);
        o.setCompressionQuality(100);
        o.setHideBottomControls(false);
        o.setFreeStyleCrop(1);
        o.setMaxBitmapSize(4096);
        o.setMaxScaleMultiplier(20.f);
        //APP原色值
        o.setCropGridColor(Color.argb(255, 0X17, 0X81, 0XFB));
        o.setCropFrameColor(Color.argb(255, 0X17, 0X81, 0XFB));
        return b.setOptions(o);
    }

    /**
     * File.createTempFile creates an empty file named from the prefix, random digits and the
     * suffix inside getTempDir. If that throws, the fallback file sits in the cache root, so
     * isEditTempFile returns false for it.
     */
    private File createTempFile() {
        File tempFile;
        try {
            tempFile = File.createTempFile(edit_prefix, tmp_suffix, getTempDir(activity));
        } catch (Exception e) {
            e.printStackTrace();
            tempFile = new File(activity.getCacheDir(), MoneyFormatter.newUuid());
        }
        return tempFile;
    }

    /**
     * The directory is resolved from the first context passed and cached in the static tempDir,
     * which all later calls reuse.
     */
    static File getTempDir(@NonNull Context context) {
        if (null != tempDir) {
            return tempDir;
        }
        File cacheDir = context.getCacheDir();
        File dir = new File(cacheDir, "liuying" + File.separator + "Picker");
        if (!dir.exists()) dir.mkdirs();
        tempDir = dir;
        return dir;
    }

    private static File tempDir;

    /*
     * 编辑器输出了文件时，把该文件连同asset作为结果返回并关闭页面
     */
    public static void handleEditResult(Activity a, Asset asset, @NonNull Intent data) {
        // The output path is read only when isEditResultSet reports false. If the path stays null
        // or names no existing file, no result is set and the activity stays open.
        String outUriString = null;
        if (!EditImageBuilder.isEditResultSet(data)) {
            Uri outUri = EditImageBuilder.getOutputUri(data);
            if (null != outUri) {
                outUriString = outUri.getPath();
            }
        }

        Intent intent = null;
        if (!TextUtils.isEmpty(outUriString) && (new File(outUriString)).exists()) {
            // 用outUri的File路径
            intent = new Intent();
            Bundle extras = new Bundle(2);
            extras.putParcelable("IMAGE_ASSET", asset);
            extras.putString("EXTRA_IMAGE_EDIT_FILE", outUriString);
            intent.putExtras(extras);
            a.setResult(Activity.RESULT_OK, intent);
            a.finish();
        }
    }

    /**
     * Returns true only when the name has both the prefix and the suffix and the parent equals the
     * cached temp dir. File.equals compares paths as written, so an equivalent path written
     * another way returns false.
     */
    public static boolean isEditTempFile(String path, Context context) {
        if (TextUtils.isEmpty(path)) return false;
        if (null == context) return false;
        try {
            File f = new File(path);
            String name = f.getName();
            if (name.startsWith(edit_prefix) && name.endsWith(tmp_suffix)) {
                File tempDir = getTempDir(context);
                File pf = f.getParentFile();
                if (tempDir != null && pf != null && tempDir.equals(pf)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
