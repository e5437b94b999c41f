package com.dradelix.app.vpim.api;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * This factory keeps no cached instance. Each get() wraps a fresh CaApi from the provider in a new
 * CaServiceApi.
 */
public final class CaServiceApiFactory implements Factory<CaServiceApi> {
    private final Provider<CaApi> caApiProvider;

    public CaServiceApiFactory(Provider<CaApi> caApiProvider) {
        this.caApiProvider = caApiProvider;
    }

    @Override
    public CaServiceApi get() {
        return provideCaServiceApi(this.caApiProvider);
    }

    public static CaServiceApiFactory create(Provider<CaApi> caApiProvider) {
        return new CaServiceApiFactory(caApiProvider);
    }

    public static CaServiceApi provideCaServiceApi(Provider<CaApi> caApiProvider) {
        return new CaServiceApi(caApiProvider.get());
    }
}
