/*
 * Checks the app's first launch: the application object is BApp, and WelcomeActivity shows the
 * agreement dialog. findText searches a view tree depth-first for a TextView whose text equals the
 * given string.
 */
package com.pririto.custom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The start: BApp is the application, the launcher asks for the agreement before anything else. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherAsksForTheAgreementFirst() throws Exception {
        StubServer.startForApp();
        com.pririto.custom.bean.BaseActivity.appReady = false; // a new process: nothing agreed yet (a JVM keeps the static)
        assertTrue(RuntimeEnvironment.getApplication() instanceof BApp);

        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // setup drives the activity through create, start and resume; idling the main looper then
        // runs the tasks those steps posted before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // findText returns null when the dialog lacks this title, so the next line fails in that
        // case.
        TextView title = findText(dialog.getWindow().getDecorView(), "用户协议和隐私政策");
        assertEquals("用户协议和隐私政策", String.valueOf(title.getText()));
    }

    private static TextView findText(android.view.View view, String text) {
        // String.valueOf turns the CharSequence into a String, so the match is exact and
        // case-sensitive; only the first match in child order is returned.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
