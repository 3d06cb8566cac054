/*
 * Feeds the push receivers and service the intents their SDKs would deliver, then checks what
 * reaches the stub server, the event log and the started activities. Registration ids must be
 * bound on the server to the signed-in user under the right channel. An arrived message must post
 * an unread-count update. A clicked message must route through RouterActivity to its screen, or
 * through WelcomeActivity carrying the command. setUp starts the stub server and drains the
 * started intents, so each test sees only the intents it causes.
 */
package com.pririto.custom.push;

import static com.pririto.custom.LinkTestKit.cmdJson;
import static com.pririto.custom.LinkTestKit.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.push.HmsMessageService;
import com.pririto.custom.LinkTestKit;
import com.pririto.custom.RouterActivity;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.social.UserActivity;
import com.pririto.custom.social.WorksDetailActivity;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;

import stubserver.AccountRoutes;
import stubserver.CoreRoutes;
import stubserver.StubServer;

/** The vendor push channels hand registration ids and messages to PushHelper; a tapped message opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The stub server must be up before any channel tries to bind an id or fetch counts.
        StubServer.startForApp();
        app = RuntimeEnvironment.getApplication();
        // Intents left over from earlier tests are dropped, so nextStarted returns only this
        // test's intents.
        LinkTestKit.drainStarted();
    }

    private void xiaomi(java.io.Serializable message, int type) {
        // Calls the receiver directly with the message and its type, under the SDK's own extra
        // keys. The type selects the handling: TYPE_ARRIVED or TYPE_CLICKED for messages, and 0
        // for the register commands.
        new MiPushMessageReceiver().onReceive(app, new Intent()
                .putExtra(PushMessageReceiver.KEY_MESSAGE, message).putExtra(PushMessageReceiver.KEY_MESSAGE_TYPE, type));
    }

    private static MiPushMessage xiaomiMessage(String cmdJson) {
        MiPushMessage m = new MiPushMessage();
        // The command JSON travels Base64-encoded under the "xmdata" key of the message's extras.
        m.setExtra(Collections.singletonMap("xmdata", Base64.getEncoder().encodeToString(cmdJson.getBytes(StandardCharsets.UTF_8))));
        return m;
    }

    /** The RouterActivity the channel started, run while the app is running; returns what it opened. */
    private static Intent routeStarted() {
        // The channel must start RouterActivity first; any other intent fails this assertion.
        Intent router = nextStarted();
        assertEquals(RouterActivity.class.getName(), router.getComponent().getClassName());
        ActivityController<RouterActivity> c = Robolectric.buildActivity(RouterActivity.class, router);
        // Not being task root makes the router behave as it does when the app is already running.
        shadowOf(c.get()).setIsTaskRoot(false);
        c.setup();
        // Idling the main looper runs the router's posted work, so the target screen's intent is
        // queued before nextStarted reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return nextStarted();
    }

    @Test
    public void registrationIdsAreBoundToTheSignedInUser() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();

        // Result code 0 with no reason is a successful register command carrying the id.
        xiaomi(new MiPushCommandMessage("register", Collections.singletonList("mi-reg-" + user.id), 0, null), 0);
        TestUsers.waitUntil("xiaomi binding", () -> CoreRoutes.pushRegOf("mi-reg-" + user.id) != null);
        assertEquals(user.id, CoreRoutes.pushRegOf("mi-reg-" + user.id).userId);
        assertEquals(PushHelper.CHANNEL_XIAOMI, CoreRoutes.pushRegOf("mi-reg-" + user.id).pushType);

        // The HMS token is passed as EXTRA_TOKEN, and startCommand delivers it to the service.
        Robolectric.buildService(XinmiHmsMessageService.class,
                new Intent().putExtra(HmsMessageService.EXTRA_TOKEN, "hms-" + user.id)).create().startCommand(0, 1);
        TestUsers.waitUntil("huawei binding", () -> CoreRoutes.pushRegOf("hms-" + user.id) != null);
        assertEquals(PushHelper.CHANNEL_HUAWEI, CoreRoutes.pushRegOf("hms-" + user.id).pushType);

        // vivo: only the first id is taken
        new VivoPushRevicer().onReceive(app, new Intent().putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, "vivo-" + user.id));
        TestUsers.waitUntil("vivo binding", () -> CoreRoutes.pushRegOf("vivo-" + user.id) != null);
        assertEquals(PushHelper.CHANNEL_VIVO, CoreRoutes.pushRegOf("vivo-" + user.id).pushType);
        // A second vivo id is sent after the first one is bound; the later assertNull shows it is
        // not bound.
        new VivoPushRevicer().onReceive(app, new Intent().putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, "vivo2-" + user.id));

        // a failed Xiaomi registration binds nothing
        xiaomi(new MiPushCommandMessage("register", Collections.singletonList("bad-" + user.id), 70000001L, "failed"), 0);
        // Nothing happens that could be waited for, so a fixed pause lets any stray binding land
        // before the absence checks.
        Thread.sleep(300);
        assertNull(CoreRoutes.pushRegOf("bad-" + user.id));
        assertNull(CoreRoutes.pushRegOf("vivo2-" + user.id));

        // signing out frees the device's id
        AccountManager.getInstance().logout();
        // Logout keeps the server record but clears its userId to an empty string.
        TestUsers.waitUntil("unbinding", () -> CoreRoutes.pushRegOf("vivo-" + user.id).userId.isEmpty());
    }

    @Test
    public void arrivedMessageRefreshesTheUnreadCounts() throws Exception {
        TestUsers.signIn();
        // The log records the MessageEvents that are posted; closing it in finally stops recording
        // even when an assertion fails.
        LinkTestKit.EventLog log = new LinkTestKit.EventLog();
        try {
            xiaomi(xiaomiMessage(cmdJson("msglist", "msgtype", "1")), PushMessageReceiver.TYPE_ARRIVED);
            TestUsers.waitUntil("count update", () -> log.find("MessageCountUpdate") != null);
            MessageEvent update = log.find("MessageCountUpdate");
            // Code 0 with non-null data is the update the arrived msglist command must produce.
            assertEquals(0, update.getCode());
            assertNotNull(update.getData());
        } finally {
            log.close();
        }
    }

    @Test
    public void tappedMessagesOpenTheirScreens() throws Exception {
        // A clicked gotoauthor command must open UserActivity with the openuid passed as
        // EXTRA_OPEN_UID.
        xiaomi(xiaomiMessage(cmdJson("gotoauthor", "openuid", "ou-push")), PushMessageReceiver.TYPE_CLICKED);
        Intent author = routeStarted();
        assertEquals(UserActivity.class.getName(), author.getComponent().getClassName());
        assertEquals("ou-push", author.getStringExtra("EXTRA_OPEN_UID"));

        // vivo: the notification's skip content is the intent the server set up
        String skip = new Intent().setClassName(app, RouterActivity.class.getName())
                .putExtra("EXTRA_VIVO_PUSH_DATA", "liuying://com.pririto.liuying/link/work/PB7007").toUri(Intent.URI_INTENT_SCHEME);
        // The skip content is an intent URI that names RouterActivity and holds a work link; the
        // receiver starts it, and the work number from the link's last segment arrives as
        // KEY_WORK_NO.
        new VivoPushRevicer().onReceive(app, new Intent().putExtra(OpenClientPushMessageReceiver.EXTRA_TITLE, "新作品")
                .putExtra(OpenClientPushMessageReceiver.EXTRA_SKIP_CONTENT, skip));
        Intent work = routeStarted();
        assertEquals(WorksDetailActivity.class.getName(), work.getComponent().getClassName());
        assertEquals("PB7007", work.getStringExtra("KEY_WORK_NO"));

        // the app is not running: the command goes through the start (WelcomeActivity, then MainActivity runs it)
        xiaomi(xiaomiMessage(cmdJson("msglist", "msgtype", "2")), PushMessageReceiver.TYPE_CLICKED);
        // The first started intent is followed to WelcomeActivity, which must carry the full
        // command JSON unchanged as EXTRA_CMD.
        Intent welcome = LinkTestKit.follow(nextStarted(), WelcomeActivity.class);
        assertEquals(cmdJson("msglist", "msgtype", "2"), welcome.getStringExtra("EXTRA_CMD"));
    }
}
