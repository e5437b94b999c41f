package com.dradelix.app.vpim.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface MessageDao {
    @Query("SELECT * FROM messages")
    fun getAll(): List<MessageEntity>

    /**
     * Returns null when no message has this id.
     */
    @Query("SELECT * FROM messages WHERE messageId = :msgId LIMIT 1")
    fun findById(msgId: String): MessageEntity?

    @Insert
    fun insert(msg: MessageEntity): Unit

    @Update
    fun update(msg: MessageEntity): Unit

    @Query("DELETE FROM messages WHERE messageId = :msgId")
    fun deleteById(msgId: String): Unit

    @Query("SELECT * FROM messages")
    fun observeAll(): LiveData<List<MessageEntity>>

    /**
     * Matches both directions, A to B and B to A, oldest first. A message from A to A also matches
     * any pair containing A.
     */
    @Query("SELECT * FROM messages WHERE sender in (:sender, :receiver) AND receiver in (:sender, :receiver) ORDER BY createAt ASC")
    fun observeBetween(sender: String, receiver: String) : LiveData<List<MessageEntity>>

    @Query("delete from messages")
    fun deleteAll()
}
