/*
 * Locates the ffmpeg program once (getFfmpegPath caches it in a static field), then execute starts
 * it as a child process and reads its merged output line by line. From that output it takes the
 * input length ("Duration:") and the current position ("time="), turns them into progress calls,
 * and keeps the last lines for onFinished. executeAsync simply runs execute on its own thread.
 */
package com.pririto.ffmpeg;

import android.util.Log;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.ffmpeg.ffmpeg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listener.FfmpegListener;

/**
 * Runs ffmpeg command lines (the arguments after the program name) with the ffmpeg program that
 * org.bytedeco:ffmpeg ships for this platform; it is extracted once from the class path.
 */
public class FFmpegCmd {
    private static final String TAG = "FFmpegCmd";
    /**
     * Hours, minutes and seconds with optional fractions, as ffmpeg prints them in its log.
     */
    private static final Pattern DURATION = Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    /**
     * How many of the last output lines are kept for onFinished and the failure log.
     */
    private static final int TAIL_LINES = 8;

    /**
     * Set once by getFfmpegPath and then reused; the method is synchronized so two threads do not
     * extract at the same time.
     */
    private static String ffmpegPath;

    /**
     * Path of the ffmpeg program for this platform.
     */
    public static synchronized String getFfmpegPath() throws IOException {
        if (ffmpegPath == null) {
            // Extracts the platform's bundled resources into cache directories; the first
            // directory with a file named ffmpeg wins.
            File[] dirs = Loader.cacheResources(ffmpeg.class, Loader.getPlatform());
            for (File dir : dirs) {
                File exe = new File(dir, "ffmpeg");
                if (exe.isFile()) {
                    // The process below can only start if the extracted file is executable.
                    exe.setExecutable(true);
                    ffmpegPath = exe.getAbsolutePath();
                    break;
                }
            }
            if (ffmpegPath == null) {
                throw new IOException("no ffmpeg program for " + Loader.getPlatform());
            }
        }
        return ffmpegPath;
    }

    /**
     * Runs the command on the calling thread and returns its exit code (-1 when it could not be
     * run). The listener hears onStarted, onProgress, then onFinished(code, last output lines), or
     * onFailed when ffmpeg could not be started.
     */
    public static int execute(String[] cmd, FfmpegListener listener) {
        if (listener != null) {
            listener.onStarted();
        }
        Process process;
        try {
            List<String> args = new ArrayList<>();
            args.add(getFfmpegPath());
            // Keeps ffmpeg from reading stdin, which nothing writes to.
            args.add("-nostdin");
            Collections.addAll(args, cmd);
            // ffmpeg logs to stderr; merging it into stdout lets one loop read everything and
            // keeps that pipe from filling and stalling the process.
            process = new ProcessBuilder(args).redirectErrorStream(true).start();
        } catch (IOException e) {
            Log.e(TAG, "execute: " + e.getMessage());
            if (listener != null) {
                listener.onFailed(e.getMessage());
            }
            return -1;
        }
        LinkedList<String> tail = new LinkedList<>();
        int durationMs = 0;
        try (InputStream in = process.getInputStream()) {
            StringBuilder line = new StringBuilder();
            int c;
            // Bytes are read one at a time and cast to char, so non-ASCII output is not decoded as
            // UTF-8.
            while ((c = in.read()) != -1) {
                // ffmpeg ends its progress lines with '\r'
                if (c != '\r' && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                // Skips the empty piece between '\r' and '\n' and between repeated line ends.
                if (line.length() == 0) {
                    continue;
                }
                String text = line.toString();
                line.setLength(0);
                tail.add(text);
                if (tail.size() > TAIL_LINES) {
                    tail.removeFirst();
                }
                Matcher duration = DURATION.matcher(text);
                // Only the first Duration line counts, the input's length.
                if (durationMs == 0 && duration.find()) {
                    durationMs = toMillis(duration);
                }
                Matcher time = TIME.matcher(text);
                if (time.find() && listener != null) {
                    int progress = toMillis(time);
                    // For example Duration 00:01:40.00 gives 100000 ms and time=00:00:25.50 gives
                    // 25500 ms, so 25 percent; capped at 100, and 0 while no duration is known.
                    int percent = durationMs > 0 ? Math.min(100, (int) (progress * 100L / durationMs)) : 0;
                    listener.onProgress(progress, durationMs, percent);
                }
            }
            // Called after the output ends, so the process has closed its output and is finishing.
            int code = process.waitFor();
            StringBuilder message = new StringBuilder();
            for (String s : tail) {
                message.append(s).append('\n');
            }
            if (code != 0) {
                Log.w(TAG, "ffmpeg exit " + code + ": " + message);
            }
            if (listener != null) {
                listener.onFinished(code, message.toString());
            }
            return code;
        } catch (IOException | InterruptedException e) {
            // Kills ffmpeg so it does not keep running after reading failed or the thread was
            // interrupted.
            process.destroy();
            Log.e(TAG, "execute: " + e.getMessage());
            if (listener != null) {
                listener.onFailed(e.getMessage());
            }
            return -1;
        }
    }

    /**
     * Runs the command on a new thread; the listener is called on that thread.
     */
    public static void executeAsync(final String[] cmd, final FfmpegListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(cmd, listener);
            }
        }, "ffmpeg").start();
    }

    private static int toMillis(Matcher m) {
        int h = Integer.parseInt(m.group(1));
        int min = Integer.parseInt(m.group(2));
        double s = Double.parseDouble(m.group(3));
        // For example 01:02:03.5 gives ((1 × 60 + 2) × 60 + 3.5) × 1000 = 3723500 ms, rounded to
        // the nearest millisecond.
        return (int) Math.round(((h * 60 + min) * 60 + s) * 1000);
    }
}
