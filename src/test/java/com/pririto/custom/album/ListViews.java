/*
 * Static helpers shared by list-based screen tests. One finds a row by its text in a RecyclerView
 * by forcing a layout and stepping the scroll position. Another takes the next activity start that
 * the app recorded. Others climb the parent chain from a view to the row or ancestor that is
 * wanted. The helpers use fixed sizes and drain the main looper so that Robolectric actually
 * builds and binds rows before they are searched. The class holds no state.
 */
package com.pririto.custom.album;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.TestUsers;

/** Helpers of the album, article and music tests: rows of a list found by their text, and tapping them. */
public final class ListViews {
    /**
     * Only static helpers; never instantiated.
     */
    private ListViews() {
    }

    /** Scrolls the list row by row until a row shows exactly this text; that text view, or null. */
    public static TextView scrollTo(RecyclerView list, String text) {
        // With no adapter the count is 0, so the loop makes a single pass that searches whatever
        // is currently laid out.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        // Runs count + 1 passes: a search before any scrolling, then one after each position; for
        // a count of 3 it searches, scrolls to 0, 1 and 2 in turn, and searches again after each.
        for (int i = 0; i <= count; i++) {
            // A fixed 480×800 measure and layout makes the list bind and place the rows for its
            // current scroll position even when the test window gives it no size.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            TextView found = TestUsers.findText(list, text);
            if (found != null) {
                return found;
            }
            if (i < count) {
                // Moves so that row i is bound, then drains the looper so the posted layout runs
                // before the next pass searches.
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return null;
    }

    /** The next screen the app started (system requests such as permission prompts are passed over), or null. */
    public static android.content.Intent nextScreen() {
        // Each call to nextStarted consumes one recorded start, so requests skipped here for
        // lacking a component are gone for later callers; an empty queue returns null.
        for (android.content.Intent i = TestUsers.nextStarted(); i != null; i = TestUsers.nextStarted()) {
            if (i.getComponent() != null) {
                return i;
            }
        }
        return null;
    }

    /** Taps the nearest view around the given one (itself included) that has the id. */
    public static void clickUp(View view, int id) {
        View v = view;
        while (v != null && v.getId() != id) {
            ViewParent p = v.getParent();
            // The climb stops at a parent that is not a View, which is the top of the view tree.
            v = p instanceof View ? (View) p : null;
        }
        if (v == null) {
            // Failing loudly here stops a test from going on as if something had been tapped.
            throw new AssertionError("no parent with id " + id);
        }
        v.performClick();
        // Runs whatever the click posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row (direct child of the list) that holds the view. */
    public static View row(RecyclerView list, View view) {
        // Returns the view itself when it is already a direct child of the list, and null when it
        // is not inside the list at all.
        View v = view;
        while (v != null && v.getParent() != list) {
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        return v;
    }

    /** The view with the id in the same row as the given view (searched from its row, id rowId, down). */
    public static View inRow(View view, int rowId, int id) {
        // Climbs to the nearest ancestor with rowId (possibly the view itself) and then searches
        // down from it, so the lookup stays inside that row; if no such ancestor exists the result
        // is null.
        View v = view;
        while (v != null && v.getId() != rowId) {
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        return v == null ? null : v.findViewById(id);
    }
}
