/*
 * Sets four fields of a VpimFragmentV2 directly, one static method per field, so those fields must
 * be reachable from this package. None of the methods checks for null or for an earlier value, and
 * calling one again simply overwrites its field.
 */
package com.dradelix.app.vpim.precursor;

import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.settings.data.AchievementDao;
import com.dradelix.app.settings.data.SettingsPrefs;
import com.dradelix.app.vpim.dao.ContactDao;

public final class VpimFragmentInjector {
    public static void injectAchievementsDao(VpimFragmentV2 instance, AchievementDao achievementsDao) {
        instance.achievementsDao = achievementsDao;
    }

    public static void injectAppSettingsDataStore(VpimFragmentV2 instance, SettingsPrefs appSettingsDataStore) {
        instance.appSettingsDataStore = appSettingsDataStore;
    }

    public static void injectContactsDao(VpimFragmentV2 instance, ContactDao contactsDao) {
        instance.contactsDao = contactsDao;
    }

    public static void injectViewModelFactory(VpimFragmentV2 instance, ViewModelFactory viewModelFactory) {
        instance.viewModelFactory = viewModelFactory;
    }
}
