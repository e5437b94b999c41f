package com.dradelix.app.global.di;

import com.dradelix.app.settings.FillSettingsActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link FillSettingsActivity}.
 */
@Module
public abstract class AndroidBindingModule_FillSettingsActivity {

    private AndroidBindingModule_FillSettingsActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<FillSettingsActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<FillSettingsActivity> {
        }
    }

}
