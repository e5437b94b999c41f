/*
 * Declares a Dagger subcomponent that injects RemoteVerifyActivity, created through its nested
 * AndroidInjector builder.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vault.autofill.accessibility.RemoteVerifyActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link RemoteVerifyActivity}.
 */
@Module
public abstract class AndroidBindingModule_RemoteVerifyActivity {

    private AndroidBindingModule_RemoteVerifyActivity() {
    }

    /**
     * The single inherited method, inject(RemoteVerifyActivity), fills the injectable fields of
     * the activity it is given.
     */
    @Subcomponent
    public interface RemoteVerifyActivitySubcomponent extends AndroidInjector<RemoteVerifyActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<RemoteVerifyActivity> {
        }
    }

}
