package com.dradelix.app.global.di;

import com.dradelix.app.vpim.ApplyVpimIdActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link ApplyVpimIdActivity}.
 */
@Module
public abstract class AndroidBindingModule_ApplyVpimIdActivity {

    private AndroidBindingModule_ApplyVpimIdActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<ApplyVpimIdActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ApplyVpimIdActivity> {
        }
    }

}
