package com.dradelix.app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dradelix.stubs.parse.ParseStandInServer;
import com.dradelix.update.UpdateManager;
import com.dradelix.update.model.UpdateInfo;
import com.dradelix.util.NetworkUtils;
import com.parse.ParseClassName;
import com.parse.ParseReset;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The update check as the app runs it: CheckVersionTask asks Parse (the stand-in) for the releases;
 * only one newer than the installed app (versionCode 1) is offered.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    private static ParseStandInServer parse;

    @BeforeClass
    public static void startParse() throws Exception {
        parse = new ParseStandInServer();
        System.setProperty(NetworkUtils.SERVER_HOST_PROPERTY, "127.0.0.1:" + parse.start(0));
        ParseReset.destroy();
    }

    @AfterClass
    public static void stopParse() {
        ParseReset.destroy();
        System.clearProperty(NetworkUtils.SERVER_HOST_PROPERTY);
        parse.stop();
    }

    private static void addRelease(int versionCode) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("versionCode", versionCode);
        fields.put("versionName", "1." + versionCode);
        fields.put("url", "https://downloads.vault-service.example/app-" + versionCode + ".apk");
        fields.put("releaseNote", "release " + versionCode);
        parse.addRow(AppVersion.class.getAnnotation(ParseClassName.class).value(), fields);
    }

    private static class Outcome extends UpdateCallbackAdapter {
        boolean finished;
        UpdateInfo offered;

        @Override
        public void onUpdateAvailable(UpdateInfo info) {
            offered = info;
            super.onUpdateAvailable(info);
        }

        @Override
        public void onFinished() {
            finished = true;
        }
    }

    private static Outcome check() {
        Outcome outcome = new Outcome();
        UpdateManager.getInstance().setListener(outcome).check();
        long end = System.currentTimeMillis() + 15_000;
        while (!outcome.finished && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue("no answer", outcome.finished);
        return outcome;
    }

    @Test
    public void onlyAReleaseNewerThanTheAppIsOffered() {
        UpdateSetup.init();
        addRelease(1);
        assertNull(check().offered);

        addRelease(3);
        UpdateInfo offered = check().offered;
        assertEquals(3, offered.getVersionCode());
        assertEquals("release 3", offered.getContent());
    }
}
