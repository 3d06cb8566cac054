/*
 * Callback reporting which permissions of a request, identified by its code, were granted or
 * denied.
 */
package com.pririto.custom.activity;

import androidx.annotation.NonNull;

public interface PermissionCallback {

    void onPermissionsGranted(int requestCode, @NonNull String[] perms);

    void onPermissionsDenied(int requestCode, @NonNull String[] perms);
}
