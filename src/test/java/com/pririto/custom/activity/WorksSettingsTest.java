/*
 * Checks that a work's settings screen and its modify screen write through to the stub server.
 * Comments are switched off from the settings list. The title and a password permission are then
 * saved from the modify screen, after a too-short password is refused without a request.
 */
package com.pririto.custom.activity;

import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AccountRoutes;
import stubserver.WorksRoutes;

/** A work's settings (comments on/off) and its title and view permission, opened from the work's page. */
@RunWith(RobolectricTestRunner.class)
public class WorksSettingsTest {

    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
    }

    @Test
    public void settingsAndTitleAndPermissionReachTheServer() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        String workNo = (String) WebViewActivityTest.work(me, "musicalbum", "家庭相册").get("workno");
        WebViewWorksActivity page = WebViewWorksActivityTest.open("musicalbum", workNo);

        tap(page.findViewById(R.id.btn_modify));
        WorksSettingActivity settings = SocialTestData.launchNext(WorksSettingActivity.class);
        RecyclerView list = settings.findViewById(R.id.groups_list_layout);
        // The list is measured and laid out by hand at 480 by 1600 so its rows exist as child
        // views before findViewById looks for the comment switch and the layout_scan row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        tap(list.findViewById(R.id.img_comment_flag));
        // The switch counts as applied once the stored work's allowcomment reads 0.
        waitUntil("comments off", () -> Integer.valueOf(0).equals(WorksRoutes.workOf(workNo).get("allowcomment")));

        tap(list.findViewById(R.id.layout_scan));
        WorksModifyActivity modify = SocialTestData.launchNext(WorksModifyActivity.class);
        ((EditText) modify.findViewById(R.id.titleedit)).setText("家庭相册2024");
        tap(modify.findViewById(R.id.power_pwd_layout));
        // a password must be 4 digits; nothing is sent before
        ((EditText) modify.findViewById(R.id.power_pwd_password_edit)).setText("25");
        // With the two-digit password the save is refused with the toast, and the stored title is
        // still the old one.
        tap(modify.findViewById(R.id.btn_titlebar_next));
        assertEquals("请设置4位数字密码", TestUsers.lastToast());
        assertEquals("家庭相册", WorksRoutes.workOf(workNo).get("title"));
        ((EditText) modify.findViewById(R.id.power_pwd_password_edit)).setText("2580");
        tap(modify.findViewById(R.id.btn_titlebar_next));
        // Once 2580 is accepted, the screen finishes and the stored work holds the new title and
        // permission 1.
        waitUntil("saved", modify::isFinishing);
        assertEquals("家庭相册2024", WorksRoutes.workOf(workNo).get("title"));
        assertEquals(1, WorksRoutes.workOf(workNo).get("permission"));
    }
}
