package com.dradelix.app.global.di;

import com.dradelix.app.vault.contacts.GroupDetailActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link GroupDetailActivity}.
 */
@Module
public abstract class AndroidBindingModule_GroupDetailActivity {

    private AndroidBindingModule_GroupDetailActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<GroupDetailActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<GroupDetailActivity> {
        }
    }

}
