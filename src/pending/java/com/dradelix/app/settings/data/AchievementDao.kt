package com.dradelix.app.settings.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AchievementDao {

    @get:Query("select * from AchievementEntity")
    val all: List<AchievementEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("select * from AchievementEntity where id=:id limit 1")
    fun findById(id: Int): AchievementEntity?

    @Query("select * from AchievementEntity")
    fun observeAchievements(): LiveData<List<AchievementEntity>>

    /**
     * REPLACE makes inserting an existing id overwrite that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(achievementEntity: AchievementEntity)

    @Query("delete from AchievementEntity")
    fun clear()
}
