/*
 * Drives CommentActivity against the test server as a signed-in user on another user's work. The
 * test writes a comment, replies to it and likes it, checks the comment record stored on the
 * server, and then opens that comment's own detail page. Screens are started and found through
 * SocialTestData, and each step waits for its row or view to appear before the next one.
 */
package com.pririto.custom.feed;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.SocialRoutes;

/** A work's comments: writing one, replying to it, liking it, and its detail page with the replies. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @After
    public void closeScreens() {
        // Closes screens left open so they do not take events meant for later tests.
        SocialTestData.closeScreens();
    }

    /**
     * Fills the editor field and presses submit. The editor only exists after a click opens it, so
     * callers must first wait for btn_submit.
     */
    private static void write(CommentActivity page, String text) {
        ((EditText) page.findViewById(R.id.edit_text_view)).setText(text);
        page.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void commentIsRepliedLikedAndShownInDetail() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        AccountRoutes.UserRec author = SocialTestData.user("作者" + me.id);
        // The author owns the work, so the signed-in user comments on someone else's work.
        String workNo = (String) SocialTestData.work(author, "小猫午睡", 0).get("workno");

        CommentActivity.startForWorks(SocialTestData.host(), workNo, "小猫午睡", author.id, false, true, 0);
        CommentActivity page = SocialTestData.launchNext(CommentActivity.class);
        View root = page.getWindow().getDecorView();
        // the screen sends nothing while its comment list is still loading
        waitUntil("comments loaded", () -> TestUsers.findText(root, "暂无评论,点击抢沙发!") != null);
        // Tapping the tip opens the comment editor.
        page.findViewById(R.id.edit_text_tip_view).performClick();
        TestUsers.waitUntil("editor", () -> page.findViewById(R.id.btn_submit) != null);
        write(page, "拍得真好");
        // Blocks until the posted comment's row is shown, which the reply step needs.
        View row = SocialTestData.awaitRow(page, "拍得真好");

        SocialTestData.pause();
        // The reply icon on the comment's own row opens the editor as a reply to that comment.
        row.findViewById(R.id.img_reply).performClick();
        TestUsers.waitUntil("editor", () -> page.findViewById(R.id.btn_submit) != null);
        write(page, "谢谢夸奖");
        SocialTestData.awaitRow(page, "谢谢夸奖");

        SocialTestData.pause();
        // The row is found again from the root rather than reused.
        TextView like = SocialTestData.findRow(root, "拍得真好").findViewById(R.id.txt_like_view);
        like.performClick();
        // The like count must go up to 1.
        waitUntil("liked", () -> like.getText().toString().contains("1"));

        // On the server the reply is nested under the comment's replies, so the work still has one
        // comment, and its likes map is keyed by user id.
        List<Map<String, Object>> comments = SocialRoutes.commentsOf(workNo);
        assertEquals(1, comments.size());
        assertEquals(me.id, comments.get(0).get("userid"));
        assertEquals(1, ((List<?>) comments.get(0).get("replies")).size());
        assertTrue(((Map<?, ?>) comments.get(0).get("likes")).containsKey(me.id));

        // the comment's own page, as a message opens it
        CommentActivity.start(SocialTestData.host(), workNo, ((Number) comments.get(0).get("commentid")).longValue(), 0, false);
        CommentActivity detail = SocialTestData.launchNext(CommentActivity.class);
        SocialTestData.awaitRow(detail, "谢谢夸奖");
        assertTrue(TestUsers.texts(detail.getWindow().getDecorView()).contains("拍得真好"));
    }
}
