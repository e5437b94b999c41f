package com.dradelix.app.settings;

import com.dradelix.app.settings.data.SettingsPrefs;

/**
 * Static setter that writes a SettingsPrefs into
 * ConfirmRestoreKeyActivity.appSettingsPreferencesStore; passing null stores null.
 */
public final class ConfirmRestoreKeyInjector {

    public static void injectAppSettingsPreferencesStore(ConfirmRestoreKeyActivity instance, SettingsPrefs appSettingsPreferencesStore){
        instance.appSettingsPreferencesStore = appSettingsPreferencesStore;
    }

}
