/*
 * Writes the given factory straight into the target activity's viewModelFactory field, replacing
 * any value already there.
 */
package com.dradelix.app.vault.autofill.accessibility;

import com.dradelix.app.global.ViewModelFactory;

public final class ViewModelFactoryInjector {
    public static void setViewModelFactory(final RemoteVerifyActivity target,
                                           final ViewModelFactory viewModelFactory) {
        target.viewModelFactory = viewModelFactory;
    }
}
