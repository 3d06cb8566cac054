/*
 * Exercises MainActivity for a signed-in user against the test server. Before each test the
 * welcome ad and the update check are switched off and the current tab is set back to home. Each
 * test seeds server data first, such as goods, orders, works, follows, likes and coupons, then
 * starts the activity through startMain and drives it with taps. Screens.waitForStart catches the
 * intents it starts and Screens.launch runs them. Screens.closeAll after each test shuts what was
 * left open, so no screen takes a later test's events.
 */
package com.pririto.custom.main;

import static com.pririto.custom.account.TestUsers.findText;
import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static com.pririto.custom.main.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentActivity;

import com.pririto.custom.account.AccountActivity;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.BindTipDialog;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.account.TestUsers;
import com.pririto.custom.order.TestOrders;
import com.pririto.custom.activity.AboutActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.CouponsActivity;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.PersonalInfoActivity;
import com.pririto.custom.activity.SettingActivity;
import com.pririto.custom.activity.ShareDialogFragment;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.account.UserFavoriteActivity;
import com.pririto.custom.address.AddrListActivity;
import com.pririto.custom.recyclebin.RecycleBinActivity;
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

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.AccountRoutes;
import stubserver.ShopRoutes;
import stubserver.StubServer;
import stubserver.WorksRoutes;

