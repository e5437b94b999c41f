/*
 * Turns URLs into lowercase host strings by removing the scheme and path, derives a root domain
 * from a fixed set of suffixes, and builds a favicon address.
 */
package com.dradelix.util;

import android.text.TextUtils;

public class UrlUtils {
    public static String getHost(String url) {
        url = normalizeUrl(url);

        if (url.contains("/")) {
            url = url.substring(0, url.indexOf("/"));
        }

        return url;
    }

    private static String normalizeUrl(String url) {
        String s = url.toLowerCase();

        if (s.startsWith("http://")) {
            s = s.substring(7);
        }

        if (s.startsWith("https://")) {
            s = s.substring(8);
        }

        return s;
    }

    public static String stripWww(String url) {
        String ret = normalizeUrl(url);

        if (ret.startsWith("www.")) {
            ret = ret.substring(4);
        }

        return ret;
    }

    public static String getRootDomain(String url) {
        String host = getHost(url);

        if (host.endsWith(".com.cn")) {
            // Keeps the label before the suffix, so "a.shop.com.cn" gives "shop.com.cn". If there
            // is no dot before the suffix, lastIndexOf returns -1 and the whole host is returned.
            return host.substring(host.lastIndexOf(".", host.length() - 7 - 1) + 1);
        } else if (host.endsWith(".com")) {
            return host.substring(host.lastIndexOf(".", host.length() - 4 - 1) + 1);
        } else if (host.endsWith(".cn")) {
            return host.substring(host.lastIndexOf(".", host.length() - 3 - 1) + 1);
        } else {
            return stripWww(host);
        }
    }

    public static String getFaviconUrl(String websckUrl) {
        if (TextUtils.isEmpty(websckUrl)) {
            return websckUrl;
        }

        String base = "http://";
        // The scheme test is case-sensitive, while the host is taken from the lowercased form.
        if (websckUrl.startsWith("https://")) {
            base = "https://";
        }

        return base + UrlUtils.getHost(websckUrl) + "/favicon.ico";
    }
}
