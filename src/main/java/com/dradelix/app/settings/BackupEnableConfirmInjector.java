package com.dradelix.app.settings;

import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.settings.job.BackupJobScheduler;

/**
 * Static field injection for BackupEnableConfirmActivity. One method sets the ViewModelFactory and
 * the other the BackupJobScheduler, each by plain assignment that is independent of call order.
 */
public final class BackupEnableConfirmInjector {

    public static void injectViewModelFactory(BackupEnableConfirmActivity instance, ViewModelFactory viewModelFactory){
        instance.viewModelFactory = viewModelFactory;
    }

    public static void injectBackupJobScheduler(BackupEnableConfirmActivity instance, BackupJobScheduler backupJobScheduler){
        instance.backupJobScheduler = backupJobScheduler;
    }

}
