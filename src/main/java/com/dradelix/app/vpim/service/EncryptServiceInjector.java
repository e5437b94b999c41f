package com.dradelix.app.vpim.service;

import com.dradelix.app.settings.data.AchievementDao;
import com.dradelix.app.settings.data.SettingsPrefs;
import com.dradelix.app.vpim.api.CaServiceApi;
import com.dradelix.app.vpim.dao.ContactDao;
import com.dradelix.app.vpim.dao.MessageDao;
import com.dradelix.app.vpim.store.VpimRecentStore;

/**
 * Each method writes one EncryptService field directly, with no null check. The fields must stay
 * visible to this package. caServiceApi takes a CaServiceApi, the type that CaServiceApiFactory
 * supplies.
 */
public final class EncryptServiceInjector {
    public static void injectAchievementsDao(EncryptService instance, AchievementDao achievementsDao) {
        instance.achievementsDao = achievementsDao;
    }

    public static void injectAppSettings(EncryptService instance, SettingsPrefs appSettings) {
        instance.appSettings = appSettings;
    }

    public static void injectCaApi(EncryptService instance, CaServiceApi caServiceApi) {
        instance.caServiceApi = caServiceApi;
    }

    public static void injectContactsDao(EncryptService instance, ContactDao contactsDao) {
        instance.contactsDao = contactsDao;
    }

    public static void injectVpimRecentDataStore(EncryptService instance, VpimRecentStore vpimRecentDataStore) {
        instance.vpimRecentDataStore = vpimRecentDataStore;
    }

    public static void injectVpimRecordsDao(EncryptService instance, MessageDao vpimRecordsDao) {
        instance.vpimRecordsDao = vpimRecordsDao;
    }
}
