/*
 * Dagger factory for the JobScheduler that JobsModule creates from a Context. get() reads the
 * Context from its provider and passes it to the Context overload, which calls the module and
 * rejects a null result.
 */
package com.dradelix.app.global.di;

import android.app.job.JobScheduler;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class JobSchedulerFactory implements Factory<JobScheduler> {
  private final JobsModule jobsModule;

  private final Provider<Context> contextProvider;

  public JobSchedulerFactory(JobsModule jobsModule, Provider<Context> contextProvider) {
    this.jobsModule = jobsModule;
    this.contextProvider = contextProvider;
  }

  @Override
  public JobScheduler get() {
    return provideJobScheduler(jobsModule, contextProvider);
  }

  public static JobScheduler provideJobScheduler(JobsModule instance, Provider<Context> contextProvider) {
    // The provider is read on each call, not once at construction, so every get() fetches the
    // Context again.
    return provideJobScheduler(instance, contextProvider.get());
  }

  public static JobSchedulerFactory create(JobsModule jobsModule, Provider<Context> contextProvider) {
    return new JobSchedulerFactory(jobsModule, contextProvider);
  }

  public static JobScheduler provideJobScheduler(JobsModule instance, Context context) {
    // If provideJobScheduler returns null, checkNotNull throws a NullPointerException carrying
    // this message.
    return Preconditions.checkNotNull(instance.provideJobScheduler(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
