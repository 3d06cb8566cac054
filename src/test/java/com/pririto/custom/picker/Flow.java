/*
 * Test helpers for following the app from screen to screen the way a user would: taps spaced as
 * the screens expect, waits that keep running the main looper, and launching the next activity
 * from the intents the app queued. await is the base of the waits, and awaitLoaded and awaitNext
 * build on it; tap is used by tapText, tapDialog and the tests alike. Activity starts are read
 * from the application's shadow queue and consumed as they are read, so helpers that skip starts
 * drop them for later callers.
 */
package com.pririto.custom.picker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Following the screens the products' jobs start, as the app starts them. */
public final class Flow {
    private Flow() {
    }

    /**
     * A new install's template store: the built-in templates only, in this test's files folder (TemplateManager
     * and its folder are static, so a JVM keeps them from test to test, where a new process would not).
     */
    public static void freshTemplateStore() throws Exception {
        // Both statics must be cleared before getInstance, so that it builds a new instance and a
        // new folder bound to this test's application.
        for (String name : new String[]{"sInstance", "sTemplatesDir"}) {
            java.lang.reflect.Field f = com.pririto.custom.edit.TemplateManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        com.pririto.custom.edit.TemplateManager.getInstance().attach(RuntimeEnvironment.getApplication());
    }

    /** Launches the activity the app asked for last (skipping others it started on the way), with its intent. */
    public static <T extends Activity> T next(Class<T> type) {
        return nextController(type).get();
    }

    public static <T extends Activity> ActivityController<T> nextController(Class<T> type) {
        List<String> seen = new ArrayList<>();
        Intent intent;
        // Each read removes the intent from the queue. Starts of other types before the match are
        // dropped, and their components are kept only for the failure message.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                // The match is built with its intent and set up, leaving any later starts in the
                // queue.
                return Robolectric.buildActivity(type, intent).setup();
            }
            seen.add(String.valueOf(intent.getComponent()));
        }
        throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + seen);
    }

    /** Waits for the condition; on time-out prints what the screen shows and the last toast. */
    public static void await(String what, Activity screen, java.util.function.BooleanSupplier condition) throws InterruptedException {
        await(what, screen, 10, condition);
    }

    /** Waits until the screen's own field (data it loads itself, such as a template page's product) is set. */
    public static void awaitLoaded(String what, Activity screen, String field) throws InterruptedException {
        // The field is read by reflection, so the name must match the screen's field exactly; the
        // wait ends once it is non-null.
        await(what, screen, () -> ReflectionHelpers.getField(screen, field) != null);
    }

    /** The same with a longer wait (pages rendered in the background). */
    public static void await(String what, Activity screen, int seconds, java.util.function.BooleanSupplier condition)
            throws InterruptedException {
        long start = System.currentTimeMillis();
        // seconds is multiplied as a long, so large waits do not overflow int.
        long end = start + seconds * 1000L;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            // Each round lets 50 ms of main-looper time pass, running posted and delayed work,
            // then sleeps 20 ms of real time so background threads can progress.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        try {
            // After the loop, TestUsers.waitUntil does the final check and raises the failure; on
            // success the time the wait took is logged.
            com.pririto.custom.account.TestUsers.waitUntil(what, condition);
            System.out.println("WAITED " + what + " " + (System.currentTimeMillis() - start) + " ms");
        } catch (AssertionError e) {
            // On failure it prints the screen's texts, its last toast and its finishing state
            // before rethrowing. A thread dump limited to app and android.text frames is added
            // only when the system property flow.dump is true.
            System.out.println("SCREEN " + screen.getClass().getSimpleName() + ": " + com.pririto.custom.account.TestUsers.texts(
                    screen.getWindow().getDecorView()) + " toast=" + com.pririto.custom.account.TestUsers.lastToast()
                    + " finishing=" + screen.isFinishing());
            if (Boolean.getBoolean("flow.dump")) {
                Thread.getAllStackTraces().forEach((t, st) -> {
                    StringBuilder sb = new StringBuilder("THREAD " + t.getName() + " " + t.getState());
                    for (StackTraceElement f : st) {
                        if (f.getClassName().startsWith("com.pririto") || f.getClassName().startsWith("android.text")) {
                            sb.append("\n  ").append(f);
                        }
                    }
                    System.out.println(sb);
                });
            }
            throw e;
        }
    }

    /** Clicks as a user does, after the pause the screens take between two taps (isRapidRepeat: 400 ms). */
    public static void tap(View view) throws InterruptedException {
        // 420 ms clears the 400 ms repeat guard. The main looper is idled before the click, so
        // pending work lands first, and after it, so the click's effects run.
        Thread.sleep(420);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // performClick returns false when the view has no click listener, and that is turned into
        // a failure.
        if (!view.performClick()) {
            throw new AssertionError("not clickable: " + view);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Waits until the app starts an activity of the type (other starts are skipped) and launches it. */
    public static <T extends Activity> T awaitNext(Class<T> type, Activity screen, int seconds) throws InterruptedException {
        // A one-element array lets the lambda record the match. Once a match is found the loop
        // stops reading, so later starts stay queued.
        Intent[] found = new Intent[1];
        await(type.getSimpleName() + " started", screen, seconds, () -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /** Taps the view showing the text (or its nearest clickable parent), laying out lists first. */
    public static void tapText(Activity screen, String text) throws InterruptedException {
        View root = screen.getWindow().getDecorView();
        // Measuring the whole window at 480×800 creates list rows, so their texts can be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        View v = com.pririto.custom.account.TestUsers.findText(root, text);
        // Climbs from the text to the first clickable ancestor. If none is clickable it stops at
        // the top view, and tap then fails on it.
        while (v != null && !v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + com.pririto.custom.account.TestUsers.texts(root));
        }
        tap(v);
    }

    /** Taps the view with the text on the dialog shown last (a confirm dialog's button). */
    public static void tapDialog(String text) throws InterruptedException {
        // Idling first lets a dialog posted by the last tap appear.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            throw new AssertionError("no dialog showing");
        }
        View v = com.pririto.custom.account.TestUsers.findText(dialog.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + com.pririto.custom.account.TestUsers.texts(dialog.getWindow().getDecorView()));
        }
        tap(v);
    }

    /**
     * Taps an element of the page shown in an editor's page view (the page is fitted and centred in the view), once
     * the view has drawn it (drawing places the elements).
     */
    public static void tapComp(View editView, com.pririto.custom.edit.model.PaperModel page, com.pririto.custom.edit.model.Comp comp)
            throws InterruptedException {
        // Drawing once onto a throwaway bitmap of the view's size places the elements; the page is
        // then scaled to fit and centred. For example, a 1000×800 view and a 500×500 page give
        // scale 1.6 and a 100 px left margin, so an element at left 100 with width 50 is tapped at
        // x = 100 + 125×1.6 = 300.
        editView.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(editView.getWidth(), editView.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        float scale = Math.min(editView.getWidth() / (float) page.getWidth(), editView.getHeight() / (float) page.getHeight());
        float x = (editView.getWidth() - page.getWidth() * scale) / 2 + (comp.left + comp.width / 2f) * scale;
        float y = (editView.getHeight() - page.getHeight() * scale) / 2 + (comp.top + comp.height / 2f) * scale;
        // Waits longer than tap's pause before touching the page.
        Thread.sleep(650);
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up 40 ms apart at the same point, with nothing in between, make a short, still
        // press.
        editView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        editView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The intent the activity last started for a result, or null. */
    public static Intent startedForResult(Activity activity) {
        // The entry is consumed, so a second call returns the next one or null.
        org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        return r == null ? null : r.intent;
    }

    /** The item views of a list, laid out at a phone's size. */
    public static List<View> items(RecyclerView list) {
        // Lays out at 480×2400 so more rows are bound; only the rows attached after layout are
        // returned, not every adapter item.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2400);
        List<View> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }
}
