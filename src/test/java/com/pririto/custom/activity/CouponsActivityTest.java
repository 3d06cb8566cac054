/*
 * Tests the coupon list in browse mode, opened with startCoupons, and in pick mode, opened with
 * createIntent, MODE_PICK and the order total. Coupons are seeded with ShopRoutes.addCoupon(user,
 * name, amount, threshold, product type). layout measures and lays the ListView out at a fixed
 * 1080×3000 so it creates its child rows; without that, getChildAt and texts would find nothing.
 * position looks up a coupon's adapter index by name, so clicks do not depend on the server's
 * order.
 */
package com.pririto.custom.activity;

import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.order.RequestPostage;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.AccountRoutes;
import stubserver.ShopRoutes;

@RunWith(RobolectricTestRunner.class)
public class CouponsActivityTest {

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 3000);
    }

    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((com.pririto.custom.define.CouponModel) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no coupon " + name);
    }

    /** The drawer's "我的红包": the user's coupons, then the used ones. */
    @Test
    public void listsTheCouponsAndTheUsedOnes() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        ShopRoutes.addCoupon(user.id, "新人红包", 10, 0, null);
        // The second coupon is marked used on its server record, so the first tab must list only
        // one coupon.
        ShopRoutes.addCoupon(user.id, "国庆红包", 8, 50, null).used = true;

        CouponsActivity.startCoupons(TestUsers.host(), null, 1, 0.0);
        CouponsActivity activity = Robolectric.buildActivity(CouponsActivity.class, TestUsers.nextStarted()).setup().get();
        View root = activity.getWindow().getDecorView();
        ListView list = activity.findViewById(R.id.list_addr);
        waitUntil("coupons", () -> list.getAdapter().getCount() == 1);
        layout(list);
        assertTrue(texts(list).contains("新人红包"));
        assertFalse(texts(root).contains("国庆红包"));

        // The guoqi tab switches the list to the used coupons, which should then hold only "国庆红包".
        TestUsers.tap(activity.findViewById(R.id.guoqi));
        waitUntil("used", () -> list.getAdapter().getCount() == 1 && "国庆红包".equals(
                ((com.pririto.custom.define.CouponModel) list.getAdapter().getItem(0)).getName()));
        layout(list);
        // The rows are re-laid out for the new data before the "已使用" label is looked for.
        waitUntil("shown", () -> texts(list).contains("已使用"));
    }

    /** Picking for an order: below the threshold, or for another product type, no coupon is returned. */
    @Test
    public void pickModeKeepsTheUseRules() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        // The album costs 30.0, and that same total is passed to pick mode below.
        ShopRoutes.Product album = ShopRoutes.addProduct("布面相册", "album", 10, "标准", 30.0);
        ShopRoutes.addCoupon(user.id, "满50减10", 10, 50, null);
        ShopRoutes.addCoupon(user.id, "相框专享", 5, 0, "frame");
        ShopRoutes.Coupon fit = ShopRoutes.addCoupon(user.id, "满20减3", 3, 20, null);

        RequestPostage.Product line = new RequestPostage.Product();
        line.setProductId(album.id);
        line.setPvmap("1:1");
        line.setNumber(1);
        ArrayList<RequestPostage.Product> products = new ArrayList<>();
        products.add(line);
        CouponsActivity activity = Robolectric.buildActivity(CouponsActivity.class,
                CouponsActivity.createIntent(RuntimeEnvironment.getApplication(), products, CouponsActivity.MODE_PICK, 30.0))
                .setup().get();
        ListView list = activity.findViewById(R.id.list_addr);
        // Pick mode lists all three coupons, including the two that cannot be used.
        waitUntil("coupons", () -> list.getAdapter().getCount() == 3);
        layout(list);

        int p = position(list, "满50减10");
        // Clicking "满50减10" with a total of 30.0 fails the threshold, since 30 < 50, so only a
        // toast appears.
        list.performItemClick(list.getChildAt(p), p, p);
        assertEquals("商品满50.0元才能使用此红包(不含邮费)", TestUsers.lastToast());
        p = position(list, "相框专享");
        // "相框专享" has no threshold but is limited to frames, and the order holds an album, so it is
        // refused.
        list.performItemClick(list.getChildAt(p), p, p);
        assertEquals("未达到使用条件", TestUsers.lastToast());
        // A refused pick leaves the screen open.
        assertFalse(activity.isFinishing());

        p = position(list, "满20减3");
        // "满20减3" fits, since 30 ≥ 20 and it has no type limit, so the activity returns RESULT_OK
        // with the coupon's sn and its amount of 3.0.
        list.performItemClick(list.getChildAt(p), p, p);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(fit.sn, shadowOf(activity).getResultIntent().getStringExtra("sn"));
        assertEquals(3.0, shadowOf(activity).getResultIntent().getDoubleExtra("money", 0), 0.001);
    }
}
