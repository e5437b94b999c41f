package com.dradelix.widgets.sidebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WaveSideBarViewTest {

    private final int[] redraws = new int[1];

    /** A bar made in code, without attributes, laid out 60 by 520 pixels. */
    private WaveSideBarView laidOutBar() {
        WaveSideBarView bar = new WaveSideBarView(RuntimeEnvironment.getApplication()) {
            @Override
            public void invalidate() {
                redraws[0]++;
                super.invalidate();
            }
        };
        bar.measure(View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(520, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 60, 520);
        return bar;
    }

    private static boolean touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 55, y, 0));
    }

    @Test
    public void aBarMadeInCodeTakesATouchOnItsStripAndReportsTheLetter() {
        WaveSideBarView bar = laidOutBar();
        String[] letter = new String[1];
        bar.setOnTouchLetterChangeListener(l -> letter[0] = l);

        assertTrue(touch(bar, MotionEvent.ACTION_DOWN, 10));
        touch(bar, MotionEvent.ACTION_MOVE, 10);
        assertEquals(bar.getLetters().get(0), letter[0]);
    }

    @Test
    public void eachAnimationFrameRedrawsOnceHoweverManyTouchesCameBefore() {
        WaveSideBarView bar = laidOutBar();
        for (int i = 0; i < 3; i++) {
            touch(bar, MotionEvent.ACTION_DOWN, 10);
            touch(bar, MotionEvent.ACTION_UP, 10);
        }
        redraws[0] = 0;
        bar.animator.end();
        assertEquals(1, redraws[0]);
    }

    @Test
    public void newLettersAreSpacedByANewLayout() {
        WaveSideBarView bar = laidOutBar();
        bar.setLetters(Arrays.asList("A", "B", "C"));
        assertTrue(bar.isLayoutRequested());
    }
}
