/*
 * Gates a download action in CardsActivity on storage read and write permissions.
 * ensureStoragePermission runs the action at once when both permissions are held. Otherwise it
 * parks a callback in a static field and either lets the activity show a rationale or requests the
 * permissions directly. The activity must pass its permission result to handlePermissionResult,
 * which runs the parked action on success, reports denial or never-ask-again otherwise, and clears
 * the field. Only one request can be pending, since a new call overwrites the stored callback.
 */
package com.pririto.custom.card;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.pririto.custom.edit.model.ProductEditItem;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class CardPermissions {

    /**
     * handlePermissionResult ignores any result whose request code differs from this value, so the
     * activity's other requests pass through.
     */
    private static final int REQUEST_CODE = 0;

    private static final String[] PERMISSIONS = new String[]{
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE};

    private static GrantableRequest pendingCallback;

    private CardPermissions() {
    }

    static String[] getPermissions() {
        return PERMISSIONS;
    }

    static void ensureStoragePermission(@NonNull CardsActivity activity, ProductEditItem pending) {
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.onDownloadPermissionGranted(pending);
            return;
        }

        // Stored before either branch, so a later grant, or the rationale's proceed path, can
        // still reach the pending item.
        pendingCallback = new StoragePermissionCallback(activity, pending);

        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            activity.onPermissionRationale(pendingCallback);
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        }
    }

    static void handlePermissionResult(@NonNull CardsActivity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;

        if (PermissionUtils.verifyPermissions(grantResults)) {
            if (pendingCallback != null) {
                pendingCallback.grant();
            }
        } else {
            // After a denial, no rationale being due means the user chose not to be asked again.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
                activity.onPermissionNeverAskAgain();
            } else {
                activity.onPermissionDenied();
            }
        }

        pendingCallback = null;
    }

    private static final class StoragePermissionCallback implements GrantableRequest {
        /**
         * Holding the activity weakly means a parked request does not keep a destroyed activity in
         * memory; each method below does nothing once it is gone.
         */
        private final WeakReference<CardsActivity> activityRef;
        private final ProductEditItem pendingAction;

        private StoragePermissionCallback(@NonNull CardsActivity activity, ProductEditItem pending) {
            this.activityRef = new WeakReference<>(activity);
            this.pendingAction = pending;
        }

        @Override
        public void cancel() {
            CardsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onPermissionDenied();
        }

        @Override
        public void proceed() {
            CardsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, CardPermissions.getPermissions(), CardPermissions.REQUEST_CODE);
        }

        @Override
        public void grant() {
            CardsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onDownloadPermissionGranted(pendingAction);
        }
    }
}
