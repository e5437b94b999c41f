/*
 * Static setters that write a BackupJobScheduler and a SettingsPrefs straight into a
 * GenerateBackupIdActivity's fields. They must run before the activity reads those fields, and a
 * null argument is stored as it is.
 */
package com.dradelix.app.home;

import com.dradelix.app.settings.data.SettingsPrefs;
import com.dradelix.app.settings.job.BackupJobScheduler;

public final class GenerateBackupIdActivityMembersInjector {
  public static void injectBackupJobScheduler(GenerateBackupIdActivity instance,
      BackupJobScheduler backupJobScheduler) {
    instance.backupJobScheduler = backupJobScheduler;
  }

  public static void injectAppSettingsPreferencesStore(GenerateBackupIdActivity instance,
      SettingsPrefs appSettingsPreferencesStore) {
    instance.appSettingsPreferencesStore = appSettingsPreferencesStore;
  }
}
