/*
 * Drives the work page under Robolectric against the stub server. Each test signs a user in and
 * creates a work through the stub routes. It then opens the page with open and taps the page's
 * buttons or sends commands through its JavaScript bridge. Outcomes are read from three places:
 * the next started Intent and its extras, the last toast or dialog, and the stub server's stored
 * work or a service post. open is static so the settings and share tests reuse it, and
 * SocialTestData.closeScreens runs after every test.
 */
package com.pririto.custom.activity;

import static com.pririto.custom.account.TestUsers.findText;
import static com.pririto.custom.account.TestUsers.lastToast;
import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountRoutes;
import stubserver.WorksRoutes;

/** A made work's page: the work from the server, and what its owner does with it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewWorksActivityTest {

    /**
     * Runs after every test, including failing ones, so screens opened by one test are handed to
     * SocialTestData.closeScreens before the next test begins.
     */
    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
    }

    /** Opens the user's work as the works list does (its type and number). */
    static WebViewWorksActivity open(String prodtype, String workNo) throws Exception {
        // The page is started through its own type-and-number launcher, and launchNext then
        // returns the activity for that start, so these two calls must stay in this order.
        WebViewWorksActivity.launchWithType(SocialTestData.host(), prodtype, workNo);
        WebViewWorksActivity page = SocialTestData.launchNext(WebViewWorksActivity.class);
        // The page counts as open only once its loaded URL contains works/<workNo>.html; for
        // workNo 123 that is works/123.html. String.valueOf turns a missing URL into "null", so
        // the check stays false instead of throwing while nothing is loaded.
        waitUntil("work loaded", () -> String.valueOf(WebPages.loadedUrl(page)).contains("works/" + workNo + ".html"));
        return page;
    }

    @Test
    public void workPageShowsTheWorkAndDeletesIt() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        // The work is created for the signed-in user through WebViewActivityTest.work, and the
        // workno entry of the returned map names it in every later call.
        String workNo = (String) WebViewActivityTest.work(me, "musicalbum", "毕业旅行").get("workno");
        WebViewWorksActivity page = open("musicalbum", workNo);

        // Delete asks first: the test waits for the confirm dialog, then finds its "删除" button by
        // text in the dialog's decor view.
        tap(page.findViewById(R.id.btn_delete));
        waitUntil("confirm", () -> WebPages.dialog(page) != null);
        tap(findText(WebPages.dialog(page).getDialog().getWindow().getDecorView(), "删除"));
        // Success is checked three ways: the page finishes, the toast reads "删除成功", and the stub
        // server's workOf no longer finds the work.
        waitUntil("deleted", page::isFinishing);
        assertEquals("删除成功", lastToast());
        assertNull(WorksRoutes.workOf(workNo));
    }

    @Test
    public void workIsContributedToACircle() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        String workNo = (String) WebViewActivityTest.work(me, "musicalbum", "海边日落").get("workno");
        WebViewWorksActivity page = open("musicalbum", workNo);

        // The circle selector is a fragment inside the page, and its rows come from the server, so
        // the tap on "旅行" waits until that text is listed.
        tap(page.findViewById(R.id.btn_contribute));
        waitUntil("circles", () -> findText(page.findViewById(R.id.fragment_groups_select), "旅行") != null);
        android.view.View circles = page.findViewById(R.id.fragment_groups_select);
        // rowOf climbs from the matched text to its row so the tap lands on the row's click
        // target; the fragment's title-bar next button then submits the choice.
        tap(WebPages.rowOf(findText(circles, "旅行")));
        tap(circles.findViewById(R.id.btn_titlebar_next));
        // the work is not public yet: contributing makes it public, after a confirmation
        waitUntil("confirm", () -> WebPages.dialog(page) != null);
        tap(findText(WebPages.dialog(page).getDialog().getWindow().getDecorView(), "投稿"));
        waitUntil("contributed", () -> "投稿成功".equals(lastToast()));
        // The work info is read back from the server itself. The reply must hold social_pub_state
        // 0, permission 4 and the circle name, and the whole reply is the assertion message so a
        // failure shows it.
        String info = WebPages.post("api/service/getworkinfo", "userid", me.id, "workno", workNo);
        assertTrue(info, info.contains("\"social_pub_state\":0") && info.contains("\"permission\":4") && info.contains("旅行"));
    }

    @Test
    public void commentsAndLikesOfTheWorkOpen() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        AccountRoutes.UserRec fan = SocialTestData.user("粉丝小王");
        String workNo = (String) WebViewActivityTest.work(me, "musicalbum", "春游").get("workno");
        // another user likes the work and comments on it
        WebPages.post("api/service/addlike", "userid", fan.id, "workno", workNo, "islike", "1");
        WebPages.post("api/service/addworkcomment", "userid", fan.id, "workno", workNo, "content", "真好看");
        WebViewWorksActivity page = open("musicalbum", workNo);
        // The test waits on the likes count because the counts arrive after load; the messages
        // count is then read directly.
        waitUntil("counts", () -> "1".contentEquals(((android.widget.TextView) page.findViewById(R.id.txt_likes_count)).getText()));
        assertEquals("1", ((android.widget.TextView) page.findViewById(R.id.txt_messages_count)).getText().toString());

        // Each count opens its own list screen when tapped. nextStarted yields the Intent the page
        // started, and both Intents must carry the work number under KEY_WORK_NO.
        tap(page.findViewById(R.id.messages_layout));
        android.content.Intent comments = TestUsers.nextStarted();
        assertEquals(com.pririto.custom.feed.CommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(workNo, comments.getStringExtra("KEY_WORK_NO"));
        tap(page.findViewById(R.id.likes_layout));
        android.content.Intent likes = TestUsers.nextStarted();
        assertEquals(com.pririto.custom.feed.LikesActivity.class.getName(), likes.getComponent().getClassName());
        assertEquals(workNo, likes.getStringExtra("KEY_WORK_NO"));
    }

    @Test
    public void workIsCopiedIntoANewEdit() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        // This work is built straight on the stub server with a template number, so the copy has a
        // template, music and texts to take over.
        stubserver.AlbumRoutes.Template template = stubserver.AlbumRoutes.addTemplate("musicalbum", "风景", "山水");
        java.util.Map<String, Object> fields = new java.util.LinkedHashMap<>();
        fields.put("prodtype", "musicalbum");
        fields.put("title", "山水之间");
        fields.put("templateno", template.templateno);
        String workNo = (String) WorksRoutes.addWork(me.id, fields).get("workno");
        WebViewWorksActivity page = open("musicalbum", workNo);
        // Storage is prepared as WebViewMouldActivityTest.freeSpace does for templates, before the
        // copy is started.
        WebViewMouldActivityTest.freeSpace();

        tap(page.findViewById(R.id.btn_copy));
        // The one-element array lets the lambda keep the Intent it fetched. The wait goes on until
        // an Intent with a target component turns up.
        android.content.Intent[] next = new android.content.Intent[1];
        waitUntil("copy opened", () -> (next[0] = TestUsers.nextStarted()) != null && next[0].getComponent() != null);
        // "make the same": the work's template, music and texts open in the editor of a new work
        assertEquals(com.pririto.custom.article.SimilarWorkEditActivity.class.getName(), next[0].getComponent().getClassName());
        // The new editor receives the source work's number and title as extras, not a new number.
        assertEquals(workNo, next[0].getStringExtra("KEY_WORK_NO"));
        assertEquals("山水之间", next[0].getStringExtra("KEY_TITLE"));
    }

    /** The page asks to record itself with its music; the user confirms the quality. The screen opened next. */
    static android.content.Intent record(WebViewWorksActivity page, String playUrl, String music) throws Exception {
        // cmd builds a screenrec message carrying the record URL and the music, and js2app hands
        // it to the app as if the page's JavaScript had sent it.
        WebPages.bridge(page).js2app(WebPages.cmd("screenrec", "recordurl", playUrl, "workmusic", music));
        // Only the quality picker ends this wait; any other dialog does not count.
        waitUntil("quality", () -> WebPages.dialog(page) instanceof com.pririto.custom.record.QualitySelectFragment);
        android.view.View ok = WebPages.dialog(page).getDialog().findViewById(R.id.txt_select_ok);
        android.content.Intent[] next = new android.content.Intent[1];
        // the first tap waits for the account (free recordings left); the next one goes on
        waitUntil("next screen", () -> {
            if (WebPages.dialog(page) != null) {
                ok.performClick();
            }
            return (next[0] = WebPages.nextScreen()) != null;
        });
        return next[0];
    }

    @Test
    public void pageRecordsTheWorkAsAVideoWhileFreeRecordingsLast() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        // Storage access is granted before the record command is sent.
        com.pririto.custom.picker.TestPhotos.grantStorage();
        String workNo = (String) WebViewActivityTest.work(me, "musicalbum", "生日快乐").get("workno");
        WebViewWorksActivity page = open("musicalbum", workNo);
        // The record URL is the loaded page with #record appended, and the music file is on the
        // stub server. Both must reach the recorder's extras, which are checked in their string
        // form.
        String playUrl = WebPages.loadedUrl(page) + "#record";
        String music = stubserver.StubServer.startForApp().baseUrl + "music/happy.mp3";

        android.content.Intent recorder = record(page, playUrl, music);
        assertEquals(com.pririto.custom.record.RecorderActivity.class.getName(), recorder.getComponent().getClassName());
        assertTrue(recorder.getExtras().toString(), recorder.getExtras().toString().contains(playUrl)
                && recorder.getExtras().toString().contains(music));

        // a user with no free recording left, not a VIP: the VIP centre opens instead
        AccountRoutes.UserRec other = TestUsers.signIn();
        // Setting remainRecCount to 0 on the second user's stub record leaves them without free
        // recordings. The same record call must then open WebViewActivity on web/member.html
        // instead of the recorder.
        other.remainRecCount = 0;
        String otherWork = (String) WebViewActivityTest.work(other, "musicalbum", "毕业典礼").get("workno");
        WebViewWorksActivity otherPage = open("musicalbum", otherWork);
        android.content.Intent vip = record(otherPage, WebPages.loadedUrl(otherPage), music);
        assertEquals(WebViewActivity.class.getName(), vip.getComponent().getClassName());
        assertTrue(String.valueOf(vip.getExtras()), String.valueOf(vip.getExtras()).contains("web/member.html"));
    }

    /** The page's last answer through app2js. */
    private static String answer(WebViewWorksActivity page) {
        // Reads the last JavaScript the app evaluated in the page's WebView through Robolectric's
        // shadow. Before any has run, String.valueOf yields "null", so every contains check fails
        // until then.
        return String.valueOf(org.robolectric.Shadows.shadowOf(WebPages.webView(page)).getLastEvaluatedJavascript());
    }

    @Test
    public void premiumTemplateStaysLockedForANonMemberAndOpensForAMember() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        String workNo = (String) WebViewActivityTest.work(me, "musicalbum", "精品模板").get("workno");
        WebViewWorksActivity page = open("musicalbum", workNo);
        // the work's data is in (the page was told its counts): what the page is told next answers its command
        waitUntil("work info", () -> answer(page).contains("commentcount"));
        // Each run gets a fresh template number, nanoTime modulo 100000, for example P4821.
        // Rewriting the "command" key inserts action tpl_cb, which the page's answer must echo.
        String showad = WebPages.cmd("showad", "prodtype", "musicalbum", "templateno", "P" + System.nanoTime() % 100000)
                .replace("\"command\"", "\"action\":\"tpl_cb\",\"command\"");

        // a non-member: the template is locked and the ad is offered; the ad never pays out, so it stays locked
        for (int i = 0; i < 2; i++) {
            WebPages.bridge(page).js2app(showad);
            waitUntil("ad offer", () -> WebPages.dialog(page) != null && answer(page).contains("tpl_cb"));
            // While the template is locked, the answer carries flag 0 and the dialog offers
            // "看广告免费用". Its "确定" button closes the dialog, and each round waits for that before
            // the next send.
            assertTrue(answer(page), answer(page).contains("\"flag\":0"));
            android.view.View dialog = WebPages.dialog(page).getDialog().getWindow().getDecorView();
            assertTrue(TestUsers.texts(dialog), TestUsers.texts(dialog).contains("看广告免费用"));
            tap(findText(dialog, "确定"));
            waitUntil("closed", () -> WebPages.dialog(page) == null);
        }

        // a member: the template opens at once
        com.pririto.custom.account.AccountManager.getInstance().getUser().setVipRank(1);
        try {
            WebPages.bridge(page).js2app(showad);
            // A member gets flag 1 and no dialog at all.
            waitUntil("unlocked", () -> answer(page).contains("\"flag\":1"));
            assertNull(WebPages.dialog(page));
        } finally {
            com.pririto.custom.account.AccountManager.getInstance().getUser().setVipRank(0);
        }
    }

    @Test
    public void photobookIsBoughtAsAPrint() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        // The product has two specs, 20页 at 88.0 and 40页 at 128.0, and the work points at it by
        // productid; the page shows the product name once it has fetched it.
        stubserver.ShopRoutes.Product book = stubserver.ShopRoutes.addProduct("精装照片书", "photobook", 0, "20页", 88.0, "40页", 128.0);
        java.util.Map<String, Object> fields = new java.util.LinkedHashMap<>();
        fields.put("prodtype", "photobook");
        fields.put("title", "宝宝成长记");
        fields.put("productid", book.id);
        String workNo = (String) WorksRoutes.addWork(me.id, fields).get("workno");
        WebViewWorksActivity page = open("photobook", workNo);
        waitUntil("product shown", () -> findText(page.getWindow().getDecorView(), "精装照片书") != null);

        tap(page.findViewById(R.id.btn_buy));
        // The buy panel is a PopupWindow outside the activity's view tree, so it is taken from the
        // application shadow's latest popup.
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        android.view.View panel = popup.getContentView();
        tap(findText(panel, "40页"));
        tap(panel.findViewById(R.id.item_detail_buy_confirm_btn));
        android.content.Intent order = TestUsers.nextStarted();
        assertEquals(com.pririto.custom.order.PreviewOrderActivity.class.getName(), order.getComponent().getClassName());
        // The order preview is built from the started Intent. It must show the chosen spec as
        // 规格:40页 with ¥128, the 40页 price, not 88.
        com.pririto.custom.order.PreviewOrderActivity preview = org.robolectric.Robolectric.buildActivity(
                com.pririto.custom.order.PreviewOrderActivity.class, order).setup().get();
        String shown = com.pririto.custom.account.TestUsers.texts(preview.getWindow().getDecorView());
        assertTrue(shown, shown.contains("精装照片书") && shown.contains("规格:40页") && shown.contains("¥128"));
    }

    @Test
    public void worksAreEditedInTheirEditors() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        // an article opens the article editor
        String article = (String) WebViewActivityTest.work(me, "tuwen", "周末游记").get("workno");
        WebViewWorksActivity articlePage = open("tuwen", article);
        // An article (tuwen) work's edit button opens ArticleEditActivity with its work number.
        tap(articlePage.findViewById(R.id.btn_edit));
        android.content.Intent edit = TestUsers.nextStarted();
        assertEquals(com.pririto.custom.article.ArticleEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(article, edit.getStringExtra("KEY_WORK_NO"));

        // an album's page asks for more photos: the picker opens to add them to this work
        String album = (String) WebViewActivityTest.work(me, "musicalbum", "小狗").get("workno");
        WebViewWorksActivity albumPage = open("musicalbum", album);
        // For an album the page drives editing: an uploadpic command in add mode with maxcount 3
        // and allowcount 5 opens the picker, which gets the work number under WORKS_PATH.
        WebPages.bridge(albumPage).js2app(WebPages.cmd("uploadpic", "mode", "add", "workno", album, "maxcount", "3", "allowcount", "5"));
        android.content.Intent[] next = new android.content.Intent[1];
        waitUntil("picker", () -> (next[0] = TestUsers.nextStarted()) != null);
        assertEquals(com.pririto.custom.picker.PickerActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(album, next[0].getStringExtra("WORKS_PATH"));
    }
}
