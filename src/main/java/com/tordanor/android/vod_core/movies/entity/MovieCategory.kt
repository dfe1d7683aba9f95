/*
 * Holds the movie category record, which is both a Vod item and a VodCategory, plus id and name
 * constants for special categories. Every field except state is fixed at construction.
 */
package com.tordanor.android.vod_core.movies.entity

import com.tordanor.android.base_core.domain.movie.Vod
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.entity.VodCategory

const val ALL_CATEGORY_MOVIE_CATEGORY_ID = 0
const val LAST_ADDED_MOVIE_CATEGORY_ID = 0

const val ALL_CATEGORY_MOVIE_CATEGORY_NAME = "All"
const val LAST_ADDED_CATEGORY_MOVIE_CATEGORY_NAME = "Last Added"
/**
 * This id is negative, unlike the two ids of 0 above.
 */
const val FEATURED_CAROUSELS_MOVIES_CATEGORY_ID:Int = -2
const val FEATURED_CAROUSELS_MOVIES_CATEGORY_NAME:String = "FEATURED_CAROUSELS_MOVIES"

/**
 * As a data class, equals and hashCode include the mutable state, so a category compares
 * differently once its state changes. subCategories nests this same type, which forms a tree.
 */
data class MovieCategory(val sortOrder: Int? = null,
                         override val name: String,
                         val parentCategory: Any? = null,
                         override val id: Int,
                         val views: Int? = null,
                         val subCategories: List<MovieCategory>? = null,
                         override var state: VodLoadingState = VodLoadingState.LOADING
): Vod, VodCategory
