/*
 * Holds logging helpers. writeAllLog copies messages to a file only until a stored countdown end
 * time, getPlayErrorLog reads a log file back as text, and splitLogI breaks long messages into
 * Logcat-sized pieces. The end time is read through SpUtils once and then cached in static fields
 * shared by all callers.
 */
package com.zaltatro.sdk.common.uitls;

import android.os.SystemClock;
import android.util.Log;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.common.device.FileUtils;
import com.zaltatro.sdk.common.device.LogToFileUtils;
import com.zaltatro.sdk.common.device.SpUtils;
import com.zaltatro.sdk.common.feedback.FeedbackPaths;

import java.util.Random;

public class KGLog {

    public static final boolean DEBUG = false;

    private static String TAG = "KGLog";
    /**
     * Compared against SystemClock.elapsedRealtime, so it is measured on the since-boot clock, not
     * wall time.
     */
    public static volatile long endTime;
    private static String mPlayErrorLogFilePath = FeedbackPaths.feedbackDir + "miniPlayer.log";
    public static boolean isInitialTime = false;

    /**
     * 在倒计时结束时间之前，将日志写到日志文件 {@link LogToFileUtils#writeLog(String)}
     */
    public static void writeAllLog(String value) {
        // The first call that finds an app context loads endTime and sets isInitialTime. While the
        // context is null, the call returns without logging, and loading is tried again on the
        // next call. Later calls skip the storage read, so a changed stored end time is not seen
        // until the process restarts.
        if (isInitialTime){
            long time = SystemClock.elapsedRealtime();
            if (time<=endTime){
                LogToFileUtils.writeLog(value);
            }
        }else {
            if (KGMiniPlayerSDK.getAppContext() == null){
                return;
            }
            endTime = SpUtils.getLong(KGMiniPlayerSDK.getAppContext(), "countdown", "endTime");
            isInitialTime = true;
            long time = SystemClock.elapsedRealtime();
            if (time<=endTime){
                LogToFileUtils.writeLog(value);
            }
        }
    }

    /**
     * Returns null when the file cannot be read or readFileBytes gives null. The bytes are decoded
     * with the platform default charset.
     */
    public static String getPlayErrorLog() {
        try {
            byte[] bytes = FileUtils.readFileBytes(mPlayErrorLogFilePath);
            if (bytes != null) {
                return new String(bytes);
            }
        } catch (Exception e) {
        }
        return null;
    }


    private static void iLFCurrentStack(String msg, String detail) {
    }

    public static void iLFCurrentStack(String msg) {
        iLFCurrentStack(msg, null);
    }

    private static String getCurLineForJump(int deep) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // The bounds check makes an out-of-range deep return an empty string instead of throwing.
        if (trace != null && deep >= 0 && deep < trace.length) {
            return "\n==> at " + trace[deep];
        }
        return "";
    }


    public static void v(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String tag, String msg) {
    }

    public static void splitLogI(String tag, String msg) {
        if (msg == null) {
            return;
        }
        int strLength = msg.length();
        // Worked example: a 9,000-character message gives totalNum = 9000/4000 + 1 = 3 pieces,
        // printed as [-0-] for chars 0–3999, [-1-] for 4000–7999 and [-2-] for 8000–8999.
        int offset = 4000;//单行分割偏移
        int start = 0;
        int end = offset;
        if (strLength <= end) {
            Log.i(tag, msg);
        } else {
            int totalNum = strLength / offset + (strLength % offset == 0 ? 0 : 1);//分割行数
            int line = 0;//从第一行开始打印
            while (line < totalNum) {
                String subStr;
                // Only the last piece can be shorter than offset, so its end is clamped to
                // strLength; every earlier piece has a full 4000 characters.
                if (line == totalNum - 1) {
                    subStr = msg.substring(start, Math.min(end, strLength));
                } else {
                    subStr = msg.substring(start, end);
                }
                StringBuilder sb = new StringBuilder();
                sb.append("[").append("-").append(line).append("-").append("]");//[-0-]
                sb.append(subStr);

                Log.i(tag, sb.toString());

                start += offset;
                end = start + offset;
                line++;
            }
        }
    }

    public static void uploadException(Throwable e) {
        if (e != null) {
            random.nextFloat();
        }
    }

    public static String getStack() {
        // The exception is created only to capture the caller's stack and is never thrown.
        return Log.getStackTraceString(new RuntimeException("KGLog_StackTrace"));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String msg) {
        e(TAG, msg);

    }

    public static void s(String tag, String msg) {
    }

    public static Random random = new Random();

}
