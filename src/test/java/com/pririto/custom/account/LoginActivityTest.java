/*
 * Exercises sign-in on LoginActivity against stubserver. It covers SMS code sign-in, password
 * sign-in and logout through AccountManager, refusals, and the daily account refresh. Each test
 * begins from appStarted, so no earlier test's screens, pending requests or listeners carry over.
 * Requests run over HTTP, so checks after a tap wait with waitUntil.
 */
package com.pririto.custom.account;

import static com.pririto.custom.account.TestUsers.lastToast;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pririto.custom.define.User;
import com.pririto.liuying.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestUsers.appStarted();
    }

    private LoginActivity open() {
        // Built from the app's own login intent and set up until resumed.
        return Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.getLoginIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    /** A new number gets an SMS code, signs in with it and the session is kept in the user store. */
    @Test
    public void smsCodeSignInKeepsTheSession() throws Exception {
        String tel = TestUsers.newTel();
        LoginActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(tel);
        TestUsers.tap(activity.findViewById(R.id.btn_get_code));
        waitUntil("sms code", () -> AccountRoutes.smsCodeOf(tel) != null);

        ((EditText) activity.findViewById(R.id.edit_code)).setText(AccountRoutes.smsCodeOf(tel));
        TestUsers.tap(activity.findViewById(R.id.btn_login));
        waitUntil("login", activity::isFinishing);

        // The screen finishes with RESULT_OK on success.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        User user = AccountManager.getInstance().getUser();
        assertEquals(tel, user.getTel());
        assertEquals(user.getId(), Account.getCurrentUserId());
        // Reading back from storage shows that the session was kept, not only the user in memory.
        User stored = AccountManager.getInstance().readUserFromStorage();
        assertEquals(user.getId(), stored.getId());
        assertEquals(user.getSession(), stored.getSession());
        assertTrue(stored.isLogin());
    }

    /** Password sign-in keeps the password DES-encrypted in the store; logging out clears the session. */
    @Test
    public void passwordSignInStoresTheSecretEncryptedAndLogoutClearsIt() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        AccountManager manager = AccountManager.getInstance();
        assertEquals(user.id, manager.getUid());
        // The stored raw property differs from the typed password, yet readUserFromStorage gives
        // the password back, so the stored form can be reversed.
        String raw = manager.getProperty("user.pwd");
        assertFalse(raw.isEmpty());
        assertNotEquals("secret12", raw);
        assertEquals("secret12", manager.readUserFromStorage().getPwd());

        manager.logout();
        assertNull(manager.getUser());
        assertEquals("", Account.getCurrentUserId());
        // Either a missing or an empty uid property counts as cleared.
        assertTrue(manager.getProperty("user.uid") == null || manager.getProperty("user.uid").isEmpty());
    }

    /** A short phone number is refused before any request; a wrong password is refused by the server. */
    @Test
    public void refusesBadPhoneAndWrongPassword() throws Exception {
        String tel = TestUsers.newTel();
        AccountRoutes.register(tel, "right-pwd", "x");
        LoginActivity activity = open();
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(tel.substring(1));
        TestUsers.tap(activity.findViewById(R.id.btn_get_code));
        assertEquals("请输入正确的手机号", lastToast());
        // No code is stored for that number, which shows that nothing reached the server.
        assertNull(AccountRoutes.smsCodeOf(tel.substring(1)));

        TestUsers.tap(activity.findViewById(R.id.txt_switch_login_mode));
        ((EditText) activity.findViewById(R.id.edit_phone)).setText(tel);
        ((EditText) activity.findViewById(R.id.edit_code)).setText("wrong-pwd");
        TestUsers.tap(activity.findViewById(R.id.btn_login));
        waitUntil("refusal", () -> "手机号或密码错误".equals(lastToast()));
        // The screen stays open after a refused password.
        assertFalse(activity.isFinishing());
    }

    /** The signed-in account is fetched from the server once a day; within the day the stored one answers. */
    @Test
    public void accountIsRefreshedOncePerDay() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        AccountManager manager = AccountManager.getInstance();
        // A one-element array, so the anonymous listener can write the answer that the test polls.
        String[] seen = new String[1];
        AccountManager.LoginListener listener = new AccountManager.LoginListener() {
            @Override
            public void onSuccess4(Account account) {
                seen[0] = account.getNiname();
            }

            @Override
            public void onFailure2() {
                seen[0] = "failed";
            }
        };
        user.niname = "第一天";
        // Setting the time two days back (2 * 86400000 ms = 172800000 ms) makes the last check
        // older than a day, so the next request goes to the server.
        AccountManager.setLastCheckTime(manager, System.currentTimeMillis() - 2 * 86400000L);
        manager.requestAccount(listener);
        waitUntil("first fetch", () -> "第一天".equals(seen[0]));

        user.niname = "同一天改名";
        seen[0] = null;
        // Within the same day the stored account answers, so the new name on the server is not
        // seen.
        manager.requestAccount(listener);
        waitUntil("cached answer", () -> seen[0] != null);
        assertEquals("第一天", seen[0]);

        AccountManager.setLastCheckTime(manager, System.currentTimeMillis() - 2 * 86400000L);
        seen[0] = null;
        manager.requestAccount(listener);
        waitUntil("next day", () -> "同一天改名".equals(seen[0]));
        // The second fetch also rewrote the stored user.
        assertEquals("同一天改名", manager.readUserFromStorage().getNiname());
    }
}
