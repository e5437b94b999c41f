package com.dradelix.app.update;

import com.dradelix.app.update.dialog.UpdateInstallDialog;
import com.dradelix.app.update.dialog.UpdateLaterDialog;
import com.dradelix.update.UpdateConfig;
import com.dradelix.update.UpdateManager;

/**
 * Init update infrastructure.
 */
public class UpdateSetup {

    /**
     * The check task is registered by class, while each dialog is a new instance created on every
     * call.
     */
    public static void init() {
        // register checkversion task
        UpdateConfig.getInstance().register(CheckVersionTask.class);
        // register update dialogs
        UpdateConfig.getInstance().register(new UpdateLaterDialog());
        UpdateConfig.getInstance().register(new UpdateInstallDialog());
        // interval of the new version check
        UpdateManager.getInstance().setCheckInterval(3600L);
    }

}
