package com.tordanor.android.data_db.db.tv.entity

import androidx.room.Entity

/**
 * Links a channel to a category; a channel is listed once per category it belongs to.
 */
@Entity(tableName = "assigned_channels_and_categories_ids", primaryKeys = ["CHANNEL_ID", "CATEGORY_ID"])
data class AssignedChannelsAndCategoriesIds(
    val CHANNEL_ID: Int,
    val CATEGORY_ID: Int
)
