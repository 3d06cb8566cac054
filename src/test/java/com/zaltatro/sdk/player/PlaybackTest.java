/*
 * Robolectric tests that drive playback through the helper and check it through
 * PlaybackServiceManager and the media cache proxy. Setup starts the test process and the SDK,
 * then enables autoplay. Each test adds a song to the stub server and fixes the duration
 * Robolectric's media player reports. It then fetches the song's info through a callback and plays
 * it. The tests check that a played song is cached and served from disk, that a long song stops
 * partway, and that a stream the player cannot open reaches the play-state listener as an error.
 */
package com.zaltatro.sdk.player;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.mv.KugouMusicHelper;
import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.MusicTestKit;
import com.zaltatro.sdk.common.SdkConfig;
import com.zaltatro.sdk.mediacache.MediaCacheDirectory;
import com.zaltatro.sdk.mediacache.storage.ProxyCache;
import com.zaltatro.sdk.player.entity.KGMusicWrapper;
import com.zaltatro.sdk.protocol.IMusicInfoProtocolListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubserver.MusicRoutes;

/**
 * A song played through the SDK's bound PlaybackService: its player streams through the local cache proxy, which
 * keeps the song. (The device's media player is Robolectric's: it plays any stream for the length it is told.)
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void startApp() throws Exception {
        TestUsers.appStarted();
        MusicTestKit.newProcess();
        app = RuntimeEnvironment.getApplication();
        KugouMusicHelper.initSdk(app);
        // The host is polled rather than read once, so later steps only run after the client
        // config has set it.
        waitUntil("client config", () -> SdkConfig.host != null);
        // the app's player settings: autoplay once prepared, through the helper's state listener
        KugouMusicHelper.setAutoPlay2(true);
        KugouMusicHelper.registerPlayStateListener();
    }

    @After
    public void endProcess() {
        MusicTestKit.endProcess();
    }

    private static KGMusicWrapper.DataBean songInfo(MusicRoutes.Song song) throws InterruptedException {
        // A one-slot array lets the anonymous callback hand its result back, since it can only
        // capture effectively final locals; waitUntil polls the slot.
        KGMusicWrapper.DataBean[] data = new KGMusicWrapper.DataBean[1];
        KugouMusicHelper.fetchData2(song.hash, song.albumAudioId, false, new IMusicInfoProtocolListener() {
            @Override
            public void onFetchDataSuccess(KGMusicWrapper.DataBean dataBean) {
                data[0] = dataBean;
            }

            @Override
            public void onFetchDataError(int errorCode, String errorMsg) {
                // A failed fetch throws from inside the callback instead of leaving the slot
                // empty.
                throw new AssertionError("song info " + errorCode);
            }
        });
        waitUntil("song info", () -> data[0] != null);
        return data[0];
    }

    @Test
    public void songPlaysThroughTheServiceAndIsCached() throws Exception {
        byte[] mp3 = MusicTestKit.tone(tmp.getRoot(), "song.mp3", 4);
        // The nanoTime suffix gives each run a distinct song name on the stub server.
        MusicRoutes.Song song = MusicRoutes.addSong("小幸运" + System.nanoTime(), "田馥甄", 1, 4000, "audio/mpeg", mp3);
        // Robolectric's MediaInfo takes a duration and a preparation delay: here a 4000 ms song,
        // prepared after 10 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 10));

        KugouMusicHelper.play(songInfo(song));
        waitUntil("playing", KugouMusicHelper::isPlaying);
        assertEquals(song.name, PlaybackServiceManager.getInstance().getCurMusic().getSongname());

        // the proxy kept the whole stream: the next play reads the file
        File cache = new File(MediaCacheDirectory.getCacheDirectory(app), new ProxyCache().generate(MusicRoutes.url(song)));
        // The proxy writes the file as the stream is read, so its length is polled until it holds
        // every byte of the tone.
        waitUntil("cached", () -> cache.length() == mp3.length);
        assertArrayEquals(mp3, Files.readAllBytes(cache.toPath()));
        // Once the song is fully cached, the proxy hands out the file's absolute path instead of a
        // streaming URL.
        assertEquals(cache.getAbsolutePath(), KGMiniPlayerSDK.getProxy().getProxyUrl(MusicRoutes.url(song)));

        // While the song is playing, toggling pauses it.
        KugouMusicHelper.togglePlayback();
        assertFalse(KugouMusicHelper.isPlaying());
    }

    @Test
    public void previewStopsAtTheEndOfItsMinute() throws Exception {
        MusicRoutes.Song song = MusicRoutes.addSong("试听" + System.nanoTime(), "歌手", 2, 180_000, "audio/mpeg",
                MusicTestKit.tone(tmp.getRoot(), "long.mp3", 2));
        // The player reports 180 000 ms, three minutes, so any stop before then comes from the SDK
        // rather than the end of the stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180_000, 10));

        KugouMusicHelper.play(songInfo(song));
        waitUntil("playing", KugouMusicHelper::isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.SECONDS);
        assertTrue(KugouMusicHelper.isPlaying());
        // That makes 65 s of idle time in total. The song played at 50 s and has stopped now, so
        // it ended between 50 and 65 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        assertFalse(KugouMusicHelper.isPlaying());
    }

    @Test
    public void songThePlayerCannotOpenIsReportedAsAnError() throws Exception {
        MusicRoutes.Song song = MusicRoutes.addSong("坏流" + System.nanoTime(), "歌手", 1, 4000, "audio/mpeg",
                MusicTestKit.tone(tmp.getRoot(), "bad.mp3", 4));
        // the device's player cannot open the stream
        ShadowMediaPlayer.addException(DataSource.toDataSource(KGMiniPlayerSDK.getProxy().getProxyUrl(MusicRoutes.url(song))),
                new IOException("unsupported"));
        // This counts onPlayError calls, held in an array so the listener can update it.
        int[] errors = new int[1];
        PlaybackServiceManager.getInstance().setPlayStateChangeListener(new IPlayStateChangeListener() {
            @Override
            public void onChangePlayState(int playState) {
            }

            @Override
            public void onPlayError(int type, int what, int extra) {
                errors[0]++;
            }
        });

        KugouMusicHelper.play(songInfo(song));
        waitUntil("error reported", () -> errors[0] > 0);
        assertFalse(KugouMusicHelper.isPlaying());
    }
}
