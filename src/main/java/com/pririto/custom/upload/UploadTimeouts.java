/*
 * Declares a final class with no members of any kind.
 */
package com.pririto.custom.upload;

public final class UploadTimeouts {
}
