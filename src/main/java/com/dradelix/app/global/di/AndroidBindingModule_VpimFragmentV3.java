/*
 * Declares the Dagger subcomponent and builder that inject a VpimFragmentV3 instance.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vpim.VpimFragmentV3;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link VpimFragmentV3}.
 */
@Module
public abstract class AndroidBindingModule_VpimFragmentV3 {

    private AndroidBindingModule_VpimFragmentV3() {
    }

    /**
     * The only operation is the inherited inject(VpimFragmentV3), which fills that fragment's
     * injectable fields.
     */
    @Subcomponent
    public interface VpimFragmentV3Subcomponent extends AndroidInjector<VpimFragmentV3> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<VpimFragmentV3> {
        }
    }

}
