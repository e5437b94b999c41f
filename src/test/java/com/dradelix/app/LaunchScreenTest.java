package com.dradelix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradelix.app.home.HomeActivity;
import com.dradelix.app.home.LaunchActivity;
import com.dradelix.app.onboarding.ui.OnboardingActivityNew2;

import com.dradelix.stubs.parse.ParseStandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android does: the Application from the manifest (Robolectric has made it), then
 * the activity that the manifest's MAIN/LAUNCHER filter names, then the screens it opens. Prints
 * what the screen on top shows. It is the README's start command: the stand-in server that the start
 * talks to (Parse: the update check, the website list) is up on 127.0.0.1 and the app's server hosts
 * point at it before the Application starts.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreenTest {

    private static ParseStandInServer parse;

    @BeforeClass
    public static void startServer() throws Exception {
        parse = new ParseStandInServer();
        System.setProperty("dradelix.serverHost", "127.0.0.1:" + parse.start(0));
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("dradelix.serverHost");
        parse.stop();
    }

    @Test
    public void theLauncherOpensHomeWithTheOnboardingOnTopOnTheFirstRun() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        assertEquals(LaunchActivity.class, launcher);

        Activity first = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(first.isFinishing());
        // the most recently started comes first: the screen on top, then the ones under it
        List<Intent> opened = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened.add(next);
        }
        assertEquals(HomeActivity.class.getName(), opened.get(opened.size() - 1).getComponent().getClassName());
        Intent top = opened.get(0);
        assertEquals(OnboardingActivityNew2.class.getName(), top.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(
                Class.forName(top.getComponent().getClassName()).asSubclass(Activity.class), top).setup().get();
        StringBuilder shown = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), shown);
        System.out.println("First screen: " + screen.getClass().getSimpleName() + shown);
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
