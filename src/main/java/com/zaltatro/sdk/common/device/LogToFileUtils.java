/*
 * Appends timestamped, caller-tagged lines to a log file and watches its size. writeLog writes
 * only after logFile, appContext and owner are all assigned, appends one line, then calls
 * trimLogFile. trimLogFile compares the size with 10485760 bytes (10 × 1024 × 1024): in countdown
 * mode it ends the logging countdown through KGLog and SpUtils, otherwise it empties the file.
 */
package com.zaltatro.sdk.common.device;

import android.content.Context;
import android.util.Log;

import com.zaltatro.sdk.common.uitls.KGLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogToFileUtils {
    public static File logFile;
    public static Context appContext;
    public static LogToFileUtils owner;
    /**
     * One formatter shared by every getCallerInfo call.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Does nothing while the file is at or below the limit or logFile is unset; writeLog always
     * passes true, so from there an oversized file is never emptied.
     */
    public static void trimLogFile(Context appContext, boolean endCountdownMode) {
        if (LogToFileUtils.logFile != null) {
            long fileSize = getFileSize(LogToFileUtils.logFile);
            if (10485760L < fileSize && endCountdownMode) {
                markCountdownEnded(appContext);
                return;
            }

            if (10485760L < fileSize) {
                resetLogFile();
                return;
            }
        }
    }

    /**
     * Requires logFile to be set; delete then create leaves an empty file at the same path.
     */
    public static void resetLogFile() {
        LogToFileUtils.logFile.delete();

        try {
            if (!LogToFileUtils.logFile.exists())
                LogToFileUtils.logFile.createNewFile();
        } catch (Exception ingore) {

        }
    }

    public static void writeLog(Object content) {
        if ((appContext != null) && (owner != null) && (logFile != null) && (logFile.exists())) {
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // content must not be null, since toString runs outside the try; a null caller info
            // gives a line starting with "null - ".
            String line = getCallerInfo() + " - " + content.toString();
            BufferedWriter writer = null;
            try {
                writer = new BufferedWriter(new FileWriter(logFile, true));
                writer.write(line);
                writer.write("\r\n");
                writer.flush();
                LogToFileUtils.trimLogFile(appContext, true);
            } catch (Exception ignored) {

            } finally {
                CloseUtils.closeQuietly(writer);
            }
        }
    }

    /**
     * Clears KGLog.isInitialTime and stores -1 as the countdown endTime.
     */
    public static void markCountdownEnded(Context ctx) {
        KGLog.isInitialTime = false;
        SpUtils.putLong(ctx, "countdown", "endTime", -1L);
    }

    /**
     * Returns 0 for a missing file or on error; the size is read from available() on a fresh
     * stream.
     */
    public static long getFileSize(File file) {
        long size = 0L;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (Exception e) {
                Log.e("KGLog-LogToFileUtils", e.toString());

            } finally {
                CloseUtils.closeQuietly(fis);
            }
        }
        return size;
    }

    /**
     * Walks the stack from the top, skipping native frames, Thread frames such as getStackTrace
     * and frames of owner's runtime class, and formats the first frame left as [time class method
     * Line:n]. When owner is a plain LogToFileUtils this is the caller of writeLog. owner must be
     * set; returns null if every frame is skipped.
     */
    public static String getCallerInfo() {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace == null) {
            return null;
        }
        for (StackTraceElement traceElement : stackTrace) {
            if (traceElement.isNativeMethod()) {
                continue;
            }
            if (traceElement.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (traceElement.getClassName().equals(owner.getClass().getName())) {
                continue;
            }
            traceElement.getFileName();
            return "[" + dateFormat.format(new Date()) + " " + traceElement.getClassName() + " "
                    + traceElement.getMethodName() + " Line:" + traceElement.getLineNumber() + "]";
        }
        return null;
    }
}
