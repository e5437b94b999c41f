package com.dradelix.update.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.dradelix.update.UpdateManager;
import com.dradelix.update.model.UpdateInfo;
import com.dradelix.update.util.DialogHelper;

/**
 * What both update dialogs share: the release they show, how they are shown and cancelled.
 */
public abstract class BaseUpdateDialog {

    protected UpdateInfo update;

    public abstract Dialog buildDialog(Activity activity);

    protected abstract void onConfirm();

    public void show(Activity activity, UpdateInfo info) {
        update = info;
        DialogHelper.showSafely(buildDialog(activity));
    }

    protected void onCancel() {
        UpdateManager.getInstance().cancel();
    }
}
