/*
 * Drives the record flow from a work's page. A work is created through WorksRoutes and opened in
 * WebViewWorksActivity, then the page's JavaScript bridge gets a screenrec command, which makes
 * the app show QualitySelectFragment. The helpers find the WebView by walking the decor view and
 * find the dialog among the fragment manager's fragments. The first test picks high quality and
 * follows the RecorderActivity intent through the capture prompt's result into
 * ScreenCaptureService. The second sets the user's remaining record count to 0 and expects the
 * confirm button to lead to a non-recorder screen whose extras name the membership page. Both
 * tests need a signed-in user with storage granted before the page opens.
 */
package com.pririto.custom.record;

import static com.pririto.custom.account.TestUsers.tap;
import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.common.WebViewHelper;
import com.pririto.custom.picker.TestPhotos;
import com.pririto.custom.record.service.ScreenCaptureService;
import com.pririto.liuying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.MediaRoutes;
import stubserver.WorksRoutes;

/**
 * Recording a work's page as a video from the works page: the quality dialog with its quota rule, then the
 * recorder up to the screen-capture grant (the capture itself needs the system's MediaProjection, which
 * Robolectric has not).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest {

    /** The user's album page, as the works list opens it. */
    private static WebViewWorksActivity workPage(AccountRoutes.UserRec me, String title) throws Exception {
        // A LinkedHashMap keeps the fields in insertion order for WorksRoutes.addWork, which
        // returns the new work's map holding its workno.
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("prodtype", "musicalbum");
        fields.put("title", title);
        String no = (String) WorksRoutes.addWork(me.id, fields).get("workno");
        // launchWithType only asks for the activity. buildActivity then builds it from the intent
        // TestUsers.started() returns, and the wait lasts until the WebView's last loaded URL
        // carries the work number.
        WebViewWorksActivity.launchWithType(TestUsers.host(), "musicalbum", no);
        WebViewWorksActivity page = Robolectric.buildActivity(WebViewWorksActivity.class, TestUsers.started()).setup().get();
        waitUntil("work loaded", () -> String.valueOf(shadowOf(webView(page)).getLastLoadedUrl()).contains(no));
        return page;
    }

    private static WebView webView(Activity page) {
        return find(page.getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order: returns the first WebView met, or null when the tree
     * holds none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView w = find(((ViewGroup) view).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static QualitySelectFragment quality(WebViewWorksActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            // A fragment counts only while its dialog exists, so a QualitySelectFragment that is
            // added but not yet showing is passed over, and the wait in askToRecord keeps polling.
            if (f instanceof QualitySelectFragment && ((QualitySelectFragment) f).getDialog() != null) {
                return (QualitySelectFragment) f;
            }
        }
        return null;
    }

    /** The page's "record" button: kdcy.js2app with the screenrec command (the page and its music). */
    private static QualitySelectFragment askToRecord(WebViewWorksActivity page, String music) throws Exception {
        String url = shadowOf(webView(page)).getLastLoadedUrl() + "#record";
        // The command is a JSON array with one command whose params are name/value pairs. Both
        // values are spliced in without escaping, so they must contain no double quotes.
        String cmd = "[{\"command\":\"screenrec\",\"params\":[{\"n\":\"recordurl\",\"v\":\"" + url + "\"},"
                + "{\"n\":\"workmusic\",\"v\":\"" + music + "\"}]}]";
        ((WebViewHelper) shadowOf(webView(page)).getJavascriptInterface("kdcy")).js2app(cmd);
        waitUntil("quality dialog", () -> quality(page) != null);
        return quality(page);
    }

    @Test
    public void pageIsRecordedAtTheChosenQualityUpToTheCaptureGrant() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        TestPhotos.grantStorage();
        TestPhotos.freeSpace();
        WebViewWorksActivity page = workPage(me, "海边假期");
        // System.nanoTime gives the music file a name unique across runs. addFile returns the
        // address that the recorder intent is later checked to carry.
        String music = MediaRoutes.addFile("m" + System.nanoTime() + ".mp3", "audio/mpeg", new byte[4096]);
        QualitySelectFragment dialog = askToRecord(page, music);
        TextView remain = dialog.getDialog().findViewById(R.id.recorderNumberView);
        // The count shown comes from the server's user record: 3 for a fresh sign-in here, 0 in
        // the other test after remainRecCount is set.
        waitUntil("uses shown", () -> "剩余次数: 3".contentEquals(remain.getText()));

        // Choosing the high option changes the hint at once. After OK it maps to frame size
        // LEVEL_1280_720 and quality LEVEL_VERY_HIGH, which travel as enum ordinals in the intent
        // extras.
        tap(dialog.getDialog().findViewById(R.id.radio_high));
        assertEquals("手机性能要求较高", ((TextView) dialog.getDialog().findViewById(R.id.txt_select_quality)).getText().toString());
        tap(dialog.getDialog().findViewById(R.id.txt_select_ok));
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent that met the condition; an intent
        // without a component is consumed, and the wait polls again.
        waitUntil("recorder", () -> (next[0] = TestUsers.nextStarted()) != null && next[0].getComponent() != null);
        assertEquals(RecorderActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(QualitySelectFragment.LevelMaxFrameSize.LEVEL_1280_720.ordinal(), next[0].getIntExtra("EXTRA_REC_FRAME_SIZE", -1));
        assertEquals(QualitySelectFragment.LevelVideoQuality.LEVEL_VERY_HIGH.ordinal(), next[0].getIntExtra("EXTRA_REC_QUALITY", -1));
        assertEquals(music, next[0].getStringExtra("EXTRA_MUSIC_URL_KEY"));

        // the recorder asks the system for the screen capture
        Application app = RuntimeEnvironment.getApplication();
        // The recorder binds to ScreenCaptureService. Robolectric answers that bindService only
        // with the binder registered here for the component name, so this must be set before the
        // recorder is built.
        ScreenCaptureService capture = Robolectric.buildService(ScreenCaptureService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenCaptureService.class),
                capture.onBind(new Intent()));
        RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class, next[0]).setup().get();
        // Idling the main looper runs the work posted after binding, which is where the recorder
        // asks for the capture permission.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult prompt = shadowOf(recorder).getNextStartedActivityForResult();
        assertNotNull("capture prompt", prompt);
        // Request code 1 is what the recorder matches the capture result against.
        assertEquals(1, prompt.requestCode);

        // the user allows it: the grant goes to the capture service, which holds it in the foreground
        shadowOf(recorder).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent("capture-grant"));
        Intent service = shadowOf(app).getNextStartedService();
        // Other services the app starts meanwhile are skipped; the loop stops at the first
        // ScreenCaptureService intent or when the queue is empty.
        while (service != null && !ScreenCaptureService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull("capture service", service);
        assertEquals(ScreenCaptureService.class.getName(), service.getComponent().getClassName());
        assertEquals("capture-grant", ((Intent) service.getParcelableExtra("EXTRA_RESULT_DATA")).getAction());
    }

    @Test
    public void userWithoutUsesLeftIsOfferedMembership() throws Exception {
        AccountRoutes.UserRec me = TestUsers.signIn();
        // Set on the server's user record before the page opens, so the dialog loads a count of 0.
        me.remainRecCount = 0;
        TestPhotos.grantStorage();
        WebViewWorksActivity page = workPage(me, "生日派对");
        // An empty music value still makes a well-formed command.
        QualitySelectFragment dialog = askToRecord(page, "");
        TextView remain = dialog.getDialog().findViewById(R.id.recorderNumberView);
        waitUntil("uses shown", () -> "剩余次数: 0".contentEquals(remain.getText()));

        tap(dialog.getDialog().findViewById(R.id.txt_select_ok));
        Intent[] next = new Intent[1];
        waitUntil("member page", () -> (next[0] = TestUsers.nextStarted()) != null && next[0].getComponent() != null);
        // With no uses left, OK must not open the recorder; the intent started instead carries the
        // membership page address in its extras.
        assertTrue(next[0].toString(), !RecorderActivity.class.getName().equals(next[0].getComponent().getClassName()));
        assertTrue(next[0].getExtras().toString(), next[0].getExtras().toString().contains("web/member.html"));
    }
}
