package com.dradelix.app.bind.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The key is the primary key: at most one row per key, whatever its type.
 */
@Entity(tableName = "table_recent")
data class RecentEntity(
    val type: Int,
    @PrimaryKey val key: String,
    val lastTime: Long
)
