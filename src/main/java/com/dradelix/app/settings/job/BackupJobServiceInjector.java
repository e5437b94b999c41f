/*
 * Puts the given BackupTask into a BackupJobService's backupTask field.
 */
package com.dradelix.app.settings.job;

public final class BackupJobServiceInjector {
  public static void injectBackupTask(BackupJobService instance, BackupTask backupTask) {
    instance.backupTask = backupTask;
  }
}
