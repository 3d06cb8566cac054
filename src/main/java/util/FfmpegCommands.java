/*
 * Each builder returns the argument array for one ffmpeg job, always starting with -y so an
 * existing output file is overwritten without a prompt. Times go in as float seconds and are
 * written with three decimals by seconds().
 */
package util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ffmpeg command lines (arguments after the program name) for the audio jobs of AudioTransform.
 * The output format follows the extension of the output path.
 */
public class FfmpegCommands {

    /**
     * Joins the audio of the files one after another.
     */
    public static String[] buildConcatCommand(List<String> files, String outputPath) {
        // A duration of 0 adds no -t limit.
        return concat(files, outputPath, 0);
    }

    /**
     * Joins the audio of the files and keeps the first duration seconds of the result.
     */
    public static String[] buildConcatCommandWithDuration(List<String> files, String outputPath, float duration) {
        return concat(files, outputPath, duration);
    }

    /**
     * Cuts the audio between startTime and endTime (seconds) into outputPath.
     */
    public static String[] buildCutCommand(String inputPath, float startTime, float endTime, String outputPath) {
        // Placed after the input, -ss and -to act on the output. -to is an end time, not a length,
        // so 1.5 and 4.0 give 2.5 seconds; -vn drops any picture.
        return new String[]{"-y", "-i", inputPath, "-ss", seconds(startTime), "-to", seconds(endTime),
                "-vn", outputPath};
    }

    /**
     * Copies the video (picture stream copied) with its audio faded out over the last fadeDuration
     * seconds of its duration (seconds).
     */
    public static String[] buildExtractCommand(String videoPath, float duration, float fadeDuration, String outputPath) {
        // The fade start is clamped at 0: duration 10 and fade 3 give st=7.000:d=3.000, while
        // duration 2 and fade 3 give st=0.000.
        String fade = "afade=t=out:st=" + seconds(Math.max(0, duration - fadeDuration)) + ":d=" + seconds(fadeDuration);
        // Only the picture is copied; the audio goes through the fade filter and is re-encoded.
        return new String[]{"-y", "-i", videoPath, "-af", fade, "-c:v", "copy", outputPath};
    }

    /**
     * Puts the audio file under the video's picture (video stream copied, audio as AAC); with
     * shortest the result ends with the shorter of the two.
     */
    public static String[] buildReplaceAudioCommand(String videoPath, String audioPath, boolean shortest, String outputPath) {
        List<String> args = new ArrayList<>();
        args.add("-y");
        args.add("-i");
        args.add(videoPath);
        args.add("-i");
        args.add(audioPath);
        args.add("-map");
        // Takes the first picture stream of the video and the first audio stream of the audio
        // file, dropping the video's own sound.
        args.add("0:v:0");
        args.add("-map");
        args.add("1:a:0");
        args.add("-c:v");
        args.add("copy");
        args.add("-c:a");
        args.add("aac");
        if (shortest) {
            args.add("-shortest");
        }
        args.add(outputPath);
        return args.toArray(new String[0]);
    }

    /**
     * Converts an audio file to the format of the output extension.
     */
    public static String[] buildConvertCommand(String inputPath, String outputPath) {
        // No codec is named, so ffmpeg picks the default encoder of the output format.
        return new String[]{"-y", "-i", inputPath, "-vn", outputPath};
    }

    /**
     * Encodes the audio of a file as AAC at 128 kbit/s (for an .m4a/.mp4 output).
     */
    public static String[] buildEncodeCommand(String inputPath, String outputPath) {
        return new String[]{"-y", "-i", inputPath, "-vn", "-c:a", "aac", "-b:a", "128k", outputPath};
    }

    private static String[] concat(List<String> files, String outputPath, float duration) {
        List<String> args = new ArrayList<>();
        args.add("-y");
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            args.add("-i");
            args.add(files.get(i));
            filter.append('[').append(i).append(":a]");
        }
        // For two files the filter reads [0:a][1:a]concat=n=2:v=0:a=1[a], joining the audio
        // streams in list order.
        filter.append("concat=n=").append(files.size()).append(":v=0:a=1[a]");
        args.add("-filter_complex");
        args.add(filter.toString());
        args.add("-map");
        args.add("[a]");
        // Only a positive duration limits the output; 0 or less gives the plain join.
        if (duration > 0) {
            args.add("-t");
            args.add(seconds(duration));
        }
        args.add(outputPath);
        return args.toArray(new String[0]);
    }

    private static String seconds(float value) {
        // Locale.US keeps a dot as the decimal mark whatever the device locale, which ffmpeg
        // needs: 2.5f becomes 2.500.
        return String.format(Locale.US, "%.3f", value);
    }
}
