package com.dradelix.update.dialog;

import com.dradelix.update.UpdateManager;

/**
 * The dialog that offers to download a newer release now or later.
 */
public abstract class UpdateLaterDialogBase extends BaseUpdateDialog {

    @Override
    protected void onConfirm() {
        UpdateManager.getInstance().download(update);
    }
}
