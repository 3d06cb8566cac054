/*
 * Opens the main screen for a signed-in user and checks which activity each of four drawer entries
 * starts, by class name. opened empties the started queue, taps the entry, runs the looper and
 * skips intents without a component. This way, starts made by the main screen itself and implicit
 * intents are not mistaken for the entry's screen.
 */
package com.pririto.custom.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pririto.custom.activity.CouponsActivity;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.address.AddrListActivity;
import com.pririto.custom.main.MainActivity;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The wallet, addresses, favourites and coupons as the main screen's drawer opens them for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DrawerEntriesTest {

    private static String opened(MainActivity main, int entry) throws Exception {
        while (TestUsers.nextStarted() != null) {
            // drop what the main screen started on its own
        }
        TestUsers.tap(main.findViewById(entry));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = TestUsers.nextStarted();
        // Implicit intents carry no component, so they cannot name the opened screen.
        while (next != null && next.getComponent() == null) {
            next = TestUsers.nextStarted();
        }
        assertNotNull("nothing opened", next);
        // The name is fully qualified and is compared with getName() by the caller.
        return next.getComponent().getClassName();
    }

    @Test
    public void drawerOpensTheAccountAndShopScreens() throws Exception {
        // This is set before signIn, because appStarted does not reset this flag.
        WelcomeActivity.adAllowed = false;
        TestUsers.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Lets the main screen finish its start-up work before the first tap.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(NormalActivity.class.getName(), opened(main, R.id.walletLayout));
        assertEquals(AddrListActivity.class.getName(), opened(main, R.id.my_address));
        assertEquals(UserFavoriteActivity.class.getName(), opened(main, R.id.my_favorite));
        assertEquals(CouponsActivity.class.getName(), opened(main, R.id.my_coupon_view));
    }
}
