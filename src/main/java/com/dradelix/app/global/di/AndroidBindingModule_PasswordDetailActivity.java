/*
 * Declares the Dagger subcomponent that performs member injection on PasswordDetailActivity, and
 * the builder that constructs it.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vault.password.PasswordDetailActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link PasswordDetailActivity}.
 */
@Module
public abstract class AndroidBindingModule_PasswordDetailActivity {

    private AndroidBindingModule_PasswordDetailActivity() {
    }

    @Subcomponent
    public interface PasswordDetailActivitySubcomponent extends AndroidInjector<PasswordDetailActivity> {
        /**
         * The builder receives the activity through seedInstance, and build then returns the
         * subcomponent ready to inject it.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<PasswordDetailActivity> {
        }
    }

}
