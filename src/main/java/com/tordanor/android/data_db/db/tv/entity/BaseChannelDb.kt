/*
 * Room entity for one row of the "channels" table, keyed by id. Descriptive fields are nullable
 * vals that default to null. watchEnd, watchAllTime, isChatAllowed, lastUpdatedTime and
 * isBlockedByAcl are mutable vars with non-null defaults of 0 or false.
 */
package com.tordanor.android.data_db.db.tv.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * id has no autoGenerate, so callers must supply it. Each ColumnInfo name repeats its property
 * name, so renaming a property keeps the column only if the annotation is left unchanged.
 */
@Entity(tableName = "channels")
data class BaseChannelDb(
    @PrimaryKey
    val id: Int,
    @ColumnInfo(name = "orderType")
    val orderType: String? = null,
    @ColumnInfo(name = "epgId")
    val epgId: String? = null,
    @ColumnInfo(name = "channelNumber")
    val channelNumber: Int? = null,
    @ColumnInfo(name = "liveRewind")
    val liveRewind: Boolean? = null,
    @ColumnInfo(name = "name")
    val name: String? = null,
    @ColumnInfo(name = "locked")
    val locked: Boolean? = null,
    @ColumnInfo(name = "resolution")
    val resolution: String? = null,
    @ColumnInfo(name = "logoUrl")
    val logoUrl: String? = null,
    @ColumnInfo(name = "watchEnd")
    var watchEnd: Long = 0,
    @ColumnInfo(name = "watchAllTime")
    var watchAllTime: Long = 0,
    @ColumnInfo(name = "isChatAllowed")
    var isChatAllowed: Boolean = false,
    @ColumnInfo(name = "lastUpdatedTime")
    var lastUpdatedTime: Long = 0,
    @ColumnInfo(name = "isBlockedByAcl")
    var isBlockedByAcl: Boolean = false
)
