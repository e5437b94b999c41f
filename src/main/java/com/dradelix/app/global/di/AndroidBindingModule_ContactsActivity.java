package com.dradelix.app.global.di;

import com.dradelix.app.vault.contacts.ContactsActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link ContactsActivity}.
 */
@Module
public abstract class AndroidBindingModule_ContactsActivity {

    private AndroidBindingModule_ContactsActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<ContactsActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ContactsActivity> {
        }
    }

}
