package com.dradelix.update.core;

import com.dradelix.update.UpdateManager;
import com.dradelix.update.model.UpdateInfo;

import java.io.File;

/**
 * One version check. UpdateManager makes a new task from the registered class for every check and
 * runs it off the main thread; the task ends by calling notifyUpdate or notifyNoUpdate once.
 */
public abstract class BaseCheckTask implements Runnable {

    protected UpdateManager updater;

    public void setUpdater(UpdateManager updater) {
        this.updater = updater;
    }

    /**
     * Marks the release ready when its package is already downloaded (and matches its md5).
     */
    protected UpdateInfo prepare(UpdateInfo info) {
        File file = updater.getDownloadFile(info);
        info.setReady(file.isFile() && updater.matchesMd5(file, info.getMd5()));
        return info;
    }

    protected void notifyUpdate(UpdateInfo info) {
        updater.onChecked(info);
    }

    protected void notifyNoUpdate() {
        updater.onChecked(null);
    }
}
