package com.dradelix.app.vpim.dao

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A shared contact link, keyed by its share id (table shareContactRecord of AppDatabase).
 */
@Entity(tableName = "shareContactRecord")
data class ShareContactRecord(
    @PrimaryKey val shareId: String,
    val remark: String,
    val shortUrl: String,
    var isConsume: Boolean,
    val createTime: Long
)
