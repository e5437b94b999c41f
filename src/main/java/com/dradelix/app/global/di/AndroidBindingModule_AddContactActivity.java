package com.dradelix.app.global.di;

import com.dradelix.app.vault.contacts.AddContactActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link AddContactActivity}.
 */
@Module
public abstract class AndroidBindingModule_AddContactActivity {

    private AndroidBindingModule_AddContactActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<AddContactActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<AddContactActivity> {
        }
    }

}
