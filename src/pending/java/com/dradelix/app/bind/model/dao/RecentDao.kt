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

    @Query("select * from table_recent")
    fun observeAll(): LiveData<List<RecentEntity>>

    /**
     * REPLACE refreshes lastTime for an existing type and key pair instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: RecentEntity)

    @Delete
    fun delete(data: RecentEntity)

    @Query("delete from table_recent")
    fun clear()

    /**
     * Type and key together form the primary key, so this removes at most one row.
     */
    @Query("delete from table_recent where type=:type and `key`=:key")
    fun deleteByKey(type: Int, key: String)

}
