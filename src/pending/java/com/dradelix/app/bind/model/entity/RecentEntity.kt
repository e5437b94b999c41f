package com.dradelix.app.bind.model.entity

import androidx.room.Entity

/**
 * Composite primary key: at most one row per type and key pair.
 */
@Entity(tableName = "table_recent", primaryKeys = ["type", "key"])
data class RecentEntity(
    val type: Int,
    val key: String,
    val lastTime: Long
)
