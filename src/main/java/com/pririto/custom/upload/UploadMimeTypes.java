/*
 * Declares a final class that holds no fields or methods.
 */
package com.pririto.custom.upload;

public final class UploadMimeTypes {
}
