/*
 * Reads one release record from the Parse backend. Each getter returns the named field of the
 * stored object, so a field missing on the server yields Parse's default (null, 0 or false) rather
 * than an error.
 */
package com.dradelix.app.update;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * ParseObject model of a released app version.
 */
@ParseClassName("Leak0AndroidRelease")
public class AppVersion extends ParseObject {

    public String getVersionName() {
        return getString("versionName");
    }

    public int getVersionCode() {
        return getInt("versionCode");
    }

    public String getUrl() {
        return getString("url");
    }

    public String getMd5() {
        return getString("md5");
    }

    public String getReleaseNote() {
        return getString("releaseNote");
    }

    public boolean isForce() {
        return getBoolean("isForce");
    }

    public boolean isIgnorable() {
        return getBoolean("isIgnorable");
    }
}
