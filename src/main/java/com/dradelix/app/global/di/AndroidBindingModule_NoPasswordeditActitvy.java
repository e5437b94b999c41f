/*
 * Declares a Dagger subcomponent that injects PasswordEditActivity, even though the holder class
 * carries a different name.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vault.password.PasswordEditActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link PasswordEditActivity}.
 */
@Module
public abstract class AndroidBindingModule_NoPasswordeditActitvy {

    private AndroidBindingModule_NoPasswordeditActitvy() {
    }

    /**
     * Extending AndroidInjector means this interface inherits a single inject method that takes
     * the PasswordEditActivity to fill.
     */
    @Subcomponent
    public interface PasswordEditActivitySubcomponent extends AndroidInjector<PasswordEditActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<PasswordEditActivity> {
        }
    }

}
