package com.pririto.custom.edit;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pririto.custom.account.TestUsers;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.ProductEditItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.TemplateRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditPageGlideTest {

    /** An edited page shown through Glide as the book page list does it (edit_asset:// entry): the page is drawn into the view. */
    @Test
    public void glideDrawsAnEditedPage() throws Exception {
        TestUsers.appStarted();
        // The nanoTime suffix gives each run its own template code, so a template left by another
        // test is never picked up.
        String code = "glide" + System.nanoTime();
        ProductEditItem template = TemplateStoreTest.downloaded("photobook", code,
                TemplateRoutes.simpleConfig(code, "书页", "photobook", 1200, 1600, 1));
        PaperModel page = template.getTemplate().getPages().get(0).toPaperModel();
        page.getImages().get(0).setImageCompFile(TemplateRenderTest.photo("glide-photo.jpg", Color.RED, 1000, 900).getPath());

        Activity activity = Robolectric.setupActivity(Activity.class);
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        Glide.with(view).load(new EditAssetConstants.EditAssetEntry("edit_asset://" + page.getUuid(), page, 300, 400, code)).into(view);
        waitUntil("page drawn", () -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The middle column, 40% of the way down, is expected to land on the red photo.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() * 4 / 10);
        assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60);
        // One pixel in from the left edge at mid-height must be bluish, so the page's frame
        // picture is drawn around the photo and not covered by it.
        int edge = b.getPixel(1, b.getHeight() / 2);
        assertTrue("frame picture: " + Integer.toHexString(edge), Color.blue(edge) > 150 && Color.red(edge) < 100);
    }
}
