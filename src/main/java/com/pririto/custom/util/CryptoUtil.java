/*
 * Computes HMAC signatures over UTF-8 text with a UTF-8 key, returning SHA-1 as Base64 and SHA-256
 * as lower-case hex. Both go through hmac, which turns any provider or key error, a null key
 * included, into an IllegalStateException.
 */
package com.pririto.custom.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signatures.
 */
public class CryptoUtil {

    /** HMAC-SHA1 of the text with the key, as Base64 (the form cloud APIs take). */
    public static String hmacSha1(String text, String key) {
        // NO_WRAP keeps the Base64 on one line with no trailing newline.
        return Base64.encodeToString(hmac("HmacSHA1", text, key), Base64.NO_WRAP);
    }

    /** The app's request signature: HMAC-SHA256 of the content with the session key, as lower-case hex. */
    public static String sign(String content, String key) {
        byte[] mac = hmac("HmacSHA256", content, key);
        StringBuilder hex = new StringBuilder(mac.length * 2);
        for (byte b : mac) {
            // Two hex digits per byte with a leading zero, so the 32 bytes of SHA-256 give 64
            // characters: 0x0a becomes 0a.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] hmac(String algorithm, String text, String key) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), algorithm));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(algorithm + " unavailable", e);
        }
    }
}
