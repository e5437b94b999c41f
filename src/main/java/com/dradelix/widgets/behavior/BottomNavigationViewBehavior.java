/*
 * Coordinator layout behavior that pins a view to the bottom of its parent. It then moves the view
 * down by exactly as many pixels as the AppBarLayout has scrolled up.
 */
package com.dradelix.widgets.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class BottomNavigationViewBehavior extends CoordinatorLayout.Behavior<View> {

    public BottomNavigationViewBehavior() {
    }

    public BottomNavigationViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        int parentHeight = parent.getMeasuredHeight();
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Sets a top margin that puts the child's bottom edge on the parent's bottom edge; for
        // example, a 1000px parent and a 56px child give a margin of 944.
        lp.topMargin = parentHeight - child.getMeasuredHeight();
        // The default layout then positions the child using that margin.
        return super.onLayoutChild(parent, child, layoutDirection);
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

        // Without an AppBarLayout.Behavior there is no offset to follow, so the child is left
        // where it is.
        if (appBarLayoutBehavior == null)
            return false;

        int offset = appBarLayoutBehavior.getTopAndBottomOffset();

        // The app bar's offset is zero or negative as it scrolls up, so negating it moves the
        // child down by the same number of pixels, e.g. offset -40 gives translation 40.
        child.setTranslationY(-offset);

        return false;
    }


}
