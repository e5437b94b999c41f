package com.dradelix.app.global.di

import android.app.job.JobScheduler
import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The system JobScheduler, on which the backup job is scheduled.
 */
@Module
class JobsModule {
    @Provides
    @Singleton
    fun provideJobScheduler(context: Context): JobScheduler =
        context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
}
