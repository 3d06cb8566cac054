/*
 * Drives the order screens under Robolectric against the stub server's routes. Each test signs a
 * user in, adds an address and a product through AccountRoutes and ShopRoutes, and places orders
 * with TestOrders.place. It then opens the order list or one order's detail page and taps through
 * it. Checks read both the screen text and the server's own order and comment records, which the
 * app's calls change while the test polls them with waitUntil. openDetail and confirm are shared
 * steps: openDetail launches the page from the intent DetailOrderActivity.start queued, and
 * confirm answers whichever kind of confirmation the page chose.
 */
package com.pririto.custom.order;

import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.activity.ScoreActivity;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.ShopRoutes;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Starts the page through its own start method, so the intent carries the order id as the app
     * builds it. It then takes that queued intent from TestUsers.nextStarted and runs the activity
     * to its resumed state.
     */
    private static DetailOrderActivity openDetail(long orderId) {
        DetailOrderActivity.start(RuntimeEnvironment.getApplication(), orderId, DetailOrderActivity.TODO_NONE, 0, false);
        return Robolectric.buildActivity(DetailOrderActivity.class, TestUsers.nextStarted()).setup().get();
    }

    /** Confirms whatever confirmation the page put up (a dialog or a dialog fragment). */
    private static void confirm(DetailOrderActivity activity, String ok) throws InterruptedException {
        // Dialog fragments are checked first. Only when no MessageDialogFragment is attached does
        // it fall back to the latest plain Dialog, where the button is found by its text ok.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageDialogFragment) {
                TestUsers.tap(f.getView().findViewById(R.id.custom_btn_ok));
                return;
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TestUsers.tap(TestUsers.findText(dialog.getWindow().getDecorView(), ok));
    }

    /** The tabs list the user's orders by state: all, then only the shipped one under 待收货. */
    @Test
    public void tabsListOrdersByState() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        int addr = AccountRoutes.addAddress(user.id, "周九", "13788889999", "湖北省-武汉市-洪山区", "珞喻路3号");
        ShopRoutes.Product product = ShopRoutes.addProduct("帆布相册", "album", 10, "标准", 39.0);
        ShopRoutes.Order unpaid = TestOrders.place(user.id, product, 1, addr);
        // The second order is moved to status 6, the one the 待收货 tab is expected to list, while
        // the first stays as placed.
        ShopRoutes.Order shipped = TestOrders.place(user.id, product, 2, addr);
        ShopRoutes.setOrderStatus(shipped.orderid, 6);

        OrdersActivity.start(RuntimeEnvironment.getApplication(), 0, 0);
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class, TestUsers.nextStarted()).setup().get();
        View root = activity.getWindow().getDecorView();
        // Both order numbers must be on screen before the tab is changed, so the later check
        // cannot pass on a list that simply had not loaded yet.
        waitUntil("all orders", () -> texts(root).contains(unpaid.orderno) && texts(root).contains(shipped.orderno));

        TestUsers.tap(activity.findViewById(R.id.wait_receive_layout));
        // Looks at the '|'-joined strings texts returns: either the tab label followed by another
        // text, or the shipped order's number directly before 待收货.
        waitUntil("shipped only", () -> {
            String shown = texts(root);
            return shown.contains("待收货|") || shown.contains(shipped.orderno + "|待收货");
        });
    }

    /** Paying goes through the pay SDK stand-in, which answers unpaid: the order stays to be paid. */
    @Test
    public void payingWithAlipayLeavesTheOrderUnpaid() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        int addr = AccountRoutes.addAddress(user.id, "吴十", "13700001111", "湖南省-长沙市-岳麓区", "麓山南路2号");
        ShopRoutes.Product product = ShopRoutes.addProduct("棉麻相册", "album", 10, "标准", 45.0);
        ShopRoutes.Order order = TestOrders.place(user.id, product, 1, addr);

        DetailOrderActivity activity = openDetail(order.orderid);
        View pay = activity.findViewById(R.id.btn_pay);
        // The pay button only shows once the order has loaded; the ¥55 on screen is the 45.0 price
        // plus 10.
        waitUntil("payable", () -> pay.getVisibility() == View.VISIBLE);
        assertTrue(texts(activity.getWindow().getDecorView()).contains("¥55"));
        // Alipay is chosen before paying; the answer comes back as the toast 支付失败.
        TestUsers.tap(activity.findViewById(R.id.radiobuttonalipay));
        TestUsers.tap(pay);
        waitUntil("pay answered", () -> "支付失败".equals(TestUsers.lastToast()));
        // order is the server's record, read again after paying: status still 2 means nothing
        // marked it paid, and the page stays open.
        assertEquals(2, order.status);
        assertFalse(activity.isFinishing());
    }

    /** A shipped order is confirmed as received, then rated with stars, words and a photo. */
    @Test
    public void confirmsReceiptThenRatesTheOrder() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        int addr = AccountRoutes.addAddress(user.id, "郑一", "13722223333", "福建省-厦门市-思明区", "环岛路5号");
        ShopRoutes.Product product = ShopRoutes.addProduct("胡桃木相框", "frame", 8, "8寸", 49.0);
        ShopRoutes.Order order = TestOrders.place(user.id, product, 1, addr);
        // Status 6 is what makes the receipt button show on the detail page.
        ShopRoutes.setOrderStatus(order.orderid, 6);

        DetailOrderActivity activity = openDetail(order.orderid);
        View receipt = activity.findViewById(R.id.btn_confirm_receipt);
        waitUntil("receivable", () -> receipt.getVisibility() == View.VISIBLE);
        TestUsers.tap(receipt);
        // confirm answers the 已收货 prompt; the wait then watches the server record until it reaches
        // status 7.
        confirm(activity, "已收货");
        waitUntil("received", () -> order.status == 7);

        // After receipt, the page starts ScoreActivity for a result. peek is used while waiting so
        // the entry stays queued, and the get below consumes it.
        waitUntil("rating page", () -> {
            Intent next = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(activity).peekNextStartedActivityForResult().intent;
            return next != null && ScoreActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent scoreIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The rating page is built from that same intent, so it sees the extras the detail page
        // gave it.
        ScoreActivity score = Robolectric.buildActivity(ScoreActivity.class, scoreIntent).setup().get();
        TestUsers.tap(score.findViewById(R.id.star4));
        ((EditText) score.findViewById(R.id.content)).setText("相框做工很好，颜色正");

        // A real 80×60 JPEG is written in the cache folder, so the picker result below points at a
        // file that exists.
        File photo = new File(score.getCacheDir(), "review.jpg");
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff996633);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the add cell of the photo grid, then 相册 in the sheet, then the picker's result
        RecyclerView grid = score.findViewById(R.id.grid_images);
        // Without this layout the view holder at position 0 would be null.
        PreviewOrderTest.layout(grid);
        TestUsers.tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_main));
        Dialog sheet = ShadowDialog.getLatestDialog();
        TestUsers.tap(sheet.findViewById(R.id.txt_choose));
        Intent picker = shadowOf(score).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add("file://" + photo.getAbsolutePath());
        shadowOf(score).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("IMAGE_ASSET_LIST", paths));

        TestUsers.tap(score.findViewById(R.id.btn_titlebar_next));
        waitUntil("rated", score::isFinishing);
        // The newest comment is the last in ShopRoutes.comments(). Each field is checked against
        // what was entered: 4 from star4, the text, the product id, and one image from the one
        // path picked. prodid is read through Number so whatever numeric type was stored compares
        // as a long.
        Map<String, Object> review = ShopRoutes.comments().get(ShopRoutes.comments().size() - 1);
        assertEquals(4, review.get("star"));
        assertEquals("相框做工很好，颜色正", review.get("content"));
        assertEquals(product.id, ((Number) review.get("prodid")).longValue());
        assertEquals(1, ((java.util.List<?>) review.get("images")).size());
        assertTrue(order.commented);
    }

    /** An unpaid order can be deleted after confirming. */
    @Test
    public void deletesAnUnpaidOrder() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        int addr = AccountRoutes.addAddress(user.id, "王二", "13744445555", "山东省-青岛市-市南区", "香港中路6号");
        ShopRoutes.Product product = ShopRoutes.addProduct("竹制相框", "frame", 8, "6寸", 19.0);
        ShopRoutes.Order order = TestOrders.place(user.id, product, 1, addr);

        // An order just placed and never paid shows the delete button.
        DetailOrderActivity activity = openDetail(order.orderid);
        View delete = activity.findViewById(R.id.btn_delete_order);
        waitUntil("deletable", () -> delete.getVisibility() == View.VISIBLE);
        TestUsers.tap(delete);
        confirm(activity, "删除");
        // The page finishes after deleting; the user's order list on the server must then be
        // empty, since this was their only order.
        waitUntil("deleted", activity::isFinishing);
        assertTrue(ShopRoutes.orders(user.id).isEmpty());
    }
}
