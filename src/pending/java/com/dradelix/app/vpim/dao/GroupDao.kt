package com.dradelix.app.vpim.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface GroupDao {
    @Query("SELECT * FROM groups")
    fun getAll(): List<GroupEntity>

    /**
     * No LIMIT is needed here because name is the primary key, so at most one row matches.
     */
    @Query("SELECT * FROM groups WHERE name = :name")
    fun findByName(name: String): GroupEntity

    @Insert
    fun insert(group: GroupEntity): Unit

    @Update
    fun update(group: GroupEntity): Unit

    @Delete
    fun delete(group: GroupEntity): Unit

    @Query("delete from groups")
    fun deleteAll()

    @Query("DELETE FROM groups WHERE name = :name")
    fun deleteByName(name: String): Unit

    /**
     * SQLite ignores case in table names, so Groups reads the groups table.
     */
    @Query("SELECT * FROM Groups")
    fun observeGroups(): LiveData<List<GroupEntity>>
}
