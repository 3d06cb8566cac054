/*
 * Attaches to a view inside a CoordinatorLayout and pushes it down by as much as a sibling
 * AppBarLayout has scrolled up. Because layoutDependsOn matches only an AppBarLayout,
 * CoordinatorLayout calls onDependentViewChanged only when that bar moves.
 */
package com.pririto.custom.social;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class BottomBarBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    private static final String TAG = "BottomBarBehavior";

    private boolean visible;

    public BottomBarBehavior() {
    }

    public BottomBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof AppBarLayout;
    }


    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, View child, View dependency) {

        // Example: an app bar whose top is -120 px sets the child's translationY to 120, so the
        // bar and the bottom bar leave the screen together. Returning true reports that the child
        // changed.
        float translate = Math.abs(dependency.getTop());
        child.setTranslationY(translate);
        return true;
    }

}
