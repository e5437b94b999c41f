/*
 * Stores each group as one contact_groups row keyed by name, with its contacts in one nullable
 * string.
 */
package com.dradelix.app.vpim.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "contact_groups")
data class GroupEntity(@PrimaryKey @ColumnInfo(name = "name") val name: String,
                       val contacts: String?)
