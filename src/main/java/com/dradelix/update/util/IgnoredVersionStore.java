/*
 * Persists the version codes the user chose to ignore, as a string set in the private
 * update_preference SharedPreferences file, reached through ActivityTracker's application context.
 */
package com.dradelix.update.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class IgnoredVersionStore {


    public static Set<String> getIgnoredVersions() {
        // Returns an empty set when nothing has been stored yet.
        return getPreferences().getStringSet("ignoreVersions", new HashSet<>());
    }

    public static void addIgnoredVersion(int version) {
        // Copy, since the set returned by SharedPreferences must not be modified
        Set<String> ignoredVersions = new HashSet<>(getIgnoredVersions());
        // Writes only when the version is new; apply saves in the background.
        if (!ignoredVersions.contains(String.valueOf(version))) {
            ignoredVersions.add(String.valueOf(version));
            getPreferences().edit().putStringSet("ignoreVersions", ignoredVersions).apply();
        }
    }

    private static SharedPreferences getPreferences() {
        return ActivityTracker.getInstance().getAppContext().getSharedPreferences("update_preference", Context.MODE_PRIVATE);
    }


}
