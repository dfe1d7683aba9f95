/*
 * Room access to the recently watched catch-up table: it reads the table newest first, inserts or
 * replaces rows by programme id, and deletes the chosen ids or every row.
 */
package com.tordanor.android.data_db.db.catchup

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tordanor.android.data_db.db.catchup.entity.CatchupProgrammeDb

@Dao
interface CatchupDao {

    @Query("SELECT * FROM recently_watched_catchups ORDER BY lastWatchedTime DESC")
    fun getRecentlyWatched(): List<CatchupProgrammeDb>

    @Query("DELETE FROM recently_watched_catchups WHERE id IN (:ids)")
    fun deleteNotValidProgramme(ids: List<Int>)

    /**
     * REPLACE means that watching a programme again overwrites its row and refreshes
     * lastWatchedTime.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRecentlyWatchedCatchup(programme: CatchupProgrammeDb)

    @Query("DELETE FROM recently_watched_catchups")
    fun clearAll()
}
