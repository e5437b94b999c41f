/*
 * Declares the Dagger subcomponent and builder used to inject an OnboardingActivityNew instance's
 * fields.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.onboarding.OnboardingActivityNew;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link OnboardingActivityNew}.
 */
@Module
public abstract class AndroidBindingModule_OnboardingActivityNew {

    private AndroidBindingModule_OnboardingActivityNew() {
    }

    /**
     * The only operation here is the inherited inject(OnboardingActivityNew), which fills that
     * activity's injectable members.
     */
    @Subcomponent
    public interface OnboardingActivityNewSubcomponent extends AndroidInjector<OnboardingActivityNew> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<OnboardingActivityNew> {
        }
    }

}
