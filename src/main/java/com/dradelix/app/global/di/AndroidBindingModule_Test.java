/*
 * Declares a Dagger subcomponent that injects TestSocketActivity, even though the holder is named
 * Test.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.connection.TestSocketActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link TestSocketActivity}.
 */
@Module
public abstract class AndroidBindingModule_Test {

    private AndroidBindingModule_Test() {
    }

    @Subcomponent
    public interface TestSocketActivitySubcomponent extends AndroidInjector<TestSocketActivity> {
        /**
         * Calling create(instance) seeds the activity and builds in one step, so the injector is
         * bound to that activity.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<TestSocketActivity> {
        }
    }

}
