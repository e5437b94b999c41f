package com.dradelix.app.global.di;

import com.dradelix.app.settings.ImportPasswordActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link ImportPasswordActivity}.
 */
@Module
public abstract class AndroidBindingModule_ImportPasswordActivity {

    private AndroidBindingModule_ImportPasswordActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<ImportPasswordActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ImportPasswordActivity> {
        }
    }

}
