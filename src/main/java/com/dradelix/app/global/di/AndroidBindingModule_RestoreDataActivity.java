/*
 * Declares the Dagger subcomponent and builder that inject a RestoreDataActivity instance.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.settings.RestoreDataActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link RestoreDataActivity}.
 */
@Module
public abstract class AndroidBindingModule_RestoreDataActivity {

    private AndroidBindingModule_RestoreDataActivity() {
    }

    @Subcomponent
    public interface RestoreDataActivitySubcomponent extends AndroidInjector<RestoreDataActivity> {
        /**
         * The inherited create(instance) runs seedInstance and then build, so the activity becomes
         * available inside the subcomponent's graph.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<RestoreDataActivity> {
        }
    }

}
