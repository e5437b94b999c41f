package com.dradelix.app.global.di;

import com.dradelix.app.settings.ExportPasswordActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link ExportPasswordActivity}.
 */
@Module
public abstract class AndroidBindingModule_ExportPasswordActivity {

    private AndroidBindingModule_ExportPasswordActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<ExportPasswordActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ExportPasswordActivity> {
        }
    }

}
