package com.dradelix.app.vpim.dao

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Email is the primary key, so a second contact with the same email cannot be inserted. The
 * display name (own account, alias or email) is in ContactEntity.2.kt, which waits in src/pending
 * for VpimUtils.
 */
@Entity(tableName = "contacts")
data class ContactEntity(
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "email")
    val email: String,
    var alias: String?,
    var cert: String
)
