/*
 * Room row with only an integer primary key, stored in the column named id.
 */
package com.dradelix.app.settings.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "achievements")
data class AchievementEntity(
        @PrimaryKey @ColumnInfo(name = "id") val achievementId: Int
)
