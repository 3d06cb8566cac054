/*
 * Walks the polaroid print flow across its screens using the Flow helpers. The product list
 * command opens LomoActivity, and create leads to the template list, the first template to the
 * photo picker, and two picked photos to PreviewLomoActivity with one page each. One page is given
 * a different template in LomoEditActivity, and its result is handed back to the preview by hand.
 * Saving then writes the pages as files in the lomo directory, and the next LomoActivity lists
 * them.
 */
package com.pririto.custom.lomo;

import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.LomoActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.picker.Flow;
import com.pririto.custom.picker.PhotoLoader;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.TestPhotos;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.ShopRoutes;

/** Polaroid prints: a template, photos, one print given another template, the pages saved as pictures and listed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LomoTest {

    @Test
    public void makesPolaroidPrintsFromATemplate() throws Exception {
        // The setup signs in, marks the app ready, grants storage, empties the template store and
        // adds the two photos that are picked later.
        TestUsers.signIn();
        BaseActivity.appReady = true;
        TestPhotos.grantStorage();
        Flow.freshTemplateStore();
        TestPhotos.add(2, 800, 600);
        ShopRoutes.Product product = ShopRoutes.addProduct("拍立得", "pailide", 0, "5寸", 1.5);
        // A bare activity hosts the command listener, which starts the product's screens.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        // The pailide type with the new product's id opens LomoActivity, which starts empty.
        new CmdHelper.DefaultCmdListener(home).doOpenProdList("pailide", product.id, false, 0, null);
        LomoActivity gallery = Flow.next(LomoActivity.class);
        waitUntil("empty gallery", () -> texts(gallery.getWindow().getDecorView()).contains("点击创建"));
        gallery.findViewById(R.id.btn_create).performClick();

        LomoTemplatesActivity templates = Flow.next(LomoTemplatesActivity.class);
        RecyclerView list = ((PullLoadMoreRecyclerView) templates.findViewById(R.id.data_list_layout)).getRecyclerView();
        waitUntil("templates", () -> Flow.items(list).size() >= 4);
        Flow.items(list).get(0).performClick();

        PickerActivity picker = Flow.next(PickerActivity.class);
        RecyclerView grid = picker.findViewById(R.id.recycler_view_images);
        waitUntil("photos", () -> Flow.items(grid).size() >= 2);
        for (int i = 0; i < 2; i++) {
            // Each photo is picked through its multi-select mark, not the thumbnail.
            Flow.items(grid).get(i).findViewById(R.id.imgQueueMultiSelected).performClick();
        }
        picker.findViewById(R.id.btn_titlebar_next).performClick();

        PreviewLomoActivity preview = Flow.next(PreviewLomoActivity.class);
        RecyclerView pages = preview.findViewById(R.id.data_list_layout);
        Flow.await("pages", preview, () -> pages.getAdapter().getItemCount() > 0);
        // One page per picked photo: two photos give two pages.
        assertEquals(2, pages.getAdapter().getItemCount());

        // one print edited: another template for it, saved back to the preview
        PreviewLomoActivity.PreviewAdapter previewAdapter = (PreviewLomoActivity.PreviewAdapter) pages.getAdapter();
        PaperModel first = previewAdapter.getModels().get(0);
        // The first page's template id is kept to prove the edit changed it.
        String before = first.getTemplateID();
        Flow.tap(Flow.items(pages).get(0));
        // The editor is built from the very intent the preview started for a result, so its result
        // can be routed back below.
        Intent edit = Flow.startedForResult(preview);
        LomoEditActivity editor = Robolectric.buildActivity(LomoEditActivity.class, edit).setup().get();
        RecyclerView choices = editor.findViewById(R.id.change_templates);
        Flow.await("templates to change to", editor, () -> Flow.items(choices).size() >= 3);
        // Shows the template choices; the loop then picks one.
        Flow.tap(editor.findViewById(R.id.img_change_template));
        View other = null;
        // Picks the item_main of the first choice whose select_tip is not selected, that is a
        // template other than the current one.
        for (View item : Flow.items(choices)) {
            View tip = item.findViewById(R.id.select_tip);
            other = other == null && tip != null && !tip.isSelected() ? item.findViewById(R.id.item_main) : other;
        }
        Flow.tap(other);
        Flow.tap(editor.findViewById(R.id.btn_save_collage));
        Flow.await("edit saved", editor, editor::isFinishing);
        // The editor was built apart from the preview, so its result code and intent are delivered
        // by hand with receiveResult.
        shadowOf(preview).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertNotEquals(before, previewAdapter.getModels().get(0).getTemplateID());
        preview.findViewById(R.id.btn_titlebar_next).performClick();
        // Saving draws every page, so this wait gets a larger limit than the others.
        Flow.await("saved", preview, 30, preview::isFinishing);

        // Each saved page is a file with the "lomo." prefix in the lomo directory: two pages, two
        // files.
        File[] saved = PhotoLoader.listPrefixedFiles(PhotoLoader.getLomoDir(), "lomo.");
        assertEquals(2, saved.length);
        LomoActivity made = Flow.next(LomoActivity.class);
        RecyclerView grid2 = made.findViewById(R.id.recycler_view_images);
        // The next LomoActivity must list both new prints.
        Flow.await("prints listed", made, () -> grid2.getAdapter() != null && grid2.getAdapter().getItemCount() >= 2);
    }
}
