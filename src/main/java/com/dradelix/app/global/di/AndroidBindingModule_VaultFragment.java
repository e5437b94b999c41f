/*
 * Declares the Dagger subcomponent that injects VaultFragment, along with its builder.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vault.VaultFragment;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link VaultFragment}.
 */
@Module
public abstract class AndroidBindingModule_VaultFragment {

    private AndroidBindingModule_VaultFragment() {
    }

    /**
     * Extending AndroidInjector gives this interface a single inject method that takes the
     * VaultFragment to fill.
     */
    @Subcomponent
    public interface VaultFragmentSubcomponent extends AndroidInjector<VaultFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<VaultFragment> {
        }
    }

}
