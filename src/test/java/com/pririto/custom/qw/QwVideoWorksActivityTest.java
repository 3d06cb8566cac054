/*
 * Checks QwVideoWorksActivity against works stored by the stub server's WorksRoutes. Three works
 * are added for the signed-in user, two of prodtype "qwvideo" and one "musicalbum". The list must
 * show only the two videos. A tap must start WebViewWorksActivity with the work number, and a long
 * press confirmed with 删除 must remove the work from both the server and the list. row finds a
 * laid-out list child by its visible text.
 */
package com.pririto.custom.qw;

import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.WorksRoutes;

/** The user's fun videos: listed, opened, and deleted into the recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class QwVideoWorksActivityTest {

    @Test
    public void videosAreListedOpenedAndDeleted() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        // One map is changed between addWork calls; each work is identified afterwards by the
        // "workno" of the record returned.
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("prodtype", "qwvideo");
        fields.put("title", "周末露营");
        String camping = (String) WorksRoutes.addWork(me.id, fields).get("workno");
        fields.put("title", "猫咪日常");
        String cat = (String) WorksRoutes.addWork(me.id, fields).get("workno");
        fields.put("prodtype", "musicalbum");
        fields.put("title", "不是视频");
        // A work of another prodtype, which the list must leave out.
        WorksRoutes.addWork(me.id, fields);

        // a page command (CmdHelper) opens the list
        QwVideoWorksActivity.start(TestUsers.host(), false);
        QwVideoWorksActivity page = Robolectric.buildActivity(QwVideoWorksActivity.class, TestUsers.started()).setup().get();
        RecyclerView list = page.findViewById(R.id.data_list_layout);
        // Two laid-out rows means both videos were loaded and the musicalbum work was filtered
        // out.
        waitUntil("listed", () -> list.getChildCount() == 2);
        String shown = texts(list);
        assertTrue(shown, shown.contains("周末露营") && shown.contains("猫咪日常") && !shown.contains("不是视频"));

        View catRow = row(list, "猫咪日常");
        tap(catRow);
        Intent open = TestUsers.nextStarted();
        assertEquals(WebViewWorksActivity.class.getName(), open.getComponent().getClassName());
        // Only the work number's presence is checked, by searching the extras' string form for
        // cat's workno.
        assertTrue(open.getExtras().toString().contains(cat));

        // a long press deletes it (into the recycle bin)
        row(list, "周末露营").performLongClick();
        // Idling lets the long press's confirmation dialog be shown before the test looks for it.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        View ok = TestUsers.findText(confirm.getWindow().getDecorView(), "删除");
        ok.performClick();
        // The row disappears, and the server no longer has the camping work.
        waitUntil("deleted", () -> list.getChildCount() == 1);
        assertEquals(null, WorksRoutes.workOf(camping));
    }

    /**
     * Returns the first laid-out child whose texts contain the title, and fails the test when
     * there is none; children that are not laid out are not searched.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }
}
