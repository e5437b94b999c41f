package com.dradelix.app.global.di;

import com.dradelix.app.settings.BackupSettingsActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link BackupSettingsActivity}.
 */
@Module
public abstract class AndroidBindingModule_BackupSettingsActivity {

    private AndroidBindingModule_BackupSettingsActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<BackupSettingsActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<BackupSettingsActivity> {
        }
    }

}
