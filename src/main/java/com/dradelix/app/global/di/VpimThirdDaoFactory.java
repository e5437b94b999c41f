/*
 * Supplies MessageDao by handing the AppDatabase from the provider to DaoModule's
 * provideMessageDao. A call to get() goes through the instance overload into the static overloads,
 * which fetch the database on every call and throw a NullPointerException if the module returns
 * null.
 */
package com.dradelix.app.global.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.dradelix.app.global.db.AppDatabase;
import com.dradelix.app.vpim.dao.MessageDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VpimThirdDaoFactory implements Factory<MessageDao> {
  private DaoModule module;

  private Provider<AppDatabase> databaseProvider;

  public VpimThirdDaoFactory(DaoModule module, Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public MessageDao get() {
    return provideVpimThirdDao();
  }

  public MessageDao provideVpimThirdDao() {
    return provideVpimThirdDao(module, databaseProvider);
  }

  public static MessageDao provideVpimThirdDao(DaoModule instance,
      Provider<AppDatabase> databaseProvider) {
    // The database is resolved from the provider here on each call, so the factory itself keeps no
    // AppDatabase between calls.
    return provideVpimThirdDao(instance, databaseProvider.get());
  }

  public static MessageDao provideVpimThirdDao(DaoModule instance, AppDatabase database) {
    return checkNotNull(instance.provideMessageDao(database), "Cannot return null from a non-@Nullable @Provides method");
  }
}
