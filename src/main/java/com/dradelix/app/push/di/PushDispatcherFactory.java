/*
 * Builds a PushManager for Dagger by taking a BindApi, a Context and a PushDispatcher from their
 * providers and handing them to PushModule.createPushService. The static overloads split this into
 * two steps, resolving the providers and then calling the module, so code can call either step
 * without an instance. A null returned by the module is turned into an exception rather than
 * passed on.
 */
package com.dradelix.app.push.di;

import android.content.Context;

import com.dradelix.app.bind.api.BindApi;
import com.dradelix.app.push.PushDispatcher;
import com.dradelix.app.push.PushManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PushDispatcherFactory implements Factory<PushManager> {
  private final PushModule module;
  private final Provider<BindApi> bindApiProvider;
  private final Provider<Context> contextProvider;
  private final Provider<PushDispatcher> pushDispatcherProvider;

  public PushDispatcherFactory(
      PushModule module,
      Provider<BindApi> bindApiProvider,
      Provider<Context> contextProvider,
      Provider<PushDispatcher> pushDispatcherProvider) {
    this.module = module;
    this.bindApiProvider = bindApiProvider;
    this.contextProvider = contextProvider;
    this.pushDispatcherProvider = pushDispatcherProvider;
  }

  @Override
  public PushManager get() {
    // Each call resolves all three providers again and asks the module again, so this factory
    // itself caches nothing.
    return createPushManager(module, bindApiProvider, contextProvider, pushDispatcherProvider);
  }

  public static PushManager createPushManager(
      PushModule module,
      Provider<BindApi> bindApiProvider,
      Provider<Context> contextProvider,
      Provider<PushDispatcher> pushDispatcherProvider) {
    // Providers are resolved in a fixed order, BindApi first, then Context, then PushDispatcher,
    // before the module is called.
    return createPushManager(
        module, bindApiProvider.get(), contextProvider.get(), pushDispatcherProvider.get());
  }

  public static PushDispatcherFactory create(
      PushModule module,
      Provider<BindApi> bindApiProvider,
      Provider<Context> contextProvider,
      Provider<PushDispatcher> pushDispatcherProvider) {
    // The providers are stored and not resolved here; they are only resolved when get() runs.
    return new PushDispatcherFactory(module, bindApiProvider, contextProvider, pushDispatcherProvider);
  }

  public static PushManager createPushManager(
      PushModule instance, BindApi bindApi, Context context, PushDispatcher pushDispatcher) {
    // Dagger's checkNotNull throws a NullPointerException carrying this message if
    // createPushService returns null.
    return Preconditions.checkNotNull(
        instance.createPushService(bindApi, context, pushDispatcher),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
