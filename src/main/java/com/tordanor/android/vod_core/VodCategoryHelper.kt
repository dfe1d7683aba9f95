/*
 * Maps special movie and TV show categories to display names: for each matched case, a passed-in
 * name wins, then the dictionary string for a fixed key, then the category's own name; other
 * categories keep their name.
 */
package com.tordanor.android.vod_core

import com.tordanor.android.base_core.domain.DictionaryProvider
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.tv_show.entity.TvShowCategory

fun MovieCategory.showedName(dictionaryProvider: DictionaryProvider? = null, allCategoryName : String?, lastAddedCategoryName: String?, featuredCarouselMoviesName: String? ): String? {
    // Both id and name must match, so an id-0 category with any other name falls through to the
    // last branch.
    return if (this.id == 0 && this.name == "All") {
        if (allCategoryName == null) {
            (dictionaryProvider?.getStringFromRes("ALL") ?: null ) ?: this.name
        } else allCategoryName
    } else if (this.id == 0 && this.name == "Last Added") {
        // Example: id 0, name "Last Added", lastAddedCategoryName null and no dictionaryProvider
        // gives "Last Added"; passing "New" gives "New".
        if (lastAddedCategoryName == null) {
            (dictionaryProvider?.getStringFromRes("LAST_ADDED_CAPTION") ?: null) ?: this.name
        } else lastAddedCategoryName
    } else if (this.id == -2) {
        if (featuredCarouselMoviesName == null) {
            (dictionaryProvider?.getStringFromRes("FEATURED_CAROUSELS_CATEGORY_MOVIES_CAPTION")
                ?: null) ?: this.name
        } else featuredCarouselMoviesName
    } else name
}

/**
 * Parameter order differs from the movie version because allCategoryName comes last, so positional
 * calls must follow this order.
 */
fun TvShowCategory.showedName(dictionaryProvider: DictionaryProvider? = null, lastAddedCategoryName: String?, featuredCarouselMoviesName: String?, allCategoryName: String?): String? {
    // Here the "All" case matches the name "All TV Shows", not "All".
    return if (this.id == 0 && this.name == "All TV Shows") {
        if (allCategoryName == null) {
            (dictionaryProvider?.getStringFromRes("ALL") ?: null) ?: this.name
        } else allCategoryName
    } else if (this.id == 0 && this.name == "Last Added") {
        if (lastAddedCategoryName == null) {
            (dictionaryProvider?.getStringFromRes("LAST_ADDED_CAPTION") ?: null) ?: this.name
        } else lastAddedCategoryName
    } else if (this.id == -2) {
        // The -2 case uses the same movie caption key as the movie version.
        if (featuredCarouselMoviesName == null) {
            (dictionaryProvider?.getStringFromRes("FEATURED_CAROUSELS_CATEGORY_MOVIES_CAPTION")
                ?: null) ?: this.name
        } else featuredCarouselMoviesName
    } else name
}
