/*
 * Tests the card preview screen: its card, article and website tabs, sharing it, and saving it to
 * the contacts through the page's JavaScript bridge. create() fetches the signed-in user's card
 * through ECardRepository, waits for the callback, starts the preview through startWithDetail with
 * that card and builds the activity only as far as onCreate. open() then shows it fully through
 * SocialTestData. The bridge tests do not run page script: they call the object registered as
 * "kdcy" on the WebView directly, with JSON built by cmd(). They then check the share sheet
 * fragment and the contact operations recorded by Robolectric's content resolver.
 */
package com.pririto.custom.ecard;

import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.provider.ContactsContract;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.ShareDialogFragment;
import com.pririto.custom.common.WebViewHelper;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.social.SocialTestData;
import com.pririto.liuying.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.WorksRoutes;

/** The card's preview: its card, article and website tabs, sharing it, and saving it to the contacts. */
@RunWith(RobolectricTestRunner.class)
public class ECardPreviewActivityTest {

    @After
    public void closeScreens() {
        SocialTestData.closeScreens();
    }

    /** Opens the preview of the user's card as the home tab does (with the card it fetched). */
    private static ECardPreviewActivity open(int type) throws Exception {
        return SocialTestData.show(create(type));
    }

    /** The preview of open(), made as far as its onCreate. */
    private static ActivityController<ECardPreviewActivity> create(int type) throws Exception {
        // A one-element array lets the anonymous callback hand its result out, since a captured
        // local can't be reassigned.
        ECardDetail[] card = new ECardDetail[1];
        ECardRepository.getInstance().fetchProduct(com.pririto.custom.account.Account.getCurrentUserId(), new LoadCallback<ECardDetail>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed fetch becomes an AssertionError carrying the server's message.
                throw new AssertionError(errorMsg);
            }

            @Override
            public void onListSuccess(List<ECardDetail> result) {
                // When the result comes as a list, the first card is used.
                card[0] = result.get(0);
            }

            @Override
            public void onSuccess(ECardDetail result) {
                card[0] = result;
            }
        });
        // The fetch is asynchronous, so the card is polled for before the preview is started.
        waitUntil("card", () -> card[0] != null);
        ECardPreviewActivity.startWithDetail(TestUsers.host(), card[0], type);
        return SocialTestData.createNext(ECardPreviewActivity.class);
    }

    /** A command list as the page hands it to kdcy.js2app: one command with its params (name, value, ...). */
    static String cmd(String command, String... params) {
        java.util.List<Map<String, String>> list = new java.util.ArrayList<>();
        // Params are read in name/value pairs, and a trailing unpaired name is skipped; for
        // example cmd("savetotxl", "txldata", X, "avatar", "刘洋") gives
        // [{"command":"savetotxl","params":[{"n":"txldata","v":X},{"n":"avatar","v":"刘洋"}]}].
        for (int i = 0; i + 1 < params.length; i += 2) {
            Map<String, String> p = new LinkedHashMap<>();
            p.put("n", params[i]);
            p.put("v", params[i + 1]);
            list.add(p);
        }
        // LinkedHashMap keeps "command" ahead of "params" in the JSON that Gson writes.
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("command", command);
        c.put("params", list);
        return new com.google.gson.Gson().toJson(java.util.Collections.singletonList(c));
    }

    private static WebView webView(ECardPreviewActivity page) {
        // The WebView is the container's first child, not a view with its own id.
        return (WebView) ((android.view.ViewGroup) page.findViewById(R.id.web_container)).getChildAt(0);
    }

    @Test
    public void tabsShowTheCardItsArticlesAndItsWebsite() throws Exception {
        AccountRoutes.UserRec me = ECards.signedInWithCard("name", "张伟", "company", "张记茶庄");
        Map<String, Object> card = ECards.card(me);
        Map<String, Object> article = new LinkedHashMap<>();
        // The work is typed "tuwen" and is expected to show under the articles tab by its title.
        article.put("prodtype", "tuwen");
        article.put("title", "春茶上新");
        WorksRoutes.addWork(me.id, article);

        // the card tab loads the card's page as the screen is made, before its resume check calls into the page
        ActivityController<ECardPreviewActivity> screen = create(1);
        assertEquals(card.get("ecard_page"), shadowOf(webView(screen.get())).getLastLoadedUrl());
        ECardPreviewActivity page = SocialTestData.show(screen);

        tap(page.findViewById(R.id.tabWebView));
        // The website tab loads the card's website_page URL, and the tab is marked selected.
        assertEquals(card.get("website_page"), shadowOf(webView(page)).getLastLoadedUrl());
        assertTrue(page.findViewById(R.id.tabWebView).isSelected());

        tap(page.findViewById(R.id.tabPromotionView));
        // The article list loads asynchronously, so the title is polled for.
        waitUntil("articles", () -> texts(page.findViewById(R.id.fragment_promotions)).contains("春茶上新"));

        // the edit button of the website tab opens the website editor of this card
        tap(page.findViewById(R.id.tabWebView));
        tap(page.findViewById(R.id.editView));
        android.content.Intent edit = TestUsers.nextStarted();
        assertEquals(WebEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the card's website work number in EXTRA_WEB_NO.
        assertEquals(card.get("website_workno"), edit.getStringExtra("EXTRA_WEB_NO"));
    }

    @Test
    public void pageSharesTheCardAndSavesItToTheContacts() throws Exception {
        AccountRoutes.UserRec me = ECards.signedInWithCard("name", "刘洋", "company", "洋洋书店", "jobtitle", "店长");
        ECardPreviewActivity page = open(1);
        // The object registered on the WebView as "kdcy" is called directly, standing for the
        // page's own calls.
        WebViewHelper bridge = (WebViewHelper) shadowOf(webView(page)).getJavascriptInterface("kdcy");

        // the page's share button
        bridge.jsFun("share", "");
        waitUntil("share sheet", () -> {
            // The share sheet is added asynchronously, so the activity's fragments are scanned
            // until it appears.
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                if (f instanceof ShareDialogFragment) {
                    return true;
                }
            }
            return false;
        });

        // the page's "save to contacts": the user allows the contacts permission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        // The contact data is itself a JSON string, so it is passed as the value of "txldata" and
        // Gson escapes it a second time.
        String contacts = "[{\"flag\":\"name\",\"value\":\"刘洋\"},{\"flag\":\"phone\",\"value\":\"13712345678\"},"
                + "{\"flag\":\"company\",\"value\":\"洋洋书店\"}]";
        bridge.js2app(cmd("savetotxl", "txldata", contacts, "avatar", "刘洋"));
        // The save is asynchronous; the test waits until operations have been recorded for the
        // contacts authority.
        waitUntil("contact saved", () -> !shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
        List<ContentProviderOperation> ops = shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY);
        String all = ops.toString();
        // It requires at least three operations whose combined text holds the phone, company and
        // name; the assertion message shows the full list.
        assertTrue(all, ops.size() >= 3 && all.contains("13712345678") && all.contains("洋洋书店") && all.contains("刘洋"));
    }
}
