/*
 * Maps one vpim_records row keyed by id, with createAt stored in the createTime column that
 * MessageDao sorts by.
 */
package com.dradelix.app.vpim.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "vpim_records")
data class MessageEntity (@PrimaryKey @ColumnInfo(name = "id")
                          var messageId: String,
                          var sender: String,
                          var receiver: String,
                          @ColumnInfo(name = "createTime")
                          var createAt: Long,
                          var cms: String,
                          var code: String
) {
    /**
     * Leaves out messageId, so two records that differ only by id print the same.
     */
    override fun toString(): String =
        "[sender: $sender, receiver: $receiver, createAt: $createAt, code: $code, cms: $cms"
}
