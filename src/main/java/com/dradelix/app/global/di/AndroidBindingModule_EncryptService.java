package com.dradelix.app.global.di;

import com.dradelix.app.vpim.service.EncryptService;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link EncryptService}.
 */
@Module
public abstract class AndroidBindingModule_EncryptService {

    private AndroidBindingModule_EncryptService() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<EncryptService> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<EncryptService> {
        }
    }

}
