/*
 * Makes a collage end to end: opens the collage works list from a product command, picks three
 * photos, applies a server grid template in the editor and saves. Each step waits on what the
 * screen shows before the next tap, since the editor loads and downloads templates on its own. The
 * saved file is then read back from the collage directory and its size checked, and the works
 * screen, still alive, must list the new collage.
 */
package com.pririto.custom.collage;

import static com.pririto.custom.account.TestUsers.lastToast;
import static com.pririto.custom.account.TestUsers.texts;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.LomoActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.picker.Flow;
import com.pririto.custom.picker.PhotoLoader;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.TestPhotos;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.ShopRoutes;

/** Collage: photos laid on a template and saved as one picture, listed among the collage works. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    @Test
    public void makesACollageOfThePickedPhotos() throws Exception {
        TestUsers.signIn();
        BaseActivity.appReady = true;
        TestPhotos.grantStorage();
        Flow.freshTemplateStore();
        TestPhotos.freeSpace();
        // Three 800 by 600 photos are added, the number the grid template lays out.
        TestPhotos.add(3, 800, 600);
        ShopRoutes.Product product = ShopRoutes.addProduct("拼图", "pintu", 0, "5寸", 2.0);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        // Opens the list the way the home button does, through the command listener with the
        // product's type and id.
        new CmdHelper.DefaultCmdListener(home).doOpenProdList("pintu", product.id, false, 0, null);
        LomoActivity works = Flow.next(LomoActivity.class);
        // The empty works list shows its create prompt before the create button is used.
        Flow.await("empty works", works, () -> texts(works.getWindow().getDecorView()).contains("点击创建拼图"));
        works.findViewById(R.id.btn_create).performClick();

        PickerActivity picker = Flow.next(PickerActivity.class);
        RecyclerView grid = picker.findViewById(R.id.recycler_view_images);
        Flow.await("photos", picker, () -> Flow.items(grid).size() >= 3);
        for (int i = 0; i < 3; i++) {
            // Tapping each photo's multi-select mark selects the first three in the grid.
            Flow.items(grid).get(i).findViewById(R.id.imgQueueMultiSelected).performClick();
        }
        picker.findViewById(R.id.btn_titlebar_next).performClick();

        CollageEditActivity editor = Flow.next(CollageEditActivity.class);
        // The editor is ready once its busy layout is no longer visible.
        Flow.await("page ready", editor, 30, () -> editor.findViewById(R.id.doing_layout).getVisibility() != android.view.View.VISIBLE);
        // the server's grid template of three photos: its category, then the template (downloaded, then laid out)
        RecyclerView categories = editor.findViewById(R.id.change_template_category);
        Flow.await("server templates", editor, () -> Flow.items(categories).stream().anyMatch(v -> texts(v).contains("网格")));
        // Every category whose text contains the grid label is clicked.
        for (android.view.View item : Flow.items(categories)) {
            if (texts(item).contains("网格")) {
                item.findViewById(R.id.item_main).performClick();
            }
        }
        RecyclerView templates = editor.findViewById(R.id.change_templates);
        Flow.items(templates).get(0).findViewById(R.id.item_main).performClick();
        // The select tip showing on the first template marks it downloaded and laid out.
        Flow.await("template applied", editor, 30, () -> Flow.items(templates).get(0).findViewById(R.id.select_tip).getVisibility() == android.view.View.VISIBLE);
        Flow.tap(editor.findViewById(R.id.btn_save_collage));
        // Saving finishes the editor, and the toast shows the save message.
        Flow.await("saved", editor, 30, editor::isFinishing);
        assertEquals("保存成功!", lastToast());

        // Exactly one file with the "collage." prefix is expected in the collage directory.
        File[] saved = PhotoLoader.listPrefixedFiles(PhotoLoader.getCollageDir(), "collage.");
        assertEquals(1, saved.length);
        android.graphics.Bitmap picture = android.graphics.BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // the picture has the template's size
        assertEquals(1800, picture.getWidth());
        assertEquals(2400, picture.getHeight());
        RecyclerView list = works.findViewById(R.id.recycler_view_images);
        Flow.await("collage listed", works, () -> list.getAdapter().getItemCount() >= 1);
    }
}
