package com.dradelix.app.global.di

import com.google.gson.Gson
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Moshi for Retrofit, Gson for the WebSocket messages.
 */
@Module
class JsonModule {
    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()

    @Provides
    @Singleton
    fun provideMoshi(): Moshi = Moshi.Builder().build()
}
