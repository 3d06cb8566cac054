/*
 * Covers the circle list and contributing to a circle. The first test launches GroupsActivity,
 * waits for its circle's row and for the refresh spinner to stop, and follows from the row. It
 * waits for the reloaded row to read followed, then opens the circle's page from it. The second
 * test builds a WorksItem from JSON for a work added through WorksRoutes and opens NormalActivity
 * with it. It picks a circle the server starts with, taps submit, and checks the server's record
 * of the contributed work.
 */
package com.pririto.custom.social;

import static com.pririto.custom.account.TestUsers.lastToast;
import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.define.WorksItem;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.SocialRoutes;
import stubserver.WorksRoutes;

/** The circle list (following a circle there, opening it) and contributing one's work to a circle. */
@RunWith(RobolectricTestRunner.class)
public class GroupsActivityTest {

    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
    }

    @Test
    public void circleListFollowsAndOpensACircle() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        // The user's id in the title keeps this circle unique among tests sharing the server.
        String title = "登山" + me.id;
        SocialRoutes.addCircle(title, "一起爬山");

        GroupsActivity.launch(SocialTestData.host());
        GroupsActivity list = SocialTestData.launchNext(GroupsActivity.class);
        View root = list.getWindow().getDecorView();
        SocialTestData.awaitRow(list, title);
        // the list reloads on the events that follow a sign-in, and drops a reload asked for while one runs (the
        // follow's own): the user taps once it is no longer loading
        SwipeRefreshLayout loading = (SwipeRefreshLayout) ((PullLoadMoreRecyclerView) list.findViewById(R.id.data_list_layout))
                .getRecyclerView().getParent();
        waitUntil("list loaded", () -> !loading.isRefreshing());
        View row = SocialTestData.findRow(root, title);
        // This label uses a full-width plus sign, unlike GroupActivity's ASCII one, so the exact
        // text matters.
        assertEquals("＋关注", ((TextView) row.findViewById(R.id.txt_follow)).getText().toString());
        row.findViewById(R.id.follow_layout).performClick();
        // the list reloads from the server after the follow
        waitUntil("followed", () -> "已关注".contentEquals(((TextView) SocialTestData.findRow(root, title)
                .findViewById(R.id.txt_follow)).getText()));

        // opening the circle from the list: its page shows what the server keeps
        SocialTestData.findRow(root, title).performClick();
        GroupActivity page = SocialTestData.launchNext(GroupActivity.class);
        waitUntil("circle page", () -> texts(page.getWindow().getDecorView()).contains("关注 1"));
        assertEquals("已关注", ((TextView) page.findViewById(R.id.txt_follow)).getText().toString());
        assertTrue(texts(page.getWindow().getDecorView()).contains(title));
    }

    @Test
    public void ownWorkIsContributedToTheChosenCircle() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        // a circle the server has from its start (the app keeps the circle list once it has loaded it)
        String title = "旅行";
        // a work the user made (the works area keeps it; the community knows it once contributed)
        Map<String, Object> fields = new java.util.LinkedHashMap<>();
        fields.put("title", "我的月季");
        Map<String, Object> work = WorksRoutes.addWork(me.id, fields);
        // Parsed from JSON rather than built, so only workno, permission and title are set; Gson
        // leaves the other fields at their defaults.
        WorksItem item = new Gson().fromJson("{\"workno\":\"" + work.get("workno") + "\",\"permission\":4,\"title\":\"我的月季\"}",
                WorksItem.class);

        NormalActivity.startWithWorks(SocialTestData.host(), item, 0L);
        NormalActivity select = SocialTestData.launchNext(NormalActivity.class);
        View root = select.getWindow().getDecorView();
        // Tapping the circle's row selects it; the pause keeps the submit tap outside the window
        // in which the app drops taps.
        SocialTestData.awaitRow(select, title).performClick();
        SocialTestData.pause();
        TestUsers.findText(root, "提交").performClick();
        // The select screen finishes itself once the contribution succeeds; only then are the
        // toast and the server's record read.
        waitUntil("contributed", select::isFinishing);
        assertEquals("投稿成功", lastToast());
        Map<String, Object> contributed = SocialRoutes.workOf((String) work.get("workno"));
        // The expected circle id 1 is fixed by the server's starting data, not looked up from the
        // chosen title.
        assertEquals(1L, ((Number) contributed.get("circleid")).longValue());
        assertEquals("我的月季", contributed.get("title"));
    }
}
