/*
 * Declares a final class with no members and no state.
 */
package com.pririto.custom.upload;

public final class UploadKeys {
}
