package com.dradelix.app.global.di;

import com.dradelix.app.home.HomeActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link HomeActivity}.
 */
@Module
public abstract class AndroidBindingModule_HomeActivity {

    private AndroidBindingModule_HomeActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<HomeActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<HomeActivity> {
        }
    }

}
