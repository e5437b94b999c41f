/*
 * Room reads and writes MessageEntity rows in vpim_records, and orders every list query by
 * createTime, newest first. getAll returns a one-off snapshot. observeAll and observeBetween
 * return LiveData that emits the full list again after the table changes.
 */
package com.dradelix.app.vpim.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface MessageDao {
    @Query("select * from vpim_records order by createTime DESC")
    fun getAll(): List<MessageEntity>

    /**
     * Returns null when no record has this id.
     */
    @Query("select * from vpim_records where id == :messageId")
    fun findById(messageId: String): MessageEntity?

    @Insert
    fun insert(message: MessageEntity): Unit

    @Update
    fun update(message: MessageEntity): Unit

    /**
     * An id that matches no row deletes nothing and raises no error.
     */
    @Query("DELETE FROM vpim_records WHERE id == :messageId")
    fun deleteById(messageId: String): Unit

    @Query("select * from vpim_records order by createTime DESC")
    fun observeAll(): LiveData<List<MessageEntity>>

    /**
     * Records sent by sender, or whose receiver list matches the LIKE pattern receiver, newest
     * first.
     */
    @Query("select * from vpim_records where sender == :sender or receiver like :receiver order by createTime DESC")
    fun observeBetween(sender: String, receiver: String) : LiveData<List<MessageEntity>>

    @Query("delete from vpim_records")
    fun deleteAll()
}
