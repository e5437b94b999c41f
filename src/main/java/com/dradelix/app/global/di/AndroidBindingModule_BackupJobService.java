package com.dradelix.app.global.di;

import com.dradelix.app.settings.job.BackupJobService;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link BackupJobService}.
 */
@Module
public abstract class AndroidBindingModule_BackupJobService {

    private AndroidBindingModule_BackupJobService() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<BackupJobService> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<BackupJobService> {
        }
    }

}
