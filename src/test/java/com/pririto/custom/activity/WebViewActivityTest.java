/*
 * Drives WebViewActivity against the stub server, with the test acting as the page through the
 * kdcy bridge or the WebView's clients. Each test signs in, seeds the stub (works, cards, orders)
 * and opens the screen through one of its start methods. It then checks what follows: loaded URLs,
 * toasts, the share chooser's intent and the stub server's records. Several tests create the
 * screen only as far as onCreate first, so the page URL can be checked before the resume check
 * loads its own call into the page.
 */
package com.pririto.custom.activity;

import static com.pririto.custom.account.TestUsers.findText;
import static com.pririto.custom.account.TestUsers.lastToast;
import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.recyclebin.RecycleBinActivity;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.WorksRoutes;

/** The web page screen: its page, the JS bridge's commands, the recycle bin page, e-card actions. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
    }

    /**
     * Adds a work owned by the given user to the stub server with only prodtype and title set; the
     * returned map is the stub's record, and callers here and in other tests read workno and
     * workurl from it.
     */
    static Map<String, Object> work(AccountRoutes.UserRec owner, String prodtype, String title) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("prodtype", prodtype);
        fields.put("title", title);
        return WorksRoutes.addWork(owner.id, fields);
    }

    @Test
    public void recycleBinPageRestoresAndDeletesForGood() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        String kept = (String) work(me, "musicalbum", "海边的夏天").get("workno");
        String dropped = (String) work(me, "musicalbum", "旧照片").get("workno");
        Map<String, Object> bin = new LinkedHashMap<>();
        // Both works get the same binned time, which the bin list is expected to show; only their
        // titles tell the rows apart.
        bin.put("binned", System.currentTimeMillis());
        WorksRoutes.update(kept, bin);
        WorksRoutes.update(dropped, bin);

        RecycleBinActivity.start(SocialTestData.host());
        RecycleBinActivity list = SocialTestData.launchNext(RecycleBinActivity.class);
        waitUntil("bin listed", () -> texts(list.getWindow().getDecorView()).contains("海边的夏天"));

        tap(WebPages.rowOf(findText(list.getWindow().getDecorView(), "海边的夏天")));
        // createNext stops at onCreate, so the URL the page was first told to load is read before
        // resume can load anything after it.
        ActivityController<WebViewActivity> screen = SocialTestData.createNext(WebViewActivity.class);
        assertTrue(WebPages.loadedUrl(screen.get()), WebPages.loadedUrl(screen.get()).endsWith("works/" + kept + ".html"));
        WebViewActivity page = SocialTestData.show(screen);
        tap(page.findViewById(R.id.txt_restore));
        // Restoring finishes the screen; the work must still be on the stub server afterwards.
        waitUntil("restored", page::isFinishing);
        assertEquals("已恢复", lastToast());
        assertNotNull(WorksRoutes.workOf(kept));

        // The second work's screen is opened directly with a page URL, not through the bin list.
        WebViewActivity.openProductDetail(SocialTestData.host(), dropped, "http://127.0.0.1/works/" + dropped + ".html");
        WebViewActivity second = SocialTestData.launchNext(WebViewActivity.class);
        tap(second.findViewById(R.id.txt_delete));
        waitUntil("confirm", () -> WebPages.dialog(second) != null);
        DialogFragment confirm = WebPages.dialog(second);
        // The confirmation's entry deletes: the screen then finishes and the stub no longer has
        // the work, while the restored one stays in the owner's list.
        tap(findText(confirm.getDialog().getWindow().getDecorView(), "删除"));
        waitUntil("deleted", second::isFinishing);
        assertEquals("已删除", lastToast());
        assertNull(WorksRoutes.workOf(dropped));
        assertTrue(WorksRoutes.worksOf(me.id).toString().contains(kept));
    }

    @Test
    public void ecardPageLikesStowsAndExchangesTheCard() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        AccountRoutes.UserRec author = SocialTestData.user("名片主人");
        Map<String, Object> card = stubserver.EcardRoutes.userCard(author.id);
        String cardNo = (String) card.get("workno");
        // Both keys of the card are kept: workno opens the card, and the id is what the stub's
        // stow record is checked by.
        long cardId = ((Number) card.get("id")).longValue();

        // a link to like the card (RouterActivity hands it on like this): the card's page, then the like
        WebViewActivity.openOrderWork(SocialTestData.host(), cardNo, WebViewActivity.ACTION_EDIT);
        WebViewActivity liked = SocialTestData.launchNext(WebViewActivity.class);
        // the card's page, not the music call that the page's resume check loads after it
        String[] url = {null};
        // A lambda can't assign a local, so the one-element array keeps the last loaded URL that
        // isn't a javascript: call while the toast is polled.
        waitUntil("liked", () -> {
            String u = WebPages.loadedUrl(liked);
            if (u != null && !u.startsWith("javascript:")) url[0] = u;
            return "成功!".equals(lastToast());
        });
        assertEquals(card.get("workurl"), url[0]);
        // The like is checked the way another client would ask: a form post for this card and user
        // to the stub's social work info must report likestatus 1.
        assertTrue(WebPages.post("api/service/getsocialworkinfo", "workno", cardNo, "userid", me.id).contains("\"likestatus\":1"));

        // Opening the card with ACTION_LIKE ends in the stow toast, and the stub must record the
        // card as stowed for the signed-in user.
        WebViewActivity.openOrderWork(SocialTestData.host(), cardNo, WebViewActivity.ACTION_LIKE);
        SocialTestData.launchNext(WebViewActivity.class);
        waitUntil("stowed", () -> "收藏成功!".equals(lastToast()));
        assertTrue(AccountRoutes.isStowed(me.id, "ecard", cardId));

        // exchanging cards puts each card in the other's card folder
        WebViewActivity.openOrderWork(SocialTestData.host(), cardNo, WebViewActivity.ACTION_COMMENT);
        // The exchange is checked from the other side: the signed-in user's own card, as the stub
        // returns it, must be stowed by the author.
        SocialTestData.launchNext(WebViewActivity.class);
        waitUntil("exchanged", () -> "请求发送成功!".equals(lastToast()));
        long myCardId = ((Number) stubserver.EcardRoutes.userCard(me.id).get("id")).longValue();
        assertTrue(AccountRoutes.isStowed(author.id, "ecard", myCardId));
    }

    @Test
    public void pageSharesThroughTheShareSheet() throws Exception {
        TestUsers.signIn();
        String url = stubserver.StubServer.startForApp().baseUrl + "web/activity.html";
        WebViewActivity.startWithShare(SocialTestData.host(), url, "活动", 0, null, url);
        // the screen loads the page as it is made, before its resume check calls into the page
        ActivityController<WebViewActivity> screen = SocialTestData.createNext(WebViewActivity.class);
        // The page URL is loaded as the screen is made, so it already equals the started URL
        // before show runs resume.
        assertEquals(url, WebPages.loadedUrl(screen.get()));
        WebViewActivity page = SocialTestData.show(screen);

        // the page shows its share button, then answers the app's share event with what to share
        WebPages.bridge(page).js2app(WebPages.cmd("showbtn", "btn", "[{\"type\":\"share\"}]"));
        // The showbtn command's share entry makes the title bar's next button visible.
        waitUntil("share button", () -> page.findViewById(R.id.txt_title_bar_next).getVisibility() == View.VISIBLE);
        WebPages.bridge(page).js2app(WebPages.cmd("share", "url", url, "title", "夏日活动", "desc", "一起来玩", "pic", ""));
        waitUntil("share sheet", () -> WebPages.dialog(page) instanceof ShareDialogFragment);
        // The share command opens ShareDialogFragment; its share entry starts a chooser.
        tap(WebPages.dialog(page).getDialog().findViewById(R.id.share_more_layout));
        android.content.Intent chooser = TestUsers.nextStarted();
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        // The shared text is the title, a colon and the URL: "夏日活动:" followed by the page URL.
        assertEquals("夏日活动:" + url, send.getStringExtra(android.content.Intent.EXTRA_TEXT));
    }

    @Test
    public void vipPurchaseEndsUnpaid() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        String vipPage = stubserver.StubServer.startForApp().baseUrl + "web/vip.html";
        android.app.Activity host = SocialTestData.host();
        host.startActivity(WebViewActivity.createVipIntent(host, vipPage));
        ActivityController<WebViewActivity> screen = SocialTestData.createNext(WebViewActivity.class);
        // The page given to createVipIntent is loaded as the screen is made, as with
        // startWithShare.
        assertEquals(vipPage, WebPages.loadedUrl(screen.get()));
        WebViewActivity page = SocialTestData.show(screen);

        // the VIP page made its order and asks the app to pay it with Alipay; the pay stand-in answers unpaid
        String orderNo = stubserver.ShopRoutes.addMemberOrder(me.id, 3, 30.0);
        // The pay command carries the order number the stub just made and the same product number
        // the order was made with; the toast is matched by its start only.
        WebPages.bridge(page).js2app(WebPages.cmd("pay", "paymode", "ali", "prodid", "3", "orderno", orderNo));
        waitUntil("paid?", () -> String.valueOf(lastToast()).startsWith("支付失败!"));
        // After the failed payment the stub still reports status 0 for the order, and the account
        // is not VIP.
        assertTrue(WebPages.post("api/service/memberorderinfo", "userid", me.id, "orderno", orderNo).contains("\"status\":0"));
        assertTrue(!com.pririto.custom.account.AccountManager.getInstance().isVip());

        // WeChat pay needs the WeChat app, which is not installed
        WebPages.bridge(page).js2app(WebPages.cmd("pay", "paymode", "weixin", "prodid", "3", "orderno", orderNo));
        // The same order sent with paymode weixin ends in the install prompt toast.
        waitUntil("no wechat", () -> "请先安装微信".equals(lastToast()));
    }

    @Test
    public void offlinePageReloadsThePageAndMissingPageShowsItsOwn() throws Exception {
        TestUsers.signIn();
        String url = stubserver.StubServer.startForApp().baseUrl + "web/help.html";
        WebViewActivity.startWithShare(SocialTestData.host(), url, "帮助", 0, null, url);
        WebViewActivity page = SocialTestData.launchNext(WebViewActivity.class);
        android.webkit.WebView web = WebPages.webView(page);

        // the page cannot be reached: the app's offline page replaces it, and its button asks the app to reload
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, new android.webkit.WebResourceRequest() {
            // The request is for the main frame and the error is a refused connection; the client
            // is called directly, since the WebView loads nothing here.
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        }, new android.webkit.WebResourceError() {
            public int getErrorCode() { return android.webkit.WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        // The client answers the error by loading the bundled error.html asset.
        assertEquals("file:///android_asset/error.html", WebPages.loadedUrl(page));
        String offline = new String(readAll(page.getAssets().open("error.html")), "UTF-8");
        // Reading the asset confirms that its button calls errorReload on the bridge; the test
        // then calls errorReload itself in the button's place.
        assertTrue(offline, offline.contains("kdcy.errorReload()"));
        WebPages.bridge(page).errorReload();
        waitUntil("reloaded", () -> url.equals(WebPages.loadedUrl(page)));

        // the server answers its "not found" page: the app's own 404 page is shown
        org.robolectric.Shadows.shadowOf(web).getWebChromeClient().onReceivedTitle(web, "404 - 找不到文件或目录。");
        // The chrome client's title callback with the server's not-found title makes the screen
        // load the bundled error404.html.
        waitUntil("404", () -> "file:///android_asset/error404.html".equals(WebPages.loadedUrl(page)));
    }

    /**
     * Copies the stream in 4096-byte chunks until read reports no more, then closes it.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
