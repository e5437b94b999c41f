/*
 * Supplies RecentDao by passing a BindDatabase from the provider into DaoModule's
 * provideRecentDao. A call to get() goes through the instance overload into the static overloads,
 * which fetch the database on every call and reject a null DAO with a NullPointerException.
 */
package com.dradelix.app.global.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.dradelix.app.bind.model.dao.RecentDao;
import com.dradelix.app.bind.model.db.BindDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BindDaoFactory implements Factory<RecentDao> {
  private DaoModule module;

  private Provider<BindDatabase> databaseProvider;

  public BindDaoFactory(DaoModule module, Provider<BindDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public RecentDao get() {
    return provideBindDao();
  }

  public RecentDao provideBindDao() {
    return provideBindDao(module, databaseProvider);
  }

  public static RecentDao provideBindDao(DaoModule instance,
      Provider<BindDatabase> databaseProvider) {
    // The database is requested from the provider here on each call and is never stored by the
    // factory.
    return provideBindDao(instance, databaseProvider.get());
  }

  public static RecentDao provideBindDao(DaoModule instance, BindDatabase database) {
    return checkNotNull(instance.provideRecentDao(database), "Cannot return null from a non-@Nullable @Provides method");
  }
}
