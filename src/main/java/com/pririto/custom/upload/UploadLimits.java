/*
 * An empty final class; it declares no constants or methods.
 */
package com.pririto.custom.upload;

public final class UploadLimits {
}
