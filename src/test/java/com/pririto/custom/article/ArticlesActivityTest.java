/*
 * End-to-end tests of ArticlesActivity against the stub server. Each test signs in and sets up the
 * article product. It adds works to the stub server through WorksRoutes and opens the screen with
 * open(), which takes the intent that startFromOutside starts and builds a real activity from it.
 * The list fills asynchronously, so every check polls with waitUntil. Titles carry a time-based
 * suffix so they stay distinct from works that earlier tests left on the stub server.
 */
package com.pririto.custom.article;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.album.ListViews;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.ShopRoutes;
import stubserver.WorksRoutes;

/** The picture-and-text works (ArticlesActivity from the home page's works menu) and the works shown for appreciation. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesActivityTest {

    /**
     * Adds a picture-and-text work for the user with status 8 and the given permission. It returns
     * the stored map, which includes the "workno" the server gave it. Permission 4 is listed in
     * appreciation and permission 3 is not.
     */
    static Map<String, Object> article(AccountRoutes.UserRec user, String title, int permission) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("prodtype", "tuwen");
        w.put("title", title);
        w.put("status", 8);
        w.put("permission", permission);
        return WorksRoutes.addWork(user.id, w);
    }

    /** What the main data sets: the article product (its number of pictures). */
    static void articleProduct() {
        // The product allows 50 pictures per article, and its id is stored in
        // AppConstants2.totalBytes before any screen opens.
        ShopRoutes.Product p = ShopRoutes.addProduct("音乐图文", "tuwen", 0, "标准", 0.0);
        p.maxPicCount = 50;
        AppConstants2.totalBytes = p.id;
    }

    /**
     * startFromOutside only starts an intent; ListViews.nextScreen takes that intent, and setup()
     * takes the activity through create, start and resume.
     */
    static ArticlesActivity open() {
        ArticlesActivity.startFromOutside(SocialTestData.host(), 0);
        return Robolectric.buildActivity(ArticlesActivity.class, ListViews.nextScreen()).setup().get();
    }

    @Test
    public void theUsersArticlesAreListedAndOpen() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        articleProduct();
        // Suffix of up to six digits from the clock, e.g. a nanoTime ending in ...123456789 gives
        // "456789", so titles from separate runs do not collide.
        String t = String.valueOf(System.nanoTime() % 1000000);
        Map<String, Object> mine = article(user, "春游记" + t, 0);
        Map<String, Object> album = new LinkedHashMap<>();
        album.put("prodtype", "musicalbum");
        album.put("title", "相册" + t);
        // A music album of the same user, which must not appear among the articles.
        WorksRoutes.addWork(user.id, album);

        ArticlesActivity activity = open();
        assertEquals("音乐图文作品", ((TextView) activity.findViewById(R.id.tv_titlebar_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.data_list_layout);
        // The list loads from the server asynchronously, so the check polls until the row can be
        // scrolled to.
        waitUntil("articles", () -> ListViews.scrollTo(list, "春游记" + t) != null);
        assertNull(ListViews.scrollTo(list, "相册" + t));

        ListViews.row(list, ListViews.scrollTo(list, "春游记" + t)).performClick();
        Intent opened = ListViews.nextScreen();
        assertEquals(WebViewWorksActivity.class.getName(), opened.getComponent().getClassName());
        // The opened page's extras must contain the work number; the extras are also the failure
        // message.
        assertTrue(String.valueOf(opened.getExtras()), String.valueOf(opened.getExtras()).contains(String.valueOf(mine.get("workno"))));
    }

    @Test
    public void anotherAccountWithoutArticlesShowsNoneOfTheFirst() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        articleProduct();
        String t = String.valueOf(System.nanoTime() % 1000000);
        article(user, "秋游记" + t, 0);
        ArticlesActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.data_list_layout);
        waitUntil("articles", () -> ListViews.scrollTo(list, "秋游记" + t) != null);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // Waits until the first load's refresh is closed before switching accounts, so the later
        // check sees only the reload that follows the new sign-in.
        waitUntil("the refresh closed", () -> refresh.getState() == RefreshState.None);

        // A second sign-in replaces the account; the same open screen must drop the first
        // account's article without being reopened.
        TestUsers.signIn();
        waitUntil("the first account's article gone", () -> ListViews.scrollTo(list, "秋游记" + t) == null);
    }

    @Test
    public void appreciationListsOtherUsersPublicArticles() throws Exception {
        TestUsers.signIn();
        articleProduct();
        String t = String.valueOf(System.nanoTime() % 1000000);
        AccountRoutes.UserRec author = SocialTestData.user("作者" + t);
        // Two works by another user: only the permission-4 one is expected in appreciation.
        article(author, "美文" + t, 4);
        article(author, "私密" + t, 3);

        ArticlesActivity activity = open();
        // The title bar's next button starts a second ArticlesActivity in appreciation mode, built
        // from the intent it starts.
        activity.findViewById(R.id.btn_titlebar_next).performClick();
        ArticlesActivity rewards = Robolectric.buildActivity(ArticlesActivity.class, ListViews.nextScreen()).setup().get();
        assertEquals("作品欣赏", ((TextView) rewards.findViewById(R.id.tv_titlebar_title)).getText().toString());
        RecyclerView list = rewards.findViewById(R.id.data_list_layout);
        waitUntil("appreciation", () -> ListViews.scrollTo(list, "美文" + t) != null);
        assertNull(ListViews.scrollTo(list, "私密" + t));
    }
}
