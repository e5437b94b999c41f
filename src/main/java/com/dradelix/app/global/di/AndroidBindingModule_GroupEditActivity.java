package com.dradelix.app.global.di;

import com.dradelix.app.vault.contacts.GroupEditActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link GroupEditActivity}.
 */
@Module
public abstract class AndroidBindingModule_GroupEditActivity {

    private AndroidBindingModule_GroupEditActivity() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<GroupEditActivity> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<GroupEditActivity> {
        }
    }

}
