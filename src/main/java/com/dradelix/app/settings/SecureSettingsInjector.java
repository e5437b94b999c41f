package com.dradelix.app.settings;

import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.settings.data.SettingsPrefs;

/**
 * Static field injection for SecureSettingsActivity. It sets the ViewModelFactory and the
 * SettingsPrefs store by plain assignment, independent of call order.
 */
public final class SecureSettingsInjector {

    public static void injectViewModelFactory(SecureSettingsActivity instance, ViewModelFactory viewModelFactory){
        instance.viewModelFactory = viewModelFactory;
    }

    public static void injectAppSettingsPreferencesStore(SecureSettingsActivity instance, SettingsPrefs appSettingsPreferencesStore){
        instance.appSettingsPreferencesStore = appSettingsPreferencesStore;
    }

}
