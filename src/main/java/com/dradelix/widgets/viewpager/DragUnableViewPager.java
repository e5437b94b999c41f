/*
 * A ViewPager whose swipe paging is off until setScanScroll(true) is called. While it is off, both
 * touch hooks return false, so touches pass to the pages and the parent instead of moving the
 * pager. Page changes made in code are not affected by this switch.
 */
package com.dradelix.widgets.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

//不可以滑动的viewpager
public class DragUnableViewPager extends ViewPager {

    private boolean scrollEnable = false; //是否可以滚动

    public DragUnableViewPager(Context context) {
        super(context);
    }

    public DragUnableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnable) {
            return false;
        }else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnable) {
            return false;
        }else {
            return super.onTouchEvent(ev);
        }
    }

    /**
     * The flag is read on every touch event, so a change takes effect with the next event.
     */
    public void setScanScroll(boolean enable){
        scrollEnable = enable;
    }
}
