/*
 * Builds a PushDispatcher for Dagger by resolving six providers (Context, BindApi, BindManager,
 * ContactDao, GroupDao, CaServiceApi) and passing their values to PushModule.createPushDispatcher.
 * Because a Dagger Factory is also a Provider, an instance of this class can be used wherever a
 * Provider<PushDispatcher> is needed, such as the dispatcher argument of PushDispatcherFactory.
 * The static overloads split the work into resolving providers and calling the module, so either
 * step can be called without an instance. A null dispatcher from the module becomes an exception
 * instead of a null dependency.
 */
package com.dradelix.app.push.di;

import android.content.Context;

import com.dradelix.app.bind.BindManager;
import com.dradelix.app.bind.api.BindApi;
import com.dradelix.app.push.PushDispatcher;
import com.dradelix.app.vpim.api.CaServiceApi;
import com.dradelix.app.vpim.dao.ContactDao;
import com.dradelix.app.vpim.dao.GroupDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PushServiceFactory implements Factory<PushDispatcher> {
  /**
   * The module and the six providers are set once in the constructor and only read afterwards;
   * none is resolved until get() is called.
   */
  private final PushModule module;

  private final Provider<Context> contextProvider;

  private final Provider<BindApi> bindApiProvider;

  private final Provider<BindManager> bindManagerProvider;

  private final Provider<ContactDao> contactDaoProvider;

  private final Provider<GroupDao> groupDaoProvider;

  private final Provider<CaServiceApi> caApiProvider;

  public PushServiceFactory(PushModule module, Provider<Context> contextProvider,
      Provider<BindApi> bindApiProvider, Provider<BindManager> bindManagerProvider,
      Provider<ContactDao> contactDaoProvider, Provider<GroupDao> groupDaoProvider,
      Provider<CaServiceApi> caApiProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.bindApiProvider = bindApiProvider;
    this.bindManagerProvider = bindManagerProvider;
    this.contactDaoProvider = contactDaoProvider;
    this.groupDaoProvider = groupDaoProvider;
    this.caApiProvider = caApiProvider;
  }

  @Override
  public PushDispatcher get() {
    // Nothing is cached: each call resolves every provider and asks the module for a new result.
    return createPushService(
        module,
        contextProvider,
        bindApiProvider,
        bindManagerProvider,
        contactDaoProvider,
        groupDaoProvider,
        caApiProvider);
  }

  public static PushDispatcher createPushService(
      PushModule module,
      Provider<Context> contextProvider,
      Provider<BindApi> bindApiProvider,
      Provider<BindManager> bindManagerProvider,
      Provider<ContactDao> contactDaoProvider,
      Provider<GroupDao> groupDaoProvider,
      Provider<CaServiceApi> caApiProvider) {
    // Providers are resolved in parameter order, so a provider that fails stops the ones after it
    // from being resolved and the module is not called.
    return createPushService(
        module,
        contextProvider.get(),
        bindApiProvider.get(),
        bindManagerProvider.get(),
        contactDaoProvider.get(),
        groupDaoProvider.get(),
        caApiProvider.get());
  }

  public static PushServiceFactory create(
      PushModule module,
      Provider<Context> contextProvider,
      Provider<BindApi> bindApiProvider,
      Provider<BindManager> bindManagerProvider,
      Provider<ContactDao> contactDaoProvider,
      Provider<GroupDao> groupDaoProvider,
      Provider<CaServiceApi> caApiProvider) {
    // Only stores the providers, matching the constructor's parameter order exactly.
    return new PushServiceFactory(
        module,
        contextProvider,
        bindApiProvider,
        bindManagerProvider,
        contactDaoProvider,
        groupDaoProvider,
        caApiProvider);
  }

  public static PushDispatcher createPushService(
      PushModule instance,
      Context context,
      BindApi bindApi,
      BindManager bindManager,
      ContactDao contactDao,
      GroupDao groupDao,
      CaServiceApi caApi) {
    // The module receives its arguments in the same order as the providers; Dagger's checkNotNull
    // throws a NullPointerException with this message if the module returns null.
    return Preconditions
        .checkNotNull(
            instance.createPushDispatcher(context, bindApi, bindManager, contactDao, groupDao, caApi),
            "Cannot return null from a non-@Nullable @Provides method");
  }
}
