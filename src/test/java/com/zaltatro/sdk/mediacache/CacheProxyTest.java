/*
 * Builds a CacheProxy over a temporary directory, reads a MusicRoutes song through the proxy's
 * local HTTP url and checks the bytes and content type. It then calls getProxyUrl again until the
 * answer is an absolute file path instead of an http url, which shows the download was kept
 * complete in the cache directory.
 */
package com.zaltatro.sdk.mediacache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pririto.custom.account.TestUsers;
import com.zaltatro.sdk.mediacache.storage.ProxyCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

import stubserver.MusicRoutes;

/**
 * The player's media proxy streams a song from the music platform (its server stand-in) and keeps what it
 * streamed: the second time the song is played from the cache file.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheProxyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void streamsAndCaches() throws Exception {
        TestUsers.appStarted();
        // Random(7) fills the 300,000 bytes the same way on every run; random content makes a
        // truncated or reordered body fail the array comparison.
        byte[] song = new byte[300_000];
        new Random(7).nextBytes(song);
        MusicRoutes.Song stored = MusicRoutes.addSong("缓存" + System.nanoTime(), "歌手", 1, 18_000, "audio/mpeg", song);
        String url = MusicRoutes.url(stored);
        File dir = tmp.newFolder("media-cache");
        CacheProxy proxy = new CacheProxy.Builder(RuntimeEnvironment.getApplication())
                .setCacheDirectory(dir)
                .setStorage(new ProxyCache())
                .build();

        String proxyUrl = proxy.getProxyUrl(url);
        assertTrue(proxyUrl, proxyUrl.startsWith("http://127.0.0.1:"));
        HttpURLConnection conn = (HttpURLConnection) new URL(proxyUrl).openConnection();
        assertEquals(200, conn.getResponseCode());
        assertEquals("audio/mpeg", conn.getContentType());
        byte[] body;
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies 8192-byte chunks until read returns -1, so body holds the whole response.
            for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
            body = bytes.toByteArray();
        }
        assertArrayEquals(song, body);

        // the streamed file is now complete in the cache, and the player gets it from there
        File cached = null;
        // At most 50 rounds with a 100 ms sleep each, about five seconds, running main-looper work
        // each round before asking again.
        for (int i = 0; i < 50 && cached == null; i++) {
            ShadowLooper.idleMainLooper();
            String again = proxy.getProxyUrl(url);
            // A url starting with "/" is a file path: the proxy now serves the song from its
            // cache.
            if (again.startsWith("/")) cached = new File(again);
            else Thread.sleep(100);
        }
        assertTrue("cached", cached != null && cached.exists());
        assertEquals(song.length, cached.length());
        assertTrue(cached.getParentFile().equals(dir));
        // The platform was streamed at least once, so the bytes came from it through the proxy.
        assertTrue(stored.streamed >= 1);
    }
}
