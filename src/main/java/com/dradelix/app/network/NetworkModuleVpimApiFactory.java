/*
 * Supplies a CaApi by taking a Retrofit from its provider and calling
 * NetworkModule.provideCaService with it. get() forwards to provideInstance, which resolves
 * Retrofit and calls the module each time. create builds a new factory from a module and provider,
 * and provideVpimApi is the checked call that rejects a null service.
 */
package com.dradelix.app.network;

import com.dradelix.app.vpim.api.CaApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModuleVpimApiFactory implements Factory<CaApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModuleVpimApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CaApi get() {
    return provideInstance(module, retrofitProvider);
  }

  public static CaApi provideInstance(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return provideVpimApi(module, retrofitProvider.get());
  }

  public static NetworkModuleVpimApiFactory create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModuleVpimApiFactory(module, retrofitProvider);
  }

  /**
   * The module method is named provideCaService, and its result is returned as a CaApi once the
   * null check passes.
   */
  public static CaApi provideVpimApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideCaService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
