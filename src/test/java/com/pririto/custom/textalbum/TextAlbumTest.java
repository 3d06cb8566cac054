/*
 * Walks the text album flow under Robolectric. A bare activity acts as home, and openEditor goes
 * through the template list, the template page and its make button to reach the editor. Each
 * screen is created from the intent the previous one started. The first test edits a line, picks a
 * cover through PickerActivity, passes the picker's result back by hand and checks the saved work
 * on the stub. The second test seeds a two-page template and checks deleting a page and pressing
 * Enter on the last page.
 */
package com.pririto.custom.textalbum;

import static com.pririto.custom.account.TestUsers.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WebViewMouldActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.album.AlbumTemplatesActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.picker.Flow;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.TestPhotos;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.ProductTemplateRoutes;
import stubserver.UploadRoutes;
import stubserver.WorksRoutes;

/** Text album: a template's pages with their lines, edited, a cover picked, saved as the user's work. */
@RunWith(RobolectricTestRunner.class)
public class TextAlbumTest {

    @Test
    public void editsTheTemplatesPagesAndSavesTheWork() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        BaseActivity.appReady = true;
        TestPhotos.freeSpace();
        TestPhotos.grantStorage();
        TestPhotos.add(1, 800, 600);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        TextAlbumEditActivity editor = openEditor(home, "岁月静好");
        RecyclerView list = editor.findViewById(R.id.data_list_layout);
        Flow.items(list);
        String shown = texts(editor.getWindow().getDecorView());
        // The template 岁月静好 must show pages 1 and 2 with their lines. The message shows all
        // visible text on failure.
        assertTrue(shown, shown.contains("第1页") && shown.contains("春风十里") && shown.contains("第2页") && shown.contains("来日方长"));
        TextView line = TestUsers.findText(editor.getWindow().getDecorView(), "春风十里");
        line.requestFocus();
        line.setText("春风十里路");
        // a plain hash sign typed at the end is kept
        ((EditText) line).getText().append("#");

        // a new cover from the device's photos, handed back by the picker
        Flow.tapText(editor, "更换封面");
        // The cover button starts the picker for a result. Robolectric does not deliver that
        // result itself, so the picker's result code and intent are fed back to the editor with
        // receiveResult.
        Intent pick = Flow.startedForResult(editor);
        PickerActivity picker = Robolectric.buildActivity(PickerActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.recycler_view_images);
        Flow.await("photos", picker, () -> Flow.items(grid).size() >= 1);
        // Selects the first photo in the grid, then confirms with the title bar's next button.
        Flow.items(grid).get(0).findViewById(R.id.imgQueueMultiSelected).performClick();
        picker.findViewById(R.id.btn_titlebar_next).performClick();
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        Flow.tap(editor.findViewById(R.id.btn_titlebar_next));
        Flow.await("saved", editor, 30, editor::isFinishing);
        // Takes the user's first work of type textalbum from the stub; get() throws if none was
        // saved.
        Map<String, Object> work = WorksRoutes.worksOf(me.id).stream().filter(w -> "textalbum".equals(w.get("prodtype"))).findFirst().get();
        assertEquals("岁月静好", work.get("title"));
        String content = String.valueOf(work.get("content"));
        // The edited line keeps its trailing #, and the untouched lines 不如你 and 山高水长 are saved as
        // well.
        assertTrue(content, content.contains("春风十里路#") && content.contains("不如你") && content.contains("山高水长"));
        // the cover went up to the storage and is the work's cover
        String cover = String.valueOf(work.get("cover_ossfile"));
        // The cover must exist in the upload store, and the work's coverpic must end with that
        // file name.
        assertTrue(cover, UploadRoutes.fileOf(cover) != null && String.valueOf(work.get("coverpic")).endsWith(cover));
        // the new work's page opens
        Intent next = TestUsers.nextStarted();
        assertEquals(WebViewWorksActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void enterOnTheLastPagesOnlyLineAddsAPageAfterTheFirstPageIsDeleted() throws Exception {
        TestUsers.signIn();
        BaseActivity.appReady = true;
        // Seeds a template with two pages of one line each.
        ProductTemplateRoutes.addTextAlbum("一行两页", 0, Arrays.asList("第一行"), Arrays.asList("第二行"));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TextAlbumEditActivity editor = openEditor(home, "一行两页");
        RecyclerView list = editor.findViewById(R.id.data_list_layout);
        // Waits for at least three bound items and for the second page's line to show.
        Flow.await("the pages", editor, () -> Flow.items(list).size() >= 3 && texts(list).contains("第二行"));
        // the first page goes; the second, now the last, shows in its place
        Flow.tap(Flow.items(list).get(1).findViewById(R.id.img_delete));
        // Done once the first page's line and the 第2页 label are both gone, which shows the
        // remaining page has been renumbered.
        Flow.await("one page", editor, () -> !Flow.items(list).isEmpty() && !texts(list).contains("第一行") && !texts(list).contains("第2页"));

        // Enter on the last page's only line opens a new page
        TextView line = TestUsers.findText(list, "第二行");
        line.requestFocus();
        // Down and up are sent as a pair, the way a real key press arrives.
        line.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        line.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The added page shows as 第2页 again.
        Flow.await("a new page", editor, () -> Flow.items(list).size() >= 3 && texts(list).contains("第2页"));
    }

    /** Home's text album button: the templates, the named one, "make". */
    private static TextAlbumEditActivity openEditor(Activity home, String template) throws Exception {
        // Each awaitNext below waits, with a limit of 10, for the next screen started from the
        // given one.
        AlbumTemplatesActivity.launchWithType(home, "textalbum", true);
        AlbumTemplatesActivity templates = Flow.next(AlbumTemplatesActivity.class);
        Flow.await("templates", templates, () -> texts(templates.getWindow().getDecorView()).contains(template));
        Flow.tapText(templates, template);
        WebViewMouldActivity page = Flow.awaitNext(WebViewMouldActivity.class, templates, 10);
        Flow.tap(page.findViewById(R.id.create_layout));
        return Flow.awaitNext(TextAlbumEditActivity.class, page, 10);
    }
}
