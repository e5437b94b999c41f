package com.dradelix.app.global.di;

import com.dradelix.app.vault.contacts.GroupListActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link GroupListActivity}.
 */
@Module
public abstract class AndroidBindingModule_GroupListActivity {

    private AndroidBindingModule_GroupListActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<GroupListActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<GroupListActivity> {
        }
    }

}
