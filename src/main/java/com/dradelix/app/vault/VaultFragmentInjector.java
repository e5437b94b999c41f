/*
 * Fills three fields of a VaultFragment, one per static method: the view-model factory, the bind
 * manager and the backup job scheduler. Each method only assigns its argument, so they are
 * independent and may run in any order.
 */
package com.dradelix.app.vault;

import com.dradelix.app.bind.BindManager;
import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.settings.job.BackupJobScheduler;

public final class VaultFragmentInjector {
  public static void injectViewModelFactory(VaultFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectBindManager(VaultFragment instance, BindManager bindManager) {
    instance.bindManager = bindManager;
  }

  public static void injectBackupJobScheduler(VaultFragment instance,
                                              BackupJobScheduler backupJobScheduler) {
    instance.backupJobScheduler = backupJobScheduler;
  }
}
