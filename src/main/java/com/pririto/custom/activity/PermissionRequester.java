/*
 * Contract for asking for permissions with rationale and deny messages, reporting the outcome to a
 * PermissionCallback tagged with requestCode.
 */
package com.pririto.custom.activity;

import androidx.annotation.NonNull;

public interface PermissionRequester {
    void requestPermissions(final int requestCode, @NonNull final String[] permissions, @NonNull final String rationale, @NonNull final String denyMsg, final PermissionCallback callback);
}
