package com.dradelix.app.vpim.dao

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id is the key. Sender and receiver are plain strings with no link to contacts.
 */
@Entity(tableName = "messages")
data class MessageEntity (@PrimaryKey @ColumnInfo(name = "messageId")
                          var id: String,
                          var sender: String,
                          var receiver: String,
                          var createAt: Long,
                          var cms: String,
                          var code: String
) {
    /**
     * Leaves out the message id.
     */
    override fun toString(): String =
        "[sender: $sender, receiver: $receiver, createAt: $createAt, code: $code, cms: $cms"
}
