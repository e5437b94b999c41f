/*
 * Static setters that assign a ViewModelFactory and a BackupJobScheduler directly to a
 * LaunchActivity's fields, storing whatever is passed, null included.
 */
package com.dradelix.app.home;

import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.settings.job.BackupJobScheduler;

public final class LaunchActivityMembersInjector {
  public static void injectViewModelFactory(LaunchActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectBackupJobScheduler(LaunchActivity instance,
      BackupJobScheduler backupJobScheduler) {
    instance.backupJobScheduler = backupJobScheduler;
  }
}
