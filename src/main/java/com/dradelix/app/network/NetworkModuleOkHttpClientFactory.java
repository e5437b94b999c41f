/*
 * Builds an OkHttpClient through NetworkModule.provideOkHttpClient, feeding it a Context plus a
 * UserAgentInterceptor and an AuthInterceptor taken from three separate providers. Every get()
 * resolves all three providers anew and then calls the module, so the module decides what goes
 * into the client. A null client is rejected with an exception. This factory depends on providers
 * whose types match the two interceptor factories in this package.
 */
package com.dradelix.app.network;

import android.content.Context;

import com.dradelix.app.global.interceptors.AuthInterceptor;
import com.dradelix.app.global.interceptors.UserAgentInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModuleOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  /**
   * This provider's value is passed as the module's second argument.
   */
  private final Provider<UserAgentInterceptor> userAgentInterceptorProvider;

  /**
   * This provider's value is passed as the module's third argument, after the user-agent
   * interceptor.
   */
  private final Provider<AuthInterceptor> authInterceptorProvider;

  public NetworkModuleOkHttpClientFactory(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<AuthInterceptor> authInterceptorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.userAgentInterceptorProvider = userAgentInterceptorProvider;
    this.authInterceptorProvider = authInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, contextProvider, userAgentInterceptorProvider, authInterceptorProvider);
  }

  public static OkHttpClient provideInstance(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<AuthInterceptor> authInterceptorProvider) {
    // Java evaluates arguments left to right, so the order is context, then user agent, then auth.
    // A failure in an earlier provider stops the later ones from being asked.
    return proxyProvideOkHttpClient(
        module,
        contextProvider.get(),
        userAgentInterceptorProvider.get(),
        authInterceptorProvider.get());
  }

  public static NetworkModuleOkHttpClientFactory create(
      NetworkModule module,
      Provider<Context> contextProvider,
      Provider<UserAgentInterceptor> userAgentInterceptorProvider,
      Provider<AuthInterceptor> authInterceptorProvider) {
    return new NetworkModuleOkHttpClientFactory(
        module, contextProvider, userAgentInterceptorProvider, authInterceptorProvider);
  }

  /**
   * The parameter names follow the module's naming, but the parameter types fix which interceptor
   * fills which slot.
   */
  public static OkHttpClient proxyProvideOkHttpClient(
      NetworkModule instance,
      Context context,
      UserAgentInterceptor apiRequestInterceptor,
      AuthInterceptor apiSignInterceptor) {
    return Preconditions.checkNotNull(
        instance.provideOkHttpClient(context, apiRequestInterceptor, apiSignInterceptor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
