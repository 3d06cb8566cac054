/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and carries ciphertext as
 * uppercase hex text. encrypt sends the bytes through the cipher and then toHex; decrypt sends the
 * text through hexToBytes and then the cipher, so only output of encrypt made with the same key
 * decodes correctly. Both build the key from the bytes of skey and use the same IV built from a
 * fixed string. On any failure, including a null skey, they print the error and return the input
 * unchanged.
 */
package com.pririto.custom.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密类，加密模式：DES/CBC/PKCS5Padding
 */
public class DesUtils {
    private final static String TRANSFORMATION = "DES/CBC/PKCS5Padding";// 加解密算法/模式/填充方式



    private static String toHex(byte[] buf) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; buf != null && i < buf.length; i++) {
            // Masking with 0xFF maps a negative byte into 0–255, so -1 gives "ff"; one-digit
            // results get a leading zero so every byte takes exactly two characters, and {0x0A,
            // -1} becomes "0AFF".
            String h = Integer.toHexString(buf[i] & 0xFF);
            if (h.length() == 1) {
                buffer.append('0');
            }
            buffer.append(h);
        }
        return buffer.toString().toUpperCase();
    }

    /**
     * description：解密 data
     */
    public static String decrypt(String skey,String data) {
        if (data == null)
            return null;
        if (data.length() == 0){
            return data;
        }
        try {
            // DESKeySpec uses the first 8 bytes of skey; a shorter key throws InvalidKeyException,
            // which the catch turns into returning data unchanged.
            DESKeySpec desKeySpec = new DESKeySpec(skey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);

            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec(
                    "12345678".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // data must be hex text from encrypt; an odd length or a non-hex character throws
            // here, and the catch then returns the hex string as it was.
            byte[] pasByte = cipher.doFinal(hexToBytes(data.getBytes()));
            return new String(pasByte);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * description：根据键值进行加密
     */
    public static String encrypt(String skey,String data) {
        if (data == null){
            return null;
        }
        try {
            DESKeySpec desKeySpec = new DESKeySpec(skey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKeySpec);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            // PKCS5 padding rounds the plaintext up to a multiple of 8 bytes, so 5 plaintext bytes
            // become 8 cipher bytes, or 16 hex characters.
            byte[] bytes = cipher.doFinal(data.getBytes());
            return toHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * description：十六进制字符转换为字节数组
     */
    private static byte[] hexToBytes(byte[] arrB) {
        int iLen = arrB.length;
        // 两个字符表示一个字节，所以字节数组长度是字符串长度除以 2
        if (iLen % 2 != 0) {
            throw new IllegalArgumentException();
        }
        byte[] arrOut = new byte[iLen / 2];
        // Each pair of characters is parsed base 16 into one byte, so "0AFF" gives {0x0A,
        // (byte)0xFF}; the cast keeps the low 8 bits, so 255 is stored as -1.
        for (int i = 0; i < iLen; i = i + 2) {
            String strTmp = new String(arrB, i, 2);
            arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
        }
        return arrOut;
    }

}
