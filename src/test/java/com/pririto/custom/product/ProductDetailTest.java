/*
 * Exercises ProductDetailActivity against the stub server's ShopRoutes and AccountRoutes. open
 * starts the page through the same static start call the app uses, builds the started intent under
 * Robolectric, and waits for the cart entry to become visible. The test signs in first, so that
 * the favourite and the cart calls belong to a user. It then favourites the product, picks a spec
 * and a count in the SKU popup, checks the server's cart record and the badge, and finally finds
 * the product in FavoriteActivity.
 */
package com.pririto.custom.product;

import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.FavoriteActivity;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountRoutes;
import stubserver.ShopRoutes;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    /** The product page as the home tab's product entries open it. */
    static ProductDetailActivity open(ShopRoutes.Product product) throws Exception {
        // start sends its intent from TestUsers.host(), and nextStarted hands that intent to the
        // Robolectric build.
        ProductDetailActivity.start(TestUsers.host(), product.prodtype, product.id, null, product.title, null, 0);
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, TestUsers.nextStarted()).setup().get();
        // the buy bar shows from the start (taps before the detail only ask to wait); the cart entry appears once
        // the detail of a self-sold product has been bound
        waitUntil("product loaded", () -> activity.findViewById(R.id.cart_layout).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Favourite the product (then listed in 我的收藏), pick a spec and count in the SKU panel, add to the cart. */
    @Test
    public void favouriteThenAddToCartFromTheSkuPanel() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        // The product has two specs, 小号 at 20.0 and 大号 at 30.0; the test later picks 大号.
        ShopRoutes.Product product = ShopRoutes.addProduct("松木相框", "frame", 8, "小号", 20.0, "大号", 30.0);
        ProductDetailActivity activity = open(product);

        TestUsers.tap(activity.findViewById(R.id.button_favorite));
        // The test first waits for the server's favourite record of type "prod", then for the
        // button's selected state, which follows the reply.
        waitUntil("stowed", () -> AccountRoutes.isStowed(user.id, "prod", product.id));
        waitUntil("button", () -> activity.findViewById(R.id.button_favorite).isSelected());

        TestUsers.tap(activity.findViewById(R.id.button_cart));
        // The SKU panel is a PopupWindow, so it is taken from the application's latest popup
        // rather than from the activity's views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        View panel = popup.getContentView();
        TestUsers.tap(TestUsers.findText(panel, "大号"));
        TestUsers.tap(panel.findViewById(R.id.item_buy_count_add_btn));
        // The count starts at 1, and one tap on the add button makes it 2.
        assertEquals("2", ((TextView) panel.findViewById(R.id.item_buy_count)).getText().toString());
        TestUsers.tap(panel.findViewById(R.id.item_detail_buy_confirm_btn));

        waitUntil("in cart", () -> ShopRoutes.cart(user.id).size() == 1);
        ShopRoutes.CartItem item = ShopRoutes.cart(user.id).get(0);
        assertEquals(product.id, item.productId);
        // The chosen spec as the stub server records it for 大号, with the count of 2 in number.
        assertEquals("1:2", item.pv);
        assertEquals(2, item.number);
        TextView badge = activity.findViewById(R.id.txt_cart_number);
        // The badge shows the cart count of 2 and must become visible.
        waitUntil("badge", () -> "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);

        FavoriteActivity.startFavorite(activity);
        // FavoriteActivity is opened from the product page, and nextStarted supplies its intent.
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class, TestUsers.nextStarted()).setup().get();
        waitUntil("favourite listed", () -> texts(favorites.getWindow().getDecorView()).contains("松木相框"));
    }
}
