package com.dradelix.app.global.di;

import com.dradelix.app.vault.airlogin.AirloginActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link AirloginActivity}.
 */
@Module
public abstract class AndroidBindingModule_AirloginActivity {

    private AndroidBindingModule_AirloginActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<AirloginActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<AirloginActivity> {
        }
    }

}
