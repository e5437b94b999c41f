package com.dradelix.app.global.di;

import com.dradelix.app.home.LaunchActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link LaunchActivity}.
 */
@Module
public abstract class AndroidBindingModule_LaunchActivity {

    private AndroidBindingModule_LaunchActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<LaunchActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<LaunchActivity> {
        }
    }

}
