/*
 * Supplies a BindService by taking a Retrofit from its provider and passing it to
 * NetworkModule.provideBindService. get() forwards to provideInstance, which calls the module once
 * per request. A null service from the module is rejected with an exception.
 */
package com.dradelix.app.network;

import com.dradelix.app.bind.api.BindService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModuleBindServiceFactory implements Factory<BindService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModuleBindServiceFactory(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BindService get() {
    return provideInstance(module, retrofitProvider);
  }

  public static BindService provideInstance(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return provideBindService(module, retrofitProvider.get());
  }

  /**
   * Despite its name, this returns a new factory wrapping the module and provider, not a
   * BindService.
   */
  public static NetworkModuleBindServiceFactory bindService(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModuleBindServiceFactory(module, retrofitProvider);
  }

  /**
   * This is the single place where the module is called for this service. Both get() and
   * provideInstance end up here.
   */
  public static BindService provideBindService(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideBindService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
