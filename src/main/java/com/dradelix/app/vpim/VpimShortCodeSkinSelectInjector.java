package com.dradelix.app.vpim;

import com.dradelix.app.settings.data.SettingsPrefs;

/**
 * Stores the given SettingsPrefs directly in a VpimShortCodeSkinSelectActivity's appSettings
 * field.
 */
public final class VpimShortCodeSkinSelectInjector {
  public static void injectAppSettings(VpimShortCodeSkinSelectActivity instance,
      SettingsPrefs appSettings) {
    instance.appSettings = appSettings;
  }
}
