package com.pririto.custom.cart;

import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.order.DetailOrderActivity;
import com.pririto.custom.order.PreviewCartOrderActivity;
import com.pririto.custom.order.TestOrders;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AccountRoutes;
import stubserver.ShopRoutes;

/**
 * Runs the cart against the stub shop server: one test steps counts, deletes a line and clears
 * invalid lines, the other checks out selected lines to an order. open builds CartActivity from
 * the intent CartActivity.start really sent, so it gets the same extras. row finds a product's
 * list row by its text, and item reads the server's cart line for comparison with what the screen
 * shows. The tall screen qualifier lets every row be laid out at once, so row can find them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CartTest {

    /** The cart as the product page's cart button opens it. */
    private static CartActivity open() {
        // The start call records its intent; nextStarted hands it back so the activity is built
        // with exactly those extras.
        CartActivity.start(TestUsers.host());
        return Robolectric.buildActivity(CartActivity.class, TestUsers.nextStarted()).setup().get();
    }

    /** The list row showing this product title. */
    private static View row(CartActivity cart, String title) {
        ListView list = cart.findViewById(R.id.list_imageview);
        View view = TestUsers.findText(list, title);
        // Climbs from the matching text view to the list's direct child, the row; null when no
        // view shows the text.
        while (view != null && view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Linear search of the server cart; null when the product has no line, which the removal
     * checks wait for.
     */
    private static ShopRoutes.CartItem item(String userId, ShopRoutes.Product product) {
        for (ShopRoutes.CartItem i : ShopRoutes.cart(userId)) {
            if (i.productId == product.id) {
                return i;
            }
        }
        return null;
    }

    /** Counts go up to the stock and not below 1; a line is removed after confirming; invalid lines are cleared. */
    @Test
    public void changesCountsRemovesAndClearsInvalid() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        ShopRoutes.Product frame = ShopRoutes.addProduct("橡木相框", "frame", 8, "7寸", 25.0);
        // The frame's stock is 2, the ceiling for its count stepper.
        frame.skus.get(0).quantity = 2;
        ShopRoutes.Product book = ShopRoutes.addProduct("皮面相册", "album", 10, "标准", 68.0);
        ShopRoutes.Product gone = ShopRoutes.addProduct("停产相框", "frame", 8, "6寸", 15.0);
        TestOrders.addToCart(user.id, frame, 0, 1);
        TestOrders.addToCart(user.id, book, 0, 1);
        TestOrders.addToCart(user.id, gone, 0, 1);
        // The product goes off sale after it is in the cart, which makes its line invalid and
        // shows the clear button.
        gone.inSale = false;

        CartActivity cart = open();
        View root = cart.getWindow().getDecorView();
        waitUntil("cart rows", () -> row(cart, "橡木相框") != null && row(cart, "皮面相册") != null);
        assertTrue(texts(root).contains("清空失效商品"));

        TestUsers.tap(cart.findViewById(R.id.btn_edit_model));
        // in edit mode a row shows its spec and the count stepper
        TestUsers.tap(row(cart, "规格:7寸").findViewById(R.id.img_edit_minus));
        TestUsers.tap(row(cart, "规格:7寸").findViewById(R.id.img_edit_add));
        waitUntil("count 2", () -> item(user.id, frame).number == 2);
        TestUsers.tap(row(cart, "规格:7寸").findViewById(R.id.img_edit_add));
        // The pause gives a request from the refused tap time to reach the server before the count
        // is checked on both sides.
        Thread.sleep(600);
        waitUntil("idle", () -> true);
        assertEquals(2, item(user.id, frame).number);
        // The stepper's number must match the server's count of 2.
        assertEquals("2", ((TextView) row(cart, "规格:7寸").findViewById(R.id.img_edit_number)).getText().toString());

        TestUsers.tap(row(cart, "规格:标准").findViewById(R.id.btn_edit_delete));
        // The delete button opens a confirm dialog; the line goes only after its delete button is
        // tapped.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestUsers.tap(TestUsers.findText(dialog.getWindow().getDecorView(), "删除"));
        waitUntil("removed", () -> item(user.id, book) == null);

        TestUsers.tap(TestUsers.findText(root, "清空失效商品"));
        waitUntil("invalid cleared", () -> item(user.id, gone) == null);
        // The clear button disappears once no invalid line is left, while the valid frame line
        // stays.
        waitUntil("list updated", () -> !texts(root).contains("清空失效商品"));
        assertNotNull(item(user.id, frame));
    }

    /** The selected lines are checked out: address picked, postage loaded, one order per seller, cart emptied. */
    @Test
    public void checksOutTheSelectedLines() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        AccountRoutes.addAddress(user.id, "冯二", "13766667777", "河南省-郑州市-金水区", "花园路9号");
        ShopRoutes.Product frame = ShopRoutes.addProduct("樱桃木相框", "frame", 8, "10寸", 45.0);
        TestOrders.addToCart(user.id, frame, 0, 2);

        CartActivity cart = open();
        waitUntil("row", () -> row(cart, "樱桃木相框") != null);
        TestUsers.tap(row(cart, "樱桃木相框").findViewById(R.id.item_select));
        // Selecting the line of 2 frames at 45.0 gives a total of 90.
        assertEquals("¥90", ((TextView) cart.findViewById(R.id.total_price)).getText().toString());
        TestUsers.tap(cart.findViewById(R.id.btn_jiesuan));
        Intent next = TestUsers.nextStarted();
        assertEquals(PreviewCartOrderActivity.class.getName(), next.getComponent().getClassName());
        PreviewCartOrderActivity preview = Robolectric.buildActivity(PreviewCartOrderActivity.class, next).setup().get();

        com.pririto.custom.order.PreviewOrderTest.pickAddress(preview, 0);
        // 98 is the goods total of 90 plus postage of 8, the postprice the order asserts below.
        waitUntil("postage", () -> texts(preview.getWindow().getDecorView()).contains("¥98"));
        assertEquals("¥90", ((TextView) preview.findViewById(R.id.txt_product_total_price)).getText().toString());
        TestUsers.tap(preview.findViewById(R.id.btn_submit));
        waitUntil("ordered", () -> !ShopRoutes.orders(user.id).isEmpty());
        ShopRoutes.Order order = ShopRoutes.orders(user.id).get(0);
        assertEquals(90.0, order.prodprice, 0.001);
        assertEquals(8.0, order.postprice, 0.001);
        assertEquals(2, order.items.get(0).number);
        // Ordering empties the cart on the server.
        assertTrue(ShopRoutes.cart(user.id).isEmpty());

        waitUntil("detail", preview::isFinishing);
        Intent detail = TestUsers.nextStarted();
        // Other started intents are skipped until the order detail screen; if none is found detail
        // ends null and the assertion fails.
        while (detail != null && !DetailOrderActivity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = TestUsers.nextStarted();
        }
        assertNotNull(detail);
        // The detail screen receives the new order's id as a string.
        assertEquals(String.valueOf(order.orderid), detail.getStringExtra("KEY_ORDER_ID_LIST"));
    }
}
