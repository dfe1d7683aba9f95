/*
 * Room row of a recently watched catch-up programme, keyed by programme id so that each programme
 * is stored once, along with its channel and watch time.
 */
package com.tordanor.android.data_db.db.catchup.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "recently_watched_catchups")
data class CatchupProgrammeDb(
    val endSec: Long,
    val startSec: Long,
    val name: String?,
    val catchupChannelId: Int,
    val catchupChannelLogo: String?,
    val catchupChannelName: String?,
    val catchupId: Int,
    @PrimaryKey val id: Int,
    val lastWatchedTime: Long
)
