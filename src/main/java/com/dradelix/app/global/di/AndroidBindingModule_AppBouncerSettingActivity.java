package com.dradelix.app.global.di;

import com.dradelix.app.bouncer.AppBouncerSettingActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link AppBouncerSettingActivity}.
 */
@Module
public abstract class AndroidBindingModule_AppBouncerSettingActivity {

    private AndroidBindingModule_AppBouncerSettingActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<AppBouncerSettingActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<AppBouncerSettingActivity> {
        }
    }

}
