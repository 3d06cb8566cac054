package com.pririto.custom.screenrecorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;

import java.io.IOException;

/**
 * A MediaCodec encoder chosen by name (or, without a name or when the name is unknown, the
 * default encoder of the format's mime type). Subclasses give the format and may attach an input
 * surface between configure and start.
 */
public abstract class MediaEncoder {
    private final String codecName;
    private MediaCodec encoder;

    protected MediaEncoder(String codecName) {
        this.codecName = codecName;
    }

    protected abstract MediaFormat createMediaFormat();

    /**
     * Called after configure and before start.
     */
    protected void configureInputSurface(MediaCodec encoder) {
    }

    /**
     * Creates, configures and starts the encoder.
     */
    public void prepare() throws IOException {
        MediaFormat format = createMediaFormat();
        MediaCodec codec = null;
        if (!TextUtils.isEmpty(codecName)) {
            try {
                codec = MediaCodec.createByCodecName(codecName);
            } catch (IOException | IllegalArgumentException e) {
                codec = null;
            }
        }
        if (codec == null) {
            codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        }
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        configureInputSurface(codec);
        codec.start();
        encoder = codec;
    }

    public MediaCodec getEncoder() {
        return encoder;
    }

    public void stop() {
        if (encoder != null) {
            encoder.stop();
        }
    }

    public void release() {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
    }
}
