/*
 * Three static setters give a PasswordDetailActivity an achievement DAO, a BindManager and a
 * view-model factory. Each overwrites one field without checks, and they can run in any order.
 */
package com.dradelix.app.vault.password;

import com.dradelix.app.bind.BindManager;
import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.settings.data.AchievementDao;

public final class PasswordDetailInjector {
  public static void injectAchievementsDao(PasswordDetailActivity instance,
      AchievementDao achievementsDao) {
    instance.achievementsDao = achievementsDao;
  }

  public static void injectBindManager(PasswordDetailActivity instance,
      BindManager bindManager) {
    instance.bindManager = bindManager;
  }

  public static void injectViewModelFactory(PasswordDetailActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
