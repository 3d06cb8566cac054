/*
 * Drives the image editor end to end under Robolectric. A plain host activity asks
 * ImageEditLauncher to start a crop, and the test builds EditImageActivity from the recorded
 * start-for-result intent. It waits until the photo is shown, taps the title bar's next button,
 * then reads the result intent through EditImageBuilder. The two tests differ in the launcher call
 * (a fixed 1:1 aspect versus a 1200x800 size) and in whether the rotate tool is tapped first.
 * Native graphics mode gives the decoded bitmaps real pixels to check.
 */
package com.pririto.custom.edit;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static com.pririto.custom.edit.PrintPreviewTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.picker.ImageEditLauncher;
import com.pririto.liuying.R;
import com.yalantis.ucrop.view.UCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageTest {

    /** The user waits until the editor shows the photo (decoded off the main thread) before tapping. */
    private static void photoShown(EditImageActivity editor) throws InterruptedException {
        // The crop image view inside the UCropView gets the decoded drawable. Polling it for a
        // drawable and a laid-out size keeps the test from tapping while the editor has nothing to
        // crop.
        ImageView photo = ((UCropView) editor.findViewById(R.id.ucrop)).getCropImageView();
        waitUntil("photo shown", () -> photo.getDrawable() != null && photo.getWidth() > 0 && photo.getHeight() > 0);
    }

    /** A photo cropped to a square (as the card editor asks, through ImageEditLauncher): the editor writes the square file. */
    @Test
    public void cropWritesTheOutputFile() throws Exception {
        TestUsers.appStarted();
        File photo = TemplateRenderTest.photo("edit-src.jpg", Color.RED, 1200, 800);
        Activity host = Robolectric.setupActivity(Activity.class);
        // Request code 7 is checked against the recorded intent below, so the launcher must pass
        // it through unchanged.
        new ImageEditLauncher(host, 7).startCropWithAspect(Uri.fromFile(photo), 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        // The editor is built from the launcher's own intent, so every extra the launcher sets
        // reaches the activity as it would in the app.
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, started.intent).setup().get();
        photoShown(editor);

        tap(editor.findViewById(R.id.btn_titlebar_next));
        // Writing may not be complete when the tap returns, so the test polls isFinishing before
        // it reads the result.
        waitUntil("cropped", editor::isFinishing);
        ShadowActivity se = shadowOf(editor);
        assertEquals(Activity.RESULT_OK, se.getResultCode());
        Intent result = se.getResultIntent();
        Uri out = EditImageBuilder.getOutputUri(result);
        assertNotNull(out);
        Bitmap cropped = BitmapFactory.decodeFile(out.getPath());
        assertNotNull("output file written", cropped);
        // The 1:1 request must give equal sides, and the width the result intent reports must
        // equal the decoded file's width, so the extra and the file agree.
        assertEquals(cropped.getWidth(), cropped.getHeight());
        assertEquals(cropped.getWidth(), EditImageBuilder.getImageWidth(result));
        assertTrue(cropped.getWidth() > 100);
        // The centre pixel must still be the photo's red; the >200 and <60 bounds allow for JPEG
        // loss instead of demanding an exact colour.
        int c = cropped.getPixel(cropped.getWidth() / 2, cropped.getHeight() / 2);
        assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.green(c) < 60);
    }

    /** Free crop at the photo's own ratio, turned by the rotate tool: the written file is upright (portrait). */
    @Test
    public void rotateTurnsTheWrittenPhoto() throws Exception {
        TestUsers.appStarted();
        File photo = TemplateRenderTest.photo("edit-rot.jpg", Color.BLUE, 1200, 800);
        Activity host = Robolectric.setupActivity(Activity.class);
        // The 1200x800 request matches the landscape source, so without a turn the file would be
        // wider than tall.
        new ImageEditLauncher(host, 8).startCropWithSize(Uri.fromFile(photo), 1200, 800);
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        photoShown(editor);
        tap(editor.findViewById(R.id.state_rotate));
        tap(editor.findViewById(R.id.btn_titlebar_next));
        waitUntil("cropped", editor::isFinishing);
        Intent result = shadowOf(editor).getResultIntent();
        Bitmap out = BitmapFactory.decodeFile(EditImageBuilder.getOutputUri(result).getPath());
        // A height greater than the width shows the turn reached the written file and not just the
        // screen; the message gives the actual size when the check fails.
        assertTrue(out.getWidth() + "x" + out.getHeight(), out.getHeight() > out.getWidth());
        assertEquals(out.getHeight(), EditImageBuilder.getImageHeight(result));
    }
}
