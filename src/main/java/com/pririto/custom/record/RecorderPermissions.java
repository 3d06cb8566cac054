/*
 * Drives the storage permission request for RecorderActivity. requestPermissions starts screen
 * capture at once when both permissions are already held; otherwise it shows a rationale or asks
 * the system. onRequestPermissionsResult sends the answer to capture, a settings prompt or a
 * denial callback.
 */
package com.pririto.custom.record;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class RecorderPermissions {
    private static final int REQUEST_CODE = 5;
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private RecorderPermissions() {

    }

    /**
     * Returns the shared array itself, not a copy, so callers must not change its contents.
     */
    static String[] getPermissions(){
        return PERMISSIONS;
    }

    /**
     * Results with other request codes are ignored. A denial where the system says no rationale
     * should be shown leads to the settings prompt; any other denial calls onStorageDenied.
     */
    static void onRequestPermissionsResult(@NonNull RecorderActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.startScreenCapture();
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
                    activity.showSettingsRationale();
                } else {
                    activity.onStorageDenied();
                }
            }
        }
    }

    static void requestPermissions(@NonNull RecorderActivity activity) {

        String[] permissions = PERMISSIONS;

        if (PermissionUtils.hasSelfPermissions(activity, permissions)) {
            activity.startScreenCapture();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, permissions)) {
                activity.showStorageRationale(new PermissionRetryCallback(activity));
            } else {
                ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
            }
        }
    }

    /**
     * Passed to showStorageRationale. It holds the activity weakly so a pending rationale does not
     * keep it alive, and both actions do nothing once it has been collected. proceed asks the
     * system again with the same code 5; cancel reports the denial.
     */
    private static final class PermissionRetryCallback implements PermissionRequest {
        private final WeakReference<RecorderActivity> activityRef;

        @Override
        public void proceed() {
            RecorderActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, getPermissions(), REQUEST_CODE);
        }

        @Override
        public void cancel() {
            RecorderActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onStorageDenied();
        }

        private PermissionRetryCallback(@NonNull RecorderActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }
    }
}
