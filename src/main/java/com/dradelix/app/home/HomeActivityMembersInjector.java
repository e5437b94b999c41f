/*
 * Static setters that fill seven fields of a HomeActivity: ContactDao, CaServiceApi,
 * VpimRecentStore, ViewModelFactory, AchievementDao, SettingsPrefs and BindApi. Each method only
 * assigns its argument to one field. They can therefore run in any order, but all of them must
 * finish before the activity reads those fields.
 */
package com.dradelix.app.home;

import com.dradelix.app.bind.api.BindApi;
import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.settings.data.AchievementDao;
import com.dradelix.app.settings.data.SettingsPrefs;
import com.dradelix.app.vpim.api.CaServiceApi;
import com.dradelix.app.vpim.dao.ContactDao;
import com.dradelix.app.vpim.store.VpimRecentStore;

public final class HomeActivityMembersInjector {
  /**
   * A null argument is stored as it is, because none of these setters checks its input.
   */
  public static void injectContactsDao(HomeActivity instance, ContactDao contactsDao) {
    instance.contactsDao = contactsDao;
  }

  public static void injectCaServiceApi(HomeActivity instance, CaServiceApi caServiceApi) {
    instance.caServiceApi = caServiceApi;
  }

  public static void injectVpimRecentDataStore(HomeActivity instance,
      VpimRecentStore vpimRecentDataStore) {
    instance.vpimRecentDataStore = vpimRecentDataStore;
  }

  public static void injectViewModelFactory(HomeActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectAchievementsDao(HomeActivity instance,
      AchievementDao achievementsDao) {
    instance.achievementsDao = achievementsDao;
  }

  public static void injectAppSettingsPreferencesStore(HomeActivity instance,
      SettingsPrefs appSettingsPreferencesStore) {
    instance.appSettingsPreferencesStore = appSettingsPreferencesStore;
  }

  public static void injectBindApi(HomeActivity instance, BindApi bindApi) {
    instance.bindApi = bindApi;
  }
}
