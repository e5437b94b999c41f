// Stand-in for the Matomo Android SDK (org.matomo.sdk), which no registry serves: the builders the app
// tracks events and its download with.
package org.matomo.sdk.extra;

import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackMe;

public class TrackHelper {
    private TrackHelper() {
    }

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(category, action);
    }

    public Download download() {
        return new Download();
    }

    public static class EventBuilder {
        private final String category;
        private final String action;
        private String name;
        private Float value;

        EventBuilder(String category, String action) {
            this.category = category;
            this.action = action;
        }

        public EventBuilder name(String name) {
            this.name = name;
            return this;
        }

        public EventBuilder value(Float value) {
            this.value = value;
            return this;
        }

        public void with(Tracker tracker) {
            tracker.track(new TrackMe().set("e_c", category).set("e_a", action).set("e_n", name)
                    .set("e_v", value == null ? null : String.valueOf(value)));
        }
    }

    /** The app's install, tracked once per version. */
    public static class Download {
        private String version;

        Download() {
        }

        public Download version(String version) {
            this.version = version;
            return this;
        }

        public void with(Tracker tracker) {
            String pkg = tracker.getMatomo().getContext().getPackageName();
            String key = "downloaded:" + pkg + ":" + version;
            if (tracker.getMatomo().getPreferences().getBoolean(key, false)) return;
            String install = "http://" + pkg + ":" + version + "/";
            tracker.track(new TrackMe().set("e_c", "Application").set("e_a", "downloaded")
                    .set("action_name", "application/downloaded").set("url", install).set("download", install));
            tracker.getMatomo().getPreferences().edit().putBoolean(key, true).apply();
        }
    }
}
