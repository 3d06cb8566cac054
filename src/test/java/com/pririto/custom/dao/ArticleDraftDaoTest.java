/*
 * Saves, lists, loads and deletes an article draft through ArticleDrafts with the greenDAO session
 * BApp opens. A draft's sections are stored as rows under the article's local key, so the test
 * also counts section rows by parent key to check that a re-save drops the removed section and a
 * delete drops all of them. section builds a section with only its text, and texts reads the
 * section texts back in order.
 */
package com.pririto.custom.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.article.ArticleDrafts;
import com.pririto.custom.article.ArticleModel;
import com.pririto.custom.article.SectionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Article drafts in greenDAO (the session BApp opens), saved, listed, loaded and deleted as the article editor does. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDraftDaoTest {

    private static SectionModel section(String text) {
        SectionModel s = new SectionModel();
        s.setText(text);
        return s;
    }

    @Test
    public void draftIsSavedListedLoadedAndDeleted() {
        // The session comes from the test application, which must be BApp for the cast to hold.
        ArticleDaoSession dao = ((BApp) RuntimeEnvironment.getApplication()).getDaoSession();
        ArticleModel article = new ArticleModel();
        article.setUserId("u1");
        article.setTitle("春游");
        article.setDraftContents(new ArrayList<>(Arrays.asList(section("第一段"), section("第二段"), section("第三段"))));

        // Saving a new draft gives the article its local key, read back below as the load key.
        ArticleDrafts.saveDraft(article, dao);
        assertNotNull(article.getLocalDbKey());
        // The draft counts as unsynced for its user "u1".
        assertEquals(1, ArticleDrafts.countUnsyncedDrafts(dao, "u1"));

        ArticleModel loaded = ArticleDrafts.loadArticleModel(article.getLocalDbKey(), dao);
        assertEquals("春游", loaded.getTitle());
        assertEquals(Arrays.asList("第一段", "第二段", "第三段"), texts(loaded));

        // saved again without its middle section: the row is updated in place and the dropped section goes
        loaded.getDraftContents().remove(1);
        loaded.setTitle("春游记");
        ArticleDrafts.saveDraft(loaded, dao);
        assertEquals(article.getLocalDbKey(), loaded.getLocalDbKey());
        ArticleModel again = ArticleDrafts.loadArticleModel(loaded.getLocalDbKey(), dao);
        assertEquals("春游记", again.getTitle());
        assertEquals(Arrays.asList("第一段", "第三段"), texts(again));
        // Only 2 section rows remain under the key, so the dropped section's row is deleted, not
        // just left out of the load.
        assertEquals(2, dao.getSectionModelDao().queryBuilder()
                .where(SectionModelDao.Properties.Parent_key.eq(loaded.getLocalDbKey())).count());

        // Deleting removes the article row and every section row under its key.
        ArticleDrafts.deleteDrafts(again, dao);
        assertNull(ArticleDrafts.loadArticleModel(loaded.getLocalDbKey(), dao));
        assertEquals(0, ArticleDrafts.countUnsyncedDrafts(dao, "u1"));
        assertEquals(0, dao.getSectionModelDao().queryBuilder()
                .where(SectionModelDao.Properties.Parent_key.eq(loaded.getLocalDbKey())).count());
    }

    private static ArrayList<String> texts(ArticleModel model) {
        ArrayList<String> list = new ArrayList<>();
        for (SectionModel s : model.getDraftContents()) {
            list.add(s.getText());
        }
        return list;
    }
}
