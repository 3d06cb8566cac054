/*
 * Drives a user's page against the stub server. A signed-in viewer opens an author's page and
 * waits for the profile and both works. The viewer then follows the author, opens the fans list
 * and expects to find themselves in it. Checks wait on shown text because the data arrives
 * asynchronously.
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

/** A user's page (profile, works, follow state), following them, and their fans list. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
    }

    @Test
    public void profileShowsWorksFollowsAndListsTheNewFan() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        // The viewer's id in the author's name keeps authors from earlier runs on the shared stub
        // server from matching.
        AccountRoutes.UserRec author = SocialTestData.user("旅人阿周" + me.id);
        SocialTestData.work(author, "雪山日出", 0);
        SocialTestData.work(author, "冰湖", 0);

        UserActivity.startWithUid(SocialTestData.host(), author.id, 0, 0);
        UserActivity page = SocialTestData.launchNext(UserActivity.class);
        // the profile and the works are asked for together: either may answer first
        TextView fansCount = page.findViewById(R.id.txt_user_fans);
        // Waiting on the second work's title and on a filled fans count covers both replies,
        // whatever order they arrive in.
        waitUntil("profile and works", () -> texts(page.getWindow().getDecorView()).contains("冰湖") && fansCount.length() > 0);
        String shown = texts(page.getWindow().getDecorView());
        assertTrue(shown, shown.contains("旅人阿周" + me.id) && shown.contains("雪山日出") && shown.contains("粉丝 0"));

        TextView follow = page.findViewById(R.id.txt_follow);
        assertEquals("+关注", follow.getText().toString());
        follow.performClick();
        waitUntil("followed", () -> "已关注".contentEquals(follow.getText()));

        SocialTestData.pause();
        page.findViewById(R.id.txt_user_fans).performClick();
        UsersActivity fans = SocialTestData.launchNext(UsersActivity.class);
        // The viewer's nickname in this list comes from the follow made above.
        waitUntil("fans list", () -> texts(fans.getWindow().getDecorView()).contains(me.niname));
    }
}
