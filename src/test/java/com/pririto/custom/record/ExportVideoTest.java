/*
 * Runs the export flow end to end under Robolectric. Real ffmpeg generates a tiny MP4 clip and an
 * AAC track in a temporary folder, and stub routes serve them. ExportVideoActivity downloads the
 * video and hands off to FrameCropActivity, which mixes in the music and saves the result.
 * Robolectric's media shadows know only the tracks registered with them, so the test registers
 * each file's format and bytes under the exact path the app later reads, plus a pass-through AAC
 * decoder. The second test holds the music reply on a latch so the screen can turn while saving is
 * under way.
 */
package com.pririto.custom.record;

import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaFormat;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.main.Screens;
import com.pririto.custom.picker.TestPhotos;
import com.pririto.custom.video.VideoPlayActivity;
import com.pririto.ffmpeg.FFmpegCmd;
import com.pririto.liuying.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.AccountRoutes;
import stubserver.MediaRoutes;
import stubserver.StubServer;

/**
 * A fun video exported as the works page does (ExportVideoActivity): its video downloaded, one recording counted,
 * then the music mixed in and the MP4 saved to the albums (FrameCropActivity, MediaComposer).
 * The device's media framework (demuxer, AAC decoder, muxer) is Robolectric's: the test hands it the tracks of the
 * two files as a device's demuxer reads them. The saved video then opens in the app's player.
 */
