/*
 * Declares the Dagger subcomponent that injects LegacyVpimSelectContactActivity, with a builder
 * that is handed the activity instance before it builds.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.legacy.LegacyVpimSelectContactActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link LegacyVpimSelectContactActivity}.
 */
@Module
public abstract class AndroidBindingModule_LegacyVpimSelectContactActivity {

    /**
     * The private constructor stops anyone from creating or subclassing this holder from outside;
     * it exists to carry the nested types.
     */
    private AndroidBindingModule_LegacyVpimSelectContactActivity() {
    }

    @Subcomponent
    public interface LegacyVpimSelectContactActivitySubcomponent extends AndroidInjector<LegacyVpimSelectContactActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<LegacyVpimSelectContactActivity> {
        }
    }

}
