/*
 * Maps a null seed to the empty string before hashing through DeviceIdUtils.md5Hex, so generate
 * never passes null on.
 */
package com.zaltatro.sdk.common.device;

/**
 * Derives a hex string from a seed: the request nonce from the timestamp, and the hex form of the
 * device id that DeviceIdUtils.hexToDecimal reads. The same seed always gives the same value.
 */
public class NonceGenerator {

    public static String generate(String seed) {
        return DeviceIdUtils.md5Hex(seed == null ? "" : seed);
    }
}
