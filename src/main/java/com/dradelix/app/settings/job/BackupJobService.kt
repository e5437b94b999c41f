/*
 * Runs the backup as a system job. onStartJob subscribes to BackupTask.runBackup on the shared
 * single-thread executor and reports the outcome through jobFinished. onStopJob disposes the
 * running subscription.
 */
package com.dradelix.app.settings.job

import android.app.job.JobParameters
import android.app.job.JobService
import dagger.android.AndroidInjection
import timber.log.Timber
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class BackupJobService : JobService() {

    @Inject
    lateinit var backupTask: BackupTask

    private var disposable: Disposable? = null

    override fun onCreate() {
        // Injection comes before super.onCreate so that backupTask is set before the system can
        // call onStartJob.
        AndroidInjection.inject(this)
        super.onCreate()
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        Timber.i("onStopJob")
        disposable?.dispose()
        return true
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        Timber.i("onStartJob")
        // flag 0: regular scheduled backup
        disposable = backupTask.runBackup(0)
                .subscribeOn(Schedulers.from(BackupTask.executor))
                .subscribe(Action { onJobSucceeded(params) }, Consumer<Throwable> { onJobFailed(params) })

        // Returning true tells the system the work goes on after this method returns, so
        // jobFinished must be called from the subscription callbacks.
        return true
    }

    private fun onJobSucceeded(params: JobParameters?) {
        Timber.i("Finished job successfully")
        jobFinished(params, false)
    }

    private fun onJobFailed(params: JobParameters?) {
        Timber.w("Error executing job")
        // Passing true asks the system to reschedule the job under its backoff policy.
        jobFinished(params, true)
    }
}
