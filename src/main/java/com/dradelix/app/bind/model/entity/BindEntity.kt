/*
 * Maps a row of table_bind. The bindId key defaults to mobileId followed by extensionId, so
 * re-inserting the same pair replaces its row.
 */
package com.dradelix.app.bind.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "table_bind")
data class BindEntity(
    val mobileId: String,
    val extensionId: String,
    var bindState: String,
    val userAgent: String,
    val aesKey: String,
    var hmacKey: String = "",
    @PrimaryKey val bindId: String = mobileId + extensionId,
    val createTime: Long = System.currentTimeMillis(),
    var updateTime: Long = System.currentTimeMillis()
)
