/*
 * Checks for an app update by fetching all release records from Parse, sorted by versionCode, and
 * turning each into an UpdateInfo. prepare() runs only on records the updater's version checker
 * calls new, and the scan stops at the first prepared result that is ready. A record that throws
 * is skipped. The result goes to notifyUpdate() with the last prepared info, or to
 * notifyNoUpdate() when nothing new is found or the query itself fails.
 */
package com.dradelix.app.update;

import com.dradelix.update.core.BaseCheckTask;
import com.dradelix.update.model.UpdateInfo;
import com.parse.ParseQuery;

import java.util.List;

public class CheckVersionTask extends BaseCheckTask {

    @Override
    public void run() {
        ParseQuery<AppVersion> query = ParseQuery.getQuery(AppVersion.class);
        query.orderByAscending("versionCode");
        boolean update = false;
        UpdateInfo updateInfo = null;
        try {
            // find() blocks the calling thread until the server answers; a failure here goes to
            // the outer catch.
            List<AppVersion> list = query.find();
            // versions come in ascending order; stop at the first newer version whose prepared info is ready
            for (AppVersion appVersion : list) {
                try {
                    UpdateInfo temp = new UpdateInfo();
                    temp.setVersionName(appVersion.getVersionName());
                    temp.setVersionCode(appVersion.getVersionCode());
                    temp.setUrl(appVersion.getUrl());
                    temp.setMd5(appVersion.getMd5());
                    temp.setContent(appVersion.getReleaseNote());
                    temp.setForced(appVersion.isForce());
                    temp.setIgnore(appVersion.isIgnorable());
                    if (updater.getVersionChecker().isNewVersion(temp)) {
                        update = true;
                        // Example: if versions 3, 4 and 5 are all new and only 4's prepared info
                        // is ready, 3 is prepared, then 4 ends the loop, and 5 is never looked at.
                        updateInfo = prepare(temp);
                        if (updateInfo.isReady()) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // next ParseObject
                    continue;
                }
            }

            if (update) {
                // has update
                notifyUpdate(updateInfo);
            } else {
                // not has update
                notifyNoUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // not has update
            notifyNoUpdate();
        }
    }
}
