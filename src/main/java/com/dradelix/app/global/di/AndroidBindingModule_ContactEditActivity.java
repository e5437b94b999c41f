package com.dradelix.app.global.di;

import com.dradelix.app.vault.contacts.ContactEditActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link ContactEditActivity}.
 */
@Module
public abstract class AndroidBindingModule_ContactEditActivity {

    private AndroidBindingModule_ContactEditActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<ContactEditActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ContactEditActivity> {
        }
    }

}
