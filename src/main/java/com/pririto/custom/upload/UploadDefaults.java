/*
 * Declares an empty final class with no fields or methods.
 */
package com.pririto.custom.upload;

public final class UploadDefaults {
}
