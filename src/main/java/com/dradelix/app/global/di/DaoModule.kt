package com.dradelix.app.global.di

import com.dradelix.app.bind.model.dao.RecentDao
import com.dradelix.app.bind.model.db.BindDatabase
import com.dradelix.app.global.db.AppDatabase
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.GroupDao
import com.dradelix.app.vpim.dao.MessageDao
import dagger.Module
import dagger.Provides

/**
 * The DAOs, under the accessor names of the generated database classes.
 */
@Module
class DaoModule {
    @Provides
    fun provideContactDao(db: AppDatabase): ContactDao = db.vpimDao()

    @Provides
    fun provideGroupDao(db: AppDatabase): GroupDao = db.contactDao()

    @Provides
    fun provideMessageDao(db: AppDatabase): MessageDao = db.shareContactDao()

    @Provides
    fun provideAchievementDao(db: AppDatabase): AchievementDao = db.achievementsDao()

    @Provides
    fun provideRecentDao(bindDb: BindDatabase): RecentDao = bindDb.recentDao
}
