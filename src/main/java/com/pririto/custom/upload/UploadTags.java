/*
 * An empty final class that holds no tag constants or methods.
 */
package com.pririto.custom.upload;

public final class UploadTags {
}
