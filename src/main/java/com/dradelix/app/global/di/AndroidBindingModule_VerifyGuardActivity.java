/*
 * Declares the Dagger subcomponent, named Subcomponent2, that injects VerifyGuardActivity through
 * a nested builder.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.bouncer.VerifyGuardActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link VerifyGuardActivity}.
 */
@Module
public abstract class AndroidBindingModule_VerifyGuardActivity {

    private AndroidBindingModule_VerifyGuardActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<VerifyGuardActivity> {
        /**
         * The builder is seeded with the activity and then built, which yields an injector for
         * that one instance.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<VerifyGuardActivity> {
        }
    }

}
