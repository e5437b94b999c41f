/*
 * Supplies GroupDao by passing the AppDatabase from the provider to DaoModule's provideGroupDao. A
 * call to get() goes through the instance overload into the static overloads, where the Provider
 * overload resolves the database and the AppDatabase overload null-checks the module's result.
 * Because the factory stores no result, every get() repeats the lookup.
 */
package com.dradelix.app.global.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.dradelix.app.global.db.AppDatabase;
import com.dradelix.app.vpim.dao.GroupDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VpimSecondDaoFactory implements Factory<GroupDao> {
  private final DaoModule module;

  private final Provider<AppDatabase> databaseProvider;

  @Override
  public GroupDao get() {
    return provideVpimSecondDao();
  }

  public VpimSecondDaoFactory(DaoModule module, Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  public GroupDao provideVpimSecondDao() {
    return provideVpimSecondDao(module, databaseProvider);
  }

  public static GroupDao provideVpimSecondDao(DaoModule instance,
      Provider<AppDatabase> databaseProvider) {
    return provideVpimSecondDao(instance, databaseProvider.get());
  }

  public static VpimSecondDaoFactory create(DaoModule module,
      Provider<AppDatabase> databaseProvider) {
    // This calls the constructor directly, so the module and provider are kept exactly as passed,
    // with no null check until they are used in get().
    return new VpimSecondDaoFactory(module, databaseProvider);
  }

  public static GroupDao provideVpimSecondDao(DaoModule instance, AppDatabase database) {
    return checkNotNull(instance.provideGroupDao(database), "Cannot return null from a non-@Nullable @Provides method");
  }
}
