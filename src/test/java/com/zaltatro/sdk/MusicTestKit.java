package com.zaltatro.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.belralix.library.player.MusicPlayer;
import com.zaltatro.android.thirdmap.KGMusicUnityService;
import com.zaltatro.sdk.player.PlaybackService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
    private MusicTestKit() {
    }

    /**
     * The SDK's process-wide state as at a process start (tests share one JVM; the app starts the SDK once), and
     * the services the system binds for it: the app's PlaybackService and the music app's auth service (its
     * stand-in, which has no signed-in music account).
     */
    public static PlaybackService newProcess() throws Exception {
        set(KugouMusicHelper.class, "sdkInitialized", false);
        set(KGMiniPlayerSDK.class, "instance", null);
        set(PlaybackServiceManager.class, "mInstance", null);
        set(AuthManager.class, "instance", null);
        SdkConfig.host = null;
        SdkConfig.serverUrl = "";
        MusicPlayer.getInstance().release();
        Application app = RuntimeEnvironment.getApplication();
        PlaybackService playback = Robolectric.buildService(PlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class),
                playback.onBind(new Intent()));
        Intent auth = new Intent("com.zaltatro.android.thirdmap.KGMusicUnityService").setPackage("com.zaltatro.android");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(auth,
                new ComponentName("com.zaltatro.android", KGMusicUnityService.class.getName()),
                new KGMusicUnityService().onBind(auth));
        return playback;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** A tone of the given seconds encoded by the real ffmpeg (mp3 or m4a by the file name). */
    public static byte[] tone(File dir, String name, int seconds) throws Exception {
        File out = new File(dir, name);
        int code = FFmpegCmd.execute(new String[]{"-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-ac", "2", "-ar", "44100", out.getPath()}, null);
        if (code != 0) {
            throw new IllegalStateException("ffmpeg " + code);
        }
        return Files.readAllBytes(out.toPath());
    }
}
