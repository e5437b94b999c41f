package com.dradelix.app.global.di;

import com.dradelix.app.vault.contacts.ContactsFragment;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link ContactsFragment}.
 */
@Module
public abstract class AndroidBindingModule_ContactsFragment {

    private AndroidBindingModule_ContactsFragment() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<ContactsFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ContactsFragment> {
        }
    }

}
