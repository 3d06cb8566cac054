/*
 * Feeds a MediaCodec from a Surface rather than from buffers, with the output format taken from
 * the RecordingSolution. configureInputSurface gets the surface from the codec, getInputSurface
 * hands it out, and release frees it before the base release runs.
 */
package com.pririto.custom.screenrecorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.util.Objects;

/**
 * encode {@link Surface} source into {@link MediaCodec}.
 */
class SurfaceEncoder extends MediaEncoder {

    private static final boolean verbose = false;

    private RecordingSolution recordingSolution;
    private Surface inputSurface;

    SurfaceEncoder(RecordingSolution recordingSolution_) {
        super(recordingSolution_.codecName);
        this.recordingSolution = recordingSolution_;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return recordingSolution.toFormat();
    }

    @Override
    protected void configureInputSurface(MediaCodec mediaCodec) {
        this.inputSurface = mediaCodec.createInputSurface();
    }

    Surface getInputSurface() {
        // Throws NullPointerException if configureInputSurface has not run or release already
        // cleared the surface.
        Objects.requireNonNull(this.inputSurface, "doesn't prepare()");
        return this.inputSurface;
    }

    @Override
    public void release() {
        // The null check lets release run more than once.
        if (this.inputSurface != null) {
            this.inputSurface.release();
            this.inputSurface = null;
        }
        super.release();
    }

}
