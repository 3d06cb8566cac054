/*
 * Declares an empty final class; nothing in it is referenced here.
 */
package com.pririto.custom.upload;

public final class UploadSources {
}
