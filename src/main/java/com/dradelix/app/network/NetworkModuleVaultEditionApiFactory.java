/*
 * Supplies a FeeService by resolving a Retrofit from its provider and passing it to
 * NetworkModule.provideFeeService. get() delegates to the static provideInstance, so each request
 * fetches Retrofit and calls the module again. The checked proxy refuses a null service. create
 * wraps the same two inputs in a new factory.
 */
package com.dradelix.app.network;

import com.dradelix.app.vault.edition.api.FeeService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModuleVaultEditionApiFactory implements Factory<FeeService> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModuleVaultEditionApiFactory(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FeeService get() {
    return provideInstance(module, retrofitProvider);
  }

  public static FeeService provideInstance(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    // The Retrofit comes from the provider at call time, not at construction, so construction does
    // not resolve it.
    return proxyProvideVaultEditionApi(module, retrofitProvider.get());
  }

  public static NetworkModuleVaultEditionApiFactory create(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModuleVaultEditionApiFactory(module, retrofitProvider);
  }

  /**
   * checkNotNull throws with the given message if the module returns null. Otherwise the service
   * is returned as is.
   */
  public static FeeService proxyProvideVaultEditionApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideFeeService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
