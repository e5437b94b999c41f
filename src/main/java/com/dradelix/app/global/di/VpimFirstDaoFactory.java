/*
 * Supplies ContactDao by passing the AppDatabase from the provider to DaoModule's
 * provideContactDao. A call to get() goes through the instance overload into the static overloads:
 * the Provider overload fetches the database, and the AppDatabase overload null-checks what the
 * module returns. Nothing is cached, so each get() asks the provider and the module again.
 */
package com.dradelix.app.global.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.dradelix.app.global.db.AppDatabase;
import com.dradelix.app.vpim.dao.ContactDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VpimFirstDaoFactory implements Factory<ContactDao> {
  private final DaoModule module;

  private final Provider<AppDatabase> databaseProvider;

  @Override
  public ContactDao get() {
    return provideVpimFirstDao();
  }

  public VpimFirstDaoFactory(DaoModule module, Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  public ContactDao provideVpimFirstDao() {
    return provideVpimFirstDao(module, databaseProvider);
  }

  public static ContactDao provideVpimFirstDao(DaoModule instance,
      Provider<AppDatabase> databaseProvider) {
    return provideVpimFirstDao(instance, databaseProvider.get());
  }

  public static VpimFirstDaoFactory create(DaoModule module,
      Provider<AppDatabase> databaseProvider) {
    // This static factory method just calls the constructor, so the module and provider it
    // receives are stored as they are, with no check at this point.
    return new VpimFirstDaoFactory(module, databaseProvider);
  }

  public static ContactDao provideVpimFirstDao(DaoModule instance, AppDatabase database) {
    return checkNotNull(instance.provideContactDao(database), "Cannot return null from a non-@Nullable @Provides method");
  }
}
