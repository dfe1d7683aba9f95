/*
 * Stores one TV category per id; its sort order and name are optional.
 */
package com.tordanor.android.data_db.db.tv.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tv_categories")
data class TvCategoryDb(
    val sortOrder: Int? = null,
    val name: String? = null,
    @PrimaryKey val id: Int
)
