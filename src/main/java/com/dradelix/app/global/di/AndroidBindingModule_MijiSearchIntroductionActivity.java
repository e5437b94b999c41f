/*
 * Declares the Dagger subcomponent that performs member injection on
 * MijiSearchIntroductionActivity, built through the nested builder.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vault.password.MijiSearchIntroductionActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link MijiSearchIntroductionActivity}.
 */
@Module
public abstract class AndroidBindingModule_MijiSearchIntroductionActivity {

    private AndroidBindingModule_MijiSearchIntroductionActivity() {
    }

    @Subcomponent
    public interface MijiSearchIntroductionActivitySubcomponent extends AndroidInjector<MijiSearchIntroductionActivity> {
        /**
         * The inherited create(instance) first seeds the activity into the graph and then builds,
         * so the activity itself can be injected as a dependency.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<MijiSearchIntroductionActivity> {
        }
    }

}