@RunWith(RobolectricTestRunner.class)
public class ExportVideoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds the ffmpeg argument list: -y first so an existing output is overwritten, then the
     * given arguments, then the output path last. For example, ffmpeg("a.png", "-i", x) runs -y -i
     * x <tmp>/a.png. The exit code must be 0, and the output file is returned.
     */
    private File ffmpeg(String name, String... args) {
        File out = new File(tmp.getRoot(), name);
        String[] cmd = new String[args.length + 2];
        cmd[0] = "-y";
        System.arraycopy(args, 0, cmd, 1, args.length);
        cmd[cmd.length - 1] = out.getPath();
        assertEquals(0, FFmpegCmd.execute(cmd, null));
        return out;
    }

    @Test
    public void videoIsDownloadedCountedAndSavedWithMusic() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        TestPhotos.grantStorage();
        TestPhotos.freeSpace();
        Application app = RuntimeEnvironment.getApplication();
        // Uses lavfi generators: 2 s of 160x120 test pattern at 15 fps encoded as mpeg4, and a 3 s
        // 660 Hz tone as AAC at 96k, so the files are real but small.
        byte[] video = Files.readAllBytes(ffmpeg("clip.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=15:duration=2",
                "-c:v", "mpeg4", "-pix_fmt", "yuv420p").toPath());
        byte[] music = Files.readAllBytes(ffmpeg("music.m4a", "-f", "lavfi", "-i", "sine=frequency=660:duration=3",
                "-c:a", "aac", "-b:a", "96k").toPath());
        // The nanosecond value in the file names keeps each run's files at distinct URLs.
        long n = System.nanoTime();
        String videoUrl = MediaRoutes.addFile("qw" + n + ".mp4", "video/mp4", video);
        String musicUrl = MediaRoutes.addFile("music" + n + ".m4a", "audio/mp4", music);

        // the fun video's works page exports it
        ExportVideoActivity.start(TestUsers.host(), "周末露营", videoUrl, musicUrl, 1, 8, 5, 15, 0);
        ExportVideoActivity export = Robolectric.buildActivity(ExportVideoActivity.class, TestUsers.started()).setup().get();
        // (the sign-in's phone-state request may come first)
        Intent crop = Screens.waitForStart(FrameCropActivity.class);
        // Once the crop screen has been started, the export screen has finished itself.
        assertTrue(export.isFinishing());
        // Waits for the user's remaining recording count on the stub to reach 2.
        waitUntil("recording counted", () -> me.remainRecCount == 2);
        // The download lands in RecorderActivity's temp dir as exportVideo.mp4 and must equal the
        // served bytes.
        File downloaded = new File(RecorderActivity.getTempDir(app), "exportVideo.mp4");
        assertTrue(java.util.Arrays.equals(video, Files.readAllBytes(downloaded.toPath())));

        // the device's demuxer and AAC decoder
        MediaFormat videoFormat = MediaFormat.createVideoFormat("video/mp4v-es", 160, 120);
        videoFormat.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(downloaded.getAbsolutePath()), videoFormat, video);
        MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        audioFormat.setLong(MediaFormat.KEY_DURATION, 3_000_000L);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96_000);
        // The music is read from MusicCache's file for its URL, so its track is registered under
        // that path.
        File cachedMusic = MusicCache.getInstance().getFileForUrl(musicUrl, app);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(cachedMusic.getAbsolutePath()), audioFormat, music);
        // Registers a decoder that copies each input buffer to its output unchanged, with
        // 8192-byte input and output buffers.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));

        FrameCropActivity mix = Robolectric.buildActivity(FrameCropActivity.class, crop).setup().get();
        waitUntil("saved", () -> texts(mix.findViewById(R.id.layout_recorder_success)).contains("视频已保存至"));
        String saved = texts(mix.findViewById(R.id.layout_recorder_success));
        // Cuts the path out of the success text. It starts after the six-character prefix 视频已保存至
        // and ends after the first ".mp4" (4 characters); for example, "视频已保存至/x/周末露营1.mp4" yields
        // "/x/周末露营1.mp4".
        String path = saved.substring(saved.indexOf("视频已保存至") + 6, saved.indexOf(".mp4") + 4);
        File result = new File(path);
        assertEquals(new File(RecorderActivity.getRecordDir()), result.getParentFile());
        assertTrue(result.getName().startsWith("周末露营"));
        // the mixed file went through the fade-out, which keeps the picture (Robolectric's muxer writes the video's
        // samples, then the music's, so ffmpeg reads the clip's MP4 at its start)
        ffmpeg("frame.png", "-i", result.getPath(), "-frames:v", "1");
        assertTrue(!"保存音乐失败!".equals(TestUsers.lastToast()));

        // the saved video plays in the app's player
        mix.findViewById(R.id.btn_play).performClick();
        // The play button starts VideoPlayActivity. It is built from that intent to check its
        // title and the URI given to its VideoView.
        Intent play = TestUsers.nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        assertEquals(result.getName(), ((TextView) player.findViewById(R.id.tv_titlebar_title)).getText().toString());
        assertEquals(Uri.fromFile(result).toString(),
                shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void recordingIsSavedWhenTheScreenTurnsWhileTheMusicDownloads() throws Exception {
        TestUsers.signIn();
        TestPhotos.grantStorage();
        TestPhotos.freeSpace();
        Application app = RuntimeEnvironment.getApplication();
        // The recording gets a unique name in the temp dir and must come back byte for byte as the
        // saved file.
        File recording = new File(RecorderActivity.getTempDir(app), "rec" + System.nanoTime() + ".mp4");
        Files.copy(ffmpeg("clip.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=15:duration=1",
                "-c:v", "mpeg4", "-pix_fmt", "yuv420p").toPath(), recording.toPath());
        byte[] video = Files.readAllBytes(recording.toPath());
        // the music arrives only after the screen has turned
        CountDownLatch turned = new CountDownLatch(1);
        StubServer server = StubServer.startForApp();
        // Each slowmusic request blocks on the latch for up to 30 s. Once released it answers 4096
        // zero bytes; on timeout it answers null.
        server.route("slowmusic/*", r -> turned.await(30, TimeUnit.SECONDS) ? new byte[4096] : null);
        String musicUrl = server.baseUrl + "slowmusic/m" + System.nanoTime() + ".m4a";

        FrameCropActivity.launchWithFile(TestUsers.host(), recording.getPath(), "雨天散步", musicUrl);
        ActivityController<FrameCropActivity> mix = Robolectric.buildActivity(FrameCropActivity.class, TestUsers.started()).setup();
        // The screen turns only after the state line reads 保存中..., so the configuration change
        // lands while the music download is blocked.
        waitUntil("waiting for the music", () -> "保存中...".equals(
                ((TextView) mix.get().findViewById(R.id.txt_recorder_state)).getText().toString()));
        Configuration land = new Configuration(app.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange recreates the activity. The assertion message is the last toast, so
        // a failure shows why the screen was finishing.
        mix.configurationChange(land);
        assertTrue(TestUsers.lastToast(), !mix.get().isFinishing());
        turned.countDown();

        waitUntil("saved", () -> texts(mix.get().findViewById(R.id.layout_recorder_success)).contains("视频已保存至"));
        String saved = texts(mix.get().findViewById(R.id.layout_recorder_success));
        File result = new File(saved.substring(saved.indexOf("视频已保存至") + 6, saved.indexOf(".mp4") + 4));
        assertTrue(result.getName().startsWith("雨天散步"));
        // The saved file is the recording unchanged.
        assertTrue(java.util.Arrays.equals(video, Files.readAllBytes(result.toPath())));
    }
}
