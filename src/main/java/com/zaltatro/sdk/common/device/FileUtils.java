/*
 * Reads a whole file into a byte array with a single read call.
 */
package com.zaltatro.sdk.common.device;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * Returns null if the file is absent; otherwise an array sized to the file length cast to int,
     * after one read that may fill fewer bytes. A negative read is only logged, and an exception
     * after allocation still returns the array.
     */
    public static byte[] readFileBytes(String filepath) {
        File file = null;
        FileInputStream fi = null;
        byte[] bufferBytes = null;
        try {
            file = new File(filepath);
            if (!file.exists()) {
                return null;
            }
            long fileSize = file.length();
            bufferBytes = new byte[(int) fileSize];

            fi = new FileInputStream(file);
            int ret = fi.read(bufferBytes);
            if (ret < 0) {
                Log.e("InfoUtils", "getFileData read failed ret: " + ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bufferBytes;
    }
}
