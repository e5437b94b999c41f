package com.dradelix.app.vault.password.data;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import org.jetbrains.annotations.NotNull;

@ParseClassName("WebSite")
public class WebSite extends ParseObject {

    private String cachedHost = null;

    public WebSite() {
        super();
    }

    public String getSiteHost() {
        return getString("siteHost");
    }

    public String getDisplayName() {
        String result = getString("name");
        if (TextUtils.isEmpty(result)) {
            result = getSiteHost();
        }
        return result;
    }

    public String getUid() {
        return getString("uid");
    }

    /**
     * Only a missing (null) scheme becomes "http". An empty string is kept as it is, so the base
     * URL then starts with "://".
     */
    public String getScheme() {
        String result = getString("siteScheme");
        if (result == null) {
            result = "http";
        }
        return result;
    }

    public String getUserAgent() {
        return getString("useragent");
    }

    @Override
    public String toString() {
        return "objectId = " + getObjectId()
               + "\nSiteHost = " + getSiteHost()
               + "\nScheme = " + getScheme()
               + "\nUID = " + getUid();
    }

    @NotNull
    public String getUrl() {
        return getBaseUrl();
    }


    public String getBaseUrl() {
        return getScheme() + "://" + getSiteHost();
    }

}
