/*
 * Supplies an ImService by resolving a Retrofit from its provider and calling
 * NetworkModule.provideImService with it. get() goes through provideInstance, which fetches
 * Retrofit and asks the module again every time. A null service causes an exception.
 */
package com.dradelix.app.network;

import com.dradelix.app.connection.api.ImService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModuleConnectionApiFactory implements Factory<ImService> {
  private NetworkModule module;

  private Provider<Retrofit> retrofitProvider;

  public NetworkModuleConnectionApiFactory(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ImService get() {
    return provideInstance(module, retrofitProvider);
  }

  public static ImService provideInstance(
      NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return provideConnectionApi(module, retrofitProvider.get());
  }

  /**
   * The module's returned service is passed through unchanged, and a null result fails with the
   * fixed message.
   */
  public static ImService provideConnectionApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(
        instance.provideImService(retrofit),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
