/*
 * Declares the Dagger subcomponent that performs member injection on SignCertificationActivity,
 * built by its nested builder.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vpim.SignCertificationActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link SignCertificationActivity}.
 */
@Module
public abstract class AndroidBindingModule_SignCertificationActivity {

    private AndroidBindingModule_SignCertificationActivity() {
    }

    /**
     * The one inherited method, inject(SignCertificationActivity), fills the injectable members of
     * the instance that is passed in.
     */
    @Subcomponent
    public interface SignCertificationActivitySubcomponent extends AndroidInjector<SignCertificationActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<SignCertificationActivity> {
        }
    }

}
