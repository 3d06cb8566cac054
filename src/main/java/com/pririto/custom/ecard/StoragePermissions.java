/*
 * Decides whether EcardEditFragment2 can take a photo at once or must first get camera and
 * external storage permissions, and routes the outcome back to that fragment. requestPermissions
 * first checks what is already granted. It then either shows a rationale with a TakePhotoRequest
 * or asks the system directly with request code 1. onRequestPermissionsResult turns the answer
 * into takePhoto, onCameraNeverAskAgain or onCameraDenied.
 */
package com.pririto.custom.ecard;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

final class StoragePermissions {
    /**
     * Id to identify a camera permission request.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Permissions required to take a picture.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private StoragePermissions() {
    }

    private static final class TakePhotoRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep a destroyed fragment alive; both
         * callbacks do nothing once the fragment has been collected.
         */
        private final WeakReference<EcardEditFragment2> fragmentRef;

        private TakePhotoRequest(@NonNull EcardEditFragment2 fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void proceed() {
            EcardEditFragment2 fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Asking through the fragment delivers the result to the fragment's
            // onRequestPermissionsResult with the same request code.
            fragment.requestPermissions(getPermissions(), REQUEST_CODE);
        }

        @Override
        public void cancel() {
            EcardEditFragment2 fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            fragment.onCameraDenied();
        }
    }

    /**
     * Gets the necessary permissions to take a picture.
     */
    static String[] getPermissions() {
        return PERMISSIONS;
    }

    /**
     * Handles the permissions result.
     */
    static void onRequestPermissionsResult(@NonNull EcardEditFragment2 fragment,
                                           int requestCode, int[] grantResults) {
        // Results for other request codes are ignored. A denial with no rationale to show counts
        // as never ask again; e.g. three results with one denied and no rationale call
        // onCameraNeverAskAgain.
        if (requestCode == REQUEST_CODE) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                fragment.takePhoto();
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSIONS)) {
                fragment.onCameraNeverAskAgain();
            } else {
                fragment.onCameraDenied();
            }
        }
    }

    /**
     * Requests the permissions to take a picture.
     */
    static void requestPermissions(@NonNull EcardEditFragment2 fragment) {
        FragmentActivity activity = fragment.requireActivity();

        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            fragment.takePhoto();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(fragment, PERMISSIONS)) {
            // Fragment.onRequestPermissionsResult will be called.
            TakePhotoRequest callback = new TakePhotoRequest(fragment);

            fragment.showCameraRationale(callback);
        } else {
            // Fragment.onRequestPermissionsResult will be called.
            fragment.requestPermissions(PERMISSIONS, REQUEST_CODE);
        }
    }
}
