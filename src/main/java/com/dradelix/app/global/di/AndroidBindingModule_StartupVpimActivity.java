/*
 * Declares the Dagger subcomponent and builder that inject a StartupVpimActivity instance.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vpim.StartupVpimActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link StartupVpimActivity}.
 */
@Module
public abstract class AndroidBindingModule_StartupVpimActivity {

    private AndroidBindingModule_StartupVpimActivity() {
    }

    @Subcomponent
    public interface StartupVpimActivitySubcomponent extends AndroidInjector<StartupVpimActivity> {
        /**
         * The builder takes the activity through seedInstance and then returns the subcomponent
         * that injects it from build.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<StartupVpimActivity> {
        }
    }

}
