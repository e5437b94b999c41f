/*
 * Builds BindApi objects from a BindService, either through a Provider held by a factory object or
 * directly from a service passed in. get() and provideInstance() ask the provider for a service on
 * every call, so each get() returns a new BindApi.
 */
package com.dradelix.app.bind.api;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * 由Dagger自动生成的针对BindApi的生成工厂类
 */
public final class BindApi_Factory implements Factory<BindApi> {

    private final Provider<BindService> bindServiceProvider;

    public BindApi_Factory(Provider<BindService> bindServiceProvider) {
        this.bindServiceProvider = bindServiceProvider;
    }

    @Override
    public BindApi get() {
        return provideInstance(bindServiceProvider);
    }

    public static BindApi provideInstance(Provider<BindService> bindServiceProvider) {
        return new BindApi(bindServiceProvider.get());
    }

    public static BindApi_Factory create(Provider<BindService> bindServiceProvider) {
        return new BindApi_Factory(bindServiceProvider);
    }

    public static BindApi newBindApi(BindService bindService) {
        return new BindApi(bindService);
    }
}
