/*
 * Declares a Dagger subcomponent that injects WebSocketService, a service rather than an activity,
 * through its builder.
 */
package com.dradelix.app.global.di;

import com.dradelix.app.connection.WebSocketService;

import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

/**
 * Holds the injector subcomponent for {@link WebSocketService}.
 */
@Module
public abstract class AndroidBindingModule_WebsocketService {

    private AndroidBindingModule_WebsocketService() {
    }

    /**
     * The single inherited method, inject(WebSocketService), fills the injectable fields of the
     * service instance it receives.
     */
    @Subcomponent
    public interface WebSocketServiceSubcomponent extends AndroidInjector<WebSocketService> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<WebSocketService> {
        }
    }

}
