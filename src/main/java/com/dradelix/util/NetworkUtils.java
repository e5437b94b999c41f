package com.dradelix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Network state, and the app's server hosts with the one setting that points them at another
 * machine: when the system property {@value #SERVER_HOST_PROPERTY} holds a host and port (e.g.
 * "127.0.0.1:8080"), every URL of an app server is sent there, over http or ws, with its path
 * and query unchanged.
 */
public class NetworkUtils {

    public static final String SERVER_HOST_PROPERTY = "dradelix.serverHost";

    private static final Set<String> registeredHosts = new CopyOnWriteArraySet<>();

    /**
     * Counts the host of the given URL among the app's servers.
     */
    public static void registerHost(String url) {
        String host = URI.create(url).getHost();
        if (host != null) {
            registeredHosts.add(host.toLowerCase(Locale.US));
        }
    }

    /**
     * The app's servers are the hosts of the reserved ".example" domain that the code names, and
     * the registered ones.
     */
    public static boolean isServerHost(String host) {
        if (host == null) {
            return false;
        }
        String name = host.toLowerCase(Locale.US);
        return name.endsWith(".example") || registeredHosts.contains(name);
    }

    /**
     * Gives the URL pointed at the server-host setting when the setting is on and the URL names an
     * app server (https becomes http, wss becomes ws); any other URL comes back as it is.
     */
    public static String mapServerUrl(String url) {
        String target = System.getProperty(SERVER_HOST_PROPERTY);
        if (target == null || target.isEmpty()) {
            return url;
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return url;
        }
        if (!isServerHost(uri.getHost())) {
            return url;
        }
        String scheme = uri.getScheme().toLowerCase(Locale.US);
        if (scheme.equals("https")) {
            scheme = "http";
        } else if (scheme.equals("wss")) {
            scheme = "ws";
        }
        StringBuilder mapped = new StringBuilder(scheme).append("://").append(target);
        if (uri.getRawPath() != null) {
            mapped.append(uri.getRawPath());
        }
        if (uri.getRawQuery() != null) {
            mapped.append('?').append(uri.getRawQuery());
        }
        if (uri.getRawFragment() != null) {
            mapped.append('#').append(uri.getRawFragment());
        }
        return mapped.toString();
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
