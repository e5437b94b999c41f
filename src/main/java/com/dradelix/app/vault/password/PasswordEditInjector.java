/*
 * Three static setters give a PasswordEditActivity an achievement DAO, a view-model factory and a
 * BindManager. Each overwrites one field without checks, and they can run in any order.
 */
package com.dradelix.app.vault.password;

import com.dradelix.app.bind.BindManager;
import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.settings.data.AchievementDao;

public final class PasswordEditInjector {
  public static void injectAchievementsDao(PasswordEditActivity instance,
      AchievementDao achievementsDao) {
    instance.achievementsDao = achievementsDao;
  }

  public static void injectViewModelFactory(PasswordEditActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectBindManager(PasswordEditActivity instance,
      BindManager bindManager) {
    instance.bindManager = bindManager;
  }
}
