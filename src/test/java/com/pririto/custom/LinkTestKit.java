/*
 * Builds the link payloads the tests hand to the app and follows the chain of screens the app
 * starts from them. Output of cmdJson goes through encoded before it becomes a link segment.
 * nextStarted, drainStarted and follow all take from the one started-activity queue of the
 * Robolectric application, so each intent is seen only once. EventLog collects MessageEvent posts
 * between its construction and close.
 */
package com.pririto.custom;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.pririto.custom.define.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** Helpers of the link, push and command tests: commands as the server encodes them, and following started screens. */
public final class LinkTestKit {
    private LinkTestKit() {
    }

    /** A command as the server sends it: {"command":..,"params":[{"n":..,"v":..}]} from name/value pairs. */
    public static String cmdJson(String command, String... nameValues) {
        StringBuilder sb = new StringBuilder("{\"command\":\"").append(command).append("\",\"params\":[");
        // Takes the varargs in pairs, and an odd last name is skipped. Example: ("addlike",
        // "workno", "PB3003") gives {"command":"addlike","params":[{"n":"workno","v":"PB3003"}]}.
        // Names and values go in without escaping.
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            sb.append(i > 0 ? "," : "").append("{\"n\":\"").append(nameValues[i]).append("\",\"v\":\"")
                    .append(nameValues[i + 1]).append("\"}");
        }
        return sb.append("]}").toString();
    }

    /** The command JSON in Base64, URL-encoded so that it fits one path segment of a link. */
    public static String encoded(String json) throws Exception {
        // Base64 may produce '+', '/' and '='. URL-encoding turns them into %2B, %2F and %3D, so
        // no '/' splits the segment.
        return URLEncoder.encode(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), "utf-8");
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void drainStarted() {
        while (nextStarted() != null) {
            // drop what earlier steps started
        }
    }

    /**
     * Starts the activity of the intent and each activity it (and the ones after it) start, until one of the
     * target class is started (at most 10 s); returns that intent.
     */
    public static Intent follow(Intent first, Class<? extends Activity> target) throws Exception {
        Intent next = first;
        // The deadline is in real time, because idleFor below only moves the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (next != null && next.getComponent() != null) {
                if (target.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
                // Setting the activity up runs its create, start and resume, and any of these may
                // start the next screen.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Robolectric.buildActivity(cls, next).setup();
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            next = nextStarted();
            if (next == null) {
                Thread.sleep(20);
            }
        }
        // This always fails here, with the target's simple name in the message, so the return
        // after it is never reached.
        assertNotNull("no " + target.getSimpleName() + " was started", null);
        return null;
    }

    /** Records the app's events (define.MessageEvent on the default EventBus) while registered. */
    public static class EventLog {
        /**
         * The list is copy-on-write because EventBus delivers on the posting thread while the test
         * may be reading the list.
         */
        public final List<MessageEvent> events = new CopyOnWriteArrayList<>();

        public EventLog() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEvent(MessageEvent event) {
            events.add(event);
        }

        public MessageEvent find(String action) {
            for (MessageEvent e : events) {
                if (action.equals(e.getAction())) {
                    return e;
                }
            }
            return null;
        }

        /**
         * Until this is called, the instance stays registered on the default bus and keeps
         * recording.
         */
        public void close() {
            EventBus.getDefault().unregister(this);
        }
    }
}
