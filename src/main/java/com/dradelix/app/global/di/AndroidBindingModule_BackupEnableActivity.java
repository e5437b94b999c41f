package com.dradelix.app.global.di;

import com.dradelix.app.settings.BackupEnableActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link BackupEnableActivity}.
 */
@Module
public abstract class AndroidBindingModule_BackupEnableActivity {

    private AndroidBindingModule_BackupEnableActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<BackupEnableActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<BackupEnableActivity> {
        }
    }

}
