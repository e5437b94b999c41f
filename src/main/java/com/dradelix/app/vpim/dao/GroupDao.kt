package com.dradelix.app.vpim.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface GroupDao {
    @Query("select * from contact_groups")
    fun getAll(): List<GroupEntity>

    /**
     * No LIMIT is needed here because name is the primary key, so at most one row matches. Returns
     * null when no group has this name.
     */
    @Query("select * from contact_groups where name == :name")
    fun findByName(name: String): GroupEntity?

    @Insert
    fun insert(group: GroupEntity): Unit

    @Update
    fun update(group: GroupEntity): Unit

    @Delete
    fun delete(group: GroupEntity): Unit

    @Query("delete from contact_groups")
    fun deleteAll()

    @Query("DELETE FROM CONTACT_GROUPS WHERE name =:name")
    fun deleteByName(name: String): Unit

    /**
     * Emits the groups again, sorted by name, after any change to contact_groups.
     */
    @Query("select * from contact_groups order by name ASC")
    fun observeAll(): LiveData<List<GroupEntity>>
}
