/*
 * Drives the app for a fixed wall-clock time inside Robolectric. It launches the first activity,
 * then repeatedly drains the main looper, builds any activity that was started, and performs
 * queued clicks by visible text on the showing dialog or the top activity. When time is up it
 * prints the visible texts of the last activity and of any showing dialog, and saves their
 * pictures. Configuration comes only from the system properties activity, extras, click and
 * seconds.
 */
package com.pririto.custom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * Starts the program in its host here (Robolectric): the server stand-in on a free loopback port, BApp, then the
 * launcher WelcomeActivity (or -Dactivity=... with -Dextras=...), following each activity it starts; then prints
 * the texts the screen shows and writes target/start.png (and target/start-dialog.png when a dialog is up).
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.startForApp();
        Application app = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "com.pririto.custom.activity.WelcomeActivity");
        Intent intent = new Intent().setClassName(app, name);
        putExtras(intent, System.getProperty("extras", ""));
        List<String> clicks = new ArrayList<>(Arrays.asList(System.getProperty("click", "").split(",")));
        // Splitting an empty property yields one empty string; removing empties leaves no clicks,
        // and doubled commas are ignored.
        clicks.removeIf(String::isEmpty);
        // Defaults to 15 seconds when -Dseconds is absent.
        long until = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 15);

        Activity top = launch(intent);
        while (System.currentTimeMillis() < until) {
            // Runs every task due on the paused main looper, including what other threads posted
            // since the last turn.
            shadowOf(Looper.getMainLooper()).idle();
            // Each call pops one started intent. An intent without a component is dropped, and a
            // launched activity becomes top while the previous one is not finished here.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                top = launch(next);
                // Loops at once so chains of started activities settle before any click.
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
            // Only the head of the queue is tried; if its text is not on screen yet, the next turn
            // tries again until the deadline.
            if (!clicks.isEmpty() && click(root, clicks.get(0))) {
                System.out.println("CLICK " + clicks.remove(0));
                continue;
            }
            // A short pause lets other threads post their results before the next idle.
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("SCREEN " + top.getClass().getName());
        printTexts(top.getWindow().getDecorView(), "  ");
        shot(top.getWindow().getDecorView(), "target/start.png");
        // The latest dialog may already be dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG");
            printTexts(dialog.getWindow().getDecorView(), "  ");
            shot(dialog.getWindow().getDecorView(), "target/start-dialog.png");
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("START " + intent.getComponent().getClassName() + " " + intent.getExtras());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** extras: key=value pairs split by ';', a value prefixed i: l: b: is an int, long or boolean. */
    private static void putExtras(Intent intent, String extras) {
        for (String pair : extras.split(";")) {
            int eq = pair.indexOf('=');
            // Skips pairs without = or with an empty key. Only the first = splits, so name=a=b
            // gives the string a=b, and id=i:42 gives the int 42.
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (value.startsWith("i:")) {
                // A bad number throws and ends the run; b: never throws, since anything but true
                // reads as false.
                intent.putExtra(key, Integer.parseInt(value.substring(2)));
            } else if (value.startsWith("l:")) {
                intent.putExtra(key, Long.parseLong(value.substring(2)));
            } else if (value.startsWith("b:")) {
                intent.putExtra(key, Boolean.parseBoolean(value.substring(2)));
            } else {
                intent.putExtra(key, value);
            }
        }
    }

    private static boolean click(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            // When performClick finds no listener it returns false, and the search goes on with
            // the next sibling.
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The indent never grows, so the output is flat; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void shot(View root, String file) throws Exception {
        // A view not yet laid out has no size and is skipped, since createBitmap needs positive
        // sizes.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, whose target folder must already exist.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG " + file + " " + root.getWidth() + "x" + root.getHeight());
    }
}
