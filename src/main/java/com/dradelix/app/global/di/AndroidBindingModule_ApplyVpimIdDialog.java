package com.dradelix.app.global.di;

import com.dradelix.app.vpim.ApplyVpimIdActivity;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link ApplyVpimIdActivity.ApplyVpimIdDialog}.
 */
@Module
public abstract class AndroidBindingModule_ApplyVpimIdDialog {

    private AndroidBindingModule_ApplyVpimIdDialog() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<ApplyVpimIdActivity.ApplyVpimIdDialog> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ApplyVpimIdActivity.ApplyVpimIdDialog> {
        }
    }

}
