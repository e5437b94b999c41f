package com.dradelix.app.vpim.api;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * This factory keeps no cached instance. Each get() wraps a fresh CaApi from the provider in a new
 * CaApi2.
 */
public final class CaServiceApiFactory implements Factory<CaApi2> {
    private final Provider<CaApi> caApiProvider;

    public CaServiceApiFactory(Provider<CaApi> caApiProvider) {
        this.caApiProvider = caApiProvider;
    }

    @Override
    public CaApi2 get() {
        return provideCaServiceApi(this.caApiProvider);
    }

    public static CaServiceApiFactory create(Provider<CaApi> caApiProvider) {
        return new CaServiceApiFactory(caApiProvider);
    }

    public static CaApi2 provideCaServiceApi(Provider<CaApi> caApiProvider) {
        return new CaApi2(caApiProvider.get());
    }
}
