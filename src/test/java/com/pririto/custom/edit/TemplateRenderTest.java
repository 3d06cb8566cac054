/*
 * Tests page rendering and the model rules under it, and provides photo(), the solid-colour JPEG
 * maker the other editor tests use. The first test finds a built-in template page with a photo and
 * a text and fills both. It renders the page 1000 px wide with PageRenderer and maps each comp's
 * bounds to bitmap pixels at the same scale. The second checks three rules. An unreadable photo is
 * recorded in the static PageRenderer.failedImageFile, a config with a higher version is refused,
 * and TextFitFilter keeps only the text that fits.
 */
package com.pririto.custom.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.pririto.custom.edit.model.AlbumTemplateFactory;
import com.pririto.custom.edit.model.PageRenderer;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.SampledBitmapCache;
import com.pririto.custom.edit.model.TemplateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateRenderTest {

    /** A solid-colour JPEG standing for a user's photo. */
    static File photo(String name, int color, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // The file goes into the app's cache directory and replaces any earlier file of the same
        // name; quality 95 keeps colours within the tests' bounds.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /** A built-in photobook template: a page with a photo slot and a text box, rendered with a photo and a caption. */
    @Test
    public void rendersAPageWithPhotoAndText() throws Exception {
        TemplateModel template = AlbumTemplateFactory.findTemplate("childhood");
        assertNotNull(template);
        PaperModel page = null;
        // Uses the first page whose model has both an image and a real text comp.
        for (TemplateModel.TemplatePage p : template.getPages()) {
            PaperModel m = p.toPaperModel();
            if (!m.getImages().isEmpty() && m.getFirstRealTextComp() != null) {
                page = m;
                break;
            }
        }
        assertNotNull("a page with a photo and a text", page);
        PaperModel.ImageComp image = page.getImages().get(0);
        image.setImageCompFile(photo("red.jpg", Color.RED, 800, 600).getPath());
        PaperModel.TextComp text = page.getFirstRealTextComp();
        text.setText("WWWWWWWW");
        text.textInfo.setColor(Color.BLACK);

        int width = 1000;
        // The scale maps page units to bitmap pixels, so a 2000-unit-wide page would give 0.5.
        Bitmap bitmap = PageRenderer.createBitmapForWidth(page, new SampledBitmapCache(width, width, true), width);
        float scale = width / (float) page.getWidth();

        RectF img = image.getScaleBoundsF(scale);
        int c = bitmap.getPixel((int) img.centerX(), (int) img.centerY());
        assertTrue("photo drawn: " + Integer.toHexString(c), Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60);

        RectF box = text.getScaleBoundsF(scale);
        // Counts every near-black pixel inside the text box; more than 20 means glyphs were drawn
        // and not just an empty box.
        int dark = 0;
        for (int x = (int) box.left; x < (int) box.right; x++) {
            for (int y = (int) box.top; y < (int) box.bottom; y++) {
                int p = bitmap.getPixel(x, y);
                if (Color.red(p) < 80 && Color.green(p) < 80 && Color.blue(p) < 80) {
                    dark++;
                }
            }
        }
        assertTrue("text drawn: " + dark, dark > 20);
    }

    /**
     * The rules the page export rests on: a photo that cannot be read is reported (the book screen then saves no
     * page), a config of a newer format is refused, and the text dialog keeps only what fits the text box.
     */
    @Test
    public void reportsMissingPhotosRefusesNewerFormatsAndTrimsOverflowingText() throws Exception {
        String config = stubserver.TemplateRoutes.simpleConfig("rule", "规则", "photobook", 1000, 1000, 1);
        PaperModel page = TemplateModel.parse(config, "rule").getPages().get(0).toPaperModel();
        com.pririto.custom.define.Asset gone = new com.pririto.custom.define.Asset("/nowhere/gone.jpg", 800, 600);
        page.getImages().get(0).setImageCompFile(gone);
        // failedImageFile is static, so it is cleared before the render and again after the check,
        // so other tests never see this path.
        PageRenderer.failedImageFile = null;
        // The render still returns a bitmap when the photo is missing; the failure is only
        // recorded.
        assertNotNull(PageRenderer.createBitmapForWidth(page, new SampledBitmapCache(400, 400, true), 400));
        assertEquals("/nowhere/gone.jpg", PageRenderer.failedImageFile);
        PageRenderer.failedImageFile = null;

        // The same config with version 1 changed to 5 makes parse return null.
        assertEquals(null, TemplateModel.parse(config.replace("\"version\":1,", "\"version\":5,"), "rule"));

        PaperModel.TextComp text = page.getFirstRealTextComp();
        MeasureTextEditFragment.MeasureModel model = MeasureTextEditFragment.MeasureModel.fromTextComp(text, 0);
        MeasureTextEditFragment.TextFitFilter filter = new MeasureTextEditFragment.TextFitFilter(model);
        // Given fifty W's at once, the filter must keep more than three and fewer than fifty,
        // cutting at the box's capacity rather than dropping everything. Two W's fit and come back
        // unchanged.
        CharSequence kept = filter.filter("WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW", 0, 50,
                new android.text.SpannableString(""), 0, 0);
        assertTrue("kept " + kept, kept.length() > 3 && kept.length() < 50);
        assertEquals("WW", filter.filter("WW", 0, 2, new android.text.SpannableString(""), 0, 0).toString());
    }
}
