/*
 * Opens a work's page and taps share. It edits the prefilled share title and checks that the
 * system share text is the new title followed by the work's shareurl.
 */
package com.pririto.custom.activity;

import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stubserver.AccountRoutes;

/** Sharing a work from its page with a title of the user's own. */
@RunWith(RobolectricTestRunner.class)
public class WorksShareTest {

    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
    }

    @Test
    public void workIsSharedWithTheEditedTitle() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        Map<String, Object> work = WebViewActivityTest.work(me, "musicalbum", "奶奶的生日");
        WebViewWorksActivity page = WebViewWorksActivityTest.open("musicalbum", (String) work.get("workno"));

        tap(page.findViewById(R.id.btn_share));
        WorksShareActivity share = SocialTestData.launchNext(WorksShareActivity.class);
        EditText title = share.findViewById(R.id.edit_share_title);
        assertEquals("奶奶的生日", title.getText().toString());
        title.setText("奶奶八十大寿");
        Intent[] chooser = new Intent[1];
        // The more-share row is tapped again on each pass until an Intent has been started. That
        // Intent is a chooser whose EXTRA_INTENT holds the actual send Intent.
        waitUntil("shared", () -> {
            share.findViewById(R.id.share_more_layout).performClick();
            return (chooser[0] = TestUsers.nextStarted()) != null;
        });
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the title, a colon, then the share URL, for example 奶奶八十大寿:<shareurl>.
        assertEquals("奶奶八十大寿:" + work.get("shareurl"), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
