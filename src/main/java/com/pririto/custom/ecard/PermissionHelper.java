/*
 * Runs the camera and storage permission flow for an EcardEditFragment. requestCameraPermissions
 * calls takePhoto when all three permissions are already held, shows a rationale when the system
 * asks for one, and otherwise requests them under REQUEST_CODE. onPermissionResult then handles
 * the answer for that code.
 */
package com.pririto.custom.ecard;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/***
 * Permissions Helper
 */
final class PermissionHelper {
    /**
     * The same code is used for requesting and is checked on the result, so answers to other
     * requests are ignored.
     */
    private static final int REQUEST_CODE = 7;

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private PermissionHelper() {
    }

    static String[] getPermissions() {
        return PERMISSIONS;
    }

    /**
     * takePhoto runs only if every permission was granted. On denial, the absence of a rationale
     * flag is taken as the never-ask-again state.
     */
    static void onPermissionResult(@NonNull EcardEditFragment activity, final int requestCode, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                activity.takePhoto();
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) { //再也不提醒
                    activity.onCameraNeverAskAgain();
                } else {
                    activity.onCameraPermissionDenied();
                }
            }
        }
    }

    static void requestCameraPermissions(@NonNull EcardEditFragment activity) {
        FragmentActivity from = activity.requireActivity();
        if (PermissionUtils.hasSelfPermissions(from, getPermissions())) {
            activity.takePhoto();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, getPermissions())) {
            // The user's answer to the rationale decides the next step, which is either proceed,
            // requesting again, or cancel, reporting denial.
            activity.showCameraRationale(new PermissionRequest(activity));
        } else {
            activity.requestPermissions(getPermissions(), REQUEST_CODE);
        }
    }

    private static final class PermissionRequest implements permissions.dispatcher.PermissionRequest {

        /**
         * The reference is weak so a pending rationale does not keep the fragment alive. Both
         * callbacks do nothing once it is gone.
         */
        private final WeakReference<EcardEditFragment> activityRef;

        private PermissionRequest(@NonNull EcardEditFragment activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            EcardEditFragment activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.requestPermissions(getPermissions(), REQUEST_CODE);
        }

        @Override
        public void cancel() {
            EcardEditFragment activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onCameraPermissionDenied();
        }
    }
}
