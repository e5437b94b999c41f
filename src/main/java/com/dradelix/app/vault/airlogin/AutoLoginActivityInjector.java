/*
 * Fills two fields of an AutoLoginActivity: the achievements DAO and the bind manager, stored in
 * mBindManager. Each setter is independent of the other.
 */
package com.dradelix.app.vault.airlogin;

import com.dradelix.app.bind.BindManager;
import com.dradelix.app.settings.data.AchievementDao;

public final class AutoLoginActivityInjector {
  public static void injectAchievementsDao(AutoLoginActivity instance,
                                           AchievementDao achievementsDao) {
    instance.achievementsDao = achievementsDao;
  }

  public static void injectBindManager(AutoLoginActivity instance,
                                       BindManager mBindManager) {
    instance.mBindManager = mBindManager;
  }
}
