/*
 * Declares an empty final class with no result code members.
 */
package com.pririto.custom.upload;

public final class UploadResultCodes {
}
