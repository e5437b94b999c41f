package com.dradelix.app.global.di;

import com.dradelix.app.vault.contacts.ContactDetailActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link ContactDetailActivity}.
 */
@Module
public abstract class AndroidBindingModule_ContactDetailActivity {

    private AndroidBindingModule_ContactDetailActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<ContactDetailActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ContactDetailActivity> {
        }
    }

}
