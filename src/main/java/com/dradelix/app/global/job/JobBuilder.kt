package com.dradelix.app.global.job

import android.app.job.JobInfo
import android.content.ComponentName
import android.content.Context
import com.dradelix.app.settings.job.BackupJobService
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Builds the JobInfo of the periodic backup: BackupJobService runs about every few hours when a
 * network is present.
 */
class JobBuilder @Inject constructor() {

    fun buildBackupJob(context: Context): JobInfo =
            JobInfo.Builder(BACKUP_JOB_ID, ComponentName(context, BackupJobService::class.java))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPeriodic(TimeUnit.HOURS.toMillis(BACKUP_INTERVAL_HOURS))
                    .build()

    companion object {
        const val BACKUP_JOB_ID = 1001
        const val BACKUP_INTERVAL_HOURS = 6L
    }
}
