package com.pririto.custom.record;

/**
 * AAC sampling frequencies by their sampling-frequency index (ISO 14496-3): index 4 is 44100 Hz.
 */
public class SampleRateTable {
    public static final int[] sampleRates = {
            96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350
    };
}
