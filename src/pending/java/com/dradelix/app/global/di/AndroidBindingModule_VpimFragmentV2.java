/*
 * Declares the Dagger subcomponent that injects VpimFragmentV2, with a builder named
 * VpimFragmentV2SubcomponentBuilder.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vpim.precursor.VpimFragmentV2;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link VpimFragmentV2}.
 */
@Module
public abstract class AndroidBindingModule_VpimFragmentV2 {

    private AndroidBindingModule_VpimFragmentV2() {
    }

    @Subcomponent
    public interface VpimFragmentV2Subcomponent extends AndroidInjector<VpimFragmentV2> {
        /**
         * The builder's inherited create(instance) seeds the fragment and then builds, which gives
         * an injector bound to that fragment.
         */
        @Subcomponent.Builder
        abstract class VpimFragmentV2SubcomponentBuilder extends AndroidInjector.Builder<VpimFragmentV2> {
        }
    }

}
