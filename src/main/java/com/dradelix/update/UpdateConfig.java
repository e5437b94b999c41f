package com.dradelix.update;

import com.dradelix.update.core.BaseCheckTask;
import com.dradelix.update.dialog.UpdateDialogBase;
import com.dradelix.update.dialog.UpdateLaterDialogBase;

/**
 * What the app plugs into the update check: the task that finds releases and the two dialogs.
 */
public final class UpdateConfig {

    private static final UpdateConfig instance = new UpdateConfig();

    private Class<? extends BaseCheckTask> checkTask;
    private UpdateDialogBase installDialog;
    private UpdateLaterDialogBase laterDialog;

    public static UpdateConfig getInstance() {
        return instance;
    }

    public UpdateConfig register(Class<? extends BaseCheckTask> checkTask) {
        this.checkTask = checkTask;
        return this;
    }

    public UpdateConfig register(UpdateDialogBase installDialog) {
        this.installDialog = installDialog;
        return this;
    }

    public UpdateConfig register(UpdateLaterDialogBase laterDialog) {
        this.laterDialog = laterDialog;
        return this;
    }

    Class<? extends BaseCheckTask> getCheckTask() {
        return checkTask;
    }

    UpdateDialogBase getInstallDialog() {
        return installDialog;
    }

    UpdateLaterDialogBase getLaterDialog() {
        return laterDialog;
    }
}
