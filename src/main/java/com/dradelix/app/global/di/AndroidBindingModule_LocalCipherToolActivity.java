/*
 * Declares a Dagger subcomponent whose inject method fills the fields of a LocalCipherToolActivity
 * instance.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vpim.LocalCipherToolActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link LocalCipherToolActivity}.
 */
@Module
public abstract class AndroidBindingModule_LocalCipherToolActivity {

    private AndroidBindingModule_LocalCipherToolActivity() {
    }

    @Subcomponent
    public interface LocalCipherToolActivitySubcomponent extends AndroidInjector<LocalCipherToolActivity> {
        /**
         * From AndroidInjector.Builder, create(instance) seeds that activity and then calls build,
         * so each injector serves one activity object.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<LocalCipherToolActivity> {
        }
    }

}
