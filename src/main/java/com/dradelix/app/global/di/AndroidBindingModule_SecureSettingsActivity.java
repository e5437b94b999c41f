/*
 * Declares a Dagger subcomponent that performs member injection on SecureSettingsActivity, built
 * through the nested builder.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.settings.SecureSettingsActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link SecureSettingsActivity}.
 */
@Module
public abstract class AndroidBindingModule_SecureSettingsActivity {

    private AndroidBindingModule_SecureSettingsActivity() {
    }

    /**
     * Extending AndroidInjector gives this interface one inject method that takes the
     * SecureSettingsActivity whose fields it fills.
     */
    @Subcomponent
    public interface SecureSettingsActivitySubcomponent extends AndroidInjector<SecureSettingsActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<SecureSettingsActivity> {
        }
    }

}
