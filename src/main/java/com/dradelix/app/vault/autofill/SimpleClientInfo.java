/*
 * Plain holder for a client app's package, name, web domain and icon, all set in the constructor.
 * Only the web domain can change later. The getters return the fields as stored, except
 * getWebDomain, which turns a null domain into "".
 */
package com.dradelix.app.vault.autofill;

import android.graphics.drawable.Drawable;

public class SimpleClientInfo implements ClientInfo {

    private String mPackageName;
    private String mAppName;
    private String mWebDomain;
    private Drawable mAppIcon;

    public SimpleClientInfo(String packageName, String appName, String webDomain, Drawable appIcon) {
        this.mPackageName = packageName;
        this.mAppName = appName;
        this.mWebDomain = webDomain;
        this.mAppIcon = appIcon;
    }

    @Override
    public String getAppName() {
        return mAppName;
    }

    @Override
    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public String getWebDomain() {
        // toString still prints the raw field, so a null domain shows there as "null".
        return mWebDomain == null ? "" : mWebDomain;
    }

    @Override
    public void setWebDomain(String webDomain) {
        this.mWebDomain = webDomain;
    }

    @Override
    public String toString() {
        return "SimpleClientInfo{" +
                "mPackageName='" + mPackageName + '\'' +
                ", mAppName='" + mAppName + '\'' +
                ", mWebDomain='" + mWebDomain + '\'' +
                ", mAppIcon=" + mAppIcon +
                '}';
    }
}
