/*
 * Dagger module that provides push singletons. createPushService needs a PushDispatcher, which
 * Dagger takes from createPushDispatcher, so the dispatcher is built first and the same instance
 * is shared. Both providers take the same Context and BindApi from the graph.
 */
package com.dradelix.app.push.di

import android.content.Context
import com.dradelix.app.bind.BindManager
import com.dradelix.app.bind.api.BindApi
import com.dradelix.app.push.PushDispatcher
import com.dradelix.app.push.PushManager
import com.dradelix.app.vpim.api.CaServiceApi
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.GroupDao
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Push dependency injection module
 */

@Module
class PushModule {
    /**
     * PushManager receives the singleton PushDispatcher built by the provider below, not a new
     * instance.
     */
    @Singleton
    @Provides
    fun createPushService(
        bindApi: BindApi,
        context: Context,
        pushDispatcher: PushDispatcher
    ) = PushManager(bindApi, context, pushDispatcher)

    /**
     * The parameter order differs from the constructor call: bindManager is passed before bindApi,
     * in the order PushDispatcher expects.
     */
    @Singleton
    @Provides
    fun createPushDispatcher(
        context: Context,
        bindApi: BindApi,
        bindManager: BindManager,
        contactsDao: ContactDao,
        groupsDao: GroupDao,
        caServiceApi: CaServiceApi
    ) = PushDispatcher(
        context,
        bindManager,
        bindApi,
        contactsDao,
        groupsDao,
        caServiceApi
    )
}
