package com.dradelix.app.settings;

import com.dradelix.app.settings.api.BackupClient;
import com.dradelix.app.settings.data.AchievementDao;
import com.dradelix.app.settings.data.SettingsPrefs;
import com.dradelix.app.vpim.dao.ContactDao;
import com.dradelix.app.vpim.dao.GroupDao;
import com.dradelix.app.vpim.dao.MessageDao;
import com.dradelix.app.vpim.store.VpimRecentStore;

/**
 * Static field injection for RestoreDataActivity, supplying the backup client, the contact, group,
 * message and achievement DAOs, the settings store and the recent store. Each method performs one
 * plain assignment with no null check, so calls may run in any order. A repeated call for the same
 * field keeps only the last value.
 */
public final class RestoreDataInjector {

    /**
     * The BackupClient is stored in the field named backupServiceApi.
     */
    public static void injectBackupClient(RestoreDataActivity instance, BackupClient backupServiceApi){
        instance.backupServiceApi = backupServiceApi;
    }

    public static void injectContactsDao(RestoreDataActivity instance, ContactDao contactsDao){
        instance.contactsDao = contactsDao;
    }

    public static void injectGroupsDao(RestoreDataActivity instance, GroupDao groupsDao){
        instance.groupsDao = groupsDao;
    }

    /**
     * The MessageDao argument fills the field named vpimRecordsDao.
     */
    public static void injectVpimRecordsDao(RestoreDataActivity instance, MessageDao vpimRecordsDao){
        instance.vpimRecordsDao = vpimRecordsDao;
    }

    public static void injectAppSettingsPreferencesStore(RestoreDataActivity instance, SettingsPrefs appSettingsPreferencesStore){
        instance.appSettingsPreferencesStore = appSettingsPreferencesStore;
    }

    /**
     * The VpimRecentStore argument fills vpimRecentDataStore.
     */
    public static void injectVpimRecentDataStore(RestoreDataActivity instance, VpimRecentStore vpimRecentDataStore){
        instance.vpimRecentDataStore = vpimRecentDataStore;
    }

    public static void injectAchievementsDao(RestoreDataActivity instance, AchievementDao achievementsDao){
        instance.achievementsDao = achievementsDao;
    }

}
