/*
 * Declares a Dagger subcomponent that injects VpimSelectContactsActivity, so the activity's fields
 * can be filled from the graph.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.vpim.VpimSelectContactsActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link VpimSelectContactsActivity}.
 */
@Module
public abstract class AndroidBindingModule_VpimSelectContactsActivity {

    private AndroidBindingModule_VpimSelectContactsActivity() {
    }

    @Subcomponent
    public interface VpimSelectContactsActivitySubcomponent extends AndroidInjector<VpimSelectContactsActivity> {
        /**
         * Calling create(instance) on this builder seeds the activity and then builds, which makes
         * the activity itself available as a dependency.
         */
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<VpimSelectContactsActivity> {
        }
    }

}
