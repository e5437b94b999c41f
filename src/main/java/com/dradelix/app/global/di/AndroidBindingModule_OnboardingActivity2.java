/*
 * Declares the Dagger subcomponent that injects OnboardingActivityNew2, a builder included, as the
 * holder name suggests a different class.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.onboarding.ui.OnboardingActivityNew2;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link OnboardingActivityNew2}.
 */
@Module
public abstract class AndroidBindingModule_OnboardingActivity2 {

    private AndroidBindingModule_OnboardingActivity2() {
    }

    @Subcomponent
    public interface OnboardingActivityNew2Subcomponent extends AndroidInjector<OnboardingActivityNew2> {
        /**
         * The builder takes the activity through seedInstance and then produces the subcomponent
         * with build.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<OnboardingActivityNew2> {
        }
    }

}
