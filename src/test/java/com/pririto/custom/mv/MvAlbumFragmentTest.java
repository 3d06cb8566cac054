/*
 * Drives the background music picker under Robolectric against stub routes. Each test signs in and
 * seeds songs whose titles carry a short clock tag. It opens NormalActivity from the intents the
 * app itself builds, then taps rows and buttons it finds by their text. The helpers find
 * MvAlbumFragment by its class-name tag and poll its RecyclerView until the wanted row is bound,
 * because the catalogue arrives after the screen opens. Results are read from the stub's records,
 * from the intents the app started, or from the result the activity sets. PhoneAudio answers
 * media-store queries for the phone-audio test, and every screen is closed after each test.
 */
package com.pririto.custom.mv;

import static com.pririto.custom.account.TestUsers.nextStarted;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.album.AlbumWorksActivity;
import com.pririto.custom.album.ListViews;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.main.Screens;
import com.pririto.custom.picker.Flow;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.PickerActivityTest;
import com.pririto.custom.picker.TestPhotos;
import com.pririto.custom.social.SocialTestData;
import com.pririto.custom.upload.UploadingActivity;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountRoutes;
import stubserver.AlbumRoutes;
import stubserver.UploadRoutes;
import stubserver.WorksRoutes;

/** The background music picker (NormalActivity type 3 with MvAlbumFragment): catalogue, favourites, search, VIP songs. */
@RunWith(RobolectricTestRunner.class)
public class MvAlbumFragmentTest {

    /** Leaving the picker stops the song it plays. */
    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /**
     * Gives the last six decimal digits of the nanosecond clock; for example, 123456789012 gives
     * "789012". The tag is appended to titles so this test's songs can be told from others in the
     * catalogue. It is short, so two tags can still coincide.
     */
    private static String tag() {
        return String.valueOf(System.nanoTime() % 1000000);
    }

    /** The picker as the home page opens it for a new MV album (NormalActivity.startMvAlbum). */
    private static NormalActivity openForMvAlbum() {
        Application app = RuntimeEnvironment.getApplication();
        // the user has let the app read the phone's audio files (its own music category)
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_EXTERNAL_STORAGE");
        // startMvAlbum only starts the intent. Robolectric records the intent without creating the
        // activity, so the test takes it back with nextStarted and launches it by hand.
        NormalActivity.startMvAlbum(app, null);
        Intent intent = nextStarted();
        NormalActivity a = Screens.launch(NormalActivity.class, intent);
        // Drains any remaining started intents, so later nextStarted calls see only what the
        // picker starts.
        while (nextStarted() != null) {
            // the host's permission request (phone state) is answered by the system, not here
        }
        return a;
    }

    /**
     * The picker is added under its class name as tag, and this returns null until the host has
     * added it.
     */
    private static Fragment picker(NormalActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(MvAlbumFragment.class.getName());
    }

    private static RecyclerView list(NormalActivity activity) {
        return picker(activity).getView().findViewById(R.id.recycler_view);
    }

    private static TextView row(NormalActivity activity, String title) throws InterruptedException {
        // Uses a one-element array so the lambda can hand back the row it found. waitUntil retries
        // until ListViews.scrollTo returns a view with that title, which allows the catalogue to
        // load after launch.
        TextView[] found = new TextView[1];
        waitUntil(title, () -> (found[0] = ListViews.scrollTo(list(activity), title)) != null);
        return found[0];
    }

