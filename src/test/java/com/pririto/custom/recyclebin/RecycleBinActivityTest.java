/*
 * Puts two works in the recycle bin through WorksRoutes, one deleted now and one 31 days ago. It
 * opens MainActivity through Screens and taps the drawer's recycle-bin entry to reach
 * RecycleBinActivity. The list must show both rows, one with its days left and one marked expired.
 * Restoring the fresh one removes its row, shows a toast and returns it to the works; tapping the
 * expired one opens its page in WebViewActivity. The After hook closes every screen Screens
 * launched, so none leaks into the next test.
 */
package com.pririto.custom.recyclebin;

import static com.pririto.custom.account.TestUsers.lastToast;
import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.main.MainActivity;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.WorksRoutes;

/** The recycle bin, opened from the main screen's drawer: the deleted works, restoring one, opening one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RecycleBinActivityTest {

    /** A work of the user deleted into the recycle bin (what the works lists do through recyclebinadd). */
    private static String binned(AccountRoutes.UserRec me, String type, String title, long deletedAt) {
        // addWork gives the new work number. Setting "binned" to a millisecond timestamp then
        // marks it as deleted at that moment.
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("prodtype", type);
        fields.put("title", title);
        String no = (String) WorksRoutes.addWork(me.id, fields).get("workno");
        WorksRoutes.update(no, Collections.singletonMap("binned", deletedAt));
        return no;
    }

    @org.junit.After
    public void closeScreens() {
        com.pririto.custom.main.Screens.closeAll(); // a screen left open keeps taking later tests' events
    }

    @Test
    public void binListsDeletedWorksAndRestoresOne() throws Exception {
        // A static flag, so it stays false for later tests in the same JVM.
        WelcomeActivity.adAllowed = false;
        AccountRoutes.UserRec me = TestUsers.signIn();
        String album = binned(me, "musicalbum", "毕业季相册", System.currentTimeMillis());
        // 31 days back is 31 × 24 × 3,600,000 = 2,678,400,000 ms, one day past the bin's 30, so
        // this row shows as expired. The L suffixes keep the product in long arithmetic, since it
        // exceeds Integer.MAX_VALUE.
        String old = binned(me, "tuwen", "去年的文章", System.currentTimeMillis() - 31L * 24 * 3600_000L);

        MainActivity main = com.pririto.custom.main.Screens.launch(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Draining the started-activity queue makes sure the next intent read is the one the
        // drawer tap causes.
        while (TestUsers.nextStarted() != null) {
            // drop what the main screen started on its own
        }
        tap(main.findViewById(R.id.recycle_bin));
        Intent started = TestUsers.nextStarted();
        assertEquals(RecycleBinActivity.class.getName(), started.getComponent().getClassName());
        RecycleBinActivity bin = Robolectric.buildActivity(RecycleBinActivity.class, started).setup().get();
        RecyclerView list = bin.findViewById(R.id.data_list_layout);
        // A RecyclerView has children only for laid-out rows; the 1600dp-tall screen from @Config
        // leaves room for both rows.
        waitUntil("listed", () -> list.getChildCount() == 2);
        String shown = texts(list);
        // restorable for the bin's 30 days (whole days left), the older one past it
        assertTrue(shown, shown.contains("毕业季相册") && shown.matches(".*\\|(29|30)天\\|.*") && shown.contains("去年的文章")
                && shown.contains("已过期"));

        // restore the album: back among the works, gone from the bin
        View row = rowOf(list, "毕业季相册");
        // Restoring removes the row from the list, so the wait below counts children down to 1.
        tap(row.findViewById(R.id.btn_restore));
        waitUntil("restored", () -> list.getChildCount() == 1);
        assertEquals("作品已恢复", lastToast());
        // The server's side after the restore: the album is found among the works again, while the
        // work still in the bin is not.
        assertNotNull(WorksRoutes.workOf(album));
        assertNull(WorksRoutes.workOf(old));

        // the other one opens its page (where it can be restored or deleted for good)
        tap(rowOf(list, "去年的文章"));
        Intent page = TestUsers.nextStarted();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getExtras().toString().contains(old));
    }

    /**
     * Searches only laid-out rows and returns the first whose texts contain the title; a miss
     * fails the test at once instead of returning null.
     */
    private static View rowOf(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
