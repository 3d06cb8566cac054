/*
 * Checks QwCollageWorksActivity against collages stored by the stub server's WorksRoutes. Two
 * collages are added for the signed-in user, and the list is opened through CmdHelper's default
 * listener. The test picks up the started screen with Flow and waits for both items. The first
 * item, the newest, must open WebViewWorksActivity with its work number. A long press on the
 * second item, confirmed in a dialog, must delete that work on the server and leave one collage.
 */
package com.pririto.custom.qwcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.picker.Flow;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.WorksRoutes;

/** The collage works: the user's collages from the server, opened, and one deleted to the recycle bin. */
@RunWith(RobolectricTestRunner.class)
public class QwCollageTest {

    /**
     * Adds a work of prodtype "qwcollage" and returns the server's record, including its "workno".
     */
    static Map<String, Object> collage(AccountRoutes.UserRec owner, String title) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("prodtype", "qwcollage");
        fields.put("title", title);
        return WorksRoutes.addWork(owner.id, fields);
    }

    @Test
    public void listsOpensAndDeletesTheCollages() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        // Set after sign-in and before the list screen is opened.
        BaseActivity.appReady = true;
        Map<String, Object> beach = collage(me, "海边");
        Map<String, Object> city = collage(me, "城市");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        // Opens the list as a page command would, through CmdHelper's default listener with the
        // "qwcollage" type.
        new CmdHelper.DefaultCmdListener(home).doOpenProdList("qwcollage", 0, false, 0, null);
        QwCollageWorksActivity works = Flow.next(QwCollageWorksActivity.class);
        RecyclerView list = works.findViewById(R.id.data_list_layout);
        // Counts adapter items rather than laid-out children, so items below the visible area are
        // counted too.
        Flow.await("collages listed", works, () -> list.getAdapter().getItemCount() == 2);

        // newest first; a tap opens the work's page
        Flow.tap(Flow.items(list).get(0));
        Intent open = TestUsers.nextStarted();
        assertEquals(WebViewWorksActivity.class.getName(), open.getComponent().getClassName());
        // city was added after beach, so with the newest first it is item 0.
        assertEquals(city.get("workno"), open.getStringExtra("KEY_WORK_NO"));

        // a long press deletes it (to the recycle bin) once confirmed
        Flow.items(list).get(1).performLongClick();
        Flow.tapDialog("删除");
        Flow.await("deleted", works, () -> list.getAdapter().getItemCount() == 1);
        assertTrue(WorksRoutes.workOf(String.valueOf(beach.get("workno"))) == null);
        // Exactly one qwcollage work is left for the user on the server.
        assertEquals(1, WorksRoutes.worksOf(me.id).stream().filter(w -> "qwcollage".equals(w.get("prodtype"))).count());
    }
}
