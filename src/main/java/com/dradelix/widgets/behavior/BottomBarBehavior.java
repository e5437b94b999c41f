/*
 * Coordinator layout behavior that moves a view in step with an AppBarLayout it depends on. The
 * view is moved by the same fraction of its own height as the app bar has scrolled of its height.
 */
package com.dradelix.widgets.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class BottomBarBehavior extends CoordinatorLayout.Behavior<View> {

    public BottomBarBehavior() {
    }

    public BottomBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        AppBarLayout.Behavior appBarLayoutBehavior =
                (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) dependency.getLayoutParams())
                        .getBehavior();
        if (appBarLayoutBehavior == null) {
            return false;
        }
        int offset = appBarLayoutBehavior.getTopAndBottomOffset();

        // Example: an offset of -50 on a 200px app bar is 0.25 of its height, so a 120px child
        // gets translation +30 and moves down 30px.
        float translationY = -(((float) offset / dependency.getHeight()) * child.getHeight());
        child.setTranslationY(translationY);
        // Returns false because only the translation changes; the child's layout size and position
        // stay the same.
        return false;
    }
}