/** MainActivity of a signed-in user: its tabs, its drawer, the message count it polls, the red packet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MainActivityTest {
    /**
     * Set afresh for each test; the tests seed server data under its id, and the phone-binding
     * test clears its tel.
     */
    private AccountRoutes.UserRec user;

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Before
    public void signedIn() throws Exception {
        WelcomeActivity.adAllowed = false;
        BApp.needCheckUpdate = false;
        MainActivity.currentTab = MainActivity.HOME_TAB;
        user = TestUsers.signIn();
    }

    @Test
    public void tabsShowTheirPagesWithServerData() throws Exception {
        // nanoTime makes titles unique, so findText cannot match goods or works left by other
        // tests.
        ShopRoutes.Product goods = ShopRoutes.addProduct("商城新品相框" + System.nanoTime(), "frame", 8, "8寸", 49.0);
        // The order is placed and left unpaid, which the orders tile later counts as 1.
        TestOrders.place(user.id, goods, 1, AccountRoutes.addAddress(user.id, "张三", user.tel, "北京市 北京市 朝阳区", "一号路1号"));
        String work = "我的音乐相册" + System.nanoTime();
        WorksRoutes.addWork(user.id, java.util.Collections.singletonMap("title", work));
        AccountRoutes.UserRec author = SocialTestData.user("关注的作者");
        String followed = "关注作者的新作" + System.nanoTime();
        SocialTestData.work(author, followed, 0);
        // Following the author is what puts their new work on the social tab's follow page.
        post("api/service/AddFollow", "userid", user.id, "followto_openuid", author.id, "isfollow", "1");
        MainActivity main = startMain();

        tap(main.findViewById(R.id.tab_indicator_1));
        // The mall, social and my tabs all draw into other_fragment; the home tab uses
        // main_fragment.
        View other = main.findViewById(R.id.other_fragment);
        waitUntil("mall goods", () -> findText(other, goods.title) != null);

        tap(main.findViewById(R.id.tab_indicator_2));
        // the social tab opens on the hot works; the followed authors' works are on its follow page
        waitUntil("social tab", () -> other.findViewById(R.id.btn_social_follow) != null);
        tap(other.findViewById(R.id.btn_social_follow));
        waitUntil("followed author's work", () -> findText(other, followed) != null);
        tap(main.findViewById(R.id.tab_indicator_4));
        assertNotNull(texts(other), findText(other, "更多"));
        // the unpaid order counts on the orders tile
        TextView orders = other.findViewById(R.id.orderNumberView);
        // The tile must be shown and read exactly "1" for the single unpaid order.
        waitUntil("order count", () -> orders.isShown() && "1".contentEquals(orders.getText()));
        // and the user's own works are listed below
        waitUntil("my work", () -> Screens.scrollTo(other.findViewById(R.id.data_list_layout), work) != null);
        tap(main.findViewById(R.id.tab_indicator_0));
        // Going back to the home tab must show main_fragment and leave the activity running.
        assertTrue(main.findViewById(R.id.main_fragment).isShown());
        assertFalse(main.isFinishing());
    }

    @Test
    public void myTabHeaderOpensTheAccountPage() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.tab_indicator_4));
        View other = main.findViewById(R.id.other_fragment);
        // The header's edit label appears only once the account has loaded, so the test waits for
        // it to be shown before tapping.
        waitUntil("header", () -> findText(other, "编辑") != null && findText(other, "编辑").isShown());
        View header = other.findViewById(R.id.account_layout);
        assertNotNull(findText(header, "编辑"));
        tap(header);
        // The account page must stay open after it starts, not close at once.
        assertFalse(Screens.launch(Screens.waitForStart(AccountActivity.class)).isFinishing());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.tab_indicator_4));
        // The "更多" entry on the my tab opens the right-hand drawer.
        tap(findText(main.findViewById(R.id.other_fragment), "更多"));
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // 60 frames of 16 ms let about 960 ms of animation pass, and computeScroll after each one
        // moves the drawer's scroller on.
        for (int frame = 0; frame < 60; frame++) {
            // the slide-in runs frame by frame as the screen is drawn
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.main_right_drawer_layout)));

        // Insertion order is kept, so the entries are tapped in the listed order and a failure
        // names the first broken one.
        Map<Integer, Class<? extends Activity>> entries = new LinkedHashMap<>();
        entries.put(R.id.walletLayout, NormalActivity.class);
        entries.put(R.id.my_favorite, UserFavoriteActivity.class);
        entries.put(R.id.recycle_bin, RecycleBinActivity.class);
        entries.put(R.id.my_address, AddrListActivity.class);
        entries.put(R.id.my_coupon_view, CouponsActivity.class);
        entries.put(R.id.feedback_view, WebViewActivity.class);
        entries.put(R.id.about_view, AboutActivity.class);
        entries.put(R.id.rl_user_agreement, WebViewActivity.class);
        entries.put(R.id.rl_privacy_agreement, WebViewActivity.class);
        entries.put(R.id.rl_user_info, PersonalInfoActivity.class);
        entries.put(R.id.rl_sdk_info, WebViewActivity.class);
        entries.put(R.id.setting_view, SettingActivity.class);
        entries.put(R.id.vip_center_view, WebViewActivity.class);
        for (Map.Entry<Integer, Class<? extends Activity>> e : entries.entrySet()) {
            // The label is read before the tap so a failure message can name the entry.
            TextView label = findLabel(main.findViewById(e.getKey()));
            tap(main.findViewById(e.getKey()));
            Intent intent;
            try {
                intent = Screens.waitForStart(e.getValue());
            } catch (AssertionError error) {
                // A missing start is reported with the entry's label and the last toast, which
                // often says why nothing opened.
                throw new AssertionError(label.getText() + " (toast " + TestUsers.lastToast() + "): " + error.getMessage(), error);
            }
            Activity screen = Screens.launch(intent);
            // Idling runs what the screen posted while starting, so a screen that closes itself is
            // caught by the next check.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(label.getText() + " closed at once", screen.isFinishing());
        }

        tap(main.findViewById(R.id.goto_market_view));
        Intent market = Screens.waitForStart(null);
        assertEquals("market://details?id=" + main.getPackageName(), String.valueOf(market.getData()));

        tap(main.findViewById(R.id.share_view));
        shadowOf(Looper.getMainLooper()).idle();
        // Share shows ShareDialogFragment, found by its class name as the tag.
        assertNotNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(ShareDialogFragment.class.getName()));
    }

    @Test
    public void unreadMessageCountIsPolledIntoTheBadge() throws Exception {
        // The user owns this work, so other users' likes on it count as messages to them.
        Map<String, Object> work = SocialTestData.work(user, "我的作品" + System.nanoTime(), 0);
        MainActivity main = startMain();
        TextView badge = main.findViewById(R.id.txt_messages_count_main);
        // the first count's answer puts the next poll two minutes after its arrival
        waitUntil("first count", () -> ReflectionHelpers.getField(main, "messagesCount") != null);
        // Nothing is unread yet, so the badge stays hidden.
        assertFalse(badge.isShown());

        // each poll, two minutes after the last, shows what the server counts by then
        post("api/service/addlike", "userid", SocialTestData.user("点赞人一").id, "workno", String.valueOf(work.get("workno")), "islike", "1");
        // 121 seconds of main-looper time pass the two-minute, 120-second poll delay by one
        // second, so exactly one more poll runs and picks up the like.
        shadowOf(Looper.getMainLooper()).idleFor(121, TimeUnit.SECONDS);
        waitUntil("badge 1", () -> badge.isShown() && "1".contentEquals(badge.getText()));
        post("api/service/addlike", "userid", SocialTestData.user("点赞人二").id, "workno", String.valueOf(work.get("workno")), "islike", "1");
        shadowOf(Looper.getMainLooper()).idleFor(121, TimeUnit.SECONDS);
        // The second poll must show both likes.
        waitUntil("badge 2", () -> "2".contentEquals(badge.getText()));

        // the bell opens the message centre, its like tile counts the same two
        tap(main.findViewById(R.id.messages_layout_main));
        Activity messages = Screens.launch(Screens.waitForStart(NormalActivity.class));
        TextView likes = messages.findViewById(R.id.txt_message_like_count);
        // The message centre's like tile must show the same count of 2 as the badge.
        waitUntil("like count", () -> likes.isShown() && "2".contentEquals(likes.getText()));
    }

    @Test
    public void firstLoginWithCouponsShowsTheRedPacket() throws Exception {
        // The coupon exists before MainActivity starts, so the first-login check finds it.
        ShopRoutes.addCoupon(user.id, "新人红包", 10, 0, null);
        MainActivity main = startMain();
        waitUntil("red packet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(texts(dialog), findText(dialog, "一大波红包已放入你的账号，快去冲印吧"));
        // The dialog's button must open the coupon list.
        findText(dialog, "查看").performClick();
        Screens.launch(Screens.waitForStart(CouponsActivity.class));

        // only the first login asks
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("is_first_login", true));
    }

    @Test
    public void homeAllGoodsOpensTheMallPageWhichGoesBack() throws Exception {
        ShopRoutes.Product goods = ShopRoutes.addProduct("全部商品里的相框" + System.nanoTime(), "frame", 8, "6寸", 39.0);
        MainActivity main = startMain();
        RecyclerView home = main.findViewById(R.id.data_layout);
        waitUntil("goods section", () -> Screens.scrollTo(home, "全部商品") != null);
        tap(Screens.scrollTo(home, "全部商品"));

        Activity mall = Screens.launch(Screens.waitForStart(BaseFragmentActivity.class));
        View page = mall.getWindow().getDecorView();
        waitUntil("goods", () -> findText(page, goods.title) != null);
        tap(findText(page, "返回"));
        assertTrue(mall.isFinishing());
    }

    @Test
    public void accountWithoutPhoneIsAskedOncePerRunToBindOne() throws Exception {
        // Both flags record that a prompt was already shown in this run, so clearing them lets
        // this test see the first prompt.
        BApp.phoneBindPrompted = false;
        BApp.unionBindPrompted = false;
        // The phone is cleared both on the server record and in AccountManager.
        user.tel = "";
        AccountManager.getInstance().setPhone("");
        MainActivity main = startMain();
        waitUntil("bind tip", () -> main.getSupportFragmentManager().findFragmentByTag(BindTipDialog.class.getName()) != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(texts(dialog), findText(dialog, "为了确保手机和微信账号互通\n请尽快绑定手机"));
        // The first dialog instance is kept so the repeat can be told apart from it.
        Object first = main.getSupportFragmentManager().findFragmentByTag(BindTipDialog.class.getName());
        findText(dialog, "绑定手机").performClick();
        Intent bind = Screens.waitForStart(LoginActivity.class);
        // back from the bind screen without a phone: the prompt comes again
        shadowOf(main).receiveResult(bind, Activity.RESULT_CANCELED, null);
        // A different instance under the same tag means the prompt was shown again, not that the
        // first one was still there.
        waitUntil("bind tip again", () -> {
            Object tip = main.getSupportFragmentManager().findFragmentByTag(BindTipDialog.class.getName());
            return tip != null && tip != first;
        });

        // A second start in the same run waits two seconds of looper time and must find no bind
        // tip.
        MainActivity again = startMain();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag(BindTipDialog.class.getName()));
    }

    private static MainActivity startMain() {
        // An explicit intent to MainActivity with no extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Screens.launch(MainActivity.class, intent);
    }

    /** The label of a drawer entry (the entry itself or its first child). */
    private static TextView findLabel(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        return (TextView) ((android.view.ViewGroup) view).getChildAt(0);
    }

    /** What a user did in their app earlier (likes, follows): a form request to the server. */
    private static void post(String path, String... keysAndValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(StubServer.startForApp().baseUrl + path).post(form.build()).build();
        new OkHttpClient().newCall(request).execute().close();
    }
}
