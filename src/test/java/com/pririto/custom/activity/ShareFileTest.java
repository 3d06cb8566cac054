/*
 * Acts as the page to open its photo viewer, then follows the viewer's share button through the
 * share sheet screen to the system chooser. The test signs in, adds a work and opens its page. It
 * then sends a previewImage command that names one stub server photo both as the current photo and
 * as the only URL, and asks for a share button.
 */
package com.pririto.custom.activity;

import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.article.PhotoDetailFragment;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountRoutes;
import stubserver.StubServer;

/** One photo of a work's page shared from the photo viewer through the share sheet screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareFileTest {

    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
    }

    @Test
    public void photoOfThePageIsShared() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        String workNo = (String) WebViewActivityTest.work(me, "musicalbum", "旅行照片").get("workno");
        WebViewWorksActivity page = WebViewWorksActivityTest.open("musicalbum", workNo);
        String photo = StubServer.startForApp().baseUrl + "files/photo1.jpg";

        // the page shows one of its photos with a share button
        WebPages.bridge(page).js2app(WebPages.cmd("previewImage", "current", photo, "urls", "[\"" + photo + "\"]",
                "btn", "[{\"type\":\"share\"}]"));
        // The viewer is found through WebPages.dialog, so it has to be a DialogFragment whose
        // dialog is live.
        waitUntil("viewer", () -> WebPages.dialog(page) instanceof PhotoDetailFragment);
        Fragment viewer = WebPages.dialog(page);
        tap(viewer.getView().findViewById(R.id.txt_share));

        ShareFileActivity sheet = SocialTestData.launchNext(ShareFileActivity.class);
        waitUntil("sheet", () -> sheet.findViewById(R.id.share_more_layout) != null);
        tap(sheet.findViewById(R.id.share_more_layout));
        // The share entry starts a chooser; assertNotNull fails here when nothing was started,
        // instead of failing later on a null.
        Intent chooser = TestUsers.nextStarted();
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The photo's file name is looked for in the send intent's extras as a whole, so the test
        // holds whichever extra carries it.
        assertTrue(String.valueOf(send.getExtras()), String.valueOf(send.getExtras()).contains("photo1.jpg"));
    }
}
