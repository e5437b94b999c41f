package com.dradelix.app.settings;

import com.dradelix.app.global.ViewModelFactory;

/**
 * Static setter that assigns a ViewModelFactory to ExportPasswordActivity.viewModelFactory,
 * overwriting any previous value.
 */
public final class ExportPasswordInjector {

    public static void injectViewModelFactory(ExportPasswordActivity instance, ViewModelFactory viewModelFactory){
        instance.viewModelFactory = viewModelFactory;
    }

}
