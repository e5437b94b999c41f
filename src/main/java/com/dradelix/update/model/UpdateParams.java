/*
 * Request settings for an update check: the app id, the channel, and extra header and parameter
 * maps. Each map is created empty on first access, so callers can add entries to it without a null
 * check.
 */
package com.dradelix.update.model;

import java.util.HashMap;
import java.util.Map;

public class UpdateParams {
    private String appId;
    private String channel;
    private Map<String, String> headers;
    private Map<String, String> params;

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public Map<String, String> getHeaders() {
        // Later calls return the same map instance, so entries added through the getter are kept.
        if (headers == null) {
            headers = new HashMap<>();
        }
        return headers;
    }


    public Map<String, String> getParams() {
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }
}
