/*
 * Supplies an AuthInterceptor by taking a Context from its provider and handing it to
 * NetworkModule.provideApiSignInterceptor. get() forwards to provideInstance, which resolves the
 * Context on each call. The checked proxy method rejects a null interceptor. create builds a
 * factory around the same module and provider that get() later reads.
 */
package com.dradelix.app.network;

import android.content.Context;

import com.dradelix.app.global.interceptors.AuthInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModuleApiSignInterceptorFactory implements Factory<AuthInterceptor> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  public NetworkModuleApiSignInterceptorFactory(NetworkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AuthInterceptor get() {
    return provideInstance(module, contextProvider);
  }

  public static AuthInterceptor provideInstance(
      NetworkModule module, Provider<Context> contextProvider) {
    // The Context is fetched at this point, so the provider is queried once for each get().
    return proxyProvideAuthInterceptor(module, contextProvider.get());
  }

  public static NetworkModuleApiSignInterceptorFactory create(
      NetworkModule module, Provider<Context> contextProvider) {
    return new NetworkModuleApiSignInterceptorFactory(module, contextProvider);
  }

  /**
   * checkNotNull raises an exception with the given message when the module returns null.
   * Otherwise it returns the interceptor unchanged.
   */
  public static AuthInterceptor proxyProvideAuthInterceptor(NetworkModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideApiSignInterceptor(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
