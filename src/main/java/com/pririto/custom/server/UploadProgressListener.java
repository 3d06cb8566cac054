package com.pririto.custom.server;

import androidx.annotation.WorkerThread;

import org.jetbrains.annotations.NotNull;

/**
 * The listener receives progress and max in that order. Any UI work must be posted off the calling
 * worker thread.
 */
public interface UploadProgressListener {

    /**
     * Called on an OkHttp worker thread. It is the responsibility of the listener to forward the
     * event on to another thread or UI thread if necessary.
     */
    @WorkerThread
    void onProgress(long progress, long max);

    /**
     * A no-op implementation that implementers can delegate to; it ignores every argument.
     */
    final class UploadProgressListenerDefaults {

        /**
         * Called on an OkHttp worker thread. It is the responsibility of the listener to forward the
         * event on to another thread or UI thread if necessary.
         */
        @WorkerThread
        public static void onProgress(@NotNull UploadProgressListener _this, long progress, long max) {
        }
    }
}
