package com.dradelix.app.global.di;

import com.dradelix.app.settings.developer.ChangeVpimIdActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link ChangeVpimIdActivity}.
 */
@Module
public abstract class AndroidBindingModule_ChangeVpimIdActivity {

    private AndroidBindingModule_ChangeVpimIdActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<ChangeVpimIdActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ChangeVpimIdActivity> {
        }
    }

}
