/*
 * Puts a signed-in user, an author and a circle on the server, with one of the author's works in
 * the circle. The circle's title includes the user's id, so runs sharing the server don't collide.
 * GroupActivity is started from SocialTestData.host and built from the intent it queued. The test
 * waits for the work's title and a non-empty heat label, then follows the circle. Opening the page
 * a second time shows that the followed state and count come from the server, not from the first
 * page's views.
 */
package com.pririto.custom.social;

import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pririto.custom.account.TestUsers;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountRoutes;
import stubserver.SocialRoutes;

/** A circle's page: its header and works from the server, and following it. */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
    }

    @Test
    public void circlePageShowsItsWorksAndFollows() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        AccountRoutes.UserRec author = SocialTestData.user("摄影师小林");
        // The returned map holds the id as an Integer, which the cast to int unboxes.
        int circleId = (int) SocialRoutes.addCircle("海边" + me.id, "看海的人").get("id");
        SocialTestData.work(author, "日落的沙滩", circleId);

        GroupActivity.start(SocialTestData.host(), circleId, null);
        GroupActivity page = SocialTestData.launchNext(GroupActivity.class);
        TextView heat = page.findViewById(R.id.txt_group_heat);
        waitUntil("circle and its works", () -> texts(page.getWindow().getDecorView()).contains("日落的沙滩") && heat.length() > 0);
        String shown = texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("海边" + me.id) && shown.contains("摄影师小林") && shown.contains("热度 1"));

        TextView follow = page.findViewById(R.id.txt_follow);
        assertEquals("+关注", follow.getText().toString());
        follow.performClick();
        // The label changes only after the server accepts the follow, hence the wait rather than
        // an immediate check.
        waitUntil("followed", () -> "已关注".contentEquals(follow.getText()));
        // the server keeps it: the page opened again shows the circle followed, by one user
        GroupActivity.start(SocialTestData.host(), circleId, null);
        GroupActivity again = SocialTestData.launchNext(GroupActivity.class);
        waitUntil("circle reloaded", () -> texts(again.getWindow().getDecorView()).contains("关注 1"));
        assertEquals("已关注", ((TextView) again.findViewById(R.id.txt_follow)).getText().toString());
    }
}
