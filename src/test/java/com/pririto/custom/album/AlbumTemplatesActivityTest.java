/*
 * Robolectric tests that seed the stub server with album templates in separate categories, open
 * the template list through its own static launcher, and check what each category page shows.
 * Every test appends a short number taken from the clock to its titles, so lookups by text match
 * only the rows that this test created. The open helper turns the start request that the launcher
 * recorded into a running activity. Tabs and pages are found by polling, because the catalog
 * arrives asynchronously. The first test follows a tap through to the template page's intent. The
 * second stars one template on the server first and then checks the favourites category.
 */
package com.pririto.custom.album;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WebViewMouldActivity;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.AccountRoutes;
import stubserver.AlbumRoutes;
import stubserver.StubServer;

/** The template list of an album type as the home page opens it: categories, favourites, opening a template. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTemplatesActivityTest {

    /**
     * The launch call only records a start request, so it must come first; nextScreen then takes
     * that intent and setup() drives the activity through create, start and resume.
     */
    private static AlbumTemplatesActivity open(String type) {
        // the home page's template entry (TabMainFragment) starts it from its activity
        AlbumTemplatesActivity.launchWithType(SocialTestData.host(), type, true);
        return Robolectric.buildActivity(AlbumTemplatesActivity.class, ListViews.nextScreen()).setup().get();
    }

    /** A page of the pager that shows the one text and not the other, or null. */
    private static RecyclerView pageWith(AlbumTemplatesActivity activity, String shown, String notShown) {
        // Pages are read from the pager's children, so only the pages the pager currently holds as
        // views are searched.
        ViewPager pager = activity.findViewById(R.id.data_list_layout);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(i);
            // A page must show the wanted text and lack the other one, so a page that lists both
            // templates is passed over.
            if (ListViews.scrollTo(page, shown) != null && ListViews.scrollTo(page, notShown) == null) {
                return page;
            }
        }
        // Null lets the waitUntil caller keep polling until the right page has been built.
        return null;
    }

    private static TextView tab(AlbumTemplatesActivity activity, String title) throws InterruptedException {
        // A one-element array lets the lambda hand the found view back out, since a lambda cannot
        // assign a local variable.
        TextView[] found = new TextView[1];
        // Polls until the category strip has a row showing exactly this title; the caller taps the
        // row's parent, not the text view.
        waitUntil("tab " + title, () -> (found[0] = ListViews.scrollTo(activity.findViewById(R.id.templates_category_layout), title)) != null);
        return found[0];
    }

    @Test
    public void categoriesShowTheTemplatesAndATapOpensOne() throws Exception {
        TestUsers.appStarted();
        // Up to six digits from the clock, for example 1234567890123 % 1000000 = 890123, keep this
        // run's titles apart from data left by other tests.
        String t = String.valueOf(System.nanoTime() % 1000000);
        // Two templates of the same type in different categories; only the travel one should
        // appear on the travel page.
        AlbumRoutes.addTemplate("musicalbum", "婚礼" + t, "甜蜜时光" + t, "婚礼");
        AlbumRoutes.Template travel = AlbumRoutes.addTemplate("musicalbum", "旅行" + t, "远方" + t, "旅行");

        AlbumTemplatesActivity activity = open("musicalbum");
        ((android.view.View) tab(activity, "旅行" + t).getParent()).performClick();
        // Drains the main looper so the tab click's page switch and any work it posts have run
        // before the pages are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // the travel page holds the travel template only
        RecyclerView[] page = new RecyclerView[1];
        waitUntil("travel page", () -> (page[0] = pageWith(activity, "远方" + t, "甜蜜时光" + t)) != null);
        ((android.view.View) ListViews.scrollTo(page[0], "远方" + t).getParent()).performClick();

        // The template tap should record the mould page's start; nextScreen skips requests that
        // have no component.
        Intent mould = ListViews.nextScreen();
        assertEquals(WebViewMouldActivity.class.getName(), mould.getComponent().getClassName());
        // The mould page must receive the tapped template's number, not the number of the other
        // template in the type.
        assertEquals(travel.templateno, mould.getStringExtra("TEMPLATE_ID"));
        assertEquals("musicalbum", mould.getStringExtra("KEY_PRODUCT_TYPE"));
    }

    /**
     * Starring needs a signed-in user, because the star request carries the user's id.
     */
    @Test
    public void favouriteTemplatesHaveTheirOwnCategory() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        String t = String.valueOf(System.nanoTime() % 1000000);
        // Both templates sit in the same category, and only the first is starred, so the
        // favourites page must show 春节 without 中秋.
        AlbumRoutes.Template liked = AlbumRoutes.addTemplate("mvalbum", "节日" + t, "春节" + t, "节日");
        AlbumRoutes.addTemplate("mvalbum", "节日" + t, "中秋" + t, "节日");
        // the user starred it earlier on the template's page (WebViewMouldActivity's AddTemplateStow)
        new OkHttpClient().newCall(new Request.Builder().url(StubServer.startForApp().baseUrl + "api/service/AddTemplateStow")
                .post(new FormBody.Builder().add("userid", user.id).add("prodtype", "mvalbum")
                        .add("templateno", liked.templateno).add("isstow", "1").build()).build()).execute().close();

        // The star is posted to the stub server before the list is opened.
        AlbumTemplatesActivity activity = open("mvalbum");
        // Waits until the festival category's tab exists, so the catalog has loaded before the
        // favourites tab is looked up.
        tab(activity, "节日" + t);
        ((android.view.View) tab(activity, "收藏").getParent()).performClick();
        // Runs the tab switch before the favourites page is polled.
        shadowOf(Looper.getMainLooper()).idle();
        // the favourites page holds the starred template only
        waitUntil("favourites page", () -> pageWith(activity, "春节" + t, "中秋" + t) != null);
    }
}
