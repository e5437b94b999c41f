package com.dradelix.app.bind.model.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dradelix.app.bind.model.entity.BindEntity

@Dao
interface BindDao {

    /**
     * REPLACE makes a second insert with an existing bindId overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(data: BindEntity)

    @Update
    fun update(data: BindEntity)

    /**
     * Marks every binding 'unbind'; the rows stay.
     */
    @Query("update table_bind set bindState = 'unbind'")
    fun clear()

    /**
     * The rows in state 'bind', newest first.
     */
    @Query("select * from table_bind where bindState = 'bind' order by createTime desc")
    fun getBindList(): List<BindEntity>

    /**
     * The LiveData emits the 'bind' rows again after each change to table_bind.
     */
    @Query("select * from table_bind where bindState = 'bind' order by createTime desc")
    fun getBindListLiveData(): LiveData<List<BindEntity>>

}
