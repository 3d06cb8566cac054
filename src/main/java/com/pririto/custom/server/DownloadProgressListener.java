package com.pririto.custom.server;

import androidx.annotation.WorkerThread;

import org.jetbrains.annotations.NotNull;

/**
 * Same contract as the upload listener. Calls arrive on a worker thread with progress before max.
 */
public interface DownloadProgressListener {

    /**
     * Called on an OkHttp worker thread. It is the responsibility of the listener to forward the
     * event on to another thread or UI thread if necessary.
     */
    @WorkerThread
    void onProgress(long progress, long max);

    /**
     * A no-op implementation to delegate to; it ignores all arguments.
     */
    final class DownloadProgressListenerDefaults {

        /**
         * Called on an OkHttp worker thread. It is the responsibility of the listener to forward the
         * event on to another thread or UI thread if necessary.
         */
        @WorkerThread
        public static void onProgress(@NotNull DownloadProgressListener _this, long progress, long max) {
        }
    }
}
