/*
 * Static field injection for AchievementsActivity. Each method assigns one dependency straight to
 * the matching non-private field with no null check. The activity therefore sees a dependency only
 * after the corresponding call.
 */
package com.dradelix.app.settings;

import com.dradelix.app.global.ViewModelFactory;
import com.dradelix.app.settings.data.SettingsPrefs;

public final class AchievementsInjector {

    public static void injectViewModelFactory(AchievementsActivity instance, ViewModelFactory viewModelFactory){
        instance.viewModelFactory = viewModelFactory;
    }

    public static void injectAppSettings(AchievementsActivity instance, SettingsPrefs appSettings){
        instance.appSettings = appSettings;
    }

}
