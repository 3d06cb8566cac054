package com.pririto.custom.ecard;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * ContactsPermissions 确保读写通讯录所需的权限。
 */
final class ContactsPermissions {
    /**
     * Id to identify a contacts permission request.
     */
    private static final int REQUEST_CODE = 2;

    /**
     * Permissions required to read and write contacts.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
    };

    private ContactsPermissions() {
    }

    /**
     * Handles the permissions result.
     */
    static void onRequestPermissionsResult(@NonNull ECardPreviewActivity activity,
                                           int requestCode, int[] grantResults) {
        // Only a full grant is forwarded. A denial, or another request code, does nothing.
        if (requestCode == REQUEST_CODE && PermissionUtils.verifyPermissions(grantResults)) {
            activity.onContactsPermissionGranted();
        }
    }

    /**
     * Requests the contacts permissions.
     */
    static void requestContactsPermissions(@NonNull ECardPreviewActivity activity) {
        // If both permissions are already held, the callback runs at once with no system dialog.
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.onContactsPermissionGranted();
        } else {
            // Activity.onRequestPermissionsResult will be called.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
        }
    }
}
