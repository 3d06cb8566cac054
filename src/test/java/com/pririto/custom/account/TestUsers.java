/*
 * Sets the app up for tests and drives it the way a user would. appStarted resets the static app
 * state the tests depend on and must run before a sign-in. signIn calls it, registers a user on
 * stubserver and logs in through the login screen in password mode. tap and waitUntil pace the
 * interaction: tap waits out the double-tap guard, and waitUntil alternates main-looper runs with
 * real sleeps until a condition holds. The view helpers search visible text depth first.
 */
package com.pririto.custom.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.cart.CartManager;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.upload.UploadService;
import com.pririto.liuying.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import stubserver.AccountRoutes;
import stubserver.StubServer;

/**
 * Helpers of the shop and account tests: a user registered on the server stand-in and signed in through the
 * app's login screen, and waiting for real HTTP answers.
 */
public final class TestUsers {
    /**
     * Numbers start at 13900000000 plus an offset taken from the clock in steps of 100, and grow
     * by one per call, so they stay distinct within the process. Example: nanoTime % 1000000 =
     * 123456 gives the base 13912345600, and the first number is 13912345601.
     */
    private static final AtomicLong TEL = new AtomicLong(13900000000L + (System.nanoTime() % 1000000L) * 100);

    private TestUsers() {
    }

    public static String newTel() {
        return String.valueOf(TEL.incrementAndGet());
    }

    /**
     * The app as it is after its start: the server stand-in is up and the user has accepted the agreement on the
     * welcome screen (without that every screen hands back to the welcome flow on resume).
     */
    public static void appStarted() throws Exception {
        androidCallbacks();
        StubServer.startForApp();
        GuideTipPrefs.getInstance().setAppAgreement(true);
        BaseActivity.appReady = true;
        // the system binds screens to the running upload service
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), service.onBind(new Intent()));
        // Robolectric gives each test a new Application, so the host activity of the last test is
        // dropped and rebuilt on demand.
        host = null;
        // a new process: no cart state (a load left pending by an earlier test) carried over
        java.lang.reflect.Field cart = CartManager.class.getDeclaredField("instance");
        cart.setAccessible(true);
        cart.set(null, null);
        // nor an account request that an earlier test left unanswered
        AccountManager.setRequesting(AccountManager.getInstance(), false);
        AccountManager.setFresh(AccountManager.getInstance(), false);
        // and the home tab first, as MainActivity starts in a new process (a test may have left another tab)
        com.pririto.custom.main.MainActivity.currentTab = com.pririto.custom.main.MainActivity.HOME_TAB;
        com.pririto.custom.activity.BApp.lastLaunchTime = 0L; // no payment of an earlier test being confirmed
        com.pririto.custom.activity.BApp.enableTencent = false; // nor a pay answer waiting for a screen
        com.pririto.custom.activity.BApp.enableUmeng = false;
        // nor the upload tokens of an earlier test's user (signIn switches users without a sign-out)
        com.pririto.custom.upload.UploadTokenManager.refreshTokens(null);
        // nor the screens of an earlier test (of another Application) still listening on the event bus
        java.lang.reflect.Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // Iterates over a copy of the subscriber keys, because unregister removes entries from the
        // map being read. Any subscriber that is neither an Activity nor a Fragment attached to an
        // activity yields null and is always unregistered, as is any screen of an older
        // Application.
        for (Object screen : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            // This local host hides the static field of the same name.
            Activity host = screen instanceof Activity ? (Activity) screen
                    : screen instanceof Fragment ? ((Fragment) screen).getActivity() : null;
            if (host == null || host.getApplication() != RuntimeEnvironment.getApplication()) {
                EventBus.getDefault().unregister(screen);
            }
        }
    }

    /**
     * Retrofit hands its answers to the main thread on Android, which it recognises by the VM's name; on the
     * test JVM it would call back on OkHttp's threads. Its platform is picked once, when first loaded.
     */
    public static void androidCallbacks() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        // Class.forName initialises Platform while the VM name reads Dalvik. If Platform was
        // already loaded, nothing changes. The finally block puts the real name back even when
        // loading fails.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Built lazily by host() and cleared by appStarted.
     */
    private static Activity host;

    /** A screen of the app to start others from, as the callers (MainActivity, its tabs ...) do. */
    public static Activity host() {
        if (host == null) {
            host = Robolectric.buildActivity(Activity.class).setup().get();
        }
        return host;
    }

    /** The activity the host or the app started last (null when none). */
    public static Intent started() {
        // Looks at the host's own queue first, then at the application's.
        Intent intent = shadowOf(host()).getNextStartedActivity();
        return intent != null ? intent : nextStarted();
    }

    /** Registers a user (tel + password) on the server and signs in with them on the login screen. */
    public static AccountRoutes.UserRec signIn() throws Exception {
        // Resets the app state first, so every call starts from a fresh app start.
        appStarted();
        String tel = newTel();
        // The nickname ends with the last four digits of the number: for example, 13912345601
        // gives 5601.
        AccountRoutes.UserRec user = AccountRoutes.register(tel, "secret12", "买家" + tel.substring(7));
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.getLoginIntent(RuntimeEnvironment.getApplication())).setup();
        LoginActivity activity = login.get();
        // Switches to password mode, in which edit_code takes the password.
        activity.findViewById(R.id.txt_switch_login_mode).performClick();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(tel);
        ((EditText) activity.findViewById(R.id.edit_code)).setText("secret12");
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil("login", activity::isFinishing);
        // Takes the finished login screen through pause, stop and destroy, so it is not left
        // resumed.
        login.pause().stop().destroy();
        return user;
    }

    /** Taps a view as a user does: after the app's double-tap guard (400 ms) has passed. */
    public static void tap(View view) throws InterruptedException {
        // 410 ms is 10 ms past the guard.
        Thread.sleep(410);
        view.performClick();
    }

    /** Runs the main looper until the condition holds (at most 30 s: a busy machine may take that long). */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // runs what is due and lets the app's delayed messages and animations move on
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            // Gives request threads real time to run; advancing the looper clock alone does not
            // give them that time.
            Thread.sleep(20);
        }
        // One last run after the deadline, so a condition met at the very end still passes.
        // Otherwise the assertion fails and names what was awaited.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The first visible TextView (depth first) showing exactly this text, or null. */
    public static TextView findText(View view, String text) {
        // An invisible view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares the characters of any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All texts the view shows, joined by '|'. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text is followed by '|', so two TextViews showing A and B give A|B|.
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
