/*
 * Robolectric tests of the article editor. Shared helpers make real JPEG photos, open the editor
 * from the works list, feed the photo picker's and text editor's results back as activity results,
 * and publish. Publishing is checked through the stub server's stored work: its content sections,
 * cover, template, and later template change. The last works page opened is kept in a static field
 * so one test can reopen it. Screens are closed after every test, and free storage is faked
 * through ShadowStatFs so that drafts can be saved.
 */
package com.pririto.custom.article;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WebViewMouldActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.album.AlbumTemplatesActivity;
import com.pririto.custom.album.ListViews;
import com.pririto.custom.main.MainDataManager;
import com.pririto.custom.main.Screens;
import com.pririto.custom.picker.Flow;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.AccountRoutes;
import stubserver.AlbumRoutes;
import stubserver.WorksRoutes;

/** Writing a picture-and-text article: new from the works list or a template, pictures and title, kept as a draft, published. */
@RunWith(RobolectricTestRunner.class)
public class ArticleEditActivityTest {

    /**
     * Screens opened by one test are closed so they cannot carry over into the next test.
     */
    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
        Screens.closeAll();
    }

    /** Photos on the phone, as the photo picker hands back their paths. */
    static ArrayList<String> photos(String t, int count) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each photo is 64×48 with one red pixel at (i, i), so photos in one set differ from
            // each other.
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            image.setRGB(i, i, 0xFF0000);
            // The file name carries the run's suffix and index, so runs and photos do not
            // overwrite each other.
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + t + "_" + i + ".jpg");
            ImageIO.write(image, "jpg", f);
            paths.add(f.getAbsolutePath());
        }
        return paths;
    }

    /** The editor opened by the works list's "新建图文" button. */
    static ArticleEditActivity newArticle() throws Exception {
        // The article product is set up before the list that needs it is opened.
        ArticlesActivityTest.articleProduct();
        // the phone has room for drafts
        File drafts = ArticleDrafts.getCachedDraftDir(RuntimeEnvironment.getApplication(), "tuwen");
        // Reports 100000 total, free and available blocks for the drafts folder, so the editor
        // sees room to save.
        ShadowStatFs.registerStats(drafts, 100000, 100000, 100000);
        ArticlesActivity list = ArticlesActivityTest.open();
        // The create button is tapped only after the article product details have loaded, and the
        // looper is drained first.
        waitUntil("article product", () -> MainDataManager.getInstance().tuwenDetail != null);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.btn_create).performClick();
        return Robolectric.buildActivity(ArticleEditActivity.class, ListViews.nextScreen()).setup().get();
    }

    /** Adds the photos through the empty article's "图片" button and the picker's answer. */
    static void addPhotos(ArticleEditActivity editor, ArrayList<String> paths) {
        RecyclerView sections = editor.findViewById(R.id.recycler_view);
        // The result is not used; the call lays the list out so its rows, and the button in them,
        // exist as views.
        ListViews.scrollTo(sections, "");
        sections.findViewById(R.id.btn_add_image).performClick();
        Intent picker = ListViews.nextScreen();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        // Hands the picker's answer straight back to the editor as an OK result carrying the
        // chosen paths.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("IMAGE_ASSET_LIST", paths));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the title in the text editor that the header's title opens. */
    static void typeTitle(ArticleEditActivity editor, String title) {
        RecyclerView sections = editor.findViewById(R.id.recycler_view);
        // Lays the list out so the header's title view can be found and tapped.
        ListViews.scrollTo(sections, "");
        sections.findViewById(R.id.txt_article_title).performClick();
        Intent textEditor = ListViews.nextScreen();
        RichTextEditActivity text = Robolectric.buildActivity(RichTextEditActivity.class, textEditor).setup().get();
        ((TextView) text.findViewById(R.id.edit_view_are)).setText(title);
        text.findViewById(R.id.edit_btn_titlebar_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The text editor must finish with OK; its result intent is then passed to the editor as
        // if it had returned.
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        shadowOf(editor).receiveResult(textEditor, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The work's page that the last 发布 opened. */
    private static Intent worksPage;

    /** Taps 发布: the work's page opens; returns the work the server keeps under that title. */
    private static Map<String, Object> publish(ArticleEditActivity editor, AccountRoutes.UserRec user, String title) throws InterruptedException {
        // Publishing is asynchronous, so the next recorded start is polled for.
        editor.findViewById(R.id.btn_titlebar_next).performClick();
        Intent[] opened = new Intent[1];
        waitUntil("published", () -> (opened[0] = ListViews.nextScreen()) != null);
        assertEquals(WebViewWorksActivity.class.getName(), opened[0].getComponent().getClassName());
        // Kept so the template test can reopen the same works page later.
        worksPage = opened[0];
        Map<String, Object> work = null;
        // The stored works are searched by title; if several match, the last one found is used.
        for (Map<String, Object> w : WorksRoutes.worksOf(user.id)) {
            if (title.equals(w.get("title"))) {
                work = w;
            }
        }
        assertNotNull(work);
        return work;
    }

    @Test
    public void publishedArticleCarriesItsPicturesAndTitle() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        String t = String.valueOf(System.nanoTime() % 1000000);
        ArticleEditActivity editor = newArticle();
        addPhotos(editor, photos(t, 2));
        typeTitle(editor, "春天的故事" + t);
        assertNotNull(ListViews.scrollTo(editor.findViewById(R.id.recycler_view), "春天的故事" + t));

        Map<String, Object> work = publish(editor, user, "春天的故事" + t);
        assertEquals("tuwen", work.get("prodtype"));
        // two picture sections, each naming its uploaded picture; the first picture is the cover
        com.google.gson.JsonArray content = stubserver.StubServer.GSON.toJsonTree(work.get("content")).getAsJsonArray();
        assertEquals(2, content.size());
        long first = content.get(0).getAsJsonObject().get("img_id").getAsLong();
        long second = content.get(1).getAsJsonObject().get("img_id").getAsLong();
        // Each picture section must name its own uploaded image, so both ids are positive and
        // different.
        assertTrue(first + " " + second, first > 0 && second > 0 && first != second);
        // The cover must be a web address, meaning an uploaded picture rather than a local path.
        assertTrue(String.valueOf(work.get("coverpic")), String.valueOf(work.get("coverpic")).startsWith("http"));
    }

    @Test
    public void articleStartedFromATemplateKeepsItsTemplate() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        String t = String.valueOf(System.nanoTime() % 1000000);
        ArticlesActivityTest.articleProduct();
        // Free space is reported for the root path, which covers wherever drafts are kept.
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        AlbumRoutes.Template template = AlbumRoutes.addTemplate("tuwen", "游记" + t, "旅途" + t);
        // A second template in the same category, which is later picked to change the work's
        // template.
        AlbumRoutes.Template other = AlbumRoutes.addTemplate("tuwen", "游记" + t, "江南" + t);

        // the home page's 热门音乐图文模板 · 全部模板, then the template, then its page's 开始制作
        AlbumTemplatesActivity.launchWithType(SocialTestData.host(), "tuwen", true);
        AlbumTemplatesActivity templates = SocialTestData.launchNext(AlbumTemplatesActivity.class);
        // Each step waits for the screen to load before tapping, because lists and pages load
        // asynchronously.
        Flow.await("templates", templates, () -> TestUsers.texts(templates.getWindow().getDecorView()).contains("旅途" + t));
        Flow.tapText(templates, "旅途" + t);
        WebViewMouldActivity page = SocialTestData.launchNext(WebViewMouldActivity.class);
        Flow.awaitLoaded("the article product", page, "productDetail");
        Flow.tap(page.findViewById(R.id.create_layout));
        ArticleEditActivity editor = SocialTestData.launchNext(ArticleEditActivity.class);
        addPhotos(editor, photos(t, 2));
        typeTitle(editor, "模板游记" + t);

        Map<String, Object> work = publish(editor, user, "模板游记" + t);
        // The published work must keep the template it was started from.
        assertEquals(template.templateno, work.get("templateno"));

        // the work's page and its 换模板 panel: every template listed, the work's own marked
        WebViewWorksActivity.clearCache(); // earlier tests' template list, which a new process would not have
        // Reopens the works page with the same intent that publishing opened.
        WebViewWorksActivity works = Screens.launch(WebViewWorksActivity.class, worksPage);
        Flow.awaitLoaded("the work", works, "articleModel");
        // The change-template button must be visible before it is tapped.
        assertTrue(works.findViewById(R.id.btn_change).isShown());
        Flow.tap(works.findViewById(R.id.btn_change));
        Flow.awaitLoaded("the templates", works, "templateList");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView panel = works.findViewById(R.id.change_templates);
        TemplateSelectFragment.TemplateListAdapter adapter = (TemplateSelectFragment.TemplateListAdapter) panel.getAdapter();
        List<String> listed = new ArrayList<>();
        List<String> marked = new ArrayList<>();
        // Each position's template is found through its category: the position minus the
        // category's first position, so position 5 in a category starting at 3 is that category's
        // template 2.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ArticleTemplates group = adapter.getCategoryOfTemplate(i);
            listed.add(String.valueOf(group.getTemplates().get(i - adapter.positionOfCategory(group.getId())).getId()));
            // A template counts as marked when its selection tip is visible.
            if (shownTemplate(works, panel, i).findViewById(R.id.select_tip).getVisibility() == View.VISIBLE) {
                marked.add(listed.get(i));
            }
        }
        List<String> all = new ArrayList<>();
        for (Map<String, Object> each : AlbumRoutes.homeTemplates("tuwen")) {
            all.add(String.valueOf(each.get("templateno")));
        }
        // Both lists are sorted so that only the set of template numbers is compared, not their
        // order.
        Collections.sort(all);
        List<String> sorted = new ArrayList<>(listed);
        Collections.sort(sorted);
        assertEquals(all, sorted);
        // Only the template the work was made from is marked.
        assertEquals(Collections.singletonList(template.templateno), marked);

        // picking 江南 and closing the panel changes the work's template
        Flow.tap(shownTemplate(works, panel, listed.indexOf(other.templateno)));
        // Tapping the button again closes the panel, and the test then waits for the server to
        // hold the new template.
        Flow.tap(works.findViewById(R.id.btn_change));
        Flow.await("template changed", works, () -> other.templateno.equals(WorksRoutes.workOf((String) work.get("workno")).get("templateno")));
    }

    /** The panel's template at the position, scrolled into view as the user scrolls the strip. */
    private static View shownTemplate(Activity page, RecyclerView panel, int position) {
        // Scrolls the panel, then measures and lays out the whole window at 480×800 so a view
        // holder exists at the position; without a layout, the view holder lookup would find
        // nothing.
        panel.scrollToPosition(position);
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return panel.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void leftArticleIsKeptAsADraftAndReopens() throws Exception {
        TestUsers.signIn();
        String t = String.valueOf(System.nanoTime() % 1000000);
        ArticleEditActivity editor = newArticle();
        addPhotos(editor, photos(t, 3));
        typeTitle(editor, "未完成" + t);
        // Going back must close the editor, and the article is expected to be kept as a draft.
        editor.findViewById(R.id.btn_titlebar_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());

        ArticlesActivity list = ArticlesActivityTest.open();
        RecyclerView rows = list.findViewById(R.id.data_list_layout);
        // The draft appears in the works list under its title and reopens in the editor when its
        // row is tapped.
        waitUntil("draft row", () -> ListViews.scrollTo(rows, "未完成" + t) != null);
        ListViews.row(rows, ListViews.scrollTo(rows, "未完成" + t)).performClick();
        ArticleEditActivity reopened = Robolectric.buildActivity(ArticleEditActivity.class, ListViews.nextScreen()).setup().get();
        RecyclerView sections = reopened.findViewById(R.id.recycler_view);
        assertNotNull(ListViews.scrollTo(sections, "未完成" + t));
        // header, then add row / section pairs for the three pictures, then the footer
        assertEquals(1 + 2 * 3 + 1 + 1, sections.getAdapter().getItemCount());
    }
}
