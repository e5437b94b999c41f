package com.dradelix.app.settings;

import com.dradelix.app.settings.data.SettingsPrefs;

/**
 * Static setter that writes a SettingsPrefs into SettingsFragment.appSettingsPreferencesStore;
 * null is stored as given.
 */
public final class SettingsFragmentInjector {

    public static void injectAppSettingsPreferencesStore(SettingsFragment instance, SettingsPrefs appSettingsPreferencesStore){
        instance.appSettingsPreferencesStore = appSettingsPreferencesStore;
    }

}
