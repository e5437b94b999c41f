package com.dradelix.update.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dradelix.update.model.UpdateInfo;
import com.dradelix.update.util.IgnoredVersionStore;

/**
 * Tells whether a release is newer than the installed app and not skipped by the user.
 */
public class VersionChecker {

    private final Context context;

    public VersionChecker(Context context) {
        this.context = context;
    }

    /**
     * A forced release is offered even when the user once skipped it.
     */
    public boolean isNewVersion(UpdateInfo info) {
        if (info.getVersionCode() <= installedVersionCode()) {
            return false;
        }
        return info.isForced() || !IgnoredVersionStore.getIgnoredVersions().contains(String.valueOf(info.getVersionCode()));
    }

    private int installedVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
