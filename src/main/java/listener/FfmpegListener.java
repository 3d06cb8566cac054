/*
 * Callback contract for one ffmpeg run; the run reports through these four methods only, with
 * onFinished or onFailed as its last call.
 */
package listener;

/**
 * Events of one ffmpeg run (FFmpegCmd): started, progress, then either finished with the exit code
 * (0 = success) or failed when the command could not be run at all.
 */
public interface FfmpegListener {
    void onStarted();

    /**
     * @param progress processed time in ms
     * @param max      duration of the input in ms (0 while unknown)
     * @param percent  progress * 100 / max
     */
    void onProgress(int progress, int max, int percent);

    void onFinished(int code, String message);

    void onFailed(String message);
}
