/*
 * Defines the Room database file bind.db with the bind and recent tables. It hands out one lazily
 * built instance shared by all callers, and moves version 1 files to version 2 by rebuilding
 * table_bind.
 */
package com.dradelix.app.bind.model.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dradelix.app.bind.model.dao.BindDao
import com.dradelix.app.bind.model.dao.RecentDao
import com.dradelix.app.bind.model.entity.BindEntity
import com.dradelix.app.bind.model.entity.RecentEntity

@Database(
    entities = [
        BindEntity::class,
        RecentEntity::class
    ], version = 2
)
abstract class BindDatabase : RoomDatabase() {

    abstract val bindDao: BindDao

    abstract val recentDao: RecentDao

    companion object {

        // For Singleton instantiation
        @Volatile
        private var instance: BindDatabase? = null

        fun getDatabase(context: Context): BindDatabase {
            // The volatile read skips the lock once an instance exists; the second check inside
            // the lock stops two racing threads from each building one.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        private fun buildDatabase(context: Context): BindDatabase {
            // The application context keeps the cached instance from holding on to an Activity.
            return Room.databaseBuilder(context.applicationContext, BindDatabase::class.java, "bind.db")
                .addMigrations(MIGRATION_1_2)
                .build()
        }

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Rebuilds table_bind by rename, create, copy and drop so its schema, with hmacKey
                // and bindId as primary key, matches what Room expects at version 2.
                database.execSQL("ALTER TABLE \"table_bind\" RENAME TO \"table_bind_temp\";")
                database.execSQL("CREATE TABLE \"table_bind\" (`mobileId` TEXT NOT NULL, `extensionId` TEXT NOT NULL, `bindState` TEXT NOT NULL, `userAgent` TEXT NOT NULL, `aesKey` TEXT NOT NULL, `hmacKey` TEXT NOT NULL,`bindId` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`bindId`));\n")
                // Old rows have no HMAC key, so hmacKey is filled with an empty string to meet NOT
                // NULL.
                database.execSQL("INSERT INTO \"table_bind\"(mobileId,extensionId,bindState,userAgent,aesKey,hmacKey,bindId,createTime,updateTime,bindId) SELECT mobileId,extensionId,bindState,userAgent,aesKey,\"\",bindId,createTime,updateTime,bindId FROM \"table_bind_temp\";")
                database.execSQL("DROP TABLE \"table_bind_temp\"")
            }
        }
    }
}
