package com.dradelix.app.global.di;

import com.dradelix.app.settings.BackupDataHistoryActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link BackupDataHistoryActivity}.
 */
@Module
public abstract class AndroidBindingModule_BackupDataHistoryActivity {

    private AndroidBindingModule_BackupDataHistoryActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<BackupDataHistoryActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<BackupDataHistoryActivity> {
        }
    }

}
