/*
 * Gives UpdateListener empty defaults so subclasses override only what they need. The available,
 * no-update, error and downloaded events all funnel into onFinished(), while onStart() and
 * onCancel() do not.
 */
package com.dradelix.app.update;

import com.dradelix.update.core.UpdateListener;
import com.dradelix.update.model.UpdateInfo;

public class UpdateCallbackAdapter implements UpdateListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onUpdateAvailable(UpdateInfo info) {
        onFinished();
    }

    @Override
    public void onNoUpdate() {
        onFinished();
    }

    @Override
    public void onError(Throwable e) {
        onFinished();
    }

    @Override
    public void onDownloaded(UpdateInfo updateInfo) {
        onFinished();
    }

    @Override
    public void onCancel() {
    }

    public void onFinished() {
    }
}
