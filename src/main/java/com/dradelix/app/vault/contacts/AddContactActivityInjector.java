/*
 * Two static setters give an AddContactActivity its view-model factory and achievement DAO, each
 * writing straight into the activity's field. Neither setter checks for null.
 */
package com.dradelix.app.vault.contacts;

import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.settings.data.AchievementDao;

public final class AddContactActivityInjector {
  public static void injectViewModelFactory(AddContactActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAchievementsDao(AddContactActivity instance,
      AchievementDao achievementsDao) {
    instance.achievementsDao = achievementsDao;
  }
}
