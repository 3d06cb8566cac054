/*
 * Drives the music SDK through the app's KugouMusicHelper against the MusicRoutes server, checking
 * search, playback, paid-song authorisation and the SDK's song web page. Each test starts from
 * newProcess, which resets the SDK's static state, and ends with endProcess, which releases the
 * player, because all tests share one JVM. Callbacks write into one-element arrays that waitUntil
 * watches, so every asynchronous answer is awaited before it is asserted. The authorisation test
 * builds KGAuthActivity with a JSON result to hand the SDK a token, then backdates that token to
 * show it lapse.
 */
package com.zaltatro.sdk;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belralix.library.player.MusicPlayer;
import com.pririto.custom.account.TestUsers;
import com.pririto.custom.mv.KugouMusicHelper;
import com.zaltatro.sdk.auth.KGAuthActivity;
import com.zaltatro.sdk.common.SdkConfig;
import com.zaltatro.sdk.common.uitls.OpenKugouH5Util;
import com.zaltatro.sdk.player.entity.KGMusicWrapper;
import com.zaltatro.sdk.protocol.IMusicInfoProtocolListener;
import com.zaltatro.sdk.search.ISearchMusicProtocolListener;
import com.zaltatro.sdk.search.KGSearchSongEntity;
import com.zaltatro.sdk.webpage.KGWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.MusicRoutes;

