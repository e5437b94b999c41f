package com.dradelix.app.settings.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table holds only ids, and the id is the primary key.
 */
@Entity
data class AchievementEntity(
        @PrimaryKey val id: Int
)
