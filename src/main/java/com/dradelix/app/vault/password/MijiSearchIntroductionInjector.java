/*
 * Two static setters give a MijiSearchIntroductionActivity its BindManager and achievement DAO by
 * writing each into the matching field. Neither setter checks for null.
 */
package com.dradelix.app.vault.password;

import com.dradelix.app.bind.BindManager;
import com.dradelix.app.settings.data.AchievementDao;

public final class MijiSearchIntroductionInjector {
  public static void injectBindManager(MijiSearchIntroductionActivity instance,
      BindManager bindManager) {
    instance.bindManager = bindManager;
  }

  public static void injectAchievementsDao(MijiSearchIntroductionActivity instance,
      AchievementDao achievementsDao) {
    instance.achievementsDao = achievementsDao;
  }
}
