/*
 * Supplies a BackupService by resolving a Retrofit from its provider and calling
 * NetworkModule.provideBackupService. get() forwards to provideInstance, which asks the provider
 * and the module on each call. A null service causes an exception.
 */
package com.dradelix.app.network;

import com.dradelix.app.settings.api.BackupService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModuleSettingsApiFactory implements Factory<BackupService> {
  private NetworkModule module;

  private Provider<Retrofit> retrofitProvider;

  public NetworkModuleSettingsApiFactory(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BackupService get() {
    return provideInstance(module, retrofitProvider);
  }

  public static BackupService provideInstance(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return provideSettingsApi(module, retrofitProvider.get());
  }

  /**
   * Both get() and provideInstance funnel into this method. It returns the module's service unless
   * that service is null.
   */
  public static BackupService provideSettingsApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideBackupService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
