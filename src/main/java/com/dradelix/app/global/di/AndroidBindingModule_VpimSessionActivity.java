/*
 * Declares the Dagger subcomponent and builder that perform member injection on a
 * VpimSessionActivity instance.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vpim.VpimSessionActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link VpimSessionActivity}.
 */
@Module
public abstract class AndroidBindingModule_VpimSessionActivity {

    private AndroidBindingModule_VpimSessionActivity() {
    }

    /**
     * Extending AndroidInjector gives this interface one inject method that takes the
     * VpimSessionActivity whose members it fills.
     */
    @Subcomponent
    public interface VpimSessionActivitySubcomponent extends AndroidInjector<VpimSessionActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<VpimSessionActivity> {
        }
    }

}
