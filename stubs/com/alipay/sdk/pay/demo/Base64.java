/*
 * Stand-in for the Base64 helper of Alipay's demo code (com.alipay.sdk.pay.demo.Base64; no
 * registry serves it): decodes the Base64 text that links and push messages carry, with the
 * Android platform's decoder.
 */
package com.alipay.sdk.pay.demo;

public final class Base64 {

    private Base64() {
    }

    /**
     * The decoded bytes, or null when the text is null or not valid Base64.
     */
    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            return android.util.Base64.decode(encoded, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
