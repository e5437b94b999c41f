/*
 * Declares a Dagger subcomponent, with a builder, that injects OtpSelectPasswordActivity, keeping
 * the holder's spelling as it stands.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vault.password.otp.OtpSelectPasswordActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link OtpSelectPasswordActivity}.
 */
@Module
public abstract class AndroidBindingModule_OtpSelectPasswordActitvy {

    private AndroidBindingModule_OtpSelectPasswordActitvy() {
    }

    @Subcomponent
    public interface OtpSelectPasswordActivitySubcomponent extends AndroidInjector<OtpSelectPasswordActivity> {
        /**
         * Calling create(activity) on this builder seeds the activity and builds in one step,
         * which gives an injector bound to that exact instance.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<OtpSelectPasswordActivity> {
        }
    }

}
