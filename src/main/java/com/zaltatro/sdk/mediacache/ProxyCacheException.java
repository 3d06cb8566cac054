/*
 * Checked exception in message-only and message-plus-cause forms, so callers must catch or declare
 * it.
 */
package com.zaltatro.sdk.mediacache;

/**
 * Failure of the media cache proxy (cache file, origin connection or request).
 */
public class ProxyCacheException extends Exception {

    public ProxyCacheException(String message) {
        super(message);
    }

    public ProxyCacheException(String message, Throwable cause) {
        super(message, cause);
    }
}
