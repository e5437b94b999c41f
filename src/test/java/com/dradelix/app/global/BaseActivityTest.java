package com.dradelix.app.global;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void dropsClicksWithinHalfASecondOfTheLastAcceptedOne() throws InterruptedException {
        BaseActivity screen = new BaseActivity() {};
        assertTrue(screen.isClickAllowed());
        assertFalse(screen.isClickAllowed());

        Thread.sleep(520);
        assertTrue(screen.isClickAllowed());
        assertFalse(screen.isClickAllowed());
    }
}
