/*
 * Provides one Singleton-scoped BindManager, built from the graph's BindApi and Context, for
 * anything that injects it.
 */
package com.dradelix.app.bind.di

import android.content.Context
import com.dradelix.app.bind.BindManager
import com.dradelix.app.bind.api.BindApi
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class BindModule {
    @Provides
    @Singleton
    fun provideBindRepository(context: Context, bindApi: BindApi): BindManager {
        return BindManager(bindApi, context)
    }
}
