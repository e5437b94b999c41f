package com.dradelix.app.global.db

import androidx.room.Database
import androidx.room.RoomDatabase
import com.dradelix.app.settings.data.AchievementDao
import com.dradelix.app.settings.data.AchievementEntity
import com.dradelix.app.vpim.dao.ContactDao
import com.dradelix.app.vpim.dao.ContactEntity
import com.dradelix.app.vpim.dao.GroupDao
import com.dradelix.app.vpim.dao.GroupEntity
import com.dradelix.app.vpim.dao.MessageDao
import com.dradelix.app.vpim.dao.MessageEntity
import com.dradelix.app.vpim.dao.ShareContactRecord

/**
 * Contacts, contact groups, share records, vpim records and achievements. The accessor names are
 * those of the generated AppDatabase_Impl: vpimDao gives the contacts, contactDao the groups and
 * shareContactDao the vpim records.
 */
@Database(
    entities = [
        ContactEntity::class,
        GroupEntity::class,
        ShareContactRecord::class,
        MessageEntity::class,
        AchievementEntity::class
    ], version = 8
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun vpimDao(): ContactDao

    abstract fun contactDao(): GroupDao

    abstract fun shareContactDao(): MessageDao

    abstract fun achievementsDao(): AchievementDao
}
