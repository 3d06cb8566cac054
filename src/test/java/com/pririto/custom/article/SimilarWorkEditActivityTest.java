/*
 * Tests "make the same" on a community photo album, starting from its detail page. The test stores
 * two pictures and a template on the stub server and publishes the author's album with its picture
 * texts. It then opens WorksDetailActivity and presses the copy button. The intent that follows is
 * built into SimilarWorkEditActivity, which must show both texts. Pressing next makes the copy,
 * and the test checks the new work under the signed-in user: its type, its link to the source and
 * its content.
 */
package com.pririto.custom.article;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.album.ListViews;
import com.pririto.custom.social.SocialTestData;
import com.pririto.custom.social.WorksDetailActivity;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.AlbumRoutes;
import stubserver.SocialRoutes;
import stubserver.WorksRoutes;

/** "Make the same" of a community photo album: its pictures (SimilarWorkHelper) in the editor, made into the user's work. */
@RunWith(RobolectricTestRunner.class)
public class SimilarWorkEditActivityTest {

    /**
     * One picture entry of an album's content: picture id, picture URL and its text.
     */
    private static Map<String, Object> item(int id, String url, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("img_id", id);
        m.put("img_url", url);
        m.put("text", text);
        return m;
    }

    @Test
    public void copiedAlbumIsMadeIntoTheUsersWork() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        String t = String.valueOf(System.nanoTime() % 1000000);
        AccountRoutes.UserRec author = SocialTestData.user("达人" + t);
        String pa = AlbumRoutes.putFile("sa" + t + ".jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 1});
        String pb = AlbumRoutes.putFile("sb" + t + ".jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 2});
        Map<String, Object> fields = new LinkedHashMap<>();
        // The work number is unique per run because it includes the time suffix.
        fields.put("workno", "AM" + t + "1");
        fields.put("userid", author.id);
        fields.put("prodtype", "musicalbum");
        fields.put("title", "秋游" + t);
        fields.put("templateno", AlbumRoutes.addTemplate("musicalbum", "旅行", "秋日" + t).templateno);
        fields.put("copy_permission", 2);
        fields.put("content", Arrays.asList(item(501, pa, "枫叶" + t), item(502, pb, "湖水" + t)));
        // The community work's number comes from the map the stub server returns on publishing.
        String workNo = (String) SocialRoutes.publish(fields).get("workno");

        // the phone has room for the copied pictures
        org.robolectric.shadows.ShadowStatFs.registerStats(ArticleDrafts.getSimilarTempDir(SocialTestData.host()), 100000, 100000, 100000);
        // the community work's page, "做同款"
        WorksDetailActivity.startWithUrl(SocialTestData.host(), workNo, null, 0);
        // Builds the detail screen that startWithUrl started.
        WorksDetailActivity page = SocialTestData.launchNext(WorksDetailActivity.class);
        // The author's name appears once the work's details have loaded, so the copy button is
        // pressed only after that.
        SocialTestData.awaitText(page, "达人" + t);
        page.findViewById(R.id.txt_copy).performClick();
        // One-element arrays let the polling lambdas store the intent they find, since lambdas
        // cannot assign local variables.
        Intent[] next = new Intent[1];
        waitUntil("editor", () -> (next[0] = ListViews.nextScreen()) != null);
        SimilarWorkEditActivity editor = Robolectric.buildActivity(SimilarWorkEditActivity.class, next[0]).setup().get();
        RecyclerView sections = editor.findViewById(R.id.recycler_view);
        // Both pictures' texts from the community album are carried into the editor's sections.
        assertNotNull(ListViews.scrollTo(sections, "枫叶" + t));
        assertNotNull(ListViews.scrollTo(sections, "湖水" + t));

        // Next makes the work on the server and then opens it in WebViewWorksActivity.
        editor.findViewById(R.id.btn_titlebar_next).performClick();
        Intent[] opened = new Intent[1];
        waitUntil("made", () -> (opened[0] = ListViews.nextScreen()) != null);
        assertEquals(WebViewWorksActivity.class.getName(), opened[0].getComponent().getClassName());
        // The made work is taken as the first of the user's works.
        Map<String, Object> made = WorksRoutes.worksOf(me.id).get(0);
        assertEquals("musicalbum", made.get("prodtype"));
        // The copy keeps the source work's number in copy_workno.
        assertEquals(workNo, made.get("copy_workno"));
        List<?> content = (List<?>) made.get("content");
        assertEquals(2, content.size());
        // the copied pictures were uploaded again as the user's own photos
        assertTrue(((Number) ((Map<?, ?>) content.get(0)).get("img_id")).longValue() > 0);
        assertEquals("枫叶" + t, ((Map<?, ?>) content.get(0)).get("text"));
    }
}
