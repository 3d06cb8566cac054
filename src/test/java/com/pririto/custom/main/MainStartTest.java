/*
 * Drives the app's cold start under Robolectric against a stub server: each test launches
 * WelcomeActivity with the launcher intent, idles the main looper and follows the activities the
 * app starts through Screens. newProcess puts the static flags back (appReady, updateRequired,
 * needCheckUpdate, currentTab, the update manager and the signed-in account) so every test starts
 * like a fresh process. publishCurrentRelease closes the screens and republishes the baseline
 * release. MainRoutes.publish decides which update path the welcome screen takes, and
 * agreedAndGuideSeen writes the preferences that let a start skip both the agreement and the
 * guide. Server answers arrive off the main looper, so the tests poll with waitUntil or
 * beforeTheSplashEnds instead of idling once.
 */
package com.pririto.custom.main;

import static com.pririto.custom.account.TestUsers.findText;
import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.activity.WelcomeDetailActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.UpdateManager;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.AccountRoutes;
import stubserver.MainRoutes;
import stubserver.ShopRoutes;
import stubserver.StubServer;

/**
 * The start: BApp, WelcomeActivity (agreement, update check, home data), the guide pages after an upgrade and
 * MainActivity showing the home tab with what the server sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MainStartTest {
    /**
     * A new server for each test; firstHotWorkTitle reads its baseUrl so it queries the same data
     * the app shows.
     */
    private StubServer server;

    /** A new process: nothing agreed in it yet, no update decided, nobody signed in. */
    @Before
    public void newProcess() throws Exception {
        server = StubServer.startForApp();
        // firstStart asserts this turns true only after "同意" is tapped; left true by an earlier
        // test, that assertion would pass without the dialog.
        BaseActivity.appReady = false;
        // updateRequired is a static field of WelcomeActivity, so a forced update set in one test
        // would otherwise carry into the next.
        setUpdateRequired(false);
        UpdateManager.getInstance().release();
        // Set back to its value at a fresh process start, so each start goes through the update
        // step again.
        BApp.needCheckUpdate = true;
        // The first test reads the home list (R.id.data_layout), so MainActivity must open on the
        // home tab.
        MainActivity.currentTab = MainActivity.HOME_TAB;
        // Nobody is signed in at the start; the test that needs an account signs in itself.
        AccountManager.getInstance().logout();
    }

    @After
    public void publishCurrentRelease() throws Exception {
        // Closed first, so screens from this test stop receiving the app's events before the
        // statics below are reset.
        Screens.closeAll();
        // laterStart asserts this becomes true, so it is put back to false for the next test.
        WelcomeActivity.adAllowed = false;
        // Restores the baseline release, so a forced (141, 141) or offered (141, 100) release
        // published by a test does not reach the next test.
        MainRoutes.publish(140, 100, "修复已知问题", null);
        setUpdateRequired(false);
        UpdateManager.getInstance().release();
    }

    @Test
    public void firstStartGoesFromAgreementThroughGuideToHomeWithServerData() throws Exception {
        // A work with a unique title makes sure the server lists at least one hot work;
        // firstHotWorkTitle then asks the server which title comes first, because earlier tests
        // may have added works.
        SocialTestData.work(SocialTestData.user("首页作者"), "首页热门作品" + System.nanoTime(), 0);
        String hottest = firstHotWorkTitle();

        WelcomeActivity welcome = Screens.launch(WelcomeActivity.class, welcomeIntent());
        // Idling lets the welcome screen show its agreement dialog, which is then taken as the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog agreement = ShadowDialog.getLatestDialog();
        findText(agreement.getWindow().getDecorView(), "同意").performClick();
        assertTrue(BaseActivity.appReady);

        // first run of this version: the guide pages, the last one leads on
        Activity guide = Screens.launch(Screens.waitForStart(WelcomeDetailActivity.class));
        assertTrue(welcome.isFinishing());
        ((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(2);
        // Idling settles the page change, so the last page's "立即体验" button is laid out and can be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        findText(guide.getWindow().getDecorView(), "立即体验").performClick();

        Activity main = Screens.launch(Screens.waitForStart(MainActivity.class));
        RecyclerView home = main.findViewById(R.id.data_layout);
        // The home rows come from server answers, so the test polls until the goods row can be
        // scrolled to.
        waitUntil("hot goods", () -> Screens.scrollTo(home, "爆款相册·照片收纳") != null);
        // the goods row shows the shop's goods, the works the server's hottest first
        Set<String> goods = new HashSet<>();
        for (ShopRoutes.Product p : ShopRoutes.products()) {
            goods.add(p.title);
        }
        String shown = texts(home);
        // texts() separates view texts with "|", so this matches a whole product title and not
        // just part of a longer text.
        assertTrue(shown, goods.stream().anyMatch(t -> shown.contains("|" + t + "|")));
        // The server's hottest work may load after the goods row, so it gets its own wait.
        waitUntil("hot works", () -> Screens.scrollTo(home, hottest) != null);
        assertNotNull(Screens.scrollTo(home, "热门作品"));
        // The guide records the version it was shown for; agreedAndGuideSeen writes the same 6 so
        // that later starts skip the guide.
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(main).getInt("last_version", 0));
    }

    @Test
    public void laterStartGoesStraightToMainAfterTheSplash() throws Exception {
        agreedAndGuideSeen();
        // the third start may show a splash ad: the ad stand-in has none, the start goes on
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("setting_not_show_ad_count", 2).apply();

        WelcomeActivity welcome = Screens.launch(WelcomeActivity.class, welcomeIntent());
        // no ad to wait for, but the splash stays for its time
        while (!splashOver(welcome)) {
            assertFalse(welcome.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        Intent next = Screens.waitForStart(MainActivity.class);
        assertTrue(welcome.isFinishing());
        // With no ad shown, the welcome screen still records that ads are allowed.
        assertTrue(WelcomeActivity.adAllowed);
        assertNotNull(next);
    }

    @Test
    public void tooOldVersionMustUpdateAndDownloadsThePackage() throws Exception {
        // Unique bytes make sure the file read back below comes from this run's download and not
        // from a file left at the same path.
        byte[] apk = ("new build " + System.nanoTime()).getBytes("UTF-8");
        // A release whose second number is also 141 makes this start require the update before
        // anything else goes on.
        MainRoutes.publish(141, 141, "此版本已停用，请更新", apk);
        agreedAndGuideSeen();

        WelcomeActivity welcome = Screens.launch(WelcomeActivity.class, welcomeIntent());
        // The dialog must appear while the splash is still running, so the looper clock is kept
        // still while waiting.
        beforeTheSplashEnds("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(texts(dialog), findText(dialog, "必须更新版本"));
        assertNotNull(texts(dialog), findText(dialog, "退出应用"));
        // the splash is over, but the app does not go on
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        findText(dialog, "立即更新").performClick();
        // null accepts any start, because the install intent is matched by action and type below,
        // not by an activity class.
        Intent install = Screens.waitForStart(null);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded package is named after the published version, here 141.
        File file = new File(welcome.getExternalCacheDir(), "Update/liuying-141.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void newerVersionIsOfferedOnMainAndCanWait() throws Exception {
        // Only the first number is above the current release, so the update is offered on
        // MainActivity and the start is not blocked.
        MainRoutes.publish(141, 100, "新版本上线", null);
        agreedAndGuideSeen();

        Screens.launch(WelcomeActivity.class, welcomeIntent());
        Activity main = Screens.launch(Screens.waitForStart(MainActivity.class));
        waitUntil("update offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(texts(dialog), findText(dialog, "发现新版本"));
        findText(dialog, "以后再说").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "以后再说" only closes the dialog; MainActivity stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void refusingTheAgreementClosesTheAppAndTheNextStartAsksAgain() throws Exception {
        WelcomeActivity welcome = Screens.launch(WelcomeActivity.class, welcomeIntent());
        // No idle is needed before this lookup, because Screens.launch already idled the looper.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不同意").performClick();
        assertTrue(welcome.isFinishing());
        assertFalse(BaseActivity.appReady);
        // Refusing leaves the agreement flag unset, so the second launch below shows the dialog
        // again.
        assertTrue(GuideTipPrefs.getInstance().needsAppAgreement());

        Screens.launch(WelcomeActivity.class, welcomeIntent());
        View again = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(texts(again), findText(again, "同意"));
    }

    @Test
    public void startSignsOutAnAccountTheServerNoLongerKnowsAndOffersTheLogin() throws Exception {
        AccountRoutes.UserRec gone = TestUsers.signIn();
        // Removing the record makes the server no longer know the signed-in id, while the app
        // still holds it locally.
        AccountRoutes.users().remove(gone);
        TestUsers.appStarted();
        // Reset after TestUsers.appStarted, so this launch runs the welcome screen's start steps
        // like a new process.
        BaseActivity.appReady = false;
        agreedAndGuideSeen();

        Screens.launch(WelcomeActivity.class, welcomeIntent());
        // The account check must clear the current user id before the splash ends.
        beforeTheSplashEnds("account check", () -> TextUtils.isEmpty(Account.getCurrentUserId()));
        MainActivity main = (MainActivity) Screens.launch(Screens.waitForStart(MainActivity.class));
        assertTrue(TextUtils.isEmpty(Account.getCurrentUserId()));
        Dialog grant = ShadowDialog.getLatestDialog();
        // The login offer is a GrantDialogFragment found by its class-name tag; its "微信登录" button
        // leads to LoginActivity.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(GrantDialogFragment.class.getName()));
        findText(grant.getWindow().getDecorView(), "微信登录").performClick();
        Screens.waitForStart(LoginActivity.class);
    }

    // ---- helpers ----

    /** Waits for a server answer with the app's clock stopped: on a device it comes long before the 2.5 s splash ends. */
    private static void beforeTheSplashEnds(String what, java.util.function.BooleanSupplier answered) throws InterruptedException {
        // 250 rounds of 20 ms give up to 5 s of real time. idle() runs only tasks already due, so
        // server answers posted to the looper run while the 2.5 s splash timer never fires.
        for (int i = 0; i < 250 && !answered.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer: " + what, answered.getAsBoolean());
    }

    /** A start after the first: agreement given and this version's guide seen in an earlier run. */
    private static void agreedAndGuideSeen() {
        // Agreement given and last_version 6 match what a completed first start leaves behind; the
        // ad count of 1 marks one earlier start.
        GuideTipPrefs.getInstance().setAppAgreement(true);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("last_version", 6).putInt("setting_not_show_ad_count", 1).apply();
    }

    /** The launcher's intent. */
    private static Intent welcomeIntent() {
        // The same action and component the launcher uses, so WelcomeActivity handles it as a
        // normal start.
        return new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
    }

    /** The title of the first work the server lists as hot on the home page. */
    private String firstHotWorkTitle() throws Exception {
        // Posts the form for the first page (key 0) of 20 hot works, read directly with OkHttp and
        // bypassing the app.
        Request request = new Request.Builder().url(server.baseUrl + "api/service/FirstPageHotWorks")
                .post(new FormBody.Builder().add("key", "0").add("count", "20").build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // Takes the title of list[0]; an empty list would throw here, which is why the test
            // adds a work first.
            JsonElement first = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonArray("list").get(0);
            return first.getAsJsonObject().get("title").getAsString();
        }
    }

    /** The welcome screen's own record that its splash time is over. */
    private static boolean splashOver(WelcomeActivity welcome) {
        // Reads WelcomeActivity's private minSplashDone flag through Robolectric's
        // ReflectionHelpers.
        return ReflectionHelpers.getField(welcome, "minSplashDone");
    }

    private static void setUpdateRequired(boolean value) throws Exception {
        // The field is static, so it is written with a null target after being made accessible.
        java.lang.reflect.Field f = WelcomeActivity.class.getDeclaredField("updateRequired");
        f.setAccessible(true);
        f.set(null, value);
    }
}