    @Test
    public void pickedMusicAndPhotosMakeAnMvAlbumThatOpensOnceUploaded() throws Exception {
        TestUsers.signIn();
        String t = tag();
        AlbumRoutes.Music song = AlbumRoutes.addMusic("流行" + t, "晴天" + t, "歌手" + t, new byte[]{1, 2, 3});
        // what the main data sets: how many photos an MV album takes
        GuideTipPrefs.getInstance().setMvImageMaxCounts(20, 50);
        TestPhotos.grantStorage();
        TestPhotos.add(3, 800, 600);

        NormalActivity activity = openForMvAlbum();
        // Selecting the song's row and then tapping the title bar's next button moves on to photo
        // picking.
        ListViews.clickUp(row(activity, "晴天" + t), R.id.item_main);
        picker(activity).getView().findViewById(R.id.btn_titlebar_next).performClick();

        // The next started intent must be the photo picker. Its MUSIC extra must carry the seeded
        // song's URL and song id.
        Intent picker = nextStarted();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        MusicCategory.Music music = picker.getParcelableExtra("MUSIC");
        assertNotNull(music);
        assertEquals(song.url, music.getUrl());
        assertEquals(song.songId, music.getSongId());

        // three photos picked: the server makes the work and the photos go up by themselves
        PickerActivity photos = PickerActivityTest.open(picker, 3);
        for (int i = 0; i < 3; i++) {
            PickerActivityTest.toggle(photos, i);
        }
        Flow.tap(photos.findViewById(R.id.btn_titlebar_next));
        UploadingActivity uploading = Flow.awaitNext(UploadingActivity.class, photos, 10);
        // The work number comes back in the uploading screen's app_id extra and keys both the
        // stub's work record and its upload records.
        String workNo = uploading.getIntent().getStringExtra("app_id");
        assertEquals("mvalbum", WorksRoutes.workOf(workNo).get("prodtype"));
        // Waits until the stub has recorded exactly three uploads for this work, one per picked
        // photo.
        Flow.await("uploaded", uploading, 30, () -> UploadRoutes.uploadsOf(workNo).size() == 3);
        // then the work's page opens, over the user's MV albums (the app's last start is taken first)
        assertEquals(workNo, SocialTestData.awaitStarted(WebViewWorksActivity.class).getStringExtra("KEY_WORK_NO"));
        SocialTestData.awaitStarted(AlbumWorksActivity.class);
    }

    @Test
    public void favouriteIsKeptOnTheServerAndListedFirst() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        String t = tag();
        AlbumRoutes.Music song = AlbumRoutes.addMusic("抒情" + t, "海阔天空" + t, "乐队" + t, new byte[]{4, 5});

        NormalActivity activity = openForMvAlbum();
        TextView title = row(activity, "海阔天空" + t);
        // The row is looked up again before its favourite icon is tapped, so the tap goes to the
        // view now bound to the song.
        ListViews.clickUp(title, R.id.item_main);
        ListViews.inRow(row(activity, "海阔天空" + t), R.id.item_main, R.id.img_favorite).performClick();

