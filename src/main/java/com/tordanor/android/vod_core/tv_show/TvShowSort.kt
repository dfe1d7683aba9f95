/*
 * Pairs a sort field name with a sort direction, both as strings.
 */
package com.tordanor.android.vod_core.tv_show

data class TvShowSort(
    val sortBy: String,
    val sortOrder: String
)
