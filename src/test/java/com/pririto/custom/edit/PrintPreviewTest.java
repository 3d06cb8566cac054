/*
 * Covers the print preview and the crop screen it opens, and holds the helpers the other editor
 * tests share: view screenshots, paced taps, colour counting and colour predicates. printJob fills
 * the static BApp.appConfig with one Asset per file and returns the intent
 * PreviewPrintActivity.buildIntent makes. The preview and crop screens then share the chosen
 * photos through PreviewPrintActivity.SELECTED_PHOTOS. The first test walks one photo through
 * crop, white border, date stamp, stamp text and removal, then hands the crop result back to the
 * preview. The second applies each batch choice and checks every photo.
 */
package com.pririto.custom.edit;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.define.App;
import com.pririto.custom.define.Asset;
import com.pririto.custom.picker.CustomSize;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.IntPredicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintPreviewTest {

    static Bitmap shot(View v) {
        // The bitmap takes the view's current size, so the view must already be laid out: a zero
        // width or height makes createBitmap throw.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** A user's tap (after a pause: the screens drop taps that follow each other within 400-600 ms). */
    static void tap(View v) throws InterruptedException {
        Thread.sleep(650);
        // performClick must report a handled click, so a view without a listener fails here
        // instead of doing nothing. Idling the looper runs whatever the click posts.
        assertTrue(v.performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static int count(Bitmap b, IntPredicate colour) {
        int n = 0;
        // Samples every second column and row, a quarter of the pixels, so thresholds count
        // sampled pixels: a 100x100 red area counts as 2500.
        for (int x = 0; x < b.getWidth(); x += 2) {
            for (int y = 0; y < b.getHeight(); y += 2) {
                if (colour.test(b.getPixel(x, y))) {
                    n++;
                }
            }
        }
        return n;
    }

    static boolean red(int c) {
        // The bounds leave room for JPEG loss and scaling: red above 200, green and blue below 60.
        return Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60;
    }

    static boolean orange(int c) {
        // Strong red with green above 80 and blue below 80, the colour the tests look for to find
        // the date stamp.
        return Color.red(c) > 200 && Color.green(c) > 80 && Color.blue(c) < 80;
    }

    /** The print job as activity/LomoActivity builds it for the chosen photos before it opens the preview. */
    static Intent printJob(Activity caller, CustomSize cs, String... files) {
        // appConfig is static, so a fresh App replaces any job an earlier test left behind.
        BApp.appConfig = new App();
        BApp.appConfig.setNumber("1");
        for (String file : files) {
            // Each asset gets the size's best long and short sides and its crop, is marked
            // selected with layout 1, and is tied to the job's uuid.
            Asset asset = new Asset(file, cs.getBestLongSide(), cs.getBestShortSide());
            asset.setCropSize(cs);
            asset.isSeleted = true;
            asset.setAppuuid(BApp.appConfig.getUuid());
            asset.setAssetuuid(com.pririto.custom.util.MoneyFormatter.encode(java.util.UUID.randomUUID().toString()));
            asset.setPrintLayout(1);
            BApp.appConfig.appImages.add(asset);
        }
        return PreviewPrintActivity.buildIntent(caller, cs, null, "chongyin", 1L, null);
    }

    /** The crop frame's pixel colours: whether its corner and its middle show the photo (red). */
    static boolean[] frameShows(View cropView) throws Exception {
        // frameRect is private to ImageCropView, so it is read by reflection; a renamed field
        // makes this throw NoSuchFieldException.
        java.lang.reflect.Field f = ImageCropView.class.getDeclaredField("frameRect");
        f.setAccessible(true);
        android.graphics.RectF frame = (android.graphics.RectF) f.get(cropView);
        Bitmap b = shot(cropView);
        // The corner is sampled 3 px inside the frame so it falls on the print and not the frame
        // line. The result is {corner red, centre red}.
        return new boolean[]{red(b.getPixel((int) frame.left + 3, (int) frame.top + 3)),
                red(b.getPixel((int) frame.centerX(), (int) frame.centerY()))};
    }

    /**
     * Preview of three photos, one opened for crop: crop fills the print, white border keeps the whole square photo,
     * the date stamp is shown and its text edited in the text dialog, the photo is removed; back in a two-photo preview.
     */
    @Test
    public void previewsCropsStampsAndRemovesPhotos() throws Exception {
        TestUsers.appStarted();
        // A square red photo on the default print tells crop from border apart: cropped, the
        // corner is red; with a white border, the corner is paper.
        String a = TemplateRenderTest.photo("print-a.jpg", Color.RED, 1200, 1200).getPath();
        String b = TemplateRenderTest.photo("print-b.jpg", Color.GREEN, 1500, 1000).getPath();
        String c = TemplateRenderTest.photo("print-c.jpg", Color.BLUE, 1500, 1000).getPath();
        Activity caller = Robolectric.setupActivity(Activity.class);
        ActivityController<PreviewPrintActivity> pc = Robolectric.buildActivity(PreviewPrintActivity.class,
                printJob(caller, CustomSize.DefaultSize, a, b, c)).setup();
        PreviewPrintActivity preview = pc.get();
        assertEquals("编辑预览(3张)", ((TextView) preview.findViewById(R.id.tv_titlebar_title)).getText().toString());
        RecyclerView grid = preview.findViewById(R.id.grid_mould);
        // Measuring and laying out by hand creates the grid's view holders, so the first cell can
        // be found by position.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 2400);
        assertEquals(3, grid.getAdapter().getItemCount());
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        waitUntil("photo shown in the grid", () -> count(shot(first), PrintPreviewTest::red) > 100);

        tap(first);
        // The crop screen's intent is kept so its result can be handed back to the preview at the
        // end.
        Intent cropIntent = shadowOf(preview).getNextStartedActivityForResult().intent;
        ActivityController<CropPhotosActivity> cc = Robolectric.buildActivity(CropPhotosActivity.class, cropIntent).setup();
        CropPhotosActivity crop = cc.get();
        View cropView = crop.findViewById(R.id.crop_view);
        waitUntil("photo in the crop view", () -> cropView.getWidth() > 0 && count(shot(cropView), PrintPreviewTest::red) > 100);
        assertEquals("1/3", ((TextView) crop.findViewById(R.id.num)).getText().toString());
        Asset asset = PreviewPrintActivity.SELECTED_PHOTOS.get(0);

        // Clip sets the asset's layout to 4 and white border sets it back to 1; frameShows
        // confirms each on screen.
        tap(crop.findViewById(R.id.title_clip_layout));
        assertEquals(4, asset.getPrintLayout());
        assertArrayEquals("crop: the square photo fills the 3:2 print", new boolean[]{true, true}, frameShows(cropView));
        tap(crop.findViewById(R.id.title_space_layout));
        assertEquals(1, asset.getPrintLayout());
        assertArrayEquals("white border: the whole photo, paper at the sides", new boolean[]{false, true}, frameShows(cropView));

        // Showing the date flips isDrawDate and the button's label, and the stamp must draw more
        // than five orange sampled pixels.
        tap(crop.findViewById(R.id.btn_time));
        assertTrue(asset.isDrawDate());
        assertEquals("隐藏日期", ((TextView) crop.findViewById(R.id.btn_time)).getText().toString());
        assertTrue("date stamp drawn", count(shot(cropView), PrintPreviewTest::orange) > 5);

        // a tap on the stamp opens the text dialog; the new text is the photo's date
        java.lang.reflect.Field hit = ImageCropView.class.getDeclaredField("hitRect");
        // hitRect is the stamp's private touch area, read by reflection so the touch lands at its
        // centre.
        hit.setAccessible(true);
        android.graphics.RectF stamp = (android.graphics.RectF) hit.get(cropView);
        long now = android.os.SystemClock.uptimeMillis();
        cropView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, stamp.centerX(), stamp.centerY(), 0));
        cropView.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, stamp.centerX(), stamp.centerY(), 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MeasureTextEditFragment dialog = (MeasureTextEditFragment) crop.getSupportFragmentManager()
                .findFragmentByTag(MeasureTextEditFragment.class.getName());
        android.widget.EditText edit = dialog.getView().findViewById(R.id.edit_text);
        // The dialog opens with the asset's current date text, and OK stores the edited text back
        // on the asset.
        assertEquals(asset.getDateStr(), edit.getText().toString());
        edit.setText("2020.01.02");
        tap(dialog.getView().findViewById(R.id.edit_ok));
        assertEquals("2020.01.02", asset.getDateStr());

        // Removal asks for confirmation first; only the dialog's OK button removes the photo,
        // leaving two selected.
        tap(crop.findViewById(R.id.btn_delete_photo));
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView remove = confirm.findViewById(R.id.custom_btn_ok);
        assertEquals("移除", remove.getText().toString());
        tap(remove);
        assertEquals(2, PreviewPrintActivity.SELECTED_PHOTOS.size());
        // Back finishes the crop screen with RESULT_OK and the number of photos removed.
        tap(crop.findViewById(R.id.btn_titlebar_back));
        ShadowActivity sc = shadowOf(crop);
        assertEquals(Activity.RESULT_OK, sc.getResultCode());
        assertEquals(1, sc.getResultIntent().getIntExtra(CropPhotosActivity.EXTRA_REMOVE_COUNT, 0));

        // Handing the crop result to the preview updates both its title count and appConfig's list
        // to two photos.
        shadowOf(preview).receiveResult(cropIntent, sc.getResultCode(), sc.getResultIntent());
        assertEquals("编辑预览(2张)", ((TextView) preview.findViewById(R.id.tv_titlebar_title)).getText().toString());
        assertEquals(2, BApp.appConfig.appImages.size());
    }

    /** The batch choices (批量) of the crop screen act on every photo of the job. */
    @Test
    public void batchModesApplyToAllPhotos() throws Exception {
        TestUsers.appStarted();
        String a = TemplateRenderTest.photo("batch-a.jpg", Color.RED, 1500, 1000).getPath();
        String b = TemplateRenderTest.photo("batch-b.jpg", Color.GREEN, 1000, 1500).getPath();
        Activity caller = Robolectric.setupActivity(Activity.class);
        PreviewPrintActivity preview = Robolectric.buildActivity(PreviewPrintActivity.class,
                printJob(caller, CustomSize.DefaultSize, a, b)).setup().get();
        // The crop screen is built straight from createIntent, without a tap on the grid, since
        // only the batch choices are tested here.
        CropPhotosActivity crop = Robolectric.buildActivity(CropPhotosActivity.class,
                CropPhotosActivity.createIntent(preview, 1, false)).setup().get();
        // Each choice is found by its resource id name. The expected states carry over from one
        // step to the next, so the order matters. Clip sets layout 4 with dates off, setting dates
        // keeps 4, space returns to 1 with dates still on, and unsetting turns dates off.
        String[][] choices = {{"mode_all_clip_view"}, {"mode_all_set_date_view"}, {"mode_all_space_view"}, {"mode_all_unset_date_view"}};
        int[] layouts = {4, 4, 1, 1};
        boolean[] dates = {false, true, true, false};
        for (int i = 0; i < choices.length; i++) {
            // The batch dialog is opened again on each round and found by its class-name tag.
            tap(crop.findViewById(R.id.btn_piliang));
            PrintModeDialogFragment batch = (PrintModeDialogFragment) crop.getSupportFragmentManager()
                    .findFragmentByTag(PrintModeDialogFragment.class.getName());
            tap(batch.getView().findViewById(crop.getResources().getIdentifier(choices[i][0], "id", crop.getPackageName())));
            for (Asset asset : PreviewPrintActivity.SELECTED_PHOTOS) {
                assertEquals(choices[i][0], layouts[i], asset.getPrintLayout());
                assertEquals(choices[i][0], dates[i], asset.isDrawDate());
            }
        }
    }
}
