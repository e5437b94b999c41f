/*
 * Hands a DradelixApplication dispatching injectors for activities, support fragments and
 * services, plus a backup job scheduler, a settings store and an achievement DAO.
 */
package com.dradelix.app.global;

import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;

import com.dradelix.app.settings.data.AchievementDao;
import com.dradelix.app.settings.data.SettingsPrefs;
import com.dradelix.app.settings.job.BackupJobScheduler;

import dagger.android.DispatchingAndroidInjector;

/**
 * Member injection for DradelixApplication. Each method writes one field directly, so none of
 * those fields can be private, and each stays null until its method runs.
 */
public final class DradelixApplicationInjector {
  /**
   * A DispatchingAndroidInjector routes each Activity it is given to the injector bound for that
   * Activity's class.
   */
  public static void injectActivityInjector(DradelixApplication instance,
      DispatchingAndroidInjector<Activity> activityInjector) {
    instance.activityInjector = activityInjector;
  }

  /**
   * The fragment injector is typed to androidx Fragment, not the platform Fragment, so it serves
   * support fragments only.
   */
  public static void injectSupportFragmentInjector(DradelixApplication instance,
      DispatchingAndroidInjector<Fragment> supportFragmentInjector) {
    instance.supportFragmentInjector = supportFragmentInjector;
  }

  public static void injectServiceInjector(DradelixApplication instance,
      DispatchingAndroidInjector<Service> serviceInjector) {
    instance.serviceInjector = serviceInjector;
  }

  /**
   * None of these setters reads a field another one writes, so their order does not matter. Only
   * the set of calls made decides which fields end up non-null.
   */
  public static void injectBackupJobScheduler(DradelixApplication instance,
      BackupJobScheduler backupJobScheduler) {
    instance.backupJobScheduler = backupJobScheduler;
  }

  public static void injectAppSettings(DradelixApplication instance, SettingsPrefs appSettings) {
    instance.appSettings = appSettings;
  }

  public static void injectAchievementsDao(DradelixApplication instance,
      AchievementDao achievementsDao) {
    instance.achievementsDao = achievementsDao;
  }
}
