/*
 * Static field injection for ImportPasswordActivity. It supplies the BindManager, the
 * AchievementDao and the SettingsPrefs store, each by direct assignment to one field. The calls do
 * not depend on each other, and a repeated call overwrites the earlier value.
 */
package com.dradelix.app.settings;

import com.dradelix.app.bind.BindManager;
import com.dradelix.app.settings.data.AchievementDao;
import com.dradelix.app.settings.data.SettingsPrefs;

public final class ImportPasswordInjector {

    public static void injectBindManager(ImportPasswordActivity instance, BindManager bindManager){
        instance.bindManager = bindManager;
    }

    public static void injectAchievementsDao(ImportPasswordActivity instance, AchievementDao achievementsDao){
        instance.achievementsDao = achievementsDao;
    }

    public static void injectAppSettingsPreferencesStore(ImportPasswordActivity instance, SettingsPrefs appSettingsPreferencesStore){
        instance.appSettingsPreferencesStore = appSettingsPreferencesStore;
    }

}
