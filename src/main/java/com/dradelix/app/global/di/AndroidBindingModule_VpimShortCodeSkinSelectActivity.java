/*
 * Declares a Dagger subcomponent that injects VpimShortCodeSkinSelectActivity, created through the
 * nested builder.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vpim.VpimShortCodeSkinSelectActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link VpimShortCodeSkinSelectActivity}.
 */
@Module
public abstract class AndroidBindingModule_VpimShortCodeSkinSelectActivity {

    private AndroidBindingModule_VpimShortCodeSkinSelectActivity() {
    }

    @Subcomponent
    public interface VpimShortCodeSkinSelectActivitySubcomponent extends AndroidInjector<VpimShortCodeSkinSelectActivity> {
        /**
         * The inherited create(instance) seeds the activity and calls build, so each injector
         * built this way is tied to exactly one activity object.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<VpimShortCodeSkinSelectActivity> {
        }
    }

}
