package com.dradelix.app.bind.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dradelix.app.bind.model.entity.RecentEntity

@Dao
interface RecentDao {

    /**
     * Every entry, newest lastTime first.
     */
    @Query("select * from table_recent order by table_recent.lastTime desc")
    fun getRecentList(): LiveData<List<RecentEntity>>

    /**
     * REPLACE refreshes type and lastTime for an existing key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: RecentEntity)

    /**
     * Removes the row with the entity's key.
     */
    @Delete
    fun delete(data: RecentEntity)

    @Query("UPDATE table_recent SET type = :type WHERE `key` = :idc")
    fun updateType(type: Int, idc: String)

    @Query("DELETE FROM table_recent")
    fun clear()

}
