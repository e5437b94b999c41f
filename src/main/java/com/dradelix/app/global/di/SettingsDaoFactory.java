/*
 * Supplies AchievementDao by handing the AppDatabase from the provider to DaoModule's
 * provideAchievementDao, although its method names say SettingsDao. A call to get() flows through
 * the instance overload into the static overloads, which resolve the database again on each call
 * and reject a null DAO.
 */
package com.dradelix.app.global.di;

import static dagger.internal.Preconditions.checkNotNull;

import com.dradelix.app.global.db.AppDatabase;
import com.dradelix.app.settings.data.AchievementDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsDaoFactory implements Factory<AchievementDao> {
  private DaoModule module;

  private Provider<AppDatabase> databaseProvider;

  public SettingsDaoFactory(DaoModule module, Provider<AppDatabase> databaseProvider) {
    this.module = module;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public AchievementDao get() {
    return provideSettingsDao();
  }

  public AchievementDao provideSettingsDao() {
    return provideSettingsDao(module, databaseProvider);
  }

  public static AchievementDao provideSettingsDao(DaoModule instance, Provider<AppDatabase> databaseProvider) {
    return provideSettingsDao(instance, databaseProvider.get());
  }

  public static AchievementDao provideSettingsDao(DaoModule instance, AppDatabase database) {
    // A null from the module throws a NullPointerException with this message, so callers of get()
    // never receive null.
    return checkNotNull(instance.provideAchievementDao(database), "Cannot return null from a non-@Nullable @Provides method");
  }
}
