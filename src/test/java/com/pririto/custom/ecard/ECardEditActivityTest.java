/*
 * Opens the card editor as the home tab's edit button does and waits until the server's card has
 * filled the form, then edits fields and saves. The picture path is simulated: tapping the avatar
 * opens a sheet, choosing the album starts the picker for a result, and the test hands back a
 * result intent carrying a file path, as the picker would. After the save it checks the card
 * fields on the server and compares the uploaded cover byte for byte with the photo. The second
 * test checks that an empty required field stops the save before anything reaches the server.
 */
package com.pririto.custom.ecard;

import static com.pririto.custom.account.TestUsers.lastToast;
import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.picker.TestPhotos;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.EcardRoutes;
import stubserver.StubServer;
import stubserver.UploadRoutes;

/** Editing the user's card: the fields, a photo picked from the album as its picture, saved to the server. */
@RunWith(RobolectricTestRunner.class)
public class ECardEditActivityTest {

    private static ECardEditActivity open(String name) throws Exception {
        // the home tab's edit button
        ECardEditActivity.start(TestUsers.host(), true);
        ECardEditActivity page = Robolectric.buildActivity(ECardEditActivity.class, TestUsers.started()).setup().get();
        // The null check comes first because the view may not be inflated yet; matching the
        // nickname shows that the fetched card, not an empty form, is on screen.
        waitUntil("card loaded", () -> page.findViewById(R.id.nicknameEditView) != null
                && name.contentEquals(((EditText) page.findViewById(R.id.nicknameEditView)).getText()));
        return page;
    }

    private static void type(Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    @Test
    public void cardIsEditedWithAPhotoAndSaved() throws Exception {
        AccountRoutes.UserRec me = ECards.signedInWithCard("name", "李雷");
        // Storage access is granted before the test photo is added to the album.
        TestPhotos.grantStorage();
        // One 400x400 photo is added; get(0) is its file.
        File photo = TestPhotos.add(1, 400, 400).get(0);
        ECardEditActivity page = open("李雷");

        type(page, R.id.companyEditView, "远航科技");
        type(page, R.id.jobtitleEditView, "产品经理");
        type(page, R.id.mailEditView, "lilei@example.com");

        // the picture: from the album, cropped by the picker, handed back to the form
        tap(page.findViewById(R.id.avatarView));
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.txt_choose).performClick();
        // The picker is only recorded as started, not run; its class name must end with
        // PickerActivity.
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertTrue(pick.intent.getComponent().getClassName().endsWith("PickerActivity"));
        // RESULT_OK with EXTRA_IMAGE_EDIT_FILE set to the photo's path makes the form take that
        // file as the card picture.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_IMAGE_EDIT_FILE", photo.getAbsolutePath()));

        tap(page.findViewById(R.id.btn_titlebar_next));
        waitUntil("saved", page::isFinishing);
        assertEquals("成功!", lastToast());
        // After a successful save the editor starts the card preview.
        Intent preview = TestUsers.nextStarted();
        assertEquals(ECardPreviewActivity.class.getName(), preview.getComponent().getClassName());

        Map<String, Object> card = ECards.card(me);
        assertEquals("远航科技", EcardRoutes.field(card, "company"));
        assertEquals("产品经理", EcardRoutes.field(card, "jobtitle"));
        assertEquals("lilei@example.com", EcardRoutes.field(card, "email"));
        String cover = (String) card.get("coverpic");
        String base = StubServer.startForApp().baseUrl;
        // The cover URL must be the base URL, then "oss/", then the user id and a slash; on
        // failure the assertion message shows the actual URL.
        assertTrue(cover, cover.startsWith(base + "oss/" + me.id + "/"));
        // Stripping the base URL leaves the path the stub stored the upload under; equal bytes
        // mean the photo was uploaded unaltered.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), UploadRoutes.fileOf(cover.substring(base.length())));
    }

    @Test
    public void requiredFieldsAreCheckedBeforeAnyUpload() throws Exception {
        AccountRoutes.UserRec me = ECards.signedInWithCard("name", "韩梅梅", "company", "学校", "jobtitle", "老师");
        ECardEditActivity page = open("韩梅梅");
        type(page, R.id.companyEditView, "");
        tap(page.findViewById(R.id.btn_titlebar_next));
        // Idling the main looper runs the posted validation toast before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("公司不能为空", lastToast());
        assertTrue(!page.isFinishing());
        // The server still holds the old company, so the failed check saved nothing.
        assertEquals("学校", EcardRoutes.field(ECards.card(me), "company"));
    }
}
