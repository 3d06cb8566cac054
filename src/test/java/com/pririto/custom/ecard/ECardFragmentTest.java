/*
 * Launches MainActivity, swaps ECardFragment into its content area and checks the e-card home tab
 * against data seeded on the stub server. The signed-in user's card fields and a fresh banner are
 * placed on the server first. The test then polls until the fetched card and banner are shown.
 * Clicking the banner page must start WebViewActivity, and the edit button must start
 * ECardEditActivity. Screens are closed after the test so they don't take later tests' events.
 */
package com.pririto.custom.ecard;

import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.main.MainActivity;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.EcardRoutes;
import stubserver.MediaRoutes;
import stubserver.StubServer;

/** The e-card home tab in the main screen: the server's banners and the signed-in user's card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ECardFragmentTest {

    @org.junit.After
    public void closeScreens() {
        com.pririto.custom.main.Screens.closeAll(); // a screen left open keeps taking later tests' events
    }

    @Test
    public void homeTabShowsBannersAndTheUsersCard() throws Exception {
        WelcomeActivity.adAllowed = false;
        ECards.signedInWithCard("name", "王小明", "company", "星光影像", "jobtitle", "摄影师");
        String link = StubServer.startForApp().baseUrl + "web/ecard-event.html";
        // The banner image is a 75x30 blue PNG registered with a size of 750x300, the same 5:2
        // ratio, and it links to a page under "web/".
        EcardRoutes.addBanner(MediaRoutes.addFile("banner" + System.nanoTime() + ".png", "image/png",
                ECards.png(75, 30, Color.BLUE)), 750, 300, link);

        MainActivity main = com.pririto.custom.main.Screens.launch(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, ECardFragment.newInstance()).commitNow();
        waitUntil("card shown", () -> "王小明".contentEquals(((TextView) main.findViewById(R.id.nicknameView)).getText()));
        assertEquals("摄影师", ((TextView) main.findViewById(R.id.jobTitleView)).getText().toString());
        assertEquals("星光影像", ((TextView) main.findViewById(R.id.companyView)).getText().toString());
        // A freshly signed-in user's card has no likes, so the counter reads 0.
        assertEquals("点赞：0", ((TextView) main.findViewById(R.id.likeTextView)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.phoneSettingView).getVisibility());

        ConvenientBanner<?> banner = main.findViewById(R.id.convenientBanner);
        // The banner stays hidden until its data has arrived, so its visibility is what the test
        // waits on.
        waitUntil("banner", () -> banner.getVisibility() == View.VISIBLE);
        // The cast relies on the banner's first child being its ViewPager.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        // The check is at least one because banners added by other tests stay on the shared
        // server.
        assertTrue(pager.getAdapter().getCount() >= 1);

        // the banner opens its page; the edit button the card editor
        while (TestUsers.nextStarted() != null) {
            // drop what the main screen started on its own
        }
        // The first page of the pager is clicked; its start intent is read right after, once the
        // queue has been drained.
        pager.getChildAt(0).performClick();
        Intent opened = TestUsers.nextStarted();
        assertNotNull(opened);
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The extras' string form must contain the link's "web/" path; on failure the message
        // shows the extras.
        assertTrue(opened.getExtras().toString(), opened.getExtras().toString().contains("web/"));

        tap(main.findViewById(R.id.editButtonView));
        Intent edit = TestUsers.nextStarted();
        assertEquals(ECardEditActivity.class.getName(), edit.getComponent().getClassName());
    }
}
