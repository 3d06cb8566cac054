/*
 * Robolectric tests of the album works screen and the recorded-videos screen that opens from it.
 * Works are seeded on the stub server for the signed-in user, and video files are written straight
 * into the recorder's directory. After each screen opens, the tests poll its list for the seeded
 * titles. They then follow a tap to the intent that should open next and check its target class
 * and extras. A clock-based suffix keeps each run's titles and file names distinct.
 */
package com.pririto.custom.album;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.record.RecorderActivity;
import com.pririto.custom.social.SocialTestData;
import com.pririto.custom.video.VideoPlayActivity;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.WorksRoutes;

/** The user's album works (from the home page's works menu) and their recorded videos ("我的视频"). */
@RunWith(RobolectricTestRunner.class)
public class AlbumWorksActivityTest {

    /**
     * Builds the work fields in insertion order with a fixed creation time and returns what
     * WorksRoutes.addWork gives back; the first test later reads its workno.
     */
    private static Map<String, Object> work(AccountRoutes.UserRec user, String type, String title) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("prodtype", type);
        w.put("title", title);
        w.put("createtime", "2024-05-01 10:00:00");
        return WorksRoutes.addWork(user.id, w);
    }

    private static AlbumWorksActivity open(String type) {
        // the main data names the music album product; the page needs it
        AppConstants2.startTimeMs = 1;
        // The start call records an intent; the next line consumes it through nextScreen and
        // builds the activity from it.
        AlbumWorksActivity.start(SocialTestData.host(), type, false);
        return Robolectric.buildActivity(AlbumWorksActivity.class, ListViews.nextScreen()).setup().get();
    }

    @Test
    public void worksOfTheTypeAreListedAndOpen() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        String t = String.valueOf(System.nanoTime() % 1000000);
        // One work of each type; a list opened for mvalbum must show the first and not the second.
        Map<String, Object> mv = work(user, "mvalbum", "毕业季" + t);
        work(user, "musicalbum", "生日会" + t);

        AlbumWorksActivity activity = open("mvalbum");
        RecyclerView list = activity.findViewById(R.id.data_list_layout);
        // The works load asynchronously, so the absence check on the next line is only meaningful
        // after the mvalbum work has appeared.
        waitUntil("works", () -> ListViews.scrollTo(list, "毕业季" + t) != null);
        assertNull(ListViews.scrollTo(list, "生日会" + t));
        // The title bar names the type that was opened.
        assertEquals("MV相册作品", ((android.widget.TextView) activity.findViewById(R.id.tv_titlebar_title)).getText().toString());

        // The click goes to the row, the list's direct child, rather than to the title text view
        // inside it.
        ListViews.row(list, ListViews.scrollTo(list, "毕业季" + t)).performClick();
        Intent opened = ListViews.nextScreen();
        assertEquals(WebViewWorksActivity.class.getName(), opened.getComponent().getClassName());
        // The extras are compared as text so that the workno can sit under any key; the message
        // shows the extras if the check fails.
        assertTrue(String.valueOf(opened.getExtras()), String.valueOf(opened.getExtras()).contains(String.valueOf(mv.get("workno"))));
    }

    @Test
    public void recordedVideosAreListedAndPlayed() throws Exception {
        TestUsers.signIn();
        String t = String.valueOf(System.nanoTime() % 1000000);
        File video = new File(RecorderActivity.getRecordDir(), "相册" + t + ".mp4");
        // 4096 bytes of zeros is above the 1 KB limit the list applies, so this file should be
        // listed.
        Files.write(video.toPath(), new byte[4096]);
        // A zero-length file, which falls under the same limit and must not be listed.
        new File(RecorderActivity.getRecordDir(), "tiny" + t + ".mp4").createNewFile();

        AlbumWorksActivity works = open("musicalbum");
        // The title bar's next button on the works screen opens the videos screen.
        works.findViewById(R.id.btn_titlebar_next).performClick();
        AlbumVideosActivity activity = Robolectric.buildActivity(AlbumVideosActivity.class, ListViews.nextScreen()).setup().get();
        RecyclerView list = activity.findViewById(R.id.data_list_layout);
        waitUntil("videos", () -> ListViews.scrollTo(list, "相册" + t + ".mp4") != null);
        // files under 1 KB are not videos the recorder made
        assertNull(ListViews.scrollTo(list, "tiny" + t + ".mp4"));

        android.view.View row = ListViews.row(list, ListViews.scrollTo(list, "相册" + t + ".mp4"));
        // The row is tapped and the looper drained before the play button inside that same row is
        // tapped.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row.findViewById(R.id.playView).performClick();
        Intent play = ListViews.nextScreen();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(String.valueOf(play.getExtras()), String.valueOf(play.getExtras()).contains(video.getAbsolutePath()));
        // Playing must leave the recorded file in place.
        assertTrue(video.exists());
    }
}
