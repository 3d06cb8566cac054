package com.pririto.custom.feed;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.social.SocialTestData;
import com.pririto.custom.social.WorksDetailActivity;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.AccountRoutes;
import stubserver.SocialRoutes;
import stubserver.StubServer;

/**
 * The message centre: what other users did to one's work (like, comment, follow) arrives as messages with unread
 * counts; opening a list shows them and marks them read; a work's likers list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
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
        as(fan, "api/service/addlike", "workno", workNo, "islike", "1");
        as(fan, "api/service/addworkcomment", "workno", workNo, "content", "好可爱");
        as(fan, "api/service/AddFollow", "followto_openuid", me.id, "isfollow", "1");

        NormalActivity.startWithType(SocialTestData.host(), NormalActivity.ShowType.WORKS);
        NormalActivity centre = SocialTestData.launchNext(NormalActivity.class);
        TextView likeCount = centre.findViewById(R.id.txt_message_like_count);
        waitUntil("unread counts", () -> likeCount.getVisibility() == View.VISIBLE);
        assertEquals("1", likeCount.getText().toString());
        assertEquals("1", ((TextView) centre.findViewById(R.id.txt_message_reply_count)).getText().toString());
        assertEquals("1", ((TextView) centre.findViewById(R.id.txt_message_fans)).getText().toString());

        centre.findViewById(R.id.layout_message_like).performClick();
        MessagesActivity likes = SocialTestData.launchNext(MessagesActivity.class);
        View row = SocialTestData.awaitRow(likes, "路人甲" + me.id);
        assertTrue(TestUsers.texts(row).contains("赞了你的作品"));

        // the like is read now: the counts asked again (as the centre does on its return) no longer hold it
        MessageCountManager.getInstance().refreshCount();
        waitUntil("like read", () -> likeCount.getVisibility() != View.VISIBLE);
        assertEquals("1", ((TextView) centre.findViewById(R.id.txt_message_reply_count)).getText().toString());
    }

    @Test
    public void workLikersAreListed() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        AccountRoutes.UserRec a = SocialTestData.user("点赞者A" + me.id);
        AccountRoutes.UserRec b = SocialTestData.user("点赞者B" + me.id);
        String workNo = (String) SocialTestData.work(me, "晚霞", 0).get("workno");
        as(a, "api/service/addlike", "workno", workNo, "islike", "1");
        as(b, "api/service/addlike", "workno", workNo, "islike", "1");
        as(b, "api/service/addlike", "workno", workNo, "islike", "0");

        LikesActivity.launch(SocialTestData.host(), workNo, me.id, 1);
        LikesActivity page = SocialTestData.launchNext(LikesActivity.class);
        View row = SocialTestData.awaitRow(page, "点赞者A" + me.id);
        assertTrue(SocialTestData.findRow(page.getWindow().getDecorView(), "点赞者B" + me.id) == null);

        // each row quotes the liked work: its title, and a tap opens it
        View quoted = row.findViewById(R.id.works_layout);
        assertEquals("晚霞", ((TextView) row.findViewById(R.id.txt_works_title)).getText().toString());
        assertTrue(quoted.isShown());
        TestUsers.tap(quoted);
        assertEquals(workNo, SocialTestData.awaitStarted(WorksDetailActivity.class).getStringExtra("KEY_WORK_NO"));

        // a deleted work's likers read that it is deleted
        String goneNo = (String) SocialTestData.work(me, "旧作", 0).get("workno");
        as(a, "api/service/addlike", "workno", goneNo, "islike", "1");
        SocialRoutes.workOf(goneNo).put("isdel", 1);
        LikesActivity.launch(SocialTestData.host(), goneNo, me.id, 1);
        View goneRow = SocialTestData.awaitRow(SocialTestData.launchNext(LikesActivity.class), "点赞者A" + me.id);
        assertEquals("此作品已删除", ((TextView) goneRow.findViewById(R.id.txt_works_title)).getText().toString());
    }
}
