package com.dradelix.app.global.di;

import com.dradelix.app.settings.ConfirmRestoreKeyActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link ConfirmRestoreKeyActivity}.
 */
@Module
public abstract class AndroidBindingModule_ConfirmRestoreKeyActivity {

    private AndroidBindingModule_ConfirmRestoreKeyActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<ConfirmRestoreKeyActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ConfirmRestoreKeyActivity> {
        }
    }

}
