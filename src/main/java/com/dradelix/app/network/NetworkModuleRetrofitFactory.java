/*
 * Produces a Retrofit instance from NetworkModule.provideRetrofit, built from an OkHttpClient and
 * a Moshi instance taken from providers. The service factories in this package each take a
 * Provider<Retrofit>, so this factory links the HTTP client to those API services. This factory
 * calls the module on every get(), and a null Retrofit causes an exception.
 */
package com.dradelix.app.network;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModuleRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Moshi> moshiProvider;

  public NetworkModuleRetrofitFactory(
      NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Moshi> moshiProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    return provideInstance(module, okHttpClientProvider, moshiProvider);
  }

  public static Retrofit provideInstance(
      NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Moshi> moshiProvider) {
    // The OkHttpClient provider is resolved before Moshi because of Java's left-to-right argument
    // order.
    return proxyProvideRetrofit(module, okHttpClientProvider.get(), moshiProvider.get());
  }

  public static NetworkModuleRetrofitFactory create(
      NetworkModule module,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<Moshi> moshiProvider) {
    return new NetworkModuleRetrofitFactory(module, okHttpClientProvider, moshiProvider);
  }

  /**
   * The module receives the client and the converter source together. A null result fails here
   * with the fixed message.
   */
  public static Retrofit proxyProvideRetrofit(
      NetworkModule instance, OkHttpClient okHttpClient, Moshi moshi) {
    return Preconditions.checkNotNull(
        instance.provideRetrofit(okHttpClient, moshi),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
