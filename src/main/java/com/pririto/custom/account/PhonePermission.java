/*
 * Gates login behind the READ_PHONE_STATE permission for LoginActivity. requestPhonePermission
 * either starts login at once, asks the activity to show a rationale, or asks the system; in the
 * last two cases it parks a PermissionCallback in a static field. The activity must route its
 * permission result into handlePermissionResult, which fires that callback on grant, reports
 * never-ask or denied otherwise, and clears the field. The callback holds the activity weakly, so
 * each of its actions does nothing once the activity has been collected.
 */
package com.pririto.custom.account;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * READ_PHONE_STATE权限
 * */
final class PhonePermission {
    private final static int PERMISSION_REQUEST_CODE = 3;

    private static final String[] PERMISSIONS = new String[] {
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * It is static so it outlives the round trip through the permission dialog. Only one request
     * is pending at a time, and a new request replaces the old one.
     */
    private static GrantableRequest pendingCallback; // 暂存的权限请求回调

    private PhonePermission() {}

    static String[] getPermissions() {
        return PERMISSIONS;
    }

    static void requestPhonePermission(@NonNull LoginActivity activity, int mode) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.beginLoginAfterPermission(mode);
        } else {
            pendingCallback = new PermissionCallback(activity, mode);
            if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
                // 先向用户说明权限用途
                activity.showPhoneStateRationale(pendingCallback);
            } else {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
            }
        }
    }

    static void handlePermissionResult(@NonNull LoginActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (pendingCallback != null) {
                    pendingCallback.grant();
                }
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)){
                activity.onPhoneStateNeverAsk();
            } else {
                activity.onPhoneStatePermissionDenied();
            }
            pendingCallback = null;
        }
    }

    private final static class PermissionCallback implements GrantableRequest {

        private final WeakReference<LoginActivity> activityRef;
        private final int mode;

        @Override
        public void grant() {
            final LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.beginLoginAfterPermission(mode);
        }

        @Override
        public void proceed() {
            final LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            ActivityCompat.requestPermissions(activity, getPermissions(), PERMISSION_REQUEST_CODE);
        }

        @Override
        public void cancel() {
            final LoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onPhoneStatePermissionDenied();
        }

        private PermissionCallback(@NonNull LoginActivity activity, int mode) {
            this.activityRef = new WeakReference<>(activity);
            this.mode = mode;
        }
    }
}
