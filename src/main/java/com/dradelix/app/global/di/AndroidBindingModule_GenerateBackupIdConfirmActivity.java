package com.dradelix.app.global.di;

import com.dradelix.app.home.GenerateBackupIdConfirmActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link GenerateBackupIdConfirmActivity}.
 */
@Module
public abstract class AndroidBindingModule_GenerateBackupIdConfirmActivity {

    private AndroidBindingModule_GenerateBackupIdConfirmActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<GenerateBackupIdConfirmActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<GenerateBackupIdConfirmActivity> {
        }
    }

}
