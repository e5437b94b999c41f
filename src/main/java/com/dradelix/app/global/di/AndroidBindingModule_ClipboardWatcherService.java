package com.dradelix.app.global.di;

import com.dradelix.app.vpim.service.ClipboardWatcherService;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link ClipboardWatcherService}.
 */
@Module
public abstract class AndroidBindingModule_ClipboardWatcherService {

    private AndroidBindingModule_ClipboardWatcherService() {
    }

    @Subcomponent
    public interface Subcomponent2 extends AndroidInjector<ClipboardWatcherService> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<ClipboardWatcherService> {
        }
    }

}
