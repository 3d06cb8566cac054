/*
 * Tests the drawer and home screens: about, customer service, settings, personal data, favourites
 * and the shop page. Each test starts the app or signs in through TestUsers and reaches a screen
 * through the same starter the app calls. open runs that starter, and launchNext takes the
 * recorded intent, checks that it names the expected class and launches it through Screens. The
 * tests check what each screen shows and what it leaves behind in preferences, files, the
 * clipboard, the account or the next started intent. After each test, all screens are closed and
 * AppLog's static file-logging flag is reset, so a test that turns logging on cannot affect later
 * tests.
 */
package com.pririto.custom.activity;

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
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.TestUsers;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.edit.TemplateManager;
import com.pririto.custom.main.MainActivity;
import com.pririto.custom.main.Screens;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.concurrent.TimeUnit;

import stubserver.AccountRoutes;
import stubserver.ShopRoutes;

/** The screens of the drawer and the home page: about, customer service, settings, personal data, favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AppScreensTest {

    @After
    public void fileLoggingOff() throws Exception {
        Screens.closeAll();
        // The flag is set through reflection, and the null target works because the field is
        // static.
        java.lang.reflect.Field f = AppLog.class.getDeclaredField("fileLoggingEnabled");
        f.setAccessible(true);
        f.set(null, false);
    }

    @Test
    public void aboutShowsTheVersionAndTheFourthLongPressTurnsOnFileLogging() throws Exception {
        TestUsers.appStarted();
        AboutActivity about = open(AboutActivity.class, () -> AboutActivity.start(SocialTestData.host()));
        assertEquals("留影 V2.17.0 (140)", String.valueOf(((android.widget.TextView) about.findViewById(R.id.product)).getText()));

        View icon = about.findViewById(R.id.icon);
        // Three long presses must not yet turn on file logging, which is checked by looking for
        // the debug line in the log files.
        for (int i = 0; i < 3; i++) {
            icon.performLongClick();
        }
        AppLog.debug("AboutTest", "third press");
        assertFalse(logText(about).contains("third press"));
        // The fourth long press turns file logging on, so a line logged afterwards is written to
        // the Logs directory.
        icon.performLongClick();
        AppLog.debug("AboutTest", "fourth press");
        assertTrue(logText(about).contains("fourth press"));
    }

    @Test
    public void homeServiceButtonShowsTheContactsAndCopiesTheQq() throws Exception {
        TestUsers.appStarted();
        MainActivity main = Screens.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The service entry is found by its text on the home fragment, not by an id.
        tap(findText(main.findViewById(R.id.main_fragment), "客服"));
        ServiceActivity service = launchNext(ServiceActivity.class);
        View root = service.getWindow().getDecorView();
        // The screen's texts are passed as the assertion message, so a failure shows what was
        // actually on screen.
        assertNotNull(texts(root), findText(root, "100000001"));
        assertNotNull(texts(root), findText(root, "service@mail.example"));

        service.findViewById(R.id.btn_copy_qq).performClick();
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("100000001", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        assertEquals("复制成功", TestUsers.lastToast());
    }

    @Test
    public void settingsKeepTheNetworkAndNotificationSwitches() throws Exception {
        TestUsers.appStarted();
        SettingActivity settings = openSettings();
        // On fresh preferences the no-WiFi network switch starts selected.
        assertTrue(settings.findViewById(R.id.network_setting).isSelected());
        tap(settings.findViewById(R.id.network_setting));
        tap(settings.findViewById(R.id.txt_notify));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        // The default passed here is true, so reading false proves the taps wrote false rather
        // than leaving the key unset.
        assertFalse(prefs.getBoolean("is_no_wifi_enable", true));
        assertFalse(prefs.getBoolean("IS_NOTIFY_ENABLE", true));
        // A new instance reads its switches from the preferences, showing that the choice persists
        // beyond the first screen.
        SettingActivity again = openSettings();
        assertFalse(again.findViewById(R.id.network_setting).isSelected());
        assertFalse(again.findViewById(R.id.txt_notify).isSelected());
    }

    @Test
    public void settingsPermissionPanelShowsTheGrantsAndSendsToTheSystemSettings() throws Exception {
        TestUsers.appStarted();
        // Only the camera permission is granted, so storage stays denied and shows "去设置".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        SettingActivity settings = openSettings();
        tap(settings.findViewById(R.id.rl_permission_manage));
        assertEquals("管理设备隐私授权", String.valueOf(((android.widget.TextView) settings.findViewById(R.id.tv_titlebar_title)).getText()));
        assertEquals("已开启", String.valueOf(((android.widget.TextView) settings.findViewById(R.id.tvCameraState)).getText()));
        assertEquals("去设置", String.valueOf(((android.widget.TextView) settings.findViewById(R.id.tvStorageState)).getText()));

        // a permission that is off: straight to the app's system settings
        tap(settings.findViewById(R.id.rlStorage));
        // A denied permission goes straight to the app's details page, addressed by a "package:"
        // URI.
        assertEquals("package:" + settings.getPackageName(), String.valueOf(TestUsers.nextStarted().getData()));
        // one that is on: the user confirms first
        tap(settings.findViewById(R.id.rlCamera));
        // A granted permission asks for confirmation first, and the latest dialog is that
        // confirmation.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(texts(dialog), findText(dialog, "关闭后，将无法拍摄照片及无法使用与该权限相关的功能"));
        findText(dialog, "关闭").performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, TestUsers.nextStarted().getAction());
    }

    @Test
    public void settingsClearTheDownloadedTemplatesAfterConfirming() throws Exception {
        TestUsers.appStarted();
        File template = new File(TemplateManager.getTemplatesDir(), "T1001");
        // mkdirs returns false when the directory already exists, so isDirectory keeps the check
        // passing in that case.
        assertTrue(template.mkdirs() || template.isDirectory());
        Files.write(new File(template, "template.json").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        SettingActivity settings = openSettings();

        tap(settings.findViewById(R.id.layout_clear));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(texts(dialog), findText(dialog, "清理模板"));
        findText(dialog, "清理").performClick();
        // The clearing finishes asynchronously, so the success toast is polled before the file is
        // checked.
        waitUntil("cache cleared", () -> "清理成功!".equals(TestUsers.lastToast()));
        assertFalse(template.exists());
    }

    @Test
    public void settingsLogOutAfterConfirming() throws Exception {
        TestUsers.signIn();
        SettingActivity settings = openSettings();
        tap(settings.findViewById(R.id.btn_logout));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(texts(dialog), findText(dialog, "确定退出当前账号?"));
        findText(dialog, "退出").performClick();
        // String.valueOf turns a null id into "null", and the replace maps it to "", so both a
        // null and an empty id pass.
        assertEquals("", String.valueOf(Account.getCurrentUserId()).replace("null", ""));
        assertTrue(settings.isFinishing());
        // signed out, the settings have no logout button
        assertEquals(View.GONE, openSettings().findViewById(R.id.btn_logout).getVisibility());
    }

    @Test
    public void revokingTheConsentForgetsAgreementAndAccountThenExits() throws Exception {
        TestUsers.signIn();
        SettingActivity settings = openSettings();
        tap(settings.findViewById(R.id.rl_privacy_revoke));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(texts(dialog), findText(dialog, "撤回同意隐私政策"));

        // The process exit that revoking triggers is caught by a temporary SecurityManager.
        // checkPermission allows everything else, while checkExit records the status and throws so
        // the JVM keeps running. The previous manager is restored in finally.
        SecurityManager before = System.getSecurityManager();
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            findText(dialog, "撤回并退出").performClick();
            // The agreement flag, the ready flag and the account are checked right after the
            // click, before the posted exit runs.
            assertTrue(GuideTipPrefs.getInstance().needsAppAgreement());
            assertFalse(BaseActivity.appReady);
            assertTrue(Account.getCurrentUserId() == null || Account.getCurrentUserId().isEmpty());
            try {
                // Idling the main looper for 100 ms runs the delayed exit, whose SecurityException
                // surfaces here.
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            } catch (SecurityException expected) {
                // the process would end here
            }
        } finally {
            System.setSecurityManager(before);
        }
        // The exit status must be 0; if the exit never ran, the slot would keep its initial -1.
        assertEquals(0, exitStatus[0]);
    }

    @Test
    public void personalInfoCountsTheDataTheServerKeeps() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        // Two addresses are stored on the server, so the shipping-data row must count 2.
        AccountRoutes.addAddress(me.id, "张三", me.tel, "北京市 北京市 朝阳区", "一号路1号");
        AccountRoutes.addAddress(me.id, "张三", me.tel, "上海市 上海市 浦东新区", "二号路2号");
        PersonalInfoActivity info = open(PersonalInfoActivity.class, () -> PersonalInfoActivity.start(SocialTestData.host()));
        tap(info.findViewById(R.id.rl_private_info));
        View list = info.findViewById(R.id.layout_detail);
        waitUntil("address count in " + texts(list), () -> findText(list, "已收集2条信息") != null);
        assertNotNull(texts(list), findText(list, "收货信息（收货地址、联系方式）"));
        // Another data row reports a count of one.
        assertNotNull(texts(list), findText(list, "已收集1条信息"));
        // back closes the list first, then the page
        info.onBackPressed();
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(info.isFinishing());
    }

    @Test
    public void favouritesListTheStowedGoodsInTheFirstOfTwoTabs() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        // The title includes the user id, so it differs between tests that sign in as different
        // users.
        ShopRoutes.Product goods = ShopRoutes.addProduct("收藏的相框" + me.id, "frame", 8, "6寸", 29.0);
        AccountRoutes.setStow(me.id, "prod", goods.id, true);
        FavoriteActivity favourites = open(FavoriteActivity.class, () -> FavoriteActivity.startFavorite(SocialTestData.host()));
        View root = favourites.getWindow().getDecorView();
        waitUntil("stowed goods", () -> findText(root, goods.title) != null);

        tap(favourites.findViewById(R.id.gonglue_layout));
        // The second tab moves the pager to index 1 and swaps which underline is visible.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) favourites.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.class_gonglue_line).getVisibility());
        assertEquals(View.GONE, favourites.findViewById(R.id.class_product_line).getVisibility());
    }

    @Test
    public void shopPageHandsStraightBackAsItsShopSdkIsNotThere() throws Exception {
        TestUsers.appStarted();
        // the orders screen's title button opens it with this intent
        MyTaoBaoActivity shop = Screens.launch(MyTaoBaoActivity.class, new Intent(SocialTestData.host(), MyTaoBaoActivity.class));
        // The shop page finishes during its own launch, so it is already finishing when
        // Screens.launch returns.
        assertTrue(shop.isFinishing());
    }

    // ---- helpers ----

    private static SettingActivity openSettings() {
        return open(SettingActivity.class, () -> SettingActivity.launch(SocialTestData.host()));
    }

    /** Runs the starter the app calls and launches the activity it asked for. */
    private static <T extends Activity> T open(Class<T> type, Runnable starter) {
        starter.run();
        return launchNext(type);
    }

    private static <T extends Activity> T launchNext(Class<T> type) {
        Intent next = TestUsers.nextStarted();
        // A wrong intent fails here instead of silently launching another screen.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Screens.launch(type, next);
    }

    private static String logText(Context context) throws Exception {
        StringBuilder sb = new StringBuilder();
        // listFiles returns null when the Logs directory does not exist yet, which yields an empty
        // text.
        File[] logs = new File(context.getCacheDir(), "Logs").listFiles();
        if (logs != null) {
            for (File f : logs) {
                sb.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }
}
