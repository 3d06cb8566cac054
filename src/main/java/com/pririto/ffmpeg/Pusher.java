/*
 * Loads the media-handle native library and declares pushStream natively.
 */
package com.pririto.ffmpeg;

public class Pusher {
    static {
        System.loadLibrary("media-handle");
    }

    public native int pushStream(String videoPath, String url);
}
