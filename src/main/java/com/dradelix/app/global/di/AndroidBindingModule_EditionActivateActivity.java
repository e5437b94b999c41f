package com.dradelix.app.global.di;

import com.dradelix.app.vault.edition.EditionActivateActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link EditionActivateActivity}.
 */
@Module
public abstract class AndroidBindingModule_EditionActivateActivity {

    private AndroidBindingModule_EditionActivateActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<EditionActivateActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<EditionActivateActivity> {
        }
    }

}
