package com.dradelix.app.bind.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dradelix.app.bind.model.entity.BindEntity

@Dao
interface BindDao {

    /**
     * The LiveData emits the whole table again after each change to table_bind.
     */
    @Query("select * from table_bind")
    fun observeAll(): LiveData<List<BindEntity>>

    /**
     * REPLACE makes a second insert with an existing bindId overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: BindEntity)

    @Delete
    fun delete(data: BindEntity)

    @Query("delete from table_bind")
    fun clear()

    @Query("select * from table_bind")
    fun getAll(): List<BindEntity>

}
