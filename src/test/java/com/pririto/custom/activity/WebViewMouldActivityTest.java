/*
 * Drives WebViewMouldActivity, the template page, from its create button. A free template leads to
 * the photo picker; the picked photos become a work on the stub server and are uploaded. A product
 * photobook carries its SKU to the picker, while VIP and rewarded-ad templates keep the picker
 * closed for a free user. mould builds the template record the screen starts with, freeSpace
 * registers storage for the app's space check, create and open start the screen, and cells lays
 * out the picker grid to reach its photo cells.
 */
package com.pririto.custom.activity;

import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pririto.custom.account.TestUsers;
import com.pririto.custom.album.AlbumTemplatesActivity;
import com.pririto.custom.album.MouldItem;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.picker.Flow;
import com.pririto.custom.picker.PickerActivity;
import com.pririto.custom.picker.TestPhotos;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.ShopRoutes;
import stubserver.StubServer;
import stubserver.WorksRoutes;

/** A template's page: its gates (VIP, rewarded ad), then the photo picker and making the work on the server. */
@RunWith(RobolectricTestRunner.class)
public class WebViewMouldActivityTest {

    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
    }

    /** An album template as the templates list hands it on (the server's JSON). */
    static MouldItem mould(String templateNo, int vipRank, int payMode) throws Exception {
        // The JSON mirrors the server's template record: one to three photos, memberlevel and
        // paymode as given, and a playurl at tpl/<templateNo>.html on the stub server, which is
        // the page the screen loads.
        String url = StubServer.startForApp().baseUrl + "tpl/" + templateNo + ".html";
        return new Gson().fromJson("{\"tname\":\"夏日\",\"templateno\":\"" + templateNo + "\",\"playurl\":\"" + url
                + "\",\"mincount\":1,\"maxcount\":3,\"memberlevel\":" + vipRank + ",\"paymode\":" + payMode + "}", MouldItem.class);
    }

    /** The device's free storage (400 MB on every path), which the app checks before making or copying a work. */
    static void freeSpace() {
        // The three counts are total, free and available blocks, all set alike so the whole store
        // reads as free.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 100000, 100000, 100000);
    }

    static WebViewMouldActivity open(MouldItem mould) {
        // open is create followed by SocialTestData.show, for tests that need no look at the
        // screen before it is shown.
        return SocialTestData.show(create(mould));
    }

    /** The template's screen of open(), made as far as its onCreate. */
    static ActivityController<WebViewMouldActivity> create(MouldItem mould) {
        // Starts the screen from the host with the musicalbum prodtype; createNext then builds the
        // started screen only through onCreate.
        WebViewMouldActivity.launchAlbumMould(SocialTestData.host(), mould, "musicalbum", 0, false);
        return SocialTestData.createNext(WebViewMouldActivity.class);
    }

    /** The photo cells of the picker's grid, in order. */
    static List<View> cells(RecyclerView grid) {
        // The grid is measured and laid out at 480 by 2000 pixels so it binds its rows; without a
        // layout it has no children to search.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only children holding the multi-select mark count, so cells without one are left out
            // and index 0 is the first photo.
            if (grid.getChildAt(i).findViewById(R.id.imgQueueMultiSelected) != null) {
                out.add(grid.getChildAt(i));
            }
        }
        return out;
    }

    @Test
    public void albumTemplateMakesAWorkOfThePickedPhotos() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        TestPhotos.grantStorage();
        TestPhotos.add(3, 800, 600);
        freeSpace();
        // the template's page is loaded as the screen is made, before its resume check calls into the page
        ActivityController<WebViewMouldActivity> screen = create(mould("T" + System.nanoTime() % 100000, 0, 0));
        // The template number is read back from the screen's TEMPLATE_ID extra and used for both
        // the URL check and the work check.
        String templateNo = screen.get().getIntent().getStringExtra("TEMPLATE_ID");
        assertTrue(WebPages.loadedUrl(screen.get()), WebPages.loadedUrl(screen.get()).endsWith("tpl/" + templateNo + ".html"));
        WebViewMouldActivity page = SocialTestData.show(screen);
        // The free template (memberlevel 0, paymode 0) shows 免费使用 on the page.
        assertTrue(texts(page.getWindow().getDecorView()), texts(page.getWindow().getDecorView()).contains("免费使用"));

        tap(page.findViewById(R.id.create_layout));
        PickerActivity picker = SocialTestData.launchNext(PickerActivity.class);
        RecyclerView grid = picker.findViewById(R.id.recycler_view_images);
        waitUntil("photos listed", () -> cells(grid).size() >= 3);
        // Two of the three photos are picked, so the work and the uploads below must count 2.
        cells(grid).get(0).findViewById(R.id.imgQueueMultiSelected).performClick();
        cells(grid).get(1).findViewById(R.id.imgQueueMultiSelected).performClick();
        picker.findViewById(R.id.btn_titlebar_next).performClick();

        // The picker's next button makes the work on the stub server; its record must carry the
        // prodtype, the template number and a workno starting AM.
        waitUntil("work made", () -> !WorksRoutes.worksOf(me.id).isEmpty());
        Map<String, Object> work = WorksRoutes.worksOf(me.id).get(0);
        assertEquals("musicalbum", work.get("prodtype"));
        assertEquals(templateNo, work.get("templateno"));
        assertTrue(String.valueOf(work.get("workno")).startsWith("AM"));
        waitUntil("uploading", picker::isFinishing);
        // the picked photos are handed to the upload screen for this work
        android.content.Intent upload = TestUsers.nextStarted();
        // The upload screen gets the workno as app_id.
        assertEquals(com.pririto.custom.upload.UploadingActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(work.get("workno"), upload.getStringExtra("app_id"));

        // the photos go up by themselves to the object store for the work, then the work's page opens
        String workNo = (String) work.get("workno");
        // Robolectric does not start a launched screen by itself, so the upload screen is built
        // from the captured intent and set up here.
        com.pririto.custom.upload.UploadingActivity uploading = org.robolectric.Robolectric.buildActivity(
                com.pririto.custom.upload.UploadingActivity.class, upload).setup().get();
        // Waits until the stub has two uploads for the work; the photo count on its record must
        // then be 2, and the work's page screen must be started with KEY_WORK_NO.
        Flow.await("uploaded", uploading, 30, () -> stubserver.UploadRoutes.uploadsOf(workNo).size() == 2);
        assertEquals(2, WorksRoutes.workOf(workNo).get("photocount"));
        assertEquals(workNo, SocialTestData.awaitStarted(WebViewWorksActivity.class).getStringExtra("KEY_WORK_NO"));
    }

    /** A photobook from a product page with its SKU: the template's info brings that SKU's photo sizes; "make" downloads it and opens the picker. */
    @Test
    public void productPhotobookTakesItsSkuToThePicker() throws Exception {
        TestUsers.signIn();
        TestPhotos.grantStorage();
        freeSpace();
        Flow.freshTemplateStore();
        ShopRoutes.Product book = ShopRoutes.addProduct("照片书", "photobook", 0, "精装", 68.0, "简装", 48.0);
        book.custom = true;
        book.imgSize = new int[]{500, 500, 1000, 1000, 1400, 1400};
        // The SKU id is the product id times 100 plus the value id of the second entry of
        // book.skus: product 7 with valueId 2 gives 702.
        long sku = book.id * 100 + book.skus.get(1).valueId;
        AlbumTemplatesActivity.launch(SocialTestData.host(), "photobook", sku, null, false);
        AlbumTemplatesActivity templates = SocialTestData.launchNext(AlbumTemplatesActivity.class);
        Flow.await("templates", templates, () -> texts(templates.getWindow().getDecorView()).contains("成长日记"));
        Flow.tapText(templates, "成长日记");
        WebViewMouldActivity page = Flow.awaitNext(WebViewMouldActivity.class, templates, 10);
        // The picker is reached only after the page has loaded the template's custom data for the
        // SKU and the download dialog is confirmed.
        Flow.awaitLoaded("the SKU's custom data", page, "customProp");
        Flow.tap(page.findViewById(R.id.create_layout));
        Flow.tapDialog("下载");

        PickerActivity picker = Flow.awaitNext(PickerActivity.class, page, 20);
        assertEquals(sku, picker.getIntent().getLongExtra("SKU_ID", 0));
        // The print size handed to the picker must take 1400 as its target width, the largest
        // value set in imgSize.
        assertEquals(1400, ((CustomSize) picker.getIntent().getParcelableExtra("PRINT_SIZE_TYPE")).getTargetW());
    }

    @Test
    public void vipAndRewardedTemplatesStayLockedForAFreeUser() throws Exception {
        TestUsers.signIn();
        TestPhotos.grantStorage();
        freeSpace();
        // a VIP template: the user (not a VIP) is offered the VIP centre, not the picker
        WebViewMouldActivity vip = open(mould("V" + System.nanoTime() % 100000, 1, 0));
        // memberlevel 1 makes a VIP template, and the page says so.
        assertTrue(texts(vip.getWindow().getDecorView()).contains("会员模板"));
        tap(vip.findViewById(R.id.create_layout));
        // The VIP offer is a platform Dialog, so ShadowDialog finds it; WebPages.nextScreen must
        // then find that nothing was started.
        waitUntil("vip offer", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("VIP模板，开通会员即可使用"));
        assertEquals(null, WebPages.nextScreen());

        // a free template paid with a rewarded ad: no ad is shown here, so nothing opens it
        WebViewMouldActivity ad = open(mould("R" + System.nanoTime() % 100000, 0, 1));
        // Two taps in a row each show the ad offer, and each is dismissed with its confirm entry,
        // so the offer comes back on the second tap; no screen is started after either.
        for (int i = 0; i < 2; i++) {
            tap(ad.findViewById(R.id.create_layout));
            try {
                waitUntil("ad offer", () -> WebPages.dialog(ad) != null);
            } catch (AssertionError e) {
                // The rethrown error adds the last toast, the next screen and the VIP state to the
                // failure message.
                throw new AssertionError("no ad offer at tap " + i + ": toast " + TestUsers.lastToast() + ", screen "
                        + WebPages.nextScreen() + ", vip " + com.pririto.custom.account.AccountManager.getInstance().isVip(), e);
            }
            assertTrue(texts(WebPages.dialog(ad).getDialog().getWindow().getDecorView()).contains("看广告免费用"));
            tap(com.pririto.custom.account.TestUsers.findText(WebPages.dialog(ad).getDialog().getWindow().getDecorView(), "确定"));
            // Each round waits for the dialog to close, so the next tap starts from a screen
            // without one.
            waitUntil("closed", () -> WebPages.dialog(ad) == null);
        }
        assertEquals(null, WebPages.nextScreen());
    }
}
