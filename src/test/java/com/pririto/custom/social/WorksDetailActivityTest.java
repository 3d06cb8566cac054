/*
 * Exercises a community work's page against the stub server. One test opens an author's work,
 * likes it and keeps it as a favourite, checking each step on screen and in the stub's records.
 * The other publishes a work built on two freshly added templates and follows "make the same" into
 * the editor. It checks the work number the editor receives and the pictures downloaded for it.
 */
package com.pririto.custom.social;

import static com.pririto.custom.account.TestUsers.lastToast;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.article.ArticleDrafts;
import com.pririto.custom.article.SimilarWorkEditActivity;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.SocialRoutes;
import stubserver.StubServer;
import stubserver.TemplateRoutes;

/**
 * A community work's page: its author and counts from the server, liking it and keeping it as a favourite, and
 * "make the same" (the work's template and materials copied into the editor).
 */
@RunWith(RobolectricTestRunner.class)
public class WorksDetailActivityTest {

    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
    }

    @Test
    public void workIsShownLikedAndFavourited() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        AccountRoutes.UserRec author = SocialTestData.user("画师青" + me.id);
        Map<String, Object> work = SocialTestData.work(author, "秋天的银杏", 0);
        // The work number is the key the page is started with, and the key the stub's records are
        // read back by.
        String workNo = (String) work.get("workno");

        WorksDetailActivity.startWithUrl(SocialTestData.host(), workNo, null, 0);
        WorksDetailActivity page = SocialTestData.launchNext(WorksDetailActivity.class);
        SocialTestData.awaitText(page, "画师青" + me.id);

        // One click from zero likes must give a count of 1 and a selected layout, and the stub's
        // like map for the work must hold the viewer's id.
        page.findViewById(R.id.likes_layout).performClick();
        TextView likes = page.findViewById(R.id.txt_likes_count);
        waitUntil("liked", () -> "1".contentEquals(likes.getText()));
        assertTrue(page.findViewById(R.id.likes_layout).isSelected());
        assertTrue(((Map<?, ?>) SocialRoutes.workOf(workNo).get("likes")).containsKey(me.id));

        SocialTestData.pause();
        page.findViewById(R.id.btn_favorite).performClick();
        waitUntil("favourite", () -> "收藏成功".equals(lastToast()));
        // The favourite is stored by the numeric work id rather than the work number, so the id is
        // read back from the stub's record.
        long workId = ((Number) SocialRoutes.workOf(workNo).get("workid")).longValue();
        assertTrue(AccountRoutes.isStowed(me.id, "work", workId));
        assertEquals(true, page.findViewById(R.id.btn_favorite).isSelected());
    }

    @Test
    public void makeTheSameOpensTheEditorWithTheWorksMaterials() throws Exception {
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // the phone's free storage
        AccountRoutes.UserRec me = TestUsers.signIn();
        AccountRoutes.UserRec author = SocialTestData.user("模板达人" + me.id);
        // The nanosecond suffix gives each run template codes of its own; the second template
        // takes the same code with a trailing b.
        String code = "MS" + System.nanoTime();
        TemplateRoutes.addTemplate("musicalbum", code, "春日", TemplateRoutes.simpleConfig(code, "春日", "musicalbum", 600, 800, 2));
        TemplateRoutes.addTemplate("musicalbum", code + "b", "春日b", TemplateRoutes.simpleConfig(code + "b", "春日b", "musicalbum", 600, 800, 2));
        String picture = StubServer.startForApp().baseUrl + "tplpic/" + code;
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("workno", "AM" + System.nanoTime());
        fields.put("userid", author.id);
        fields.put("title", "春天来了");
        fields.put("templateno", code);
        fields.put("copy_permission", 2);
        // The two content items point at tplpic/code.png and tplpic/codeb.png, the pictures of the
        // two templates, so the editor has two files to fetch.
        fields.put("content", Arrays.asList(item(1, picture + ".png", "桃花"), item(2, picture + "b.png", "柳树")));
        String workNo = (String) SocialRoutes.publish(fields).get("workno");

        WorksDetailActivity.startWithUrl(SocialTestData.host(), workNo, null, 0);
        WorksDetailActivity page = SocialTestData.launchNext(WorksDetailActivity.class);
        SocialTestData.awaitText(page, "模板达人" + me.id);
        page.findViewById(R.id.txt_copy).performClick();
        Intent editor = SocialTestData.awaitStarted(SimilarWorkEditActivity.class);
        // The editor is checked through the intent that started it, which carries the work number
        // under KEY_WORK_NO.
        assertEquals(workNo, editor.getStringExtra("KEY_WORK_NO"));
        // the work's two pictures were fetched for the editor
        assertEquals(2, ArticleDrafts.getSimilarTempDir(page).listFiles().length);
    }

    /**
     * Builds one content entry of a published work: a picture's id, its url and its caption, kept
     * in insertion order.
     */
    private static Map<String, Object> item(int id, String url, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("img_id", id);
        m.put("img_url", url);
        m.put("text", text);
        return m;
    }
}
