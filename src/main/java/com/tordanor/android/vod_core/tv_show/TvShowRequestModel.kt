/*
 * Parameters for one TV show list request: paging, search text, sort, category and favourites
 * filter.
 */
package com.tordanor.android.vod_core.tv_show

data class TvShowRequestModel(
    val count: Int,
    val page: Int,
    val q: String,
    val sort: TvShowSort,
    val categoryId: Int = 0,
    val isOnlyFavorite: Boolean = false
)
