package com.dradelix.app.global.di;

import com.dradelix.app.settings.BackupEnableConfirmActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link BackupEnableConfirmActivity}.
 */
@Module
public abstract class AndroidBindingModule_BackupEnableConfirmActivity {

    private AndroidBindingModule_BackupEnableConfirmActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<BackupEnableConfirmActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<BackupEnableConfirmActivity> {
        }
    }

}
