/*
 * Robolectric tests of the search screen, which is opened directly with an explicit intent. They
 * seed templates and community works sharing a unique tag and then type the tag or tap a hot tag.
 * Each test polls the single result list for the expected rows and checks that unrelated rows are
 * absent. Template rows hold several templates side by side, so the test finds which title slot
 * matched and taps the cover in the same slot. Found works are checked for their author's
 * nickname. Hot tags must have loaded before they are read.
 */
package com.pririto.custom.album;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WebViewMouldActivity;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;

import stubserver.AccountRoutes;
import stubserver.AlbumRoutes;

/** The home page's search (TagSearchActivity): hot tags, then the matching templates and community works. */
@RunWith(RobolectricTestRunner.class)
public class TagSearchActivityTest {

    @Test
    public void searchShowsMatchingTemplatesAndWorks() throws Exception {
        TestUsers.signIn();
        String t = String.valueOf(System.nanoTime() % 1000000);
        // The template carries the searched tag; the landscape template below has its own tag, so
        // it should not be found.
        AlbumRoutes.Template tpl = AlbumRoutes.addTemplate("musicalbum", "亲子" + t, "宝宝成长" + t, "萌娃" + t);
        AlbumRoutes.addTemplate("musicalbum", "风景" + t, "山川" + t, "风景" + t);
        AccountRoutes.UserRec author = SocialTestData.user("妈妈" + t);
        // A community work by a named author whose title contains the tag, so the search must
        // return it alongside the template.
        SocialTestData.work(author, "萌娃" + t + "的一天", 0);

        // the search box of the home page (TabMainFragment) starts it
        TagSearchActivity activity = Robolectric.buildActivity(TagSearchActivity.class,
                new Intent(SocialTestData.host(), TagSearchActivity.class)).setup().get();
        LinearLayout tags = activity.findViewById(R.id.hot_tags_layout);
        // Waits for the hot tags to load, so the search starts from a screen that has finished
        // loading.
        waitUntil("hot tags", () -> tags.getChildCount() > 0);

        ((EditText) activity.findViewById(R.id.search_edit)).setText("萌娃" + t);
        activity.findViewById(R.id.btn_search).performClick();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Templates and works share one list, and both kinds must be present before the search is
        // taken as done.
        waitUntil("results", () -> ListViews.scrollTo(list, "宝宝成长" + t) != null
                && ListViews.scrollTo(list, "萌娃" + t + "的一天") != null);
        // The template with the other tag must not be listed.
        assertEquals(null, ListViews.scrollTo(list, "山川" + t));

        // a template is opened by tapping its cover (the slot of its title in the row)
        TextView template = ListViews.scrollTo(list, "宝宝成长" + t);
        android.view.View row = template;
        // Climbs from the title to the row that is the list's direct child; the title was just
        // found in this list, so the climb reaches it.
        while (row.getParent() != list) {
            row = (android.view.View) row.getParent();
        }
        // The two arrays pair up by slot index: a title in titleView1, for example, is opened by
        // tapping imageView1.
        int[] titles = {R.id.titleView0, R.id.titleView1, R.id.titleView2};
        int[] covers = {R.id.imageView0, R.id.imageView1, R.id.imageView2};
        for (int i = 0; i < titles.length; i++) {
            if (template.getId() == titles[i]) {
                row.findViewById(covers[i]).performClick();
            }
        }
        Intent mould = ListViews.nextScreen();
        assertEquals(WebViewMouldActivity.class.getName(), mould.getComponent().getClassName());
        // The template number may sit under any extra, so the extras are checked as text.
        assertTrue(String.valueOf(mould.getExtras()), String.valueOf(mould.getExtras()).contains(tpl.templateno));
    }

    @Test
    public void aFoundWorkShowsItsAuthorsName() throws Exception {
        TestUsers.signIn();
        String t = String.valueOf(System.nanoTime() % 1000000);
        AccountRoutes.UserRec author = SocialTestData.user("爸爸" + t);
        // A work by an author with a unique nickname; searching its title must bring it up.
        SocialTestData.work(author, "海边" + t, 0);

        TagSearchActivity activity = Robolectric.buildActivity(TagSearchActivity.class,
                new Intent(SocialTestData.host(), TagSearchActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("海边" + t);
        activity.findViewById(R.id.btn_search).performClick();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil("work", () -> ListViews.scrollTo(list, "海边" + t) != null);
        // The nickname is read from the same row as the work's title, so it belongs to this work.
        TextView nickname = ListViews.row(list, ListViews.scrollTo(list, "海边" + t)).findViewById(R.id.txt_nickname_view);
        assertEquals("爸爸" + t, nickname.getText().toString());
    }

    @Test
    public void aHotTagIsSearchedWhenTapped() throws Exception {
        TestUsers.signIn();
        String t = String.valueOf(System.nanoTime() % 1000000);
        // A tuwen template with its own tag makes sure there is template data for the hot tags to
        // draw on.
        AlbumRoutes.addTemplate("tuwen", "节日" + t, "元宵" + t, "灯会" + t);

        TagSearchActivity activity = Robolectric.buildActivity(TagSearchActivity.class,
                new Intent(SocialTestData.host(), TagSearchActivity.class)).setup().get();
        LinearLayout tags = activity.findViewById(R.id.hot_tags_layout);
        waitUntil("hot tags", () -> tags.getChildCount() > 0);
        // The first hot tag, whatever it is; its text is read back rather than assumed.
        TextView first = (TextView) tags.getChildAt(0);
        String tag = first.getText().toString();
        first.performClick();

        // Tapping the tag copies it into the search box and hides the hot tags panel.
        assertEquals(tag, ((EditText) activity.findViewById(R.id.search_edit)).getText().toString());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.hot_tags_panel).getVisibility());
        // the tag's templates are listed (hot tags are the templates' own tags)
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // More than one row must appear for the tag; the check does not name which templates they
        // are.
        waitUntil("templates of " + tag, () -> list.getAdapter().getItemCount() > 1);
    }
}
