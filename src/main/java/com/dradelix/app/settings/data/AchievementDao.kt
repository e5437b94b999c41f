/*
 * Room data access for the achievements table: one-off reads, an id-ordered LiveData stream,
 * single inserts and a full wipe.
 */
package com.dradelix.app.settings.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface AchievementDao {

    /**
     * The getter runs this query synchronously on each access, so Room rejects it on the main
     * thread unless the database allows that.
     */
    @get:Query("select * from achievements")
    val all: List<AchievementEntity>

    /**
     * Returns null when no row has that id.
     */
    @Query("select * from achievements where id == :achievementId")
    fun findById(achievementId: Int): AchievementEntity?

    @Query("select * from achievements order by id ASC")
    fun observeAchievements(): LiveData<List<AchievementEntity>>

    /**
     * Inserting an id that is already there fails (OR ABORT).
     */
    @Insert
    fun insert(achievementEntity: AchievementEntity)

    /**
     * Deletes every row, so observers of observeAchievements then get an empty list.
     */
    @Query("delete from achievements")
    fun clear()
}
