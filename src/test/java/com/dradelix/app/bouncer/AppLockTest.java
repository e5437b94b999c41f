package com.dradelix.app.bouncer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dradelix.app.R;
import com.dradelix.app.global.AppGlobals;
import com.dradelix.app.global.AppPreferencesKtKt;
import com.dradelix.app.settings.SecureSettingsActivity;
import com.dradelix.stubs.im.ImServer;
import com.dradelix.util.NetworkUtils;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The app lock: a passcode chosen on the setting screen unlocks the guard screen, a wrong one is
 * refused, three wrong tries lock changing it, and the app asks again after the chosen lock time.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ImServer server = new ImServer();

    @Before
    public void setUp() throws Exception {
        // the setting screen registers the app's public key on every resume
        System.setProperty(NetworkUtils.SERVER_HOST_PROPERTY, "127.0.0.1:" + server.start(0));
        AppGlobals.INSTANCE.markUnverified();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty(NetworkUtils.SERVER_HOST_PROPERTY);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setPasscode(String passcode) {
        Activity setting = Robolectric.buildActivity(AppBouncerSettingActivity.class,
                AppBouncerSettingActivity.Companion.newIntent(context)).setup().get();
        type(setting, R.id.etFirstInput, passcode);
        type(setting, R.id.etConfirm, passcode);
        click(setting, R.id.tvActionCompleted);
        assertTrue(setting.isFinishing());
        assertEquals(1, AppPreferencesKtKt.getBouncerType(context));
    }

    @Test
    public void aPasscodeSetOnTheSettingScreenUnlocksTheGuardAndAWrongOneIsRefused() {
        setPasscode("2468");
        // setting up opens home as verified; the app coming back asks again
        AppGlobals.INSTANCE.markUnverified();

        Activity guard = Robolectric.buildActivity(VerifyGuardActivity.class).setup().get();
        type(guard, R.id.etVerifyPwd, "1357");
        click(guard, R.id.ivConfirm);
        assertFalse(guard.isFinishing());
        assertFalse(AppGlobals.INSTANCE.isVerified());
        assertEquals(View.VISIBLE, guard.findViewById(R.id.tvError).getVisibility());

        type(guard, R.id.etVerifyPwd, "2468");
        click(guard, R.id.ivConfirm);
        assertTrue(guard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(guard).getResultCode());
        assertTrue(AppGlobals.INSTANCE.isVerified());
    }

    @Test
    public void threeWrongOldPasscodesLockChangingIt() {
        setPasscode("2468");

        Activity change = Robolectric.buildActivity(AppBouncerSettingActivity.class,
                AppBouncerSettingActivity.Companion.newChangeIntent(context)).setup().get();
        for (int i = 0; i < 3; i++) {
            type(change, R.id.verifyInput, "1357");
            click(change, R.id.tvActionCompleted);
        }
        assertTrue(AppPreferencesKtKt.isChangePasscodeLocked(context));

        // a new change screen stays locked, even for the right passcode
        Activity again = Robolectric.buildActivity(AppBouncerSettingActivity.class,
                AppBouncerSettingActivity.Companion.newChangeIntent(context)).setup().get();
        type(again, R.id.verifyInput, "2468");
        assertFalse(again.findViewById(R.id.tvActionCompleted).isEnabled());
    }

    /** Sends the app to the background for a while and back; gives the screen it then asked for. */
    private static Intent awayFor(ActivityController<?> screen, Duration away) {
        screen.pause().stop();
        ShadowSystemClock.advanceBy(away);
        screen.restart().resume();
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    @Test
    public void returningWithinTheChosenLockTimeKeepsTheSessionAndAfterItAsksForThePasscode() {
        // a passcode is set and the guard passed
        AppPreferencesKtKt.setBouncerType(context, 1);
        AppGlobals.INSTANCE.markVerified();
        ActivityController<SecureSettingsActivity> settings =
                Robolectric.buildActivity(SecureSettingsActivity.class).setup();
        settings.get().findViewById(R.id.autoLockLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvItem2).performClick();
        assertEquals(15, AppPreferencesKtKt.getLockTime(context));

        assertNull(awayFor(settings, Duration.ofMinutes(14)));
        assertTrue(AppGlobals.INSTANCE.isVerified());

        Intent asked = awayFor(settings, Duration.ofMinutes(15));
        assertEquals(VerifyGuardActivity.class.getName(), asked.getComponent().getClassName());
        assertFalse(AppGlobals.INSTANCE.isVerified());

        // "Lock app" asks again at once
        AppGlobals.INSTANCE.markVerified();
        AppGlobals.INSTANCE.lockApp();
        asked = awayFor(settings, Duration.ZERO);
        assertEquals(VerifyGuardActivity.class.getName(), asked.getComponent().getClassName());
    }
}
