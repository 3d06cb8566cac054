/*
 * Rule tests for the singleton favourites cache, with no network involved. Because the instance is
 * shared, each test resets it first. The template checks cover how numbers match for the photobook
 * type compared with other types, and how the favourites category is built from a catalog parsed
 * with Gson. The music checks cover lookup by song id and by music app id, and removal.
 */
package com.pririto.custom.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.pririto.custom.article.MusicCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The favourites cache the template and music pickers rest on (TemplateFavoriteManager). */
@RunWith(RobolectricTestRunner.class)
public class TemplateFavoriteRulesTest {

    @Test
    public void photoBookFavouritesIgnoreTheSizeSuffixOfTheTemplateNumber() {
        // The manager is a process-wide singleton, so favourites left by earlier tests are cleared
        // first.
        TemplateFavoriteManager m = TemplateFavoriteManager.getInstance();
        m.clearFavorites();
        m.addFavorite("photobook", "pb_spring_20x20", 0);
        // For photobook only the part before the size is compared: pb_spring_20x20 and
        // pb_spring_30x30 count as the same template.
        assertTrue(m.isFavorite("photobook", "pb_spring_30x30"));
        // A different name before the size does not match.
        assertFalse(m.isFavorite("photobook", "pb_autumn_20x20"));
        // other types compare the whole number
        m.addFavorite("mvalbum", "mv_1_a", 0);
        // mv_1_a and mv_1_b differ only at the end but are still different templates here.
        assertFalse(m.isFavorite("mvalbum", "mv_1_b"));
        // Removal matches the same way: pb_spring_1 removes the stored pb_spring_20x20 entry.
        m.removeFavorite("photobook", "pb_spring_1", 0);
        assertFalse(m.isFavorite("photobook", "pb_spring_20x20"));
    }

    @Test
    public void favouriteCategoryFollowsTheFavouritesOrderAndLooksBeyondAll() {
        TemplateFavoriteManager m = TemplateFavoriteManager.getInstance();
        m.clearFavorites();
        // The catalog has two categories, all with a and b and c2 with b and c, plus the three
        // templates.
        MouldList catalog = new Gson().fromJson("{\"categories\":["
                + "{\"id\":1,\"catno\":\"all\",\"title\":\"全部\",\"tplno_list\":[\"a\",\"b\"]},"
                + "{\"id\":2,\"catno\":\"c2\",\"title\":\"节日\",\"tplno_list\":[\"b\",\"c\"]}],"
                + "\"tpl_list\":[{\"templateno\":\"a\",\"tname\":\"A\"},{\"templateno\":\"b\",\"tname\":\"B\"},{\"templateno\":\"c\",\"tname\":\"C\"}]}",
                MouldList.class);
        // Two categories come from the catalog, and the favourites category is added to them by
        // the fill call.
        List<AlbumCategory> categories = AlbumCategory.fromMouldCatalog(catalog);
        m.addFavorite("musicalbum", "a", 0);
        m.addFavorite("musicalbum", "c", 0);
        // The fill call is what adds the favourites category, which is why the list grows to 3.
        m.fillFavoriteCategory(categories, "musicalbum");

        // The two catalog categories plus the favourites category, which comes first.
        assertEquals(3, categories.size());
        AlbumCategory favourites = categories.get(0);
        assertEquals("收藏", favourites.getTitle());
        // newest favourite first; "c" is not in "all" but found in its own category
        assertEquals("c", favourites.getMouldItems().get(0).getTemplateNo());
        assertEquals("a", favourites.getMouldItems().get(1).getTemplateNo());
    }

    @Test
    public void musicFavouritesMatchTheMusicAppIdFirst() {
        TemplateFavoriteManager m = TemplateFavoriteManager.getInstance();
        // Replacing the list with an empty one resets the music favourites.
        m.setMusicFavorites(new ArrayList<>());
        // The song has a song id xm3 and a music app id kg3.
        MusicCategory.Music song = new Gson().fromJson("{\"id\":3,\"title\":\"晴天\",\"xmsongid\":\"xm3\",\"kg_audio_id\":\"kg3\"}",
                MusicCategory.Music.class);
        m.addMusicFavorite(song);
        // With no music app id given, the lookup matches on the song id.
        assertTrue(m.containsMusicFavorite("xm3", null));
        // The song id does not match, but the music app id kg3 does.
        assertTrue(m.containsMusicFavorite("other", "kg3"));
        // with a music app id given, the song id is not looked at
        assertFalse(m.containsMusicFavorite("xm3", "kg9"));
        m.removeMusicFavorite("xm3", null);
        // Removing by song id drops the whole entry, so a lookup by its music app id fails too.
        assertFalse(m.containsMusicFavorite(null, "kg3"));
    }
}
