/*
 * Tests the wallet screen, which is a NormalActivity opened with type 1. The tests cover the
 * balance and income built from a reward on the stub server, the dialogs the withdraw button
 * raises depending on the user's bindings, and the editing of the reward guide words. The tests
 * change fields of the shared UserRec directly, and the app sees those changes on its next
 * request; they also read the record back to confirm saves. find searches the fragment tree
 * depth-first, including child fragment managers, so dialogs are found wherever they are attached.
 */
package com.pririto.custom.account;

import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /** The wallet as the drawer's "我的钱包" entry opens it. */
    private static NormalActivity openWallet() {
        NormalActivity.startWithType(RuntimeEnvironment.getApplication(), 1);
        // startWithType only records the intent; nextStarted takes that intent so the same screen
        // the app asked for is built.
        return Robolectric.buildActivity(NormalActivity.class, TestUsers.nextStarted()).setup().get();
    }

    /**
     * Returns the first fragment of the given type in a depth-first walk, or null when none is
     * attached.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Only added fragments are searched further, because getChildFragmentManager throws on
            // a fragment that is not attached.
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void showsBalanceAndIncomeRecords() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        AccountRoutes.UserRec fan = AccountRoutes.register(TestUsers.newTel(), "pw123456", "小粉丝");
        // A reward of 10.0 with 0.5 taken off, so the balance and income expected below are 10.0 −
        // 0.5 = 9.5.
        AccountRoutes.addReward(user.id, 10.0, 0.5, "海边的旅行", fan.id);

        NormalActivity activity = openWallet();
        TextView balance = activity.findViewById(R.id.balanceView);
        // The balance arrives from the server after setup, so it is polled; once it shows, the
        // income detail is already filled and can be asserted directly.
        waitUntil("balance", () -> "9.5".equals(balance.getText().toString()));
        assertEquals("9.5", ((TextView) activity.findViewById(R.id.incomeDetailView)).getText().toString());

        // Tapping the balance row opens the income records, which show the reward's title.
        TestUsers.tap(activity.findViewById(R.id.balanceLayout));
        View root = activity.getWindow().getDecorView();
        waitUntil("income record", () -> texts(root).contains("海边的旅行"));
    }

    /** Withdrawing needs WeChat first, then a phone number; the dialog's button opens the binding. */
    @Test
    public void withdrawRulesAskForWechatThenPhone() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        NormalActivity activity = openWallet();
        FragmentManager fm = activity.getSupportFragmentManager();

        // A freshly signed-in user has no WeChat binding, so the first dialog asks for WeChat.
        TestUsers.tap(activity.findViewById(R.id.withdrawButton));
        waitUntil("wechat dialog", () -> find(fm, MessageDialogFragment.class) != null);
        MessageDialogFragment dialog = find(fm, MessageDialogFragment.class);
        TextView ok = dialog.getView().findViewById(R.id.custom_btn_ok);
        assertEquals("绑定微信", ok.getText().toString());
        TestUsers.tap(ok);
        // The dialog's button leads to the account screen; its intent is the next one recorded.
        Intent next = TestUsers.nextStarted();
        assertNotNull(next);
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());
        // The dialog is dismissed and its removal awaited, so the next find cannot return this
        // stale dialog instead of the new one.
        dialog.dismissAllowingStateLoss();
        waitUntil("dismissed", () -> find(fm, MessageDialogFragment.class) == null);

        // With WeChat now bound and the phone number emptied, the same button must raise the
        // phone-binding dialog.
        user.wxUnionId = "wx-" + user.id;
        user.tel = "";
        TestUsers.tap(activity.findViewById(R.id.withdrawButton));
        waitUntil("phone dialog", () -> find(fm, MessageDialogFragment.class) != null);
        TextView ok2 = find(fm, MessageDialogFragment.class).getView().findViewById(R.id.custom_btn_ok);
        assertEquals("绑定手机", ok2.getText().toString());
    }

    @Test
    public void editsTheGuideWords() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        // The words are set on the server record before the wallet opens, so the screen loads
        // them.
        user.rewardWords = "欢迎打赏";
        NormalActivity activity = openWallet();
        TextView words = activity.findViewById(R.id.rewardWordsDetailView);
        waitUntil("wallet", () -> "欢迎打赏".equals(words.getText().toString()));
        TestUsers.tap(activity.findViewById(R.id.rewardWordsLayout));
        FragmentManager fm = activity.getSupportFragmentManager();
        waitUntil("editor", () -> find(fm, TextEditDialog.class) != null);
        View editor = find(fm, TextEditDialog.class).getView();
        ((EditText) editor.findViewById(R.id.custom_edit_text)).setText("谢谢你的打赏");
        TestUsers.tap(editor.findViewById(R.id.custom_btn_ok));
        // Saving is confirmed on the server record first, then on the screen, since both update
        // asynchronously.
        waitUntil("saved", () -> "谢谢你的打赏".equals(user.rewardWords));
        waitUntil("shown", () -> "谢谢你的打赏".equals(words.getText().toString()));
    }
}
