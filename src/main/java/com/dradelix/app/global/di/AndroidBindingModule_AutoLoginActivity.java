package com.dradelix.app.global.di;

import com.dradelix.app.vault.airlogin.AutoLoginActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link AutoLoginActivity}.
 */
@Module
public abstract class AndroidBindingModule_AutoLoginActivity {

    private AndroidBindingModule_AutoLoginActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<AutoLoginActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<AutoLoginActivity> {
        }
    }

}