        // Polls the stub's favourites store for this user, the music type and this song's id.
        waitUntil("stowed", () -> AccountRoutes.isStowed(user.id, "music", song.id));
        // the favourites category ("收藏", listed from the start) is rebuilt with the song in it, ahead of the catalogue
        RecyclerView rv = list(activity);
        waitUntil("song under favourites", () -> {
            // Holds only when the song sits directly below the favourites header; for example,
            // header at 0 and song at 1. The song search starts just after the header, so the
            // catalogue's own copy of the song further down is not counted.
            int at = positionOf(rv, "收藏");
            return at >= 0 && positionOf(rv, "海阔天空" + t, at + 1) == at + 1;
        });
        // Positions are read again outside the lambda, so a failing assertion reports them.
        int favourites = positionOf(rv, "收藏");
        assertTrue("favourites category at " + favourites, favourites >= 0);
        assertEquals(favourites + 1, positionOf(rv, "海阔天空" + t, favourites + 1));
    }

    private static int positionOf(RecyclerView rv, String text) {
        return positionOf(rv, text, 0);
    }

    /**
     * Scans adapter positions from "from" upward. Each position is scrolled to and the main looper
     * is idled so RecyclerView lays it out, then its bound holder is searched for the text.
     * Returns the first matching position, or -1. A position whose holder is still unbound is
     * skipped.
     */
    private static int positionOf(RecyclerView rv, String text, int from) {
        for (int i = from; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            ListViews.scrollTo(rv, "");
            RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(i);
            if (h != null && TestUsers.findText(h.itemView, text) != null) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void searchFindsMusicAndItIsReturnedToTheEditor() throws Exception {
        TestUsers.signIn();
        String t = tag();
        AlbumRoutes.Music song = AlbumRoutes.addMusic("古典" + t, "月光" + t, "钢琴" + t, new byte[]{7});
        Application app = RuntimeEnvironment.getApplication();
        // the article editor's music button: the picker hands the music back
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_EXTERNAL_STORAGE");
        // createMusicIntent only builds the intent, as the article editor does for its music
        // button, so the activity is launched from it directly.
        Intent intent = NormalActivity.createMusicIntent(app, "tuwen", null, null, null);
        NormalActivity activity = Screens.launch(NormalActivity.class, intent);
        while (nextStarted() != null) {
            // the host's permission request (phone state) is answered by the system, not here
        }
        // Waiting for this category row makes sure the catalogue has loaded before search is
        // opened.
        row(activity, "古典" + t);

        picker(activity).getView().findViewById(R.id.btn_search).performClick();
        // Idling runs the child fragment transaction, so the search fragment can then be found
        // under its tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment search = picker(activity).getChildFragmentManager()
                .findFragmentByTag("com.pririto.custom.article.MusicSearchFragment");
        assertNotNull(search);
        ((EditText) search.getView().findViewById(R.id.edit_search)).setText("月光" + t);
        // The net-music button sends the typed query, and the results list is polled until the
        // seeded song appears.
        search.getView().findViewById(R.id.btn_search_net_music).performClick();
        RecyclerView results = search.getView().findViewById(R.id.layout_music_search);
        TextView[] hit = new TextView[1];
        waitUntil("search result", () -> (hit[0] = ListViews.scrollTo(results, "月光" + t)) != null);
        ListViews.clickUp(hit[0], R.id.item_main);
        Thread.sleep(600); // the search page takes one tap per half second
        search.getView().findViewById(R.id.search_title_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The picker ends with RESULT_OK and puts the chosen song in EXTRA_SELECTED_MUSIC, which
        // is what the editor reads back.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        MusicCategory.Music music = shadowOf(activity).getResultIntent().getParcelableExtra("EXTRA_SELECTED_MUSIC");
        assertEquals(song.songId, music.getSongId());
        assertEquals(song.url, music.getUrl());
    }

    @Test
    public void musicAppMemberSongAsksForMembershipInstead() throws Exception {
        TestUsers.signIn();
        String t = tag();
        AlbumRoutes.Music song = AlbumRoutes.addMusic("会员" + t, "付费歌" + t, "歌手" + t, new byte[]{9});
        // These two fields make the stub serve the song as a music-app member song, which the
        // picker answers with a VIP dialog instead of moving on.
        song.privilegeType = "3";
        song.kgAudioId = "kg" + t;
        GuideTipPrefs.getInstance().setMvImageMaxCounts(20, 50);

        NormalActivity activity = openForMvAlbum();
        ListViews.clickUp(row(activity, "付费歌" + t), R.id.item_main);
        picker(activity).getView().findViewById(R.id.btn_titlebar_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // No screen starts, because the next step is held back while VipDialogFragment shows as a
        // child fragment.
        assertNull(nextStarted());
        VipDialogFragment vip = (VipDialogFragment) picker(activity).getChildFragmentManager().findFragmentByTag(VipDialogFragment.class.getName());
        assertNotNull(vip);
        // "去开通" opens the music app's membership page
        vip.getView().findViewById(R.id.txt_ok).performClick();
        Intent open = nextStarted();
        // The membership page opens as a VIEW intent aimed at the music app's package.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("com.zaltatro.android", open.getPackage());
    }

    @Test
    public void phoneAudioDeniedForGoodOffersTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both the newer and the older audio permission are denied, so the picker must ask for
        // them through its host as soon as it launches.
        shadowOf(app).denyPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_EXTERNAL_STORAGE");
        NormalActivity activity = Screens.launch(NormalActivity.class,
                NormalActivity.createMusicIntent(app, "tuwen", null, null, null));
        String[] asked = audioPermissionAsked();
        // the user denies it with "don't ask again", so the system offers no rationale any more
        activity.onRequestPermissionsResult(11, asked, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        waitUntil("settings prompt", () -> fm.findFragmentByTag(MessageDialogFragment.class.getName()) != null);
        ((MessageDialogFragment) fm.findFragmentByTag(MessageDialogFragment.class.getName())).getView()
                .findViewById(R.id.custom_btn_ok).performClick();
        // The OK button starts the app-details settings page.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    /** The permissions of the request that asks for the audio permission, among the started intents. */
    private static String[] audioPermissionAsked() {
        // Drains every started intent and keeps the last permission request whose names include
        // READ_MEDIA_AUDIO. requestPermissions starts the system's permission intent, which
        // Robolectric records with the names in this extra. Fails the test if no such request was
        // made.
        String[] asked = null;
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            String[] names = i.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            if (names != null && java.util.Arrays.asList(names).contains("android.permission.READ_MEDIA_AUDIO")) {
                asked = names;
            }
        }
        assertNotNull(asked);
        return asked;
    }

    /** The phone's media store (the device's own provider) with one music file. */
    public static class PhoneAudio extends android.content.ContentProvider {
        /**
         * These fields are static so the test can set them before Robolectric creates the
         * provider. They are shared by every instance and stay set for later tests.
         */
        static String title;
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query with one row shaped to the caller's projection, which must not be
            // null. Each known column gets a fixed value, such as duration "30000" as text and
            // is_music 1; any other column gets null.
            android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case "_id": row[i] = 7L; break;
                    case "title": row[i] = title; break;
                    case "_data": row[i] = path; break;
                    case "_display_name": row[i] = "song.mp3"; break;
                    case "duration": row[i] = "30000"; break;
                    case "is_music": row[i] = 1; break;
                    case "is_recording": row[i] = 0; break;
                    case "artist": row[i] = "我"; break;
                    default: row[i] = null;
                }
            }
            c.addRow(row);
            return c;
        }

        @Override
        public String getType(android.net.Uri uri) {
            // The provider only answers queries: nothing is typed, inserted, deleted or updated.
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneAudioIsUploadedAndReturnedAsTheUsersMusic() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        String t = tag();
        // The test writes a small file into the app's cache. Its bytes are compared with the
        // stored upload at the end.
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "song" + t + ".mp3");
        byte[] audio = ("ID3 audio " + t).getBytes("UTF-8");
        java.nio.file.Files.write(file.toPath(), audio);
        AlbumRoutes.addMusic("流行" + t, "晴天" + t, "歌手" + t, new byte[]{1});
        PhoneAudio.title = "我的歌" + t;
        PhoneAudio.path = file.getAbsolutePath();
        // Registers PhoneAudio under the media authority, so the picker's media-store queries
        // reach it.
        Robolectric.setupContentProvider(PhoneAudio.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are denied first, so the picker has to request them; the test then
        // grants the request.
        shadowOf(app).denyPermissions("android.permission.READ_MEDIA_AUDIO", "android.permission.READ_EXTERNAL_STORAGE");

        NormalActivity activity = Screens.launch(NormalActivity.class,
                NormalActivity.createMusicIntent(app, "tuwen", null, null, null));
        // the picker asks for the audio permission through its host; the user allows it
        String[] asked = audioPermissionAsked();
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(11, asked, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        ListViews.clickUp(row(activity, "我的歌" + t), R.id.item_main);
        picker(activity).getView().findViewById(R.id.btn_titlebar_next).performClick();

        // Polls until the picker sets RESULT_OK, which it does once the phone file has been
        // uploaded.
        waitUntil("uploaded", () -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        // The stub must hold exactly one uploaded song for this user, titled from
        // PhoneAudio.title.
        assertEquals(1, AlbumRoutes.uploadedMusicOf(user.id).size());
        AlbumRoutes.Music uploaded = AlbumRoutes.uploadedMusicOf(user.id).get(0);
        assertEquals("我的歌" + t, uploaded.title);
        MusicCategory.Music music = shadowOf(activity).getResultIntent().getParcelableExtra("EXTRA_SELECTED_MUSIC");
        assertEquals(uploaded.url, music.getUrl());
        // Fetches the stored file over HTTP from the URL the stub gave out and checks that it
        // holds the bytes written above.
        okhttp3.Response stored = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(uploaded.url).build()).execute();
        assertEquals(new String(audio, "UTF-8"), stored.body().string());
    }
}
