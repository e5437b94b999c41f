/*
 * Declares the Dagger subcomponent that injects SettingsFragment, together with its builder.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.settings.SettingsFragment;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link SettingsFragment}.
 */
@Module
public abstract class AndroidBindingModule_SettingsFragment {

    private AndroidBindingModule_SettingsFragment() {
    }

    @Subcomponent
    public interface SettingsFragmentSubcomponent extends AndroidInjector<SettingsFragment> {
        /**
         * The builder is seeded with the fragment instance before build, which ties each injector
         * to one fragment object.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<SettingsFragment> {
        }
    }

}
