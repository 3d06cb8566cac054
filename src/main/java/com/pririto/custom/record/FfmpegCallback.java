package com.pririto.custom.record;

import org.jetbrains.annotations.Nullable;

/**
 * Events of the ffmpeg jobs of AudioTransform, tagged with the caller's task id (its operation).
 * AudioTransform reports through the notify* methods.
 */
public abstract class FfmpegCallback {

    public abstract void onStart(int typeForMessage);

    /**
     * @param percent   share done (0..100)
     * @param progress  processed time in ms
     * @param max       duration in ms
     */
    public abstract void onProgress(int typeForMessage, int percent, int progress, int max);

    /**
     * @param resultCode ffmpeg's exit code: 0 = success
     */
    public abstract void onEnd(int typeForMessage, int resultCode, @Nullable String msg);

    public abstract void onLog(int typeForMessage, @Nullable String logs);

    public void notifyStarted(int taskId) {
        onStart(taskId);
    }

    public void notifyProgress(int taskId, int progress, int max, int percent) {
        onProgress(taskId, percent, progress, max);
    }

    public void notifyFinished(int taskId, int code, @Nullable String message) {
        if (code != 0) {
            onLog(taskId, message);
        }
        onEnd(taskId, code, message);
    }

    public void notifyFailed(int taskId, @Nullable String message) {
        onLog(taskId, message);
        onEnd(taskId, -1, message);
    }
}
