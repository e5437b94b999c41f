package com.dradelix.app.global.di;

import com.dradelix.app.settings.developer.CustomizeVpimIdActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link CustomizeVpimIdActivity}.
 */
@Module
public abstract class AndroidBindingModule_CustomizeVpimIdActivity {

    private AndroidBindingModule_CustomizeVpimIdActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<CustomizeVpimIdActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<CustomizeVpimIdActivity> {
        }
    }

}
