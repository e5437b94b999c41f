/*
 * Static field injection for BackupDataHistoryActivity, covering the backup client, the contact,
 * group, message and achievement DAOs, the settings store and the recent store. Each method only
 * assigns its argument to one activity field, so the calls are independent and can come in any
 * order. A repeated call for the same field replaces the earlier value, and null is stored as
 * given.
 */
package com.dradelix.app.settings;

import com.dradelix.app.settings.api.BackupClient;
import com.dradelix.app.settings.data.AchievementDao;
import com.dradelix.app.settings.data.SettingsPrefs;
import com.dradelix.app.vpim.dao.ContactDao;
import com.dradelix.app.vpim.dao.GroupDao;
import com.dradelix.app.vpim.dao.MessageDao;
import com.dradelix.app.vpim.store.VpimRecentStore;

public final class BackupDataHistoryInjector {

    /**
     * The BackupClient goes into the field named backupServiceApi.
     */
    public static void injectBackupClient(BackupDataHistoryActivity instance, BackupClient backupServiceApi){
        instance.backupServiceApi = backupServiceApi;
    }

    public static void injectContactsDao(BackupDataHistoryActivity instance, ContactDao contactsDao){
        instance.contactsDao = contactsDao;
    }

    public static void injectGroupsDao(BackupDataHistoryActivity instance, GroupDao groupsDao){
        instance.groupsDao = groupsDao;
    }

    /**
     * The MessageDao argument fills the field named vpimRecordsDao.
     */
    public static void injectVpimRecordsDao(BackupDataHistoryActivity instance, MessageDao vpimRecordsDao){
        instance.vpimRecordsDao = vpimRecordsDao;
    }

    /**
     * The SettingsPrefs argument fills appSettingsPreferencesStore.
     */
    public static void injectAppSettingsPreferencesStore(BackupDataHistoryActivity instance, SettingsPrefs appSettingsPreferencesStore){
        instance.appSettingsPreferencesStore = appSettingsPreferencesStore;
    }

    public static void injectVpimRecentDataStore(BackupDataHistoryActivity instance, VpimRecentStore vpimRecentDataStore){
        instance.vpimRecentDataStore = vpimRecentDataStore;
    }

    public static void injectAchievementsDao(BackupDataHistoryActivity instance, AchievementDao achievementsDao){
        instance.achievementsDao = achievementsDao;
    }

}
