/*
 * Drives PickerActivity under Robolectric against photos that TestPhotos writes to disk and lists
 * through a fake media provider. open builds the activity from a caller's intent and waits until
 * the grid shows enough cells. cells forces a layout pass and keeps only the children that carry
 * the multi-select check view, and toggle clicks that check. The tests then check the selection
 * counter, the next button's enabled state, the preview fragment, the result intent, and the
 * limits on photo count and size. setUp must run before any activity is built.
 */
package com.pririto.custom.picker;

import static com.pririto.custom.account.TestUsers.lastToast;
import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.liuying.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The photo picker: the device's photos listed, picked, previewed and handed back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class PickerActivityTest {

    @Before
    public void setUp() {
        // Set before open builds any PickerActivity, because open builds it straight away.
        BaseActivity.appReady = true;
        // The picker reads the media store, so both storage permissions are granted before the
        // first query.
        TestPhotos.grantStorage();
    }

    /** Starts the picker with the intent a caller built and waits for the device's photos. */
    public static PickerActivity open(Intent intent, int photos) throws Exception {
        // setup() drives create, start and resume, so the picker's listing has already been
        // started when this returns.
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recycler_view_images);
        // The photos can arrive after setup returns, so this polls until at least the given number
        // of photo cells is laid out.
        waitUntil("photos listed", () -> cells(grid).size() >= photos);
        return picker;
    }

    /** The photo cells of the grid (headers left out), in order. */
    static List<View> cells(RecyclerView grid) {
        // A RecyclerView only creates children during layout, so each call runs a fixed 480x2000
        // pass first; cells that fall below 2000 px are not counted.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Header rows have no check view, so findViewById returns null for them and they are
            // skipped; indexes into the result count photo cells only.
            View check = grid.getChildAt(i).findViewById(R.id.imgQueueMultiSelected);
            if (check != null) {
                out.add(grid.getChildAt(i));
            }
        }
        return out;
    }

    /**
     * index counts photo cells, newest first; an index past the laid-out cells throws
     * IndexOutOfBoundsException.
     */
    public static void toggle(PickerActivity picker, int index) {
        cells(picker.findViewById(R.id.recycler_view_images)).get(index).findViewById(R.id.imgQueueMultiSelected).performClick();
    }

    @Test
    public void picksPreviewsAndHandsThePhotosBack() throws Exception {
        // Three 800x600 photos, returned oldest first, so files.get(2) is the newest.
        List<File> files = TestPhotos.add(3, 800, 600);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The caller requests between 1 and 3 photos with request code 7; the test takes the
        // intent from the caller's shadow and launches the picker itself.
        caller.startActivityForResult(PickerActivity.createIntent(caller, 1, 3, CustomSize.AlbumSize, false, "tuwen"), 7);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        PickerActivity picker = open(intent, 3);
        // With nothing selected, next starts disabled.
        assertFalse(picker.findViewById(R.id.btn_titlebar_next).isEnabled());

        // newest first: the last photo written is the first cell
        toggle(picker, 0);
        // Cell 0 is files[2] and cell 2 is files[0], so the selection order is files[2] then
        // files[0].
        toggle(picker, 2);
        // The counter reads 2 chosen of a maximum of 3; the message argument dumps every on-screen
        // text so a failure shows what was displayed.
        assertTrue(texts(picker.getWindow().getDecorView()), texts(picker.getWindow().getDecorView()).contains("已选2/3张"));
        assertTrue(picker.findViewById(R.id.btn_titlebar_next).isEnabled());

        picker.findViewById(R.id.btn_preview_selected).performClick();
        // Previewing adds a fragment to preview_container; the test waits until one is there.
        waitUntil("preview", () -> picker.getSupportFragmentManager().findFragmentById(R.id.preview_container) != null);
        PickerPreviewFragment preview = (PickerPreviewFragment) picker.getSupportFragmentManager().findFragmentById(R.id.preview_container);
        // "1/2" means the preview opens on the first of the two selected photos.
        assertTrue(texts(preview.getView()), texts(preview.getView()).contains("1/2"));
        preview.getView().findViewById(R.id.btn_titlebar_back).performClick();
        // Back removes the fragment, so the container's fragment becomes null again.
        waitUntil("preview closed", () -> picker.getSupportFragmentManager().findFragmentById(R.id.preview_container) == null);

        picker.findViewById(R.id.btn_titlebar_next).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        // The returned paths follow the selection order, not the grid order: files[2] was picked
        // first, then files[0].
        assertEquals(Arrays.asList(files.get(2).getAbsolutePath(), files.get(0).getAbsolutePath()),
                data.getStringArrayListExtra("IMAGE_ASSET_LIST"));
        // The SelectedAssets singleton still holds both photos after the picker finishes.
        assertEquals(2, SelectedAssets.getInstance().getSelected().size());
    }

    @Test
    public void keepsToTheLimitsAndAsksAboutSmallPhotos() throws Exception {
        // The two 100x100 photos are inserted first and the three 800x600 ones after them, so
        // cells 0 to 2 are large and cells 3 and 4 are small.
        TestPhotos.add(2, 100, 100);
        TestPhotos.add(3, 800, 600);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Exactly 2 photos are required (minimum and maximum both 2), and the test waits for all 5
        // cells.
        PickerActivity picker = open(PickerActivity.createIntent(caller, 2, 2, CustomSize.AlbumSize, true, "tuwen"), 5);

        toggle(picker, 0);
        picker.findViewById(R.id.btn_titlebar_next).performClick();
        // One selected photo is below the minimum of 2, so next does not finish the picker.
        assertFalse("one of at least two", picker.isFinishing());
        toggle(picker, 1);
        toggle(picker, 2);
        // A third pick is refused with a toast, and the selection stays at 2.
        assertEquals("最多只能选择2张照片", lastToast());
        assertEquals(2, picker.getSelectedAssets().size());

        // a photo under the size's minimum is taken only once the user confirms it
        toggle(picker, 1);
        // After cell 1 is deselected the count is 1; cell 4 is a 100x100 photo, so it is held back
        // and a SmallSizeTipDialog is shown instead.
        toggle(picker, 4);
        assertEquals(1, picker.getSelectedAssets().size());
        waitUntil("small photo tip", () -> picker.getSupportFragmentManager().findFragmentByTag("SmallSizeTipDialog") != null);
        // Calling onConfirm stands for the dialog's confirm button, and it adds the held-back
        // photo, bringing the count to 2.
        picker.onConfirm();
        assertEquals(2, picker.getSelectedAssets().size());
    }
}
