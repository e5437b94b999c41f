package com.dradelix.app.global.di;

import com.dradelix.app.bind.BindTestActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link BindTestActivity}.
 */
@Module
public abstract class AndroidBindingModule_BindActivity {

    private AndroidBindingModule_BindActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<BindTestActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<BindTestActivity> {
        }
    }

}
