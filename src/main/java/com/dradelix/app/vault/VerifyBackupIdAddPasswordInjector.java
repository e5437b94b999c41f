/*
 * Writes the given settings preferences store into the appSettingsPreferencesStore field of a
 * VerifyBackupIdAddPassword instance, replacing any earlier value.
 */
package com.dradelix.app.vault;

import com.dradelix.app.settings.data.SettingsPrefs;

public final class VerifyBackupIdAddPasswordInjector {
  public static void injectAppSettingsPreferencesStore(VerifyBackupIdAddPassword instance,
                                                       SettingsPrefs appSettingsPreferencesStore) {
    instance.appSettingsPreferencesStore = appSettingsPreferencesStore;
  }
}
