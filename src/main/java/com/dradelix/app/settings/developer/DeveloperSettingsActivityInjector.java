/*
 * Sets four fields of a DeveloperSettingsActivity, one per static method: the service API, the
 * settings store, the contact DAO and the bind manager. Each method writes one field and touches
 * nothing else, so the methods may be called in any order. A field whose method is never called
 * keeps its prior value.
 */
package com.dradelix.app.settings.developer;

import com.dradelix.app.bind.BindManager;
import com.dradelix.app.settings.data.SettingsPrefs;
import com.dradelix.app.vpim.api.CaServiceApi;
import com.dradelix.app.vpim.dao.ContactDao;

/**
 * No instances are created; every member is a static setter that takes the target activity first.
 */
public final class DeveloperSettingsActivityInjector {
  public static void injectCaServiceApi(DeveloperSettingsActivity instance,
                                        CaServiceApi caServiceApi) {
    instance.caServiceApi = caServiceApi;
  }

  public static void injectAppSettingsPreferencesStore(DeveloperSettingsActivity instance,
                                                       SettingsPrefs appSettingsPreferencesStore) {
    instance.appSettingsPreferencesStore = appSettingsPreferencesStore;
  }

  public static void injectContactsDao(DeveloperSettingsActivity instance,
                                       ContactDao contactsDao) {
    instance.contactsDao = contactsDao;
  }

  public static void injectBindManager(DeveloperSettingsActivity instance,
                                       BindManager bindManager) {
    instance.bindManager = bindManager;
  }
}
