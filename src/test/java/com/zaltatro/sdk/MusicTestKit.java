/*
 * Puts the music SDK into the state of a fresh process for each test and tears it down afterwards,
 * and makes real audio files for songs. newProcess first calls endProcess, then clears the SDK's
 * static singletons by reflection, creates a PlaybackService with Robolectric and registers its
 * binder, and a KGMusicUnityService binder, with the shadow application so the SDK's bindService
 * calls reach them. endProcess destroys that service and releases the shared MusicPlayer while a
 * helper thread keeps Robolectric's clock moving. tone shells out to ffmpeg and returns the
 * encoded bytes.
 */
package com.zaltatro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;

import com.belralix.library.player.MusicPlayer;
import com.zaltatro.android.thirdmap.KGMusicUnityService;
import com.zaltatro.sdk.player.PlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import com.pririto.custom.mv.KugouMusicHelper;
import com.zaltatro.sdk.auth.AuthManager;
import com.zaltatro.sdk.common.SdkConfig;
import com.zaltatro.sdk.player.PlaybackServiceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import com.pririto.ffmpeg.FFmpegCmd;

/** Helpers of the music SDK tests: the SDK as in a new process, and a real song file. */
public final class MusicTestKit {
    /**
     * The service controller of the current process; endProcess destroys exactly this one and sets
     * it back to null.
     */
    private static ServiceController<PlaybackService> playback;

    private MusicTestKit() {
    }

    /**
     * The SDK's process-wide state as at a process start (tests share one JVM; the app starts the SDK once), and
     * the services the system binds for it: the app's PlaybackService and the music app's auth service (its
     * stand-in, which has no signed-in music account).
     */
    public static PlaybackService newProcess() throws Exception {
        // Clears any service and player a previous test left running before the statics are reset
        // under them.
        endProcess();
        set(KugouMusicHelper.class, "sdkInitialized", false);
        set(KGMiniPlayerSDK.class, "instance", null);
        set(PlaybackServiceManager.class, "mInstance", null);
        set(AuthManager.class, "instance", null);
        // Cleared so that callers waiting for SdkConfig.host != null see the config fetched by
        // this process's initSdk, not a previous test's.
        SdkConfig.host = null;
        SdkConfig.token = "";
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric connects a bindService call only to a component registered on the shadow
        // application, so the service's own onBind binder is registered for it.
        playback = Robolectric.buildService(PlaybackService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                playback.get().onBind(new Intent()));
        // Bindings are matched on this exact intent, so the action and package must be the ones
        // the SDK uses.
        Intent auth = new Intent("com.zaltatro.android.thirdmap.KGMusicUnityService").setPackage("com.zaltatro.android");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(auth,
                new ComponentName("com.zaltatro.android", KGMusicUnityService.class.getName()),
                new KGMusicUnityService().onBind(auth));
        return playback.get();
    }

    /**
     * Stops what the SDK of newProcess left running, as the end of the process does; each test calls it in its @After.
     * The playback service releases its media player, the app's MusicPlayer its ExoPlayer and that player's threads.
     * Released in a later test, the ExoPlayer would fail to unregister a receiver of the earlier test's application
     * and leave its release waiting; that wait counts Robolectric's clock, which stands still while the test thread
     * waits, so the clock is moved on meanwhile: a release that cannot finish times out instead of hanging the run.
     */
    public static void endProcess() {
        if (playback != null) {
            playback.destroy();
            playback = null;
        }
        // Each round sleeps 500 ms of real time, then advances Robolectric's clock by 500 ms
        // through SystemClock.sleep, so a release waiting N seconds of clock time gives up after
        // about N real seconds.
        Thread clock = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(500);
                    SystemClock.sleep(500);
                }
            } catch (InterruptedException released) {
                // the player is released
            }
        });
        // A daemon thread cannot keep the JVM alive if it is never interrupted.
        clock.setDaemon(true);
        clock.start();
        try {
            MusicPlayer.getInstance().release();
        } finally {
            // In finally, so the clock thread is stopped even when release throws.
            clock.interrupt();
        }
    }

    /**
     * Passing null to Field.set targets a static field; a renamed field throws
     * NoSuchFieldException and fails the test at setup.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A tone of the given seconds encoded by the real ffmpeg (mp3 or m4a by the file name). */
    public static byte[] tone(File dir, String name, int seconds) throws Exception {
        File out = new File(dir, name);
        // -y overwrites an existing file, lavfi's sine source makes a 440 Hz tone of the given
        // length, -ac 2 -ar 44100 give stereo at 44.1 kHz, and ffmpeg picks the container from the
        // output extension.
        int code = FFmpegCmd.execute(new String[]{"-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-ac", "2", "-ar", "44100", out.getPath()}, null);
        // A non-zero ffmpeg exit code fails the test here instead of returning an empty or partial
        // file.
        if (code != 0) {
            throw new IllegalStateException("ffmpeg " + code);
        }
        return Files.readAllBytes(out.toPath());
    }
}
