/*
 * An empty final class with only the implicit default constructor.
 */
package com.pririto.custom.upload;

public final class UploadPaths {
}
