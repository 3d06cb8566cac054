/*
 * Drives a name card from the home screen to upload against the stub server: pick the card
 * template, fill its field inputs, submit, then check the work the server made and the picture
 * uploaded for it. openFields resets the static template and card stores before opening the
 * screens, so every test starts as a new install. inputs gathers the EditTexts of the field rows
 * in screen order, using collect to walk each row. Both tests need the signed-in user, the ready
 * flag, free space and a name card product set up before openFields is called.
 */
package com.pririto.custom.card;

import static com.pririto.custom.account.TestUsers.lastToast;
import static com.pririto.custom.account.TestUsers.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WebViewMouldActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.picker.Flow;
import com.pririto.custom.picker.TestPhotos;
import com.pririto.custom.upload.UploadingActivity;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.ShopRoutes;
import stubserver.UploadRoutes;
import stubserver.WorksRoutes;

/** Name cards: a template, the card's fields filled, the card rendered, made on the server and uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardTest {

    @Test
    public void fillsTheFieldsAndMakesTheCard() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        BaseActivity.appReady = true;
        TestPhotos.freeSpace();
        // The new product's id is stored in FeatureConfig.elapsedMs before any screen opens, as
        // both tests do.
        FeatureConfig.elapsedMs = ShopRoutes.addProduct("名片", "namecard", 0, "100张", 39.0).id;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();

        CardPreviewActivity preview = openFields(home);
        List<EditText> inputs = inputs(preview);
        inputs.get(0).setText("林小雨");
        inputs.get(1).setText("13912345678");
        // Next is tapped twice before the submit dialog is reached; the flow needs both taps.
        Flow.tap(preview.findViewById(R.id.btn_titlebar_next));
        Flow.tap(preview.findViewById(R.id.btn_titlebar_next));
        Flow.tapDialog("确认提交");

        UploadingActivity uploading = Flow.awaitNext(UploadingActivity.class, preview, 60);
        // get() throws when the server holds no namecard work, which fails the test here rather
        // than at a later assertion.
        Map<String, Object> work = WorksRoutes.worksOf(me.id).stream().filter(w -> "namecard".equals(w.get("prodtype"))).findFirst().get();
        assertEquals("cardvcard", work.get("templateno"));
        // The uploading screen is tied to the work by its app_id extra, which must equal the
        // server's workno.
        assertEquals(work.get("workno"), uploading.getIntent().getStringExtra("app_id"));
        String fields = String.valueOf(work.get("contentlist"));
        // The field text is passed as the failure message, so a miss shows what contentlist held.
        assertTrue(fields, fields.contains("name") && fields.contains("林小雨") && fields.contains("13912345678"));
        // the rendered side goes up as the work's picture
        Flow.await("card uploaded", uploading, 60, () -> !UploadRoutes.uploadsOf(String.valueOf(work.get("workno"))).isEmpty());
        assertEquals(1, UploadRoutes.uploadsOf(String.valueOf(work.get("workno"))).size());
    }

    /** Home's name card button: the card works, "make", the template "名片信息", made: the card's fields shown. */
    static CardPreviewActivity openFields(Activity home) throws Exception {
        // a new install: no template downloaded, no card remembered (both stores are static, a JVM keeps them)
        Flow.freshTemplateStore();
        // Setting the static "instance" field to null makes the next getInstance build a new
        // store; init must follow, or the new store has no application to work with.
        java.lang.reflect.Field card = VCardStore.class.getDeclaredField("instance");
        card.setAccessible(true);
        card.set(null, null);
        VCardStore.getInstance().init(home.getApplication());
        CardsActivity.startWithProductType(home, "namecard", 0);
        CardsActivity works = Flow.next(CardsActivity.class);
        Flow.tapText(works, "制作名片");
        CardsActivity templates = Flow.next(CardsActivity.class);
        RecyclerView templateList = ((PullLoadMoreRecyclerView) templates.findViewById(R.id.data_list_layout)).getRecyclerView();
        // The list can fill before the template title is drawn, so the wait needs both conditions.
        Flow.await("templates", templates, () -> !Flow.items(templateList).isEmpty()
                && texts(templates.getWindow().getDecorView()).contains("名片信息"));
        Flow.tapText(templates, "名片信息");
        WebViewMouldActivity page = Flow.awaitNext(WebViewMouldActivity.class, templates, 10);
        Flow.tap(page.findViewById(R.id.create_layout));
        Flow.tapDialog("下载");

        CardPreviewActivity preview = Flow.awaitNext(CardPreviewActivity.class, page, 20);
        // The field label text only shows once the fields are built, so its presence marks the
        // screen as ready to fill.
        Flow.await("card fields", preview, () -> texts(preview.getWindow().getDecorView()).contains("*手机"));
        return preview;
    }

    /** The card's field inputs, in order (name, mobile). */
    static List<EditText> inputs(CardPreviewActivity preview) {
        List<EditText> inputs = new ArrayList<>();
        // Each row is walked depth first, so the inputs keep the order of the rows; index 0 is the
        // name and 1 the mobile.
        for (View row : Flow.items(preview.findViewById(R.id.layout_data))) {
            collect(row, inputs);
        }
        return inputs;
    }

    @Test
    public void keepsToTheRequiredFieldsAndTheirCharacters() throws Exception {
        TestUsers.signIn();
        BaseActivity.appReady = true;
        TestPhotos.freeSpace();
        FeatureConfig.elapsedMs = ShopRoutes.addProduct("名片", "namecard", 0, "100张", 39.0).id;
        CardPreviewActivity preview = openFields(Robolectric.buildActivity(Activity.class).setup().get());
        List<EditText> inputs = inputs(preview);
        // a phone field keeps digits and dialling signs only
        inputs.get(1).setText("139-abc 1234");
        assertEquals("139-1234", inputs.get(1).getText().toString());
        // the name is required: the card is not made without it
        Flow.tap(preview.findViewById(R.id.btn_titlebar_next));
        assertEquals("请填写:姓名", lastToast());
        assertTrue(texts(preview.getWindow().getDecorView()).contains("*手机"));
        assertFalse(preview.isFinishing());
    }

    /**
     * Collects EditTexts depth first; any other view that is not a ViewGroup is skipped.
     */
    static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) {
            out.add((EditText) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
