/*
 * Shared helpers for the community tests. Data goes onto the server through AccountRoutes and
 * SocialRoutes. Screens open in two steps: the app queues an intent (started from host()), then
 * createNext and show build that intent, or launchNext does both. Every activity built here is
 * recorded in OPEN, and closeScreens, called from each test class's After hook, tears them down
 * newest first and empties the list. The find and await helpers search the view tree depth first,
 * skip views that aren't VISIBLE, and poll through TestUsers.waitUntil, adding what the screen
 * shows to a timeout's message.
 */
package com.pririto.custom.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.bean.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import stubserver.AccountRoutes;
import stubserver.SocialRoutes;

/** Helpers of the community tests: users and works put on the server stand-in, and following what the app starts. */
public final class SocialTestData {
    /**
     * Seeds work numbers from the clock: the last six digits of nanoTime times 1000. For example,
     * 123456789 gives 456789 and then 456789000, so each run starts in a different range, and
     * incrementAndGet hands out unique numbers even across threads.
     */
    private static final AtomicLong NO = new AtomicLong(System.nanoTime() % 1000000L * 1000);
    /** The screens a test opened, closed after it (so none of them lays out again in the next test). */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private SocialTestData() {
    }

    /** Another registered user (not signed in on the app). */
    public static AccountRoutes.UserRec user(String nickname) {
        // A fresh phone number per call keeps registrations from clashing; every such user shares
        // the same password.
        return AccountRoutes.register(TestUsers.newTel(), "secret12", nickname);
    }

    /** A photo album work of owner, published in the community (in a circle when circleId > 0). */
    public static Map<String, Object> work(AccountRoutes.UserRec owner, String title, int circleId) {
        Map<String, Object> w = new LinkedHashMap<>();
        // "AM" plus the counter, so no two works made in one run share a number.
        w.put("workno", "AM" + NO.incrementAndGet());
        w.put("userid", owner.id);
        w.put("title", title);
        w.put("workdesc", title + "的故事");
        w.put("coverpic", "");
        w.put("copy_permission", 1);
        // A circleId of 0 or below leaves circleid out, so the work is published outside any
        // circle.
        if (circleId > 0) {
            w.put("circleid", circleId);
        }
        return SocialRoutes.publish(w);
    }

    /** A user's pace between two taps (the app drops taps closer than 400 ms, 600 ms in fragments). */
    public static void pause() throws InterruptedException {
        // 700 ms clears both the 400 ms and the 600 ms intervals with some margin.
        Thread.sleep(700);
    }

    /**
     * An activity to start screens from, as the app's own screens do (their starters expect an activity context),
     * in an app that has gone through its start (WelcomeActivity sets appReady; a screen opened before hands over
     * to the start and closes).
     */
    public static Activity host() {
        // Set before the activity is built, so every screen launched later sees the app as ready;
        // being static, it stays set for later tests.
        BaseActivity.appReady = true;
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // Recorded in OPEN so that closeScreens destroys the host too.
        OPEN.add(host);
        return host.get();
    }

    /** The first visible TextView whose text contains part (depth first), or null. */
    public static TextView findTextContaining(View view, String part) {
        // A view that isn't VISIBLE hides its whole subtree, so nothing under it is found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findTextContaining(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits (main looper running) until the screen shows a text containing part; on a timeout says what it shows. */
    public static void awaitText(Activity activity, String part) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        try {
            TestUsers.waitUntil(part, () -> findTextContaining(root, part) != null);
        } catch (AssertionError e) {
            // The new error keeps waitUntil's message and adds every text on the screen and the
            // last toast, which shows why the wait failed.
            throw new AssertionError(e.getMessage() + "; the screen shows: " + TestUsers.texts(root)
                    + " (toast: " + TestUsers.lastToast() + ")");
        }
    }

    /** The list row (an item of a RecyclerView under root) showing a text that contains part, or null. */
    public static View findRow(View root, String part) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A RecyclerView's direct children are its rows, so the search stops there and returns the
        // whole row whose subtree has the text, not the text view itself.
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (findTextContaining(list.getChildAt(i), part) != null) {
                    return list.getChildAt(i);
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View row = findRow(((ViewGroup) root).getChildAt(i), part);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /** Waits until a list of the screen shows a row with part; returns that row. */
    public static View awaitRow(Activity activity, String part) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        try {
            TestUsers.waitUntil(part, () -> findRow(root, part) != null);
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; the screen shows: " + TestUsers.texts(root)
                    + " (toast: " + TestUsers.lastToast() + ")");
        }
        // Looked up again after the wait, so the row returned is the one on screen at that moment.
        return findRow(root, part);
    }

    /** Waits until the app starts an activity of that type (passing over the system's screens); returns its intent. */
    public static Intent awaitStarted(Class<? extends Activity> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        try {
            // Each poll drains started intents until one matches. Non-matching ones, including
            // component-less system screens, are consumed and are gone for later lookups.
            TestUsers.waitUntil(type.getSimpleName(), () -> {
                Intent next;
                // The found[0] == null test stops the draining once a match is held, so intents
                // queued after it stay for later calls.
                while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (toast: " + TestUsers.lastToast() + ")");
        }
        return found[0];
    }

    /** Launches the activity the app asked for last (the intent as the app built it). */
    public static <T extends Activity> T launchNext(Class<T> type) {
        return show(createNext(type));
    }

    /** Makes the activity the app asked for last, as far as its onCreate: show() goes on with its launch. */
    public static <T extends Activity> ActivityController<T> createNext(Class<T> type) {
        // Only the next queued intent is taken, after skipping component-less ones; if the first
        // app intent is of another type, the test fails instead of searching further.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // the system's own screens (the permission prompt) are not the app's
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null || intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        // create() runs only as far as onCreate, so a test can act between creation and show().
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).create();
        OPEN.add(screen);
        return screen;
    }

    /** Goes on with the launch of a screen that createNext made. */
    public static <T extends Activity> T show(ActivityController<T> screen) {
        // Finishes the lifecycle in the order the system uses: start, postCreate, resume, then
        // shows the window and marks the activity as the top resumed one.
        return screen.start().postCreate(null).resume().visible().topActivityResumed(true).get();
    }

    /** Closes the screens the test opened (newest first), as leaving them does. */
    public static void closeScreens() {
        // Newest first, so a screen is torn down before the host that started it.
        for (int i = OPEN.size() - 1; i >= 0; i--) {
            try {
                // Pause, stop and destroy follow the order a screen goes through when it is left;
                // a screen the app already finished makes the controller throw, and the catch
                // absorbs that.
                OPEN.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already closed by the app itself
            }
        }
        OPEN.clear();
    }
}
