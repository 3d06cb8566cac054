/*
 * Computes MD5 digests of strings, byte arrays and files as lowercase hex and compares a string's
 * digest with a token. All hashing shares one MessageDigest created in the static initializer;
 * fileMd5 and bytesMd5 are synchronized on the class, so they never interleave updates. fileMd5
 * resets it first, and each digest() call resets it after producing a result.
 */
package com.pririto.custom.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * Indexed by nibble value, giving lowercase hex.
     */
    protected static char hexDigits[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    protected static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
    }

    private static void appendHex(byte b, StringBuffer buf) {
        // Masking before shifting avoids sign extension, e.g. byte 0xA3 becomes 'a' then '3'.
        char c0 = hexDigits[(b & 0xf0) >> 4];
        char c1 = hexDigits[b & 0xf];
        buf.append(c0);
        buf.append(c1);
    }

    private static String toHex(byte b[]) {
        return toHexRange(b, 0, b.length);
    }

    /**
     * limit is a byte count, not an end index; each byte adds two chars, so 16 MD5 bytes give 32.
     */
    private static String toHexRange(byte b[], int offset, int limit) {
        StringBuffer buf = new StringBuffer(2 * limit);
        for (int i = offset; i < offset + limit; i++) appendHex(b[i], buf);
        return buf.toString();
    }

    /**
     * 校验Md5码
     */
    public static boolean verifyMd5(String content, String token) {
        String md5 = Md5Utils.stringMd5(content);
        // Exact, case-sensitive match, so an uppercase token never matches.
        return md5.equals(token);
    }

    public static synchronized String fileMd5(File file) {
        // Discards state left by any earlier call that failed mid-stream.
        digest.reset();
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            byte buf[] = new byte[2048];
            int bLen;
            while ((bLen = in.read(buf)) != -1) {
                digest.update(buf, 0, bLen);
            }
            byte[] md5bytes = digest.digest();
            return toHex(md5bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, such as a missing file or read error, yields null.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static String stringMd5(String data) {
        // Null input gives an empty string without hashing; bytes use the platform default
        // charset.
        return data == null ? "" : bytesMd5(data.getBytes());
    }

    public static synchronized String bytesMd5(byte data[]) {
        digest.update(data);
        return toHex(digest.digest());
    }
}
