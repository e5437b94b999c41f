/*
 * Dagger factory for the SettingsPrefs store that SettingsModule.provideSettings builds from a
 * Context. get() resolves the Context from the provider on each call and hands it to the Context
 * overload.
 */
package com.dradelix.app.global.di;

import android.content.Context;

import com.dradelix.app.settings.data.SettingsPrefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PreferencesStoreFactory implements Factory<SettingsPrefs> {
  private SettingsModule settingsModule;

  private Provider<Context> contextProvider;

  public PreferencesStoreFactory(SettingsModule settingsModule, Provider<Context> contextProvider) {
    this.settingsModule = settingsModule;
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsPrefs get() {
    return providePreferencesStore(settingsModule, contextProvider);
  }

  public static SettingsPrefs providePreferencesStore(SettingsModule instance, Provider<Context> contextProvider) {
    // The provider is read on each call, so the Context is looked up again for every store
    // requested.
    return providePreferencesStore(instance, contextProvider.get());
  }

  public static SettingsPrefs providePreferencesStore(SettingsModule instance, Context context) {
    // A null result from provideSettings is rejected with a NullPointerException carrying this
    // message.
    return Preconditions.checkNotNull(instance.provideSettings(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
