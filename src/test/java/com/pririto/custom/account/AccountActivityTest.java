/*
 * Checks the account screens against the HTTP routes of stubserver. Each test signs in a fresh
 * user, drives AccountActivity or the screens it opens (PhoneActivity, LoginActivity in bind mode,
 * BindInfoActivity) by tapping views, and then reads both the page and the user record the server
 * keeps. The tests set that record up before opening a page and poll it after a tap. Answers
 * arrive asynchronously, so every check after a request goes through waitUntil. closeScreens stops
 * finished pages from taking late answers in the next test.
 */
package com.pririto.custom.account;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.main.Screens;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubserver.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    /** Closed screens no longer take the answers of their requests. */
    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    /** Opens the account page with the intent the drawer's avatar entry builds. */
    private static AccountActivity open() {
        // launch starts the page from the shared host activity. The intent is then taken from the
        // started queue and built through Screens.launch.
        AccountActivity.launch(TestUsers.host(), 0);
        Intent intent = TestUsers.nextStarted();
        return Screens.launch(AccountActivity.class, intent);
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Dialog fragments are added by a later commit, so callers poll this method. The first
        // fragment of the type wins, and it returns null when there is none.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void editsNicknameAndSignatureOnTheServer() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        AccountActivity activity = open();

        TestUsers.tap(activity.findViewById(R.id.layout_nickname));
        TestUsers.waitUntil("editor", () -> fragment(activity, TextEditDialog.class) != null);
        TextEditDialog editor = fragment(activity, TextEditDialog.class);
        ((EditText) editor.getView().findViewById(R.id.custom_edit_text)).setText("新昵称");
        TestUsers.tap(editor.getView().findViewById(R.id.custom_btn_ok));
        // Polls the server's record rather than the page, so the name counts as arrived once the
        // route has stored it.
        waitUntil("nickname saved", () -> "新昵称".equals(user.niname));
        // the page closes the editor once the server has taken the name
        waitUntil("editor closed", () -> fragment(activity, TextEditDialog.class) == null);
        // The page shows the saved name once the editor is gone.
        assertEquals("新昵称", ((TextView) activity.findViewById(R.id.account_nickname)).getText().toString());

        TestUsers.tap(activity.findViewById(R.id.layout_account_sign));
        waitUntil("sign editor", () -> fragment(activity, TextEditDialog.class) != null);
        TextEditDialog signEditor = fragment(activity, TextEditDialog.class);
        ((EditText) signEditor.getView().findViewById(R.id.custom_edit_text)).setText("记录生活");
        TestUsers.tap(signEditor.getView().findViewById(R.id.custom_btn_ok));
        waitUntil("sign saved", () -> "记录生活".equals(user.usersign));
    }

    @Test
    public void uploadsThePickedAvatar() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        AccountActivity activity = open();
        TestUsers.tap(activity.findViewById(R.id.layout_avatar));
        // The tap starts the picker for a result. Its intent is handed back to receiveResult
        // further down as the request being answered.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());

        File file = new File(activity.getCacheDir(), "avatar.jpg");
        // A real 64x64 JPEG is written to the cache directory, so the page receives the path of an
        // actual image file.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Delivers the picker's answer: result code 1004 and a one-item list under
        // extra_result_items.
        shadowOf(activity).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", items));

        waitUntil("avatar uploaded", () -> !user.facepic.isEmpty());
        // This is a second wait: the server gets the picture first, and the local account then
        // stores the same value.
        waitUntil("face stored", () -> user.facepic.equals(AccountManager.getInstance().getFace()));
    }

    /** The server's bind state reaches the page on refresh; unbinding QQ is confirmed, then sent. */
    @Test
    public void unbindsQqAndCopiesPersonalInfo() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        // The qqId is set on the server before the page opens, so the page must pick it up on its
        // refresh.
        user.qqId = "qq-" + user.id;
        AccountActivity activity = open();
        // The test reads isSelected on the state view as the bound state.
        waitUntil("qq bound", () -> activity.findViewById(R.id.qqBindStateView).isSelected());

        TestUsers.tap(activity.findViewById(R.id.layout_qq));
        waitUntil("confirm", () -> fragment(activity, MessageDialogFragment.class) != null);
        MessageDialogFragment confirm = fragment(activity, MessageDialogFragment.class);
        TestUsers.tap(confirm.getView().findViewById(R.id.custom_btn_ok));
        // the screen takes no other request until it has the answer (one flag for all of them)
        waitUntil("unbound", () -> user.qqId.isEmpty() && !activity.findViewById(R.id.qqBindStateView).isSelected());

        TestUsers.tap(activity.findViewById(R.id.tvCopyPersonalInfo));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        waitUntil("personal info", () -> clipboard.hasPrimaryClip());
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text is passed as the message, so a failure shows what was copied.
        assertTrue(text, text.contains("用户ID: " + user.id));
        assertTrue(text, text.contains(user.tel));
    }

    @Test
    public void logsOutAfterConfirming() throws Exception {
        TestUsers.signIn();
        AccountActivity activity = open();
        TestUsers.tap(activity.findViewById(R.id.btn_logout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TestUsers.tap(TestUsers.findText(dialog.getWindow().getDecorView(), "退出"));
        // This is checked right after the tap with no wait, so the finishing and the sign-out
        // happen within the dialog's click.
        assertTrue(activity.isFinishing());
        assertNull(AccountManager.getInstance().getUser());
        // After sign-out the current id is the empty string, not null.
        assertEquals("", Account.getCurrentUserId());
    }

    /** Password set through PhoneActivity with the SMS code; the new password then signs in. */
    @Test
    public void setsPasswordWithSmsCode() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        PhoneActivity.launch(TestUsers.host(), 4);
        PhoneActivity activity = Screens.launch(PhoneActivity.class, TestUsers.nextStarted());
        TestUsers.tap(activity.findViewById(R.id.btn_get_code));
        // The server records the code per number. Reading it back lets the test type what a user
        // would receive.
        waitUntil("code", () -> AccountRoutes.smsCodeOf(user.tel) != null);
        ((EditText) activity.findViewById(R.id.edit_code)).setText(AccountRoutes.smsCodeOf(user.tel));
        ((EditText) activity.findViewById(R.id.edit_password)).setText("newpass88");
        ((EditText) activity.findViewById(R.id.edit_password_confirm)).setText("newpass88");
        TestUsers.tap(activity.findViewById(R.id.btn_submit));
        waitUntil("saved", activity::isFinishing);
        // The password reaches the server record unchanged.
        assertEquals("newpass88", user.pwd);
        assertEquals("密码设置成功", TestUsers.lastToast());
    }

    /** The file-name editor drops a chunk with an illegal character and a leading dot; names are cut to the limit. */
    @Test
    public void fileNameEditorFiltersIllegalInput() throws Exception {
        TestUsers.signIn();
        AccountActivity activity = open();
        TextEditDialog dialog = TextEditDialog.showTextEditDialogWithOptions(activity.getSupportFragmentManager(),
                "文件名", "", 10, false, null, null, true, true);
        // Runs the fragment commit so that getView below is not null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        EditText input = dialog.getView().findViewById(R.id.custom_edit_text);
        // Each setText passes through the field's input, and the whole text is refused, not only
        // the ':'.
        input.setText("a:b");
        assertEquals("", input.getText().toString());
        input.setText(".hidden");
        assertEquals("", input.getText().toString());
        // With a limit of 10, the 14 characters given are cut to 4 + 4 + 2.
        input.setText("旅行记录2024年夏天的海边");
        assertEquals("旅行记录2024年夏", input.getText().toString());
        // The static cut drops ':' and '/' to give abc.txt, and then keeps 4 characters: abc.
        assertEquals("abc.", TextEditDialog.truncateFileName("a:b/c.txt", 4));
        // Using the editor leaves the account page open.
        assertFalse(activity.isFinishing());
    }

    /** Changing the phone: confirmed on the account page, then the bind mode of the login screen with an SMS code. */
    @Test
    public void changesThePhoneWithSmsCode() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        AccountActivity activity = open();
        TestUsers.tap(activity.findViewById(R.id.layout_phone));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button with that label in the confirm dialog starts the login screen in bind mode.
        TestUsers.tap(TestUsers.findText(dialog.getWindow().getDecorView(), "更换"));
        Intent bind = TestUsers.nextStarted();
        assertEquals(LoginActivity.class.getName(), bind.getComponent().getClassName());
        LoginActivity login = Screens.launch(LoginActivity.class, bind);
        // The login button's label shows that the screen is in bind mode.
        assertEquals("绑定", ((TextView) login.findViewById(R.id.btn_login)).getText().toString());

        // This number differs from every number the process handed out before.
        String tel = TestUsers.newTel();
        ((EditText) login.findViewById(R.id.edit_phone)).setText(tel);
        TestUsers.tap(login.findViewById(R.id.btn_get_code));
        waitUntil("code", () -> AccountRoutes.smsCodeOf(tel) != null);
        ((EditText) login.findViewById(R.id.edit_code)).setText(AccountRoutes.smsCodeOf(tel));
        TestUsers.tap(login.findViewById(R.id.btn_login));
        waitUntil("bound", login::isFinishing);
        assertEquals(tel, user.tel);
        // Both the server record and the local account take the new number.
        assertEquals(tel, AccountManager.getInstance().getPhone());
    }

    /**
     * A QQ id already bound to another account: the server answers a ticket, BindInfoActivity shows that
     * account and, confirmed, moves the binding to the signed-in user.
     */
    @Test
    public void movesABindingAfterConfirming() throws Exception {
        AccountRoutes.UserRec other = AccountRoutes.register(TestUsers.newTel(), "pw123456", "旧账号");
        other.qqId = "qq-shared-" + other.id;
        AccountRoutes.UserRec user = TestUsers.signIn();

        // Calls the bind route directly, with the app's own request params and OkHttp client, to
        // get the ticket that a bind attempt for an id that is already taken produces.
        java.util.Map<String, Object> params = com.pririto.custom.define.DataHelper.createParams(user.id);
        params.put("qq_id", other.qqId);
        params.put("bindtype", "qq");
        // execute runs the call on the test thread, so the result is ready on the next line.
        LoginActivity.BindResult result = new retrofit2.Retrofit.Builder().baseUrl(stubserver.StubServer.startForApp().baseUrl)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .client(com.pririto.custom.server.OkHttpUtil.getDefaultClient()).build()
                .create(com.pririto.custom.server.AccountApi.class).bindAccount(params).execute().body().data;

        BindInfoActivity.start(TestUsers.host(), result, AccountActivity.BIND_TYPE_QQ, other.qqId, null, null);
        BindInfoActivity activity = Screens.launch(BindInfoActivity.class, TestUsers.nextStarted());
        // The page shows the other account's nickname, taken from the ticket.
        assertEquals("旧账号", ((TextView) activity.findViewById(R.id.txt_bind_nickname)).getText().toString());
        TestUsers.tap(activity.findViewById(R.id.btn_bind_confirm));
        waitUntil("moved", activity::isFinishing);
        assertEquals("qq-shared-" + other.id, user.qqId);
        // The binding moves: the new owner has the id, and the old record is left empty.
        assertEquals("", other.qqId);
        assertTrue(AccountManager.getInstance().getUser().isQQBound());
    }
}
