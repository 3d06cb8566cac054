package com.pririto.custom.screenrecorder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.util.Locale;

/**
 * One video encoding setup: size, bitrate, frame rate, key-frame interval (s), the encoder by
 * name, the mime type and optionally a profile/level.
 */
public class RecordingSolution {
    public final int width;
    public final int height;
    public final int bitRate;
    public final int frameRate;
    public final int iframeInterval;
    public final String codecName;
    public final String mimeType;
    public final MediaCodecInfo.CodecProfileLevel codecProfileLevel;

    public RecordingSolution(int width, int height, int bitRate, int frameRate, int iframeInterval,
                             String codecName, String mimeType,
                             MediaCodecInfo.CodecProfileLevel codecProfileLevel) {
        this.width = width;
        this.height = height;
        this.bitRate = bitRate;
        this.frameRate = frameRate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.codecProfileLevel = codecProfileLevel;
    }

    /**
     * MediaFormat for an encoder fed through an input surface.
     */
    public MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        if (codecProfileLevel != null && codecProfileLevel.profile != 0 && codecProfileLevel.level != 0) {
            format.setInteger(MediaFormat.KEY_PROFILE, codecProfileLevel.profile);
            format.setInteger(MediaFormat.KEY_LEVEL, codecProfileLevel.level);
        }
        return format;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "RecordingSolution{%dx%d, bitrate=%d, frameRate=%d, iframe=%d, codec=%s, mime=%s}",
                width, height, bitRate, frameRate, iframeInterval, codecName, mimeType);
    }
}
