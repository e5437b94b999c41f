/*
 * Sets the view-model factory and achievement DAO directly into an ApplyVpimIdDialog's fields, one
 * static method per field, before the dialog reads them.
 */
package com.dradelix.app.vpim;

import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.settings.data.AchievementDao;

public final class ApplyVpimIdDialogInjector {
  public static void injectViewModelFactory(ApplyVpimIdActivity.ApplyVpimIdDialog instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAchievementsDao(ApplyVpimIdActivity.ApplyVpimIdDialog instance,
      AchievementDao achievementsDao) {
    instance.achievementsDao = achievementsDao;
  }
}
