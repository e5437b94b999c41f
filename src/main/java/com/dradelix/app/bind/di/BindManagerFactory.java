/*
 * Supplies BindManager objects by passing a Context and a BindApi, taken from their providers, to
 * BindModule.provideBindRepository. get(), provide() and provideBindManager() all end in
 * provideBindManagerInstance(). That method rejects a null result with the given message, so
 * callers receive either a non-null BindManager or a NullPointerException.
 */
package com.dradelix.app.bind.di;

import android.content.Context;

import com.dradelix.app.bind.BindManager;
import com.dradelix.app.bind.api.BindApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * 由Dagger自动生成的BindManager依赖生成工厂类
 */
public final class BindManagerFactory implements Factory<BindManager> {

    /**
     * 依赖的BindModule
     */
    private final BindModule module;
    /**
     * 依赖的Context
     */
    private final Provider<Context> contextProvider;
    /**
     * 依赖的BindApi
     */
    private final Provider<BindApi> apiProvider;

    public BindManagerFactory(BindModule module, Provider<Context> contextProvider, Provider<BindApi> apiProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.apiProvider = apiProvider;
    }

    @Override
    public BindManager get() {
        return provide();
    }

    public BindManager provide() {
        return provideBindManager(module, contextProvider, apiProvider);
    }

    public static BindManager provideBindManager(BindModule module, Provider<Context> contextProvider, Provider<BindApi> apiProvider) {
        // Both providers are queried on every call, so each get() asks the module for a new
        // BindManager built from the current Context and BindApi.
        return provideBindManagerInstance(module, contextProvider.get(), apiProvider.get());
    }

    public static BindManagerFactory create(BindModule module, Provider<Context> contextProvider, Provider<BindApi> apiProvider) {
        return new BindManagerFactory(module, contextProvider, apiProvider);
    }

    /**
     * Lets a caller skip the providers when the Context and BindApi are already at hand; the
     * module's result still goes through the same null check.
     */
    public static BindManager provideBindManagerInstance(BindModule module, Context context, BindApi bindApi) {
        return Preconditions.checkNotNull(
                module.provideBindRepository(context, bindApi),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
