// Stand-in for the Matomo Android SDK (org.matomo.sdk), which no registry serves: queues each hit and
// sends the queue, oldest first, as GET requests to the configured server on a background thread. A hit
// that can't be sent (no server configured, or the request fails) stays queued for the next dispatch.
// While the user has opted out, hits are dropped.
package org.matomo.sdk;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tracker {
    private final Matomo matomo;
    private final String apiUrl;
    private final int siteId;
    private final String visitorId;
    private final Deque<TrackMe> queue = new ArrayDeque<>();
    private final ExecutorService dispatcher = Executors.newSingleThreadExecutor();

    Tracker(Matomo matomo, String apiUrl, int siteId) {
        this.matomo = matomo;
        this.apiUrl = apiUrl;
        this.siteId = siteId;
        String id = matomo.getPreferences().getString("tracker.visitorid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            matomo.getPreferences().edit().putString("tracker.visitorid", id).apply();
        }
        this.visitorId = id;
    }

    public Matomo getMatomo() {
        return matomo;
    }

    public boolean isOptOut() {
        return matomo.getPreferences().getBoolean("tracker.optout", false);
    }

    public void setOptOut(boolean optOut) {
        matomo.getPreferences().edit().putBoolean("tracker.optout", optOut).apply();
        if (optOut) {
            synchronized (queue) {
                queue.clear();
            }
        }
    }

    public void track(TrackMe trackMe) {
        if (isOptOut()) return;
        trackMe.set("idsite", String.valueOf(siteId)).set("rec", "1").set("apiv", "1").set("_id", visitorId)
                .set("cdt", String.valueOf(System.currentTimeMillis() / 1000));
        synchronized (queue) {
            queue.add(trackMe);
        }
        dispatch();
    }

    /** Sends what is queued, in the background. */
    public void dispatch() {
        if (apiUrl == null || apiUrl.isEmpty()) return;
        dispatcher.execute(() -> {
            while (true) {
                TrackMe next;
                synchronized (queue) {
                    next = queue.peek();
                }
                if (next == null || !send(next)) return;
                synchronized (queue) {
                    queue.remove(next);
                }
            }
        });
    }

    private boolean send(TrackMe trackMe) {
        try {
            StringBuilder url = new StringBuilder(apiUrl).append(apiUrl.contains("?") ? '&' : '?');
            for (Map.Entry<String, String> e : trackMe.toMap().entrySet()) {
                url.append(encode(e.getKey())).append('=').append(encode(e.getValue())).append('&');
            }
            url.setLength(url.length() - 1);
            HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                int code = connection.getResponseCode();
                return code >= 200 && code < 300;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
