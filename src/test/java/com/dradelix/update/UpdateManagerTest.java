package com.dradelix.update;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dradelix.update.core.BaseCheckTask;
import com.dradelix.update.core.UpdateListener;
import com.dradelix.update.model.UpdateInfo;
import com.dradelix.update.util.ActivityTracker;
import com.dradelix.update.util.IgnoredVersionStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed app is version 1 (the manifest's versionCode).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /** The release the check task finds. */
    static UpdateInfo release;

    public static class OneReleaseTask extends BaseCheckTask {
        @Override
        public void run() {
            if (updater.getVersionChecker().isNewVersion(release)) {
                notifyUpdate(prepare(release));
            } else {
                notifyNoUpdate();
            }
        }
    }

    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        ActivityTracker.getInstance().init(RuntimeEnvironment.getApplication());
        UpdateConfig.getInstance().register(OneReleaseTask.class);
        UpdateManager.getInstance().setListener(new UpdateListener() {
            public void onStart() { heard.add("start"); }
            public void onUpdateAvailable(UpdateInfo info) { heard.add("available " + info.getVersionCode()); }
            public void onNoUpdate() { heard.add("none"); }
            public void onError(Throwable e) { heard.add("error"); }
            public void onDownloaded(UpdateInfo updateInfo) { heard.add("downloaded"); }
            public void onCancel() { heard.add("cancel"); }
        });
    }

    @Test
    public void aNewerReleaseIsReportedAndAnOlderOneIsNot() {
        assertTrue(check(2, false, "available 2"));
        heard.clear();
        assertTrue(check(1, false, "none"));
        assertFalse(heard.toString(), heard.contains("available 1"));
    }

    @Test
    public void aSkippedReleaseIsNotOfferedAgainUnlessForced() {
        IgnoredVersionStore.addIgnoredVersion(3);
        assertTrue(check(3, false, "none"));
        assertFalse(heard.toString(), heard.contains("available 3"));
        heard.clear();
        assertTrue(check(3, true, "available 3"));
    }

    /** Waits for the expected answer; an earlier check may answer first (home starts one). */
    private boolean check(int versionCode, boolean forced, String expected) {
        release = new UpdateInfo();
        release.setVersionCode(versionCode);
        release.setForced(forced);
        UpdateManager.getInstance().check();
        // a check started by an earlier screen (the update setup of home) may still hold the updater
        long end = System.currentTimeMillis() + 60_000;
        while (!heard.contains(expected) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return heard.contains(expected);
    }
}
