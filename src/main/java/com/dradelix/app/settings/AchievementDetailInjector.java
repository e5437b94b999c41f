/*
 * Static field injection: writes the given SettingsPrefs into
 * AchievementDetailActivity.appSettings, replacing any earlier value.
 */
package com.dradelix.app.settings;

import com.dradelix.app.settings.data.SettingsPrefs;

public final class AchievementDetailInjector {

    public static void injectAppSettings(AchievementDetailActivity instance, SettingsPrefs appSettings){
        instance.appSettings = appSettings;
    }

}
