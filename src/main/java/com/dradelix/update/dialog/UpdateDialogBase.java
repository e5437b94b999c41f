package com.dradelix.update.dialog;

import com.dradelix.update.UpdateManager;
import com.dradelix.update.util.IgnoredVersionStore;

/**
 * The dialog that offers to install a downloaded release, or to skip it for good.
 */
public abstract class UpdateDialogBase extends BaseUpdateDialog {

    @Override
    protected void onConfirm() {
        UpdateManager.getInstance().install(update);
    }

    protected void onIgnore() {
        IgnoredVersionStore.addIgnoredVersion(update.getVersionCode());
        UpdateManager.getInstance().cancel();
    }
}
