/*
 * Drives RouterActivity with app links in two states. When the app is already running, the router
 * forwards at once and finishes. On a cold start, the link is carried through the welcome screen
 * and MainActivity before it reaches its screen. Each routed intent is read back from the
 * application's started-activity queue, which setUp empties first. BaseActivity.appReady is
 * global, so it is saved before each test and restored after it.
 */
package com.pririto.custom;

import static com.pririto.custom.LinkTestKit.cmdJson;
import static com.pririto.custom.LinkTestKit.encoded;
import static com.pririto.custom.LinkTestKit.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.account.TestUsers;
import com.pririto.custom.main.MainActivity;
import com.pririto.custom.social.UserActivity;
import com.pririto.custom.social.WorksDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Links and notification uris handed to RouterActivity open their screens. */
@RunWith(RobolectricTestRunner.class)
public class RouterActivityTest {

    /**
     * Holds BaseActivity.appReady as it was before the test, and tearDown puts it back.
     */
    private boolean wasReady;

    @Before
    public void setUp() throws Exception {
        StubServer.startForApp();
        LinkTestKit.drainStarted();
        wasReady = BaseActivity.appReady;
    }

    @After
    public void tearDown() {
        // the agreement given here must not carry over to other tests of this JVM
        BaseActivity.appReady = wasReady;
    }

    /** The app runs (RouterActivity is not the task root): the link is routed at once. */
    private static Intent routeWhileRunning(String path) {
        // startWithUri only queues the router's intent. The next line takes it from the queue and
        // builds the activity itself.
        RouterActivity.startWithUri(RuntimeEnvironment.getApplication(), "liuying://com.pririto.liuying/" + path);
        ActivityController<RouterActivity> router = Robolectric.buildActivity(RouterActivity.class, nextStarted());
        shadowOf(router.get()).setIsTaskRoot(false);
        router.setup();
        // Runs the work the router posted, so its forwarding start and its finish are done before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(router.get().isFinishing());
        return nextStarted();
    }

    @Test
    public void linksOpenTheirScreensWhileTheAppRuns() throws Exception {
        Intent work = routeWhileRunning("link/work/PB1001");
        assertEquals(WorksDetailActivity.class.getName(), work.getComponent().getClassName());
        assertEquals("PB1001", work.getStringExtra("KEY_WORK_NO"));
        // The default of -1 makes a missing extra fail. A plain work link carries action 0, while
        // the like command sent through link/data carries 1.
        assertEquals(0, work.getIntExtra("EXTRA_ACTION", -1));

        // This is the same path as the first link, but the number has a different prefix, and it
        // is routed to WebViewActivity instead.
        Intent ecard = routeWhileRunning("link/work/EC2002");
        assertEquals(WebViewActivity.class.getName(), ecard.getComponent().getClassName());
        assertEquals("EC2002", ecard.getStringExtra("KEY_WORK_NO"));

        Intent user = routeWhileRunning("link/user/ou42");
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("ou42", user.getStringExtra("EXTRA_OPEN_UID"));

        // link/data: an encoded command; addlike opens the work with the like action
        Intent like = routeWhileRunning("link/data/" + encoded(cmdJson("addlike", "workno", "PB3003")));
        assertEquals(WorksDetailActivity.class.getName(), like.getComponent().getClassName());
        assertEquals("PB3003", like.getStringExtra("KEY_WORK_NO"));
        assertEquals(1, like.getIntExtra("EXTRA_ACTION", -1));

        // hms/data: an encoded command run through CmdHelper
        Intent social = routeWhileRunning("hms/data/" + encoded(cmdJson("gotosocialwork", "workno", "PB4004")));
        assertEquals(WorksDetailActivity.class.getName(), social.getComponent().getClassName());
        assertEquals("PB4004", social.getStringExtra("KEY_WORK_NO"));
    }

    @Test
    public void linkStartsTheAppFirstWhenItIsNotRunning() throws Exception {
        RouterActivity.startWithUri(RuntimeEnvironment.getApplication(), "liuying://com.pririto.liuying/link/user/ou77");
        Intent welcome = LinkTestKit.follow(nextStarted(), WelcomeActivity.class);
        // The welcome screen receives the untouched link as EXTRA_URI.
        assertEquals(Uri.parse("liuying://com.pririto.liuying/link/user/ou77"), welcome.getParcelableExtra("EXTRA_URI"));

        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // A missing or hidden dialog is accepted, so the test holds whether or not the agreement
        // is already stored.
        if (agreement != null && agreement.isShowing()) {
            // the first start asks for the agreement
            TestUsers.findText(agreement.getWindow().getDecorView(), "同意").performClick();
        }
        // Passing null makes follow only poll the queue for what the welcome screen starts.
        // MainActivity is then set up and is expected to forward to UserActivity with the uid from
        // the link.
        Intent main = LinkTestKit.follow(null, MainActivity.class);
        Intent user = LinkTestKit.follow(main, UserActivity.class);
        assertEquals("ou77", user.getStringExtra("EXTRA_OPEN_UID"));
    }
}
