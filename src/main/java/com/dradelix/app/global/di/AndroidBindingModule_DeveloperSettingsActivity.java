package com.dradelix.app.global.di;

import com.dradelix.app.settings.developer.DeveloperSettingsActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link DeveloperSettingsActivity}.
 */
@Module
public abstract class AndroidBindingModule_DeveloperSettingsActivity {

    private AndroidBindingModule_DeveloperSettingsActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<DeveloperSettingsActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<DeveloperSettingsActivity> {
        }
    }

}
