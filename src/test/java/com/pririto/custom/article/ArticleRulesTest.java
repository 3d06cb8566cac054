/*
 * Unit-level rules behind the article screens, tested directly against ArticleDrafts and
 * ArticleEditActivity. The first test gives ArticleDrafts.mergeWorks plain lists built by the two
 * helpers and checks the merged rows' order, titles and local keys. The second signs in, opens a
 * new article through ArticleEditActivityTest.newArticle, and presses publish twice. Between the
 * presses it hands a title back as the RichTextEditActivity result. It checks the toast and the
 * next started screen after each press.
 */
package com.pririto.custom.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.album.ListViews;
import com.pririto.custom.define.WorksItem;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Rules the article list and editor rest on: drafts merged into the works, what publishing refuses. */
@RunWith(RobolectricTestRunner.class)
public class ArticleRulesTest {

    /**
     * Builds a server-side work row with only the work number, title and creation time set, the
     * fields the merge reads.
     */
    private static WorksItem work(String no, String title, String time) {
        WorksItem w = new WorksItem();
        w.setWorkNo(no);
        w.setTitle(title);
        w.setCreateTime(time);
        return w;
    }

    /**
     * Builds a local draft; the id becomes the row's local key after merging, and a null work
     * number marks a draft that was never published.
     */
    private static DraftModel draft(long id, String no, String title, String time) {
        DraftModel d = new DraftModel();
        d.setId(id);
        d.setWorkNo(no);
        d.setTitle(title);
        d.setContent(time);
        return d;
    }

    @Test
    public void draftOfAPublishedWorkReplacesItsRowAndNewDraftsSortByTime() {
        List<WorksItem> rows = ArticleDrafts.mergeWorks(
                Arrays.asList(work("TW1", "旧标题", "2024-05-01 10:00:00"), work("TW2", "游记", "2024-05-01 09:00:00")),
                Arrays.asList(draft(7, "TW1", "改过的标题", "2024-05-01 10:00:00"), draft(8, null, "新草稿", "2024-05-02 08:00:00")));

        // Two works plus two drafts give three rows, because the TW1 draft takes the place of the
        // TW1 work instead of adding a row.
        assertEquals(3, rows.size());
        // The unpublished draft comes first, ahead of both merged works.
        assertEquals("新草稿", rows.get(0).getTitle());
        assertEquals(Long.valueOf(8), rows.get(0).getLocalDbKey());
        // The TW1 row keeps its work number but shows the draft's title and carries the draft's id
        // 7 as its local key.
        assertEquals("TW1", rows.get(1).getWorkNo());
        assertEquals("改过的标题", rows.get(1).getTitle());
        assertEquals(Long.valueOf(7), rows.get(1).getLocalDbKey());
        // TW2 has no draft, so its row has no local key.
        assertNull(rows.get(2).getLocalDbKey());
    }

    @Test
    public void publishingNeedsATitleAndContent() throws Exception {
        TestUsers.signIn();
        ArticleEditActivity editor = ArticleEditActivityTest.newArticle();

        // no title: the title editor is opened instead
        editor.findViewById(R.id.btn_titlebar_next).performClick();
        // Runs the tasks the click posted to the main looper, so the toast and the started screen
        // exist before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入标题", TestUsers.lastToast());
        Intent next = ListViews.nextScreen();
        // With no title, publishing opens the rich-text editor to get one.
        assertEquals(RichTextEditActivity.class.getName(), next.getComponent().getClassName());

        // a title but no pictures or texts
        shadowOf(editor).receiveResult(next, android.app.Activity.RESULT_OK,
                new Intent().putExtra(RichTextEditActivity.KEY_RESULT_STRING, "空文章"));
        // The title is now set, so this press gets past the title check and stops at the content
        // check.
        editor.findViewById(R.id.btn_titlebar_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请添加内容", TestUsers.lastToast());
        // No screen is started when the article has neither pictures nor texts.
        assertNull(ListViews.nextScreen());
    }
}
