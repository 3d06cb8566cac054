/*
 * Sends log messages to logcat and, once enableFileLogging has been called, also appends them to a
 * per-day log file. The level methods write to logcat first. Then they pass text through
 * writeLogLine to writeLog, or pass a throwable to writeThrowable. The target file is one shared
 * static, chosen either by init in the app cache folder or lazily by writeLog under the storage
 * directory. Every choice of that file and every write to it happens under a single lock.
 */
package com.pririto.custom.define;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pririto.custom.util.FileUtils;
import com.pririto.custom.util.TimeUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import feature.FeatureGate;

public class AppLog {
    public static final boolean DEBUG_ENABLED = false;
    private static final boolean TRACE_ENABLED = false;
    /**
     * Private and set only by enableFileLogging, which never clears it, so once file logging
     * starts it lasts for the rest of the process.
     */
    private static boolean fileLoggingEnabled;
    private static final boolean VERBOSE_LOGGING = false;
    /**
     * Null until init or the first writeLog picks a file. After that it stays fixed, so a process
     * that runs past midnight keeps writing to the earlier day's file.
     */
    private static File logFile;
    /**
     * Builds the yyyyMMdd part of the file name. Both uses run while holding lock, which matters
     * because SimpleDateFormat is not thread-safe.
     */
    @SuppressLint("ConstantLocale")
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    private static final Object lock = new Object();
    /**
     * Only the first failure inside writeLog prints its stack trace. It is never reset, so later
     * failures pass silently.
     */
    private static boolean errorReported = false;

    /**
     * 记录日志，没有自动换行
     */
    public static void writeLog(String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        try {
            synchronized (lock) {
                // Fallback when init has not run: the file goes under the storage directory
                // returned by FeatureGate instead of the app cache folder.
                if (logFile == null) {
                    File logFilePath = FeatureGate.getStorageDir();
                    logFilePath = new File(logFilePath, "liuying" + File.separator + "Logs");
                    if (!logFilePath.exists()) {
                        logFilePath.mkdirs();
                    }
                    logFile = new File(logFilePath, TimeUtils.formatNow(dateFormat) + ".log");
                }
                // Each entry gets a time prefix and a space. No newline is added here, which is
                // why writeLogLine appends one.
                FileUtils.appendText(logFile, TimeUtils.formatTime(System.currentTimeMillis()) + " " + s);
            }
        } catch (Exception e) {
            if (!errorReported) {
                errorReported = true;
                e.printStackTrace();
            }
        }
    }

    public static void writeLogLine(String s) {
        // The empty check is repeated here because, once the newline is appended, writeLog would
        // no longer see the text as empty and would write a bare timestamp.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        writeLog(s + "\n");
    }

    public static void writeThrowable(Throwable e) {
        try {
            synchronized (lock) {
                // writeThrowable never picks a file itself, so traces are dropped until init or a
                // first writeLog has set logFile.
                if (e == null || logFile == null) {
                    return;
                }
                // The file is opened in append mode, so the stack trace follows what the
                // file already held.
                PrintWriter out = new PrintWriter(new FileWriter(logFile, true));
                e.printStackTrace(out);
                // The trace carries no time prefix; the blank line separates it from the next
                // entry.
                out.println();
                out.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void enableFileLogging() {
        fileLoggingEnabled = true;
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
        if (fileLoggingEnabled) {
            writeLogLine(msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        if (fileLoggingEnabled) {
            writeLogLine(msg);
        }
    }

    /**
     * Only the throwable reaches the file; msg goes to logcat alone.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
        if (fileLoggingEnabled) {
            writeThrowable(throwable);
        }
    }

    public static void errorWithThrowable(String tag, Throwable throwable) {
        errorThrowable(tag, throwable);
    }

    public static void errorThrowable(String tag, Throwable throwable) {
        // throwable must not be null, since getMessage is called on it before anything is written;
        // the same holds for printError.
        Log.e(tag, throwable.getMessage(), throwable);
        if (fileLoggingEnabled) {
            writeThrowable(throwable);
        }
    }

    public static void printError(Throwable throwable) {
        throwable.printStackTrace();
        if (fileLoggingEnabled) {
            writeThrowable(throwable);
        }
    }

    private static String getCallerLineInfo() {
        StringBuilder builder = new StringBuilder();
        // Index 2 is the caller of the method that called this one: index 0 is getCallerLineInfo
        // itself and index 1 its direct caller. The result is " line:N" or an empty string.
        StackTraceElement[] elements = new Throwable().getStackTrace();
        if (elements.length > 2) {
            builder.append(" line:");
            builder.append(elements[2].getLineNumber());
        }
        return builder.toString();
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
        if (fileLoggingEnabled) {
            writeLogLine(msg);
        }
    }

    public static void init(@NonNull Context context) {
        File folder = new File(context.getCacheDir(), "Logs");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        try {
            synchronized (lock) {
                // Replaces any file picked earlier, including one chosen lazily by writeLog, so
                // later entries go to the cache folder.
                logFile = new File(folder, TimeUtils.formatNow(dateFormat) + ".log");
                Log.i("LOG", logFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
        if (fileLoggingEnabled) {
            writeLogLine(msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
        if (fileLoggingEnabled) {
            writeLogLine(msg);
        }
    }
    /**
     * The short names below forward unchanged to the level methods above, so they share the same
     * logcat and file behaviour.
     */
    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }

    public static void logWarn(String tag, String msg) {
        warn(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        info(tag, msg);
    }

    public static void logException(Throwable throwable) {
        printError(throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        errorThrowable(tag, throwable);
    }

    public static void logException(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }

    public static void exception(String tag, Throwable throwable) {
        errorThrowable(tag, throwable);
    }

    public static void errorMessage(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }
}
