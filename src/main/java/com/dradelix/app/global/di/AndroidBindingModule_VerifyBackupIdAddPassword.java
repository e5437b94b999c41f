/*
 * Declares a Dagger subcomponent that performs member injection on a VerifyBackupIdAddPassword
 * instance, created through the nested builder.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vault.VerifyBackupIdAddPassword;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link VerifyBackupIdAddPassword}.
 */
@Module
public abstract class AndroidBindingModule_VerifyBackupIdAddPassword {

    private AndroidBindingModule_VerifyBackupIdAddPassword() {
    }

    @Subcomponent
    public interface VerifyBackupIdAddPasswordSubcomponent extends AndroidInjector<VerifyBackupIdAddPassword> {
        /**
         * The inherited create(instance) calls seedInstance and then build, so the instance itself
         * can be injected inside the subcomponent.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<VerifyBackupIdAddPassword> {
        }
    }

}
