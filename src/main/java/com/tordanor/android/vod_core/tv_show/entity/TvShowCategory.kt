/*
 * Holds a TV show category that can nest through subCategories and counts as both a Vod and a
 * VodCategory, along with fixed names and ids for the special categories.
 */
package com.tordanor.android.vod_core.tv_show.entity

import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.entity.VodCategory

const val LAST_ADDED_CATEGORY_TV_SHOW_CATEGORY_NAME = "Last Added"
const val ALL_TV_SHOW_CATEGORY_NAME = "All TV Shows"
const val LAST_ADDED_TV_SHOW_CATEGORY_ID = 0
const val FEATURED_CAROUSELS_TV_SHOW_CATEGORY_ID = -2
const val FEATURED_CAROUSELS_TV_SHOW_CATEGORY_NAME = "FEATURED_CAROUSELS_TV_SHOW"

data class TvShowCategory(
    val sortOrder: Int? = null,
    override val name: String,
    val parentCategory: Any? = null,
    override val id: Int,
    val views: Int? = null,
    val subCategories: List<TvShowCategory>? = null,
    override var state: VodLoadingState = VodLoadingState.LOADING
) : Vod, VodCategory
