/*
 * Supplies a UserAgentInterceptor by resolving a Context from its provider and passing it to
 * NetworkModule.provideApiRequestInterceptor. get() delegates to the static provideInstance, which
 * asks the provider and the module again on every call. The static methods let callers skip the
 * instance when they already hold a module and context. A null result from the module becomes an
 * exception carrying the fixed message instead of being returned.
 */
package com.dradelix.app.network;

import android.content.Context;

import com.dradelix.app.global.interceptors.UserAgentInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModuleApiRequestInterceptorFactory implements Factory<UserAgentInterceptor> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  public NetworkModuleApiRequestInterceptorFactory(NetworkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserAgentInterceptor get() {
    // The static helpers hold the logic, so get() only forwards the stored fields.
    return provideInstance(module, contextProvider);
  }

  public static UserAgentInterceptor provideInstance(
      NetworkModule module, Provider<Context> contextProvider) {
    return proxyProvideUserAgentInterceptor(module, contextProvider.get());
  }

  public static NetworkModuleApiRequestInterceptorFactory create(
      NetworkModule module, Provider<Context> contextProvider) {
    return new NetworkModuleApiRequestInterceptorFactory(module, contextProvider);
  }

  /**
   * A null result from the module fails here at once, not later when the interceptor is used.
   */
  public static UserAgentInterceptor proxyProvideUserAgentInterceptor(NetworkModule instance, Context context) {
    return Preconditions.checkNotNull(
        instance.provideApiRequestInterceptor(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
