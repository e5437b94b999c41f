package com.dradelix.app.settings;

import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.settings.job.BackupJobScheduler;

/**
 * Static field injection for BackupSettingsActivity. It sets the ViewModelFactory and the
 * BackupJobScheduler by plain assignment, with no null check and no required order.
 */
public final class BackupSettingsInjector {

    public static void injectViewModelFactory(BackupSettingsActivity instance, ViewModelFactory viewModelFactory){
        instance.viewModelFactory = viewModelFactory;
    }

    public static void injectBackupJobScheduler(BackupSettingsActivity instance, BackupJobScheduler backupJobScheduler){
        instance.backupJobScheduler = backupJobScheduler;
    }

}
