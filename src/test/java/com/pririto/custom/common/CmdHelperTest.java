/*
 * Tests the command dispatch of CmdHelper: commands go in as JSON, as a web page, push or home
 * button sends them, and the test reads which screen was started. setUp starts the stub server and
 * drains started intents so one test's starts don't leak into the next. fromPage wraps commands in
 * a JSON list, runs them through a fresh CmdHelper with a page listener, idles the main looper so
 * posted work runs, and returns the next intent or null. screen reduces an intent to its class
 * name, or its action when it has no component.
 */
package com.pririto.custom.common;

import static com.pririto.custom.LinkTestKit.cmdJson;
import static com.pririto.custom.LinkTestKit.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pririto.custom.LinkTestKit;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.feed.CommentActivity;
import com.pririto.custom.main.MainActivity;
import com.pririto.custom.order.OrdersActivity;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.custom.social.UserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Commands of the H5 bridge, push and home buttons reach their handlers through CmdHelper's dispatch table. */
@RunWith(RobolectricTestRunner.class)
public class CmdHelperTest {
    private Activity page;

    @Before
    public void setUp() throws Exception {
        StubServer.startForApp();
        LinkTestKit.drainStarted();
        page = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Sends commands as a web page does (a JSON list through CmdHelper.doCmdList); returns the next screen started. */
    private Intent fromPage(String... commands) {
        CmdHelper bridge = new CmdHelper();
        // The listener's second argument is 0 for page commands; dispatchRules uses 1 for a push.
        bridge.setListener(new CmdHelper.DefaultCmdListener(page, 0));
        bridge.doCmdList("[" + String.join(",", commands) + "]");
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    private static String screen(Intent intent) {
        // Intents without a component, such as the browser view intent, are told apart by their
        // action.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void pageCommandsOpenTheirScreens() {
        Intent web = fromPage(cmdJson("openurl", "url", "http://127.0.0.1/help", "target", "_blank"));
        assertEquals(WebViewActivity.class.getName(), screen(web));
        assertEquals("http://127.0.0.1/help", web.getStringExtra("URL_KEY"));

        Intent browser = fromPage(cmdJson("openurl", "url", "http://127.0.0.1/out", "target", "browser"));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/out", String.valueOf(browser.getData()));

        Intent author = fromPage(cmdJson("gotoauthor", "openuid", "ou-9"));
        assertEquals(UserActivity.class.getName(), screen(author));
        assertEquals("ou-9", author.getStringExtra("EXTRA_OPEN_UID"));

        // openprod keeps the product id as the product of its type, then opens it
        Intent product = fromPage(cmdJson("openprod", "prodtype", "chongyin", "productid", "77"));
        assertEquals(ProductDetailActivity.class.getName(), screen(product));
        assertEquals(77L, product.getLongExtra("KEY_PRODUCT_ID", 0));
        // The product id 77 is kept in AppConstants2.lastUploadTime as well as sent to the product
        // screen.
        assertEquals(77L, AppConstants2.lastUploadTime);

        assertEquals(CommentActivity.class.getName(), screen(fromPage(cmdJson("workcomments", "workno", "PB12"))));

        // copytxt starts no screen, so the result is null, and the text lands on the clipboard.
        assertNull(fromPage(cmdJson("copytxt", "txt", "口令 8848")));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("口令 8848", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    @Test
    public void productCommandWithoutATypeOpensTheProduct() {
        Intent product = fromPage(cmdJson("openprod", "productid", "78"));
        assertEquals(ProductDetailActivity.class.getName(), screen(product));
        assertEquals(78L, product.getLongExtra("KEY_PRODUCT_ID", 0));
    }

    @Test
    public void accountCommandsNeedASignedInUser() throws Exception {
        // Signed out, account commands open LoginActivity instead of their screen.
        AccountManager.getInstance().logout();
        assertEquals(LoginActivity.class.getName(), screen(fromPage(cmdJson("orderlist"))));
        assertEquals(LoginActivity.class.getName(), screen(fromPage(cmdJson("couponlist"))));

        TestUsers.signIn();
        // Signing in can start intents of its own, which are drained so the next read is the order
        // list.
        LinkTestKit.drainStarted();
        assertEquals(OrdersActivity.class.getName(), screen(fromPage(cmdJson("orderlist"))));
    }

    @Test
    public void dispatchRules() {
        // a repeated author tap within 400 ms is dropped
        assertEquals(UserActivity.class.getName(), screen(fromPage(cmdJson("gotoauthor", "openuid", "a"), cmdJson("gotoauthor", "openuid", "a"))));
        assertNull(nextStarted());

        // commands that need parameters are ignored without them
        assertNull(fromPage("{\"command\":\"openurl\"}"));

        // a command the app does not know: from a page nothing happens, from a push the app is opened
        assertNull(fromPage(cmdJson("nosuchcmd")));
        // With the main screen marked not running, an unknown push command opens MainActivity.
        BApp.mainRunning = false;
        CmdHelper.runCmdJson(cmdJson("nosuchcmd"), new CmdHelper.DefaultCmdListener(page, 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), screen(nextStarted()));
    }
}
