/*
 * Drive the app's activities in Robolectric tests. launch builds an ActivityController, records it
 * in OPEN and runs setup, then idles the main looper. waitForStart pops intents off the
 * application shadow's started-activity queue, and its result can be passed straight back to
 * launch. closeAll tears down every recorded controller and must run in a test's @After, because
 * OPEN is static and outlives the test. tap and scrollTo imitate a user's touch and scrolling on
 * views the app has laid out.
 */
package com.pririto.custom.main;

import static com.pririto.custom.account.TestUsers.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Helpers of the start and main screen tests: following the activities the app starts, tapping as a user does,
 * and closing the screens a test opened (a screen left open keeps receiving the app's events in later tests).
 */
public final class Screens {
    /**
     * Shared by every test in the JVM; it grows with each launch until closeAll clears it.
     */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private Screens() {
    }

    /** Launches the activity an intent names, as the system does for the app. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name a component, as one returned by waitForStart with a class does; an
        // intent from waitForStart(null) may name none.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(type, intent);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // Recording the controller before setup means that a screen which fails during setup is
        // still closed by closeAll.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        OPEN.add(controller);
        T activity = controller.setup().get();
        // Idling after setup runs what the activity posted while starting, so callers see its
        // first dialogs and starts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits for the app to start an activity (of that class, or any when null) and returns its intent. */
    public static Intent waitForStart(Class<?> type) throws InterruptedException {
        // One-element array, because the lambda below can only assign to an effectively final
        // variable.
        Intent[] found = new Intent[1];
        List<Intent> others = new ArrayList<>();
        try {
            waitUntil("start of " + (type == null ? "an activity" : type.getSimpleName()), () -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Intents for other classes are popped and kept in others; with type null the
                // first started intent is taken. Skipped intents are gone from the queue, so a
                // later call cannot find them.
                while (next != null && type != null && (next.getComponent() == null
                        || !type.getName().equals(next.getComponent().getClassName()))) {
                    others.add(next);
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                found[0] = next;
                return next != null;
            });
        } catch (AssertionError e) {
            // On timeout the message lists what was started instead, with the permission names for
            // permission request intents.
            StringBuilder sb = new StringBuilder();
            for (Intent other : others) {
                sb.append(other).append(other.getExtras() == null ? "" : " " + java.util.Arrays.toString(
                        other.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))).append("; ");
            }
            throw new AssertionError(e.getMessage() + "; started instead: " + sb, e);
        }
        return found[0];
    }

    /** Taps a view as a user does, after the app's double-tap guard (400 ms) has passed. */
    public static void tap(View view) throws InterruptedException {
        // Both the real clock and the looper clock move 410 ms, just past the 400 ms guard, so the
        // tap is not dropped as a double tap.
        Thread.sleep(410);
        shadowOf(Looper.getMainLooper()).idleFor(410, TimeUnit.MILLISECONDS);
        // performClick returns false when no click listener ran, so an ignored tap fails here.
        assertTrue("not clickable: " + view, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls a list from its top down until a view shows this text (at most 20 screens); returns the text view or null. */
    public static android.widget.TextView scrollTo(androidx.recyclerview.widget.RecyclerView list, String text) {
        // Starting from the top means a row above the current scroll position is also found.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 20; i++) {
            android.widget.TextView found = com.pririto.custom.account.TestUsers.findText(list, text);
            if (found != null) {
                return found;
            }
            // Each of the 20 rounds moves half the list's height, so about ten heights are
            // covered; a list of height 0 still moves 1 pixel per round.
            list.scrollBy(0, Math.max(1, list.getHeight() / 2));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    /** Closes every screen launched through these helpers. */
    public static void closeAll() {
        for (ActivityController<?> c : OPEN) {
            try {
                // A controller whose activity the app already finished and destroyed throws here,
                // and the loop moves on to the next one.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
        OPEN.clear();
    }
}
