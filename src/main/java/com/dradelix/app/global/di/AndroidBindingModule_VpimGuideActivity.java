/*
 * Declares a Dagger subcomponent that performs member injection on VpimGuideActivity, built by its
 * nested builder.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vpim.VpimGuideActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link VpimGuideActivity}.
 */
@Module
public abstract class AndroidBindingModule_VpimGuideActivity {

    private AndroidBindingModule_VpimGuideActivity() {
    }

    @Subcomponent
    public interface VpimGuideActivitySubcomponent extends AndroidInjector<VpimGuideActivity> {
        /**
         * Through AndroidInjector.Builder, create(activity) runs seedInstance and then build to
         * produce the injector.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<VpimGuideActivity> {
        }
    }

}
