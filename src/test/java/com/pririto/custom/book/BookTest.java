/*
 * Photobook tests that drive the real screens in order through the Flow helpers and check what
 * reaches the stub server. openPreview takes a product through the template list, the template
 * page, the download prompt and the photo picker. It stops at a BookPreviewActivity whose two
 * pages have been rendered. The first test makes the book and waits for the upload screen to
 * finish, then checks the server. It then edits a page of the made work. The second edits a page's
 * text before making it. Results between activities are handed back by hand with receiveResult,
 * since Robolectric does not deliver them.
 */
package com.pririto.custom.book;

import static com.pririto.custom.account.TestUsers.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.NoticeDialogFragment;
import com.pririto.custom.activity.WebViewMouldActivity;
import com.pririto.custom.album.AlbumTemplatesActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.edit.ImageEditView;
import com.pririto.custom.edit.MeasureTextEditFragment;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.picker.Flow;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.TestPhotos;
import com.pririto.custom.upload.UploadingActivity;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.ShopRoutes;
import stubserver.ProductTemplateRoutes;
import stubserver.UploadRoutes;
import stubserver.WorksRoutes;

/**
 * Photobook: a template, photos, every page rendered, the work made on the server and its pages uploaded, then a page
 * of the made work given a new photo; a page edited in the page editor before the book is made.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookTest {

    @Test
    public void makesAPhotobookAndUploadsItsPages() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        ShopRoutes.Product book = ShopRoutes.addProduct("照片书", "photobook", 0, "精装", 68.0);
        // The SKU id combines the product id and the first SKU value, e.g. product 12 with value 3
        // gives 1203.
        long sku = book.id * 100 + book.skus.get(0).valueId;
        // A plain activity serves only as the context that starts the screens.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BookPreviewActivity preview = openPreview(home, book);
        Flow.tap(preview.findViewById(R.id.btn_titlebar_next));
        // the notice about unedited pages, then the confirmation
        DialogFragment notice = (DialogFragment) preview.getSupportFragmentManager()
                .findFragmentByTag(NoticeDialogFragment.class.getName());
        Flow.tap(notice.getDialog().findViewById(R.id.button_ok));
        Flow.tapDialog("确认提交");

        // Waits, with a limit of 60, for the upload screen that making the book starts.
        UploadingActivity uploading = Flow.awaitNext(UploadingActivity.class, preview, 60);
        // the upload screen closes once every page is up and the server has the work complete
        Flow.await("pages uploaded", uploading, 60, uploading::isFinishing);
        // (the user's works of this type: the server may keep others of theirs)
        List<Map<String, Object>> works = WorksRoutes.worksOf(me.id).stream()
                .filter(w -> "photobook".equals(w.get("prodtype"))).collect(java.util.stream.Collectors.toList());
        assertEquals(1, works.size());
        Map<String, Object> work = works.get(0);
        // The work uses the template tapped in openPreview.
        assertEquals("pbdiary", work.get("templateno"));
        // The upload screen gets the made work's number in its "app_id" extra.
        assertEquals(work.get("workno"), uploading.getIntent().getStringExtra("app_id"));
        // every page went up as a picture of the work
        assertEquals(2, UploadRoutes.uploadsOf(String.valueOf(work.get("workno"))).size());

        // the photobook home lists the new work
        TemplatesActivity.startForProduct(home, false, 0L, null, 0);
        TemplatesActivity mine = Flow.next(TemplatesActivity.class);
        // The list is the RecyclerView inside the pull-to-load layout.
        RecyclerView list = ((PullLoadMoreRecyclerView) mine.findViewById(R.id.data_list_layout)).getRecyclerView();
        Flow.await("works listed", mine, () -> list.getAdapter().getItemCount() == 1);
        // The row shows the work's creation time; the first ten characters of the server's value
        // must appear among the row's texts.
        assertTrue(texts(Flow.items(list).get(0)), texts(Flow.items(list).get(0)).contains(String.valueOf(work.get("createtime")).substring(0, 10)));

        // the work's "edit images" (my works): the cover's photo replaced, the page rendered and uploaded in its place
        String workNo = String.valueOf(work.get("workno"));
        // Opens the made work's page list with its work number, template and the SKU id computed
        // above.
        BookImagesEditActivity.start(home, workNo, "pbdiary", sku);
        BookImagesEditActivity images = Flow.next(BookImagesEditActivity.class);
        RecyclerView pageList = images.findViewById(R.id.data_list_layout);
        Flow.await("pages listed", images, () -> Flow.items(pageList).size() == 2);
        // Tapping the first page starts the photo picker for a result.
        Flow.tap(Flow.items(pageList).get(0));
        Intent pick = Flow.startedForResult(images);
        PickerActivity picker2 = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        RecyclerView grid2 = picker2.findViewById(R.id.recycler_view_images);
        Flow.await("photos", picker2, () -> Flow.items(grid2).size() >= 2);
        // Picks the second photo, one the page did not use.
        Flow.items(grid2).get(1).findViewById(R.id.imgQueueMultiSelected).performClick();
        picker2.findViewById(R.id.btn_titlebar_next).performClick();
        shadowOf(images).receiveResult(pick, shadowOf(picker2).getResultCode(), shadowOf(picker2).getResultIntent());

        // After the pick, the page list starts the page editor for a result.
        EditMultiImageActivity pageEditor = Robolectric.buildActivity(EditMultiImageActivity.class, Flow.startedForResult(images)).setup().get();
        // The page is ready once its processing cover is no longer visible.
        Flow.await("page shown", pageEditor, 30, () -> pageEditor.findViewById(R.id.process_cover).getVisibility() != View.VISIBLE);
        Flow.tap(pageEditor.findViewById(R.id.btn_save_collage));
        Flow.tapDialog("上传");
        Flow.await("page replaced", pageEditor, 60, pageEditor::isFinishing);
        // Only one page was replaced; the map is keyed by page number, and the edited first page
        // is under key 1.
        Map<Integer, String> replaced = ProductTemplateRoutes.replacedPages(workNo);
        assertEquals(replaced.toString(), 1, replaced.size());
        // The replaced page's picture must exist as a file on the stub upload server.
        assertTrue(UploadRoutes.fileOf(replaced.get(1)) != null);
    }

    /**
     * The product page's "make": the photobook templates, one made (its download asked for off Wi-Fi), two photos
     * picked: the book's pages rendered in the preview.
     */
    static BookPreviewActivity openPreview(Activity home, ShopRoutes.Product book) throws Exception {
        // Prepares the app and phone state the flow checks: app ready, storage granted, an empty
        // template store, free space and two 800 by 600 photos.
        BaseActivity.appReady = true;
        TestPhotos.grantStorage();
        Flow.freshTemplateStore();
        TestPhotos.freeSpace();
        TestPhotos.add(2, 800, 600);
        // The product's id is set in FeatureConfig.lastPauseTime before the template list opens.
        FeatureConfig.lastPauseTime = book.id;
        AlbumTemplatesActivity.launch(home, "photobook", 0, null, false);
        AlbumTemplatesActivity templates = Flow.next(AlbumTemplatesActivity.class);
        // Templates load from the server, so the list is polled until the template's name is
        // shown.
        Flow.await("templates", templates, () -> texts(templates.getWindow().getDecorView()).contains("成长日记"));
        Flow.tapText(templates, "成长日记");
        WebViewMouldActivity page = Flow.awaitNext(WebViewMouldActivity.class, templates, 10);
        Flow.tap(page.findViewById(R.id.create_layout));
        Flow.tapDialog("下载");

        PickerActivity picker = Flow.awaitNext(PickerActivity.class, page, 20);
        RecyclerView grid = picker.findViewById(R.id.recycler_view_images);
        Flow.await("photos", picker, () -> Flow.items(grid).size() >= 2);
        // Selects the first two photos, which makes a book of two pages.
        for (int i = 0; i < 2; i++) {
            Flow.items(grid).get(i).findViewById(R.id.imgQueueMultiSelected).performClick();
        }
        picker.findViewById(R.id.btn_titlebar_next).performClick();

        BookPreviewActivity preview = Flow.awaitNext(BookPreviewActivity.class, picker, 10);
        RecyclerView pages = preview.findViewById(R.id.data_list_layout);
        // The adapter is set only once rendering starts, so it may still be null while polling.
        Flow.await("pages rendered", preview, 60, () -> pages.getAdapter() != null && pages.getAdapter().getItemCount() == 2);
        return preview;
    }

    /** A page of the book edited before it is made: its line of text written in the page editor, saved to the book. */
    @Test
    public void editsAPageOfTheBook() throws Exception {
        TestUsers.signIn();
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BookPreviewActivity preview = openPreview(home, ShopRoutes.addProduct("照片书", "photobook", 0, "精装", 68.0));
        RecyclerView pages = preview.findViewById(R.id.data_list_layout);
        Flow.tap(Flow.items(pages).get(0));
        Intent edit = Flow.startedForResult(preview);
        EditMultiImageActivity editor = Robolectric.buildActivity(EditMultiImageActivity.class, edit).setup().get();
        ImageEditView editView = editor.findViewById(R.id.edit_view);
        // Tapping a component needs the view laid out with a width and its page model loaded, and
        // the processing cover gone.
        Flow.await("page shown", editor, 30, () -> editView.getWidth() > 0 && editView.getPaperModel() != null
                && editor.findViewById(R.id.process_cover).getVisibility() != View.VISIBLE);
        PaperModel shown = editView.getPaperModel();
        // Tapping the page's first real text component opens the text dialog that is looked up by
        // its class name.
        Flow.tapComp(editView, shown, shown.getFirstRealTextComp());
        MeasureTextEditFragment dialog = (MeasureTextEditFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(MeasureTextEditFragment.class.getName());
        ((EditText) dialog.getView().findViewById(R.id.edit_text)).setText("我们的夏天");
        Flow.tap(dialog.getView().findViewById(R.id.edit_ok));
        Flow.tap(editor.findViewById(R.id.btn_save_collage));
        Flow.await("saved", editor, 30, editor::isFinishing);
        // Handing the editor's result back to the preview updates the book's pages.
        shadowOf(preview).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The preview keeps the book's pages statically, so the saved text is read from there.
        assertEquals("我们的夏天", BookPreviewActivity.getPages().get(0).getFirstRealTextComp().getText());
    }
}
