/*
 * Drives the card holder list and the card's phone-setting screen under Robolectric, on a
 * 360x1600dp screen, against the stub server. Each test first seeds the server directly: users and
 * cards through ECards, card flags through WorksRoutes, and a card exchange through a raw OkHttp
 * request, as another phone would send it. It then launches the screen and polls with waitUntil
 * until the network results appear, because loading is asynchronous. At the end it checks the
 * server state the screen's actions produced. After each test every screen is closed.
 */
package com.pririto.custom.ecard;

import static com.pririto.custom.account.TestUsers.lastToast;
import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.texts;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WelcomeActivity;
import com.pririto.custom.main.BaseFragmentActivity;
import com.pririto.custom.main.MainActivity;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubserver.AccountRoutes;
import stubserver.StubServer;
import stubserver.WorksRoutes;

/** The card holder (cards exchanged with the user) and the card's phone setting. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CardHolderTest {

    /** Another user's app exchanges cards with this card (the request that app sends). */
    private static void exchangeFrom(AccountRoutes.UserRec from, String workNo) throws Exception {
        // The form carries the sender's user id and the receiving card's work number, posted to
        // the ExchangeCard service.
        Request request = new Request.Builder().url(StubServer.startForApp().baseUrl + "api/service/ExchangeCard")
                .post(new FormBody.Builder().add("userid", from.id).add("workno", workNo).build()).build();
        // try-with-resources closes the response; the body must report "result":0, otherwise the
        // seeding failed and the test stops here.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("\"result\":0"));
        }
    }

    @org.junit.After
    public void closeScreens() {
        com.pririto.custom.main.Screens.closeAll(); // a screen left open keeps taking later tests' events
    }

    @Test
    public void holderListsExchangedCardsAndSendsMineForAHiddenPhone() throws Exception {
        // The static flag is cleared before MainActivity is launched, and nothing here resets it,
        // so it stays cleared for later tests in the same process.
        WelcomeActivity.adAllowed = false;
        AccountRoutes.UserRec me = ECards.signedInWithCard("name", "郑爽", "company", "爽爽烘焙");
        AccountRoutes.UserRec other = ECards.other("钱多多", "name", "钱多多", "company", "多多投资", "jobtitle", "合伙人");
        // The other card is marked hidephone 1 before the exchange, so its row takes the
        // hidden-phone path when it is tapped below.
        WorksRoutes.update((String) ECards.card(other).get("workno"), Collections.singletonMap("hidephone", 1));
        // The exchange goes to my card's work number, which puts the other user's card into my
        // holder.
        exchangeFrom(other, (String) ECards.card(me).get("workno"));

        MainActivity main = com.pririto.custom.main.Screens.launch(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // commitNow attaches the fragment at once, so its views exist before the holder list is
        // polled.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, FolderECardFragment.newInstance()).commitNow();
        waitUntil("holder", () -> texts(main.findViewById(R.id.data_list_layout)).contains("钱多多"));
        assertTrue(texts(main.findViewById(R.id.data_list_layout)).contains("多多投资"));

        // the phone is hidden: the user is offered to hand over their own card
        RecyclerView list = ((PullLoadMoreRecyclerView) main.findViewById(R.id.data_list_layout)).getRecyclerView();
        // A freshly registered user has exactly one exchanged card, so row 0 is the other user's
        // card.
        tap(list.getChildAt(0).findViewById(R.id.callView));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The send button is found by its text inside the dialog's decor view, not by a view id.
        View send = TestUsers.findText(confirm.getWindow().getDecorView(), "递名片给TA");
        send.performClick();
        // Success shows as any non-empty toast; its wording is not checked.
        waitUntil("sent", () -> lastToast() != null && !"".equals(lastToast()));
        // Sending my card records my card id in the other user's "ecard" stow list on the server.
        assertTrue(AccountRoutes.isStowed(other.id, "ecard", ((Number) ECards.card(me).get("id")).longValue()));
    }

    @Test
    public void phoneSettingHidesThePhoneOnTheServer() throws Exception {
        AccountRoutes.UserRec me = ECards.signedInWithCard("name", "冯静");
        String no = (String) ECards.card(me).get("workno");
        // the home tab's phone setting entry
        BaseFragmentActivity.launchECard(TestUsers.host(), no, 0);
        // The page is built from the intent that launchECard started through the test host, so it
        // gets the same extras as the home tab's entry.
        BaseFragmentActivity page = Robolectric.buildActivity(BaseFragmentActivity.class, TestUsers.started()).setup().get();
        // The public option's mark is visible at first; tapping the share layout must make the
        // share option's mark visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.phoneSetting_public_img).getVisibility());
        tap(page.findViewById(R.id.phoneSetting_share_layout));
        assertEquals(View.VISIBLE, page.findViewById(R.id.phoneSetting_share_img).getVisibility());
        Thread.sleep(600); // the screen takes one tap in 600 ms
        // The title action saves the setting; the page finishes only after the server answers,
        // then the toast and the stored hidephone value of 1 are checked.
        tap(page.findViewById(R.id.settingTitleActionView));
        waitUntil("saved", page::isFinishing);
        assertEquals("设置成功!", lastToast());
        assertEquals(1, ((Number) WorksRoutes.workOf(no).get("hidephone")).intValue());
    }
}
