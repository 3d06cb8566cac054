/*
 * Drives the more-action sheet of a listed work against the stub server. Each test signs in, adds
 * a musicalbum work, opens the album works list, waits for the work's row and taps its more
 * button. The first test follows the sheet's share entry to the system chooser, then its action
 * entry to the work's page and the action handed to that page. The second contributes the work to
 * a circle through a confirmation and checks the circle on the server's record.
 * SocialTestData.closeScreens runs after every test.
 */
package com.pririto.custom.activity;

import static com.pririto.custom.account.TestUsers.findText;
import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.album.AlbumWorksActivity;
import com.pririto.custom.album.ListViews;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.Map;

import stubserver.AccountRoutes;

/** The more-action sheet of a work in the user's album list: sharing it, and an action that opens its page. */
@RunWith(RobolectricTestRunner.class)
public class MoreActionDialogTest {

    /**
     * Runs after every test, failed ones included, so SocialTestData.closeScreens gets its turn
     * before the next test signs in.
     */
    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
    }

    @Test
    public void sheetSharesTheWorkAndOpensItsPageForAnAction() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        Map<String, Object> work = WebViewActivityTest.work(me, "musicalbum", "西湖春色");
        // the main data names the music album product; the list needs it
        com.pririto.custom.define.AppConstants2.startTimeMs = 1;
        // The list is opened for the same prodtype the work was added with, so the work can appear
        // in it.
        AlbumWorksActivity.start(SocialTestData.host(), "musicalbum", false);
        AlbumWorksActivity list = SocialTestData.launchNext(AlbumWorksActivity.class);
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.data_list_layout);
        // ListViews.scrollTo gives the view showing the title, or null, so polling it waits until
        // the list has loaded and brought the work in.
        waitUntil("listed", () -> ListViews.scrollTo(rows, "西湖春色") != null);

        // rowOf climbs from the title's view to its list row, so the more button tapped is the one
        // in this work's row.
        tap(WebPages.rowOf(ListViews.scrollTo(rows, "西湖春色")).findViewById(R.id.img_more));
        waitUntil("sheet", () -> WebPages.dialog(list) instanceof MoreActionDialog);
        View sheet = WebPages.dialog(list).getDialog().getWindow().getDecorView();
        assertTrue(texts(sheet), texts(sheet).contains("删除"));
        tap(sheet.findViewById(R.id.share_more_layout));
        // The share entry starts a chooser; the send intent inside it as EXTRA_INTENT must carry
        // the work's title in its text.
        Intent send = TestUsers.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("西湖春色"));

        tap(findText(sheet, "操作"));
        WebViewWorksActivity page = SocialTestData.launchNext(WebViewWorksActivity.class);
        // the page is told which action to show (moreaction=Base64 of the action's JSON)
        String url = WebPages.loadedUrl(page);
        assertTrue(url, url.startsWith(String.valueOf(work.get("workurl")) + "?moreaction="));
        // Takes everything after the first '=' of the URL, which holds only if workurl has no '='
        // of its own, URL-decodes it and Base64-decodes it with flags 0; the result must equal the
        // JSON exactly.
        String action = new String(Base64.decode(URLDecoder.decode(url.substring(url.indexOf('=') + 1), "UTF-8"), 0));
        assertEquals("{\"action\":\"moreaction\"}", action);
    }

    @Test
    public void sheetContributesTheWorkToTheChosenCircle() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        String workNo = (String) WebViewActivityTest.work(me, "musicalbum", "荷塘月色").get("workno");
        com.pririto.custom.define.AppConstants2.startTimeMs = 1;
        AlbumWorksActivity.start(SocialTestData.host(), "musicalbum", false);
        AlbumWorksActivity list = SocialTestData.launchNext(AlbumWorksActivity.class);
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.data_list_layout);
        waitUntil("listed", () -> ListViews.scrollTo(rows, "荷塘月色") != null);

        tap(WebPages.rowOf(ListViews.scrollTo(rows, "荷塘月色")).findViewById(R.id.img_more));
        waitUntil("sheet", () -> WebPages.dialog(list) instanceof MoreActionDialog);
        // The circle picker is looked up in the list screen's own layout, so no new screen is
        // awaited after this tap.
        tap(findText(WebPages.dialog(list).getDialog().getWindow().getDecorView(), "投稿"));
        View circles = list.findViewById(R.id.fragment_groups_select);
        waitUntil("circles", () -> findText(circles, "旅行") != null);
        tap(WebPages.rowOf(findText(circles, "旅行")));
        tap(circles.findViewById(R.id.btn_titlebar_next));
        // the work is not public yet: contributing makes it public, after a confirmation
        waitUntil("confirm", () -> WebPages.dialog(list) != null && !(WebPages.dialog(list) instanceof MoreActionDialog));
        // The wait above asks for a dialog other than the sheet, because WebPages.dialog still
        // finds the sheet while its dialog exists; this tap is the confirmation's own entry.
        tap(findText(WebPages.dialog(list).getDialog().getWindow().getDecorView(), "投稿"));
        waitUntil("contributed", () -> "投稿成功".equals(TestUsers.lastToast()));
        // The stub server's copy of the work must now carry circle id 1; the id is read as a
        // Number and compared as a long, whatever numeric type the stub stores.
        assertEquals(1L, ((Number) stubserver.SocialRoutes.workOf(workNo).get("circleid")).longValue());
    }
}
