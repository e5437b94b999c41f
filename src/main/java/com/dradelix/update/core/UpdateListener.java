package com.dradelix.update.core;

import com.dradelix.update.model.UpdateInfo;

/**
 * Hears how a check and the download that may follow it go. Every call comes on the main thread.
 */
public interface UpdateListener {

    void onStart();

    void onUpdateAvailable(UpdateInfo info);

    void onNoUpdate();

    void onError(Throwable e);

    void onDownloaded(UpdateInfo updateInfo);

    void onCancel();
}