/** The music SDK as the app starts and uses it (mv/KugouMusicHelper), against the music platform's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicSdkTest {
    /**
     * Holds the encoded tone files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * appStarted runs before newProcess, so the SDK is reset and its services are bound on top of
     * the started app.
     */
    @Before
    public void startApp() throws Exception {
        TestUsers.appStarted();
        MusicTestKit.newProcess();
    }

    @After
    public void endProcess() {
        MusicTestKit.endProcess();
    }

    /**
     * Counts the stats reports whose "event" value equals id, across everything MusicRoutes has
     * recorded so far.
     */
    private static long events(String id) {
        return MusicRoutes.stats().stream().filter(e -> id.equals(e.get("event"))).count();
    }

    @Test
    public void sdkStartsSearchesAndPlaysASong() throws Exception {
        // The nanoTime suffix makes the name unique, which the later assertEquals(1, total) on the
        // search result relies on.
        MusicRoutes.Song song = MusicRoutes.addSong("晴天" + System.nanoTime(), "周杰伦", 1, 3000, "audio/mpeg",
                MusicTestKit.tone(tmp.getRoot(), "song.mp3", 3));
        // Taken before the fetch, so the final wait passes only on a report sent after this point,
        // whatever earlier tests reported.
        long fetchEvents = events("113");

        // the screen that plays music starts the SDK: its signed client config names the stats host
        KugouMusicHelper.initSdk(RuntimeEnvironment.getApplication());
        waitUntil("client config", () -> SdkConfig.host != null && SdkConfig.host.bi_host.endsWith("kgstat"));

        // A one-element array because the anonymous listener may capture only effectively final
        // locals; the callback fills the slot and waitUntil polls it.
        KGSearchSongEntity[] found = new KGSearchSongEntity[1];
        KugouMusicHelper.searchSong(song.name, new ISearchMusicProtocolListener() {
            @Override
            public void onSearchSuccess(KGSearchSongEntity entity) {
                found[0] = entity;
            }

            @Override
            public void onSearchError(int errorCode, String errorMsg) {
                throw new AssertionError("search failed " + errorCode);
            }
        });
        waitUntil("search answer", () -> found[0] != null);
        assertEquals(1, found[0].data.total);
        assertEquals("周杰伦", found[0].data.lists.get(0).getSingerName());
        assertEquals(song.hash, found[0].data.lists.get(0).hash);

        // the song's info, then its audio played (the player streams it from the platform)
        KugouMusicHelper.fetchMusicInfo(found[0].data.lists.get(0).hash, found[0].data.lists.get(0).albumAudioId,
                null, song.name, null);
        waitUntil("song streamed", () -> song.streamed > 0);
        // The app's MusicPlayer is expected to hold the platform's direct song url, not a proxy
        // url or file path.
        assertEquals(MusicRoutes.url(song), MusicPlayer.getInstance().getUrl());
        assertEquals(song.name, MusicPlayer.getInstance().getTitle());
        waitUntil("fetch reported", () -> events("113") > fetchEvents);
    }

    @Test
    public void paidSongNeedsAMusicAccountWhoseAuthorisationHolds() throws Exception {
        MusicRoutes.Song song = MusicRoutes.addSong("会员歌" + System.nanoTime(), "歌手", 3, 3000, "audio/mpeg",
                MusicTestKit.tone(tmp.getRoot(), "vip.mp3", 1));
        KugouMusicHelper.initSdk(RuntimeEnvironment.getApplication());
        waitUntil("client config", () -> SdkConfig.host != null);

        // without an authorisation of the music app the full song is refused
        assertEquals(Integer.valueOf(20008), fetch(song));
        // Before any authorisation the helper reports unauthorised, matching the refused fetch
        // above.
        assertFalse(KugouMusicHelper.isAuthorized());

        // the user is sent to the music app's consent page; it hands back its user's authorisation to the SDK's
        // return screen
        KugouMusicHelper.openAuthPage(TestUsers.host());
        Intent consent = TestUsers.started();
        assertEquals("kugou://start.minisdk.permission", consent.getDataString());
        assertEquals("com.zaltatro.android", consent.getPackage());
        assertEquals(MusicRoutes.APP_ID, consent.getStringExtra("mini_sdk_appid"));
        // The token is issued for the same openid that authorise puts in its JSON.
        String token = MusicRoutes.issueToken("kg-openid-1");
        authorise(token, System.currentTimeMillis());
        assertTrue(KugouMusicHelper.isAuthorized());
        assertEquals(MusicRoutes.url(song), fetch(song));

        // an authorisation older than its access time no longer counts (the music app, asked to refresh, refuses)
        authorise(token, System.currentTimeMillis() - 2 * 3600_000L);
        assertFalse(KugouMusicHelper.isAuthorized());
        assertEquals(Integer.valueOf(20008), fetch(song));

        // at the next start the kept authorisation is refreshed through the music app, which has no signed-in
        // account (its stand-in refuses): the SDK drops it
        MusicTestKit.newProcess();
        // Advances the main looper's clock by four minutes, running whatever is posted within that
        // span, before the SDK starts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        KugouMusicHelper.initSdk(RuntimeEnvironment.getApplication());
        // The authorisation is still there right after init even though newProcess reset
        // AuthManager's instance, so it is kept outside that in-memory singleton.
        assertTrue(KugouMusicHelper.getAuthInfo() != null);
        waitUntil("authorisation dropped", () -> KugouMusicHelper.getAuthInfo() == null);
    }

    /** The full song's url, or the error code. */
    private static Object fetch(MusicRoutes.Song song) throws InterruptedException {
        // Object lets the same slot carry either the String url on success or the Integer error
        // code on failure; fetch returns whichever arrived.
        Object[] result = new Object[1];
        KugouMusicHelper.fetchData2(song.hash, song.albumAudioId, true, new IMusicInfoProtocolListener() {
            @Override
            public void onFetchDataSuccess(KGMusicWrapper.DataBean dataBean) {
                result[0] = dataBean.getUrl();
            }

            @Override
            public void onFetchDataError(int errorCode, String errorMsg) {
                result[0] = errorCode;
            }
        });
        waitUntil("song info", () -> result[0] != null);
        return result[0];
    }

    /** The music app's answer to the SDK (KGAuthActivity, extra mini_sdk_result): a token valid for an hour. */
    private static void authorise(String token, long issuedAt) {
        // expiresAccessToken is 3600 s (one hour) and expiresRefreshToken 2592000 s (2592000 /
        // 86400 = 30 days); updataTime carries issuedAt in milliseconds, which is what lets the
        // backdated call make the token lapse.
        String json = "{\"accessToken\":\"" + token + "\",\"userOpenid\":\"kg-openid-1\",\"userNick\":\"听众\","
                + "\"userPic\":\"\",\"expiresAccessToken\":3600,\"expiresRefreshToken\":2592000,\"updataTime\":" + issuedAt + "}";
        // create() drives the activity only through onCreate; the test relies on that being enough
        // for the screen to pass the extra to the SDK.
        Robolectric.buildActivity(KGAuthActivity.class, new Intent().putExtra("mini_sdk_result", json)).create();
    }

    @Test
    public void songPageOpensInTheSdkWebScreen() throws Exception {
        KugouMusicHelper.initSdk(RuntimeEnvironment.getApplication());
        OpenKugouH5Util.openKgInnerPage(TestUsers.host(), "HASH1", "777", "稻香 周杰伦");
        Intent started = TestUsers.started();
        assertEquals(KGWebActivity.class.getName(), started.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its web view
        // has been given a url by the time the shadow is read.
        KGWebActivity page = Robolectric.buildActivity(KGWebActivity.class, started).setup().get();
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // The song name is checked in its UTF-8 percent-encoded form up to the encoded space, with
        // the space written as %20 and not as +.
        assertTrue(url, url.contains("openappid=" + MusicRoutes.APP_ID) && url.contains("hash=HASH1")
                && url.contains("album_audio_id=777") && url.contains("name=%E7%A8%BB%E9%A6%99%20"));
    }
}
