/*
 * Declares the Dagger subcomponent that injects VpimTutorialActivity, along with the builder that
 * constructs it.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vpim.VpimTutorialActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link VpimTutorialActivity}.
 */
@Module
public abstract class AndroidBindingModule_VpimTutorialActivity {

    private AndroidBindingModule_VpimTutorialActivity() {
    }

    @Subcomponent
    public interface VpimTutorialActivitySubcomponent extends AndroidInjector<VpimTutorialActivity> {
        /**
         * The builder is given the activity through seedInstance and then produces the
         * subcomponent with build.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<VpimTutorialActivity> {
        }
    }

}
