/*
 * Runs the template store end to end under Robolectric: templates are registered on the test
 * server, merged into the shared TemplateManager, then downloaded with startDownload while a
 * Callback turns each event into a string. Templates reach the store either through the card
 * selection screen or through the listed helper, which calls the list API directly. The download
 * completes away from the test's own flow, so each test polls the event list with waitUntil. It
 * then checks the item's status, the files unpacked under getTemplateDir and, for a good package,
 * the pixels of a rendered page. listed and downloaded are package-visible static helpers that
 * return a listed or a ready ProductEditItem.
 */
package com.pririto.custom.edit;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.card.CardsActivity;
import com.pririto.custom.edit.model.PageRenderer;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.ProductEditItem;
import com.pririto.custom.edit.model.SampledBitmapCache;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.pririto.custom.define.DataHelper;
import com.pririto.custom.model.TemplateNetModel;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.TemplateApiService;

import java.io.File;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubserver.TemplateRoutes;

/**
 * Native graphics makes Bitmap drawing real, and the pixel assertions in the first test depend on
 * that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateStoreTest {

    /**
     * Records TemplateCallback events as strings in a list the test supplies, so a test can wait
     * for "complete" or for an entry starting with "failed" and then assert on the whole sequence.
     * Font downloading and font success are dropped, and a font failure is recorded without its
     * message.
     */
    static class Callback implements TemplateManager.TemplateCallback {
        /**
         * Owned by the test, which reads it inside waitUntil conditions and may clear it between
         * downloads.
         */
        final List<String> events;

        Callback(List<String> events) {
            this.events = events;
        }

        public void onStart3(String id) { events.add("start"); }
        /**
         * The number is kept, as in "progress 40"; the text is ignored.
         */
        public void onProgress(String id, int progress, String text) { events.add("progress " + progress); }
        public void onComplete(String id) { events.add("complete"); }
        public void onSuccess3(String id) { events.add("success"); }
        /**
         * The message is kept after "failed " so refusals can be told apart;
         * refusesBadOrOutdatedPackages matches the exact text.
         */
        public void onFailed(String id, String message) { events.add("failed " + message); }
        /**
         * Recorded as "busy" with no id or text.
         */
        public void onDownloading(String id, String text) { events.add("busy"); }
        public void onFontDownloading(String templateId, String fontId) { }
        public void onFontSuccess(String templateId, String fontId) { }
        public void onFontFailed(String templateId, String fontId, String message) { events.add("font failed"); }
    }

    /**
     * Measures and lays out the list at an exact 1080x4000 so RecyclerView binds its rows without
     * a window. It then scans the attached children for a TemplateViewHolder whose template code
     * equals code. Returns null until the list holds that template, or when the row falls beyond
     * the 4000-pixel height, which lets waitUntil poll it.
     */
    private static View rowOf(RecyclerView rv, String code) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            RecyclerView.ViewHolder h = rv.getChildViewHolder(rv.getChildAt(i));
            // Holders of other types in the list are skipped before the cast.
            if (h instanceof com.pririto.custom.adapter.TemplateAdapter.TemplateViewHolder
                    && code.equals(((com.pririto.custom.adapter.TemplateAdapter.TemplateViewHolder) h).template.getCode())) {
                return h.itemView;
            }
        }
        return null;
    }

    /** Card templates listed by the server, one tapped: its zip is downloaded, checked, unpacked, and its page draws the template's frame. */
    @Test
    public void downloadsATemplateAndDrawsItsPictures() throws Exception {
        TestUsers.appStarted();
        // nanoTime makes the code unlikely to clash with templates registered by other tests on
        // the same server.
        String code = "card" + System.nanoTime();
        TemplateRoutes.addTemplate("namecard", code, "测试名片", TemplateRoutes.simpleConfig(code, "测试名片", "namecard", 1000, 600, 1));

        // CardsActivity is started from a plain Activity, and the intent that call produced is fed
        // to buildActivity, so the screen runs with the extras startTemplateSelect puts in.
        android.app.Activity caller = Robolectric.setupActivity(android.app.Activity.class);
        CardsActivity.startTemplateSelect(caller);
        CardsActivity cards = Robolectric.buildActivity(CardsActivity.class,
                org.robolectric.Shadows.shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView rv = ((PullLoadMoreRecyclerView) cards.findViewById(R.id.data_list_layout)).getRecyclerView();
        // The row appearing shows the screen fetched the server's list and merged it into
        // TemplateManager, which findTemplate reads below.
        waitUntil("template listed", () -> rowOf(rv, code) != null);
        // the template page's "create" (WebViewMouldActivity.downloadTemplate) starts the download of the listed template
        ProductEditItem item = TemplateManager.getInstance().findTemplate(code);
        // Status is 0 before a download and 1 once the package is unpacked; the refusal test
        // expects a refused download to leave it at 0.
        assertEquals(0, item.status);
        List<String> events = new ArrayList<>();
        TemplateManager.getInstance().startDownload(code, new Callback(events));
        // startDownload returns before the work is done, so the test waits for the callback's
        // "complete" before checking files.
        waitUntil("template ready", () -> events.contains("complete"));
        assertEquals(1, item.status);
        assertNotNull(item.getTemplate());
        // The unpacked directory must hold the config and the frame picture that came in the zip.
        File dir = new File(TemplateManager.getTemplateDir(item));
        assertTrue(new File(dir, "config").isFile());
        assertTrue(new File(dir, "frame.png").isFile());
        assertTrue(TemplateManager.getInstance().isTemplateReady(item));

        PaperModel page = item.getTemplate().getPages().get(0).toPaperModel();
        // The first page is drawn 500 pixels wide, using a 500x500 sampled cache.
        Bitmap bitmap = PageRenderer.createBitmapForWidth(page, new SampledBitmapCache(500, 500, true), 500);
        // Pixel (2, 150) lies at the left edge, where the frame picture shows, and must carry its
        // colour 0xFF3366CC; the centre (250, 250) must stay white.
        int edge = bitmap.getPixel(2, 150);
        assertEquals("frame picture from the zip: " + Integer.toHexString(edge), 0xFF3366CC, edge);
        assertEquals(Color.WHITE, bitmap.getPixel(250, 250));
    }

    /** The server's list of a product type, merged into the store as the card screen does it. */
    static ProductEditItem listed(String prodtype, String code) throws Exception {
        TemplateApiService api = new Retrofit.Builder().baseUrl("https://api.app.example/")
                .addConverterFactory(GsonConverterFactory.create()).client(OkHttpUtil.getDefaultClient())
                .build().create(TemplateApiService.class);
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("prodtype", prodtype);
        List<ProductEditItem> items = new ArrayList<>();
        for (TemplateNetModel model : api.getTemplateList2(params).execute().body().list) {
            // The last argument is the version the server listed; the download checks the package
            // against it, which is how an outdated package is refused.
            items.add(new ProductEditItem(prodtype, "ID_CARD", "名片", model, 2, 0, null, model.getVersion()));
        }
        TemplateManager.getInstance().mergeTemplates(items);
        return TemplateManager.getInstance().findTemplate(code);
    }

    /** A template stored on the server, listed and downloaded into the store (ready to edit). */
    static ProductEditItem downloaded(String prodtype, String code, String config) throws Exception {
        // Registers, lists and downloads, in that order, so the code is in the store before
        // startDownload is called.
        TemplateRoutes.addTemplate(prodtype, code, "模板" + code, config);
        ProductEditItem item = listed(prodtype, code);
        List<String> events = new ArrayList<>();
        TemplateManager.getInstance().startDownload(code, new Callback(events));
        waitUntil("template ready", () -> events.contains("complete"));
        return item;
    }

    /** A zip that fails its MD5 check, and a package older than the listed version, are refused and leave no files. */
    @Test
    public void refusesBadOrOutdatedPackages() throws Exception {
        TestUsers.appStarted();
        String bad = "bad" + System.nanoTime();
        // The listed MD5 is overwritten after registration, so the zip that is served cannot match
        // it.
        TemplateRoutes.addTemplate("namecard", bad, "坏包", TemplateRoutes.simpleConfig(bad, "坏包", "namecard", 1000, 600, 1)).md5 = "0123456789abcdef0123456789abcdef";
        ProductEditItem item = listed("namecard", bad);
        List<String> events = new ArrayList<>();
        TemplateManager.getInstance().startDownload(bad, new Callback(events));
        // Waits for any failure rather than "complete", since a refused download never completes.
        waitUntil("refused", () -> events.stream().anyMatch(e -> e.startsWith("failed")));
        // The assertion message prints all events, so an unexpected refusal reason shows up.
        assertTrue(events.toString(), events.contains("failed 压缩包校验失败"));
        assertEquals(0, item.status);
        // A refusal must leave nothing behind: the status stays 0 and the template directory does
        // not exist.
        assertFalse(new File(TemplateManager.getTemplateDir(item)).exists());

        String old = "old" + System.nanoTime();
        String config = TemplateRoutes.simpleConfig(old, "旧包", "namecard", 1000, 600, 1);
        TemplateRoutes.addTemplate("namecard", old, "旧包", config).version = 3; // the list asks for version 3, the package holds 1
        item = listed("namecard", old);
        // The list is reused, so it is cleared first; otherwise the first case's failure would
        // satisfy the next wait at once.
        events.clear();
        TemplateManager.getInstance().startDownload(old, new Callback(events));
        waitUntil("refused", () -> events.stream().anyMatch(e -> e.startsWith("failed")));
        // Matches the exact message for a package older than the listed version.
        assertTrue(events.toString(), events.contains("failed 解析模板出错!资源包版本过低!"));
        assertEquals(0, item.status);
        assertFalse(new File(TemplateManager.getTemplateDir(item)).exists());
    }
}
