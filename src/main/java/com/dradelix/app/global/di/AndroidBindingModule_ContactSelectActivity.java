package com.dradelix.app.global.di;

import com.dradelix.app.vault.contacts.ContactSelectActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link ContactSelectActivity}.
 */
@Module
public abstract class AndroidBindingModule_ContactSelectActivity {

    private AndroidBindingModule_ContactSelectActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<ContactSelectActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ContactSelectActivity> {
        }
    }

}
