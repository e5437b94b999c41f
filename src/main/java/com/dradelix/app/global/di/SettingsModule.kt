package com.dradelix.app.global.di

import android.content.Context
import com.dradelix.app.settings.data.SettingsPrefs
import com.dradelix.app.settings.data.SharedPrefsSettings
import dagger.Module
import dagger.Provides

/**
 * The app settings, kept in shared preferences.
 */
@Module
class SettingsModule {
    @Provides
    fun provideSettings(context: Context): SettingsPrefs = SharedPrefsSettings(context)
}
