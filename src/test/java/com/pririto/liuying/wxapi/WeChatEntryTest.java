/*
 * Feeds WeChat replies into the app's entry activities the way the WeChat open SDK delivers them.
 * wechatAnswer packs a response into a bundle, sends it through the SDK's MMessageActV2 channel
 * and takes the intent Robolectric recorded as started. Payment tests first register an order with
 * PayHelper, then check the shown result, the logged event, PayHelper's static order lists and the
 * app-wide flags. The share test checks that the reply is recognised and the entry closes.
 * BaseActivity.appReady is saved before each test and restored after it.
 */
package com.pririto.liuying.wxapi;

import static com.pririto.custom.LinkTestKit.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.pririto.custom.LinkTestKit;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.order.PayHelper;
import com.pririto.liuying.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat's answers reach WXPayEntryActivity (payments) and WXEntryActivity (shares) through the WeChat open SDK. */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntryTest {
    private Application app;
    /**
     * Holds the appReady value found before the test, so tearDown can put it back.
     */
    private boolean wasReady;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Started intents left by earlier tests are drained, so nextStarted returns this test's
        // intent.
        LinkTestKit.drainStarted();
        // the payment is made from the running app (past the agreement)
        wasReady = BaseActivity.appReady;
        BaseActivity.appReady = true;
    }

    @After
    public void tearDown() {
        BaseActivity.appReady = wasReady;
    }

    /** The intent WeChat sends back to the app's entry activity, built by the SDK's own channel. */
    private Intent wechatAnswer(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        // The response writes its fields into the bundle; the entry activity reads them back from
        // there.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.launchMode = 1;
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        // The intent returned is the one the channel started, aimed at entry in this app's
        // package.
        return nextStarted();
    }

    private Activity startOrderPayment(int type) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh entry in recentOrders gives each reply an order to clear or settle.
        PayHelper.recentOrders.add(new PayHelper.OrderEntry("order-" + System.nanoTime()));
        // WeChat is not installed here: the request is not sent, the pay type is kept for the answer
        PayHelper.payWithWeChat(type, caller, "wx-prepay-1");
        return caller;
    }

    private static PayResp payAnswer(int errCode, String errStr) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        // The prepay id matches the one startOrderPayment passes to payWithWeChat.
        resp.prepayId = "wx-prepay-1";
        return resp;
    }

    @Test
    public void unpaidAnswersShowTheirResult() {
        LinkTestKit.EventLog log = new LinkTestKit.EventLog();
        try {
            startOrderPayment(PayHelper.TYPE_ORDER);
            WXPayEntryActivity cancel = Robolectric.buildActivity(WXPayEntryActivity.class,
                    wechatAnswer(WXPayEntryActivity.class, payAnswer(-2, null))).setup().get();
            assertEquals("支付取消", ((TextView) cancel.findViewById(R.id.show_text)).getText().toString());
            assertEquals("支付结果", ((TextView) cancel.findViewById(R.id.tv_titlebar_title)).getText().toString());
            assertNotNull(log.find("WePayCancel"));
            // A cancelled payment empties recentOrders and leaves its page open with the cancel
            // text.
            assertTrue(PayHelper.recentOrders.isEmpty());
            assertFalse(cancel.isFinishing());

            startOrderPayment(PayHelper.TYPE_ORDER);
            WXPayEntryActivity fail = Robolectric.buildActivity(WXPayEntryActivity.class,
                    wechatAnswer(WXPayEntryActivity.class, payAnswer(-1, "签名错误"))).setup().get();
            // An error reply shows the error text after its prefix, and the page closes when the
            // title bar's back button is clicked.
            assertEquals("支付出错:签名错误", ((TextView) fail.findViewById(R.id.show_text)).getText().toString());
            assertNotNull(log.find("WePayFail"));
            assertTrue(PayHelper.pendingOrders.isEmpty());
            fail.findViewById(R.id.btn_titlebar_back).performClick();
            assertTrue(fail.isFinishing());
        } finally {
            log.close();
        }
    }

    @Test
    public void paidAnswersMarkTheOrderAndTheMembership() {
        LinkTestKit.EventLog log = new LinkTestKit.EventLog();
        try {
            startOrderPayment(PayHelper.TYPE_ORDER);
            WXPayEntryActivity order = Robolectric.buildActivity(WXPayEntryActivity.class,
                    wechatAnswer(WXPayEntryActivity.class, payAnswer(0, null))).setup().get();
            assertTrue(order.isFinishing());
            assertNotNull(log.find("WePaySuccess"));
            // A successful order moves from recentOrders to pendingOrders, the order list is
            // flagged for refresh in the default preferences, and the page closes at once.
            assertEquals(1, PayHelper.pendingOrders.size());
            assertTrue(PayHelper.recentOrders.isEmpty());
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("orderlist_need_refresh", false));
            assertTrue(BApp.showSplashAd);

            // Events from the first payment are cleared, so find matches the VIP payment's event.
            log.events.clear();
            startOrderPayment(PayHelper.TYPE_VIP);
            WXPayEntryActivity vip = Robolectric.buildActivity(WXPayEntryActivity.class,
                    wechatAnswer(WXPayEntryActivity.class, payAnswer(0, null))).setup().get();
            assertTrue(vip.isFinishing());
            assertNotNull(log.find("WePaySuccess"));
            // A VIP payment also sets BApp.enableTencent, enableUmeng and a positive
            // lastLaunchTime.
            assertTrue(BApp.enableTencent);
            assertTrue(BApp.enableUmeng);
            assertTrue(BApp.lastLaunchTime > 0);
        } finally {
            log.close();
            // PayHelper's order lists are static, so they are emptied here for later tests.
            PayHelper.pendingOrders.clear();
            PayHelper.recentOrders.clear();
        }
    }

    @Test
    public void shareAnswerIsReadAndTheEntryCloses() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Intent answer = wechatAnswer(WXEntryActivity.class, resp);
        // The command type extra shows that the SDK channel labelled the response as a
        // send-message reply before the entry read it.
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, answer.getIntExtra("_wxapi_command_type", 0));
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
    }
}
