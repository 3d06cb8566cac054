/*
 * Tests the address screens on Robolectric against the stub account routes: the list, the edit
 * form and the region wheel picker. Each screen is built from the Intent the previous one started.
 * Each result is fed back by hand with receiveResult, so the list, edit and picker run in the
 * order a user would go. The stub user's addresses list is the server side checked after saves and
 * deletes.
 */
package com.pririto.custom.address;

import static com.pririto.custom.account.TestUsers.lastToast;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import kankan.wheel.widget.WheelView;
import stubserver.AccountRoutes;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /** The address list as the drawer (normal) or an order preview (pick) opens it. */
    private static AddrListActivity openList(int showType) {
        // showType picks the mode, SHOW_TYPE_NORMAL or SHOW_TYPE_SELECT, and setup runs the
        // activity through its full create-to-resume cycle.
        Intent intent = AddrListActivity.createIntent(RuntimeEnvironment.getApplication(), showType, 0);
        return Robolectric.buildActivity(AddrListActivity.class, intent).setup().get();
    }

    private static RecyclerView rows(AddrListActivity list) {
        return ((PullLoadMoreRecyclerView) list.findViewById(R.id.addr_list)).getRecyclerView();
    }

    private static View row(AddrListActivity list, int position) {
        RecyclerView rv = rows(list);
        // The list is measured and laid out at 1080 by 1920 so view holders exist. A position with
        // no laid-out row gives a null holder and would throw here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void select(WheelView wheel, String name) {
        // Scans the wheel's items for an exact text match and moves the wheel there. A name the
        // wheel lacks fails the test with "no <name>" rather than leaving the previous choice.
        for (int i = 0; i < wheel.getViewAdapter().getItemsCount(); i++) {
            if (name.contentEquals(((CitiesActivity.WheelItemAdapter<?>) wheel.getViewAdapter()).getItemText(i))) {
                wheel.setCurrentItem(i);
                return;
            }
        }
        throw new AssertionError("no " + name);
    }

    private static void fill(Activity edit, int id, String text) {
        ((EditText) edit.findViewById(id)).setText(text);
    }

    /** Add an address: region from the wheel picker, checks pass, the server keeps it, the list shows it. */
    @Test
    public void addsAnAddressPickedOnTheRegionWheels() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        AddrListActivity list = openList(AddrListActivity.SHOW_TYPE_NORMAL);
        TestUsers.tap(list.findViewById(R.id.btn_add_addr));
        Intent editIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        AddrEditActivity edit = Robolectric.buildActivity(AddrEditActivity.class, editIntent).setup().get();

        TestUsers.tap(edit.findViewById(R.id.locationarea));
        Intent pickIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
        CitiesActivity cities = Robolectric.buildActivity(CitiesActivity.class, pickIntent).setup().get();
        // The wheels are chosen from the top down, province, then city, then town, as a user picks
        // them.
        select(cities.findViewById(R.id.id_province), "广东省");
        select(cities.findViewById(R.id.id_city), "深圳市");
        select(cities.findViewById(R.id.id_town), "南山区");
        TestUsers.tap(cities.findViewById(R.id.city_choose_positive));
        assertTrue(cities.isFinishing());
        // The picker's result code and Intent are handed to the edit screen by hand, which then
        // shows the three names joined by hyphens.
        shadowOf(edit).receiveResult(pickIntent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("广东省-深圳市-南山区", ((TextView) edit.findViewById(R.id.locationareatext)).getText().toString());

        fill(edit, R.id.nameedit, "李四");
        fill(edit, R.id.phoneedit, "13712345678");
        fill(edit, R.id.addredit, "科技园路8号");
        TestUsers.tap(edit.findViewById(R.id.btn_titlebar_next));
        waitUntil("saved", edit::isFinishing);
        // The stored record keeps the name, the hyphen-joined area and provincecode 44 for this
        // choice.
        Map<String, Object> saved = user.addresses.get(0);
        assertEquals("李四", saved.get("username"));
        assertEquals("广东省-深圳市-南山区", saved.get("area"));
        assertEquals("44", saved.get("provincecode"));

        // Passing the edit screen's result back to the list makes it show the new row with its
        // street text.
        shadowOf(list).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitUntil("row", () -> TestUsers.texts(list.getWindow().getDecorView()).contains("科技园路8号"));
    }

    /** Area, phone and postcode are checked before anything is sent. */
    @Test
    public void editChecksStopBadInput() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        AddrEditActivity edit = Robolectric.buildActivity(AddrEditActivity.class,
                AddrEditActivity.newIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        fill(edit, R.id.nameedit, "王五");
        fill(edit, R.id.addredit, "人民路1号");
        fill(edit, R.id.phoneedit, "13712345678");
        TestUsers.tap(edit.findViewById(R.id.btn_titlebar_next));
        // Each check stops the save with its own toast. The area fails first because none was
        // chosen, then a phone starting 02, then the 4-digit postcode 1000. The area text is set
        // straight on the view to get past the first check.
        waitUntil("area", () -> "请选择所在地区".equals(lastToast()));

        ((TextView) edit.findViewById(R.id.locationareatext)).setText("北京市-市辖区-东城区");
        fill(edit, R.id.phoneedit, "02345678901");
        TestUsers.tap(edit.findViewById(R.id.btn_titlebar_next));
        waitUntil("phone", () -> "手机号码不正确".equals(lastToast()));

        fill(edit, R.id.phoneedit, "13712345678");
        fill(edit, R.id.postcodeedit, "1000");
        TestUsers.tap(edit.findViewById(R.id.btn_titlebar_next));
        waitUntil("postcode", () -> "请填写正确的6位邮编".equals(lastToast()));
        // None of the three refused saves reached the server.
        assertTrue(user.addresses.isEmpty());
    }

    /** Back on a new address with nothing typed closes it without asking to save. */
    @Test
    public void backOnAnUntouchedNewAddressCloses() throws Exception {
        TestUsers.signIn();
        AddrListActivity list = openList(AddrListActivity.SHOW_TYPE_NORMAL);
        TestUsers.tap(list.findViewById(R.id.btn_add_addr));
        AddrEditActivity edit = Robolectric.buildActivity(AddrEditActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        // A back press is a key down then a key up. With nothing typed, the screen finishes
        // without a save dialog.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(edit.isFinishing());
    }

    /** In pick mode a tap returns the address; in the normal list a confirmed delete removes it on the server. */
    @Test
    public void picksForAnOrderAndDeletes() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        // addAddress returns the new address's id, and the first one's id is what pick mode must
        // hand back.
        int first = AccountRoutes.addAddress(user.id, "赵六", "13611112222", "浙江省-杭州市-西湖区", "文三路1号");
        AccountRoutes.addAddress(user.id, "钱七", "13633334444", "江苏省-南京市-玄武区", "中山路2号");

        AddrListActivity pick = openList(AddrListActivity.SHOW_TYPE_SELECT);
        waitUntil("rows", () -> rows(pick).getAdapter().getItemCount() == 2);
        // In select mode a tap on a row's container ends the screen with RESULT_OK, the addrid,
        // and the area with its hyphens removed: 浙江省-杭州市-西湖区 comes back as 浙江省杭州市西湖区.
        TestUsers.tap(row(pick, 0).findViewById(R.id.container));
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals(first, result.getIntExtra("addrid", 0));
        assertEquals("浙江省杭州市西湖区", result.getStringExtra("area"));

        AddrListActivity list = openList(AddrListActivity.SHOW_TYPE_NORMAL);
        waitUntil("rows", () -> rows(list).getAdapter().getItemCount() == 2);
        // Delete asks in a plain Dialog, found through ShadowDialog. After 删除 the server keeps one
        // address and the list drops to one row. 钱七 remains, so row 0 was 赵六.
        TestUsers.tap(row(list, 0).findViewById(R.id.addr_delete));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TestUsers.tap(TestUsers.findText(dialog.getWindow().getDecorView(), "删除"));
        waitUntil("deleted", () -> user.addresses.size() == 1);
        waitUntil("row removed", () -> rows(list).getAdapter().getItemCount() == 1);
        assertEquals("钱七", user.addresses.get(0).get("username"));
    }
}
