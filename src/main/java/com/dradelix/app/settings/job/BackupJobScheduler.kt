/*
 * Exposes backup operations to callers: deletion and flagged runs go unchanged to BackupTask, and
 * the job built by JobBuilder goes to the system JobScheduler.
 */
package com.dradelix.app.settings.job

import android.app.job.JobScheduler
import android.content.Context
import com.dradelix.app.global.job.JobBuilder
import timber.log.Timber
import io.reactivex.Completable
import javax.inject.Inject

class BackupJobScheduler @Inject constructor(private val jobBuilder: JobBuilder,
                                             private val jobScheduler: JobScheduler,
                                             private val backupTask: BackupTask) {

    fun deleteBackupFileAsync(): Completable =
            backupTask.deleteBackupFileAsync()

    /**
     * No scheduler is applied here, so the work runs on the subscribing thread unless the caller
     * adds subscribeOn.
     */
    fun startBackupWithFlag(flag: Int): Completable =
            backupTask.runBackup(flag)

    fun scheduleBackupJob(context: Context) {
        val job = jobBuilder.buildBackupJob(context)
        val result = jobScheduler.schedule(job)

        // A failure is only logged; the caller gets no result and nothing retries.
        if (result == JobScheduler.RESULT_SUCCESS) {
            Timber.i("Backup Job scheduled successfully")
        } else {
            Timber.e("Failed to schedule backup job")
        }
    }
}
