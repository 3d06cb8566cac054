/*
 * Checks the message centre against the test server. Other users' likes, comments and follows are
 * posted straight to the server through as. The tests then read NormalActivity's unread counts,
 * MessagesActivity's rows and LikesActivity's likers off the screens. The second test also deletes
 * the liked work from WebViewWorksActivity and checks that both the likers list and the like
 * messages then show it as deleted.
 */
package com.pririto.custom.feed;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.main.Screens;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.AccountRoutes;
import stubserver.StubServer;
import stubserver.WorksRoutes;

/**
 * The message centre: what other users did to one's work (like, comment, follow) arrives as messages with unread
 * counts; opening a list shows them and marks them read; a work's likers list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
        Screens.closeAll(); // a screen left open keeps taking later tests' events
    }

    /** Another user's action, sent to the server as their own app would. */
    private static void as(AccountRoutes.UserRec user, String path, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("userid", user.id);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        try (Response r = OkHttpUtil.getDefaultClient().newCall(new Request.Builder()
                .url(StubServer.startForApp().baseUrl + path).post(form.build()).build()).execute()) {
            assertTrue(r.body().string(), r.isSuccessful());
        }
    }

    @Test
    public void othersActionsArriveAsMessagesAndAreReadInTheirList() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        AccountRoutes.UserRec fan = SocialTestData.user("路人甲" + me.id);
        String workNo = (String) SocialTestData.work(me, "我家的狗", 0).get("workno");
        // One like, one comment and one follow, so each of the centre's three counts should read
        // 1.
        as(fan, "api/service/addlike", "workno", workNo, "islike", "1");
        as(fan, "api/service/addworkcomment", "workno", workNo, "content", "好可爱");
        as(fan, "api/service/AddFollow", "followto_openuid", me.id, "isfollow", "1");

        NormalActivity.startWithType(SocialTestData.host(), NormalActivity.ShowType.WORKS);
        NormalActivity centre = SocialTestData.launchNext(NormalActivity.class);
        TextView likeCount = centre.findViewById(R.id.txt_message_like_count);
        // The like count becoming visible marks the counts' arrival; the other two are read only
        // after that.
        waitUntil("unread counts", () -> likeCount.getVisibility() == View.VISIBLE);
        assertEquals("1", likeCount.getText().toString());
        assertEquals("1", ((TextView) centre.findViewById(R.id.txt_message_reply_count)).getText().toString());
        assertEquals("1", ((TextView) centre.findViewById(R.id.txt_message_fans)).getText().toString());

        // Opening the like list shows the fan's row and marks the like as read on the server.
        centre.findViewById(R.id.layout_message_like).performClick();
        MessagesActivity likes = SocialTestData.launchNext(MessagesActivity.class);
        View row = SocialTestData.awaitRow(likes, "路人甲" + me.id);
        assertTrue(TestUsers.texts(row).contains("赞了你的作品"));

        // the like is read now: the counts asked again (as the centre does on its return) no longer hold it
        MessageCountManager.getInstance().refreshCount();
        // Only the like list was opened, so the reply count stays at 1.
        waitUntil("like read", () -> likeCount.getVisibility() != View.VISIBLE);
        assertEquals("1", ((TextView) centre.findViewById(R.id.txt_message_reply_count)).getText().toString());
    }

    @Test
    public void workLikersAreListed() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        AccountRoutes.UserRec a = SocialTestData.user("点赞者A" + me.id);
        AccountRoutes.UserRec b = SocialTestData.user("点赞者B" + me.id);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("title", "晚霞");
        String workNo = (String) WorksRoutes.addWork(me.id, fields).get("workno");
        // B likes and then unlikes with islike 0, so only A should be listed.
        as(a, "api/service/addlike", "workno", workNo, "islike", "1");
        as(b, "api/service/addlike", "workno", workNo, "islike", "1");
        as(b, "api/service/addlike", "workno", workNo, "islike", "0");

        LikesActivity.launch(SocialTestData.host(), workNo, me.id, 1);
        LikesActivity page = SocialTestData.launchNext(LikesActivity.class);
        View row = SocialTestData.awaitRow(page, "点赞者A" + me.id);
        // findRow gives null when no row holds B's name.
        assertTrue(SocialTestData.findRow(page.getWindow().getDecorView(), "点赞者B" + me.id) == null);

        // each row quotes the liked work: its title, and a tap opens my own work on my works page
        View quoted = row.findViewById(R.id.works_layout);
        assertEquals("晚霞", ((TextView) row.findViewById(R.id.txt_works_title)).getText().toString());
        assertTrue(quoted.isShown());
        TestUsers.tap(quoted);
        Intent mine = Screens.waitForStart(WebViewWorksActivity.class);
        assertEquals(workNo, mine.getStringExtra("KEY_WORK_NO"));

        // deleted there (删除, confirmed), the work's likers and the likes in the message centre read that it is deleted
        WebViewWorksActivity works = Screens.launch(WebViewWorksActivity.class, mine);
        // The likes count being shown marks the work page as loaded, so the delete button is
        // tapped on a loaded page.
        waitUntil("work loaded", () -> works.findViewById(R.id.txt_likes_count).isShown());
        TestUsers.tap(works.findViewById(R.id.btn_delete));
        // Delete asks for confirmation in a dialog, whose confirm text is then tapped.
        waitUntil("confirm", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TestUsers.tap(TestUsers.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        // A successful delete closes the screen and leaves a toast.
        waitUntil("deleted", works::isFinishing);
        assertEquals("删除成功", TestUsers.lastToast());
        // The likers list is opened again after the delete; its rows now show the work's title as
        // deleted.
        LikesActivity.launch(SocialTestData.host(), workNo, me.id, 1);
        View goneRow = SocialTestData.awaitRow(SocialTestData.launchNext(LikesActivity.class), "点赞者A" + me.id);
        assertEquals("此作品已删除", ((TextView) goneRow.findViewById(R.id.txt_works_title)).getText().toString());
        // The like messages are opened directly rather than through the centre.
        MessagesActivity.start(SocialTestData.host(), MessagesActivity.TYPE_LIKE, MessagesActivity.TYPE_LIKE, 0);
        View message = SocialTestData.awaitRow(SocialTestData.launchNext(MessagesActivity.class), "点赞者A" + me.id);
        assertTrue(TestUsers.texts(message), TestUsers.texts(message).contains("此作品已删除"));
    }
}
