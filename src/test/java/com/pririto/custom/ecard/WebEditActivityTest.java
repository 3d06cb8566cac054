/*
 * Covers WebEditActivity's three modes, each built by Robolectric from the intent its static start
 * method produced through the test host. The website editor loads the card's website work, and its
 * four text fields are saved to the server as companyintro, prodintro, companytel and companyaddr.
 * The search mode finds another user's card by a unique company name, stows it from the row's
 * action view and opens it in WebViewActivity. The QR poster mode draws a poster once the card has
 * a wxqrcode image and opens the share sheet. Data is seeded on the stub server before each screen
 * opens, and results are polled with waitUntil.
 */
package com.pririto.custom.ecard;

import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.ShareDialogFragment;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.picker.TestPhotos;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.EcardRoutes;
import stubserver.MediaRoutes;
import stubserver.WorksRoutes;

/** The home tab's website editor, card QR poster and card search (WebEditActivity's three modes). */
@RunWith(RobolectricTestRunner.class)
public class WebEditActivityTest {

    private static WebEditActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume before the test touches its
        // views.
        return Robolectric.buildActivity(WebEditActivity.class, intent).setup().get();
    }

    @Test
    public void websiteIsEditedAndSaved() throws Exception {
        AccountRoutes.UserRec me = ECards.signedInWithCard("name", "陈晨");
        String siteNo = (String) ECards.card(me).get("website_workno");
        // the preview's website tab, edit button
        WebEditActivity.startWithWebNo(TestUsers.host(), siteNo);
        WebEditActivity page = open(TestUsers.started());
        waitUntil("form", () -> page.findViewById(R.id.profileEditView) != null && websiteLoaded(page));
        ((EditText) page.findViewById(R.id.profileEditView)).setText("专业婚礼摄影十年");
        ((EditText) page.findViewById(R.id.productEditView)).setText("婚纱照、写真");
        ((EditText) page.findViewById(R.id.telEditView)).setText("010-88886666");
        ((EditText) page.findViewById(R.id.addrEditView)).setText("北京市朝阳区");

        tap(page.findViewById(R.id.btn_titlebar_next));
        // Saving is asynchronous; the test waits on the phone field, then checks the other three
        // fields on the same stored work.
        waitUntil("saved", () -> "010-88886666".equals(EcardRoutes.field(WorksRoutes.workOf(siteNo), "companytel")));
        Map<String, Object> site = WorksRoutes.workOf(siteNo);
        assertEquals("专业婚礼摄影十年", EcardRoutes.field(site, "companyintro"));
        assertEquals("婚纱照、写真", EcardRoutes.field(site, "prodintro"));
        assertEquals("北京市朝阳区", EcardRoutes.field(site, "companyaddr"));
        // The editor closes itself only after the save.
        waitUntil("closed", page::isFinishing);
    }

    /** The form saves nothing ("数据错误!") until the website's data is in. */
    private static boolean websiteLoaded(WebEditActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof EcardEditFragment) {
                try {
                    // The check reads the fragment's private field cardInfo by reflection;
                    // renaming that field turns this into an AssertionError.
                    java.lang.reflect.Field info = EcardEditFragment.class.getDeclaredField("cardInfo");
                    info.setAccessible(true);
                    return info.get(f) != null;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // False while no EcardEditFragment is attached yet.
        return false;
    }

    @Test
    public void searchFindsCardsAndKeepsOne() throws Exception {
        ECards.signedInWithCard("name", "周明");
        // The tag is the last five digits of nanoTime, so 123456789 gives 56789; appended to the
        // company it makes this run's user the only match.
        long tag = System.nanoTime() % 100000;
        AccountRoutes.UserRec other = ECards.other("赵磊", "name", "赵磊", "company", "青禾农场" + tag, "jobtitle", "场长");
        ECards.other("孙丽", "name", "孙丽", "company", "海风书屋", "jobtitle", "店员");

        // the home tab's search entry
        WebEditActivity.startWithMode(TestUsers.host(), WebEditActivity.MODE_SEARCH_CARD);
        WebEditActivity page = open(TestUsers.started());
        // In search mode the title bar is gone.
        assertEquals(View.GONE, page.findViewById(R.id.title_bar_root).getVisibility());
        ((EditText) page.findViewById(R.id.edit_search)).setText("青禾农场" + tag);
        tap(page.findViewById(R.id.btn_search));
        waitUntil("found", () -> texts(page.getWindow().getDecorView()).contains("赵磊"));
        // The second user's company does not match the query, so that user must not be listed.
        assertTrue(!texts(page.getWindow().getDecorView()).contains("孙丽"));

        // keep the card (favourite), then open it
        RecyclerView list = ((com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView)
                page.findViewById(R.id.data_list_layout)).getRecyclerView();
        View row = list.getChildAt(0);
        // The row's action view stows the card; the server is then checked for the other user's
        // card id in the current user's "ecard" list.
        tap(row.findViewById(R.id.actionView));
        long cardId = ((Number) ECards.card(other).get("id")).longValue();
        waitUntil("kept", () -> stubserver.AccountRoutes.isStowed(com.pririto.custom.account.Account.getCurrentUserId(), "ecard", cardId));

        // Intents started earlier are drained, so the next one read is the row's.
        while (TestUsers.nextStarted() != null) {
            // drop earlier screens
        }
        tap(row);
        Intent card = TestUsers.nextStarted();
        assertEquals(WebViewActivity.class.getName(), card.getComponent().getClassName());
        // The opened page's extras carry the other card's work number.
        assertTrue(card.getExtras().toString().contains((String) ECards.card(other).get("workno")));
    }

    @Test
    public void qrPosterShowsTheCardAndIsShared() throws Exception {
        AccountRoutes.UserRec me = ECards.signedInWithCard("name", "吴昊", "company", "昊天设计", "phone", "13811112222");
        String qr = MediaRoutes.addFile("qr" + System.nanoTime() + ".png", "image/png", ECards.png(60, 60, Color.BLACK));
        // The QR image is a 60x60 black PNG whose stored URL is set as the card's wxqrcode.
        WorksRoutes.update((String) ECards.card(me).get("workno"), Collections.singletonMap("wxqrcode", qr));
        TestPhotos.grantStorage();

        // the home tab's card poster entry
        WebEditActivity.startWithMode(TestUsers.host(), WebEditActivity.MODE_CARD_CODE);
        WebEditActivity page = open(TestUsers.started());
        ImageView poster = page.findViewById(R.id.imageView);
        waitUntil("poster drawn", () -> poster.getDrawable() instanceof BitmapDrawable);
        // The poster bitmap is checked for a fixed width of 1162 pixels, which does not depend on
        // the 60-pixel QR image.
        assertEquals(1162, ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth());

        tap(page.findViewById(R.id.shareButtonView));
        waitUntil("share sheet", () -> {
            // The share sheet sits in a fragment's child fragment manager, so each fragment's
            // children are scanned.
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof ShareDialogFragment) {
                        return true;
                    }
                }
            }
            return false;
        });
    }
}
