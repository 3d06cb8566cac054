/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the digest as fixed-width hex; content
 * must not be null.
 */
package com.zaltatro.sdk.common.device;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Request signature: the MD5 of the joined (sorted) values as 32 lower-case hex digits.
 */
public class SignatureUtil {

    public static String sign(String content) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] bs = md5.digest(content.getBytes("UTF-8"));
        // BigInteger with signum 1 reads the digest as unsigned, and toString(16) drops leading
        // zero digits.
        StringBuilder hex = new StringBuilder(new BigInteger(1, bs).toString(16));
        // Pads on the left back to 32 digits: a digest whose first byte is 0x0a prints 31 digits
        // and gets one '0'.
        while (hex.length() < 32) {
            hex.insert(0, '0');
        }
        return hex.toString();
    }
}
