package com.dradelix.app.global.di;

import com.dradelix.app.settings.developer.ImportPrivateKeyActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link ImportPrivateKeyActivity}.
 */
@Module
public abstract class AndroidBindingModule_ImportPrivateKeyActivity {

    private AndroidBindingModule_ImportPrivateKeyActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<ImportPrivateKeyActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ImportPrivateKeyActivity> {
        }
    }

}
