/*
 * Java side of a player whose play, filter, audio, rate and release calls are native methods in
 * the media-handle library, loaded when the class loads. createAudioTrack is the only method
 * written in Java and builds an audio output track.
 */
package com.pririto.ffmpeg;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class VideoPlayer {
    static {
        System.loadLibrary("media-handle");
    }

    /**
     * 获取AudioTrack
     */
    public AudioTrack createAudioTrack(int sampleRate, int channels) {
        //双声道
        int outChannel = AudioFormat.CHANNEL_OUT_STEREO;
        // A count of 1 selects mono; any other count, including 0, uses stereo.
        if (channels == 1) {
            //单声道
            outChannel = AudioFormat.CHANNEL_OUT_MONO;
        }

        // The track uses the minimum buffer size for 16-bit PCM at this rate and channel layout,
        // in streaming mode so audio is written in chunks.
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
                outChannel,
                AudioFormat.ENCODING_PCM_16BIT);

        return new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate,
                outChannel,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize,
                AudioTrack.MODE_STREAM);
    }

    /**
     * @param url     视频播放地址
     * @param surface 渲染显示 视频的   Surface
     */
    public native int play(String url, Object surface);

    public native int filter(String videoPath, Object surface, int width);

    public native void release();

    public native void playAudio(boolean play);

    public native void setPlayRate(float rate);

    public native void again(int time);

}
