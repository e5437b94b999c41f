package com.dradelix.app.global.di;

import com.dradelix.app.home.GenerateBackupIdActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link GenerateBackupIdActivity}.
 */
@Module
public abstract class AndroidBindingModule_GenerateBackupIdActivity {

    private AndroidBindingModule_GenerateBackupIdActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<GenerateBackupIdActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<GenerateBackupIdActivity> {
        }
    }

}
