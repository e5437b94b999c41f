/*
 * Three static setters give an EditionActivateActivity a FeeGrantClient, the settings preference
 * store and a backup job scheduler. Each replaces the activity's field outright with no null
 * check, and none depends on another, so the call order does not matter.
 */
package com.dradelix.app.vault.edition;

import com.dradelix.app.settings.data.SettingsPrefs;
import com.dradelix.app.settings.job.BackupJobScheduler;
import com.dradelix.app.vault.edition.api.FeeGrantClient;

public final class EditionActivateInjector {
  public static void injectFeeApi(EditionActivateActivity instance, FeeGrantClient feeApi) {
    instance.feeApi = feeApi;
  }

  public static void injectAppSettingsPreferencesStore(EditionActivateActivity instance,
      SettingsPrefs appSettingsPreferencesStore) {
    instance.appSettingsPreferencesStore = appSettingsPreferencesStore;
  }

  public static void injectBackupJobScheduler(EditionActivateActivity instance,
      BackupJobScheduler backupJobScheduler) {
    instance.backupJobScheduler = backupJobScheduler;
  }
}
