/*
 * Runs the storage permission flow for a PickerActivity. When read and write storage permissions
 * are already held, it loads images at once; otherwise it either shows the activity's rationale or
 * asks the system. The activity must forward its permission result to onRequestPermissionsResult,
 * which uses the same request code to tell apart a grant, a permanent denial and an ordinary
 * denial.
 */
package com.pririto.custom.picker;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * 处理权限
 */

final class PickerPermissions {

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Shared by the first request, the rationale callback and the result filter; results that
     * carry any other code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 4;


    private PickerPermissions() {
    }

    static String[] getPermissions() {
        // Returns the shared array itself rather than a copy.
        return PERMISSIONS;
    }

    static void requestStoragePermissions(@NonNull PickerActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.loadImages();
            return;
        }
        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            activity.showWriteRationale(new ActivityPermissionCallback(activity));
            return;
        }
        // 申请使用的所需权限
        ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
    }

    static void onRequestPermissionsResult(@NonNull PickerActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        // verifyPermissions requires every entry to be granted. After a denial, if the system no
        // longer wants a rationale shown, asking again cannot show a prompt, so the user is sent
        // to settings instead.
        if (PermissionUtils.verifyPermissions(grantResults)) {
            activity.loadImages();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            // 用户勾选了不再提醒
            activity.showSettingsRationale();
        } else {
            // 用户没勾选了不再提醒
            activity.onStoragePermissionDenied();
        }
    }

    /**
     * Handed to the rationale UI. It holds the activity through a weak reference so a pending
     * dialog does not keep it alive, and both actions do nothing once the activity has been
     * collected.
     */
    private static final class ActivityPermissionCallback implements PermissionRequest {

        private final WeakReference<PickerActivity> activityRef;

        @Override
        public void proceed() {
            PickerActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, PickerPermissions.getPermissions(), PERMISSION_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            PickerActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onStoragePermissionDenied();
        }

        private ActivityPermissionCallback(@NonNull PickerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }
}
