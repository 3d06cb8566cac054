/*
 * Runs the runtime permission flow for taking a picture in ScoreActivity, asking for camera access
 * plus external storage read and write together. requestCameraPermission takes one of three paths:
 * it calls takePicture at once, hands the activity a PendingCameraAction to show a rationale, or
 * opens the system dialog under request code 6. The activity must pass its permission result to
 * onRequestPermissionsResult. That method takes the picture only when every permission was
 * granted, and otherwise picks between the denied and never-ask-again callbacks.
 */
package com.pririto.custom.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class CameraPermissionHelper {
    private CameraPermissionHelper() {
    }

    /**
     * Tags the system dialog so onRequestPermissionsResult can tell its answer apart from other
     * requests; the request and the check must use this same value.
     */
    private static final int REQUEST_CODE = 6;
    private static final String[] PERMISSIONS = {
            "android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"
    };

    /**
     * Returns the shared array itself, so callers must not modify it.
     */
    static String[] getPermissions() {
        return PERMISSIONS;
    }
    /**
     * Results for any other request code are ignored.
     */
    static void onRequestPermissionsResult(@NonNull ScoreActivity activity, int requestCode, int[] grantResults) {
        if (requestCode == CameraPermissionHelper.REQUEST_CODE) {
            // Check whether all requested permissions have been granted
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.takePicture();

            } else {
                // After a denial, a false rationale check means the system will no longer show the
                // dialog, so the activity takes its never-ask-again path instead of the plain
                // denial.
                if(!PermissionUtils.shouldShowRequestPermissionRationale(activity,PERMISSIONS)) {
                    //用户拒绝且选择了不再询问
                    activity.onCameraPermissionNeverAskAgain();
                }else{
                    activity.onCameraPermissionDenied();
                }

            }
        }
    }
    /**
     * The checks run in order: already granted, then rationale, then system dialog. Only the last
     * path leads straight to onRequestPermissionsResult; the rationale path waits for proceed or
     * cancel.
     */
    static void requestCameraPermission(@NonNull ScoreActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity,PERMISSIONS)) {
            // Camera permission has already been granted
            activity.takePicture();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity,PERMISSIONS)) {
            activity.showCameraPermissionRationale(new PendingCameraAction(activity));
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, CameraPermissionHelper.REQUEST_CODE);
        }
    }
    /**
     * Pending request shown with the rationale; proceeds or cancels the permission request.
     */
    private static final class PendingCameraAction implements PermissionRequest {
        /**
         * Held weakly so a rationale left open does not keep a finished activity alive; once the
         * activity is gone, proceed and cancel do nothing.
         */
        private final WeakReference<ScoreActivity> activityRef;

        private PendingCameraAction(@NonNull ScoreActivity activity) {
            this.activityRef = new WeakReference<ScoreActivity>(activity);
        }

        /**
         * Re-asks with the same request code, so the answer reaches onRequestPermissionsResult
         * like a direct request.
         */
        @Override
        public void proceed() {
            ScoreActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity,
                    CameraPermissionHelper.getPermissions(), CameraPermissionHelper.REQUEST_CODE);

        }

        @Override
        public void cancel() {
            ScoreActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onCameraPermissionDenied();
        }
    }
}
