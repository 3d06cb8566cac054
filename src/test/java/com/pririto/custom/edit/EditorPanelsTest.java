/*
 * Exercises the card editor's panels with a real downloaded namecard template. Each test stores
 * its page with CardPreviewActivity.setPreviewModels before building CardEditActivity from an
 * intent that carries the page's template id and the card size. The first test taps through the
 * page view into the text dialog and then the image panel. The second mounts TemplateEditFragment
 * by hand, edits one element's JSON and reads the rewritten config back. tapPage turns page
 * coordinates into view coordinates, and the taps and screenshots come from PrintPreviewTest.
 */
package com.pririto.custom.edit;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static com.pririto.custom.edit.PrintPreviewTest.count;
import static com.pririto.custom.edit.PrintPreviewTest.shot;
import static com.pririto.custom.edit.PrintPreviewTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.card.CardEditActivity;
import com.pririto.custom.card.CardPreviewActivity;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.picker.CustomSize;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import stubserver.TemplateRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPanelsTest {

    /** A tap on the page at the middle of a part of it (page units). */
    static void tapPage(View editView, PaperModel page, com.pririto.custom.edit.model.Comp comp) throws InterruptedException {
        // The page is drawn fitted and centred: the scale is the smaller of the two view/page
        // ratios, and the leftover space is split evenly. Example: a 1000x600 page in a 1080x1920
        // view gives scale 1.08 and a drawn height of 648, so the y offset is (1920-648)/2 = 636.
        // A comp at top 100 with height 200 is then tapped at y = 636 + 200*1.08 = 852.
        float scale = Math.min(editView.getWidth() / (float) page.getWidth(), editView.getHeight() / (float) page.getHeight());
        float x = (editView.getWidth() - page.getWidth() * scale) / 2 + (comp.left + comp.width / 2f) * scale;
        float y = (editView.getHeight() - page.getHeight() * scale) / 2 + (comp.top + comp.height / 2f) * scale;
        // The screens ignore a tap that follows another too closely (see tap), so this pause keeps
        // the tap from being dropped.
        Thread.sleep(650);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 40 ms apart read as a tap, not a drag. Idling the
        // main looper afterward attaches whatever dialog or panel the tap opens before the caller
        // looks it up.
        editView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        editView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A card page in the card editor: its text edited in the text dialog, its photo zoomed from the image panel. */
    @Test
    public void editsTextAndPhotoOfACardPage() throws Exception {
        TestUsers.appStarted();
        String code = "edit" + System.nanoTime();
        ProductEditItem template = TemplateStoreTest.downloaded("namecard", code,
                TemplateRoutes.simpleConfig(code, "编辑", "namecard", 1000, 600, 1));
        PaperModel page = template.getTemplate().getPages().get(0).toPaperModel();
        // A red photo makes the page's photo easy to find by colour in screenshots.
        page.getImages().get(0).setImageCompFile(TemplateRenderTest.photo("card-photo.jpg", Color.RED, 900, 400).getPath());
        ArrayList<PaperModel> pages = new ArrayList<>();
        pages.add(page);
        // The page must be stored here before the editor is built, since the editor's intent
        // carries only its template id.
        CardPreviewActivity.setPreviewModels(pages);

        CardEditActivity editor = Robolectric.buildActivity(CardEditActivity.class, CardEditActivity.newIntent(
                RuntimeEnvironment.getApplication(), 0, 1000, page.getTemplatePageID(), CustomSize.CardSize, false)).setup().visible().get();
        View editView = editor.findViewById(R.id.edit_view);
        // Waits for the view to have a size and more than 100 red sampled pixels, so the photo has
        // loaded before any tap lands on the page.
        waitUntil("page drawn with its photo", () -> editView.getWidth() > 0 && count(shot(editView), PrintPreviewTest::red) > 100);
        // The comps tapped below are taken from the model the view holds, so their bounds and text
        // are those of the page drawn on screen.
        PaperModel shown = (PaperModel) ((ImageEditView) editView).getPaperModel();

        PaperModel.TextComp text = shown.getFirstRealTextComp();
        tapPage(editView, shown, text);
        MeasureTextEditFragment dialog = (MeasureTextEditFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(MeasureTextEditFragment.class.getName());
        assertNotNull("text dialog open", dialog);
        ((EditText) dialog.getView().findViewById(R.id.edit_text)).setText("WWWW");
        tap(dialog.getView().findViewById(R.id.edit_ok));
        // The dialog's OK writes the text into the comp itself, so the model shows the change
        // right after the tap.
        assertEquals("WWWW", text.getText());
        // The dark "WWWW" must show as more than five near-black sampled pixels once the page is
        // redrawn.
        waitUntil("text drawn", () -> count(shot(editView), c -> Color.red(c) < 80 && Color.green(c) < 80 && Color.blue(c) < 80) > 5);

        PaperModel.ImageComp photo = shown.getImages().get(0);
        tapPage(editView, shown, photo);
        ImageEditFragment panel = (ImageEditFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(ImageEditFragment.class.getName());
        assertNotNull("image panel open", panel);
        tap(panel.getView().findViewById(R.id.txt_scale));
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.layout_scale).getVisibility());
        ((android.widget.SeekBar) panel.getView().findViewById(R.id.seekbar_scale)).setProgress(100);
        assertEquals(photo.getMaxScale(), photo.scale, 0.01);
        assertEquals(Math.round(photo.getMaxScale() * 100) + "%",
                ((android.widget.TextView) panel.getView().findViewById(R.id.txt_scale_value)).getText().toString());
    }

    /**
     * The page element editor in the card editor (the host's showFontFragment puts it in the fonts panel; no button
     * of the screen calls that): an element's JSON changed, applied and saved: the template's config file is
     * rewritten and parses back with the change.
     */
    @Test
    public void templateEditorSavesTheTemplate() throws Exception {
        TestUsers.appStarted();
        String code = "tpl" + System.nanoTime();
        ProductEditItem template = TemplateStoreTest.downloaded("namecard", code,
                TemplateRoutes.simpleConfig(code, "模板编辑", "namecard", 1000, 600, 1));
        PaperModel page = template.getTemplate().getPages().get(0).toPaperModel();
        ArrayList<PaperModel> pages = new ArrayList<>();
        pages.add(page);
        CardPreviewActivity.setPreviewModels(pages);
        CardEditActivity editor = Robolectric.buildActivity(CardEditActivity.class, CardEditActivity.newIntent(
                RuntimeEnvironment.getApplication(), 0, 1000, page.getTemplatePageID(), CustomSize.CardSize, false)).setup().visible().get();
        // commitNow attaches the fragment's view at once, so loadTemplatePage has a view to fill.
        TemplateEditFragment fragment = TemplateEditFragment.newInstance(code, page.getTemplatePageID());
        editor.getSupportFragmentManager().beginTransaction().replace(R.id.fonts_fragment, fragment,
                TemplateEditFragment.class.getName()).commitNow();
        fragment.loadTemplatePage(code, page.getTemplatePageID());

        androidx.recyclerview.widget.RecyclerView list = fragment.getView().findViewById(R.id.data_list_layout);
        // Measuring and laying out the list by hand creates its view holders, so a row can be
        // found by adapter position without a window pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        // The simple config's page has three elements. Row 1 is the photo element, whose JSON
        // holds "left": 100.
        assertEquals(3, list.getAdapter().getItemCount());
        android.widget.TextView photoRow = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.edit_content);
        tap(photoRow);
        EditText json = fragment.getView().findViewById(R.id.edit_view_json);
        assertEquals(View.VISIBLE, json.getVisibility());
        assertTrue(json.getText().toString(), json.getText().toString().contains("\"left\": 100"));
        // Only the photo's left changes. The next button must be tapped twice, once to apply the
        // JSON and once to save the template.
        json.setText(json.getText().toString().replace("\"left\": 100", "\"left\": 40"));
        tap(fragment.getView().findViewById(R.id.btn_titlebar_next)); // 应用
        tap(fragment.getView().findViewById(R.id.btn_titlebar_next)); // 保存

        // The config is read back from the template's directory and parsed again, so the check
        // covers both the write and the read. An unchanged element count of 3 shows the element
        // was rewritten in place and not added.
        java.io.File config = new java.io.File(TemplateManager.getTemplateDir(template), "config");
        com.pririto.custom.edit.model.TemplateModel saved = com.pririto.custom.edit.model.TemplateModel.parse(
                com.pririto.custom.util.FileUtils.readText(config), code);
        assertEquals(40, saved.getPages().get(0).getElements().get(1).left);
        assertEquals(3, saved.getPages().get(0).getElements().size());
    }
}
