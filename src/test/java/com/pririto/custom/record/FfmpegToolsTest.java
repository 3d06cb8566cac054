/*
 * Drives the real ffmpeg binary through FFmpegCmd.execute and the AudioTransform jobs, checking
 * exit codes and output sizes. Each test first makes its own input with ffmpeg's lavfi sources (a
 * 440 Hz sine, plus a test pattern for the video) inside a TemporaryFolder, then hands file paths
 * to AudioTransform. A job's outcome reaches the test only through the shared callback's onEnd,
 * which stores it in result[0]. The asserts read result[0] right after each call, so they rely on
 * the job having finished and called onEnd before the call returns. The fade test then reruns
 * ffmpeg's volumedetect filter on the output and compares the mean levels of its first and fourth
 * seconds.
 */
package com.pririto.custom.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pririto.ffmpeg.FFmpegCmd;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The audio jobs of AudioTransform run the real ffmpeg program (org.bytedeco:ffmpeg) through
 * FFmpegCmd: a generated tone is encoded, cut and joined; a recorded video's tail is faded out.
 */
@RunWith(RobolectricTestRunner.class)
public class FfmpegToolsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Holds the last resultCode given to onEnd. It starts at -99 so that an assert of 0 fails when
     * no job reported at all, and a one-element array lets the anonymous callback write to it.
     */
    private final int[] result = {-99};

    private final FfmpegCallback callback = new FfmpegCallback() {
        @Override
        public void onStart(int typeForMessage) {
        }

        @Override
        public void onProgress(int typeForMessage, int percent, int progress, int max) {
        }

        @Override
        public void onEnd(int typeForMessage, int resultCode, String msg) {
            result[0] = resultCode;
        }

        @Override
        public void onLog(int typeForMessage, String logs) {
        }
    };

    @Test
    public void encodesCutsAndJoinsAudio() throws Exception {
        File tone = tmp.newFile("tone.wav");
        // A 3-second tone written as WAV; a body over 1024 bytes shows that ffmpeg really wrote
        // audio and not just a header.
        int code = FFmpegCmd.execute(new String[]{"-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=3", tone.getPath()}, null);
        assertEquals(0, code);
        assertTrue(tone.length() > 1024);

        File m4a = new File(tmp.getRoot(), "tone.m4a");
        new AudioTransform().encodeAudio(tone.getPath(), m4a.getPath(), callback, 0);
        assertEquals(0, result[0]);
        assertTrue(m4a.length() > 1024);

        File cut = new File(tmp.getRoot(), "cut.m4a");
        // The cut must come out non-empty and smaller than the 3-second source; the last int is
        // the message type, handed through to the callback as it stands.
        new AudioTransform().cutSegment(m4a.getPath(), 1.0f, 2.0f, cut.getPath(), callback, 3);
        assertEquals(0, result[0]);
        assertTrue(cut.length() > 0 && cut.length() < m4a.length());

        File joined = new File(tmp.getRoot(), "joined.m4a");
        // Joins the full file and the cut, so the result must be larger than the cut alone; the 0f
        // and the trailing int are passed as they stand.
        new AudioTransform().concatFiles(java.util.Arrays.asList(m4a.getPath(), cut.getPath()), joined.getPath(), 0f, callback, 1);
        assertEquals(0, result[0]);
        assertTrue(joined.length() > cut.length());
    }

    @Test
    public void fadesOutTheTailOfAVideo() throws Exception {
        File video = new File(tmp.getRoot(), "video.temp.mp4");
        // A 4-second 160x120 test pattern and a 4-second tone, muxed into MP4 with mpeg4 video and
        // AAC audio, give a file with a tail to fade.
        assertEquals(0, FFmpegCmd.execute(new String[]{"-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=15:duration=4",
                "-f", "lavfi", "-i", "sine=frequency=440:duration=4", "-c:v", "mpeg4", "-pix_fmt", "yuv420p", "-c:a", "aac",
                video.getPath()}, null));

        // as MediaComposer.applyFadeOut calls it (opFade = 4): the video's length, then the fade's
        File faded = new File(tmp.getRoot(), "video.mp4.out.mp4");
        new AudioTransform().extractSegment(video.getPath(), 4.0f, 2.0F, faded.getPath(), callback, 4);
        assertEquals(0, result[0]);
        assertTrue(faded.length() >= 10 * 1024);

        // Measures the first second (0 to 1 s) and the last (3 to 4 s). The video stream must
        // survive as mpeg4, and the fade must drop the tail's mean volume by more than 6 dB.
        String first = volume(faded, "0");
        assertTrue(first, first.contains("Video: mpeg4"));
        assertTrue(meanVolume(volume(faded, "3")) < meanVolume(first) - 6);
    }

    /** ffmpeg's output for the file's audio level over one second from the given one. */
    private static String volume(File file, String from) throws Exception {
        // Runs the ffmpeg binary directly and merges stderr into stdout, because ffmpeg writes its
        // stream info and the volumedetect report to stderr; the null muxer discards the decoded
        // output.
        Process p = new ProcessBuilder(FFmpegCmd.getFfmpegPath(), "-nostdin", "-ss", from, "-t", "1", "-i", file.getPath(),
                "-af", "volumedetect", "-f", "null", "-").redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the process from blocking on a full pipe; a
        // non-zero exit fails with the whole log as the message.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    private static double meanVolume(String out) {
        // Takes the number from a line such as "mean_volume: -20.5 dB"; the optional minus covers
        // the usual negative dB values.
        Matcher m = Pattern.compile("mean_volume: (-?[\\d.]+) dB").matcher(out);
        assertTrue(out, m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void reportsAFailedCommand() {
        // convertAudio on a missing source with a null callback must return without throwing;
        // nothing else about it is asserted.
        new AudioTransform().convertAudio(new File(tmp.getRoot(), "missing.mp3").getPath(),
                new File(tmp.getRoot(), "out.m4a").getPath(), null, 0);
        // ffmpeg itself reports an unreadable input as a non-zero exit code.
        int code = FFmpegCmd.execute(new String[]{"-y", "-i", "/nonexistent.mp3", new File(tmp.getRoot(), "x.m4a").getPath()}, null);
        assertTrue(code != 0);
    }
}
