package com.dradelix.app.global.di

import android.content.Context
import androidx.room.Room
import com.dradelix.app.bind.model.db.BindDatabase
import com.dradelix.app.global.db.AppDatabase
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The two Room databases: the app's (contacts, groups, records, achievements) and the pairing one.
 */
@Module
class DatabaseModule {
    @Provides
    @Singleton
    fun provideAppDatabase(context: Context): AppDatabase =
        Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DATABASE_NAME).build()

    @Provides
    @Singleton
    fun provideBindDatabase(context: Context): BindDatabase = BindDatabase.getDatabase(context)

    companion object {
        const val DATABASE_NAME = "app.db"
    }
}
