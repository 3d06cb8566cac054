/*
 * Walks the buy-now path from a product page to a placed order and checks the makeorder request
 * the preview page sends. Static helpers open the address and coupon lists that the preview starts
 * for a result, building each from the exact intent the preview started. They tap a row, then hand
 * the list's result code and intent back with receiveResult, because each activity here is built
 * on its own and nothing else passes the result along. layout and pickAddress are public and
 * shared with other tests, such as OrdersTest's photo grid.
 */
package com.pririto.custom.order;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.CouponsActivity;
import com.pririto.custom.address.AddrListActivity;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountRoutes;
import stubserver.ShopRoutes;

@RunWith(RobolectricTestRunner.class)
public class PreviewOrderTest {

    /**
     * Builds from the given intent and runs create, start and resume, so the activity reads the
     * extras its caller put in.
     */
    static <T extends android.app.Activity> T build(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lays a list out so its rows exist. */
    public static void layout(View v) {
        // EXACTLY specs of 1080×1920 give the view a phone-sized frame. Without measure and layout
        // a RecyclerView or ListView creates no rows, so findViewHolderForAdapterPosition and
        // getChildAt return null.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Picks the address at the position in the list the preview opens for a result, and hands the result back. */
    public static void pickAddress(android.app.Activity preview, int position) throws Exception {
        TestUsers.tap(preview.findViewById(R.id.selectaddr));
        // The for-result entry is consumed here, so a later call sees the next one.
        Intent intent = shadowOf(preview).getNextStartedActivityForResult().intent;
        AddrListActivity list = build(AddrListActivity.class, intent);
        RecyclerView rows = ((PullLoadMoreRecyclerView) list.findViewById(R.id.addr_list)).getRecyclerView();
        // Waits until the row at position exists; for example, position 0 needs at least one
        // address loaded.
        waitUntil("addresses", () -> rows.getAdapter().getItemCount() > position);
        layout(rows);
        TestUsers.tap(rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.container));
        // The list's own result code and intent, as set by its row tap, go back to the preview
        // against the intent the preview started.
        shadowOf(preview).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Picks the coupon at the position in the coupon list the preview opens, and hands the result back. */
    static CouponsActivity openCoupons(android.app.Activity preview) throws Exception {
        // Only opens the list and waits for at least one coupon; pickCoupon does the choosing and
        // the hand-back.
        TestUsers.tap(preview.findViewById(R.id.coupons_layout));
        Intent intent = shadowOf(preview).getNextStartedActivityForResult().intent;
        CouponsActivity coupons = build(CouponsActivity.class, intent);
        ListView list = coupons.findViewById(R.id.list_addr);
        waitUntil("coupons", () -> list.getAdapter().getCount() > 0);
        return coupons;
    }

    static void pickCoupon(android.app.Activity preview, CouponsActivity coupons, int position) {
        ListView list = coupons.findViewById(R.id.list_addr);
        layout(list);
        // After layout, the child at position is the row shown there, which holds while all rows
        // fit on screen; the id passed is the position itself.
        list.performItemClick(list.getChildAt(position), position, position);
        // coupons.getIntent() is the intent the preview started, so the result lands on that
        // request.
        shadowOf(preview).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
    }

    /**
     * Buy now from the product page: address and coupon picked, postage from the server; the order
     * request carries them and the detail page of the new order opens.
     */
    @Test
    public void buysOneProductWithAddressCouponAndPostage() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        int addrId = AccountRoutes.addAddress(user.id, "孙八", "13755556666", "四川省-成都市-武侯区", "天府大道100号");
        // Going by its title, a coupon worth 5 off orders of at least 20; the 59.0 product
        // qualifies.
        ShopRoutes.Coupon coupon = ShopRoutes.addCoupon(user.id, "满20减5", 5, 20, null);
        ShopRoutes.Product product = ShopRoutes.addProduct("亚麻相册", "album", 10, "标准", 59.0);
        product.showSku = false;

        ProductDetailActivity.start(TestUsers.host(), product.prodtype, product.id, null, product.title, null, 0);
        ProductDetailActivity detail = build(ProductDetailActivity.class, TestUsers.nextStarted());
        waitUntil("product", () -> detail.findViewById(R.id.cart_layout).getVisibility() == View.VISIBLE);
        TestUsers.tap(detail.findViewById(R.id.button_buy));
        PreviewOrderActivity preview = build(PreviewOrderActivity.class, TestUsers.nextStarted());
        TextView couponNum = preview.findViewById(R.id.cyq_num);
        // 1张 counts the user's one coupon, loaded when the preview opens.
        waitUntil("coupon count", () -> "1张".equals(couponNum.getText().toString()));

        pickAddress(preview, 0);
        TextView postage = preview.findViewById(R.id.txt_order_postage);
        // Postage only shows after an address has been picked.
        waitUntil("postage", () -> "运费10.0元".equals(postage.getText().toString()));
        // The shown address starts with the region without its dashes; stripping that leaves the
        // street.
        assertEquals("天府大道100号", ((TextView) preview.findViewById(R.id.reciveaddr)).getText().toString().replace("四川省成都市武侯区", ""));

        CouponsActivity coupons = openCoupons(preview);
        pickCoupon(preview, coupons, 0);
        TextView total = preview.findViewById(R.id.total_price_bottom);
        // 59.0 price + 10.0 postage − 5 coupon = 64.
        assertEquals("¥64", total.getText().toString());

        TestUsers.tap(preview.findViewById(R.id.btn_submit));
        waitUntil("order", () -> !ShopRoutes.orders(user.id).isEmpty());
        ShopRoutes.Order order = ShopRoutes.orders(user.id).get(0);
        // The request fields are checked as sent: ids as strings, pvmap in the '1:' plus value-id
        // form, number 1, and the coupon by its sn. The amount and the stored total are both 64.
        assertEquals(String.valueOf(product.id), order.request.get("productid"));
        assertEquals("1:1", order.request.get("pvmap"));
        assertEquals("1", order.request.get("number"));
        assertEquals(String.valueOf(addrId), order.request.get("addressid"));
        assertEquals(coupon.sn, order.request.get("coupons"));
        assertEquals(64.0, Double.parseDouble(order.request.get("amount")), 0.001);
        assertEquals(64.0, order.totalprice, 0.001);
        // A new order stays at status 2 until it is paid.
        assertEquals(2, order.status);

        waitUntil("detail opened", preview::isFinishing);
        Intent next = TestUsers.nextStarted();
        // Other starts queued on the way are skipped until the DetailOrderActivity one, whose
        // ORDER_ID_KEY must name the new order.
        while (next != null && !DetailOrderActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = TestUsers.nextStarted();
        }
        assertEquals(order.orderid, next.getLongExtra("ORDER_ID_KEY", 0));
    }
}
