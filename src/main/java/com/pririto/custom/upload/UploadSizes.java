/*
 * A final class declared with no fields, methods or constructors.
 */
package com.pririto.custom.upload;

public final class UploadSizes {
}
