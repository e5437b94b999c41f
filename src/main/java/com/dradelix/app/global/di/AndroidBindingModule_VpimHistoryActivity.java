/*
 * Declares the Dagger subcomponent that injects VpimHistoryActivity, together with its
 * AndroidInjector builder.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vpim.VpimHistoryActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link VpimHistoryActivity}.
 */
@Module
public abstract class AndroidBindingModule_VpimHistoryActivity {

    private AndroidBindingModule_VpimHistoryActivity() {
    }

    @Subcomponent
    public interface VpimHistoryActivitySubcomponent extends AndroidInjector<VpimHistoryActivity> {
        /**
         * The builder takes the activity through seedInstance, and build then returns a
         * subcomponent bound to that instance.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<VpimHistoryActivity> {
        }
    }

}
