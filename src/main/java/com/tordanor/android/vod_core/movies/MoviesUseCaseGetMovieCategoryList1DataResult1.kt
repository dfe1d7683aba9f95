/*
 * Builds the categories to request and asks the repository to resolve them. The featured-carousel
 * category goes first only when the module feature is on and its carousel is not empty. Then
 * either the last-added or the all category is appended, giving one or two entries.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.vod_core.movies.entity.MovieCategory

internal suspend fun loadMovieCategoryList(muc: MoviesUseCase, isNeedLastAddedBoolean: Boolean): DataResult<List<MovieCategory>> {

    val isFeaturesAvailableForModulePageMovie = muc.repository.isFeaturesAvailableForModulePageMovie()
    val isEmptyFeaturedCarouselsMovies = when {
        isFeaturesAvailableForModulePageMovie -> muc.repository.isFeaturedCarouselEmpty()
        else -> true
    }
    val list: MutableList<MovieCategory> = mutableListOf()
    when {
        isFeaturesAvailableForModulePageMovie && !isEmptyFeaturedCarouselsMovies -> list.add(muc.model.featuredCarouselsMoviesCategory)
    }

    when {
        isNeedLastAddedBoolean -> list.add(muc.model.lastAddedCategory)
        else -> list.add(muc.model.allCategory)
    }

    return muc.repository.getMovieCategoryList(list)
}
