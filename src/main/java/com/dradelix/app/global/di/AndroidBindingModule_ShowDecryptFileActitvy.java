/*
 * Declares a Dagger subcomponent that injects ShowDecryptFileActivity, keeping the holder's
 * spelling as it stands.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vpim.ShowDecryptFileActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link ShowDecryptFileActivity}.
 */
@Module
public abstract class AndroidBindingModule_ShowDecryptFileActitvy {

    private AndroidBindingModule_ShowDecryptFileActitvy() {
    }

    @Subcomponent
    public interface ShowDecryptFileActivitySubcomponent extends AndroidInjector<ShowDecryptFileActivity> {
        /**
         * Through AndroidInjector.Builder, create(activity) seeds the activity and then builds the
         * subcomponent in a single call.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ShowDecryptFileActivity> {
        }
    }

}
